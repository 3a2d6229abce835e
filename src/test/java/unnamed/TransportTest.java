package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/** E10: the transport list (panel kind 14) of the stand-in's Pilot; the row picked is flown to. */
public class TransportTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // Both tests start from the map this setup enters.
        Emu.enterMap();
    }

    @Test
    public void pilotsPlacesShowAndThePickedOneIsFlownTo() throws Exception {
        MenuScreen panel = CombineTest.talkToAndWaitForPanel("Pilot", 14);
        assertEquals(3, panel.itemCount);
        assertEquals("East end", panel.categoryNames[2]);
        assertEquals("Middle", Game.clanState.clanList[1]);
        int x = Player.getInstance().x;
        // StubServer writes each place's distance from the player's current x. Only a player
        // standing exactly at 900 would read "You are here".
        assertEquals(Math.abs(900 - x) + " steps away", panel.entryNames[2]);

        // the panel closes, and then the pick goes out
        Emu.tapPanelRow(2);
        // StubServer sends the map again with the player at the landing x of row 2, which is 900.
        Emu.waitUntil(() -> Player.getInstance().x == 900, 5000);
        Emu.waitUntil(() -> !panel.active, 5000);
    }

    /** The three places fit in the panel: a drag up and let go leaves the list at its top. */
    @Test
    public void theShortListDraggedUpSettlesAtItsTop() throws Exception {
        MenuScreen panel = CombineTest.talkToAndWaitForPanel("Pilot", 14);
        Emu.dragPanelListUpAndLetGo(panel);
        assertEquals(0, Emu.panelInt("scrollTarget"));
        assertEquals(0, Emu.panelInt("scrollY"));
        // closing the list goes back to the panel's tabs, closing those ends the panel
        panel.resetAndRestore();
        // menuType 0 is the panel's tab view.
        Emu.waitUntil(() -> panel.menuType == 0, 5000);
        Emu.closePanel();
    }
}
