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

    public Callback() {
    }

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
        posX += (x - posX) / 2;
        posY += (y - posY) / 2;
        if (posX != x && MathUtil.abs(x - posX) < 2) {
            posX = x;
        }
        if (posY != y && MathUtil.abs(y - posY) < 2) {
            posY = y;
        }
        frameFlag = (frameFlag + 1) % 2;
    }

    public void draw(GameGraphics g) {
        drawEntity(g);
    }

    /**
     * The entity's own picture; the base has none.
     */
    public void drawEntity(GameGraphics g) {
    }

    /**
     * Drawn under every entity (shadows); the base draws nothing there.
     */
    public void drawBase(GameGraphics g) {
    }

    /**
     * Drawn over every entity (names, bubbles); the base draws nothing there.
     */
    public void drawTop(GameGraphics g) {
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

    public void reset() {
        posX = x;
        posY = y;
    }

    public boolean isDone() {
        return false;
    }

    public boolean isDying() {
        return false;
    }

    /**
     * Makes this entity the local player's target of its kind.
     */
    public void select() {
        Player.getInstance().selectTarget(this);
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
