package unnamed;

import main.Game;

/**
 * Base of every full screen that main.Game shows (login, character select, the game, overlays).
 * Game calls, once per frame: update() for input, releaseMenus() for the screen's own logic and
 * paint(g) to draw; handleKey(code) once per key press. A screen has up to three command buttons
 * (left, middle, right) that the base class draws and fires by soft key, fire key or tap.
 */
public abstract class Screen {

    // Height kept free at the bottom for the command buttons.
    public static int MARGIN = 30;
    // Extra lift of bottom panels over the command buttons.
    public static int panelOffset = 0;
    // Height of one text row in a form.
    public static int rowHeight = 24;
    // The HUD button held down this frame (5 fire, 10, 13 right soft, 15, 20), -1 for none.
    // pressedKey and screenId are the same value, copied by sync() every frame.
    public static int pendingCommand = -1;
    public static int pressedKey = -1;
    public static int screenId = -1;

    public MenuButton leftButton;
    public MenuButton middleButton;
    public MenuButton rightButton;
    // Other names of the three buttons; sync() keeps each group equal to whichever was set last.
    public MenuButton softLeft;
    public MenuButton softRight;
    public MenuButton rootItem;
    public MenuButton backButton;
    public MenuButton selectedItem;
    public MenuButton pendingMenu;
    // The button of a text field that has the key focus (drawn by the field).
    public MenuButton focusedButton;
    // The music player of this screen, or null.
    public Object music;

    /**
     * Values at the last sync(); a name that differs from them was written since then.
     */
    private MenuButton lastLeft;
    private MenuButton lastMiddle;
    private MenuButton lastRight;

    /** True when the button is on screen under a finished tap (or under the finger, which marks it pressed). */
    public static boolean isTouched(MenuButton button) {
        // Outside touch mode nothing counts as touched, and pressed keeps its old value.
        if (button == null || !Game.touchMode) {
            return false;
        }
        boolean inside = Game.isPointerIn(button.x, button.y, button.width, button.height);
        // Set on every call, so the button shows pressed only while the finger is down inside it.
        button.pressed = inside && Game.pointerDown;
        // A tap counts only when released inside the button; moving out before release cancels it.
        return inside && Game.pointerReleased;
    }

    public static boolean isOnScreen(MenuButton button) {
        return isTouched(button);
    }

    public static boolean isTapped(MenuButton button) {
        return isTouched(button);
    }

    public boolean isPressed(MenuButton button) {
        return isTouched(button);
    }

    /** Shows this screen: it becomes Game.currentScreen. */
    public void onEnter() {
        Game.currentScreen = this;
        // Clears held keys so the press that switched screens does not act on the new one.
        Game.clearKeys();
    }

    /** Called by Game.setScreen; subclasses reset their state here and call super. */
    public void resetState() {
        onEnter();
    }

    /** Per-frame input: fires the command buttons by soft key, fire key or tap. */
    public void update() {
        // Each fire clears its key and the pending release, so one press fires at most one button:
        // left first, then right, then middle.
        if (leftButton != null && (Game.keys[12] || isTouched(leftButton))) {
            Game.keys[12] = false;
            Game.pointerReleased = false;
            leftButton.activate();
        }
        if (rightButton != null && (Game.keys[13] || isTouched(rightButton))) {
            Game.keys[13] = false;
            Game.pointerReleased = false;
            rightButton.activate();
        }
        if (middleButton != null && (Game.keys[5] || isTouched(middleButton))) {
            Game.keys[5] = false;
            Game.pointerReleased = false;
            middleButton.activate();
        }
    }

    /** Per-frame logic of the screen. */
    public void releaseMenus() {
        refresh();
    }

    public void refresh() {
    }

    /** One key press (the raw key code). */
    public void handleKey(int key) {
        handleInput(key);
    }

    public void handleInput(int key) {
        keyDown(key);
    }

    public void keyDown(int key) {
    }

    public void paint(GameGraphics g) {
        render(g);
    }

    /** Draws the command buttons; one the screen has not placed goes over its soft key. */
    public void render(GameGraphics g) {
        if (leftButton != null) {
            place(leftButton, 0);
            leftButton.paint(g);
        }
        if (middleButton != null) {
            // Centred: a 60 px button on a 240 px screen goes to x 90.
            place(middleButton, (Game.screenWidth - middleButton.width) / 2);
            middleButton.paint(g);
        }
        if (rightButton != null) {
            place(rightButton, Game.screenWidth - rightButton.width);
            rightButton.paint(g);
        }
    }

    private static void place(MenuButton button, int x) {
        // A button at 0,0 counts as not placed; one the screen placed itself is never moved.
        if (button.x == 0 && button.y == 0) {
            button.x = x;
            button.y = Game.screenHeight - button.height;
        }
    }

    /** Joins the button names: the name written since the last call wins for its group. */
    public final void sync() {
        // A changed leftButton wins; otherwise softLeft's value is taken, so a write to either
        // carries over.
        MenuButton b = leftButton != lastLeft ? leftButton : softLeft;
        leftButton = softLeft = lastLeft = b;
        // When several names changed, rightButton wins, then softRight, then rootItem.
        if (rightButton != lastRight) {
            b = rightButton;
        } else if (softRight != lastRight) {
            b = softRight;
        } else {
            b = rootItem;
        }
        rightButton = softRight = rootItem = lastRight = b;
        // Middle group order: middleButton, backButton, selectedItem, then pendingMenu.
        if (middleButton != lastMiddle) {
            b = middleButton;
        } else if (backButton != lastMiddle) {
            b = backButton;
        } else if (selectedItem != lastMiddle) {
            b = selectedItem;
        } else {
            b = pendingMenu;
        }
        middleButton = backButton = selectedItem = pendingMenu = lastMiddle = b;
        pressedKey = screenId = pendingCommand;
    }
}
