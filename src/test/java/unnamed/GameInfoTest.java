package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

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
        FlagsTest.enterMap(0);
    }

    @Test
    public void entriesCarryTheirSeenMarksAndOpeningOneMarksIt() throws Exception {
        Emu.waitUntil(() -> MenuScreen.entryList2.size() == 2, 5000);
        ItemInfo moving = (ItemInfo) MenuScreen.entryList2.elementAt(0);
        ItemInfo fighting = (ItemInfo) MenuScreen.entryList2.elementAt(1);
        assertEquals("Moving", moving.name);
        assertEquals(true, moving.visible);
        assertEquals(false, fighting.visible);

        FlagsTest.openOptions();
        FlagsTest.choose(2);
        MenuScreen panel = Game.menuScreen;
        assertEquals(23, panel.mode2);
        assertEquals(2, panel.itemCount);

        FlagsTest.choose(1);
        assertEquals(24, panel.mode2);
        assertEquals(true, fighting.visible);
        assertEquals(1, DataStore.loadInt("2"));
        Field f = MenuScreen.class.getDeclaredField("defaultNames");
        f.setAccessible(true);
        String[] lines = (String[]) f.get(null);
        assertEquals(lines.length, panel.itemCount);
        assertEquals("Pick a skill on the bar, then tap a mob.", join(lines));
    }

    static String join(String[] lines) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(i == 0 ? "" : " ").append(lines[i].trim());
        }
        return text.toString();
    }
}
