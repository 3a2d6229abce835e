package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/**
 * E16: the special skills (panel kind 25). Row 5 of the potential tab asks the stand-in; its
 * answer opens the panel with a tab per group and a row per skill.
 */
public class SpecialSkillsTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Emu.enterMap();
    }

    @Test
    public void potentialRowFiveOpensTheServersSpecialSkills() throws Exception {
        // Tab 2 is the potential tab.
        Emu.openPanelOnTab(2);
        // the potential tab: rows 0 to 4 raise the stats, row 5 asks for the special skills
        Emu.choosePanelRow(5);
        Emu.waitUntil(() -> Game.menuScreen.menuType == 25, 5000);
        MenuScreen panel = Game.menuScreen;
        assertEquals(true, Emu.serverLogged("special skills -> 3 sent"));
        assertEquals(0, panel.tabIndex);
        // menuEntriesByType[25][tab][0] is the group name on the tab.
        assertEquals("Body", panel.menuEntriesByType[25][0][0]);
        assertEquals("Ki", panel.menuEntriesByType[25][1][0]);
        // Two rows on the Body tab.
        assertEquals(2, panel.itemCount);
        Player me = Player.getInstance();
        // entryTexts and entryIcons are indexed [tab][row].
        assertEquals("Max MP +5%", me.entryTexts[0][1]);
        assertEquals(41, me.entryIcons[0][1]);

        // the second tab holds the one Ki skill
        Emu.pressKeyForThreeFrames('6');
        assertEquals(1, panel.tabIndex);
        assertEquals(1, panel.itemCount);
        assertEquals("Ki blast damage +20%", me.entryTexts[1][0]);
    }

    /** Opened again after the second tab was viewed, the panel shows the first tab and counts its rows. */
    @Test
    public void reopenedAfterTheSecondTabTheFirstTabKeepsItsRows() throws Exception {
        Emu.openPanelOnTab(2);
        Emu.choosePanelRow(5);
        Emu.waitUntil(() -> Game.menuScreen.menuType == 25, 5000);
        MenuScreen panel = Game.menuScreen;
        Emu.pressKeyForThreeFrames('6');
        assertEquals(1, panel.tabIndex);
        Emu.closePanel();

        Emu.openPanelOnTab(2);
        Emu.choosePanelRow(5);
        Emu.waitUntil(() -> panel.menuType == 25, 5000);
        // Reopened, the panel is back on tab 0 and counts its 2 rows, not the 1 of the tab viewed
        // last.
        assertEquals(0, panel.tabIndex);
        assertEquals(2, panel.itemCount);
    }
}
