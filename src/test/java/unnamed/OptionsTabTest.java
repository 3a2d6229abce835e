package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/** E1: the panel's Function tab (tab 4): its sound row and its log-out row. */
public class OptionsTabTest {

    @BeforeClass
    public static void setUp() throws Exception {
        PanelTabsTest.enterMap();
    }

    @Test
    public void soundRowThenLogOutRowLeavesForTheLoginScreen() throws Exception {
        PanelTabsTest.openPanel();
        PanelTabsTest.toTab(Game.menuScreen, 4);
        assertFalse(SoundManager.active);
        PanelTabsTest.chooseRow(Game.menuScreen, 9);
        assertTrue(SoundManager.active);

        // one row up, to "Log out", and fire
        Emu.key('2');
        assertEquals(8, Game.menuScreen.selectedIndex);
        Emu.key('5');
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog, 2000);
        LoginTest.tap(Game.dialog.leftButton);
        Emu.waitUntil(() -> Game.currentScreen == Game.loginScreen, 3000);
        assertFalse(Game.menuScreen.active);
        assertEquals("", DataStore.loadString("acc"));
    }
}
