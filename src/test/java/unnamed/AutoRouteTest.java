package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static main.Emu.chooseMenuEntryStartingWith;
import static main.Emu.lastMessageShown;
import static main.Emu.menuCaptions;
import static main.Emu.sayInChat;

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
        Emu.enterMap();
    }

    @Test
    public void savesItsSwitches() throws Exception {
        sayInChat("auto");
        chooseMenuEntryStartingWith("Auto Map");
        // These are the defaults before saving: chicken on, beans off, capsule on.
        assertTrue(menuCaptions(), menuCaptions().startsWith(" | Load Map | Ăn Đùi Gà [ON] | Thu Đậu [OFF] | Sử Dụng Capsule [ON] | Lưu Cài Đặt [OFF]"));
        chooseMenuEntryStartingWith("Lưu Cài Đặt");
        assertEquals("Lưu Cài Đặt Auto Map\n[ON]", lastMessageShown());
        // Saving writes the current switches too, so chicken is stored as 1.
        assertEquals(1, DataStore.loadInt("AutoMapIsSaveRms"));
        assertEquals(1, DataStore.loadInt("AutoMapIsEatChicken"));
        sayInChat("auto");
        chooseMenuEntryStartingWith("Auto Map");
        chooseMenuEntryStartingWith("Ăn Đùi Gà");
        assertEquals("Ăn Đùi Gà\n[OFF]", lastMessageShown());
        // With saving on, a toggle is stored at once.
        assertEquals(0, DataStore.loadInt("AutoMapIsEatChicken"));
        sayInChat("auto");
        chooseMenuEntryStartingWith("Auto Map");
        assertTrue(menuCaptions(), menuCaptions().contains("| Ăn Đùi Gà [OFF] |"));
    }

    @Test
    public void walksThroughThePortalToTheChosenMap() throws Exception {
        sayInChat("auto");
        chooseMenuEntryStartingWith("Auto Map");
        chooseMenuEntryStartingWith("Load Map");
        assertTrue(menuCaptions(), menuCaptions().contains("| Trái đất |"));
        chooseMenuEntryStartingWith("Trái đất");
        assertTrue(menuCaptions(), menuCaptions().contains("| Stand-in field [1] | Stand-in hills [2] |"));
        // The trailing newline keeps the prefix match to this map's own entry.
        chooseMenuEntryStartingWith("Stand-in hills\n");
        assertEquals("Go to Stand-in hills", lastMessageShown());
        // Right after the choice the player is still on map 1.
        assertEquals(1, GameConstants.currentMap);
        // the player stands still: the route moves it to its portal (15 px in from the right edge
        // of the 960 px map, on the ground) and walks on
        Emu.waitUntil(() -> GameConstants.currentMap == 2, 10000);
        assertEquals("Stand-in hills", GameConstants.mapTitle);
        // the moves there (y, y + 1, y) are not sent once more after the walk-on
        Emu.frames(20);
        // 945 is 960 - 15. Of the moves y, y + 1, y only two are at 216, so exactly two matches
        // show that none was sent again.
        assertEquals(2, Emu.countInServerLog("move -> 945,216"));
    }
}
