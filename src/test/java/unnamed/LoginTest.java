/*
 * Drives the login screen through logIn, which shows the screen again, turns off the
 * remember-password option, fills both fields and taps the middle button. The tests then check
 * what comes back: a message box for an empty field or a refused password, or the character list
 * for demo/demo, along with the stored account and password. All tests share one booted game, so
 * logIn clears savePassword each time; otherwise a value set to true by another test would stay
 * set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/** A2: the login screen logs in to the stand-in, shows its refusals, and logging out comes back to it. */
public class LoginTest {

    @BeforeClass
    public static void boot() throws Exception {
        Emu.boot();
    }

    /** The lines of the message box on screen. */
    static String shownMessage() throws Exception {
        // Waits up to 2000 ms for the message box to become the current screen, so its text is
        // read only once it is shown.
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog, 2000);
        return Emu.messageBoxText();
    }

    /** Types the account and password (not remembered) into the login screen and taps its login button. */
    static void logIn(String account, String password) throws Exception {
        Game.loginScreen.show();
        Emu.frames(1);
        Game.loginScreen.savePassword = false;
        Game.loginScreen.accountField.setText(account);
        Game.loginScreen.passwordField.setText(password);
        Emu.tapButton(Game.loginScreen.middleButton);
    }

    /** Logs in as demo and waits for the character list. */
    static CharSelectScreen logInAsDemo() throws Exception {
        logIn("demo", "demo");
        // Waits up to 5000 ms for the character list, then runs two more frames before the caller
        // reads the list's players.
        Emu.waitUntil(() -> Game.currentScreen instanceof CharSelectScreen, 5000);
        Emu.frames(2);
        return (CharSelectScreen) Game.currentScreen;
    }

    @Test
    public void anEmptyFieldGetsItsMessage() throws Exception {
        logIn("", "demo");
        assertEquals(Strings.missingUserText, shownMessage());
        Game.closeDialog();
        logIn("demo", "");
        assertEquals(Strings.passwordMissing, shownMessage());
        Game.closeDialog();
        // Closing the message box returns to the same login screen object, not to another screen.
        assertSame(Game.loginScreen, Game.currentScreen);
    }

    @Test
    public void aWrongPasswordShowsTheServersRefusal() throws Exception {
        logIn("demo", "nope");
        // The test waits for both the server's log line and the message box, because the refusal
        // only reaches the screen after the server answers.
        Emu.waitForServerLog("login demo -> refused");
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog && shownMessage().equals("Wrong password."), 5000);
        Game.closeDialog();
    }

    @Test
    public void demoSeesItsCharactersAndLoggingOutComesBack() throws Exception {
        logInAsDemo();
        assertNotNull(CharSelectScreen.players);
        assertEquals(2, CharSelectScreen.players.length);
        assertEquals("Kaito", CharSelectScreen.players[0].name);
        assertEquals("Mira", CharSelectScreen.players[1].name);
        assertEquals("demo", DataStore.loadString("acc"));
        // not remembered: the password is not kept
        assertEquals("", DataStore.loadString("pass"));

        // Action 10019, handed straight to the menu screen's listener, logs out here: afterwards
        // the login screen is current, and the account is gone from both the field and the store.
        Game.menuScreen.onCommand(10019, null);
        Emu.frames(2);
        assertSame(Game.loginScreen, Game.currentScreen);
        assertEquals("", Game.loginScreen.accountField.getText());
        assertEquals("", DataStore.loadString("acc"));

        // the next login opens a new connection that sends the login once
        int before = Emu.countInServerLog("login demo -> accepted");
        logInAsDemo();
        Emu.frames(10);
        // Ten frames give any repeated send time to appear; the count of accepted logins must rise
        // by exactly one.
        assertEquals(before + 1, Emu.countInServerLog("login demo -> accepted"));
    }

    @Test
    public void aRememberedPasswordIsKeptForTheNextTime() throws Exception {
        Game.loginScreen.show();
        Emu.frames(1);
        Game.loginScreen.savePassword = false;
        // The left button flips savePassword from the false set just above to true.
        Emu.tapButton(Game.loginScreen.leftButton);
        assertTrue(Game.loginScreen.savePassword);
        Game.loginScreen.accountField.setText("demo");
        Game.loginScreen.passwordField.setText("demo");
        Emu.tapButton(Game.loginScreen.middleButton);
        Emu.waitUntil(() -> Game.currentScreen instanceof CharSelectScreen, 5000);
        assertEquals("demo", DataStore.loadString("pass"));
        // Clearing the field and showing the screen again refills it from the stored password.
        Game.loginScreen.passwordField.setText("");
        Game.loginScreen.show();
        assertEquals("demo", Game.loginScreen.passwordField.getText());
    }
}
