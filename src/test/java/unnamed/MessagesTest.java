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

    /** Hand-ons to Emu, for the tests that reach these steps through this class. */
    @BeforeClass
    public static void enterMap() throws Exception {
        Emu.enterMap();
    }

    static void choosePopup(int action) throws Exception {
        Emu.choosePopupEntry(action);
    }

    static Object get(Object owner, String name) throws Exception {
        return Emu.readField(owner, name);
    }

    /** Chooses a row of the open panel the way a touch user does: taps it. */
    static void tapRow(int row) throws Exception {
        MenuScreen panel = Game.menuScreen;
        int rowHeight = ((Integer) get(panel, "rowHeight")).intValue();
        int x = ((Integer) get(panel, "originX")).intValue() + ((Integer) get(panel, "panelWidth")).intValue() / 2;
        int y = ((Integer) get(panel, "originY")).intValue() + row * rowHeight + rowHeight / 2
                - ((Integer) get(panel, "scrollY")).intValue();
        Emu.tap(x, y);
        Emu.frames(12);
    }

    /** From the HUD (action 11000): the panel, its options tab, then the category list (kind 20). */
    static void openCategoryList() throws Exception {
        Emu.openPanelOnTab(4);
        Emu.choosePanelRow(7);
        assertEquals(20, Game.menuScreen.mode2);
    }

    /** Taps the panel's tab of this index (tab bar at y 52..77). */
    static void tab(int index) throws Exception {
        MenuScreen panel = Game.menuScreen;
        int x = ((Integer) get(panel, "listX")).intValue() + index * ((Integer) get(panel, "columnWidth")).intValue() + 5;
        Emu.tap(x, 60);
        Emu.frames(12);
        assertEquals(index, panel.tabIndex);
    }

    @Test
    public void logShowsRinsMessageAndAReplyComesBack() throws Exception {
        openCategoryList();
        Emu.choosePanelRow(3);
        MenuScreen panel = Game.menuScreen;
        assertEquals(8, panel.mode2);
        ItemList log = (ItemList) get(panel, "chatEntries");
        // the stand-in's greeting from Rin, sent on entering the map; row 0 is the chat toggle
        assertEquals(2, panel.itemCount);
        Speech first = (Speech) log.elementAt(0);
        assertEquals("Rin", first.owner.name);
        assertEquals("Hello Kaito, good hunting!", MathUtil.split(first.text, "|", 0)[2]);

        Emu.choosePanelRow(1);
        Emu.choosePopupEntry(8001);
        Dialog dialog = (Dialog) get(panel, "dialog");
        assertTrue(dialog.visible);
        dialog.input.setText("hi there");
        dialog.submit();
        Emu.waitUntil(() -> log.size() == 2, 5000);
        Emu.frames(2);
        assertEquals(3, panel.itemCount);
        assertEquals("Got your \"hi there\".", MathUtil.split(((Speech) log.elementAt(0)).text, "|", 0)[2]);
        assertEquals(false, dialog.visible);
    }

    @Test
    public void thenTheLogKeepsTheNewestTwenty() throws Exception {
        ItemList log = (ItemList) get(Game.menuScreen, "chatEntries");
        for (int i = 0; i < 25; i++) {
            Network.getInstance().sendChat("line " + i, 2001);
        }
        Emu.waitUntil(() -> log.size() == 20 && ((Speech) log.elementAt(0)).text.endsWith("line 24\"."), 5000);
        assertEquals("Got your \"line 5\".", MathUtil.split(((Speech) log.elementAt(19)).text, "|", 0)[2]);
    }
}
