package unnamed;

/**
 * Set while game data is being loaded; touch input on the map waits until it is clear.
 */
public final class Resources {

    /**
     * Starts false; touch input on the map waits while it is true.
     */
    public static boolean loading = false;
}
