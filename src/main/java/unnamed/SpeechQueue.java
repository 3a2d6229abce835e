package unnamed;

import java.util.Vector;

/**
 * The speeches waiting in a SpeechBubbleManager and the layout of the one shown (current). The
 * manager times them; this keeps them, wraps the current text and draws the bubble.
 */
public final class SpeechQueue {

    private static final int MAX_TEXT_WIDTH = 150;
    private static final int LINE_HEIGHT = 12;

    public Vector speeches = new Vector();
    public Speech current;
    // Frames the current speech has been shown (for speeches timed in frames).
    public int elapsed;
    // Frames an empty queue keeps the bubble on screen.
    public int idleTimer = 200;
    public String[] lines;
    public int contentWidth;
    public int contentHeight;
    public int bubbleWidth;
    // The manager whose button the bubble offers; null when none.
    public SpeechBubbleManager talker;

    /**
     * Queues text. seconds above 0 shows it that many seconds, 0 for its duration in frames.
     * The first speech of an empty queue is shown at once.
     */
    public final void enqueue(String text, int seconds, Player owner, boolean fromPlayer) {
        Speech speech = new Speech(text);
        speech.secondsLeft = seconds;
        speech.owner = owner;
        speech.fromPlayer = fromPlayer;
        speeches.addElement(speech);
        // Only a speech that finds the queue empty starts by itself. Later ones wait until current
        // is moved on.
        if (speeches.size() == 1) {
            current = speech;
            prepare();
        }
    }

    /**
     * Wraps the current speech and sizes the bubble for it.
     */
    public final void prepare() {
        // The frame count restarts for every speech, including a null one.
        elapsed = 0;
        if (current == null) {
            lines = null;
            return;
        }
        // Seconds count from layout, not from when the speech was queued.
        current.lastSecondTime = System.currentTimeMillis();
        lines = Fonts.small.wrap(current.text, MAX_TEXT_WIDTH);
        contentWidth = 0;
        for (int i = 0; i < lines.length; i++) {
            int w = Fonts.small.stringWidth(lines[i]);
            if (w > contentWidth) {
                contentWidth = w;
            }
        }
        // At 12 px a line, three lines are 36 px tall.
        contentHeight = lines.length * LINE_HEIGHT;
        // 5 px of padding on each side: a widest line of 120 px gives a 130 px bubble.
        bubbleWidth = contentWidth + 10;
    }

    /**
     * Draws the bubble with its bottom centre at (x, y) in screen coordinates; its tail points
     * to the side given by direction (1 right, -1 left).
     */
    public final void render(GameGraphics g, int x, int y, int direction) {
        // Nothing is drawn for an empty queue, even while current is still set.
        if (current == null || lines == null || speeches.size() == 0) {
            return;
        }
        // 4 px above and below the text: three lines give a bubble 44 px tall.
        int height = contentHeight + 8;
        int left = x - bubbleWidth / 2;
        int top = y - height;
        Painter.drawPanel(g, left, top, bubbleWidth, height, 0xffffff, false);
        // The tail sits a quarter of the width off centre. A 130 px bubble puts it 32 px to the
        // right or left of x.
        int tailX = direction == 1 ? x + bubbleWidth / 4 : x - bubbleWidth / 4;
        g.setColor(0xffffff);
        // Two white blocks under the bottom edge make the tail: 5 px wide, then 3 px.
        g.fillRect(tailX - 2, y - 1, 5, 3);
        g.fillRect(tailX - 1, y + 2, 3, 2);
        // A player's own speech uses the highlight font.
        Fonts font = current.fromPlayer ? Fonts.highlight : Fonts.small;
        for (int i = 0; i < lines.length; i++) {
            // Each line is drawn at x with anchor 2, LINE_HEIGHT apart, starting 4 px under the
            // top.
            font.drawString(g, lines[i], x, top + 4 + i * LINE_HEIGHT, 2);
        }
    }
}
