package unnamed;

/**
 * A small text box on the map (a sign, a bubble over an object) that can be tapped, and the
 * static panel and button painting the screens share. Registered painters are drawn each frame
 * by drawPanels and receive taps through their button.
 */
public final class Painter {

    private static final int BORDER = 0x6b4a2b;
    private static final int SHADOW = 0x3b2a17;

    public static ItemList painters = new ItemList("painters");

    public int x;
    public int y;
    public int width;
    public int height;
    public boolean visible;
    public String[] lines;
    // The words of the text, in order.
    public String[] cells;
    public MenuButton button;

    public Painter(String text, int x, int y) {
        this.x = x;
        this.y = y;
        this.lines = new String[]{text};
        this.cells = MathUtil.split(text.trim(), " ", 0);
    }

    public static void register(Painter painter) {
        // Duplicates are ignored, so a painter is drawn only once per frame.
        if (!painters.contains(painter)) {
            painters.addElement(painter);
        }
    }

    /**
     * Shows the lines in a box whose bottom centre is at x, y.
     */
    public final void show(String[] lines, int x, int y) {
        // Keeps the caller's array itself, so later changes to it show on screen.
        this.lines = lines;
        int textWidth = 0;
        for (int i = 0; i < lines.length; i++) {
            int w = Fonts.small.stringWidth(lines[i]);
            if (w > textWidth) {
                textWidth = w;
            }
        }
        // The 10 and 6 are padding; draw starts the text 3 px below the top.
        this.width = textWidth + 10;
        this.height = lines.length * Fonts.small.getHeight() + 6;
        // Example: two 12 px lines, widest 40 px, shown at 100, 200: the box is 50 by 30 at 75,
        // 170.
        this.x = x - this.width / 2;
        this.y = y - this.height;
        this.visible = true;
    }

    /**
     * A tap on the box runs its button's action.
     */
    public final void click() {
        // With no button, a tap does nothing.
        if (button != null) {
            button.activate();
        }
    }

    private void draw(GameGraphics g) {
        drawPanel(g, x, y, width, height, 0xffffff, false);
        for (int i = 0; i < lines.length; i++) {
            Fonts.small.drawString(g, lines[i], x + width / 2, y + 3 + i * Fonts.small.getHeight(), 2);
        }
    }

    public static void drawPanels(GameGraphics g) {
        for (int i = 0; i < painters.size(); i++) {
            Painter painter = (Painter) painters.elementAt(i);
            // Registered painters stay hidden until show sets visible.
            if (painter.visible && painter.lines != null) {
                painter.draw(g);
            }
        }
    }

    /**
     * A filled box with a border; framed panels (dialogs, the main list) get a second, inner
     * border and a shadow.
     */
    public static void drawPanel(GameGraphics g, int x, int y, int w, int h, int color, boolean framed) {
        if (framed) {
            // The shadow is filled first, so the panel covers all of it except a 2 px strip on the
            // right and bottom.
            g.setColor(SHADOW);
            g.fillRect(x + 2, y + 2, w, h);
        }
        g.setColor(color);
        g.fillRect(x, y, w, h);
        g.setColor(BORDER);
        g.drawRect(x, y, w - 1, h - 1);
        if (framed) {
            g.drawRect(x + 2, y + 2, w - 5, h - 5);
        }
    }

    /**
     * A button face in the current colour; state 1 (selected) gets a double border.
     */
    public static void paintButton(GameGraphics g, int x, int y, int w, int h, int state, boolean bordered) {
        // Fills with whatever colour the caller set last.
        g.fillRect(x, y, w, h);
        if (bordered) {
            // This leaves the border colour current, so callers must set the face colour before
            // each button.
            g.setColor(BORDER);
            g.drawRect(x, y, w - 1, h - 1);
            if (state == 1) {
                g.drawRect(x + 1, y + 1, w - 3, h - 3);
            }
        }
    }
}
