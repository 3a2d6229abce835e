/*
 * Draws a small animated sprite with a panel showing the screen's captcha input, easing it toward
 * a target point on each call. All state is static, so one panel is shared. When not showing, the
 * target trails the local player. When showing, it holds the given point for five calls and then
 * goes back to trailing.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import main.Game;

public final class CaptchaPanel {
	private static Image captchaImage = ImageLoader2.loadImage("/mainImage/myTexture2dmobCapcha.png");
	private static int targetY;
	private static int currentY;
	private static int velocityY;
	private static int deltaY;
	private static int targetX;
	private static int currentX;
	private static int velocityX;
	private static int deltaX;
	public static boolean dismissed;
	private static int frameCounter = 0;
	private static int animTick;
	private static int frameIndex;
	private static int facing;
	public static boolean showing;
	
	public static void draw(GameGraphics g, int x, int y) {
		if (!showing) {
			// The horizontal target is refreshed only every third frame: 20 pixels left of x when
			// direction is 1, and 20 pixels right when it is -1.
			if (Game.frameCount % 3 == 0) {
				if (Player.getLocalPlayer().direction == 1)
					targetX = x - 20 - GameScreen.cameraX;
				if (Player.getLocalPlayer().direction == -1)
					targetX = x + 20 - GameScreen.cameraX;
			}
			targetY = Player.getLocalPlayer().y - 40 - GameScreen.cameraY;
		} else {
			if (++CaptchaPanel.frameCounter == 5) {
				showing = false; CaptchaPanel.frameCounter = 0;
			}
			targetX = x - GameScreen.cameraX;
			targetY = y - GameScreen.cameraY;
		}
		if (currentX > x - GameScreen.cameraX)
			facing = -1;
		else
			facing = 1;
		g.drawImage(GameScreen.markerImage, currentX, currentY - 40, Anchor.anchorMiddle);
		Painter.drawPanel(g, currentX - 25, currentY - 70, 50, 20, 16777215, false);
		int textY = currentY - 65;
		Fonts.labelFont.draw(g, GameScreen.getInstance().captchaInput, currentX,textY, 2);
		// Dismissal spawns a particle, clears captchaMob and sends the target to the screen
		// position of the world origin.
		if (dismissed) {
			dismissed = false;
			ParticleManager.add(new Particle(18, currentX + GameScreen.cameraX, currentY + GameScreen.cameraY,2, 10, -1));
			GameScreen.getInstance().captchaMob = null;
			targetX = -GameScreen.cameraX;
			targetY = -GameScreen.cameraY;
		}
		g.drawRegion(captchaImage, 0, frameIndex * 40, 40, 40,
				facing == 1 ? 0 : 2, currentX, currentY + 3 + (Game.frameCount % 10 > 5 ? 1 : 0), Anchor.anchorMiddle);
		if (currentY != targetY) {
			// Eases with 4 fractional bits, so each call moves a quarter of the gap. For example,
			// a gap of 10 gives delta 40, a 2-pixel move, and a remainder of 8 kept in velocity.
			deltaY = targetY - currentY << 2;
			velocityY += deltaY;
			currentY += velocityY >> 4;
			velocityY &= 0xf;
		}
		if (currentX != targetX) {
			deltaX = targetX - currentX << 2;
			velocityX += deltaX;
			currentX += velocityX >> 4;
			velocityX &= 0xf;
		}
		if (++animTick == 5) {
			animTick = 0;
			if (++frameIndex > 2)
				frameIndex = 0;
		}
		
	}
}
