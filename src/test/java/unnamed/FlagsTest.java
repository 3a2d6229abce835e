package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/**
 * E13: the flag panel (kind 18). The options tab's flag row asks the stand-in for the flags; they
 * fill the panel; accepting one raises it there.
 */
public class FlagsTest {

    /** Hand-ons to Emu, for the tests that reach these steps through this class. */
    static final ByteArrayOutputStream stubLog = Emu.serverLog;

    static void enterMap(int row) throws Exception {
        Emu.enterMapWithCharacter(row);
    }

    static boolean stubSaw(String text) {
        return Emu.serverLogged(text);
    }

    static String shown() {
        return Emu.lastMessageShown();
    }

    /** From the HUD (action 11000): the panel, then its options tab (tab 4). */
    static void openOptions() throws Exception {
        Emu.openPanelOnTab(4);
    }

    static void choose(int row) throws Exception {
        Emu.choosePanelRow(row);
    }

    static void press(int code) throws Exception {
        Emu.pressKeyForThreeFrames(code);
    }

    static void typeInTextBox(String text) throws Exception {
        Emu.typeInTextBoxAndConfirm(text);
    }

    static Object get(Object owner, String name) throws Exception {
        return Emu.readField(owner, name);
    }

    @BeforeClass
    public static void setUp() throws Exception {
        Emu.enterMap();
    }

    @Test
    public void flagsComeFromTheServerAndTheChosenOneIsRaised() throws Exception {
        openOptions();
        // the short options layout (no pet): row 3 asks for the flags
        choose(3);
        Emu.waitUntil(() -> Game.menuScreen.mode2 == 18, 5000);
        MenuScreen panel = Game.menuScreen;
        assertTrue(stubSaw("option 0") || stubSaw("flags -> 3 sent, raised 0"));
        assertEquals(3, panel.itemCount);
        Item red = (Item) panel.bagItems.elementAt(1);
        assertEquals("Red flag", red.template.name);
        assertEquals("Raised now", ((Item) panel.bagItems.elementAt(0)).modifiers[0].describe());

        choose(1);
        Emu.choosePopupEntry(10030);
        Emu.waitUntil(() -> stubSaw("raise flag 1 -> Red flag"), 5000);
        Emu.waitUntil(() -> shown().equals("You raised the Red flag."), 5000);
        assertEquals(false, panel.active);

        // asked again, the list marks the raised flag
        openOptions();
        choose(3);
        Emu.waitUntil(() -> Game.menuScreen.mode2 == 18, 5000);
        Emu.waitUntil(() -> "Raised now".equals(((Item) Game.menuScreen.bagItems.elementAt(1)).modifiers[0].describe()), 5000);
        assertEquals("Fights nobody", ((Item) Game.menuScreen.bagItems.elementAt(0)).modifiers[0].describe());
    }
}
