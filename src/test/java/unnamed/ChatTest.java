package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Vector;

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
 * B3: a key that is no hotkey opens the chat window on the map; the confirmed text goes out as
 * packet 44 unless it is a chat command; the words pingABCD, icon and big switch their display.
 */
public class ChatTest {

    /** What the stand-in (in this JVM) has logged. */
    static final ByteArrayOutputStream stubLog = new ByteArrayOutputStream();

    @BeforeClass
    public static void enterMap() throws Exception {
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
        play();
    }

    /** On the character list: plays the first character and waits for the map. */
    static void play() throws Exception {
        Emu.waitUntil(() -> Game.currentScreen instanceof CharSelectScreen, 10000);
        Emu.frames(2);
        ((CharSelectScreen) Game.currentScreen).onCommand(1, null);
        Emu.waitUntil(() -> Game.currentScreen == GameScreen.getInstance(), 10000);
        Emu.frames(2);
    }

    static boolean stubSaw(String text) {
        synchronized (stubLog) {
            return stubLog.toString().contains(text);
        }
    }

    /**
     * Presses a key that is no hotkey, which opens the chat window (on a touch screen the phone's
     * text box), types the text there and confirms it with OK.
     */
    static void say(String text) throws Exception {
        final Display display = Display.getDisplay(GameMidlet.instance);
        Emu.key('h');
        try {
            Emu.waitUntil(() -> display.getCurrent() instanceof TextBox, 5000);
        } catch (AssertionError e) {
            throw new AssertionError("no chat window for " + text + " on " + Game.currentScreen);
        }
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
        Emu.waitUntil(() -> display.getCurrent() == Game.canvas, 5000);
        Emu.frames(2);
    }

    /** The last text the message box shows. */
    static String shown() {
        Vector speeches = GameScreen.messageBox.bubbles.speeches;
        return speeches.size() == 0 ? "" : ((Speech) speeches.lastElement()).text;
    }

    @Test
    public void sentenceGoesOutAsChatAndCommandDoesNot() throws Exception {
        say("hello there");
        Emu.waitUntil(() -> "hello there".equals(Player.getInstance().getStatusMessage()), 5000);
        assertEquals(false, Dialog.getInstance().visible);

        // a chat command is handled (its message shows) and not sent; the next sentence is
        say("nsq");
        assertTrue(shown(), shown().startsWith("Tàn sát né siêu quái"));
        say("Good Morning!");
        Emu.waitUntil(() -> stubSaw("chat \"Good Morning!\""), 5000);
        assertEquals(false, stubSaw("chat \"nsq\""));
    }

    @Test
    public void wordsSwitchTheDisplay() throws Exception {
        boolean icons = MathUtil.showIcons;
        boolean large = MathUtil.largeText;
        say("icon");
        assertEquals(!icons, MathUtil.showIcons);
        say("big");
        assertEquals(!large, MathUtil.largeText);
        // pingABCD opens the connection anew: the stand-in sees a new client, which logs in again
        // and is offered the character list
        boolean ping = GameScreen.loaded;
        say("pingABCD");
        assertEquals(!ping, GameScreen.loaded);
        Emu.waitUntil(() -> stubLog.toString().split("login demo -> accepted").length > 2, 5000);
        Emu.frames(20);
        play();
        // it logs in once: the reader of the closed socket does not open the connection again
        Emu.frames(20);
        assertEquals(3, stubLog.toString().split("login demo -> accepted").length);
    }
}
