package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/**
 * E13: the flag panel (kind 18). The options tab's flag row asks the stand-in for the flags; they
 * fill the panel; accepting one raises it there.
 */
public class FlagsTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Emu.enterMap();
    }

    @Test
    public void flagsComeFromTheServerAndTheChosenOneIsRaised() throws Exception {
        // Tab 4 is the options tab.
        Emu.openPanelOnTab(4);
        // the short options layout (no pet): row 3 asks for the flags
        Emu.choosePanelRow(3);
        Emu.waitUntil(() -> Game.menuScreen.menuType == 18, 5000);
        MenuScreen panel = Game.menuScreen;
        // Either log line shows the request reached the server.
        assertTrue(Emu.serverLogged("option 0") || Emu.serverLogged("flags -> 3 sent, raised 0"));
        assertEquals(3, panel.itemCount);
        // Row 1 is the red flag; at first row 0 is the raised one.
        Item red = (Item) panel.bagItems.elementAt(1);
        assertEquals("Red flag", red.template.name);
        assertEquals("Raised now", ((Item) panel.bagItems.elementAt(0)).modifiers[0].describe());

        Emu.choosePanelRow(1);
        // 10030 accepts the chosen flag.
        Emu.choosePopupEntry(10030);
        Emu.waitUntil(() -> Emu.serverLogged("raise flag 1 -> Red flag"), 5000);
        Emu.waitUntil(() -> Emu.lastMessageShown().equals("You raised the Red flag."), 5000);
        assertEquals(false, panel.active);

        // asked again, the list marks the raised flag
        Emu.openPanelOnTab(4);
        Emu.choosePanelRow(3);
        Emu.waitUntil(() -> Game.menuScreen.menuType == 18, 5000);
        // The list fills after the panel opens, so the test waits for row 1 to show as raised.
        Emu.waitUntil(() -> "Raised now".equals(((Item) Game.menuScreen.bagItems.elementAt(1)).modifiers[0].describe()), 5000);
        assertEquals("Fights nobody", ((Item) Game.menuScreen.bagItems.elementAt(0)).modifiers[0].describe());

        // declining one keeps the game going: the flags can be asked for again
        Emu.choosePanelRow(2);
        Emu.choosePopupEntry(10031);
        // Counted before asking again, so only a new answer satisfies the wait.
        int asked = Emu.countInServerLog("flags -> 3 sent");
        Emu.openPanelOnTab(4);
        Emu.choosePanelRow(3);
        Emu.waitUntil(() -> Emu.countInServerLog("flags -> 3 sent") > asked, 5000);
    }
}
