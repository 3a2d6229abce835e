/*
 * Drives the "ts" massacre menu on a map entered once for every test, and reads the results from
 * the player, the mob list, the chat messages and the server log. One test starts hunting wolves,
 * checks which wolf becomes the target and the damage it takes, then switches auto-train off
 * again. Another records a spot, walks off, and waits for the player to come back to it. The last
 * two run a slime massacre with the teleport fight on and a wolf massacre with every wolf a ghost.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static main.Emu.chooseMenuEntryStartingWith;
import static main.Emu.lastMessageShown;
import static main.Emu.menuCaptions;
import static main.Emu.sayInChat;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;

/**
 * D4: the massacre menu ("ts"): the chosen mob type is hunted: the tick jumps to the nearest one and
 * targets it; Goback Tọa Độ brings the player back to the place it recorded. With the teleport
 * fight on, only the chosen kind is hit.
 */
public class AutoTrainerTest {

    /**
     * Entering the map once means all four tests share one player, one mob list and one server
     * log.
     */
    @BeforeClass
    public static void boot() throws Exception {
        Emu.enterMap();
    }

    @Test
    public void huntsTheChosenMobType() throws Exception {
        final Player me = Player.getInstance();
        sayInChat("ts");
        // The captions are also the failure message, so a mismatch shows the whole menu.
        assertTrue(menuCaptions(), menuCaptions().startsWith(" | Tàn Sát Slime [100HP] | Tàn Sát Wolf [150HP] | Tàn Sát Tất Cả"));
        chooseMenuEntryStartingWith("Tàn Sát\nWolf");
        assertTrue(AutoTrainer.autoTrain);
        Emu.waitUntil(() -> me.targetMob != null, 5000);
        Mob wolf = me.targetMob;
        // The target must be a wolf (type 1), and specifically the one with seed 2.
        assertEquals(1, wolf.mobType);
        assertEquals(2, wolf.seed);
        // The player must be within 40 map units of the wolf horizontally.
        assertTrue(me.x + " by " + wolf.posX, Math.abs(me.x - wolf.posX) <= 40);
        // and hit with the selected skill (Punch, 10 + 2 x level 12): the stand-in's answer shows
        Emu.waitUntil(() -> wolf.hp == 116, 5000);
        sayInChat("ts");
        // While auto-train is on, the first menu entry is the one that switches it off.
        assertTrue(menuCaptions(), menuCaptions().startsWith(" | Tắt Auto Train | "));
        chooseMenuEntryStartingWith("Tắt Auto Train");
        assertEquals(false, AutoTrainer.autoTrain);
    }

    @Test
    public void goesBackToTheRecordedPlace() throws Exception {
        final Player me = Player.getInstance();
        Emu.waitUntilPlayerStandsAndCameraRests();
        // The position is recorded only once the player stands and the camera rests, so it cannot
        // drift afterwards.
        final int x = me.x;
        final int y = me.y;
        sayInChat("ts");
        chooseMenuEntryStartingWith("Goback");
        chooseMenuEntryStartingWith("Goback Tọa Độ");
        assertEquals("Goback Tọa Độ\n[" + x + "-" + y + "]", lastMessageShown());
        // Tapping 40 units to the right sends the player away, and the next wait confirms that it
        // moved.
        Emu.tapMapPoint(x + 40, 100);
        Emu.waitUntil(() -> me.x != x, 5000);
        // The player counts as back only when the recorded x and y are matched, no move target is
        // left and state is 1.
        Emu.waitUntil(() -> me.x == x && me.y == y && me.moveTarget == null && me.state == 1, 10000);
        sayInChat("ts");
        chooseMenuEntryStartingWith("Goback");
        chooseMenuEntryStartingWith("Goback Tọa Độ");
        // Choosing the entry a second time switches the return off.
        assertEquals("Goback\n[OFF]", lastMessageShown());
    }

    @Test
    public void theTeleportFightHitsOnlyTheChosenKind() throws Exception {
        // Mobs 2 and 3 are the wolves. Their hit count is taken before the slime massacre starts.
        final int wolfHits = Emu.countInServerLog("mob 2:") + Emu.countInServerLog("mob 3:");
        AutoFightTest.switchTeleportModeOnInTheAutoMenu();
        sayInChat("ts");
        chooseMenuEntryStartingWith("Tàn Sát\nSlime");
        Emu.waitUntil(() -> Emu.serverLogged("mob 0: -32 hp, killed") && Emu.serverLogged("mob 1: -32 hp, killed"), 15000);
        // The extra 80 frames give a stray hit on a wolf time to reach the log before the count is
        // compared.
        Emu.frames(80);
        assertEquals(wolfHits, Emu.countInServerLog("mob 2:") + Emu.countInServerLog("mob 3:"));
    }

    @Test
    public void ghostsAloneOnTheListLeaveTheTickRunning() throws Exception {
        sayInChat("ts");
        chooseMenuEntryStartingWith("Tàn Sát\nWolf");
        assertTrue(AutoTrainer.autoTrain);
        // the two wolves turn into ghosts: the massacre finds no mob to go to
        final Mob[] wolves = {(Mob) GameScreen.mobList.elementAt(2), (Mob) GameScreen.mobList.elementAt(3)};
        String errors;
        try {
            errors = AutoSkillTest.errorsPrintedWhile(() -> {
                wolves[0].ghost = wolves[1].ghost = true;
                Emu.frames(30);
                return null;
            });
        } finally {
            wolves[0].ghost = wolves[1].ghost = false;
        }
        // Auto-train is switched off before the assertion, so a failure does not leave the tick
        // running for later tests.
        sayInChat("ts");
        chooseMenuEntryStartingWith("Tắt Auto Train");
        assertFalse(errors, errors.contains("Exception"));
    }
}
