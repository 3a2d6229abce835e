package unnamed;

/**
 * Draws text wrapped to a box.
 */
public final class TextWrapper {

    /**
     * Wraps text to width and draws the lines from (x, y) down, as many as fit in height.
     */
    public static void drawWrapped(GameGraphics g, String text, int x, int y, int width, int height, Fonts font) {
        // Null text draws nothing.
        if (text == null) {
            return;
        }
        String[] lines = font.wrap(text, width);
        int lineHeight = font.lineHeight();
        // Only whole lines are drawn: a height of 30 with 12 px lines fits two, and the rest are
        // dropped.
        for (int i = 0; i < lines.length && (i + 1) * lineHeight <= height; i++) {
            font.drawString(g, lines[i], x, y + i * lineHeight, 0);
        }
    }
}
