package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/**
 * E12: the consignment market (panel kind 17) of the stand-in's Clerk: claiming a sale pays its
 * gold; a stack put up for gold asks its quantity, then its price, and goes to the stand-in.
 */
public class ConsignmentTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Emu.enterMap();
    }

    @Test
    public void claimingTheSoldOnePaysAndAStackPutUpIsListed() throws Exception {
        int gold = Player.getInstance().gold;
        MenuScreen panel = CombineTest.talkToAndWaitForPanel("Clerk", 17);
        Item[] rows = Player.getInstance().inventoryTabs[4];
        // the bag's beans (state 0), the sold shirt (2), the beans on sale (1)
        assertEquals(3, rows.length);
        assertEquals(3, panel.itemCount);
        assertEquals("Cloth shirt", rows[1].template.name);
        assertEquals(2, rows[1].gridIndex);
        assertEquals(300, rows[1].weight);

        Emu.tapPanelRow(1);
        Emu.choosePopupEntry(10015);
        Emu.waitUntil(() -> Player.getInstance().gold == gold + 300, 5000);
        Emu.waitUntil(() -> Player.getInstance().inventoryTabs[4].length == 2, 5000);
        Emu.frames(2);
        assertEquals(2, panel.itemCount);
        assertEquals(true, Game.currentScreen instanceof GameScreen);
        // the stand-in's answer shows over the panel, in its details box
        assertTrue(String.join(" ", panel.activeDialog.lines).startsWith("You get 300 gold"));

        // the bag's beans (row 0) for gold: two of them, then the price
        Emu.tapPanelRow(0);
        Emu.choosePopupEntry(10012);
        Dialog dialog = (Dialog) Emu.readField(panel, "dialog");
        assertEquals(Strings.quantityLabel + " ", dialog.title);
        dialog.input.setText("2");
        dialog.submit();
        Emu.waitUntil(() -> dialog.visible, 5000);
        dialog.input.setText("50");
        dialog.submit();
        Emu.waitForServerLog("listed 2 x 1 for 50");

        // the close key slides the market out, and it closes
        Emu.key(-7);
        Emu.waitUntil(() -> !panel.active, 5000);
    }
}
