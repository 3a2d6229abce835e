package unnamed;

import java.util.Vector;

import main.Game;

/**
 * A yes/no prompt of the game screen (an invite, a request): shown through the game's confirm
 * pop-up. The fire key answers yes (confirm); the pop-up's own buttons answer too.
 */
public final class ChatPanel {

    // Panels whose prompt is still open.
    private static Vector panels = new Vector();
    // The open prompt: this panel while it waits for an answer, null once answered.
    public ChatPanel prompt;
    public String text;
    private MenuButton yesButton;

    public void show(String text, MenuButton yes, MenuButton no) {
        this.text = text;
        yesButton = yes;
        prompt = this;
        // The panel stays in panels until updateAll finds its prompt cleared.
        panels.addElement(this);
        Game.confirm(text, yes, no);
    }

    public boolean isOpen() {
        return prompt != null;
    }

    /**
     * Answers yes: closes the pop-up and runs the yes button.
     */
    public void confirm() {
        if (prompt == null) {
            return;
        }
        // Cleared before the yes button runs, so a second confirm, even one made from the button's
        // own action, does nothing.
        prompt = null;
        Game.closeDialog();
        yesButton.activate();
    }

    /**
     * The prompt is answered once the message box is gone (its buttons close it).
     */
    public void update() {
        // Any screen replacing the message box counts as an answer.
        if (prompt != null && Game.currentScreen != Game.dialog) {
            prompt = null;
        }
    }

    /**
     * Drops the panels that have been answered.
     */
    public static void updateAll() {
        // Walks from the end so that removeElementAt does not skip the panel after a removed one.
        for (int i = panels.size() - 1; i >= 0; i--) {
            ChatPanel panel = (ChatPanel) panels.elementAt(i);
            // A button's action drops the prompt from the game screen (activeCommand = null, as
            // "No" does) without closing the box: its box, if still on screen, closes now.
            if (panel.prompt != null && GameScreen.getInstance().activeCommand != panel) {
                panel.prompt = null;
                // The box is closed only when it is still this panel's own, recognised by its yes
                // button.
                if (Game.currentScreen == Game.dialog && Game.dialog.leftButton == panel.yesButton) {
                    Game.closeDialog();
                }
            }
            panel.update();
            if (panel.prompt == null) {
                panels.removeElementAt(i);
            }
        }
    }
}
