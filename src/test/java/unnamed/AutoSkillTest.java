package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static main.Emu.chooseMenuEntryStartingWith;
import static main.Emu.lastMessageShown;
import static main.Emu.menuCaptions;
import static main.Emu.sayInChat;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;

/** D3: the skill menu of the auto hub: a skill slot set to auto use is fired at the target by the tick. */
public class AutoSkillTest {

    @BeforeClass
    public static void boot() throws Exception {
        Emu.enterMap();
    }

    @Test
    public void firesTheAutoSlotAtTheTargetedMob() throws Exception {
        final Mob mob = (Mob) GameScreen.projectileList.elementAt(0);
        Emu.tap(mob.posX - GameScreen.cameraX, mob.posY - 10 - GameScreen.cameraY);
        Emu.waitUntil(() -> Player.getInstance().targetMob == mob, 5000);
        sayInChat("auto");
        chooseMenuEntryStartingWith("Auto Skill");
        chooseMenuEntryStartingWith("10 Ô");
        assertTrue(menuCaptions(), menuCaptions().startsWith(" | Punch [1]  | Ki blast [2]  | null [3] "));
        chooseMenuEntryStartingWith("Ki blast");
        chooseMenuEntryStartingWith("Auto Sử Dụng");
        assertEquals("Auto Ki blast: -1 mili giây", lastMessageShown());
        Emu.waitUntil(() -> mob.hp < mob.maxHp, 8000);
        assertSame(GameScreen.skillSlots[1], Player.getInstance().selectedSkill);
    }
}
