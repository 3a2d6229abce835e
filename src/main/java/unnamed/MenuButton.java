package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A command button: a caption, an action id and the data handed to its listener when it is
 * activated. A button without a listener sends its command to the game screen.
 */
public class MenuButton {

    public String caption;
    // Second caption line, drawn under the caption by list rows; empty when there is none.
    public String text = "";
    public int action;
    public Updatable listener;
    // The object handed to the listener with the action id.
    public Object param;
    // A number the owner keeps with the button (0 unless the owner sets it).
    public int data;
    public int x;
    public int y;
    /**
     * This is the default 68 by 28 size; paint centres the caption and a centred icon in it.
     */
    public int width = 68;
    public int height = 28;
    public Image back;
    public Image icon;
    public boolean centered;
    public boolean selectable = true;
    public boolean enabled = true;
    public boolean pressed;
    // The caption split into lines by the menu that shows the button.
    public String[] options;

    public MenuButton(String caption, int action) {
        this(caption, null, action, null);
    }

    public MenuButton(String caption, int action, Object param) {
        this(caption, null, action, param);
    }

    /**
     * This button has action 0 and no listener, so it reports to the game screen.
     */
    public MenuButton(String caption, int x, int y) {
        this(caption, null, 0, null);
        this.x = x;
        this.y = y;
    }

    public MenuButton(String caption, Updatable listener, int action, Object param) {
        this.caption = caption;
        this.listener = listener;
        this.action = action;
        this.param = param;
    }

    public MenuButton(String caption, Updatable listener, int action, int x, int y) {
        this(caption, listener, action, null);
        this.x = x;
        this.y = y;
    }

    /**
     * param goes to the listener unchanged, together with the action id.
     */
    public void activate() {
        if (listener != null) {
            listener.onCommand(action, param);
        } else {
            GameScreen.getInstance().onCommand(action, param);
        }
    }

    public boolean checkTouch() {
        return Screen.isTouched(this);
    }

    public void paint(GameGraphics g) {
        // An icon replaces the background and the caption entirely. When centred, its middle sits
        // on the button's centre.
        if (icon != null) {
            if (centered) {
                g.drawImage(icon, x + width / 2, y + height / 2, Anchor.anchorMiddle);
            } else {
                g.drawImage(icon, x, y, 0);
            }
            return;
        }
        Image image = back;
        if (image == null) {
            // Without its own background, the pressed image is used while pressed. If the image is
            // not loaded, only the caption is drawn.
            image = pressed ? GameScreen.imgBtnFocus : GameScreen.frameImage2;
        }
        if (image != null) {
            g.drawImage(image, x, y, 0);
        }
        if (caption != null) {
            // The caption sits on the horizontal centre, 6 pixels above the vertical middle; text
            // and options are not drawn here.
            Fonts.normal.draw(g, caption, x + width / 2, y + height / 2 - 6, 2);
        }
    }
}
