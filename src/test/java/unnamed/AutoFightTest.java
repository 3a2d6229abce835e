package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Emu;
import main.Game;

/**
 * B6: with the teleport switch of the auto menu on, a fight started on a mob goes on by itself:
 * the player jumps to each live mob and uses the best skill it can pay for.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AutoFightTest {

    @BeforeClass
    public static void boot() throws Exception {
        Emu.enterMap();
    }

    /** a: the auto menu; its sixth entry switches the teleport mode on. */
    static void switchTeleportModeOnInTheAutoMenu() throws Exception {
        Emu.key('a');
        Emu.waitUntil(() -> Game.menu.active, 5000);
        // Twenty frames pass so the key presses land on a menu that has finished opening.
        Emu.frames(20);
        // The press count is tied to the position of the teleport entry, so an entry added above
        // it changes the count needed.
        for (int i = 0; i < 6; i++) {
            Emu.key(-4);
        }
        Emu.key(-5);
        Emu.waitUntil(() -> GameScreen.autoMoveEnabled && !Game.menu.active, 5000);
    }

    @Test
    public void a_theTeleportFightKillsMobAfterMob() throws Exception {
        switchTeleportModeOnInTheAutoMenu();
        // the fight starts on the first mob: chosen with a tap, then the fire key (which acts
        // only while the player stands: settled first)
        SkillTest.pick(0);
        Emu.key(-5);
        Emu.waitUntil(() -> GameScreen.autoFightEnabled, 5000);
        // The first blow leaves 66 of 100 hp. The middle blow is not checked, and a last blow of
        // -32 kills.
        Emu.waitForServerLog("mob 0: -34 hp, 66 left");
        Emu.waitUntil(() -> Emu.serverLogged("mob 0: -32 hp, killed"), 8000);
        // then on to the next live mob: jumped to, it is hit there (its first blow of three)
        Emu.waitUntil(() -> Emu.serverLogged("mob 1: -34 hp, 66 left"), 8000);
        Mob next = (Mob) GameScreen.mobList.elementAt(1);
        // Being within 60 px of mob 1 shows that the player went to it rather than hitting it from
        // where mob 0 stood.
        assertTrue(Math.abs(Player.getInstance().x - next.posX) <= 60);
        Emu.waitUntil(() -> Emu.serverLogged("mob 1: -32 hp, killed"), 8000);
        // the massacre (AutoTrainer), which is off, took no part: it never warned of its empty list
        Field warned = AutoTrainer.class.getDeclaredField("lastWarnTime");
        warned.setAccessible(true);
        assertEquals(0L, warned.getLong(null));
    }

    @Test
    public void b_lowHpEatsADirectionKeyStopsIt() throws Exception {
        final Player me = Player.getInstance();
        // at 20 % hp or less the fight eats a bean
        long before = BeanKeyTest.lastBean();
        BeanKeyTest.tenSecondsLater();
        // maxHp / 5 is exactly the 20 % edge, for example 100 of 500.
        me.hp = me.maxHp / 5;
        Emu.waitUntil(() -> BeanKeyTest.lastBean() > before, 5000);
        // Hp is restored at once so that no further bean is taken.
        me.hp = me.maxHp;
        // a direction key ends it (it acts while the player stands, between jumps): no more
        // jumps
        Emu.waitUntil(() -> {
            if (GameScreen.autoFightEnabled) {
                Emu.key(-3);
            }
            return !GameScreen.autoFightEnabled;
        }, 5000);
        Emu.waitUntilPlayerStandsAndCameraRests();
        int x = me.x;
        // Forty-five frames with an unchanged x show that no jump came after the stop.
        Emu.frames(45);
        assertEquals(x, me.x);
    }
}
