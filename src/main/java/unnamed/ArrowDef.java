package unnamed;

/**
 * An arrow as loaded from NR_arrow by GameScreen.loadArrows: the icon ids of its three frames.
 * A ShadowFollower draws them as images; both names hold the one array.
 */
public final class ArrowDef {

    public short[] values = new short[3];
    /**
     * This is the same array as values, not a copy, so a write through either name changes both.
     */
    public short[] images = values;
}
