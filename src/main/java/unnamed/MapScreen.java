package unnamed;

/**
 * Holds the world map screen while one is shown; the game screen hides its hints then.
 */
public final class MapScreen {

    /**
     * Set and cleared by the code that shows the map; nothing here writes it.
     */
    public static Screen instance;
}
