package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/** G1: the clan tab of a player without a clan lists the clans the server finds; a row asks to join. */
public class ClanTest {

    @BeforeClass
    public static void setUp() throws Exception {
        WalkTest.enterMap();
    }

    @Test
    public void clanTabListsRinsClanAndAsksToJoinIt() throws Exception {
        PanelTabsTest.openPanel();
        PanelTabsTest.toTab(Game.menuScreen, 3);
        WalkTest.waitForStub("clan search \"\" -> Stand-in guard, led by Rin");
        Emu.waitUntil(() -> Game.menuScreen.itemCount == 3, 5000);
        ListEntry clan = Game.menuScreen.cityGrid[0];
        assertEquals("Stand-in guard", clan.name);
        assertEquals("Rin", clan.leader);
        assertEquals(10, clan.max);
        PanelTabsTest.chooseRow(Game.menuScreen, 2);
        PanelTabsTest.choosePopup(4000);
        WalkTest.waitForStub("ask to join clan 1 -> sent to Rin");
    }
}
