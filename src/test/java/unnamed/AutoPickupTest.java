package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.AutoMoverTest.captions;
import static unnamed.AutoMoverTest.choose;
import static unnamed.AutoMoverTest.enterMap;
import static unnamed.AutoMoverTest.lastMessage;
import static unnamed.AutoMoverTest.say;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;

/** D2: the pick-up menu of the auto hub: with auto pick-up and "move to item" on, the drop in range is picked up. */
public class AutoPickupTest {

    @BeforeClass
    public static void boot() throws Exception {
        enterMap();
    }

    @Test
    public void jumpsToTheDropInRangeAndPicksItUp() throws Exception {
        Player me = Player.getInstance();
        assertEquals(1, GameScreen.effectList.size());
        final Pickup drop = (Pickup) GameScreen.effectList.elementAt(0);
        say("auto");
        choose("Auto Nhặt");
        choose("Dịch Đến Item");
        assertEquals("Dịch Đến Item\n[ON]", lastMessage());
        say("auto");
        choose("Auto Nhặt");
        choose("Auto Nhặt");
        Emu.waitUntil(() -> GameScreen.effectList.size() == 0, 5000);
        assertEquals(drop.x, me.x);
        boolean inBag = false;
        for (int i = 0; i < me.items.length; i++) {
            inBag |= me.items[i].template.id == 2;
        }
        assertTrue(inBag);
        say("auto");
        choose("Auto Nhặt");
        assertTrue(captions(), captions().startsWith(" | Auto Nhặt [ON] | Nhặt Tất Cả [OFF] | Nhặt Theo Danh Sách [OFF] | Dịch Đến Item [ON] |"));
    }
}
