package unnamed;

/**
 * One play of an effect animation at a point on the map. The animation comes from the effect's
 * data (see ParticleManager.getAnimation) and runs one frame per update.
 */
public final class Particle {

    public int effectId;
    public int x;
    public int y;
    // 0 and 1 are drawn behind the map, 2 over the feet of the characters, 3 and above in front.
    public int layer;
    // Plays left; -1 plays until ParticleManager.enqueue(effectId) ends it.
    public int loops;
    // 1 as drawn, -1 mirrored.
    public int direction;
    public boolean finished;

    private int tick;
    private Animation animation;

    public Particle(int effectId, int x, int y, int layer, int loops, int direction) {
        this.effectId = effectId;
        this.x = x;
        this.y = y;
        this.layer = layer;
        this.loops = loops;
        this.direction = direction;
        this.animation = ParticleManager.getAnimation(effectId);
    }

    public final void update() {
        if (animation.sequence == null || animation.sequence.length == 0) {
            finished = true;
            return;
        }
        tick++;
        if (tick >= animation.sequence.length) {
            tick = 0;
            if (loops > 0) {
                loops--;
                if (loops == 0) {
                    finished = true;
                }
            } else if (loops == 0) {
                finished = true;
            }
        }
    }

    public final void draw(GameGraphics g) {
        if (finished || animation.sequence == null || tick >= animation.sequence.length) {
            return;
        }
        try {
            animation.draw(g, animation.sequence[tick], x, y, direction == -1 ? 1 : 0, 0);
        } catch (Exception e) {
            finished = true;
        }
    }
}
