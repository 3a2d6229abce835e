package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Emu;

/**
 * C2: the settings the chat words set take effect: AutoMover (BotCommands.update) eats a bean
 * under the HP threshold of "abf", hunts only the mobs of the mob list and leaves the drops of
 * the blocked items in the teleport fight.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AutoMoverTest {

    @BeforeClass
    public static void boot() throws Exception {
        Emu.enterMap();
    }

    @Test
    public void a_eatsABeanBelowTheHpPercentOfTheChatWord() throws Exception {
        Emu.sayInChat("abf 30");
        assertEquals("Tự động sử dụng đậu thần khi HP dưới 30%", Emu.lastMessageShown());
        Player me = Player.getInstance();
        // At 40 % hp, which is above the 30 % set, 25 frames must pass with no bean. At 20 % a
        // bean must come.
        me.hp = me.maxHp * 40 / 100;
        Emu.frames(25);
        // A lastBean of 0 means no bean has been eaten since this class booted.
        assertEquals(0L, BeanKeyTest.lastBean());
        me.hp = me.maxHp * 20 / 100;
        Emu.waitUntil(() -> BeanKeyTest.lastBean() != 0L, 5000);
    }

    /** Switches the teleport mode of the auto menu on (its sixth entry) and starts a fight on mob 3. */
    static void fightMob3() throws Exception {
        AutoFightTest.switchTeleportModeOnInTheAutoMenu();
        SkillTest.target(3);
        Emu.key(-5);
    }

    @Test
    public void b_theTeleportFightLeavesABlockedDrop() throws Exception {
        Player me = Player.getInstance();
        me.hp = me.maxHp;
        // the star stone (template 2) on the ground is blocked
        Emu.sayInChat("blocki2");
        assertEquals("Đã thêm vào danh sách không tự động nhặt item: Star stone[2]", Emu.lastMessageShown());
        fightMob3();
        Emu.waitForServerLog("mob 3: -34 hp, 82 left");
        assertFalse(Emu.serverLogged("pick up drop 1 "));
        Emu.sayInChat("blocki2");
        Emu.waitForServerLog("pick up drop 1 ");
    }

    @Test
    public void c_theTeleportFightHuntsOnlyTheListedMob() throws Exception {
        // the fight of b_ goes on, on mob 3 alone once it is listed
        Emu.sayInChat("addm3");
        assertEquals("Đã thêm mob: 3", Emu.lastMessageShown());
        Emu.waitUntil(() -> Emu.serverLogged("killed, drop"), 10000);
        // mob 3 is down: the fight waits for it and jumps to no other mob
        Emu.frames(80);
        assertFalse(Emu.serverLogged("mob 0:") || Emu.serverLogged("mob 1:") || Emu.serverLogged("mob 2:"));
    }
}
