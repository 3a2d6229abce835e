package unnamed;

import main.Game;

/**
 * Flags that hold input back while the game reads a list from the server or a menu is being
 * shown, with the helpers that set and clear them. An instance is an auto-use job of AutoJobs:
 * the item template it uses and the template's kind.
 */
public final class MenuHelper {

    // The game screen takes no input while a list from the server is read.
    public static boolean busy;
    // The panel takes no input while set.
    public static boolean blocking;
    // A menu is being shown: the player does not walk.
    public static boolean menuActive;
    public static boolean helpShown;
    public static boolean tutorialDone;

    public short itemId;
    public int kind;

    public MenuHelper(short itemId, int kind) {
        this.itemId = itemId;
        this.kind = kind;
    }

    /**
     * Only busy is set; reset clears it.
     */
    public static void beginLoading() {
        busy = true;
    }

    /**
     * Before a dialog opens over the panel: the player stops and the key or tap that opened it
     * is dropped.
     */
    public static void prepare() {
        menuActive = true;
        Game.clearInput();
    }

    /**
     * The pop-up menu calls this when it opens, closes or runs an entry: the key or tap that did
     * it does nothing more.
     */
    public static void refresh() {
        Game.clearInput();
    }

    /**
     * This clears the three input flags but leaves helpShown and tutorialDone and the input as
     * they are.
     */
    public static void reset() {
        busy = false;
        blocking = false;
        menuActive = false;
    }

    /**
     * clear also drops held keys; clearAll also drops the rest of the input.
     */
    public static void clear() {
        reset();
        Game.clearKeys();
    }

    public static void clearAll() {
        clear();
        Game.clearInput();
    }

    /**
     * Only menuActive is cleared; busy and blocking stay as they are.
     */
    public static void hide() {
        menuActive = false;
    }

    public static void hideMenu() {
        hide();
        Game.clearKeys();
    }

    /**
     * key must be a valid index into Game.keyPressed.
     */
    public static boolean isKeyPressed(int key) {
        return Game.keyPressed[key];
    }

    public static void playSound() {
        SoundManager.play();
    }
}
