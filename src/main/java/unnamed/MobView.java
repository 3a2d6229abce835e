package unnamed;

/**
 * Draws what the game screen shows while a captcha is up (GameScreen.captchaMob set): the
 * captcha creature by the player, carrying the letters typed so far (CaptchaPanel).
 */
public final class MobView {

    /**
     * Only forwards to CaptchaPanel, which draws at the given position.
     */
    public static void draw(GameGraphics g, int x, int y) {
        CaptchaPanel.draw(g, x, y);
    }
}
