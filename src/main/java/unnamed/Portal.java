package unnamed;

/**
 * A map exit: the span minX..maxX at height y that leads to another map. pattern is its sign,
 * whose cells name the destination (RecipeMatcher finds a portal by them); reached is set once
 * the player stands in it.
 */
public final class Portal {

    public int minX;
    public int maxX;
    public short y;
    /**
     * Starts false; the constructor never sets it.
     */
    public boolean reached;
    public Painter pattern;

    public Portal(int minX, int maxX, short y, Painter pattern) {
        this.minX = minX;
        this.maxX = maxX;
        this.y = y;
        this.pattern = pattern;
    }

}
