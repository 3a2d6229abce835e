package unnamed;

/**
 * A clan's mark on the current map: an icon standing at x, y with the clan's name over it.
 * The marks of a map are in sessions, which GameScreen.clearCaches empties on a map change.
 * draw runs under the characters and drawOverlay over them.
 */
public class ClanSession {

    public static ItemList sessions = new ItemList("sessions");

    public int x;
    public int y;
    public short iconId;
    public String name;
    private int tick;

    public void update() {
        tick++;
    }

    /**
     * The icon stands on x, y and bobs up by one pixel every 5 frames.
     */
    public void draw(GameGraphics g) {
        // (tick / 5) % 2 is 0 for ticks 0-4 and 1 for 5-9, so the icon rises a pixel for five
        // frames and then drops back.
        BubbleRenderer.draw(g, iconId, x, y - (tick / 5) % 2, 0, Anchor.bottom);
    }

    /**
     * The clan's name, centred 2 px over the top of the icon.
     */
    public void drawOverlay(GameGraphics g) {
        if (name != null) {
            // The name is placed from the icon's own height, so a taller icon pushes its name
            // higher.
            int top = y - GameGraphics.getHeight(BubbleRenderer.getImage(iconId));
            Fonts.fontName.drawString(g, name, x, top - 2 - Fonts.fontName.getHeight(), 2);
        }
    }
}
