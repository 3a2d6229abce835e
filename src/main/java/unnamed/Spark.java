package unnamed;

/**
 * One spark of a firework burst. It flies from (x, y) at angle (degrees) and speed, falls under
 * gravity, and keeps its last two positions as a trail. dispX and dispY are its offset from (x, y),
 * with y counted upwards; FireworkEffect moves it every stepIntervalMs.
 */
public final class Spark {

    public int x;
    public int y;
    public double angle;
    public double speed;
    public int color;
    public int baseX;
    public int baseY;
    /**
     * Pulls downward; dispY counts upwards, so it is taken off the rise.
     */
    public int gravity = 1;
    public int dispX;
    public int dispY;
    /**
     * Each array has two slots, for the last two positions.
     */
    public int[] trailX = new int[2];
    public int[] trailY = new int[2];
    public int step;
    public long lastStepTime;
    /**
     * A 50 ms interval allows at most 20 steps a second.
     */
    public long stepIntervalMs = 50L;
    public boolean launched = true;

    public Spark(int x, int y, int speed, int angle, int color) {
        this.x = x;
        this.y = y;
        // The int speed and angle are widened to double.
        this.speed = speed;
        this.angle = angle;
        this.color = color;
        this.lastStepTime = System.currentTimeMillis();
    }

    public static void draw(GameGraphics g, int x, int y, int color) {
        g.setColor(color);
        // Each spark is a 2x2 pixel square with its top left at (x, y).
        g.fillRect(x, y, 2, 2);
    }
}
