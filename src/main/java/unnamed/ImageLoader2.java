package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's images by path and keeps them, and reads the clock. A path with no resource
 * gives a blank (transparent 1 x 1) image, so missing art draws nothing instead of failing.
 */
public final class ImageLoader2 {

    // Platform the build runs on; 5 has no social tab in the menu.
    public static int platform = 0;

    // Screen state of the loader; 3 and 5 are the full-screen states (drag square, white backdrop).
    public static int state = 0;

    private static Hashtable cache = new Hashtable();

    public static Image load(String path) {
        // Hashtable rejects a null key, so a null path throws here.
        Image image = (Image) cache.get(path);
        if (image == null) {
            image = loadUncached(path);
            // Missing paths are cached too, as the shared blank image, so each one is looked up
            // once per cache lifetime.
            cache.put(path, image);
        }
        return image;
    }

    public static Image loadImage(String path) {
        return load(path);
    }

    public static Image createImage(String path) {
        return load(path);
    }

    /**
     * Loads without keeping the image, for large ones such as map pictures.
     */
    public static Image loadUncached(String path) {
        Image image = loadImageOptional(path);
        if (image == null) {
            image = blankImage();
        }
        return image;
    }

    /**
     * Returns null when the resource is missing.
     */
    public static Image loadImageOptional(String path) {
        try {
            return ImageLoader.loadImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    // The placeholder for missing art, shared by every missing path.
    private static Image blank;

    public static Image blankImage() {
        if (blank == null) {
            // It is made once and shared. isBlank compares by identity, so only this instance
            // counts as blank.
            blank = Image.createRGBImage(new int[]{0}, 1, 1, true);
        }
        return blank;
    }

    public static boolean isBlank(Image image) {
        // Until blankImage has run once, blank is null, so isBlank(null) is true then.
        return image == blank;
    }

    public static void clearCache() {
        // The blank placeholder outlives a clear; images already handed out stay valid.
        cache.clear();
    }

    /**
     * Draws the message box's speech bubbles over the scene. Called with the camera translation
     * in place; the box draws in screen coordinates and leaves the translation at the origin.
     */
    public static void drawOverlayUi(GameGraphics g) {
        if (GameScreen.messageBox != null) {
            GameScreen.messageBox.render(g);
        }
    }

    /**
     * The two values of a versus banner, for example "3 - 2".
     */
    public static String formatValue(long left, long right) {
        return new StringBuffer().append(left).append(" - ").append(right).toString();
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long getTimeMillis() {
        return System.currentTimeMillis();
    }
}
