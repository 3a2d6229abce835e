package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;

/**
 * B3: a key that is no hotkey opens the chat window on the map; the confirmed text goes out as
 * packet 44 unless it is a chat command; the words pingABCD, icon and big switch their display.
 */
public class ChatTest {

    @BeforeClass
    public static void enterMap() throws Exception {
        Emu.enterMap();
    }

    @Test
    public void sentenceGoesOutAsChatAndCommandDoesNot() throws Exception {
        Emu.sayInChat("hello there");
        Emu.waitUntil(() -> "hello there".equals(Player.getInstance().getStatusMessage()), 5000);
        assertEquals(false, Dialog.getInstance().visible);

        // a chat command is handled (its message shows) and not sent; the next sentence is
        Emu.sayInChat("nsq");
        assertTrue(Emu.lastMessageShown(), Emu.lastMessageShown().startsWith("Tàn sát né siêu quái"));
        Emu.sayInChat("Good Morning!");
        Emu.waitUntil(() -> Emu.serverLogged("chat \"Good Morning!\""), 5000);
        assertEquals(false, Emu.serverLogged("chat \"nsq\""));
    }

    @Test
    public void wordsSwitchTheDisplay() throws Exception {
        boolean icons = MathUtil.showIcons;
        boolean large = MathUtil.largeText;
        Emu.sayInChat("icon");
        assertEquals(!icons, MathUtil.showIcons);
        Emu.sayInChat("big");
        assertEquals(!large, MathUtil.largeText);
        // pingABCD opens the connection anew: the stand-in sees a new client, which logs in again
        // and is offered the character list
        boolean ping = GameScreen.loaded;
        Emu.sayInChat("pingABCD");
        assertEquals(!ping, GameScreen.loaded);
        Emu.waitUntil(() -> Emu.countInServerLog("login demo -> accepted") > 1, 5000);
        Emu.frames(20);
        Emu.playCharacter(0);
        // it logs in once: the reader of the closed socket does not open the connection again
        Emu.frames(20);
        assertEquals(2, Emu.countInServerLog("login demo -> accepted"));
    }
}
