package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/** A3: the character list: a tap selects a character, "Vào game" plays it, "Trở ra" goes back. */
public class CharSelectTest {

    @BeforeClass
    public static void boot() throws Exception {
        Emu.boot();
    }

    private static MenuButton button(CharSelectScreen screen, String caption) throws Exception {
        // The buttons are private and read by reflection.
        MenuButton[] buttons = (MenuButton[]) Emu.readField(screen, "buttons");
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].caption.equals(caption)) {
                return buttons[i];
            }
        }
        throw new AssertionError("no button " + caption);
    }

    @Test
    public void theTappedCharacterEntersTheGame() throws Exception {
        // Each test logs in afresh, so neither depends on the other.
        CharSelectScreen screen = LoginTest.logInAsDemo();
        // the second row of the list (rows 70 apart from the panel's top + 50, hit box 35 higher)
        Emu.tap(Game.screenWidth / 2, Game.screenHeight / 2 - 100 + 50 + 70 - 35 + 30);
        Emu.tapButton(button(screen, "V\u00e0o game"));
        Emu.waitForServerLog("play character 2 (Mira)");
        Emu.waitUntil(() -> Game.currentScreen == GameScreen.getInstance(), 5000);
        assertEquals("Mira", Player.getInstance().name);
    }

    @Test
    public void backGoesToTheLoginScreen() throws Exception {
        CharSelectScreen screen = LoginTest.logInAsDemo();
        Emu.tapButton(button(screen, "Tr\u1edd ra"));
        Emu.waitUntil(() -> Game.currentScreen == Game.loginScreen, 2000);
    }
}
