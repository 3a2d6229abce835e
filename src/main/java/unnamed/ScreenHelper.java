package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import main.Game;

public final class ScreenHelper {

    /**
     * Puts the game canvas back on the display after the phone's text box.
     */
    public static void restoreMenu(MIDlet midlet) {
        // Game.canvas replaces whatever is current on the display.
        Display.getDisplay(midlet).setCurrent(Game.canvas);
    }
}
