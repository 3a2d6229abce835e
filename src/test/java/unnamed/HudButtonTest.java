package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/** The HUD's menu button (the portrait at the top left and the button under it) opens the panel. */
public class HudButtonTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Emu.enterMap();
    }

    static void tapOpensPanel(int x, int y) throws Exception {
        // The panel must start closed, or the tap would prove nothing.
        assertFalse(Game.menuScreen.active);
        Emu.tap(x, y);
        Emu.waitUntil(() -> Game.menuScreen.active && Game.menuScreen.menuType == 0, 5000);
        // the panel slides in and takes no close for its first 20 frames
        Emu.frames(22);
        Emu.closePanel();
    }

    @Test
    public void tapOnTheHudButtonOpensThePanel() throws Exception {
        Emu.frames(3);
        // The portrait's area at the top left.
        tapOpensPanel(30, 25);
        // with no target left (the box served a chosen player before) it is the menu button again
        Player.resetTarget();
        MenuButton button = GameScreen.getInstance().headerButton;
        // The centre of the menu button.
        tapOpensPanel(button.x + button.width / 2, button.y + button.height / 2);
    }
}
