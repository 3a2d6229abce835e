package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Emu;
import main.Game;

/** B2: the skill keys and the touch skill bar use skills on the target; binding a skill saves the bar. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SkillTest {

    @BeforeClass
    public static void boot() throws Exception {
        WalkTest.enterMap();
    }

    static int count(String text) {
        synchronized (WalkTest.stubLog) {
            String log = WalkTest.stubLog.toString();
            int n = 0;
            for (int i = log.indexOf(text); i >= 0; i = log.indexOf(text, i + 1)) {
                n++;
            }
            return n;
        }
    }

    static void waitForCount(final String text, final int n) throws Exception {
        Emu.waitUntil(() -> count(text) >= n, 5000);
    }

    static int gameScreenInt(String name) throws Exception {
        Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(GameScreen.getInstance());
    }

    static int[] gameScreenInts(String name) throws Exception {
        Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return (int[]) f.get(GameScreen.getInstance());
    }

    /** Taps a slot of the lower row of the touch skill bar. */
    static void tapBarSlot(int slot) throws Exception {
        int x = gameScreenInt("listStartX") + gameScreenInts("itemX")[slot] + 12;
        Emu.tap(x, gameScreenInts("itemY")[0] + 5);
    }

    /** Walks up to the mob and chooses it with a double tap (the second tap hits it). */
    static Mob target(int seed) throws Exception {
        Mob mob = (Mob) GameScreen.projectileList.elementAt(seed);
        WalkTest.bringIntoView(mob.posX);
        WalkTest.tapWorld(mob.posX, mob.posY - 35);
        WalkTest.tapWorld(mob.posX, mob.posY - 35);
        WalkTest.settle();
        assertSame(mob, Player.getInstance().targetMob);
        return mob;
    }

    /** Walks up to the mob and chooses it with one tap, without hitting it. */
    static Mob pick(int seed) throws Exception {
        Mob mob = (Mob) GameScreen.projectileList.elementAt(seed);
        WalkTest.bringIntoView(mob.posX);
        WalkTest.tapWorld(mob.posX, mob.posY - 35);
        WalkTest.settle();
        assertSame(mob, Player.getInstance().targetMob);
        return mob;
    }

    @Test
    public void a_barAndKeysHitAndKillTheMob() throws Exception {
        final Mob mob = pick(0);
        // a tap on the second slot of the touch bar picks Ki blast, a second one uses it
        tapBarSlot(1);
        WalkTest.waitForStub("select skill 1 -> Ki blast");
        assertEquals(1, Player.getInstance().selectedSkill.template.id);
        // the bar stays up after the pick and after the use (the player is alive)
        assertTrue(GameScreen.menuOpen);
        tapBarSlot(1);
        WalkTest.waitForStub("skill on 1 mobs, 0 players -> mob 0: -49 hp, 51 left");
        Emu.waitUntil(() -> mob.hp == 51, 5000);
        assertTrue(GameScreen.menuOpen);
        // w: the second skill of bar A, Ki blast (already picked), once its second has passed
        Thread.sleep(1000);
        Emu.key('w');
        WalkTest.waitForStub("mob 0: -49 hp, 2 left");
        // q picks Punch; w picks Ki blast again, and the next w finishes the mob
        Emu.key('q');
        WalkTest.waitForStub("select skill 0 -> Punch");
        Thread.sleep(1000);
        Emu.key('w');
        Emu.key('w');
        WalkTest.waitForStub("mob 0: -2 hp, killed");
        Emu.waitUntil(() -> mob.state == 0, 5000);
    }

    @Test
    public void b_bindingASkillToASlotSavesTheBar() throws Exception {
        Skill ki = (Skill) Player.getInstance().skillList.elementAt(1);
        // the skills panel's "use" button on a touch screen: a menu of the bar's slots
        GameScreen.openTouch(ki.template);
        Emu.waitUntil(() -> Game.menu.active, 5000);
        // the third slot: right three times (nothing is chosen at first), then fire
        Emu.frames(20);
        Emu.key(-4);
        Emu.key(-4);
        Emu.key(-4);
        Emu.key(-5);
        WalkTest.waitForStub("skill bar -> kept 0,-1,1,-1");
        assertSame(ki, GameScreen.barB[2]);
        assertEquals(null, GameScreen.barB[1]);
    }

    @Test
    public void c_aSkillWaitsForItsCooldownAndNeedsItsMp() throws Exception {
        pick(1);
        Player me = Player.getInstance();
        String cast = "skill on 1 mobs, 0 players -> mob 1: -";
        // Ki blast twice at once: the second is within its second of cooldown
        Emu.key('w');
        Emu.key('w');
        waitForCount(cast, 1);
        Emu.frames(10);
        assertEquals(1, count(cast));
        // with less mp than its cost of 10 it is not used either
        Thread.sleep(1000);
        me.mp = 5;
        Emu.key('w');
        Emu.frames(10);
        assertEquals(1, count(cast));
        me.mp = 200;
        Emu.key('w');
        waitForCount(cast, 2);
    }
}
