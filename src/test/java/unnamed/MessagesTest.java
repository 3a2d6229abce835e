package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Emu;
import main.Game;

/** E6: the message log (panel kind 8) and private messages, against the stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessagesTest {

    /** Logs in as demo/demo and plays the first character, once per JVM. */
    static void enterMap() throws Exception {
        Emu.boot();
        if (Game.currentScreen instanceof GameScreen) {
            return;
        }
        Game.loginScreen.accountField.setText("demo");
        Game.loginScreen.passwordField.setText("demo");
        Game.loginScreen.onCommand(1, null);
        Emu.waitUntil(() -> Game.currentScreen instanceof CharSelectScreen, 10000);
        CharSelectScreen chars = (CharSelectScreen) Game.currentScreen;
        Field f = CharSelectScreen.class.getDeclaredField("selected");
        f.setAccessible(true);
        f.setInt(chars, 0);
        chars.onCommand(1, null);
        Emu.waitUntil(() -> Game.currentScreen instanceof GameScreen && Player.getInstance() != null
                && Player.getInstance().skills != null, 10000);
        Emu.frames(3);
    }

    /** Chooses a row of the open panel the way a key user does: selects it and presses fire. */
    static void choose(int row) throws Exception {
        Game.menuScreen.selectedIndex = row;
        Emu.key(Canvas.KEY_NUM5);
        Emu.frames(4);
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

    /** Chooses the entry of the pop-up menu that calls this action. */
    static void choosePopup(int action) throws Exception {
        ItemList entries = (ItemList) get(Game.popupMenu, "entries");
        int index = -1;
        for (int i = 0; i < entries.size(); i++) {
            if (((MenuButton) entries.elementAt(i)).action == action) {
                index = i;
            }
        }
        assertTrue("no pop-up entry " + action, index >= 0);
        // the strip slides in before it takes keys
        Emu.frames(20);
        Game.popupMenu.selected = index;
        Emu.key(Canvas.KEY_NUM5);
        Emu.waitUntil(() -> !Game.popupMenu.active, 5000);
        Emu.frames(2);
    }

    /** From the HUD (action 11000): the panel, its options tab, then the category list (kind 20). */
    static void openCategoryList() throws Exception {
        GameScreen.getInstance().onCommand(11000, null);
        Emu.frames(5);
        while (Game.menuScreen.tabIndex < 4) {
            Emu.key('6');
            Emu.frames(2);
        }
        choose(7);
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

    static Object get(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @BeforeClass
    public static void setUp() throws Exception {
        enterMap();
    }

    @Test
    public void logShowsRinsMessageAndAReplyComesBack() throws Exception {
        openCategoryList();
        choose(3);
        MenuScreen panel = Game.menuScreen;
        assertEquals(8, panel.mode2);
        ItemList log = (ItemList) get(panel, "chatEntries");
        // the stand-in's greeting from Rin, sent on entering the map; row 0 is the chat toggle
        assertEquals(2, panel.itemCount);
        Speech first = (Speech) log.elementAt(0);
        assertEquals("Rin", first.owner.name);
        assertEquals("Hello Kaito, good hunting!", MathUtil.split(first.text, "|", 0)[2]);

        choose(1);
        choosePopup(8001);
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
