package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * What every paint method draws on: a wrapper over the canvas Graphics of the current frame.
 * main.Game wraps the Graphics it gets in paint, with the constructor or with setGraphics.
 */
public final class GameGraphics {

    // Resources live under "/x" + this level (see ImageLoader). 1 is the normal screen size.
    public static int screenLevel = 1;
    /**
     * These copy screenLevel once, when the class loads; a later change to screenLevel does not
     * reach them.
     */
    public static int resourcePrefix = screenLevel;
    public static int region = screenLevel;
    public static int regionCode = screenLevel;

    // Distance factor for the HUD arrows (1 at the normal screen size).
    public static int scale = 1;

    // Colours the display shows: 1 or less means a two-colour screen.
    public static int colorDepth = 2;

    private Graphics g;

    /**
     * The wrapped Graphics can be swapped each frame through setGraphics, so do not keep the
     * result of getGraphics across frames.
     */
    public GameGraphics(Graphics g) {
        this.g = g;
    }

    public final void setGraphics(Graphics g) {
        this.g = g;
    }

    public final Graphics getGraphics() {
        return g;
    }

    /**
     * A null image measures 0, so layouts can size around missing art.
     */
    public static int getWidth(Image image) {
        return image == null ? 0 : image.getWidth();
    }

    public static int getHeight(Image image) {
        return image == null ? 0 : image.getHeight();
    }

    public static int getImageWidth(Image image) {
        return getWidth(image);
    }

    public static int getImageHeight(Image image) {
        return getHeight(image);
    }

    public static int imageWidth(Image image) {
        return getWidth(image);
    }

    public static int imageHeight(Image image) {
        return getHeight(image);
    }

    public final void setColor(int rgb) {
        g.setColor(rgb);
    }

    public final void translate(int x, int y) {
        g.translate(x, y);
    }

    public final int getTranslateX() {
        return g.getTranslateX();
    }

    public final int getTranslateY() {
        return g.getTranslateY();
    }

    public final int translateX() {
        return g.getTranslateX();
    }

    public final int translateY() {
        return g.getTranslateY();
    }

    public final int getOffsetX() {
        return g.getTranslateX();
    }

    public final int getOffsetY() {
        return g.getTranslateY();
    }

    public final void setClip(int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    public final void clipRect(int x, int y, int width, int height) {
        g.clipRect(x, y, width, height);
    }

    public final int getClipX() {
        return g.getClipX();
    }

    public final int getClipY() {
        return g.getClipY();
    }

    public final int getClipWidth() {
        return g.getClipWidth();
    }

    public final int getClipHeight() {
        return g.getClipHeight();
    }

    public final void fillRect(int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    /**
     * Fills with the given colour; the current colour is changed to it.
     */
    public final void fillRect(int x, int y, int width, int height, int rgb) {
        // The colour stays set afterwards, so later drawBox, fillBar and fillButton calls use it
        // too.
        g.setColor(rgb);
        g.fillRect(x, y, width, height);
    }

    // Row backgrounds, bar fills and button faces: filled boxes in the current colour.
    public final void drawBox(int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    public final void fillBar(int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    public final void fillButton(int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    public final void drawRect(int x, int y, int width, int height) {
        g.drawRect(x, y, width, height);
    }

    public final void drawImage(Image image, int x, int y, int anchor) {
        if (image != null) {
            g.drawImage(image, x, y, anchor);
        }
    }

    /**
     * Covers the area from the origin to (width, height) with copies of the image.
     */
    public final void drawImage(Image image, int width, int height) {
        // The blank placeholder is 1 x 1, so tiling it would cost one draw per pixel and show
        // nothing; it is skipped.
        if (image == null || ImageLoader2.isBlank(image)) {
            return;
        }
        for (int y = 0; y < height; y += image.getHeight()) {
            for (int x = 0; x < width; x += image.getWidth()) {
                g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Float positions are cut toward zero: -0.5 becomes 0.
     */
    public final void drawImage(Image image, float x, float y, int anchor) {
        drawImage(image, (int) x, (int) y, anchor);
    }

    /**
     * The arguments are in drawRegion's order.
     */
    public final void drawImage(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    }

    /**
     * A region taken from srcX 0: (image, srcY, width, height, transform, x, y, anchor).
     */
    public final void drawImageRegion(Image image, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        drawRegion(image, 0, srcY, width, height, transform, x, y, anchor);
    }

    /**
     * The region is cut to the image, so a placeholder image smaller than the art it stands for
     * draws what it has instead of failing.
     */
    public final void drawRegion(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        if (image == null) {
            return;
        }
        // A negative source origin moves to 0 and the size shrinks by the same amount: srcX -3
        // with width 10 becomes srcX 0, width 7. The destination x, y stay as given.
        if (srcX < 0) {
            width += srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            height += srcY;
            srcY = 0;
        }
        // The region is cut at the image's edge: an image 16 wide with srcX 10 and width 10 gives
        // width 6.
        if (srcX + width > image.getWidth()) {
            width = image.getWidth() - srcX;
        }
        if (srcY + height > image.getHeight()) {
            height = image.getHeight() - srcY;
        }
        // Graphics.drawRegion rejects a source region that lies outside the image, so an empty one
        // is dropped here.
        if (width <= 0 || height <= 0) {
            return;
        }
        g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    }
}
