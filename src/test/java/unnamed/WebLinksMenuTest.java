package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/**
 * E18: the in-game account form (WebLinksMenu), opened by row 4 of the account list: it asks the
 * phone for the site's page (caught here, no browser opens) and shows the user/password form;
 * empty fields are refused with a message; OK logs in to the stand-in with the typed account.
 */
public class WebLinksMenuTest {

    /** The pages the program asked the phone to open. */
    static final Vector requests = new Vector();

    @BeforeClass
    public static void setUp() throws Exception {
        Emu.enterMapWithCharacter(0);
        // the emulator's platform requests are caught instead of opening a browser
        Field f = Class.forName("org.microemu.MIDletBridge").getDeclaredField("emulator");
        f.setAccessible(true);
        final Object emulator = f.get(null);
        Class<?> type = Class.forName("org.microemu.MicroEmulator");
        // Proxy works only on interfaces, so MicroEmulator must be one.
        f.set(null, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                if (m.getName().equals("platformRequest")) {
                    requests.addElement(args[0]);
                    // In MIDP, false from platformRequest means the MIDlet need not exit before
                    // the request is served.
                    return Boolean.FALSE;
                }
                return m.invoke(emulator, args);
            }
        }));
    }

    static void submit(WebLinksMenu form, String user, String password) throws Exception {
        ((Language) Emu.readField(form, "userBox")).setText(user);
        ((Language) Emu.readField(form, "passwordBox")).setText(password);
        form.rightButton.activate();
        Emu.frames(2);
    }

    @Test
    public void formAsksForThePageAndLogsInWithTheTypedAccount() throws Exception {
        // Kaito is past story quest 10 (the stand-in says 12): the recharge row leads to the form
        Emu.waitUntil(() -> Player.getInstance().wallet.amount == 12, 5000);
        Emu.openPanelOnTab(4);
        Emu.choosePanelRow(7);
        assertEquals(20, Game.menuScreen.menuType);
        Emu.choosePanelRow(4);
        Emu.waitUntil(() -> Game.currentScreen instanceof WebLinksMenu, 5000);
        WebLinksMenu form = (WebLinksMenu) Game.currentScreen;
        assertEquals(false, Game.menuScreen.active);
        // The form asks for the page exactly once when it opens. requests is static and is never
        // cleared.
        assertEquals(1, requests.size());
        assertEquals("http://home.example/", requests.elementAt(0));

        submit(form, "", "demo");
        // An empty field is refused before any login. The message box covers the form, which comes
        // back when the box is closed.
        assertSame(Game.dialog, Game.currentScreen);
        assertEquals(Strings.missingUserText, Emu.messageBoxText());
        Game.closeDialog();
        assertSame(form, Game.currentScreen);
        submit(form, "demo", "");
        assertEquals(Strings.missingPasswordText, Emu.messageBoxText());
        Game.closeDialog();

        submit(form, "demo", "demo");
        // the stand-in takes the account again and offers its characters
        Emu.waitUntil(() -> Emu.countInServerLog("login demo -> accepted") == 2, 5000);
        Emu.waitUntil(() -> Game.currentScreen instanceof CharSelectScreen, 5000);
    }
}
