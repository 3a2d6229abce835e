package main;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import unnamed.CharSelectScreen;
import unnamed.GameConstants;
import unnamed.GameScreen;
import unnamed.ItemList;
import unnamed.MenuButton;
import unnamed.MenuScreen;
import unnamed.Player;
import unnamed.ScrollMenu;
import unnamed.Speech;
import unnamed.Strings;

/**
 * Test support: starts the stand-in game server (stubs/) on a free port of 127.0.0.1 and the client
 * headless in MicroEmulator, once per test JVM (each test class runs in its own JVM), and hands keys
 * and taps to the canvas the way the emulator does. Also the steps the job tests share: entering the
 * map, reading what the stand-in logged, walking and tapping on the map, the chat, the panel, its
 * pop-up, the message box and the phone's text box.
 */
public final class Emu {

    public static int port;

    /** Everything printed to standard output since boot(): the stand-in logs there each request it handled. */
    public static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();

    private Emu() {
    }

    /** Starts the stand-in server and the MIDlet (keeping what they print in serverLog), and waits for the first frames. */
    public static synchronized void boot() throws Exception {
        // Once per JVM: GameMidlet.instance stays set, so later calls return at once. The method
        // is synchronized, so two callers cannot both start.
        if (GameMidlet.instance != null) {
            return;
        }
        keepServerLog();
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        final String[] args = {String.valueOf(port)};
        Thread server = new Thread(() -> {
            try {
                Class.forName("StubServer").getMethod("main", String[].class).invoke(null, (Object) args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        server.setDaemon(true);
        server.start();
        // Set before the MIDlet starts.
        System.setProperty("server", "127.0.0.1");
        System.setProperty("port", String.valueOf(port));
        // An in-memory record store, so nothing saved carries over between JVMs. The system class
        // loader lets the tests see the same static fields the game uses.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "main.GameMidlet"});
        final int start = Game.frameCount;
        // At least three frames past the count at start show the frame loop is running.
        waitUntil(() -> GameMidlet.instance != null && Game.frameCount > start + 2, 10000);
    }

    /** Waits until the condition holds, failing after ms milliseconds. */
    public static void waitUntil(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // The condition is checked before the deadline, so one that already holds never times out.
        // Its exceptions go to the caller.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Lets the frame loop run the given number of frames. */
    public static void frames(int n) throws Exception {
        // Counts from now, so frames(1) waits for the next frame to start.
        final int end = Game.frameCount + n;
        waitUntil(() -> Game.frameCount >= end, 10000);
        // the count goes up as a frame starts: wait for the rest of that frame
        synchronized (Game.FRAME_LOCK) {
        }
    }

    /** Presses and releases a key, as the emulator's keypad does, and lets two frames run. */
    public static void key(int code) throws Exception {
        Game.getInstance().keyPressed(code);
        // One frame between press and release, so a frame sees the key down.
        frames(1);
        Game.getInstance().keyReleased(code);
        frames(1);
    }

    /** Taps the screen at x, y and lets two frames run. */
    public static void tap(int x, int y) throws Exception {
        Game.getInstance().pointerPressed(x, y);
        frames(1);
        Game.getInstance().pointerReleased(x, y);
        frames(1);
    }

    /** Copies what is printed to standard output into serverLog, still printing it. */
    private static void keepServerLog() {
        // The real console is kept, so output is still printed.
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                // Writers and readers lock serverLog, so a reader sees whole writes.
                synchronized (serverLog) {
                    serverLog.write(b);
                }
            }
        }, true));
    }

    /** Whether the stand-in has logged the text. */
    public static boolean serverLogged(String text) {
        synchronized (serverLog) {
            // Decodes the whole log on every call.
            return serverLog.toString().contains(text);
        }
    }

    /** Waits (5 s at most) until the stand-in has logged the text. */
    public static void waitForServerLog(final String text) throws Exception {
        waitUntil(() -> serverLogged(text), 5000);
    }

    /** How many times the stand-in has logged the text. */
    public static int countInServerLog(String text) {
        synchronized (serverLog) {
            String log = serverLog.toString();
            int n = 0;
            // Resumes one character after each match, so overlapping matches count: aa in aaa
            // counts 2.
            for (int i = log.indexOf(text); i >= 0; i = log.indexOf(text, i + 1)) {
                n++;
            }
            return n;
        }
    }

    /** Logs in as demo/demo and plays the first character, once per JVM; then the map is shown. */
    public static void enterMap() throws Exception {
        enterMapWithCharacter(0);
    }

    /** Logs in as demo/demo and plays the character of this row, once per JVM; then the map is shown. */
    public static void enterMapWithCharacter(int row) throws Exception {
        boot();
        // Once the map is shown, later calls return at once, so every test in a JVM shares one
        // login and one character.
        if (Game.currentScreen instanceof GameScreen) {
            return;
        }
        Game.loginScreen.accountField.setText("demo");
        Game.loginScreen.passwordField.setText("demo");
        // Sends action 1 to the login screen directly, without a tap.
        Game.loginScreen.onCommand(1, null);
        playCharacter(row);
    }

    /** On the character list: plays the character of this row, the way its button does, and waits for the map. */
    public static void playCharacter(int row) throws Exception {
        waitUntil(() -> Game.currentScreen instanceof CharSelectScreen, 10000);
        frames(2);
        CharSelectScreen characters = (CharSelectScreen) Game.currentScreen;
        // selected is private, so it is set by reflection. Field.set unwraps the Integer for an
        // int field.
        writeField(characters, "selected", new Integer(row));
        characters.onCommand(1, null);
        // The map counts as entered only with the local player present, the constants ready and
        // the NPC list filled.
        waitUntil(() -> Game.currentScreen == GameScreen.getInstance() && Player.getInstance() != null
                && GameConstants.isReady() && GameScreen.npcList.size() > 0, 10000);
        frames(5);
    }

    /** The value of the field of this name that the owner's class declares, private or not. */
    public static Object readField(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, not its superclasses. A field a parent
        // declares throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Sets the field of this name that the owner's class declares, private or not. */
    public static void writeField(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** Presses a key and leaves it down, as a held key. */
    public static void holdKeyDown(int code) {
        Game.getInstance().keyPressed(code);
    }

    /** Lets a held key go. */
    public static void releaseKey(int code) {
        Game.getInstance().keyReleased(code);
    }

    /** Presses a key and holds it for three frames, so a frame surely sees it, then lets it go for three. */
    public static void pressKeyForThreeFrames(int code) throws Exception {
        holdKeyDown(code);
        frames(3);
        releaseKey(code);
        frames(3);
    }

    /** Puts the finger down at x, y and lets a frame run. */
    public static void pressPointer(int x, int y) throws Exception {
        Game.getInstance().pointerPressed(x, y);
        frames(1);
    }

    /** Moves the finger that is down to x, y and lets a frame run. */
    public static void dragPointer(int x, int y) throws Exception {
        Game.getInstance().pointerDragged(x, y);
        frames(1);
    }

    /** Lifts the finger at x, y and lets a frame run. */
    public static void releasePointer(int x, int y) throws Exception {
        Game.getInstance().pointerReleased(x, y);
        frames(1);
    }

    /** Taps a button in its middle, as the player does, and lets two more frames run for the screen to act on it. */
    public static void tapButton(MenuButton button) throws Exception {
        // Aims at the centre: a button at x 10 that is 50 wide is tapped at x 35.
        tap(button.x + button.width / 2, button.y + button.height / 2);
        frames(2);
    }

    /** The newest text of the message box on the map. */
    public static String lastMessageShown() {
        Vector speeches = GameScreen.messageBox.bubbles.speeches;
        // An empty queue gives "", not null.
        return speeches.size() == 0 ? "" : ((Speech) speeches.lastElement()).text;
    }

    /** Types the text into the phone's text box that comes up and confirms it with OK; waits for the canvas. */
    public static void typeInTextBoxAndConfirm(String text) throws Exception {
        final Display display = Display.getDisplay(GameMidlet.instance);
        try {
            waitUntil(() -> display.getCurrent() instanceof TextBox, 5000);
        } catch (AssertionError e) {
            // Rethrown naming the text and the screen, so a failure shows which step had no text
            // box.
            throw new AssertionError("no text box for " + text + " on " + Game.currentScreen);
        }
        TextBox box = (TextBox) display.getCurrent();
        box.setString(text);
        // These are not public MIDP methods. They are found by reflection on the emulator's
        // Displayable.
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        listener.setAccessible(true);
        commands.setAccessible(true);
        Vector list = (Vector) commands.invoke(box);
        for (int i = 0; i < list.size(); i++) {
            Command c = (Command) list.elementAt(i);
            // Every command labelled Strings.okLabel is fired; other commands are left alone.
            if (c.getLabel().equals(Strings.okLabel)) {
                ((CommandListener) listener.invoke(box)).commandAction(c, box);
            }
        }
        // Done once the canvas is shown again.
        waitUntil(() -> display.getCurrent() == Game.canvas, 5000);
        frames(2);
    }

    /**
     * Says the text in the chat: closes the pop-up menu if one is open, presses a key that is no
     * hotkey, which opens the chat window (on a touch screen the phone's text box), and confirms
     * the text there.
     */
    public static void sayInChat(String text) throws Exception {
        if (Game.menu.active) {
            // The pop-up takes key -7 only once it has settled, and that key closes it.
            waitUntil(() -> menuHasSettled(), 5000);
            key(-7);
            waitUntil(() -> !Game.menu.active, 5000);
        }
        // h is not among the hotkeys the Tutorial lists, so it opens the chat.
        key('h');
        typeInTextBoxAndConfirm(text);
    }

    /** The entries of a pop-up menu. */
    public static ItemList entriesOf(ScrollMenu menu) throws Exception {
        // entries is private to ScrollMenu.
        return (ItemList) readField(menu, "entries");
    }

    /** The captions of the pop-up menu's entries, each after " | ", on one line. */
    public static String menuCaptions() throws Exception {
        StringBuffer b = new StringBuffer();
        Vector v = entriesOf(Game.menu);
        for (int i = 0; v != null && i < v.size(); i++) {
            // Newlines become spaces, so all captions fit on one line.
            b.append(" | ").append(((MenuButton) v.elementAt(i)).caption.replace('\n', ' '));
        }
        return b.toString();
    }

    /** The pop-up menu's strip has slid in and scrolled to its place. */
    public static boolean menuHasSettled() throws Exception {
        int[] y = (int[]) readField(Game.menu, "itemY");
        // Settled means the last entry has reached originY and scrollX equals scrollTarget. itemY
        // is null before the strip is laid out.
        return y != null && y[y.length - 1] <= Game.menu.originY
                && readField(Game.menu, "scrollX").equals(readField(Game.menu, "scrollTarget"));
    }

    /**
     * Chooses the entry of the open pop-up menu whose caption starts with the prefix: the right
     * key moves the selection to it (the strip scrolls it into view), then a tap chooses it.
     */
    public static void chooseMenuEntryStartingWith(String prefix) throws Exception {
        waitUntil(() -> Game.menu.active && menuHasSettled(), 5000);
        final Vector before = entriesOf(Game.menu);
        int index = -1;
        // There is no break: when several entries share the prefix, the last one is chosen.
        for (int i = 0; i < before.size(); i++) {
            if (((MenuButton) before.elementAt(i)).caption.startsWith(prefix)) {
                index = i;
            }
        }
        if (index < 0) {
            throw new AssertionError("no entry " + prefix + " in" + menuCaptions());
        }
        while (Game.menu.selected != index) {
            // Key -4 moves the selection right.
            key(-4);
        }
        waitUntil(() -> menuHasSettled(), 5000);
        // Entries are 60 px wide: entry 2 with scrollX 40 is tapped at originX + 110, 30 px below
        // originY.
        tap(Game.menu.originX + index * 60 + 30 - ((Integer) readField(Game.menu, "scrollX")).intValue(), Game.menu.originY + 30);
        // Done when the menu closes or its entries are replaced by another list.
        waitUntil(() -> !Game.menu.active || entriesOf(Game.menu) != before, 5000);
        frames(2);
    }

    /** Opens the panel from the HUD (action 11000) and goes right with the 6 key to this tab. */
    public static void openPanelOnTab(int tab) throws Exception {
        // Sends the HUD's action to the screen directly, not by a tap.
        GameScreen.getInstance().onCommand(11000, null);
        frames(5);
        // The 6 key moves one tab right. A tab left of the current one is never reached.
        while (Game.menuScreen.tabIndex < tab) {
            pressKeyForThreeFrames('6');
        }
    }

    /** Chooses a row of the open panel the way a key user does: selects it and presses fire. */
    public static void choosePanelRow(int row) throws Exception {
        final MenuScreen panel = Game.menuScreen;
        // Set directly; the fire key below does the rest.
        panel.selectedIndex = row;
        // held until the panel has queued the row, let go before the row acts
        holdKeyDown(Canvas.KEY_NUM5);
        waitUntil(() -> ((Integer) readField(panel, "pendingAction")).intValue() > 0, 5000);
        releaseKey(Canvas.KEY_NUM5);
        // Four frames for the queued row to act.
        frames(4);
    }

    /** Chooses the entry of the panel's pop-up (Game.popupMenu) that calls this action, with the fire key. */
    public static void choosePopupEntry(int action) throws Exception {
        int index = indexOfPopupEntry(action);
        // the strip slides in before it takes keys
        frames(20);
        // Set directly, without arrow keys.
        Game.popupMenu.selected = index;
        pressKeyForThreeFrames(Canvas.KEY_NUM5);
        waitUntil(() -> !Game.popupMenu.active, 5000);
        frames(2);
    }

    /** Chooses the entry of the panel's pop-up that calls this action at once, moving to it with the 4 and 6 keys, then fire. */
    public static void choosePopupEntryWithArrowKeys(int action) throws Exception {
        if (!Game.popupMenu.active) {
            throw new AssertionError("no pop-up for " + action);
        }
        int index = indexOfPopupEntry(action);
        // At most ten presses; the check below then fails the test.
        for (int i = 0; i < 10 && Game.popupMenu.selected != index; i++) {
            // 6 moves the selection right, 4 moves it left.
            key(Game.popupMenu.selected < index ? '6' : '4');
        }
        if (Game.popupMenu.selected != index) {
            throw new AssertionError("pop-up entry " + index + " not reached");
        }
        key('5');
        waitUntil(() -> !Game.popupMenu.active, 5000);
    }

    /** The index of the entry of the open pop-up (Game.popupMenu) that calls this action. */
    private static int indexOfPopupEntry(int action) throws Exception {
        ItemList entries = entriesOf(Game.popupMenu);
        int index = -1;
        // When two entries share the action, the last one is chosen.
        for (int i = 0; i < entries.size(); i++) {
            if (((MenuButton) entries.elementAt(i)).action == action) {
                index = i;
            }
        }
        if (index < 0) {
            throw new AssertionError("no pop-up entry " + action);
        }
        return index;
    }

    /** The HUD button's action (11000), which opens the panel on its main tabs. */
    public static void openPanelWithHudButton() throws Exception {
        GameScreen.getInstance().onCommand(11000, null);
        // menuType 0 is the main tabs.
        waitUntil(() -> Game.menuScreen.active && Game.menuScreen.menuType == 0, 5000);
    }

    /** Drags the open panel's list 40 px up from near its top, lets go, and gives it 20 frames to settle. */
    public static void dragPanelListUpAndLetGo(MenuScreen panel) throws Exception {
        int x = panel.listX + 20;
        // 30 px below the list's top, so the press lands inside the list.
        int y = panelInt("originY") + 30;
        pressPointer(x, y);
        // Four 10 px steps, then the release 40 px up at the same x.
        for (int i = 1; i <= 4; i++) {
            dragPointer(x, y - i * 10);
        }
        releasePointer(x, y - 40);
        frames(20);
    }

    /** Closes the panel, as its close key does. */
    public static void closePanel() throws Exception {
        Game.menuScreen.resetAndRestore();
        waitUntil(() -> !Game.menuScreen.active, 5000);
    }

    /** An int field of the open panel, private or not. */
    public static int panelInt(String name) throws Exception {
        return ((Integer) readField(Game.menuScreen, name)).intValue();
    }

    /** Taps the button of this tab on the open panel's tab bar (y 52..77). */
    public static void tapPanelTab(final int tab) throws Exception {
        final MenuScreen panel = Game.menuScreen;
        // Taps 5 px into the tab's column at y 60: tab 2 with 70 px columns is tapped at listX +
        // 145.
        tap(panel.listX + tab * panelInt("columnWidth") + 5, 60);
        waitUntil(() -> panel.tabIndex == tab, 2000);
        frames(2);
    }

    /** Chooses a row of the open panel the way a touch user does: taps it. */
    public static void tapPanelRow(int row) throws Exception {
        int rowHeight = panelInt("rowHeight");
        // The row's middle, less the scroll: row 3 with 24 px rows and scrollY 20 is tapped 64 px
        // below originY.
        tap(panelInt("originX") + panelInt("panelWidth") / 2,
                panelInt("originY") + row * rowHeight + rowHeight / 2 - panelInt("scrollY"));
        frames(12);
    }

    /** Moves the panel's selection to the row with the up and down keys and presses fire. */
    public static void choosePanelRowWithArrowKeys(MenuScreen panel, int row) throws Exception {
        // 8 raises the index and 2 lowers it, at most 40 presses.
        for (int i = 0; i < 40 && panel.selectedIndex != row; i++) {
            key(panel.selectedIndex < row ? '8' : '2');
        }
        if (panel.selectedIndex != row) {
            throw new AssertionError("row " + row + " not reached: " + panel.selectedIndex);
        }
        key('5');
        frames(4);
    }

    /**
     * The same, after the panel had the time to slide in (it takes no close for its first 20
     * frames).
     */
    public static void choosePanelRowWithArrowKeysOnceSlidIn(MenuScreen panel, int row) throws Exception {
        // The 20 frames the panel takes to slide in, and two more.
        frames(22);
        choosePanelRowWithArrowKeys(panel, row);
    }

    /** The lines of the message box on screen, joined by spaces. */
    public static String messageBoxText() throws Exception {
        // Reads the dialog's private lines field.
        String[] lines = (String[]) readField(Game.dialog, "lines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(i == 0 ? "" : " ").append(lines[i]);
        }
        return text.toString();
    }

    /** Taps the screen where the map point x, y is shown. */
    public static void tapMapPoint(int x, int y) throws Exception {
        // A screen point is the map point less the camera: map x 500 with cameraX 320 is tapped at
        // 180.
        tap(x - GameScreen.cameraX, y - GameScreen.cameraY);
    }

    /** Waits until the player stands still and the camera is back on it. */
    public static void waitUntilPlayerStandsAndCameraRests() throws Exception {
        final Player me = Player.getInstance();
        // Standing means no moveTarget and state 1.
        waitUntil(() -> me.moveTarget == null && me.state == 1, 5000);
        int camera;
        // The camera rests once cameraX is the same two frames apart.
        do {
            camera = GameScreen.cameraX;
            frames(2);
        } while (camera != GameScreen.cameraX);
    }

    /** Walks by taps above the ground until the map point x is on the screen, 40 px in. */
    public static void walkUntilMapPointIsInView(int x) throws Exception {
        waitUntilPlayerStandsAndCameraRests();
        // At most ten walks. The point counts as in view once it is 40 px inside both screen
        // edges.
        for (int i = 0; i < 10 && (x < GameScreen.cameraX + 40 || x > GameScreen.cameraX + Game.screenWidth - 40); i++) {
            // Taps 40 px inside the edge on x's side, at map y 100.
            tapMapPoint(x < GameScreen.cameraX + 40 ? GameScreen.cameraX + 40 : GameScreen.cameraX + Game.screenWidth - 40, 100);
            frames(2);
            waitUntilPlayerStandsAndCameraRests();
        }
    }
}
