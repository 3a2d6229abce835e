/*
 * Animates fireworks from a single static state through render, called once per frame. While a
 * rocket is active, each call shifts its last three positions through xHistory and yHistory and
 * computes the next position from angle, power and speed; speed rises by one per 150 ms. Once
 * speed passes 32, the rocket gives way to one ParticleField at a random point near the bottom of
 * the screen. Its sparks are drawn with two trail points and moved on their own timers until they
 * fall away. When idle, a random roll picks a launch angle and reset starts the next rocket.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import main.Game;

public final class FireworkEffect {

	private static Random random = new Random();
	private static Vector shapes = new Vector();
	private static int lastX;
	private static int lastY;
	private static int angle;
	private static int frame;
	private static int speed;
	private static int power;
	/**
	 * Newest entry first; index 2 holds the position from three active frames ago.
	 */
	private static int[] xHistory = new int[3];
	private static int[] yHistory = new int[3];
	private static boolean active = false;
	private static long lastLaunchTime = 0L;
	private static long launchIntervalMs = 150L;

	public static void render(GameGraphics g) {
		if (active) {
			yHistory[2] = yHistory[1];
			xHistory[2] = xHistory[1];
			yHistory[1] = yHistory[0];
			xHistory[1] = xHistory[0];
			yHistory[0] = lastY;
			xHistory[0] = lastX;
			// With angle 80, power 16 and speed 10: cos 80° × 160 gives 27 and sin 80° × 160 gives
			// 157.
			lastX = (int) (Math.cos(angle * Math.PI / 180.0) * power * speed);
			lastY = (int) (power * Math.sin(angle * Math.PI / 180.0) * speed
					- 0.0F * speed * speed / 2.0F);
			// Speed grows by at most one per render call, and only after 150 ms have passed, so
			// the climb is tied to time and not to frame rate.
			if (System.currentTimeMillis() - lastLaunchTime >= launchIntervalMs) {
				speed++;
				lastLaunchTime = System.currentTimeMillis();
			}
		}
		// Reset sets speed to 0, so the burst comes after at least 33 intervals of 150 ms, about 5
		// seconds. removeAllElements keeps only the newest field.
		if (speed > 32 && active) {
			active = false;
			shapes.removeAllElements();
			shapes.addElement(new ParticleField(MathUtil.randomRange(50, Game.screenWidth - 50),
					MathUtil.randomRange(Game.screenHeight - 100, Game.screenHeight)));
		}
		g.setColor(0);
		g.fillRect(0, 0, 0, 0);
		g.setColor(16711680);
		for (int i = 0; i < shapes.size(); i++) {
			ParticleField field = (ParticleField) shapes.elementAt(i);

			for (int j = 0; j < field.particles.size(); j++) {
				Spark spark;
				// A spark is dropped once its vertical offset falls below -200. Stepping j back
				// keeps the element that shifted into slot j from being skipped.
				if ((spark = (Spark) field.particles.elementAt(j)).dispY < -200) {
					field.particles.removeElementAt(j);
					j--;
					continue;
				}

				// Offsets are subtracted from the spark's origin, so a positive dispY draws it
				// higher on the screen.
				Spark.draw(g, spark.x - spark.dispX, spark.y - spark.dispY, spark.color);
				for (int k = 0; k < 2; k++) {
					Spark.draw(g, spark.x - spark.trailX[k], spark.y - spark.trailY[k], spark.color);
				}

				// Only launched sparks move, by at most one step per stepIntervalMs. The old
				// offsets go into the trail before the new ones are computed.
				if (spark.launched && System.currentTimeMillis() - spark.lastStepTime >= spark.stepIntervalMs) {
					spark.step++;
					spark.lastStepTime = System.currentTimeMillis();
					spark.trailX[1] = spark.trailX[0];
					spark.trailY[1] = spark.trailY[0];
					spark.trailX[0] = spark.dispX;
					spark.trailY[0] = spark.dispY;
					// Projectile motion: with speed 4, angle 90, gravity 1 and step 10, dispY is
					// 40 - 50 = -10 plus baseY, and it keeps falling until it passes -200.
					spark.dispX = (int) (Math.cos(spark.angle * Math.PI / 180.0) * spark.speed * spark.step)
							+ spark.baseX;
					spark.dispY = (int) (spark.speed * Math.sin(spark.angle * Math.PI / 180.0) * spark.step
							- spark.gravity * spark.step * spark.step / 2.0F) + spark.baseY;
				}
			}

		}
		if (!active) {
			int roll;
			// roll is always -5, -6 or -7, so one of the three branches matches and a new rocket
			// starts on the first idle frame: -5 gives 80°, -7 gives 60° and -6 gives 120°.
			if ((roll = -(Math.abs(random.nextInt() % 3) + 5)) == -5 && !active) {
				frame = 0;
				angle = 80;
				active = true;
				reset();
				return;
			}
			if (roll == -7 && !active) {
				angle = 60;
				frame = 0;
				active = true;
				reset();
				return;
			}
			if (roll == -6 && !active) {
				angle = 120;
				frame = 0;
				active = true;
				reset();
			}
		}
	}

	/**
	 * Starts a rocket from its origin with power 16 and speed 0, clearing its position history.
	 */
	private static void reset() {
		power = 16;
		speed = 0;
		for (int i = 0; i < 3; i++) {
			yHistory[i] = 0;
			xHistory[i] = 0;
		}
		active = true;
	}
}
