/*
 * Shows the rows the server sent as a scrolling list with one highlighted row. update moves the
 * selection with keys 2 and 8, then shifts firstRow so the selection stays inside the visible
 * window. paint draws only that window and highlights the selected row. The back button, action 1,
 * returns control to the game screen.
 */
package unnamed;

import main.Game;

/**
 * A screen that lists the entries the server sent (requested with Network.requestList); the
 * keys 2 and 8 or a drag scroll it, the back button returns to the game.
 */
public final class ListScreen extends Screen implements Updatable {

    // The rows to show (String), filled from the server's answer.
    public static ItemList entries = new ItemList("listScreen");
    /**
     * The single shared screen, created on the first getInstance call.
     */
    private static ListScreen instance;
    private int selected;
    private int firstRow;

    public static ListScreen getInstance() {
        if (instance == null) {
            instance = new ListScreen();
        }
        return instance;
    }

    public ListScreen() {
        leftButton = new MenuButton(Strings.backLabel, this, 1, null);
    }

    public void open() {
        // A new list starts at the top, even if the last one was scrolled.
        selected = 0;
        firstRow = 0;
        Game.setScreen(this);
    }

    public void onCommand(int actionId, Object data) {
        if (actionId == 1) {
            GameScreen.getInstance().resetState();
        }
    }

    private int visibleRows() {
        // Integer division leaves out a partly fitting last row.
        return (Game.screenHeight - MARGIN - 20) / rowHeight;
    }

    public void update() {
        if (Game.keys[2] && selected > 0) {
            selected--;
        } else if (Game.keys[8] && selected < entries.size() - 1) {
            selected++;
        }
        // The press is cleared so the same key is not read again.
        if (Game.keys[2] || Game.keys[8]) {
            Game.clearKeys();
        }
        if (selected < firstRow) {
            firstRow = selected;
        }
        // For example, with 5 visible rows, firstRow 0 and selected 5, firstRow becomes 5 - 5 + 1
        // = 1.
        if (selected >= firstRow + visibleRows()) {
            firstRow = selected - visibleRows() + 1;
        }
        super.update();
    }

    public void paint(GameGraphics g) {
        g.setColor(0x10203a);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        int rows = visibleRows();
        for (int i = firstRow; i < entries.size() && i < firstRow + rows; i++) {
            int rowY = 10 + (i - firstRow) * rowHeight;
            if (i == selected) {
                g.setColor(0x3a5a8a);
                g.fillRect(5, rowY, Game.screenWidth - 10, rowHeight - 2);
            }
            // Entries must be Strings; the offset centres the line in the row, assuming 12-pixel
            // text.
            Fonts.normal.draw(g, (String) entries.elementAt(i), 10, rowY + (rowHeight - 12) / 2, 0);
        }
        super.paint(g);
    }
}
