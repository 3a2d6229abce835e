package unnamed;

import main.Game;

/**
 * The "please wait" box shown while a request to the server is answered.
 */
public final class Loading {

    /**
     * This only hands over to Game.waitForServer and draws nothing itself.
     */
    public static void show() {
        Game.waitForServer();
    }
}
