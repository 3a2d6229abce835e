package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static main.Emu.chooseMenuEntryStartingWith;
import static main.Emu.lastMessageShown;
import static main.Emu.menuCaptions;
import static main.Emu.sayInChat;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Emu;

/**
 * D2: the pick-up menu of the auto hub: with auto pick-up on, the drop in range is picked up;
 * the player walks up to it, or with "move to item" on jumps onto it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AutoPickupTest {

    @BeforeClass
    public static void boot() throws Exception {
        Emu.enterMap();
    }

    @Test
    public void a_walksToTheDropInRangeAndPicksItUp() throws Exception {
        Player me = Player.getInstance();
        // There is one drop, 50 px right of the start.
        assertEquals(1, GameScreen.pickupList.size());
        final Pickup drop = (Pickup) GameScreen.pickupList.elementAt(0);
        int start = me.x;
        assertEquals(50, drop.x - start);
        sayInChat("auto");
        chooseMenuEntryStartingWith("Auto Nhặt");
        // The first choice opens the pick-up submenu, and the second toggles the switch inside it.
        chooseMenuEntryStartingWith("Auto Nhặt");
        // the drop goes (116) a moment before the bag comes
        Emu.waitUntil(() -> GameScreen.pickupList.size() == 0 && inBag(me, 2), 5000);
        // Moving right and stopping within 40 px of the drop shows a walk rather than a jump onto
        // it.
        assertTrue(me.x > start && drop.x - me.x <= 40);
    }

    private static boolean inBag(Player me, int templateId) {
        Item[] items = me.items;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].template.id == templateId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void b_jumpsToTheDropInRangeAndPicksItUp() throws Exception {
        final Player me = Player.getInstance();
        sayInChat("auto");
        chooseMenuEntryStartingWith("Auto Nhặt");
        chooseMenuEntryStartingWith("Dịch Đến Item");
        // This relies on auto pick-up having been left on by a_.
        assertEquals("Dịch Đến Item\n[ON]", lastMessageShown());
        // a drop: mob 0 (at x 200) is beaten with the fire key; the player stays 20 px off it
        final Mob mob = SkillTest.target(0);
        // Up to twenty blows are made 600 ms apart, stopping once mob.state is 0.
        for (int i = 0; i < 20 && mob.state != 0; i++) {
            Thread.sleep(600);
            Emu.key(-5);
            Emu.frames(2);
        }
        // x equal to 200 means the player landed on the drop itself, not 20 px off the mob.
        Emu.waitUntil(() -> me.x == 200 && GameScreen.pickupList.size() == 0, 5000);
        sayInChat("auto");
        chooseMenuEntryStartingWith("Auto Nhặt");
        // startsWith leaves the entries after these four unchecked.
        assertTrue(menuCaptions(), menuCaptions().startsWith(" | Auto Nhặt [ON] | Nhặt Tất Cả [OFF] | Nhặt Theo Danh Sách [OFF] | Dịch Đến Item [ON] |"));
    }
}
