package unnamed;

import javax.microedition.lcdui.Image;

import main.Game;

/**
 * An info pop-up: a box of wrapped text lines (MenuScreen.layoutPopup sizes it). Text taller
 * than the box scrolls by the shared scrollOffset.
 */
public final class DialogManager {

    // The pop-up shown over the game screen, if any: the game screen takes no input then.
    public static DialogManager activeDialog;
    // A pop-up waiting to be shown; opening a menu drops it.
    public static DialogManager pendingDialog;
    // How far the clipped text of the pop-up is scrolled, shared by every pop-up.
    public static int scrollOffset;

    public int x;
    public int y;
    public int width;
    // The height of the box.
    public int boxWidth;
    public String[] lines;
    public Image[] icons;
    public int duration;
    public int padding;
    public int lineGap;
    // Scroll range when the text is taller than the box.
    public int overflow;
    public boolean clipped;
    public byte starSlot1;
    public int starSlot2;
    // The pop-up's button: the fire key or a tap on it runs it while the pop-up is shown.
    public MenuButton button;

    public void draw(GameGraphics g) {
        g.setColor(0x1a1a2e);
        g.fillRect(x, y, width, boxWidth);
        g.setColor(0xe0c060);
        g.drawRect(x, y, width - 1, boxWidth - 1);
        if (scrollOffset > overflow) {
            scrollOffset = overflow;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        int top = y + padding;
        if (clipped) {
            g.setClip(x + 1, y + 1, width - 2, boxWidth - 2);
            top -= scrollOffset;
        }
        for (int i = 0; i < lines.length; i++) {
            Fonts.small.draw(g, lines[i], x + 5, top + i * 12, 0);
        }
        if (icons != null) {
            int iconY = top + lines.length * 12 + lineGap;
            for (int i = 0; i < icons.length; i++) {
                g.drawImage(icons[i], x + 5 + i * 20, iconY, 0);
            }
        }
        if (clipped) {
            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        }
    }
}
