/*
 * Draws a short burst of animated particles around a given point, rebuilding the burst whenever
 * the previous one has fully played out. Each particle is a Bounds whose fields are reused: posX
 * and posY hold its offset, height holds its start delay, range counts frames toward that delay,
 * and width holds the current frame.
 */
package unnamed;

import main.Game;

public final class ParticleEmitter {

    private ItemList particles;
    int frameWeights[];
    long lastSpawnTime;
    int spawnCounter;

    public ParticleEmitter() {
        frameWeights = new int[]
                {
                        0, 0, 0, 0, 0, 1, 1, 1, 1, 1
                };
        spawnCounter = 0;
        particles = new ItemList("");
    }

    /**
     * Returns the first non-null element only when i is 0; for any other i, or a null list, the
     * result is null.
     */
    public static ParticleEmitter firstParticle(ItemList p, int i) {
        if (p != null) {
            for (int j = 0; j < p.size(); j++) {
                ParticleEmitter particle;
                if ((particle = (ParticleEmitter) p.elementAt(j)) != null && i == 0) {
                    return particle;
                }
            }

        }
        return null;
    }

    public final void renderParticles(GameGraphics g, int x, int y) {
        // A new burst of one to five particles is made only once the list is empty.
        if (particles.size() == 0) {
            int particleCount = MathUtil.randomInt(1, 5);
            for (int i = 0; i < particleCount; i++) {
                Bounds particle = new Bounds();
                particle.posX = MathUtil.randomInt(5, 25);
                particle.posY = MathUtil.randomInt(5, 25);
                // The delay is i times a random 0 to 8, so the first particle always starts at
                // once.
                particle.height = i * MathUtil.randomInt(0, 8);
                particle.range = 0;
                particle.width = -1;
                particles.addElement(particle);
            }
        }
        for (int i = 0; i < particles.size(); i++) {
            Bounds particle;
            if ((particle = (Bounds) particles.elementAt(i)) == null) {
                continue;
            }
            if (particle.range < particle.height)
                particle.range++;
            if (particle.range < particle.height) continue;
            // The frame comes from the global frame counter, advancing every 3 frames; a value
            // equal to frameCount ends the particle, e.g. with 4 frames, counter 12 gives index 4.
            particle.width = Game.frameCounter / 3 % (SpriteSheet.particleSheet.frameCount + 1);
            if (particle.width >= SpriteSheet.particleSheet.frameCount) {
                particles.removeElementAt(i);
                // Stepping i back keeps the element that moved into this slot from being skipped.
                i--;
                continue;
            }
            SpriteSheet.particleSheet.drawFrame(
                    particle.width,
                    x + particle.posX,
                    y + particle.posY, 0, Anchor.anchorMiddle, g);
        }
    }
}
