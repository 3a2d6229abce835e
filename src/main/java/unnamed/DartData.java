package unnamed;

/**
 * A dart (homing projectile) as loaded from NR_dart by GameScreen.loadDarts. The loader fills the
 * record fields; link() gives them the names Dart draws and moves with.
 */
public final class DartData {

    public int speed;
    public int power;
    public short range;
    public short[] xs;
    public short[] ys;
    public short[] ids;
    public short[] flags;
    public short[][] arcX;
    public short[][] arcY;

    /**
     * Sub-steps per update: the whole part of power (power keeps 8 fractional bits).
     */
    public int steps = 1;
    /**
     * Percent chance per trail point and frame that a sparkle is drawn.
     */
    public int sparkleChance;
    /**
     * Icon ids of the trail, one per trail age, drawn in front of and behind the head.
     */
    public short[] trailSprites = new short[0];
    public short[] trailSpritesBack = new short[0];
    public short[] sparkleA = new short[0];
    public short[] sparkleB = new short[0];
    /**
     * Icon ids of the head: [animation frame][direction frame 0..2].
     */
    public short[][] frames = new short[][]{{0, 0, 0}};
    public short[][] altFrames = new short[][]{{0, 0, 0}};

    /**
     * Points the drawing names at the loaded record: xs/ys are the front/back trail, ids/flags the
     * two sparkle sets, arcX/arcY the head and its overlay, range the sparkle chance.
     */
    public final DartData link() {
        // Each name is derived only from the record fields, so calling link again gives the same
        // result.
        if (xs != null) {
            trailSprites = xs;
        }
        // An alternate array is used only when it has at least as many entries as the trail, so
        // indexing by trail age stays inside it. Otherwise the trail array is reused.
        trailSpritesBack = ys != null && ys.length >= trailSprites.length ? ys : trailSprites;
        sparkleA = ids != null && ids.length >= trailSprites.length ? ids : trailSprites;
        sparkleB = flags != null && flags.length >= trailSprites.length ? flags : trailSprites;
        // An empty arcX keeps the default one-frame table.
        if (arcX != null && arcX.length > 0) {
            frames = arcX;
        }
        altFrames = arcY != null && arcY.length >= frames.length ? arcY : frames;
        sparkleChance = range;
        // power 768 gives 3 steps. Anything under 256, including zero or a negative power, gives
        // 1.
        steps = power >> 8 > 0 ? power >> 8 : 1;
        return this;
    }
}
