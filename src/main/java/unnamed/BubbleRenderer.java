package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The small images of the game (item and skill icons, body parts, bubbles, map objects), each
 * known by its id and loaded from /icon/&lt;id&gt;.png on first use.
 */
public final class BubbleRenderer {

    /**
     * The starting size of the per-id tables; it grows by doubling when needed.
     */
    private static final int INITIAL_IDS = 4096;

    // id -> Image. Set to null to free memory; it is made again on the next draw.
    public static Hashtable cache = new Hashtable();

    // id -> Image: icons the server sent (PacketHandler), which this machine has no resource for.
    public static Hashtable received = new Hashtable();

    // Per id: {srcX, srcY, frame count, width, height} of the loaded image.
    public static int[][] offsets = new int[INITIAL_IDS][5];

    // Per id: {width, height, frame count}, for strips of frames stacked vertically.
    public static int[][] imageSizes = new int[INITIAL_IDS][3];

    /**
     * Makes the tables ready; called once the part list is loaded.
     */
    public static void init() {
        // A new table is made only if cache was set to null.
        if (cache == null) {
            cache = new Hashtable();
        }
    }

    public static void clear() {
        if (cache != null) {
            cache.clear();
        }
    }

    public static Image getImage(int id) {
        // A negative id draws nothing.
        if (id < 0) {
            return null;
        }
        if (cache == null) {
            cache = new Hashtable();
        }
        Integer key = new Integer(id);
        Image image = (Image) cache.get(key);
        if (image == null) {
            // Images sent by the server come before the /icon resources.
            image = (Image) received.get(key);
            if (image == null) {
                image = ImageLoader2.loadUncached("/icon/" + id + ".png");
            }
            // The tables are rewritten on every load, also after clear(): each entry is the whole
            // image as one frame.
            cache.put(key, image);
            ensureCapacity(id);
            offsets[id][0] = 0;
            offsets[id][1] = 0;
            offsets[id][2] = 1;
            offsets[id][3] = image.getWidth();
            offsets[id][4] = image.getHeight();
            imageSizes[id][0] = image.getWidth();
            imageSizes[id][1] = image.getHeight();
            imageSizes[id][2] = 1;
        }
        return image;
    }

    private static void ensureCapacity(int id) {
        if (id < offsets.length) {
            return;
        }
        int size = offsets.length;
        // The size doubles until the id fits: 4096 with id 5000 becomes 8192.
        while (size <= id) {
            size *= 2;
        }
        int[][] newOffsets = new int[size][];
        int[][] newSizes = new int[size][];
        for (int i = 0; i < size; i++) {
            // Existing rows are kept as they are; new rows start zeroed.
            newOffsets[i] = i < offsets.length ? offsets[i] : new int[5];
            newSizes[i] = i < imageSizes.length ? imageSizes[i] : new int[3];
        }
        offsets = newOffsets;
        imageSizes = newSizes;
    }

    /**
     * Draws icon id at x, y with an MIDP transform (0 none, 2 mirrored) and anchor.
     */
    public static void draw(GameGraphics g, int id, int x, int y, int transform, int anchor) {
        Image image = getImage(id);
        if (image == null) {
            return;
        }
        // The region is the width and height stored in offsets, columns 3 and 4.
        g.drawRegion(image, offsets[id][0], offsets[id][1], offsets[id][3], offsets[id][4], transform, x, y, anchor);
    }

    public static void draw(GameGraphics g, int id, int x, int y, int anchor) {
        draw(g, id, x, y, 0, anchor);
    }

    public static void drawIcon(GameGraphics g, int id, int x, int y, int transform, int anchor) {
        draw(g, id, x, y, transform, anchor);
    }

    public static void drawBubble(GameGraphics g, short id, int x, int y, int transform, int anchor) {
        draw(g, id, x, y, transform, anchor);
    }
}
