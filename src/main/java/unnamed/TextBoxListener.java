package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import main.Game;
import main.GameMidlet;

/**
 * Handles a text box's commands. For a command labelled OK it passes the typed text to
 * owner.handleText. For any command it restores the menu, returns the canvas to full screen and
 * sets owner.inputDone.
 */
final class TextBoxListener implements CommandListener {

	private Language owner;
	private final TextBox textBox;

	TextBoxListener(Language owner, TextBox textBox) {
		this.owner = owner;
		this.textBox = textBox;
	}

	public final void commandAction(Command command, Displayable displayable) {
		// Matching is by label text, so any command carrying that label submits the text.
		if (command.getLabel().equals(Strings.okLabel)) {
			owner.handleText(textBox.getString());
		}
		ScreenHelper.restoreMenu(GameMidlet.instance);
		Game.canvas.setFullScreenMode(true);
		owner.inputDone = true;
	}
}
