package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/** A3: the character list: a tap selects a character, "Vào game" plays it, "Trở ra" goes back. */
public class CharSelectTest {

    @BeforeClass
    public static void boot() throws Exception {
        LoginTest.startWithServerLog();
    }

    private static MenuButton button(CharSelectScreen screen, String caption) throws Exception {
        Field f = CharSelectScreen.class.getDeclaredField("buttons");
        f.setAccessible(true);
        MenuButton[] buttons = (MenuButton[]) f.get(screen);
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].caption.equals(caption)) {
                return buttons[i];
            }
        }
        throw new AssertionError("no button " + caption);
    }

    @Test
    public void theTappedCharacterEntersTheGame() throws Exception {
        CharSelectScreen screen = LoginTest.logInAsDemo();
        // the second row of the list (rows 70 apart from the panel's top + 50, hit box 35 higher)
        Emu.tap(Game.screenWidth / 2, Game.screenHeight / 2 - 100 + 50 + 70 - 35 + 30);
        LoginTest.tap(button(screen, "V\u00e0o game"));
        Emu.waitUntil(() -> LoginTest.serverLogged("play character 2 (Mira)"), 5000);
        Emu.waitUntil(() -> Game.currentScreen == GameScreen.getInstance(), 5000);
        assertEquals("Mira", Player.getInstance().name);
    }

    @Test
    public void backGoesToTheLoginScreen() throws Exception {
        CharSelectScreen screen = LoginTest.logInAsDemo();
        LoginTest.tap(button(screen, "Tr\u1edd ra"));
        Emu.waitUntil(() -> Game.currentScreen == Game.loginScreen, 2000);
    }
}
