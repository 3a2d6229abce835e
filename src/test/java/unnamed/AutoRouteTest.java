package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.AutoMoverTest.captions;
import static unnamed.AutoMoverTest.choose;
import static unnamed.AutoMoverTest.lastMessage;
import static unnamed.AutoMoverTest.say;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;

/**
 * D5: the auto map menu of the auto hub: its switches change what they say and are saved
 * (AutoMap*); the trip to a map chosen from a region's list walks through the portal.
 */
public class AutoRouteTest {

    @BeforeClass
    public static void boot() throws Exception {
        // WalkTest's way in keeps what the stand-in logs
        WalkTest.enterMap();
    }

    @Test
    public void savesItsSwitches() throws Exception {
        say("auto");
        choose("Auto Map");
        assertTrue(captions(), captions().startsWith(" | Load Map | Ăn Đùi Gà [ON] | Thu Đậu [OFF] | Sử Dụng Capsule [ON] | Lưu Cài Đặt [OFF]"));
        choose("Lưu Cài Đặt");
        assertEquals("Lưu Cài Đặt Auto Map\n[ON]", lastMessage());
        assertEquals(1, DataStore.loadInt("AutoMapIsSaveRms"));
        assertEquals(1, DataStore.loadInt("AutoMapIsEatChicken"));
        say("auto");
        choose("Auto Map");
        choose("Ăn Đùi Gà");
        assertEquals("Ăn Đùi Gà\n[OFF]", lastMessage());
        assertEquals(0, DataStore.loadInt("AutoMapIsEatChicken"));
        say("auto");
        choose("Auto Map");
        assertTrue(captions(), captions().contains("| Ăn Đùi Gà [OFF] |"));
    }

    @Test
    public void walksThroughThePortalToTheChosenMap() throws Exception {
        say("auto");
        choose("Auto Map");
        choose("Load Map");
        assertTrue(captions(), captions().contains("| Trái đất |"));
        choose("Trái đất");
        assertTrue(captions(), captions().contains("| Stand-in field [1] | Stand-in hills [2] |"));
        choose("Stand-in hills\n");
        assertEquals("Go to Stand-in hills", lastMessage());
        assertEquals(1, GameConstants.currentMap);
        // the player stands still: the route moves it to its portal (15 px in from the right edge
        // of the 960 px map, on the ground) and walks on
        Emu.waitUntil(() -> GameConstants.currentMap == 2, 10000);
        assertEquals("Stand-in hills", GameConstants.mapTitle);
        assertTrue(WalkTest.stubSaw("move -> 945,216"));
    }
}
