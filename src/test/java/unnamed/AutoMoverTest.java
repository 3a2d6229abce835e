package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Emu;
import main.Game;
import main.GameMidlet;

/**
 * C2: the settings the chat words set take effect: AutoMover (BotCommands.update) eats a bean
 * under the HP threshold of "abf", hunts only the mobs of the mob list and leaves the drops of
 * the blocked items in the teleport fight. Also holds the steps the auto module tests share: entering
 * the map, saying a chat word, choosing an entry of the pop-up menu by its caption and
 * answering a number prompt.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AutoMoverTest {

    /** Logs in as demo/demo and plays the first character. */
    static void enterMap() throws Exception {
        Emu.boot();
        if (Game.currentScreen == GameScreen.getInstance()) {
            return;
        }
        Game.loginScreen.accountField.setText("demo");
        Game.loginScreen.passwordField.setText("demo");
        Game.loginScreen.onCommand(1, null);
        Emu.waitUntil(() -> Game.currentScreen instanceof CharSelectScreen, 10000);
        Emu.frames(2);
        ((CharSelectScreen) Game.currentScreen).onCommand(1, null);
        Emu.waitUntil(() -> Game.currentScreen == GameScreen.getInstance(), 10000);
        Emu.frames(5);
    }

    /** Types the text into the phone's text box that is showing and confirms it with OK. */
    static void typeAndConfirm(String text) throws Exception {
        final Display display = Display.getDisplay(GameMidlet.instance);
        Emu.waitUntil(() -> display.getCurrent() instanceof TextBox, 5000);
        TextBox box = (TextBox) display.getCurrent();
        box.setString(text);
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        listener.setAccessible(true);
        commands.setAccessible(true);
        Vector list = (Vector) commands.invoke(box);
        for (int i = 0; i < list.size(); i++) {
            Command c = (Command) list.elementAt(i);
            if (c.getLabel().equals(Strings.okLabel)) {
                ((CommandListener) listener.invoke(box)).commandAction(c, box);
            }
        }
        Emu.frames(2);
    }

    /** Says a chat word: a key that is no hotkey opens the chat, the text is confirmed. */
    static void say(String text) throws Exception {
        if (Game.menu.active) {
            Emu.waitUntil(() -> settled(), 5000);
            Emu.key(-7);
            Emu.waitUntil(() -> !Game.menu.active, 5000);
        }
        Emu.key('h');
        typeAndConfirm(text);
    }

    static Object menuField(String name) throws Exception {
        Field f = ScrollMenu.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(Game.menu);
    }

    /** The captions of the pop-up menu's entries, one line each. */
    static String captions() throws Exception {
        StringBuffer b = new StringBuffer();
        Vector v = (Vector) menuField("entries");
        for (int i = 0; v != null && i < v.size(); i++) {
            b.append(" | ").append(((MenuButton) v.elementAt(i)).caption.replace('\n', ' '));
        }
        return b.toString();
    }

    /** The strip has slid in and scrolled to its place. */
    static boolean settled() throws Exception {
        int[] y = (int[]) menuField("itemY");
        return y != null && y[y.length - 1] <= Game.menu.originY && menuField("scrollX").equals(menuField("scrollTarget"));
    }

    /**
     * Chooses the entry of the open pop-up menu whose caption starts with the prefix: the right
     * key moves the selection to it (the strip scrolls it into view), then a tap chooses it.
     */
    static void choose(String prefix) throws Exception {
        Emu.waitUntil(() -> Game.menu.active && settled(), 5000);
        final Vector before = (Vector) menuField("entries");
        int index = -1;
        for (int i = 0; i < before.size(); i++) {
            if (((MenuButton) before.elementAt(i)).caption.startsWith(prefix)) {
                index = i;
            }
        }
        assertTrue("no entry " + prefix + " in" + captions(), index >= 0);
        while (Game.menu.selected != index) {
            Emu.key(-4);
        }
        Emu.waitUntil(() -> settled(), 5000);
        Emu.tap(Game.menu.originX + index * 60 + 30 - ((Integer) menuField("scrollX")).intValue(), Game.menu.originY + 30);
        Emu.waitUntil(() -> !Game.menu.active || menuField("entries") != before, 5000);
        Emu.frames(2);
    }

    /** The newest line of the message box. */
    static String lastMessage() {
        Vector speeches = GameScreen.messageBox.bubbles.speeches;
        return speeches.size() == 0 ? "" : ((Speech) speeches.lastElement()).text;
    }

    @BeforeClass
    public static void boot() throws Exception {
        // keeps what the stand-in logs
        WalkTest.enterMap();
    }

    /** When the bean button was last used (its 10 s recharge is drawn from it). */
    static long beanUsedAt() throws Exception {
        Field f = GameScreen.class.getDeclaredField("lastCheckTime");
        f.setAccessible(true);
        return f.getLong(GameScreen.getInstance());
    }

    @Test
    public void a_eatsABeanBelowTheHpPercentOfTheChatWord() throws Exception {
        say("abf 30");
        assertEquals("Tự động sử dụng đậu thần khi HP dưới 30%", lastMessage());
        Player me = Player.getInstance();
        me.hp = me.maxHp * 40 / 100;
        Emu.frames(25);
        assertEquals(0L, beanUsedAt());
        me.hp = me.maxHp * 20 / 100;
        Emu.waitUntil(() -> beanUsedAt() != 0L, 5000);
    }

    /** Switches the teleport mode of the auto menu on (its sixth entry) and starts a fight on mob 3. */
    static void fightMob3() throws Exception {
        Emu.key('a');
        Emu.waitUntil(() -> Game.menu.active, 5000);
        Emu.frames(20);
        for (int i = 0; i < 6; i++) {
            Emu.key(-4);
        }
        Emu.key(-5);
        Emu.waitUntil(() -> GameScreen.autoMoveEnabled && !Game.menu.active, 5000);
        SkillTest.target(3);
        Emu.key(-5);
    }

    @Test
    public void b_theTeleportFightLeavesABlockedDrop() throws Exception {
        Player me = Player.getInstance();
        me.hp = me.maxHp;
        // the star stone (template 2) on the ground is blocked
        say("blocki2");
        assertEquals("Đã thêm vào danh sách không tự động nhặt item: Star stone[2]", lastMessage());
        fightMob3();
        WalkTest.waitForStub("mob 3: -34 hp, 82 left");
        assertFalse(WalkTest.stubSaw("pick up drop 1 "));
        say("blocki2");
        WalkTest.waitForStub("pick up drop 1 ");
    }

    @Test
    public void c_theTeleportFightHuntsOnlyTheListedMob() throws Exception {
        // the fight of b_ goes on, on mob 3 alone once it is listed
        say("addm3");
        assertEquals("Đã thêm mob: 3", lastMessage());
        Emu.waitUntil(() -> WalkTest.stubSaw("killed, drop"), 10000);
        // mob 3 is down: the fight waits for it and jumps to no other mob
        Emu.frames(80);
        assertFalse(WalkTest.stubSaw("mob 0:") || WalkTest.stubSaw("mob 1:") || WalkTest.stubSaw("mob 2:"));
    }
}
