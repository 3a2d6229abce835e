package unnamed;

import java.util.Vector;

/**
 * Frees memory now and then during play: what is waiting in pending is dropped, the icon images
 * are let go (they load again when drawn) and the garbage collector is asked to run.
 */
public final class Housekeeping {

    public static Vector pending = new Vector();

    /**
     * This empties the list it is given, which need not be pending. It lets BubbleRenderer's
     * images go, then asks for a collection; System.gc is only a request.
     */
    public static void run(Vector items) {
        items.removeAllElements();
        BubbleRenderer.clear();
        System.gc();
    }
}
