package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Dialog;
import unnamed.DialogScreen;
import unnamed.FireworkEffect;
import unnamed.GameGraphics;
import unnamed.GameScreen;
import unnamed.LoginScreen;
import unnamed.MenuButton;
import unnamed.MenuScreen;
import unnamed.Metrics;
import unnamed.Network;
import unnamed.Player;
import unnamed.Screen;
import unnamed.ScrollMenu;
import unnamed.Strings;
import unnamed.Tutorial;
import unnamed.Updatable;

/**
 * The canvas. Its thread runs the frame loop: the key and pointer events of the frame are taken
 * in, the current screen and the panels, menus and dialogs it hosts are updated, then painted.
 * Most state is static, read by the screens as Game.x; several names of one value are kept equal.
 */
public class Game extends Canvas implements Runnable, Updatable {

    private static final int FRAME_MILLIS = 50;
    private static final int KEY_COUNT = 20;
    private static final int DRAG_SLOP = 5;
    // action of the OK button of a message box
    private static final int CLOSE_DIALOG = 1;

    public static Game instance;
    public static Canvas canvas;
    // the canvas as the pop-up layout: cursorY is the bottom line of the next pop-up box
    public static Game canvasLayout;
    public int cursorY;

    // ---- screen size; the other names are the same values
    public static int screenWidth;
    public static int screenHeight;
    public static int width;
    public static int height;
    public static int displayWidth;
    public static int displayHeight;
    public static int viewWidth;
    public static int viewHeight;
    public static int centerX;
    public static int centerY;
    public static int statusY;
    // the MenuScreen pieces compare these with the panel width, as the screen width
    public static int points;
    public static int gold;
    public static int screenOffsetX;
    public static int offsetX;

    // ---- frame counter, under every name the callers use
    public static int frameCount;
    public static int frameCounter;
    public static int tickCount;
    public static int tick;
    public static int tickCounter;
    // the frame whose key and pointer events updateKeys took in
    private static int keysFrame = -1;

    // ---- keys: index 0-9 digits, 10 '*', 11 '#', 12 left soft, 13 right soft, 14 clear;
    // 2/8/4/6/5 are also up/down/left/right/fire.
    // keys: pressed this frame; heldKeys: held down. The other names are the same arrays.
    public static boolean[] keys = new boolean[KEY_COUNT];
    /**
     * These are the same array as keys, so a write through any name is a write to all.
     */
    public static boolean[] keyPressed = keys;
    public static boolean[] keysDown = keys;
    public static boolean[] softKeys = keys;
    public static boolean[] heldKeys = new boolean[KEY_COUNT];
    public static boolean[] keyHeld = heldKeys;
    // the code of the last key pressed (the character on a full keyboard), 0 once used
    public static int keyCode;
    public static int pendingKey;

    // ---- pointer
    public static boolean touchMode;
    public static int pointerX;
    public static int pointerY;
    public static int touchX;
    public static int touchY;
    public static int lastPressX;
    public static int lastPressY;
    public static int dragOriginX;
    public static int dragOriginY;
    // held down now
    public static boolean pointerDown;
    public static boolean pointerHeld;
    // went down this frame
    public static boolean pointerPressed;
    public static boolean touched;
    public static boolean pressed;
    // came up this frame; pointerTapped when it was not dragged
    public static boolean pointerReleased;
    public static boolean pointerTapped;
    // set by a screen once it has used the current touch
    public static boolean touchConsumed;

    // ---- layout modes: one value, touchMode, under the names of the pieces
    public static boolean compactLayout;
    public static boolean extendedMode;
    public static boolean smallScreenMode;
    public static boolean wideLayout;
    public static boolean muted;
    public static boolean guest;

    // ---- flags
    public static boolean paused;
    public static boolean loading;
    public static boolean loggedIn;
    public static boolean inputEnabled = true;
    public static boolean lowEffects;
    public static boolean lowGraphics;
    public static boolean hudVisible = true;
    public static boolean showArrow = true;
    public static boolean showAgeWarning;
    public static boolean altLabelMode;
    public static boolean cursorHidden;
    public static boolean numericMode;
    public static boolean menuOpen;
    public static boolean needsRefresh;
    public static boolean menuCloseRequested;
    public static boolean pagingEnabled;
    public static boolean subMenuFocused;

    // ---- drawing offsets (a shake of the scene), 0 when still
    public static int offsetY;
    public static int yOffset;
    public static int hudOffset;
    public static int screenOffsetY;
    public static Image ageWarningImage;
    // background strip of map 48: images, widths, lift above the ground
    public static Image[] tileIds;
    public static int[] tileWidths;
    public static int[] tileOffsets;
    // the scene's background layers (no art here: one blank layer); GameScreen.showDragon
    // measures the last one when the dragon comes
    public static Image[] entries = new Image[1];
    // fireworks over the map, while the server celebrates (message 72)
    public static boolean fireworks;
    public static Metrics metrics;

    // ---- screens
    public static Screen currentScreen;
    public static Screen screenName;
    public static Screen nextScreen;
    public static LoginScreen loginScreen;
    public static GameScreen gameScreen;
    public static GameScreen otherScreen;
    public static Tutorial tutorial;
    private static Screen shownScreen;
    private static Screen previousScreen;

    // ---- the main panel (one MenuScreen under every name) and the second panel
    public static MenuScreen menuScreen;
    public static MenuScreen panel;
    public static MenuScreen mainMenu;
    public static MenuScreen currentMenu;
    public static MenuScreen activeMenu;
    public static MenuScreen mainScreen;
    public static MenuScreen activeScreen;
    public static MenuScreen menuPanel;
    public static MenuScreen world;
    public static MenuScreen subMenu;
    public static MenuScreen activeMenuScreen;
    public static MenuScreen secondaryMenu;
    public static MenuScreen sideMenu;
    public static MenuScreen sideScreen;
    public static MenuScreen selectedName;
    public static MenuScreen overlayPanel;
    public static MenuScreen popup;
    public static MenuScreen pendingMenu;

    // ---- the pop-up menu (a strip of buttons) under every name
    public static ScrollMenu menu;
    public static ScrollMenu menuHost;
    public static ScrollMenu contextMenu;
    public static ScrollMenu popupMenu;
    public static ScrollMenu screen;
    public static ScrollMenu overlay;

    // ---- the text input dialog
    public static Dialog chatBox;
    public static Dialog uiState;

    // ---- the message box, and the screen under it
    public static DialogScreen dialog;
    private static Screen underDialog;

    // ---- the session and the options
    public static Session netSession;
    public static Session sessionData;
    public static Session playerData;
    public static Session session;
    public static Session clanState;
    public static Options settings;
    public static Options config;
    public static Player targetPanel;

    // ---- events of the event thread, taken in at the start of a frame (under lock)
    private static final Object lock = new Object();
    private static final boolean[] eventDown = new boolean[KEY_COUNT];
    private static final boolean[] eventUp = new boolean[KEY_COUNT];
    private static final int[] eventKeyCodes = new int[16];
    private static int eventKeyCount;
    private static boolean eventPress;
    private static boolean eventRelease;
    private static boolean releaseSeen;
    private static int eventX;
    private static int eventY;
    private static int pressX;
    private static int pressY;
    private static boolean dragged;
    // a finger went down on the canvas and is not up yet
    private static boolean pressing;

    private final GameGraphics graphics = new GameGraphics(null);
    private Thread thread;
    // held by a frame's update and by the reading of a server's packet
    public static final Object FRAME_LOCK = new Object();
    /**
     * stop() is called from another thread; the loop sees it and ends after the frame it is in.
     */
    private volatile boolean running;

    /** The state the server keeps for the account. */
    public static final class Session {
        public boolean loggedIn;
        // a request is on its way to the server
        public boolean busy;
        // the screen that holds the account
        public LoginScreen login;
        public LoginScreen profile;
        // the zone list of the current map, as the server sent it
        public String[] clanList;

        public boolean isBusy() {
            return busy;
        }

        /** Keeps the account of this session on the phone. */
        public void save() {
            login.saveAccount();
        }

        public void flush() {
            Network.getInstance().flush();
        }
    }

    /** Switches of the client. */
    public static final class Options {
        // sound and music can be set up
        public boolean enabled = true;
        // skills marked locked may be used by the auto-attack
        public boolean allowLockedSkills;
    }

    public Game() {
        instance = this;
        canvas = this;
        canvasLayout = this;
        setFullScreenMode(true);
        touchMode = hasPointerEvents();
        // Every layout flag takes one value, true exactly when the phone reports pointer events.
        compactLayout = extendedMode = smallScreenMode = wideLayout = muted = guest = touchMode;
        setSize(getWidth(), getHeight());
        dragOriginX = centerX;
        dragOriginY = centerY;

        // One Session and one Options object sit under every name, so a change through one name
        // shows through all.
        netSession = sessionData = playerData = session = clanState = new Session();
        settings = config = new Options();
        menu = menuHost = contextMenu = popupMenu = screen = overlay = new ScrollMenu();
        chatBox = uiState = Dialog.getInstance();
        dialog = new DialogScreen();
        loginScreen = new LoginScreen();
        netSession.login = netSession.profile = loginScreen;
        menuScreen = panel = mainMenu = currentMenu = activeMenu = mainScreen = activeScreen = menuPanel
                = world = new MenuScreen();
    }

    public static Game getInstance() {
        return instance;
    }

    private static void setSize(int w, int h) {
        screenWidth = width = displayWidth = viewWidth = points = gold = w;
        screenHeight = height = displayHeight = viewHeight = statusY = h;
        // For an odd width the centre rounds down: 241 gives 120.
        centerX = screenOffsetX = offsetX = w / 2;
        centerY = h / 2;
        if (instance != null) {
            // The constructor sets instance before calling setSize, so cursorY is set from the
            // first size on.
            instance.cursorY = h - Screen.MARGIN;
        }
    }

    protected void sizeChanged(int w, int h) {
        setSize(w, h);
    }

    public final void start() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public final void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            try {
                // A server packet is not read halfway through a frame's update; painting happens
                // outside this lock.
                synchronized (FRAME_LOCK) {
                    frame();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs even when the frame threw, and before painting, so one-frame input never
            // carries into the next frame.
            endFrame();
            repaint();
            serviceRepaints();
            long rest = FRAME_MILLIS - (System.currentTimeMillis() - start);
            try {
                // The sleep fills the frame out to FRAME_MILLIS. A 38 ms frame sleeps 12 ms, and
                // an overrunning 60 ms frame still sleeps 5 ms.
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    /** One frame: input in, then the screen, the panels, the pop-up menu and the text dialog. */
    private void frame() {
        frameCount++;
        frameCounter = tickCount = tick = tickCounter = frameCount;
        updateKeys();
        overlay = menu;
        // the "please wait" box is gone, even when the answer closed it within a frame
        if (currentScreen != dialog) {
            netSession.busy = false;
        }
        // Screens switch by assigning currentScreen; the change is seen here at the start of the
        // next frame, which also drops the input held for the old screen.
        if (currentScreen != shownScreen) {
            screenChanged();
        }
        Screen s = currentScreen;
        if (s == null) {
            // With no screen nothing is updated, but run still calls endFrame.
            return;
        }
        if (s == dialog && underDialog instanceof GameScreen) {
            // the game goes on under a message box
            ((GameScreen) underDialog).update();
        }
        s.sync();
        if (chatBox.visible) {
            chatBox.update();
        }
        if (s instanceof GameScreen) {
            ((GameScreen) s).updateControls();
        }
        s.update();
        s.releaseMenus();
        s.sync();
        // a message box covers the panel (it is not drawn under it): the box's taps are not the
        // panel's (a press on its OK would start a drag there that holds the panel's slide-in)
        if (menuScreen.active && s != dialog) {
            // an open pop-up menu takes the keys and taps first (the panel's updateKeys drops them)
            if (!menu.active) {
                menuScreen.updateKeys();
            }
            menuScreen.update();
            menuScreen.processActions();
        }
        // A subMenu that is the main panel itself was updated above and is not updated twice.
        if (subMenu != null && subMenu != menuScreen && subMenu.active) {
            subMenu.update();
        }
        if (menu.active) {
            menu.handleInput();
            menu.animate();
        }
    }

    /** A new screen came up: remember the one before it and drop the input of the old one. */
    private static void screenChanged() {
        // The message box never becomes previousScreen, so goBack passes over it.
        if (shownScreen != dialog) {
            previousScreen = shownScreen;
        }
        shownScreen = currentScreen;
        screenName = currentScreen;
        if (currentScreen instanceof GameScreen) {
            gameScreen = (GameScreen) currentScreen;
        }
        // loggedIn follows the shown screen. It is false on the login screen and true on any
        // other, while the message box keeps the value it found.
        if (currentScreen == loginScreen) {
            loggedIn = false;
        } else if (currentScreen != dialog && currentScreen != null) {
            loggedIn = true;
        }
        netSession.loggedIn = loggedIn;
        resetKeys();
        resetPointer();
    }

    /**
     * Takes in the key and pointer events that came since the last frame, once per frame: the game
     * screen calls it again in the middle of its update, and events taken there would be cleared
     * at the end of the frame before any screen saw them (a typed key or a tap lost).
     */
    public final void updateKeys() {
        if (keysFrame == frameCount) {
            return;
        }
        keysFrame = frameCount;
        int[] codes;
        // Only the copy is made under the lock; handleKey runs after it is released, so the event
        // thread is not held while screens handle keys.
        synchronized (lock) {
            codes = takeEvents();
        }
        for (int i = 0; i < codes.length; i++) {
            // keyCode holds each code in turn while its screen handles it, then the last one until
            // endFrame zeroes it.
            keyCode = pendingKey = codes[i];
            Screen s = currentScreen;
            if (s != null) {
                s.handleKey(codes[i]);
            }
        }
    }

    /** Moves the events into the frame's state; returns the codes of the keys pressed. */
    private static int[] takeEvents() {
        // Down is applied before up, so a key pressed and released between two frames still shows
        // in keys[] for this frame and ends not held.
        for (int i = 0; i < KEY_COUNT; i++) {
            if (eventDown[i]) {
                keys[i] = true;
                heldKeys[i] = true;
                eventDown[i] = false;
            }
            if (eventUp[i]) {
                heldKeys[i] = false;
                eventUp[i] = false;
            }
        }
        // At most 16 codes arrive per frame, because keyPressed drops the rest. Their keys[]
        // entries are still set.
        int[] codes = new int[eventKeyCount];
        System.arraycopy(eventKeyCodes, 0, codes, 0, eventKeyCount);
        eventKeyCount = 0;
        if (eventPress) {
            eventPress = false;
            pointerPressed = touched = pressed = true;
            pointerDown = pointerHeld = true;
            // a fresh press not yet taken by a screen (GameScreen starts its camera drag on it)
            touchConsumed = true;
            lastPressX = pressX;
            lastPressY = pressY;
        }
        if (eventRelease) {
            eventRelease = false;
            pointerReleased = true;
            // A tap is a release whose finger never moved more than DRAG_SLOP (5 px) on either
            // axis from the press.
            pointerTapped = !dragged;
            // pointerDown lasts through the frame of the release (endFrame drops it), as the
            // screens test a whole tap inside their "pointer down" blocks
            releaseSeen = true;
        }
        // The position is copied every frame, from the last event even when none came, so it stays
        // where the finger left it.
        pointerX = touchX = eventX;
        pointerY = touchY = eventY;
        return codes;
    }

    /** What a frame saw only once: presses and releases. */
    private static void endFrame() {
        for (int i = 0; i < KEY_COUNT; i++) {
            keys[i] = false;
        }
        keyCode = 0;
        pendingKey = 0;
        if (releaseSeen) {
            releaseSeen = false;
            // pointerDown is dropped only at the end of the release frame, never in takeEvents.
            pointerDown = pointerHeld = false;
        }
        // pointerPressed stays from the press to the frame of its release: a tap on a button of
        // the game screen is pointerPressed && pointerReleased
        pointerPressed = pointerPressed && pointerDown;
        touched = pressed = false;
        pointerReleased = pointerTapped = false;
    }

    // ---- events (event thread)

    protected void keyPressed(int code) {
        // a letter code tells a full keyboard (the q..p skill keys), a digit code a keypad (the
        // 7 8 9 1 3 skill keys)
        if (code >= 'a' && code <= 'z') {
            unnamed.Language.hasFullKeyboard = true;
        } else if (code >= KEY_NUM0 && code <= KEY_NUM9) {
            numericMode = true;
        }
        synchronized (lock) {
            int k = keyIndex(code);
            if (k >= 0) {
                eventDown[k] = true;
            }
            if (eventKeyCount < eventKeyCodes.length) {
                eventKeyCodes[eventKeyCount++] = code;
            }
        }
    }

    /**
     * A repeat counts as a fresh press: keys[] is set again and the code is queued again.
     */
    protected void keyRepeated(int code) {
        keyPressed(code);
    }

    protected void keyReleased(int code) {
        synchronized (lock) {
            int k = keyIndex(code);
            if (k >= 0) {
                eventUp[k] = true;
            }
        }
    }

    protected void pointerPressed(int x, int y) {
        synchronized (lock) {
            eventPress = true;
            pressing = true;
            dragged = false;
            pressX = eventX = x;
            pressY = eventY = y;
        }
    }

    protected void pointerDragged(int x, int y) {
        synchronized (lock) {
            eventX = x;
            eventY = y;
            // Once dragged, a touch stays dragged until the next press, even if the finger comes
            // back to where it started.
            if (Math.abs(x - pressX) > DRAG_SLOP || Math.abs(y - pressY) > DRAG_SLOP) {
                dragged = true;
            }
        }
    }

    protected void pointerReleased(int x, int y) {
        synchronized (lock) {
            // a release the canvas never saw pressed (the tap on OK or Cancel of the phone's
            // text box) is no tap on the game
            if (!pressing) {
                return;
            }
            pressing = false;
            eventRelease = true;
            eventX = x;
            eventY = y;
        }
    }

    /** The phone's text box came over the canvas: a finger down on the canvas comes up there. */
    protected void hideNotify() {
        synchronized (lock) {
            pressing = false;
        }
    }

    /** The index in keys[] of a key code, or -1. */
    private int keyIndex(int code) {
        // Digits map straight to indices 0-9, so keys[2] is both the 2 key and up.
        if (code >= KEY_NUM0 && code <= KEY_NUM9) {
            return code - KEY_NUM0;
        }
        switch (code) {
        case KEY_STAR:
            return 10;
        case KEY_POUND:
            return 11;
        case -6:
        case -21:
            return 12;
        case -7:
        case -22:
            return 13;
        case -8:
        // 8 (backspace) acts as clear; 10 and 13 (line feed and carriage return) act as fire.
        case 8:
            return 14;
        case 10:
        case 13:
            return 5;
        }
        int action = 0;
        // getGameAction throws IllegalArgumentException for a code that is not a key. The action
        // then stays 0, and the method returns -1.
        try {
            action = getGameAction(code);
        } catch (IllegalArgumentException e) {
        }
        // Game actions are looked up only for codes not matched above, so a digit key is never
        // taken for a direction.
        switch (action) {
        case UP:
            return 2;
        case DOWN:
            return 8;
        case LEFT:
            return 4;
        case RIGHT:
            return 6;
        case FIRE:
            return 5;
        }
        return -1;
    }

    // ---- painting

    protected void paint(Graphics g) {
        graphics.setGraphics(g);
        GameGraphics gg = graphics;
        g.setClip(0, 0, screenWidth, screenHeight);
        Screen s = currentScreen;
        if (s == null) {
            beginFrame(gg);
            return;
        }
        try {
            // the message box covers the screen with the current colour
            gg.setColor(0x78a8d8);
            s.paint(gg);
            // Each layer leaves translation and clip as it likes; resetting them lets the next
            // layer draw in screen coordinates.
            resetView(gg);
            // the bursts rise from the bottom of the screen, over the scene
            if (fireworks && s == gameScreen) {
                FireworkEffect.render(gg);
            }
            // a dialog covers the screen: the panels behind it are not drawn over it
            if (menuScreen.active && s != dialog) {
                menuScreen.draw(gg);
                resetView(gg);
            }
            if (subMenu != null && subMenu != menuScreen && subMenu.active && s != dialog) {
                subMenu.draw(gg);
                resetView(gg);
            }
            if (menu.active && s != dialog) {
                menu.draw(gg);
                resetView(gg);
            }
            // a text prompt that is up goes over the panel, where it can be seen and used
            if (menuScreen.active && s != dialog) {
                Dialog.getActive().render(gg);
            }
            if (chatBox.visible) {
                chatBox.render(gg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Starts a frame of a screen that has no background of its own: a plain sky. */
    public static void beginFrame(GameGraphics g) {
        resetView(g);
        g.setColor(0x78a8d8);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /** The background of the game scene, under the map. */
    public static void drawScene(GameGraphics g) {
        beginFrame(g);
    }

    /** Back to screen coordinates: no translation, the whole screen as clip. */
    private static void resetView(GameGraphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void drawOverlay(GameGraphics g) {
        resetView(g);
    }

    public static void paintScene(GameGraphics g) {
        resetView(g);
    }

    /** A turning ring of eight dots around (x, y): something is loading. */
    public static void drawLoading(int x, int y, GameGraphics g) {
        // One dot is lit per frame; at 50 ms a frame, the light goes round in 400 ms.
        int lit = frameCount % 8;
        for (int i = 0; i < 8; i++) {
            // the points of a circle of radius 9, in eighths of a turn
            int dx = DOT_X[i];
            int dy = DOT_Y[i];
            g.setColor(i == lit ? 0xffffff : 0x808080);
            g.fillRect(x + dx - 1, y + dy - 1, 3, 3);
        }
    }

    private static final int[] DOT_X = {0, 6, 9, 6, 0, -6, -9, -6};
    private static final int[] DOT_Y = {-9, -6, 0, 6, 9, 6, 0, -6};

    public static void drawIcon(int x, int y, GameGraphics g) {
        drawLoading(x, y, g);
    }

    // ---- screens

    /** Shows the screen: it resets itself (Screen.resetState) and becomes the current screen. */
    public static void setScreen(Screen s) {
        // A null screen is ignored.
        if (s == null) {
            return;
        }
        s.resetState();
    }

    /** Back to the screen shown before: the one under the message box, or the last one. */
    public static void goBack() {
        if (currentScreen == dialog) {
            closeDialog();
        } else if (previousScreen != null) {
            setScreen(previousScreen);
        }
    }

    /** The player chose a character: wait for the game while the server sends the map. */
    public static void enterGame() {
        closeMenu();
        menuScreen.active = false;
        waitForServer();
    }

    /** The "please wait" box over the current screen until the server answers (5 s at most). */
    public static void waitForServer() {
        // When a box is already up, underDialog keeps the screen under it, so a box over a box
        // returns to the real screen.
        if (currentScreen != dialog) {
            underDialog = currentScreen;
        }
        dialog.onShow();
        netSession.busy = true;
    }

    /**
     * The connection was opened again and gave its key (the -27 handshake) while the account is
     * logged in: log in again with the same account.
     */
    public static void loginAgain() {
        loginScreen.login();
    }

    // ---- message boxes

    /** A message with an OK button over the current screen. */
    public static void showMessage(String text) {
        // The OK button sends CLOSE_DIALOG to this canvas, and onCommand closes the box.
        openDialog(text, null, new MenuButton(Strings.okLabel, instance, CLOSE_DIALOG, null), null);
    }

    public static void alert(String text) {
        showMessage(text);
    }

    public static void warn(String text) {
        showMessage(text);
    }

    /** A question with two buttons; each button's listener closes the box with closeDialog. */
    public static void confirm(String text, MenuButton yes, MenuButton no) {
        openDialog(text, yes, null, no);
    }

    public static void showConfirm(String text, MenuButton yes, MenuButton no) {
        confirm(text, yes, no);
    }

    public static void showConfirmDialog(String text, MenuButton yes, MenuButton no) {
        confirm(text, yes, no);
    }

    public static void showDialog(String text, MenuButton yes, MenuButton no) {
        confirm(text, yes, no);
    }

    private static void openDialog(String text, MenuButton left, MenuButton center, MenuButton right) {
        // This keeps the screen under the first box when one box replaces another.
        if (currentScreen != dialog) {
            underDialog = currentScreen;
        }
        dialog.setTextWithButtons(text, left, center, right);
        currentScreen = dialog;
        // Input is dropped so that the press that opened the box does not also work its buttons.
        clearInput();
    }

    /** Closes the message box: the screen under it comes back. */
    public static void closeDialog() {
        // This does nothing when no message box is shown.
        if (currentScreen == dialog) {
            currentScreen = underDialog;
            clearInput();
        }
    }

    public static void hidePopup() {
        closeDialog();
    }

    /** Closes the pop-up menu and the message box. */
    public static void closeMenu() {
        // A pop-up menu marked inactive is neither updated nor drawn by the frame.
        menu.active = false;
        closeDialog();
    }

    public void onCommand(int actionId, Object data) {
        // Other action ids are ignored.
        if (actionId == CLOSE_DIALOG) {
            closeDialog();
        }
    }

    // ---- the pointer

    /** True when the pointer is in the rectangle (x, y, w, h). */
    public static boolean isPointerIn(int x, int y, int w, int h) {
        // All four edges are inside, so the test covers w + 1 by h + 1 pixels: (0, 0, 10, 10)
        // accepts x = 10.
        return pointerX >= x && pointerX <= x + w && pointerY >= y && pointerY <= y + h;
    }

    public static boolean isTouchInRect(int x, int y, int w, int h) {
        return isPointerIn(x, y, w, h);
    }

    public static boolean isTouchIn(int x, int y, int w, int h) {
        return isPointerIn(x, y, w, h);
    }

    public static boolean isInside(int x, int y, int w, int h) {
        return isPointerIn(x, y, w, h);
    }

    public static boolean containsPoint(int x, int y, int w, int h) {
        return isPointerIn(x, y, w, h);
    }

    public static boolean isBlocked(int x, int y, int w, int h) {
        return isPointerIn(x, y, w, h);
    }

    // ---- clearing input once it is used

    /** Drops the keys pressed this frame and the key code. */
    public static void clearKeys() {
        for (int i = 0; i < KEY_COUNT; i++) {
            keys[i] = false;
        }
        keyCode = 0;
        pendingKey = 0;
    }

    /** Drops the keys pressed and the keys held. */
    public static void resetKeys() {
        // Held keys are dropped as well, so a key still down counts as up until it is pressed
        // again.
        clearKeys();
        for (int i = 0; i < KEY_COUNT; i++) {
            heldKeys[i] = false;
        }
    }

    /** Drops the pointer events of this frame. */
    public static void resetPointer() {
        pointerPressed = touched = pressed = false;
        pointerReleased = pointerTapped = false;
        pointerDown = pointerHeld = false;
    }

    /** Drops all input of this frame. */
    public static void clearInput() {
        resetKeys();
        resetPointer();
    }

    public static void resetKeyState() {
        resetKeys();
    }

    public static void resetTouchState() {
        resetPointer();
    }

    public static void clearTouch() {
        resetPointer();
    }

    public static void resetInput() {
        resetPointer();
    }

    public static void updateInput() {
        clearKeys();
    }

    public static void flushInput() {
        clearKeys();
    }

    public static void processInput() {
        clearKeys();
    }

    public static void requestRedraw() {
        resetPointer();
    }

    public static void startAction() {
        resetPointer();
    }

    public static void refreshHud() {
        clearKeys();
    }

    public static void refreshView() {
        resetKeys();
    }

    public static void refreshState() {
        clearInput();
    }

    public static void rebuild() {
        resetKeys();
    }

    public static void resetPath() {
        resetKeys();
    }

    public static void clearTarget() {
        clearKeys();
    }
}
