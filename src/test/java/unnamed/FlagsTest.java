package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;
import main.GameMidlet;

/**
 * E13: the flag panel (kind 18). The options tab's flag row asks the stand-in for the flags; they
 * fill the panel; accepting one raises it there. Also the support the other W7 tests use.
 */
public class FlagsTest {

    /** What the stand-in (in this JVM) has logged. */
    static final ByteArrayOutputStream stubLog = new ByteArrayOutputStream();

    /** Logs in as demo/demo and plays the character of that row, once per JVM. */
    static void enterMap(int row) throws Exception {
        if (Game.currentScreen instanceof GameScreen) {
            return;
        }
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (stubLog) {
                    stubLog.write(b);
                }
            }
        }, true));
        Emu.boot();
        Game.loginScreen.accountField.setText("demo");
        Game.loginScreen.passwordField.setText("demo");
        Game.loginScreen.onCommand(1, null);
        Emu.waitUntil(() -> Game.currentScreen instanceof CharSelectScreen, 10000);
        CharSelectScreen chars = (CharSelectScreen) Game.currentScreen;
        set(chars, "selected", new Integer(row));
        chars.onCommand(1, null);
        Emu.waitUntil(() -> Game.currentScreen instanceof GameScreen && Player.getInstance() != null
                && Player.getInstance().skills != null, 10000);
        Emu.frames(3);
    }

    static boolean stubSaw(String text) {
        synchronized (stubLog) {
            return stubLog.toString().contains(text);
        }
    }

    /** The last text the message box shows. */
    static String shown() {
        Vector speeches = GameScreen.messageBox.bubbles.speeches;
        return speeches.size() == 0 ? "" : ((Speech) speeches.lastElement()).text;
    }

    /** From the HUD (action 11000): the panel, then its options tab (tab 4). */
    static void openOptions() throws Exception {
        GameScreen.getInstance().onCommand(11000, null);
        Emu.frames(5);
        while (Game.menuScreen.tabIndex < 4) {
            press('6');
        }
    }

    /** Chooses a row of the open panel the way a key user does: selects it and presses fire. */
    static void choose(int row) throws Exception {
        final MenuScreen panel = Game.menuScreen;
        panel.selectedIndex = row;
        // held until the panel has queued the row, let go before the row acts
        key("keyPressed", Canvas.KEY_NUM5);
        Emu.waitUntil(() -> ((Integer) get(panel, "pendingAction")).intValue() > 0, 5000);
        key("keyReleased", Canvas.KEY_NUM5);
        Emu.frames(4);
    }

    /** Presses fire. */
    static void fire() throws Exception {
        press(Canvas.KEY_NUM5);
    }

    /** Presses a key and holds it for a few frames, so a frame surely sees it. */
    static void press(int code) throws Exception {
        key("keyPressed", code);
        Emu.frames(3);
        key("keyReleased", code);
        Emu.frames(3);
    }

    static void key(String method, int code) throws Exception {
        Method m = Canvas.class.getDeclaredMethod(method, int.class);
        m.setAccessible(true);
        m.invoke(Game.getInstance(), new Integer(code));
    }

    /** Chooses the entry of the pop-up menu that calls this action. */
    static void choosePopup(ScrollMenu menu, int action) throws Exception {
        ItemList entries = (ItemList) get(menu, "entries");
        int index = -1;
        for (int i = 0; i < entries.size(); i++) {
            if (((MenuButton) entries.elementAt(i)).action == action) {
                index = i;
            }
        }
        assertTrue("no pop-up entry " + action, index >= 0);
        // the strip slides in before it takes keys
        Emu.frames(20);
        menu.selected = index;
        fire();
    }

    /** Types the text into the phone's text box on the display and confirms it with OK. */
    static void typeInTextBox(String text) throws Exception {
        final Display display = Display.getDisplay(GameMidlet.instance);
        Emu.waitUntil(() -> display.getCurrent() instanceof TextBox, 5000);
        TextBox box = (TextBox) display.getCurrent();
        box.setString(text);
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        listener.setAccessible(true);
        commands.setAccessible(true);
        Vector list = (Vector) commands.invoke(box);
        for (int i = 0; i < list.size(); i++) {
            Command c = (Command) list.elementAt(i);
            if (c.getLabel().equals(Strings.okLabel)) {
                ((CommandListener) listener.invoke(box)).commandAction(c, box);
            }
        }
        Emu.frames(2);
    }

    static Object get(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    @BeforeClass
    public static void setUp() throws Exception {
        enterMap(0);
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
        choosePopup(Game.popupMenu, 10030);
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
