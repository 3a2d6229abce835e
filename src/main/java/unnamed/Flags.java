package unnamed;

public class Flags {

    public static boolean dirty;
    public static boolean sessionOpen;
    /** Names shown before the location in the panel title; flagIndex picks one. */
    public static String[] flagNames = {""};
    /**
     * Has to stay a valid index of flagNames, which holds one entry by default.
     */
    public static int flagIndex;
}
