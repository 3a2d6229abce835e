package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/** A2: the login screen logs in to the stand-in, shows its refusals, and logging out comes back to it. */
public class LoginTest {

    /** Everything printed to stdout, where the stand-in logs each request it handles. */
    static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();

    @BeforeClass
    public static void boot() throws Exception {
        startWithServerLog();
    }

    /** Boots the client and the stand-in, keeping a copy of what the stand-in logs. */
    static void startWithServerLog() throws Exception {
        final PrintStream out = System.out;
        System.setOut(new PrintStream(out, true) {
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                synchronized (serverLog) {
                    serverLog.write(b, off, len);
                }
            }
        });
        Emu.boot();
    }

    static boolean serverLogged(String text) {
        synchronized (serverLog) {
            return serverLog.toString().indexOf(text) >= 0;
        }
    }

    /** Taps a command button in its middle, as the player does. */
    static void tap(MenuButton button) throws Exception {
        Emu.tap(button.x + button.width / 2, button.y + button.height / 2);
    }

    /** The lines of the message box on screen. */
    static String shownMessage() throws Exception {
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog, 2000);
        Field f = DialogScreen.class.getDeclaredField("lines");
        f.setAccessible(true);
        String[] lines = (String[]) f.get(Game.dialog);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(i > 0 ? " " : "").append(lines[i]);
        }
        return text.toString();
    }

    /** Types the account and password (not remembered) into the login screen and taps its login button. */
    static void logIn(String account, String password) throws Exception {
        Game.loginScreen.show();
        Emu.frames(1);
        Game.loginScreen.savePassword = false;
        Game.loginScreen.accountField.setText(account);
        Game.loginScreen.passwordField.setText(password);
        tap(Game.loginScreen.middleButton);
    }

    /** Logs in as demo and waits for the character list. */
    static CharSelectScreen logInAsDemo() throws Exception {
        logIn("demo", "demo");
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
        assertSame(Game.loginScreen, Game.currentScreen);
    }

    @Test
    public void aWrongPasswordShowsTheServersRefusal() throws Exception {
        logIn("demo", "nope");
        Emu.waitUntil(() -> serverLogged("login demo -> refused"), 5000);
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog && shownMessage().equals("Wrong password."), 5000);
        Game.closeDialog();
    }

    @Test
    public void demoSeesItsCharactersAndLoggingOutComesBack() throws Exception {
        logInAsDemo();
        assertNotNull(CharSelectScreen.players);
        assertEquals(2, CharSelectScreen.players.length);
        assertEquals("Kaito", CharSelectScreen.players[0].itemName);
        assertEquals("Mira", CharSelectScreen.players[1].itemName);
        assertEquals("demo", DataStore.loadString("acc"));
        // not remembered: the password is not kept
        assertEquals("", DataStore.loadString("pass"));

        Game.menuScreen.onCommand(10019, null);
        Emu.frames(2);
        assertSame(Game.loginScreen, Game.currentScreen);
        assertEquals("", Game.loginScreen.accountField.getText());
        assertEquals("", DataStore.loadString("acc"));

        // the next login opens a new connection that sends the login once
        int before = count("login demo -> accepted");
        logInAsDemo();
        Emu.frames(10);
        assertEquals(before + 1, count("login demo -> accepted"));
    }

    @Test
    public void aRememberedPasswordIsKeptForTheNextTime() throws Exception {
        Game.loginScreen.show();
        Emu.frames(1);
        Game.loginScreen.savePassword = false;
        tap(Game.loginScreen.leftButton);
        assertTrue(Game.loginScreen.savePassword);
        Game.loginScreen.accountField.setText("demo");
        Game.loginScreen.passwordField.setText("demo");
        tap(Game.loginScreen.middleButton);
        Emu.waitUntil(() -> Game.currentScreen instanceof CharSelectScreen, 5000);
        assertEquals("demo", DataStore.loadString("pass"));
        Game.loginScreen.passwordField.setText("");
        Game.loginScreen.show();
        assertEquals("demo", Game.loginScreen.passwordField.getText());
    }

    private static int count(String text) {
        synchronized (serverLog) {
            String log = serverLog.toString();
            int n = 0;
            for (int i = log.indexOf(text); i >= 0; i = log.indexOf(text, i + 1)) {
                n++;
            }
            return n;
        }
    }
}
