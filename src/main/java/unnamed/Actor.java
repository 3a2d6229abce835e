package unnamed;

/**
 * Only holds the glow threshold. At 8, a level 10 item gets two glows.
 */
public class Actor {

    /**
     * Upgrade levels above this one get glows, one per level; it is the last level that
     * MenuScreen.tierForLevel draws without a colour.
     */
    public static int glowThreshold = 8;
}
