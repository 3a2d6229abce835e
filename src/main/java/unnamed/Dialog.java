package unnamed;

import java.util.Vector;

import main.Game;

/**
 * A text-input dialog: a title, a line of text, an input box and two buttons. OK (or Enter)
 * hands the typed text and the title to the owner's onEvent; the owner hides the dialog. The
 * shared instance is the chat window of the game screen; screens make their own for their
 * prompts.
 */
public class Dialog implements Updatable {

    private static Dialog instance;
    // Every dialog made, so the one on screen can be found and drawn.
    private static Vector dialogs = new Vector();

    public String title = "";
    // A line of text shown under the title.
    public String text = "";
    public boolean visible;
    // Set when the dialog was closed with its cancel button.
    public boolean dismissed;
    // Gets onEvent(typed text, title) when the text is submitted.
    public Listener owner;
    // The game screen the chat window belongs to.
    public GameScreen screen;
    // The entity the text is meant for, if any.
    public Object target;
    public Language input = new Language();
    // Other names the screens use for the input box (the same object).
    public final Language textField = input;
    public final Language panel = input;
    public MenuButton leftButton;
    public MenuButton rightButton;

    public Dialog() {
        input.dialog = this;
        // The box is centred across and sits 35 px above the bottom edge. The input box's size has
        // to be set before this runs.
        input.x = (Game.screenWidth - input.width) / 2;
        input.y = Game.screenHeight - 35 - input.height;
        // Nothing in this class removes a dialog, so getActive scans every one ever made.
        dialogs.addElement(this);
    }

    public static Dialog getInstance() {
        // Made lazily. init runs only here, so the shared buttons are built once.
        if (instance == null) {
            instance = new Dialog();
            instance.init();
        }
        return instance;
    }

    public static Dialog current() {
        return getInstance();
    }

    /**
     * The dialog on screen: the first visible one, else the shared instance.
     */
    public static Dialog getActive() {
        // Creation order decides: when several are visible, the earliest made wins.
        for (int i = 0; i < dialogs.size(); i++) {
            Dialog dialog = (Dialog) dialogs.elementAt(i);
            if (dialog.visible) {
                return dialog;
            }
        }
        return getInstance();
    }

    /**
     * Makes the OK and cancel buttons and places them under the input box.
     */
    public void init() {
        // Action ids 1 and 2 are the ones onCommand tests: 1 submits and 2 cancels.
        leftButton = new MenuButton(Strings.okLabel, this, 1, null);
        rightButton = new MenuButton(Strings.cancelLabel, this, 2, null);
        layout();
    }

    /**
     * Rebuilds both buttons, replacing any made before.
     */
    public void open() {
        init();
    }

    /**
     * Places the buttons under the input box, OK on the left and cancel on the right.
     */
    public void layout() {
        if (leftButton == null) {
            return;
        }
        int buttonY = input.y + input.height + 4;
        // Pinned to the bottom edge when the buttons would otherwise fall off the screen.
        if (buttonY + leftButton.height > Game.screenHeight) {
            buttonY = Game.screenHeight - leftButton.height;
        }
        leftButton.x = input.x;
        leftButton.y = buttonY;
        rightButton.x = input.x + input.width - rightButton.width;
        rightButton.y = buttonY;
    }

    /**
     * Opens the shared dialog as the chat window, typing the key that opened it.
     */
    public void openKeyInput(int keyCode, Listener listener, String title) {
        owner = listener;
        this.title = title;
        text = "";
        input.label = title;
        input.setMode(0);
        input.masked = false;
        input.setText("");
        dismissed = false;
        visible = true;
        layout();
        // In touch mode the device text box opens. With keys, a printable code (32 or more)
        // becomes the first typed character.
        if (Game.touchMode) {
            input.open();
        } else if (keyCode >= 32) {
            input.handleKey(keyCode);
        }
    }

    public void setText(String s) {
        text = s;
    }

    public void handleKey(int keyCode) {
        input.handleKey(keyCode);
    }

    public void onKey(int keyCode) {
        handleKey(keyCode);
    }

    public void update() {
        // The phone's text box closed with Cancel: the dialog closes as with its own cancel button.
        if (input.inputDone && input.awaitingText) {
            // Cleared first so the next update does not cancel a second time.
            input.awaitingText = false;
            onCommand(2, null);
        }
        input.update();
    }

    /**
     * Hands the typed text and the title to the owner.
     */
    public void submit() {
        // Cleared first so that update does not treat the finished input as a cancel.
        input.awaitingText = false;
        if (owner != null) {
            owner.onEvent(input.getText(), title);
        }
        // the owner hides the dialog once it took the text: the box is done with it
        if (!visible) {
            input.clear();
        }
    }

    public void onCommand(int actionId, Object data) {
        if (actionId == 1) {
            submit();
        } else if (actionId == 2) {
            visible = false;
            dismissed = true;
            input.clear();
        }
    }

    public void render(GameGraphics g) {
        if (!visible) {
            return;
        }
        int top = input.y - 30;
        g.setColor(0xe7dfd2);
        g.fillRect(input.x - 6, top, input.width + 12, Game.screenHeight - top);
        Fonts.normal.draw(g, title, input.x, top + 2, 0);
        if (text != null && text.length() > 0) {
            Fonts.normal.draw(g, text, input.x, top + 15, 0);
        }
        input.draw(g);
        // Only leftButton is checked, since init makes both buttons together.
        if (leftButton != null) {
            leftButton.paint(g);
            rightButton.paint(g);
        }
    }
}
