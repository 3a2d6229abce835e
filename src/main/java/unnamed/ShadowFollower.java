/*
 * A follower that homes on its owner's targeted mob or NPC each time move() is called, using
 * fixed-point easing, and draws a sprite oriented along its heading. It keeps going while cooldown
 * is nonzero and it is outside a quarter-size box around the target. When it is inside that box,
 * when cooldown reaches zero, or when the owner has no target, it clears all of its state, clears
 * the owner's focusTarget and calls owner.refresh().
 */
package unnamed;

public final class ShadowFollower {
    private Player owner;
    public int posX;
    public int posY;
    private int targetX;
    private int targetY;
    private int velocityX;
    private int velocityY;
    private int fractionX;
    private int fractionY;
    public int cooldown = 0;
    private ArrowDef sheet = null;

    /**
     * Indexed by direction sector 0..15 to pick the image from the sheet.
     */
    private static byte[] frames = new byte[]{
        0, 1, 2, 1, 0, 1, 2, 1,
        0, 1, 2, 1, 0, 1, 2, 1,
        0, 1, 2, 1, 0, 1, 2, 1, 0
    };
    /**
     * Sector i covers angleBounds[i]..angleBounds[i+1], with inclusive ends so the lower sector
     * wins a tie; the last range, 345..370, wraps back to sector 0.
     */
    private static int[] angleBounds = new int[]{
        0, 15, 37, 52, 75, 105, 127, 142, 165,
        195, 217, 232, 255, 285, 307, 322, 345, 370
    };
    private static int[] transforms = new int[]{
        0, 0, 0, 7, 6, 6, 6, 2, 2, 3, 3, 4, 5, 5, 5, 1
    };

    public ShadowFollower(Player owner, ArrowDef sheet) {
        this.owner = owner;
        this.sheet = sheet;
    }

    public final void move() {
        if (owner.targetMob != null || owner.targetNpc != null) {
            if (owner.targetMob != null) {
                targetX = owner.targetMob.posX;
                targetY = owner.targetMob.posY - owner.targetMob.halfHeight / 4;
            } else if (owner.targetNpc != null) {
                targetX = owner.targetNpc.x;
                targetY = owner.targetNpc.y - owner.targetNpc.height / 4;
            }

            int dx = targetX - this.posX;
            int dy = targetY - this.posY;
            int shift;
            // A gap sum below 60 gives shift 3 and anything larger gives 4, so far targets are
            // approached more slowly per tick.
            shift = dx + dy < 60 ? 3 : (dx + dy < 30 ? 2 : 4);

            // Step toward the target, keeping the low 4 bits as a fixed-point remainder
            if (posX != targetX) {
                if (dx > 0 && dx < 5) {
                    posX = targetX;
                } else if (dx < 0 && dx > -5) {
                    posX = targetX;
                } else {
                    // Example: dx 40 gives shift 3, and 40<<2 = 160, 160>>3 = 20, so the gap
                    // halves each tick; the masked low 4 bits carry over, and a gap under 5 snaps.
                    this.velocityX = targetX - posX << 2;
                    fractionX += this.velocityX;
                    this.posX += fractionX >> shift;
                    fractionX &= 15;
                }
            }

            if (posY != targetY) {
                if (dy > 0 && dy < 5) {
                    posY = targetY;
                } else if (dy < 0 && dy > -5) {
                    posY = targetY;
                } else {
                    this.velocityY = targetY - this.posY << 2;
                    this.fractionY += this.velocityY;
                    this.posY += this.fractionY >> shift;
                    this.fractionY &= 15;
                }
            }

            // The arrival box is a quarter of the target's half-size (mob) or size (NPC) on each
            // side of the aim point.
            int minX = 0;
            int minY = 0;
            int maxX = 0;
            int maxY = 0;
            if (owner.targetMob != null) {
                minX = targetX - owner.targetMob.halfWidth / 4;
                maxX = targetX + owner.targetMob.halfWidth / 4;
                minY = targetY - owner.targetMob.halfHeight / 4;
                maxY = targetY + owner.targetMob.halfHeight / 4;
            } else if (owner.targetNpc != null) {
                minX = targetX - owner.targetNpc.width / 4;
                maxX = targetX + owner.targetNpc.width / 4;
                minY = targetY - owner.targetNpc.height / 4;
                maxY = targetY + owner.targetNpc.height / 4;
            }

            if (cooldown > 0) {
                cooldown--;
            }

            // Keep following until the cooldown ends or the target area is reached
            if (cooldown != 0 && (posX < minX || posX > maxX || posY < minY || posY > maxY)) {
                return;
            }
        }

        // Reached when the owner has no target or following has ended; zeroing here means the next
        // follow starts from the origin with no remainder.
        owner.focusTarget = null;
        this.fractionY = 0;
        this.fractionX = 0;
        this.velocityY = 0;
        this.velocityX = 0;
        this.targetY = 0;
        this.targetX = 0;
        this.posY = 0;
        this.posX = 0;
        owner.refresh();
    }

    /**
     * Screen y points down, so dy is negated before the angle is taken, to match the angle table's
     * orientation.
     */
    public final void draw(GameGraphics graphics) {
        int sector;
        findSector:
        {
            int angle = MathUtil.angle(targetX - this.posX, -(targetY - this.posY));

            for (int i = 0; i < angleBounds.length - 1; ++i) {
                if (angle >= angleBounds[i] && angle <= angleBounds[i + 1]) {
                    // Sector 16, the wrap range, folds into 0, and an angle outside every range
                    // also falls back to 0, so transforms always gets an index from 0 to 15.
                    sector = i >= 16 ? 0 : i;
                    break findSector;
                }
            }

            sector = 0;

        }
        // sector stays in 0..15, within the 16 entries of transforms.
        BubbleRenderer.draw(graphics, this.sheet.images[frames[sector]], this.posX, this.posY, transforms[sector], 3);
    }
}
