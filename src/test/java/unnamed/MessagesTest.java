/*
 * Opens the message log panel through the options tab and reads its entries from the panel's
 * private chatEntries list. It then sends a private message whose reply arrives in that same list.
 * The tests run in name order, so the second test finds the log panel still open from the first
 * and reads the same list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Emu;
import main.Game;

/** E6: the message log (panel kind 8) and private messages, against the stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessagesTest {

    @BeforeClass
    public static void enterMap() throws Exception {
        Emu.enterMap();
    }

    /** From the HUD (action 11000): the panel, its options tab, then the category list (kind 20). */
    static void openCategoryList() throws Exception {
        Emu.openPanelOnTab(4);
        Emu.choosePanelRow(7);
        assertEquals(20, Game.menuScreen.menuType);
    }

    @Test
    public void logShowsRinsMessageAndAReplyComesBack() throws Exception {
        openCategoryList();
        // Row 3 of the category list opens the log panel, kind 8. Each entry's text is split on
        // "|" and the message is the third field.
        Emu.choosePanelRow(3);
        MenuScreen panel = Game.menuScreen;
        assertEquals(8, panel.menuType);
        ItemList log = (ItemList) Emu.readField(panel, "chatEntries");
        // the stand-in's greeting from Rin, sent on entering the map; row 0 is the chat toggle
        assertEquals(2, panel.itemCount);
        Speech first = (Speech) log.elementAt(0);
        assertEquals("Rin", first.owner.name);
        assertEquals("Hello Kaito, good hunting!", MathUtil.split(first.text, "|", 0)[2]);

        Emu.choosePanelRow(1);
        Emu.choosePopupEntry(8001);
        Dialog dialog = (Dialog) Emu.readField(panel, "dialog");
        assertTrue(dialog.visible);
        dialog.input.setText("hi there");
        dialog.submit();
        Emu.waitUntil(() -> log.size() == 2, 5000);
        Emu.frames(2);
        // The reply arrives at index 0, ahead of the greeting, and adds one row, making 3 with the
        // chat toggle.
        assertEquals(3, panel.itemCount);
        assertEquals("Got your \"hi there\".", MathUtil.split(((Speech) log.elementAt(0)).text, "|", 0)[2]);
        assertEquals(false, dialog.visible);
    }

    @Test
    public void thenTheLogKeepsTheNewestTwenty() throws Exception {
        ItemList log = (ItemList) Emu.readField(Game.menuScreen, "chatEntries");
        for (int i = 0; i < 25; i++) {
            Network.getInstance().sendChat("line " + i, 2001);
        }
        Emu.waitUntil(() -> log.size() == 20 && ((Speech) log.elementAt(0)).text.endsWith("line 24\"."), 5000);
        assertEquals("Got your \"line 5\".", MathUtil.split(((Speech) log.elementAt(19)).text, "|", 0)[2]);
    }
}
