package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;

/**
 * B3: a key that is no hotkey opens the chat window on the map; the confirmed text goes out as
 * packet 44 unless it is a chat command; the words pingABCD, icon and big switch their display.
 */
public class ChatTest {

    /** Hand-ons to Emu, for the tests that reach these steps through this class. */
    static final ByteArrayOutputStream stubLog = Emu.serverLog;

    @BeforeClass
    public static void enterMap() throws Exception {
        Emu.enterMap();
    }

    static boolean stubSaw(String text) {
        return Emu.serverLogged(text);
    }

    static void say(String text) throws Exception {
        Emu.sayInChat(text);
    }

    static String shown() {
        return Emu.lastMessageShown();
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
        Emu.waitUntil(() -> Emu.countInServerLog("login demo -> accepted") > 1, 5000);
        Emu.frames(20);
        Emu.playCharacter(0);
        // it logs in once: the reader of the closed socket does not open the connection again
        Emu.frames(20);
        assertEquals(2, Emu.countInServerLog("login demo -> accepted"));
    }
}
