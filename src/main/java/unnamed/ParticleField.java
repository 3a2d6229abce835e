/*
 * Builds a burst of 72 Spark objects at one point, each with a random third argument, a fourth
 * argument of five times its index and a random palette colour. openResource reads classpath
 * resources for Animation.
 */
package unnamed;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public final class ParticleField {


    private Random random;

    Vector particles;

    private int[] palette;

    public ParticleField(int x, int y) {

        this.random = new Random();
        this.particles = new Vector();
        this.palette = new int[]{16711680, 16776960, 65280, 16777215, 255, 65535, 15790320, 12632256};

        for (int i = 0; i < 72; ++i) {

            // Math.abs of nextInt() % 8 lies in 0 to 7, so the third argument runs 3 to 10 and the
            // palette index stays in range.
            this.particles.addElement(new Spark(x, y, Math.abs(this.random.nextInt() % 8) + 3, i * 5, this.palette[Math.abs(this.random.nextInt() % this.palette.length)]));
        }
    }

    public ParticleField() {
    }

    public static InputStream openResource(String path) {
        return "".getClass().getResourceAsStream(path);
    }
}
