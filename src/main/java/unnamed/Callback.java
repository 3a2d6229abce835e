package unnamed;

/**
 * An entity standing on the map (a player, a training bubble, a menu target): position, facing,
 * size and the hooks GameScreen calls on every entry of its lists. Player and TrainingQueueItem
 * extend it; GameScreen also builds plain ones as menu targets (actionId, actionCode).
 */
public class Callback implements Bounded {

    /**
     * Destination names of the map's travel entries, indexed by entry code.
     */
    public static Callback[] entries;

    public int x;
    public int y;
    /**
     * Where the entity is drawn; x/y is where it stands. update() moves the one towards the other.
     */
    public int posX;
    public int posY;
    public int width;
    public int height;
    public int facing = 1;
    public int id;
    public boolean hidden;
    public String label;
    public int actionId;
    public int actionCode;
    public int frameFlag;
    public int textIndex = -1;
    public TextParts textParts;
    public Player info;
    public Player owner;
    public Mob target;
    public Player bubble;
    public Item item;
    public ItemTemplate itemDef;
    /**
     * A mount or pet drawn over the entity (at heightOffset above it, facing dir).
     */
    public Player icon;
    public int heightOffset;
    public int dir;
    /**
     * Ticks left of a shown effect; the shadow pass draws entities while it runs.
     */
    public long delay;
    public int mode;

    public Callback() {
    }

    /**
     * The drawn position starts at the standing position, so a new entity does not slide in.
     */
    public Callback(int x, int y, int width, int height, int id, int actionCode) {
        this.x = x;
        this.y = y;
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.height = height;
        this.id = id;
        this.actionCode = actionCode;
    }

    /**
     * Moves the drawn position halfway towards the standing position and advances the two-frame
     * flag that paces text animations.
     */
    public void update() {
        // Halving closes the gap quickly. Integer division would leave a gap of 1 forever, so the
        // snap below finishes it: from 80 to 100 takes five updates (90, 95, 97, 98, then 100).
        posX += (x - posX) / 2;
        posY += (y - posY) / 2;
        if (posX != x && MathUtil.abs(x - posX) < 2) {
            posX = x;
        }
        if (posY != y && MathUtil.abs(y - posY) < 2) {
            posY = y;
        }
        // frameFlag alternates between 0 and 1.
        frameFlag = (frameFlag + 1) % 2;
    }

    public void draw(GameGraphics g) {
        drawEntity(g);
    }

    /**
     * The entity's own picture. The base (an NPC of the map) has no art of its own: a figure of
     * its size, and its name over it.
     */
    public void drawEntity(GameGraphics g) {
        if (label == null || width <= 0 || height <= 0) {
            return;
        }
        // The figure stands with its feet on (x, y), centred on x, and the name is drawn 14 pixels
        // above it.
        g.fillRect(x - width / 2, y - height, width, height, 0x208040);
        Fonts.small.draw(g, label, x, y - height - 14, 2);
    }

    /**
     * Drawn under every entity (shadows); the base draws nothing there.
     */
    public void drawBase(GameGraphics g) {
    }

    /**
     * Drawn under the entity while an effect runs; the base draws nothing there.
     */
    public void drawBottom(GameGraphics g) {
    }

    /**
     * The pass GameScreen draws every entry of its NPC list with: the entity itself.
     */
    public void drawTop(GameGraphics g) {
        draw(g);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The drawn position jumps to the standing position with no glide.
     */
    public void reset() {
        posX = x;
        posY = y;
    }

    /**
     * The base entity is never done.
     */
    public boolean isDone() {
        return false;
    }

    /**
     * Frames of a text animation drawn beside the entity.
     */
    public static final class TextParts {
        public TextPart[] items;
    }

    /**
     * One frame: icon id and its offset from the entity.
     */
    public static final class TextPart {
        public int image;
        public int x;
        public int y;
    }
}
