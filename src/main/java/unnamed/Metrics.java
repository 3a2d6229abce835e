package unnamed;

import main.Game;

/**
 * Sizes and boxes shared by the dialogs and menus: the soft-key bar at the bottom of the screen
 * and the panels drawn behind text.
 */
public final class Metrics {

    /**
     * This is the fill colour of menu frames and bottom panels.
     */
    private static final int PANEL = 0xf5ecd7;

    // Height of the soft-key bar at the bottom of the screen.
    public static int barHeight = 28;

    /**
     * The box behind a dialog's text.
     */
    public static void drawBox(int x, int y, int w, int h, GameGraphics g) {
        Painter.drawPanel(g, x, y, w, h, 0xffffff, true);
    }

    /**
     * The frame of a menu panel.
     */
    public static void drawFrame(int x, int y, int w, int h, GameGraphics g) {
        Painter.drawPanel(g, x, y, w, h, PANEL, false);
    }

    /**
     * A panel from y down to the bottom of the screen. title, when it is not null, is written
     * at its top.
     */
    public static void drawPanel(GameGraphics g, int x, int y, int w, Object title) {
        // The height runs to the bottom of the screen: on a 320-high screen, y 100 gives 220.
        Painter.drawPanel(g, x, y, w, Game.screenHeight - y, PANEL, true);
        if (title != null) {
            Fonts.title.drawString(g, title.toString(), x + w / 2, y + 4, 2);
        }
    }

    /**
     * Places the soft buttons in the bar at the bottom (left, centre, right) and paints them.
     * Any of them may be null; the centre one is a MenuButton when given.
     */
    public static void drawButtons(GameGraphics g, MenuButton left, Object center, MenuButton right) {
        // This is the top of the bar; with barHeight 28 on a 320-high screen it is 292.
        int y = Game.screenHeight - barHeight;
        if (left != null) {
            // Positions are written on every paint and replace any x and y the buttons had.
            left.x = 0;
            left.y = y;
            left.paint(g);
        }
        // A null centre, or one that is not a MenuButton, is drawn as nothing.
        if (center instanceof MenuButton) {
            MenuButton button = (MenuButton) center;
            // The centre button is centred horizontally.
            button.x = (Game.screenWidth - button.width) / 2;
            button.y = y;
            button.paint(g);
        }
        if (right != null) {
            // The right button sits flush against the right screen edge.
            right.x = Game.screenWidth - right.width;
            right.y = y;
            right.paint(g);
        }
    }
}
