package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/** E11: the ranking (panel kind 15) of the stand-in's Herald: a ranking picked (-96) comes back. */
public class RankingTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Emu.enterMap();
    }

    /**
     * Rows as "rank.name" joined by spaces, for example "1.Top level 2.Top gold"; every entry must
     * be a RankEntry.
     */
    private static String names(MenuScreen panel) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < panel.inviteList.size(); i++) {
            RankEntry e = (RankEntry) panel.inviteList.elementAt(i);
            b.append(e.rank).append('.').append(e.name).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void heraldsRankingsShowAndThePickedOneComesBack() throws Exception {
        MenuScreen panel = CombineTest.talkToAndWaitForPanel("Herald", 15);
        assertEquals("Rankings", panel.caption);
        assertEquals("1.Top level 2.Top gold", names(panel));

        Emu.tapPanelRow(0);
        Emu.waitUntil(() -> "Top level".equals(panel.caption), 5000);
        // A couple of frames after the caption changes, before the rows are read.
        Emu.frames(2);
        assertEquals(15, panel.menuType);
        assertEquals("1.Rin 2.Kaito 3.Mira", names(panel));
        assertEquals("Level 12", ((RankEntry) panel.inviteList.elementAt(1)).levelText);
        // One item per ranked name.
        assertEquals(3, panel.itemCount);
    }

    /**
     * A ranked player's row offers a button (9999, 23 {int id}): the stand-in tells that player's
     * standing; closing the panel then sends 28 {int -1}.
     */
    @Test
    public void aRankedPlayersButtonBringsTheirStanding() throws Exception {
        CombineTest.talkTo("Herald");
        MenuScreen panel = Game.menuScreen;
        Emu.waitUntil(() -> panel.active && panel.menuType == 15 && "Rankings".equals(panel.caption), 5000);
        // The panel slides in first; taps on its rows are made after that.
        Emu.frames(25);
        Emu.tapPanelRow(0);
        Emu.waitUntil(() -> "Top level".equals(panel.caption), 5000);
        Emu.frames(2);
        Emu.tapPanelRow(0);
        // 9999 is the row's button in the popup.
        Emu.choosePopupEntry(9999);
        Emu.waitUntil(() -> Emu.serverLogged("action 2001 -> standing of Rin"), 5000);
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog, 5000);
        assertEquals("Rin, Level 20, 150 gold.", Emu.messageBoxText());
        Game.closeDialog();
        // closing the ranking tells the server (28 {int -1})
        panel.resetAndRestore();
        Emu.waitUntil(() -> Emu.serverLogged("code -1 -> ranking closed"), 5000);
    }

    /** A tap below the last ranking picks none: nothing is asked for, and a row tapped after it still is. */
    @Test
    public void aTapBelowTheRankingsAsksForNone() throws Exception {
        MenuScreen panel = CombineTest.talkToAndWaitForPanel("Herald", 15);
        Emu.waitUntil(() -> "Rankings".equals(panel.caption), 5000);
        Emu.frames(25);
        // Row 3 lies below the two rankings. It must ask for nothing and leave row 0 still
        // answering.
        Emu.tapPanelRow(3);
        Emu.tapPanelRow(0);
        Emu.waitUntil(() -> "Top level".equals(panel.caption), 5000);
        // No request for row -1 may have gone out.
        assertFalse(Emu.serverLogged("ranking Rankings row -1"));
        Emu.closePanel();
    }
}
