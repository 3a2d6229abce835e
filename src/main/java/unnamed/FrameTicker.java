package unnamed;

/**
 * Counts the game frames and measures how many run per second.
 */
public final class FrameTicker {

    public static int fps;

    private static int frames;
    private static long secondStart;

    /**
     * Call once per frame: fps is the count of calls in the last full second.
     */
    public static void tick() {
        frames++;
        long now = System.currentTimeMillis();
        // secondStart starts at 0, so the very first tick closes a "second" at once and fps reads
        // 1 until a real second has passed.
        if (now - secondStart >= 1000L) {
            fps = frames;
            frames = 0;
            secondStart = now;
        }
    }
}
