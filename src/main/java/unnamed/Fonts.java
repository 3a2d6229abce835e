/*
 * Wraps a system device font in one fixed colour and offers many named static instances, grouped
 * by colour and style, where each name is its own object with the same settings as the others in
 * its group. drawString sets the font and colour on the underlying Graphics, draws each line of
 * the text one font height under the one before, then puts the caller's colour back. The shadow
 * overloads draw the same text twice, the shadow first. wrap splits text into lines that fit a
 * pixel width, for callers that draw one line at a time. The measuring methods return the wrapped
 * font's own height and string width.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A device font in one colour. Text is drawn with its top at y; the align argument is 0 for left,
 * 1 for right and 2 for centre at x. Text with line breaks is drawn one line under the other.
 */
public final class Fonts {

    /**
     * Colours in 0xRRGGBB form, as Graphics.setColor takes them; each group of fonts below shares
     * one of them.
     */
    private static final int TEXT = 0x3b2a17;
    private static final int TITLE = 0x7a1e00;
    private static final int HIGHLIGHT = 0x0046b4;
    private static final int NUMBER = 0xa05a00;
    private static final int WARNING = 0xd20000;
    private static final int POSITIVE = 0x007800;
    private static final int DIM = 0x808080;
    private static final int LIGHT = 0xffffff;
    private static final int SHADOW = 0x000000;

    // Text on the light panels
    public static Fonts normal = new Fonts(TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Each alias is a separate object with the same colour, style and size as normal, so they draw
     * and measure alike.
     */
    public static Fonts normalFont = new Fonts(TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts plain = new Fonts(TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts regular = new Fonts(TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts body = new Fonts(TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts bodyFont = new Fonts(TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts small = new Fonts(TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts smallFont = new Fonts(TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts tiny = new Fonts(TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts medium = new Fonts(TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts mediumFont = new Fonts(TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts info = new Fonts(TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts label = new Fonts(TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts menu = new Fonts(TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts caption = new Fonts(TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts status = new Fonts(TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts buttonFont = new Fonts(TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts dialogFont = new Fonts(TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts fontDetail = new Fonts(TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts fontPlain = new Fonts(TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts fallback = new Fonts(TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts fontAlt = new Fonts(TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts labelFont = new Fonts(TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts wrapFont = new Fonts(TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // Bigger text
    public static Fonts large = new Fonts(TEXT, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static Fonts largeFont = new Fonts(TEXT, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    // Titles and headers
    public static Fonts title = new Fonts(TITLE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static Fonts titleFont = new Fonts(TITLE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static Fonts header = new Fonts(TITLE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static Fonts fHeader = new Fonts(TITLE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static Fonts fontTitle = new Fonts(TITLE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static Fonts bold = new Fonts(TITLE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static Fonts fontBold = new Fonts(TITLE, Font.STYLE_BOLD, Font.SIZE_SMALL);

    // Selected or highlighted text
    public static Fonts highlight = new Fonts(HIGHLIGHT, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static Fonts highlightFont = new Fonts(HIGHLIGHT, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static Fonts hilite = new Fonts(HIGHLIGHT, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static Fonts fontHighlight = new Fonts(HIGHLIGHT, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static Fonts selectedFont = new Fonts(HIGHLIGHT, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static Fonts accent = new Fonts(HIGHLIGHT, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static Fonts fontAccent = new Fonts(HIGHLIGHT, Font.STYLE_BOLD, Font.SIZE_SMALL);

    // Prices and numbers
    public static Fonts price = new Fonts(NUMBER, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts numberFont = new Fonts(NUMBER, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts valueFont = new Fonts(NUMBER, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts fontNumber = new Fonts(NUMBER, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts countFont = new Fonts(NUMBER, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts fontCount = new Fonts(NUMBER, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // Warnings and losses
    public static Fonts warning = new Fonts(WARNING, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts alertFont = new Fonts(WARNING, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts negative = new Fonts(WARNING, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts negativeStat = new Fonts(WARNING, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // Gains and good news
    public static Fonts positive = new Fonts(POSITIVE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts success = new Fonts(POSITIVE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts stat = new Fonts(POSITIVE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // Greyed out text and hints
    public static Fonts disabled = new Fonts(DIM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts disabledFont = new Fonts(DIM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts fontDim = new Fonts(DIM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts hint = new Fonts(DIM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts dimFont = new Fonts(DIM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // Text over the map and the HUD
    public static Fonts fontName = new Fonts(LIGHT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts fontText = new Fonts(LIGHT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts fontSmall = new Fonts(LIGHT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts fontTimer = new Fonts(LIGHT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts fontCaption = new Fonts(LIGHT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts fontMessage = new Fonts(LIGHT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts lineFont = new Fonts(LIGHT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts iconFont = new Fonts(LIGHT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts tickerFont = new Fonts(LIGHT, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // Shadows drawn one pixel under another font's text
    public static Fonts normalColor = new Fonts(SHADOW, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts shadowColor = new Fonts(SHADOW, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts titleColor = new Fonts(SHADOW, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Fonts normalStyle = new Fonts(SHADOW, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Both are final and set once in the constructor, so a Fonts never changes colour or face
     * after it is made.
     */
    private final Font font;
    private final int color;

    public Fonts(int color, int style, int size) {
        this.color = color;
        // The device picks the real pixels for FACE_SYSTEM at this style and size, so heights and
        // widths can differ between phones.
        this.font = Font.getFont(Font.FACE_SYSTEM, style, size);
    }

    public final int getHeight() {
        // lineHeight() returns the same value; drawString also uses it as the step between lines.
        return font.getHeight();
    }

    public final int lineHeight() {
        return font.getHeight();
    }

    public final int stringWidth(String text) {
        // getWidth and measure return this same width.
        return font.stringWidth(text);
    }

    public final int getWidth(String text) {
        return font.stringWidth(text);
    }

    public final int measure(String text) {
        return font.stringWidth(text);
    }

    public final void drawString(GameGraphics g, String text, int x, int y, int align) {
        // Null text draws nothing, while wrap treats null as an empty string.
        if (text == null) {
            return;
        }
        Graphics graphics = g.getGraphics();
        // The caller's colour is saved so that it is restored once every line has been drawn.
        int oldColor = graphics.getColor();
        graphics.setFont(font);
        graphics.setColor(color);
        // align 1 gives TOP|RIGHT and 2 gives TOP|HCENTER. Any other value, 0 included, gives
        // TOP|LEFT, so x is the left edge of each line.
        int anchor = Graphics.TOP | (align == 1 ? Graphics.RIGHT : align == 2 ? Graphics.HCENTER : Graphics.LEFT);
        int start = 0;
        int lineY = y;
        int end;
        // For "ab\ncd" this draws "ab" at y and "cd" at y + height. A trailing '\n' makes the last
        // drawn line empty.
        while ((end = text.indexOf('\n', start)) >= 0) {
            graphics.drawString(text.substring(start, end), x, lineY, anchor);
            lineY += font.getHeight();
            start = end + 1;
        }
        graphics.drawString(text.substring(start), x, lineY, anchor);
        graphics.setColor(oldColor);
    }

    /**
     * Draws the text in the shadow font one pixel down and right first, then in this font.
     */
    public final void drawString(GameGraphics g, String text, int x, int y, int align, Fonts shadow) {
        // The shadow is drawn first so that the main text lies over it. A null shadow draws only
        // the main text.
        if (shadow != null) {
            shadow.drawString(g, text, x + 1, y + 1, align);
        }
        drawString(g, text, x, y, align);
    }

    public final void draw(GameGraphics g, String text, int x, int y, int align) {
        drawString(g, text, x, y, align);
    }

    public final void draw(GameGraphics g, String text, int x, int y, int align, Fonts shadow) {
        drawString(g, text, x, y, align, shadow);
    }

    public final void drawText(GameGraphics g, String text, int x, int y, int align) {
        drawString(g, text, x, y, align);
    }

    public final void drawText(GameGraphics g, String text, int x, int y, int align, Fonts shadow) {
        drawString(g, text, x, y, align, shadow);
    }

    public final void drawLabel(GameGraphics g, String text, int x, int y, int align, Fonts shadow) {
        drawString(g, text, x, y, align, shadow);
    }

    /**
     * Breaks text into lines no wider than width: at line breaks, between words, and inside a
     * word that is wider than a whole line.
     */
    public final String[] wrap(String text, int width) {
        // The lines are collected in a Vector and copied into an array at the end, so the result
        // has exactly as many entries as lines were produced.
        Vector lines = new Vector();
        if (text == null) {
            // Null becomes "", which still gives one empty line, so the result is never an empty
            // array.
            text = "";
        }
        int start = 0;
        while (true) {
            // Each '\n' ends a paragraph that wraps on its own. Two '\n' in a row give an empty
            // paragraph and so an empty line.
            int end = text.indexOf('\n', start);
            String paragraph = end < 0 ? text.substring(start) : text.substring(start, end);
            wrapParagraph(paragraph, width, lines);
            if (end < 0) {
                break;
            }
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public final String[] splitToWidth(String text, int width) {
        return wrap(text, width);
    }

    /**
     * Greedy wrapping: words join the current line while the joined text fits. The first word that
     * does not fit moves the line into lines and starts the next one.
     */
    private void wrapParagraph(String paragraph, int width, Vector lines) {
        String line = "";
        int pos = 0;
        int length = paragraph.length();
        while (pos < length) {
            // Only spaces split words. With two spaces in a row the word between them is "", which
            // adds a trailing space to the current line.
            int space = paragraph.indexOf(' ', pos);
            String word = space < 0 ? paragraph.substring(pos) : paragraph.substring(pos, space);
            pos = space < 0 ? length : space + 1;
            String candidate = line.length() == 0 ? word : line + " " + word;
            // Widths are measured on the joined candidate, space included, not summed word by
            // word.
            if (font.stringWidth(candidate) <= width) {
                line = candidate;
                continue;
            }
            // A line is empty only at the start of a paragraph, when the first word alone is too
            // wide. Nothing is flushed then, so no blank line appears.
            if (line.length() > 0) {
                lines.addElement(line);
            }
            // A word wider than the line is cut into pieces that fit.
            while (word.length() > 1 && font.stringWidth(word) > width) {
                // Tries the longest prefix first and shortens it one character at a time. The cut
                // never goes below 1, so even a character wider than the line comes off as a piece
                // of its own and the loop always moves on. Example: a 10-character word at 6 px
                // per character and width 30 takes cut 9 down to 5, then emits "12345" and keeps
                // "67890".
                int cut = word.length() - 1;
                while (cut > 1 && font.stringWidth(word.substring(0, cut)) > width) {
                    cut--;
                }
                lines.addElement(word.substring(0, cut));
                word = word.substring(cut);
            }
            // The leftover piece of the word starts the next line, which later words may still
            // join if they fit.
            line = word;
        }
        // The last line is always added, even when it is empty, so each paragraph gives at least
        // one line.
        lines.addElement(line);
    }
}
