/*
 * A homing projectile aimed at a player. spawn adds it to the shared effect2 list, update moves it
 * through several sub-steps per call, and draw renders it with a trail. Velocity comes from speed
 * times MathUtil cosine and sine, shifted down 10 bits, and the heading turns at most 15 degrees
 * per sub-step toward a point 10 pixels above the target. On arrival or timeout it applies its
 * damage or effects and removes itself from effect2.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import main.Game;

public final class Dart extends EffectTypes {

	private int speed;
	private DartData sprites;
	public static Random random = new Random(System.currentTimeMillis());
	private int angle;
	private int dx;
	private int dy;
	private int x;
	private int y;
	private int age;
	private long damage;
	private long mpDamage;
	private Player target;
	private ItemList trail = new ItemList("vDarts");
	private int headingX = 0;
	private int headingY = 0;
	/**
	 * Degree bands: findAngleIndex returns the first i with bounds[i] <= angle <= bounds[i+1].
	 * Band 16 (345..370) is mapped back to 0, so band 0 wraps across 360.
	 */
	private static int[] angleBounds = {
		0,15,37,52,75,105,127,142,165,195,217,232,255,285,307,322,345,370
	};
	/**
	 * Indexed by that band to pick the sprite transform and frame column for a heading.
	 */
	public static final int[] transforms = {
		0,0,0,7,6,6,6,2,2,3,3,4,5,5,5,1
	};
	public static final byte[] frameTable = {
		0,1,2,1,0,1,2,1,0,1,2,1,0,1,2,1,0,1,2,1,0,1,2,1,0
	};


	public static void spawn(int x, int y, boolean faceLeft, long damage, long mpDamage, Player target, int typeIndex) {
		effect2.addElement(new Dart(x, y, damage, mpDamage, target, typeIndex));
	}

	private Dart(int x, int y, long damage, long mpDamage, Player target, int typeIndex) {
		sprites = GameScreen.darts[typeIndex].link();
        this.x = x;
        this.y = y;
        this.damage = damage;
        this.mpDamage = mpDamage;
        this.target = target;
        speed = sprites.speed;
        int angle = MathUtil.angleBetween(target.x - x, target.y - y);
        this.angle = angle;
        this.dx = (speed * MathUtil.cosOf(angle)) >> 10;
        this.dy = (speed * MathUtil.sinOf(angle)) >> 10;
        // The sound plays only when x lies within the visible screen width.
        if (x >= GameScreen.cameraX && x <= GameScreen.cameraX + Game.screenWidth)
        	SoundManager.play();
	}

	@Override
	public void update() {
		// Each sub-step adds a trail point if the type has trail sprites, then tests for a hit,
		// then steers and moves.
		for (int i = 0; i < sprites.steps; i++) {
			if (sprites.trailSprites.length > 0)
				trail.addElement(new IntTriple(x, y));
			headingX = (target != null ? target.x : 0) - x;
			headingY = (target != null? target.y : 0) - 10 - y;
			// Lifetime in sub-steps: 60 normally, 600 when speedMode is 0.
			int maxAge = 60;
			if (GameConstants.speedMode == 0)
				maxAge = 600;
			age++;
			// If the target is in state 5 or 14, or is missing, the dart halves its remaining
			// distance each sub-step.
			if (target != null && (target.state == 5 || target.state==14) || target== null) {
				x += ((target != null ? target.x : 0) - x) / 2;
				y += ((target != null ? target.y : 0) - y) / 2;
			}
			// A hit happens within 16 pixels on both axes, or when the dart is too old. An
			// mpDamage of -1 deals nothing but still plays impact effect 81. An mpDamage of -100
			// plays effect 80 in place of the hit and skips effect 81 and the sound.
			if ((MathUtil.abs(headingX) < 16 && MathUtil.abs(headingY) < 16
					|| age > maxAge)) {
				if (target != null && target.slotIndex >= 0 && mpDamage != -1) {
					if (mpDamage != -100L)
						target.hit(damage, mpDamage, false, true);
					else
						EffectSpawner.spawn(80, target, 1);
				}
				effect2.removeElement(this);

				if (mpDamage != -100L) {
					EffectSpawner.spawn(81, target, 1);
					if (x >= GameScreen.cameraX && x <= GameScreen.cameraX + Game.screenWidth)
						SoundManager.play();
				}
				return;
			}
			int dirAngle;
			// Steers only when the target lies within 90 degrees of the heading or more than 64
			// pixels away (4096 is 64 squared). It snaps when within 15 degrees, otherwise it
			// turns 15 degrees the shorter way round.
			if ((Math.abs((dirAngle = MathUtil.angleBetween(headingX, headingY)) - angle) < 90)
					|| (headingX * headingX) + (headingY * headingY) > 4096) {
				if (Math.abs(dirAngle - angle) < 15)
					angle = dirAngle;
				else if (((dirAngle - angle) >= 0 && (dirAngle - angle) < 180)
						|| (dirAngle - angle) < -180)
					angle = MathUtil.normalize(angle + 15);
				else
					angle = MathUtil.normalize(angle - 15);

			}
			// Speed grows by 1024 per sub-step until it is at least 8192.
			if (speed < 8192)
				speed += 1024;
			dx = (speed * MathUtil.cosOf(angle)) >> 10;
			dy = (speed * MathUtil.sinOf(angle)) >> 10;
			headingX += dx;
			int tx = (headingX >> 10);
			x += tx;
			headingX &= 0x3FF;
			headingY += dy;
			int ty = (headingY >> 10);
			y += ty;
			headingY &= 0x3FF;
		}
		// Each update ages every trail point, and a point is dropped once its age reaches the
		// trail sprite count.
		for (int i = 0; i < trail.size(); i++) {
			IntTriple trailData = (IntTriple) trail.elementAt(i);
			trailData.first++;
			if (trailData.first >= sprites.trailSprites.length)
				trail.removeElementAt(i);
		}
	}

	public static int findAngleIndex(int angle) {
		for (int i = 0; i < angleBounds.length - 1; i++) {
			if (angle >= angleBounds[i] && angle <= angleBounds[i + 1]) {
				if (i >= 16)
					return 0;
				return i;
			}
		}
		return 0;
	}

	@Override
	public void draw(GameGraphics g) {
		// Mirrors the angle before picking a band. For example, angle 90 becomes 270, which falls
		// in band 12 and gives frame 0 and transform 5.
		int index = findAngleIndex(360 - angle);
		byte frame = frameTable[index];
		int transform = transforms[index];
		// Back to front: back trail sprites for the later half of the list, the main frame, the
		// full trail, the alt frame, then sparkles drawn with sparkleChance percent odds.
		for (int i = trail.size() / 2; i < trail.size(); i++) {
			IntTriple trailData = (IntTriple) trail.elementAt(i);
			BubbleRenderer.draw(g, sprites.trailSpritesBack[trailData.first], trailData.second, trailData.third, 0, 3);
		}
		int f = Game.frameCount % sprites.frames.length;
		BubbleRenderer.draw(g, sprites.frames[f][frame], x, y, transform, Graphics.HCENTER | Graphics.VCENTER);
		for (int i = 0; i < trail.size(); i++) {
			IntTriple trailData = (IntTriple) trail.elementAt(i);
			BubbleRenderer.draw(g, sprites.trailSprites[trailData.first], trailData.second, trailData.third, 0, 3);
		}
		BubbleRenderer.draw(g, sprites.altFrames[f][frame], x, y, transform, Graphics.HCENTER | Graphics.VCENTER);
		for (int i = 0; i < trail.size(); i++) {
			IntTriple trailData = (IntTriple) trail.elementAt(i);
			if (MathUtil.abs(random.nextInt(100)) < sprites.sparkleChance)
				BubbleRenderer.draw(g,Game.frameCount % 2 == 0 ? sprites.sparkleA[trailData.first] : sprites.sparkleB[trailData.first], trailData.second, trailData.third, 0, 3);
		}
	}

}
