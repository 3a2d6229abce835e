/*
 * Screen that draws a bottom panel inset by panelWidth on each side, then passes rendering, key
 * presses and refresh to its menu before the base Screen does its own.
 */
package unnamed;

import main.Game;

public final class HudPanel extends Screen {

    private int panelWidth;
    public Language menu;

    @Override
    public final void render(GameGraphics g) {
        Metrics.drawPanel(g, panelWidth, Game.screenHeight - 77 - Screen.panelOffset, Game.screenWidth
                - (panelWidth << 1), null);

        menu.render(g);
        super.render(g);
    }

    @Override
    public final void keyDown(int key) {
        menu.handleKey(key);
        super.keyDown(key);
    }

    @Override
    public final void refresh() {
        menu.refresh();
        super.refresh();
    }
}
