package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/**
 * B7: the server's prompts on the map. Asked into the player's team (or about hers), the
 * stand-in's Rin invites the player into hers; accepted, she calls the player to her side; there she asks
 * to trade. Each prompt is the game's yes/no box, answered by a tap on its buttons.
 */
public class ServerPromptTest {

    @BeforeClass
    public static void enterMap() throws Exception {
        Emu.enterMap();
    }

    /** Rin targeted (as a tap on her does), then the action menu's "invite" entry (2003). */
    private static void inviteRin() throws Exception {
        // 2001 is Rin's unit id in every test here.
        Player.getInstance().selectTarget(GameScreen.findUnitById(2001));
        GameScreen.getInstance().onCommand(2003, null);
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog, 5000);
        assertEquals("Rin leads a team already and invites you to join it.", Emu.messageBoxText());
    }

    @Test
    public void inviteCallAndTradeRequest() throws Exception {
        inviteRin();
        // The left button accepts.
        Emu.tapButton(Game.dialog.leftButton);
        Emu.waitUntil(() -> Emu.serverLogged("team request 1 (3) with 2001 -> joined"), 5000);
        Emu.waitUntil(() -> Emu.messageBoxText().equals("Rin calls you to her side."), 5000);
        Emu.tapButton(Game.dialog.leftButton);
        // accepted: the player stands next to Rin, who asks to trade; its cancel button only closes it
        Emu.waitUntil(() -> Emu.messageBoxText().equals("Rin" + Strings.suffix), 5000);
        // Once she has called the player to her side, the player's x is 270.
        assertEquals(270, Player.getInstance().x);
        Emu.tapButton(Game.dialog.rightButton);
        // The cancel button only closes the box: the map is back with no command pending.
        assertEquals(GameScreen.getInstance(), Game.currentScreen);
        assertEquals(null, GameScreen.getInstance().activeCommand);

        // her info (action 11111): the stand-in's notice knows she is in the player's team
        GameScreen.getInstance().onCommand(11111, null);
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog, 5000);
        assertEquals("Rin, level 20, HP 300/300, in your team.", Emu.messageBoxText());
        // The middle button closes the notice.
        Emu.tapButton(Game.dialog.middleButton);
    }

    @Test
    public void declinedPromptsSendTheirAnswer() throws Exception {
        // asked about her team in a private message, Rin invites too; its no button closes it, sends nothing
        Network.getInstance().sendChat("May I join your team?", 2001);
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog, 5000);
        assertEquals("Rin leads a team already and invites you to join it.", Emu.messageBoxText());
        // Splitting on the phrase gives one piece more than its count. The same split after the no
        // tap shows nothing more went out.
        int answers = Emu.serverLog.toString().split("team request 1").length;
        Emu.tapButton(Game.dialog.rightButton);
        assertEquals(GameScreen.getInstance(), Game.currentScreen);
        assertEquals(null, GameScreen.getInstance().activeCommand);
        // Ten frames give a stray answer time to reach the log.
        Emu.frames(10);
        assertEquals(answers, Emu.serverLog.toString().split("team request 1").length);
        // declining her call keeps the player where it is; Rin answers in chat
        inviteRin();
        Emu.tapButton(Game.dialog.leftButton);
        Emu.waitUntil(() -> Emu.messageBoxText().equals("Rin calls you to her side."), 5000);
        // The position before the no, to show that declining moves nothing.
        int x = Player.getInstance().x;
        Emu.tapButton(Game.dialog.rightButton);
        Emu.waitUntil(() -> "Maybe later, then.".equals(GameScreen.findUnitById(2001).getStatusMessage()), 5000);
        assertEquals(x, Player.getInstance().x);
        // leaving her team: the entry (2006) of her action panel, which the target box opens
        Emu.tap(20, 20);
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog, 5000);
        Emu.tapButton(Game.dialog.middleButton);
        int leave = 0;
        // Found by its action 2006, not by a fixed row. Without such an entry, elementAt throws
        // once the index passes the list end.
        while (((MenuButton) Game.menuScreen.entryList.elementAt(leave)).action != 2006) {
            leave++;
        }
        assertEquals(Strings.leave, ((MenuButton) Game.menuScreen.entryList.elementAt(leave)).caption);
        // Frames for the panel to slide in before its row is chosen.
        Emu.frames(22);
        Emu.choosePanelRow(leave);
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog, 5000);
        assertEquals("You left Rin's team.", Emu.messageBoxText());
        Emu.tapButton(Game.dialog.middleButton);
    }
}
