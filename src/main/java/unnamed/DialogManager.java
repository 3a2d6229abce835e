package unnamed;

import javax.microedition.lcdui.Font;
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
    public int boxHeight;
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

    // The colours of the pop-up builders' "|c|" line marks (MenuScreen: 0 the name, 7 a missing
    // requirement ...), light on the dark box; a line without a mark takes the last one.
    private static final int[] MARK_COLOURS = {0xffffff, 0xc8c8c8, 0x60d060, 0xff6060, 0x80e080,
            0x80c0ff, 0xffd040, 0xff4040, 0xd080ff};
    /**
     * One font per mark colour, built once. A mark 0-8 indexes it directly.
     */
    private static final Fonts[] MARK_FONTS = new Fonts[MARK_COLOURS.length];

    static {
        for (int i = 0; i < MARK_COLOURS.length; i++) {
            MARK_FONTS[i] = new Fonts(MARK_COLOURS[i], Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
    }

    /** One line: "|c|" and an optional style mark "s|" give its colour, "--" is a rule. */
    private void drawLine(GameGraphics g, String line, int lineY) {
        if (line.equals("--")) {
            g.setColor(0xe0c060);
            g.fillRect(x + 5, lineY + 5, width - 10, 1);
            return;
        }
        // Only one digit 0-8 between bars counts as a mark. "|9|" or "|ab|" is drawn as plain
        // text.
        if (line.length() > 2 && line.charAt(0) == '|' && line.charAt(2) == '|'
                && line.charAt(1) >= '0' && line.charAt(1) <= '8') {
            mark = line.charAt(1) - '0';
            line = line.substring(3);
            // The style mark is stripped but not used: every line is drawn in plain small text.
            if (line.length() > 1 && line.charAt(1) == '|' && Character.isDigit(line.charAt(0))) {
                line = line.substring(2);
            }
        }
        MARK_FONTS[mark].draw(g, line, x + 5, lineY, 0);
    }

    private int mark = 1;

    public void draw(GameGraphics g) {
        // Reset each draw, so unmarked lines before any mark take colour 1 rather than what the
        // last pop-up ended on.
        mark = 1;
        // the box stands left of the panel's list: the list's clip must not cut it
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), Game.screenWidth, Game.screenHeight);
        g.setColor(0x1a1a2e);
        g.fillRect(x, y, width, boxHeight);
        g.setColor(0xe0c060);
        g.drawRect(x, y, width - 1, boxHeight - 1);
        // Clamped on every draw because scrollOffset is shared: an offset left by a taller pop-up
        // is cut to this one's range. Overflow 24 with offset 40 gives 24.
        if (scrollOffset > overflow) {
            scrollOffset = overflow;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        int top = y + padding;
        if (clipped) {
            g.setClip(x + 1, y + 1, width - 2, boxHeight - 2);
            top -= scrollOffset;
        }
        for (int i = 0; i < lines.length; i++) {
            // Lines are 12 px apart, whatever the font's height.
            drawLine(g, lines[i], top + i * 12);
        }
        if (icons != null) {
            // Icons form one row under the text, 20 px apart.
            int iconY = top + lines.length * 12 + lineGap;
            for (int i = 0; i < icons.length; i++) {
                g.drawImage(icons[i], x + 5 + i * 20, iconY, 0);
            }
        }
        if (clipped) {
            // Sets the whole-screen clip, not the clip that was in force before draw.
            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        }
    }
}
