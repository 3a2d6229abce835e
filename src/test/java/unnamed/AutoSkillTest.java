package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static main.Emu.chooseMenuEntryStartingWith;
import static main.Emu.lastMessageShown;
import static main.Emu.menuCaptions;
import static main.Emu.sayInChat;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Emu;

/**
 * D3: the skill menu of the auto hub: auto-attack hits the target, the switch goes to the players of
 * its list, a skill slot set to auto use is fired at the target by the tick.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AutoSkillTest {

    @BeforeClass
    public static void boot() throws Exception {
        Emu.enterMap();
    }

    @Test
    public void autoAttacksTheTargetedMobAndSwitchesToTheListedPlayer() throws Exception {
        final Player me = Player.getInstance();
        final Mob wolf = (Mob) GameScreen.mobList.elementAt(2);
        // Tự Đánh hits the chosen wolf (tapped right of the skill bar, which takes the taps below
        // its left part)
        Emu.tapMapPoint(wolf.posX - 140, 100);
        Emu.waitUntilPlayerStandsAndCameraRests();
        Emu.tapMapPoint(wolf.posX, wolf.posY - 10);
        Emu.waitUntil(() -> me.targetMob == wolf, 5000);
        sayInChat("auto");
        chooseMenuEntryStartingWith("Auto Skill");
        // The first choice opens the submenu and the second toggles auto-attack. The same pair
        // below turns it off.
        chooseMenuEntryStartingWith("Tự Đánh");
        Emu.waitUntil(() -> wolf.hp < wolf.maxHp, 8000);
        sayInChat("auto");
        chooseMenuEntryStartingWith("Auto Skill");
        chooseMenuEntryStartingWith("Tự Đánh");
        assertEquals("Tự Đánh\n[OFF]", lastMessageShown());

        // Rin, chosen, goes on the switch list; on a map whose sides let the two fight (the
        // stand-in sends none) the switch turns to her and hits her
        final Player rin = (Player) GameScreen.unitList.elementAt(0);
        Emu.walkUntilMapPointIsInView(rin.x);
        Emu.tapMapPoint(rin.x, rin.y - 35);
        Emu.waitUntil(() -> me.targetPlayer == rin, 5000);
        sayInChat("auto");
        chooseMenuEntryStartingWith("Auto Skill");
        chooseMenuEntryStartingWith("Thêm Vào Danh Sách Chuyển Mục Tiêu");
        assertEquals("Đã Thêm Rin [" + rin.id + "]", lastMessageShown());
        Emu.waitUntilPlayerStandsAndCameraRests();
        // The sides are set by hand and reset to 0 at the end, since the map gives none.
        me.side = 8;
        rin.side = 1;
        // (another target chosen: the switch turns to Rin again)
        me.selectTarget(wolf);
        sayInChat("auto");
        chooseMenuEntryStartingWith("Auto Skill");
        chooseMenuEntryStartingWith("Đánh Chuyển Mục Tiêu");
        Emu.waitForServerLog("1 players -> player " + rin.id);
        Emu.waitUntil(() -> me.targetPlayer == rin, 5000);
        sayInChat("auto");
        chooseMenuEntryStartingWith("Auto Skill");
        chooseMenuEntryStartingWith("Đánh Chuyển Mục Tiêu");
        // By name order firesTheAutoSlotAtTheTargetedMob runs next, so the sides are cleared and
        // the switch is left off for it.
        me.side = rin.side = 0;
    }

    @Test
    public void firesTheAutoSlotAtTheTargetedMob() throws Exception {
        final Mob mob = (Mob) GameScreen.mobList.elementAt(0);
        // Screen coordinates are map coordinates minus the camera.
        Emu.tap(mob.posX - GameScreen.cameraX, mob.posY - 10 - GameScreen.cameraY);
        Emu.waitUntil(() -> Player.getInstance().targetMob == mob, 5000);
        sayInChat("auto");
        chooseMenuEntryStartingWith("Auto Skill");
        chooseMenuEntryStartingWith("10 Ô");
        // The empty third slot shows as "null". The captions carry two spaces after the bracket.
        assertTrue(menuCaptions(), menuCaptions().startsWith(" | Punch [1]  | Ki blast [2]  | null [3] "));
        chooseMenuEntryStartingWith("Ki blast");
        chooseMenuEntryStartingWith("Auto Sử Dụng");
        // No interval is set, and it shows as -1 ms.
        assertEquals("Auto Ki blast: -1 mili giây", lastMessageShown());
        Emu.waitUntil(() -> mob.hp < mob.maxHp, 8000);
        // Slot 1 holds Ki blast, and it must be the skill the player has selected.
        assertSame(GameScreen.skillSlots[1], Player.getInstance().selectedSkill);
    }

    @Test
    public void anEmptySlotOpensNoOptionsAndThrowsNothing() throws Exception {
        sayInChat("auto");
        chooseMenuEntryStartingWith("Auto Skill");
        chooseMenuEntryStartingWith("10 Ô");
        // The frame loop catches exceptions and prints them, so only the captured standard error
        // reveals one.
        String errors = errorsPrintedWhile(() -> {
            chooseMenuEntryStartingWith("null");
            return null;
        });
        assertFalse(errors, errors.contains("Exception"));
        assertFalse(menuCaptions(), menuCaptions().contains("Auto Sử Dụng"));
    }

    /** What the program prints to standard error (the frame loop prints there what it catches) while the steps run, and five frames after. */
    static String errorsPrintedWhile(Callable<Void> steps) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on so that everything printed is in the buffer before it is read.
        System.setErr(new PrintStream(printed, true));
        try {
            steps.call();
            Emu.frames(5);
        } finally {
            System.setErr(err);
        }
        return printed.toString();
    }
}
