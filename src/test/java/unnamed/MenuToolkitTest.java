/*
 * Tests the game screen's pop-up menu and text input dialog, with the test itself as the listener
 * for both. onCommand records the chosen action and its data, onEvent records the submitted text
 * and title, and action stays -1 until something is chosen. Each test opens a menu or prompt,
 * sends keys or taps, and checks what reached the listener. Tests that turn touchMode off restore
 * it in a finally block, because the touch test asserts that it is on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;
import main.GameMidlet;

/** A pop-up menu opened and chosen from, and a text typed into a dialog, on the game screen. */
public class MenuToolkitTest implements Updatable, Listener {

    private int action = -1;
    private Object data;
    private String eventText;
    private String eventTitle;

    public void onCommand(int actionId, Object param) {
        action = actionId;
        data = param;
    }

    public void onEvent(String text, String title) {
        eventText = text;
        eventTitle = title;
    }

    public void reset() {
    }

    @BeforeClass
    public static void enterMap() throws Exception {
        Emu.enterMap();
    }

    @Before
    public void closeAll() throws Exception {
        Emu.waitUntil(() -> !Game.menu.active, 5000);
        AutoHelper.initChatWindow();
    }

    /** Opens the three-entry menu the way the auto modules do and waits until it has slid in. */
    private void openMenu() throws Exception {
        ItemList list = new ItemList("");
        // Each entry carries this test as its listener, so choosing one calls onCommand: index 0
        // gives 11 and a, 1 gives 12 and b, 2 gives 13 and c.
        list.addElement(new MenuButton("Auto A", this, 11, "a"));
        list.addElement(new MenuButton("Auto B", this, 12, "b"));
        list.addElement(new MenuButton("Auto C", this, 13, "c"));
        Game.menu.open(list);
        assertTrue(Game.menu.active);
        Emu.frames(20);
        assertEquals(-1, action);
    }

    @Test
    public void onAFullKeyboardALetterOpensTheChatButArrowsAndSoftKeysDoNot() throws Exception {
        Game.touchMode = false;
        Language.hasFullKeyboard = true;
        try {
            Emu.key(-4);                                 // right arrow: the player walks
            Emu.key(-7);                                 // right soft key
            // Neither the arrow nor the soft key opens the chat dialog; the letter does, and it
            // becomes the first character typed.
            assertFalse(Dialog.getInstance().visible);
            Emu.key('h');
            assertTrue(Dialog.getInstance().visible);
            assertEquals("h", Dialog.getInstance().input.getText());
        } finally {
            Game.touchMode = true;
        }
    }

    @Test
    public void keysMoveTheSelectionAndFireChoosesTheEntry() throws Exception {
        openMenu();
        int first = Game.menu.selected;
        Emu.key(-4);                                     // right
        Emu.key(-4);
        assertEquals(first + 2, Game.menu.selected);
        Emu.key(-5);                                     // fire
        Emu.waitUntil(() -> action != -1, 5000);
        // The selection starts at -1 or 0. From -1, two moves reach index 1 (12, b); from 0 they
        // reach index 2 (13, c).
        assertEquals(first + 2 == 1 ? 12 : 13, action);
        assertEquals(first + 2 == 1 ? "b" : "c", data);
        Emu.waitUntil(() -> !Game.menu.active, 5000);
    }

    @Test
    public void aTapOutsideClosesTheMenuAndATapOnAnEntryChoosesIt() throws Exception {
        openMenu();
        // y 40 is outside the menu, so this tap closes it with action still -1. The second tap
        // uses the same x at originY + 30 and lands on entry b.
        Emu.tap(Game.menu.originX + 60 + 30, 40);
        Emu.waitUntil(() -> !Game.menu.active, 5000);
        assertEquals(-1, action);
        openMenu();
        Emu.tap(Game.menu.originX + 60 + 30, Game.menu.originY + 30);
        Emu.waitUntil(() -> action != -1, 5000);
        assertEquals(12, action);
        assertEquals("b", data);
    }

    @Test
    public void aLoneCloseEntryActsAtOnceAndShowsNoMenu() {
        ItemList list = new ItemList("");
        list.addElement(new MenuButton(Strings.CLOSE, this, 9, null));
        Game.menu.open(list);
        // When Close is the only entry, open fires action 9 at once and never makes the menu
        // active.
        assertEquals(9, action);
        assertFalse(Game.menu.active);
    }

    @Test
    public void onAKeypadPhoneTheNumberPromptTakesDigitsAndOkHandsTheTextOn() throws Exception {
        Game.touchMode = false;
        try {
            AutoHelper.openChat(this, "Gold", "Amount");
            assertTrue(Dialog.getInstance().visible);
            // Traced: 1 and 2 are typed, x is dropped, 5 is typed and then removed, and 0 is
            // typed, which leaves 120.
            int[] keys = {'1', '2', 'x', '5', 8, '0'};  // x is no digit; 8 deletes the 5
            for (int i = 0; i < keys.length; i++) {
                Emu.key(keys[i]);
            }
            assertEquals("120", Dialog.getInstance().input.getText());
            assertNull(eventText);
            Emu.key(-6);                                 // left soft key: OK
            assertEquals("120", eventText);
            assertEquals("Gold", eventTitle);
            // cancel (right soft key) closes the prompt without handing anything on
            eventText = null;
            AutoHelper.openChat(this, "Gold", "Amount");
            Emu.key('7');
            Emu.key(-7);
            assertFalse(Dialog.getInstance().visible);
            // Cancel hides the prompt, marks it dismissed and empties the field, so the 7 is
            // neither kept nor passed to onEvent.
            assertTrue(Dialog.getInstance().dismissed);
            assertEquals("", Dialog.getInstance().input.getText());
            assertNull(eventText);
        } finally {
            Game.touchMode = true;
        }
    }

    @Test
    public void aKeyPressedWhileAFrameRunsIsTypedInTheNextFrame() throws Exception {
        Game.touchMode = false;
        try {
            AutoHelper.openChat(this, "Gold", "Amount");
            // The game's keyPressed is called by reflection, as the phone would call it.
            final java.lang.reflect.Method press = Game.class.getDeclaredMethod("keyPressed", int.class);
            press.setAccessible(true);
            // an NPC of the map whose update (in the middle of the game screen's frame) presses 7
            final boolean[] pressed = {false};
            // The callback runs inside an NPC update, which means inside the game screen's frame.
            // The pressed flag makes it press 7 only on the first such update.
            Callback presser = new Callback() {
                public void update() {
                    if (!pressed[0]) {
                        pressed[0] = true;
                        try {
                            press.invoke(Game.getInstance(), new Integer('7'));
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            };
            GameScreen.npcList.addElement(presser);
            Emu.waitUntil(() -> pressed[0], 2000);
            // Three more frames let that key be typed; the callback is then removed so that it
            // does not stay in the shared NPC list.
            Emu.frames(3);
            GameScreen.npcList.removeElement(presser);
            assertEquals("7", Dialog.getInstance().input.getText());
        } finally {
            Game.touchMode = true;
        }
    }

    @Test
    public void onAKeypadPhoneTheChatWindowTypesLettersByMultiTap() throws Exception {
        Game.touchMode = false;
        Language.hasFullKeyboard = false;
        try {
            Dialog.getInstance().openKeyInput(0, this, "Chat");
            int[] keys = {'4', '4', '2', '0', '9', '9', '9'};   // gh, a, space, wxy
            for (int i = 0; i < keys.length; i++) {
                Emu.key(keys[i]);
            }
            // Two presses of 4 step from g to h, one 2 gives a, 0 gives a space, and three presses
            // of 9 reach y: "ha y".
            assertEquals("ha y", Dialog.getInstance().input.getText());
            Emu.key(10);                                 // enter
            assertEquals("ha y", eventText);
            assertEquals("Chat", eventTitle);
        } finally {
            Game.touchMode = true;
        }
    }

    @Test
    public void onATouchScreenTheChatWindowOpensThePhoneTextBoxWhoseOkSubmits() throws Exception {
        assertTrue(Game.touchMode);
        final Display display = Display.getDisplay((MIDlet) GameMidlet.instance);
        // In touch mode, openKeyInput shows the phone's TextBox, titled with the given title and
        // empty; the h passed in does not appear in it.
        Dialog.getInstance().openKeyInput('h', this, "Say");
        Emu.waitUntil(() -> display.getCurrent() instanceof TextBox, 5000);
        TextBox box = (TextBox) display.getCurrent();
        assertEquals("Say", box.getTitle());
        assertEquals("", box.getString());
        box.setString("hi there");
        // the phone's OK command, as the box's listener receives it
        new TextBoxListener(Dialog.getInstance().input, box).commandAction(new Command(Strings.okLabel, Command.OK, 0), box);
        assertEquals("hi there", eventText);
        assertEquals("Say", eventTitle);
        Emu.waitUntil(() -> display.getCurrent() == Game.canvas, 5000);
    }
}
