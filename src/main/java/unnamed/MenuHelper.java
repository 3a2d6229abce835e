package unnamed;

import main.Game;

/**
 * Flags that hold input back while the game waits for the server or a menu is up, with the
 * helpers that set and clear them. An instance is an auto-use job of AutoJobs: the item
 * template it uses and the template's kind.
 */
public final class MenuHelper {

    // Waiting for a list from the server: the game screen takes no input.
    public static boolean busy;
    // The panel takes no input until the server answers.
    public static boolean blocking;
    // A pop-up menu is on screen: the player does not walk.
    public static boolean menuActive;
    public static boolean helpShown;
    public static boolean tutorialDone;

    public short itemId;
    public int kind;

    public MenuHelper(short itemId, int kind) {
        this.itemId = itemId;
        this.kind = kind;
    }

    public static void beginLoading() {
        busy = true;
    }

    public static void prepare() {
        blocking = true;
    }

    /**
     * Follows the pop-up menu, which calls this whenever it opens, closes or runs an entry.
     */
    public static void refresh() {
        menuActive = Game.menu.active;
    }

    public static void reset() {
        busy = false;
        blocking = false;
    }

    public static void clear() {
        reset();
        Game.clearKeys();
    }

    public static void clearAll() {
        clear();
        menuActive = false;
    }

    public static void hide() {
        menuActive = false;
    }

    public static void hideMenu() {
        hide();
        Game.clearKeys();
    }

    public static boolean isKeyPressed(int key) {
        return Game.keyPressed[key];
    }

    public static void playSound() {
        SoundManager.play();
    }
}
