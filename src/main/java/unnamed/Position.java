package unnamed;

/**
 * A point on the map a walk heads for; z is the layer (0 for the ground).
 */
public final class Position {

    public int x;
    public int y;
    public int z;

    /**
     * Two-argument form puts the point on the ground layer.
     */
    public Position(int x, int y) {
        this(x, y, 0);
    }

    public Position(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
