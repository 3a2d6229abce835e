/*
 * Mutable holder for a position, size and range. The no-argument constructor leaves all fields at
 * zero.
 */
package unnamed;

public final class Bounds {

    public int posX;
    public int posY;
    public int width;
    public int height;
    public int range;

    public Bounds() {
        posX = 0;
        posY = 0;
    }

    public Bounds(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }
}
