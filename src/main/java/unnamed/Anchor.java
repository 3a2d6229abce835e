package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Anchor values for drawImage and drawRegion.
 */
public final class Anchor {

    /**
     * TOP|LEFT, the MIDP default anchor.
     */
    public static final int DEFAULT = Graphics.TOP | Graphics.LEFT;
    public static final int anchorMiddle = Graphics.HCENTER | Graphics.VCENTER;
    public static final int top = Graphics.TOP | Graphics.HCENTER;
    public static final int bottom = Graphics.BOTTOM | Graphics.HCENTER;
    /**
     * Holds the same value as bottom.
     */
    public static final int BOTTOM = Graphics.BOTTOM | Graphics.HCENTER;
    public static final int right = Graphics.TOP | Graphics.RIGHT;
    // Feet of a map object: its bottom centre sits on the point.
    public static final int base = Graphics.BOTTOM | Graphics.HCENTER;
    // A mirrored region keeps its right edge where the unmirrored one had its left edge.
    public static final int mirrorAnchor = Graphics.TOP | Graphics.RIGHT;
    /**
     * Holds the same value as mirrorAnchor: a region turned 90 degrees is also placed by its top
     * right corner.
     */
    public static final int mirrorRot90Anchor = Graphics.TOP | Graphics.RIGHT;
}
