package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A short picture shown on one layer of the game view (the ground, the cursor, the side or the
 * panel layer) for a number of frames. While one is still playing (status 0) the game screen
 * hides its bottom strip.
 */
public final class Input {

    public static final int LAYER_HUD = 0;
    public static final int LAYER_CURSOR = 1;
    public static final int LAYER_SIDE = 2;
    public static final int LAYER_PANEL = 3;
    // The pictures being shown.
    public static ItemList pendingInputs = new ItemList("pendingInputs");

    // 0 while playing, 1 once done.
    public int status;
    public int layer;
    public int x;
    public int y;
    public Image image;
    public int frames;

    /**
     * True while a picture is still playing.
     */
    public static boolean isPressed() {
        // Any picture with status 0 counts, whatever its layer.
        for (int i = 0; i < pendingInputs.size(); i++) {
            if (((Input) pendingInputs.elementAt(i)).status == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts each picture down one frame and drops the finished ones.
     */
    public static void poll() {
        // The loop walks backward, so removing entry i does not skip the entry after it.
        for (int i = pendingInputs.size() - 1; i >= 0; i--) {
            Input input = (Input) pendingInputs.elementAt(i);
            // frames drops before the test: a picture with frames 1 is gone after the first poll,
            // and one with 0 or less as well.
            if (--input.frames <= 0) {
                // Status is set before the removal, so anyone still holding the picture sees it
                // finished.
                input.status = 1;
                pendingInputs.removeElementAt(i);
            }
        }
    }

    private static void drawLayer(GameGraphics g, int layer) {
        for (int i = 0; i < pendingInputs.size(); i++) {
            Input input = (Input) pendingInputs.elementAt(i);
            if (input.layer == layer && input.image != null) {
                // Each picture is drawn at x, y with Anchor.anchorMiddle; pictures without an
                // image are skipped.
                g.drawImage(input.image, input.x, input.y, Anchor.anchorMiddle);
            }
        }
    }

    public static void drawHudInput(GameGraphics g) {
        drawLayer(g, LAYER_HUD);
    }

    public static void drawCursorLayer(GameGraphics g) {
        drawLayer(g, LAYER_CURSOR);
    }

    public static void drawSide(GameGraphics g) {
        drawLayer(g, LAYER_SIDE);
    }

    public static void drawPanel(GameGraphics g) {
        drawLayer(g, LAYER_PANEL);
    }
}
