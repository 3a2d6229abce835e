package unnamed;

/**
 * Draws the mob the player is shown as (GameScreen.activeSkill, a Mob) at the player's place.
 */
public final class MobView {

    public static void draw(GameGraphics g, int x, int y) {
        Mob mob = GameScreen.getInstance().activeSkill;
        if (mob == null) {
            return;
        }
        mob.posX = x;
        mob.posY = y;
        mob.render(g);
    }
}
