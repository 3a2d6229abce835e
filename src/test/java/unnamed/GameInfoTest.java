package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/**
 * E15: game info (kinds 23 and 24). The stand-in sends the entries on entering the map; an entry
 * whose code this machine stored as 1 arrives seen; opening an entry shows its text and stores
 * its seen mark.
 */
public class GameInfoTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Emu.boot();
        // read on an earlier run: the entry with code 1
        DataStore.save("1", 1);
        Emu.enterMapWithCharacter(0);
    }

    @Test
    public void entriesCarryTheirSeenMarksAndOpeningOneMarksIt() throws Exception {
        // The entries arrive after the map is entered, so they are waited for.
        Emu.waitUntil(() -> MenuScreen.gameInfoEntries.size() == 2, 5000);
        ItemInfo moving = (ItemInfo) MenuScreen.gameInfoEntries.elementAt(0);
        ItemInfo fighting = (ItemInfo) MenuScreen.gameInfoEntries.elementAt(1);
        assertEquals("Moving", moving.name);
        assertEquals(true, moving.visible);
        assertEquals(false, fighting.visible);

        Emu.openPanelOnTab(4);
        Emu.choosePanelRow(2);
        MenuScreen panel = Game.menuScreen;
        assertEquals(23, panel.menuType);
        assertEquals(2, panel.itemCount);

        Emu.choosePanelRow(1);
        assertEquals(24, panel.menuType);
        assertEquals(true, fighting.visible);
        // Opening the entry with code 2 stores 1 under key "2".
        assertEquals(1, DataStore.loadInt("2"));
        String[] lines = (String[]) Emu.readField(panel, "defaultNames");
        // One row per text line.
        assertEquals(lines.length, panel.itemCount);
        assertEquals("Pick a skill on the bar, then tap a mob.", join(lines));
    }

    /**
     * Trims each line and joins the lines with single spaces, e.g. {"Pick a skill ", "on the bar"}
     * gives "Pick a skill on the bar".
     */
    static String join(String[] lines) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(i == 0 ? "" : " ").append(lines[i].trim());
        }
        return text.toString();
    }
}
