package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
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

    @BeforeClass
    public static void enterMap() throws Exception {
        Emu.enterMap();
    }

    @Test
    public void sentenceGoesOutAsChatAndCommandDoesNot() throws Exception {
        Emu.sayInChat("hello there");
        // A sent sentence comes back as the player's status message.
        Emu.waitUntil(() -> "hello there".equals(Player.getInstance().getStatusMessage()), 5000);
        assertEquals(false, Dialog.getInstance().visible);

        // a chat command is handled (its message shows) and not sent; the next sentence is
        Emu.sayInChat("nsq");
        assertTrue(Emu.lastMessageShown(), Emu.lastMessageShown().startsWith("Tàn sát né siêu quái"));
        Emu.sayInChat("Good Morning!");
        Emu.waitUntil(() -> Emu.serverLogged("chat \"Good Morning!\""), 5000);
        // This is checked after a later sentence has arrived, so a missing "nsq" is not just a
        // matter of timing.
        assertEquals(false, Emu.serverLogged("chat \"nsq\""));
    }

    @Test
    public void theChatWindowLiesOnTheScreen() throws Exception {
        // the map lays the window out (its box and buttons) when it is entered
        Dialog chat = Dialog.getInstance();
        assertTrue(chat.input.x + " + " + chat.input.width, chat.input.x >= 0 && chat.input.x + chat.input.width <= Game.screenWidth);
        assertTrue(chat.rightButton.x + chat.rightButton.width <= Game.screenWidth);
    }

    @Test
    public void theTextBoxTapsStayOffTheMapAndItsCancelClosesTheChat() throws Exception {
        final Player me = Player.getInstance();
        // The player must be standing, so a null moveTarget cannot be left over from an earlier
        // walk.
        Emu.waitUntilPlayerStandsAndCameraRests();
        // the finger that tapped the text box's OK comes up on the canvas: the player stays
        Emu.sayInChat("hi");
        // A release with no press on the canvas, on a map point, must not start a walk.
        Emu.releasePointer(Game.screenWidth / 2 + 60, 100);
        Emu.frames(5);
        assertEquals(null, me.moveTarget);
        // Cancel closes the chat window
        Emu.key('h');
        Display display = Display.getDisplay(GameMidlet.instance);
        Emu.waitUntil(() -> display.getCurrent() instanceof TextBox, 5000);
        TextBox box = (TextBox) display.getCurrent();
        // Calls the listener the way pressing the box's Cancel command would.
        new TextBoxListener(Dialog.getInstance().input, box).commandAction(new Command(Strings.cancelLabel, Command.CANCEL, 1), box);
        Emu.frames(2);
        assertEquals(false, Dialog.getInstance().visible);
    }

    @Test
    public void wordsSwitchTheDisplay() throws Exception {
        // The current states are recorded so each word is checked as one flip, whatever state the
        // display was in.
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
        // The map is entered again so that later tests run on it.
        Emu.playCharacter(0);
        // it logs in once: the reader of the closed socket does not open the connection again
        Emu.frames(20);
        // The 20 extra frames leave time for a third login, which must not happen.
        assertEquals(2, Emu.countInServerLog("login demo -> accepted"));
    }
}
