/*
 * A source rectangle in an image, found by its key when drawing frames.
 */
package unnamed;

public final class Region {

    public int key;

    public int srcX;

    public int srcY;

    public int width;

    public int height;
}
