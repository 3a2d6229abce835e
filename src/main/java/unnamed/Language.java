package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import main.Game;
import main.GameMidlet;

/**
 * A one-line text input box. Keys type into it directly on a full keyboard, or by multi-tap on
 * a phone keypad; on a touch screen a tap opens the phone's own text box (TextBoxListener hands
 * its text back through handleText).
 */
public class Language implements Updatable {

    // True on a device with a full (QWERTY) keyboard: a key code is the character typed.
    public static boolean hasFullKeyboard;
    // Shows the letter hotkeys of a full keyboard instead of the keypad digits.
    public static boolean letterHotkeys;
    // Letters of the keypad keys 0..9, in multi-tap order.
    private static final String[] KEY_LETTERS = {" 0", ".,?!1@-_:;/()'", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
    // A second press of the same key within this time picks the next letter of that key.
    private static final long TAP_DELAY = 1000L;

    // Caption drawn in the box while it is empty.
    public String text = "";
    // Prompt of the box, also the title of the phone's text box.
    public String label = "";
    public int x;
    public int y;
    public int width = 170;
    public int height = 24;
    // The box takes key input only while enabled.
    public boolean enabled = true;
    public boolean editable = true;
    public boolean masked;
    public boolean mandatory;
    public boolean wideInput;
    // Set by TextBoxListener once the phone's text box has closed.
    public boolean inputDone = true;
    // The phone's text box opened and has handed on no text yet (still set after its Cancel).
    public boolean awaitingText;
    // The button a key-driven screen focuses to reach this box.
    public MenuButton focusButton;
    // The dialog the box belongs to: submit hands the text to it.
    public Dialog dialog;
    /**
     * value is the typed text; the field text is only the caption drawn while this is empty.
     */
    private StringBuffer value = new StringBuffer();
    private int maxLength = 500;
    // 0 any text, 1 digits only.
    private int mode;
    private int lastKey = -1;
    private int tapIndex;
    private long lastTapTime;
    private int blink;

    public String getText() {
        return value.toString();
    }

    public void setText(String s) {
        value.setLength(0);
        if (s != null) {
            value.append(s);
        }
        // Any new text ends a pending multi-tap, so the next key press cannot overwrite the last
        // character of it.
        lastKey = -1;
    }

    public void setMaxLength(int length) {
        // A shorter limit cuts the current text; a negative length makes setLength throw.
        maxLength = length;
        if (value.length() > maxLength) {
            value.setLength(maxLength);
        }
    }

    /**
     * Empties the box and drops what its last opener set (digits only, a length, a mask), so the
     * next opener starts from its own.
     */
    public void clear() {
        setText("");
        setMode(0);
        maxLength = 500;
        // label, text, dialog and focusButton are kept; only the opener's input rules are reset.
        masked = wideInput = false;
    }

    public void setMode(int mode) {
        this.mode = mode;
        lastKey = -1;
    }

    public void setInputMode(int mode) {
        setMode(mode);
    }

    /**
     * Sets the input mode and makes the button that focuses the box; activating it opens the
     * phone's text box.
     */
    public void setFocus(int mode) {
        setMode(mode);
        // Action 1 is the id onCommand answers by opening the phone's text box.
        focusButton = new MenuButton(text, this, 1, null);
        focusButton.x = x;
        focusButton.y = y;
        focusButton.width = width;
        focusButton.height = height;
    }

    public void onCommand(int actionId, Object data) {
        if (actionId == 1) {
            open();
        }
    }

    /**
     * Opens the phone's text box over the game. OK hands the text back through handleText.
     */
    public void open() {
        // Digit mode maps to NUMERIC, and masking adds PASSWORD on top of either mode.
        int constraints = mode == 1 ? TextField.NUMERIC : TextField.ANY;
        if (masked) {
            constraints |= TextField.PASSWORD;
        }
        // The current text must fit maxLength and the constraints, for example digits only under
        // NUMERIC, or the TextBox constructor throws; setText itself does not limit length.
        TextBox box = new TextBox(label, getText(), maxLength, constraints);
        box.addCommand(new Command(Strings.okLabel, Command.OK, 0));
        box.addCommand(new Command(Strings.cancelLabel, Command.CANCEL, 1));
        box.setCommandListener(new TextBoxListener(this, box));
        // These are set before the display switches; TextBoxListener sets inputDone again when the
        // box closes.
        inputDone = false;
        awaitingText = true;
        Display.getDisplay(GameMidlet.instance).setCurrent(box);
    }

    public void openTextBox() {
        open();
    }

    /**
     * The text typed in the phone's text box replaces the box's text and is submitted.
     */
    public void handleText(String s) {
        setText(s);
        // setText does not apply the limit, so the returned text is cut to maxLength here before
        // it is submitted.
        if (maxLength < value.length()) {
            value.setLength(maxLength);
        }
        submit();
    }

    public void submit() {
        if (dialog != null) {
            dialog.submit();
        }
    }

    /**
     * Types the key into the box. Backspace (8) and the clear key (-8) delete the last
     * character; Enter (10, 13) and the fire key (-5) submit. On a keypad the digit keys type
     * letters by multi-tap, except in digit mode.
     */
    public void handleKey(int keyCode) {
        if (!editable) {
            return;
        }
        if (keyCode == 8 || keyCode == -8) {
            if (value.length() > 0) {
                value.setLength(value.length() - 1);
            }
            // Any edit ends the multi-tap, so the next digit starts a new letter.
            lastKey = -1;
            return;
        }
        if (keyCode == 10 || keyCode == 13 || keyCode == -5) {
            lastKey = -1;
            submit();
            return;
        }
        // Other control codes and negative codes (soft keys, arrows) type nothing.
        if (keyCode < 32) {
            return;
        }
        boolean digit = keyCode >= '0' && keyCode <= '9';
        // In digit mode, letters and symbols are dropped.
        if (mode == 1) {
            if (digit) {
                append((char) keyCode);
            }
            return;
        }
        // On a full keyboard the key code is the character itself, and digits type as digits.
        if (hasFullKeyboard || !digit) {
            append((char) keyCode);
            return;
        }
        // The key's digit picks its letters: '2' gives "abc2".
        String letters = KEY_LETTERS[keyCode - '0'];
        long now = System.currentTimeMillis();
        // Pressing 2 within a second each time types a, then b, then c, then 2, then a again. An
        // empty box always starts a new letter.
        if (keyCode == lastKey && now - lastTapTime < TAP_DELAY && value.length() > 0) {
            tapIndex = (tapIndex + 1) % letters.length();
            value.setCharAt(value.length() - 1, letters.charAt(tapIndex));
        } else {
            tapIndex = 0;
            append(letters.charAt(0));
        }
        // This is set after append, which clears lastKey, so the next press of the same key can
        // cycle.
        lastKey = keyCode;
        lastTapTime = now;
    }

    private void append(char c) {
        // A plain append ends any multi-tap. At maxLength the character is dropped.
        lastKey = -1;
        if (value.length() < maxLength) {
            value.append(c);
        }
    }

    /**
     * Ends a pending multi-tap, so the next press starts a new letter.
     */
    public void refresh() {
        lastKey = -1;
        blink = 0;
    }

    /**
     * Blinks the caret; on a touch screen a tap on the box opens the phone's text box.
     */
    public void update() {
        // blink counts update calls: the caret shows for 8 calls, then hides for 8.
        blink++;
        if (editable && Game.touchMode && Game.pointerPressed && Game.isPointerIn(x, y, width, height)) {
            // The press is used up here, so the same tap does not open the box again.
            Game.pointerPressed = false;
            open();
        }
    }

    public void draw(GameGraphics g) {
        // A disabled box is drawn grey and shows no caret.
        g.setColor(enabled ? 0xffffff : 0xd0d0d0);
        g.fillRect(x, y, width, height);
        g.setColor(0);
        // drawRect covers width + 1 pixels, hence the - 1 to stay inside the filled box.
        g.drawRect(x, y, width - 1, height - 1);
        String shown = getText();
        if (masked) {
            // A masked box shows one star per character, so the caret still lands after the hidden
            // text.
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < shown.length(); i++) {
                stars.append('*');
            }
            shown = stars.toString();
        }
        // An empty box shows its caption.
        Fonts.normal.draw(g, shown.length() == 0 ? text : shown, x + 4, y + (height - 12) / 2, 0);
        if (enabled && blink / 8 % 2 == 0) {
            // The caret sits one pixel past the end of the text, which starts at x + 4.
            int caretX = x + 5 + Fonts.normal.stringWidth(shown);
            g.fillRect(caretX, y + 4, 1, height - 8);
        }
    }

    public void render(GameGraphics g) {
        draw(g);
    }
}
