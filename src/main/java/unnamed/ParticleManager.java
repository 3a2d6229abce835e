package unnamed;

import java.util.Hashtable;

/**
 * The effect animations playing on the map. Each effect's data is read once, from
 * /x&lt;level&gt;/effectdata/&lt;id&gt;/data and /effectdata/&lt;id&gt;/img.png, and shared.
 */
public final class ParticleManager {

    private static ItemList particles = new ItemList("particles");

    private static Hashtable animations = new Hashtable();

    public static Animation getAnimation(int effectId) {
        Integer key = new Integer(effectId);
        Animation animation = (Animation) animations.get(key);
        if (animation == null) {
            animation = new Animation();
            animation.loadLegacy("/x" + GameGraphics.screenLevel + "/effectdata/" + effectId + "/data");
            animation.image = ImageLoader2.loadImageOptional("/effectdata/" + effectId + "/img.png");
            animations.put(key, animation);
        }
        return animation;
    }

    public static void add(Particle particle) {
        particles.addElement(particle);
    }

    public static void addParticle(Particle particle) {
        add(particle);
    }

    public static void enqueue(Particle particle) {
        add(particle);
    }

    /**
     * Ends every playing copy of the effect, including those that play until ended.
     */
    public static void enqueue(int effectId) {
        for (int i = particles.size() - 1; i >= 0; i--) {
            if (((Particle) particles.elementAt(i)).effectId == effectId) {
                particles.removeElementAt(i);
            }
        }
    }

    /**
     * Advances every effect by one frame and drops those that have finished.
     */
    public static void process() {
        for (int i = particles.size() - 1; i >= 0; i--) {
            Particle particle = (Particle) particles.elementAt(i);
            particle.update();
            if (particle.finished) {
                particles.removeElementAt(i);
            }
        }
    }

    private static void drawLayers(GameGraphics g, int minLayer, int maxLayer) {
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle) particles.elementAt(i);
            if (particle.layer >= minLayer && particle.layer <= maxLayer) {
                particle.draw(g);
            }
        }
    }

    // Behind the map.
    public static void drawEffects(GameGraphics g) {
        drawLayers(g, Integer.MIN_VALUE, 1);
    }

    // Over the feet of the characters.
    public static void drawOverlay(GameGraphics g) {
        drawLayers(g, 2, 2);
    }

    // In front of the characters.
    public static void drawFront(GameGraphics g) {
        drawLayers(g, 3, Integer.MAX_VALUE);
    }
}
