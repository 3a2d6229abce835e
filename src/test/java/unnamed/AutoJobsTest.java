package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static main.Emu.lastMessageShown;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/** D6: "Auto use" in the pop-up of a bag item: the item is used at once (BootRunner), and the job can be stopped. */
public class AutoJobsTest {

    @BeforeClass
    public static void boot() throws Exception {
        Emu.enterMap();
    }

    /** The button of the pop-up that the panel shows for its chosen row, by caption. */
    static MenuButton popupButton(String caption) throws Exception {
        // The entries may be null when no pop-up is built. A caption that matches nothing gives
        // null, which callers assert against.
        ItemList entries = Emu.entriesOf(Game.popupMenu);
        for (int i = 0; entries != null && i < entries.size(); i++) {
            MenuButton b = (MenuButton) entries.elementAt(i);
            // Captions hold a newline, and the match must be exact.
            if (b.caption.equals(caption)) {
                return b;
            }
        }
        return null;
    }

    /**
     * Opens the panel (the HUD button's action) and the pop-up of the bag's first item, as
     * choosing its row on the bag tab does (showItemMenu; the panel's keys do not reach it yet).
     */
    static void chooseTheFirstBagItem() throws Exception {
        GameScreen.getInstance().onCommand(11000, null);
        Emu.frames(3);
        // The panel's fields are written directly, so reordering its tabs or rows breaks this
        // without a compile error.
        Game.menuScreen.tabIndex = 1;
        Game.menuScreen.selectedIndex = 1;
        // The private method is looked up by name, so a rename fails only at run time.
        Method show = MenuScreen.class.getDeclaredMethod("showItemMenu");
        show.setAccessible(true);
        show.invoke(Game.menuScreen);
        Emu.frames(4);
    }

    @Test
    public void autoUseUsesTheItemAndStops() throws Exception {
        final Item bean = Player.getInstance().bag[0];
        assertEquals("Magic bean", bean.template.name);
        final int quantity = bean.quantity;
        chooseTheFirstBagItem();
        MenuButton start = popupButton("Auto\nSử Dụng");
        assertNotNull(start);
        start.activate();
        assertEquals("Auto Sử Dụng: Magic bean", lastMessageShown());
        assertTrue(AutoJobs.isActive(bean.template.id));
        // Exactly one use is expected: a quantity of 10 must become 9.
        Emu.waitUntil(() -> Player.getInstance().bag[0].quantity == quantity - 1, 5000);

        // the pop-up slides away when a button is chosen
        Game.popupMenu.active = false;
        chooseTheFirstBagItem();
        // Once the job is active, the same pop-up offers the stop caption in place of the start
        // one.
        MenuButton stop = popupButton("Ngưng Auto\nSử Dụng");
        assertNotNull(stop);
        stop.activate();
        assertEquals("Ngưng Auto Sử Dụng: Magic bean", lastMessageShown());
        assertEquals(false, AutoJobs.isActive(bean.template.id));
    }
}
