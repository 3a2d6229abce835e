package unnamed;

import java.util.Hashtable;

public class FrameCache {

    /** Mob frame tables by mob type (decimal string): int[6][], read by Mob.loadCachedFrames. */
    public static Hashtable cache = new Hashtable();
    /**
     * This class only holds these flags; nothing in it sets or reads them.
     */
    public static boolean busy;
    public static boolean dirty;
    public static boolean enabled;
    public static boolean locked;
}
