package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Emu;
import main.Game;

/**
 * E1: the panel's Function tab (tab 4): the server list row, the sound row and the log-out row;
 * then, as the character with a pet, the extended layout's sound row and its last row, quit (B7).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTabTest {

    /**
     * Name order matters: b_ logs out, c_ logs back in with a pet, d_ ends the program and must
     * run last.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        Emu.enterMap();
    }

    @Test
    public void a_serverListRowShowsTheServers() throws Exception {
        Emu.openPanelWithHudButton();
        Emu.tapPanelTab(4);
        // 22 frames let the panel slide in before arrow keys move its selection.
        Emu.frames(22);
        Emu.choosePanelRowWithArrowKeys(Game.menuScreen, 0);
        Emu.waitUntil(() -> Game.currentScreen == ListScreen.getInstance() && ListScreen.entries.size() == 1, 5000);
        assertEquals("1. Stand-in server (you are here)", ListScreen.entries.elementAt(0));
        // back to the game
        Emu.tapButton(ListScreen.getInstance().leftButton);
        Emu.waitUntil(() -> Game.currentScreen == GameScreen.getInstance(), 3000);
    }

    @Test
    public void a_worldChatRowSendsTheLineAndThePanelGoesOnAnswering() throws Exception {
        Emu.openPanelWithHudButton();
        Emu.tapPanelTab(4);
        Emu.choosePanelRowWithArrowKeysOnceSlidIn(Game.menuScreen, 5);
        Emu.typeInTextBoxAndConfirm("hello world channel");
        Emu.waitForServerLog("world chat \"hello world channel\" -> shown, 15 gems left");
        final Vector ticker = (Vector) Emu.readField(GameScreen.getInstance(), "chatLines");
        Emu.waitUntil(() -> ticker.contains("Kaito: hello world channel") && Player.getInstance().gems == 15, 5000);
        assertFalse(Game.menuScreen.dialog.visible);
        // the panel takes keys again
        Emu.key('2');
        assertEquals(4, Game.menuScreen.selectedIndex);
        Emu.closePanel();
    }

    @Test
    public void b_soundRowThenLogOutRowLeavesForTheLoginScreen() throws Exception {
        Emu.openPanelWithHudButton();
        Emu.tapPanelTab(4);
        // Without a pet there are 13 rows: log out at 8, sound at 9.
        assertEquals(13, Game.menuScreen.itemCount);
        assertFalse(Settings.soundOn);
        Emu.choosePanelRowWithArrowKeysOnceSlidIn(Game.menuScreen, 9);
        assertTrue(Settings.soundOn);

        // one row up, to "Log out", and fire
        Emu.key('2');
        assertEquals(8, Game.menuScreen.selectedIndex);
        Emu.key('5');
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog, 2000);
        Emu.tapButton(Game.dialog.leftButton);
        Emu.waitUntil(() -> Game.currentScreen == Game.loginScreen, 3000);
        assertFalse(Game.menuScreen.active);
        assertEquals("", DataStore.loadString("acc"));
    }

    @Test
    public void c_withAPetTheSoundRowIsTheLastOfEleven() throws Exception {
        // back in as the second character, who has a pet: the layout gains the pet's row at 3
        Game.loginScreen.accountField.setText("demo");
        Game.loginScreen.passwordField.setText("demo");
        // Command 1 acts as the login button.
        Game.loginScreen.onCommand(1, null);
        Emu.playCharacter(1);
        Emu.waitUntil(() -> Player.getInstance().extendedMenu, 5000);
        Emu.openPanelWithHudButton();
        Emu.tapPanelTab(4);
        // With a pet the row at 3 is inserted, so sound moves from 9 to 10.
        assertEquals(14, Game.menuScreen.itemCount);
        assertEquals(Strings.disciple, MenuScreen.toolRowNames[3]);
        assertEquals(Strings.swara1, MenuScreen.toolRowNames[10]);
        // Sound is off again for this character although b_ turned it on.
        assertFalse(Settings.soundOn);
        Emu.choosePanelRowWithArrowKeysOnceSlidIn(Game.menuScreen, 10);
        assertTrue(Settings.soundOn);
    }

    @Test
    public void d_quitRowEndsTheProgram() throws Exception {
        Emu.openPanelWithHudButton();
        Emu.tapPanelTab(4);
        assertEquals(Strings.exit, MenuScreen.toolRowNames[13]);
        int left = Emu.countInServerLog("client left");
        Emu.frames(22);
        // fire on the last row, as choosePanelRow does, without waiting for frames that no longer come
        Game.menuScreen.selectedIndex = 13;
        Emu.holdKeyDown(Canvas.KEY_NUM5);
        Emu.waitUntil(() -> Emu.panelInt("pendingAction") > 0, 5000);
        Emu.releaseKey(Canvas.KEY_NUM5);
        Emu.waitUntil(() -> Emu.countInServerLog("client left") > left, 5000);
        // No frame may pass in 300 ms: the game loop has stopped.
        int frame = Game.frameCount;
        Thread.sleep(300);
        assertEquals(frame, Game.frameCount);
    }
}
