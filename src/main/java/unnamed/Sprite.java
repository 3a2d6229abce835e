package unnamed;

/**
 * An effect placed on one of the sprite layers (or among the map's effects): an effect animation
 * at a point, optionally with small pictures around it, that starts after a delay and is dead
 * once it has played.
 */
public final class Sprite {

    // 0 high, 1 mid, 2 second mid, anything else low (see GameScreen.dispatchEffect). Map effects
    // use it as the drawing pass.
    public int layer;
    // Map effects: -1 switches the effect off.
    public int slot;
    public boolean dead;

    private int x;
    private int y;
    private int delay;
    private Particle particle;
    private EffectFrame[] frames;

    /**
     * Effect id at (x, y) on the given layer, played loops times (-1 until removed), mirrored when
     * direction is -1, in slot, after delay frames, with the pictures in frames (may be null).
     */
    public Sprite(int effectId, int x, int y, int layer, int loops, int direction, int slot, short delay, EffectFrame[] frames) {
        this.x = x;
        this.y = y;
        this.layer = layer;
        this.slot = slot;
        this.delay = delay;
        this.frames = frames;
        // The particle gets its own copy of the point; x and y here only place the pictures.
        this.particle = new Particle(effectId, x, y, layer, loops, direction);
    }

    /**
     * Effect id on a unit standing at (x, y) whose body is height tall: drawn at the middle of
     * the body, with one picture, on the given layer, after delay frames, loops times.
     */
    public Sprite(int effectId, int x, int y, int height, EffectFrame frame, int layer, short delay, short loops) {
        // Raises the point by half the body, so the effect sits mid-body: height 40 at y 200 draws
        // at y 180. The direction is always 1 and the slot 0.
        this(effectId, x, y - height / 2, layer, loops, 1, 0, delay, frame == null ? null : new EffectFrame[]{frame});
    }

    public final void update() {
        // The delay counts update calls. Nothing animates or draws until it reaches 0.
        if (delay > 0) {
            delay--;
            return;
        }
        particle.update();
        // Once set, dead is never cleared here.
        if (particle.finished) {
            dead = true;
        }
    }

    public final void render(GameGraphics g) {
        // A waiting or dead sprite draws nothing.
        if (delay > 0 || dead) {
            return;
        }
        particle.draw(g);
        if (frames != null) {
            for (int i = 0; i < frames.length; i++) {
                // Null pictures are skipped.
                if (frames[i] != null) {
                    // Offsets are taken from the sprite's point.
                    BubbleRenderer.draw(g, frames[i].image, x + frames[i].offsetX, y + frames[i].offsetY, 0, 0);
                }
            }
        }
    }
}
