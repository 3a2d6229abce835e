/*
 * A large boss mob that runs a small state machine on each update() call and draws itself from one
 * animation that all instances share. State 2 idles and eases back toward homeX/homeY, and states
 * 0 and 1 do the same while spawning particles. State 3 runs either an approach-and-strike pattern
 * or a strike-in-place pattern, set by setTargets, or starts from setTarget/setTargetMob. State 5
 * walks back home and state 6 falls to spawnY before handing over to state 5. setHomeX starts that
 * walk home and reset cancels it. render draws the shadow, the sprite or the alternate bubble
 * icon, and a two-image health bar.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import main.Game;

public final class Boss extends Mob implements Bounded {
    /**
     * Shadow drawn under the boss, shared by all instances and loaded once with the class.
     */
    private static Image shadowImage = ImageLoader2.loadImage("/mainImage/shadowBig.png");
    private boolean blocked;
    /**
     * Static, so each new Boss replaces the animation that every existing Boss draws with.
     */
    private static Animation effectPlayer;
    private int tileX;
    private int tileY;
    private int blockSteps;
    private boolean shadowVisible = true;
    private int frameIndex2;
    private int frameValue;
    /**
     * Anchor that idle states ease toward and state 5 walks to; pattern-3 attacks move homeX along
     * with the boss.
     */
    public int homeX;
    public int homeY;
    private Player[] targets;
    private int[] targetDamages;
    private byte pattern;
    /**
     * Each table holds each sprite frame for several ticks; here frames 0 and 1 show for 6 ticks
     * each, a 12-tick idle loop.
     */
    private int[] idleFrames2 = new int[]{0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1};
    private int[] returnFrames = new int[]{0, 0, 0, 2, 2, 2, 3, 3, 3, 4, 4, 4};
    private int[] pattern3Frames = new int[]{0, 0, 0, 4, 4, 4, 5, 5, 5, 6, 6, 6};
    private int[] pattern4Frames = new int[]{0, 0, 0, 7, 7, 7, 8, 8, 8, 9, 9, 9, 10, 10, 10, 11, 11};

    public final void setIconId(short iconId) {
        super.useAltSprite = true;
        super.altSpriteId = iconId;
    }

    public final void clearIconFlag() {
        super.useAltSprite = false;
    }

    /**
     * Increments before reading and wraps past the end, so the first call after frameIndex2 is
     * reset to 0 shows frames[1], not frames[0].
     */
    private void advanceFrame(int[] frames) {
        ++frameIndex2;
        if (frameIndex2 > frames.length - 1) {
            frameIndex2 = 0;
        }

        frameValue = frames[frameIndex2];
    }

    public final void playPeriodicEffect() {
    }

    /**
     * The boss stands 20 pixels right of the given x, and that spot becomes its home; it starts in
     * idle state 2.
     */
    public Boss(int seed, short x, short y, long hp, long maxHp) {
        this.seed = seed;
        super.posX = x + 20;
        super.posY = y;
        this.homeX = super.posX;
        this.homeY = super.posY;
        this.maxHp = maxHp;
        this.hp = hp;
        mobType = 71;
        updateHealthColor();
        effectPlayer = null;
        effectPlayer = new Animation();
        // If loading fails, the failure is reported with mobType and the freshly created Animation
        // keeps whatever width and height it starts with.
        String path = "/x" + GameGraphics.regionCode + "/effectdata/" + 108 + "/data";

        try {
            effectPlayer.loadLegacy(path);
            effectPlayer.image = ImageLoader2.loadImageOptional("/effectdata/108/img.png");
        } catch (Exception ex) {
            Network.getInstance().report(mobType);
        }

        // The hit-box half sizes come from the loaded animation, so setTarget's proximity test
        // depends on that data.
        halfWidth = effectPlayer.width;
        halfHeight = effectPlayer.height;
        state = 2;
    }

    /**
     * Does nothing while state is 0; otherwise it first tracks the ground under the boss and then
     * runs the branch for the current state.
     */
    public final void update() {
        if (isActive()) {
            final byte tileSize = GameConstants.tileSize;
            this.tileX = super.posX;
            this.blockSteps = 0;
            findGround:
            {
                // A zero tile means open space, so the boss is marked as airborne; over a
                // non-empty, unblocked tile the tracker instead copies the boss position.
                if (this.tileY > 0 && !GameConstants.isBlocked(this.tileX, this.tileY, GameConstants.FLAG_GROUND)) {
                    if (GameConstants.tileAt(this.tileX / tileSize, this.tileY / tileSize) == 0) {
                        this.blocked = true;
                    } else if (GameConstants.tileAt(this.tileX / tileSize, this.tileY / tileSize) != 0 && !GameConstants.isBlocked(this.tileX, this.tileY, GameConstants.FLAG_GROUND)) {
                        this.tileX = super.posX;
                        this.tileY = super.posY;
                        this.blocked = false;
                    }

                    // Drop the shadow down in 24-pixel steps until it rests on a blocked tile
                    while (this.blocked && this.blockSteps < 10) {
                        ++this.blockSteps;
                        this.tileY += 24;
                        if (GameConstants.isBlocked(this.tileX, this.tileY, GameConstants.FLAG_GROUND)) {
                            // Snaps to a 24-pixel row once ground is hit; for example, tileY 74
                            // becomes 72.
                            if (this.tileY % 24 != 0) {
                                this.tileY -= this.tileY % 24;
                            }
                            break findGround;
                        }
                    }
                }

            }
            byte nearX;
            byte nearY;
            // The ease steps below move a quarter of the remaining gap per tick. Home 100 from 60
            // goes 70, 77, 82, and so on, and stops once the gap is under 4 because integer
            // division then yields 0.
            switch (state) {
            case 0:
            case 1:
                this.advanceFrame(this.idleFrames2);
                if (Game.tick % 5 == 0) {
                    nearX = 20;
                    nearY = 20;
                    int particleX = MathUtil.randomRange(super.posX - nearX, super.posX + nearX);
                    int particleY = MathUtil.randomRange(super.posY - 40 + 20, super.posY - 40 + nearY * 2);
                    EffectSpawner.spawn(167, particleX, particleY, 1);
                }

                if (super.posX != this.homeX || super.posY != this.homeY) {
                    super.posX += (this.homeX - super.posX) / 4;
                    super.posY += (this.homeY - super.posY) / 4;
                }
                break;
            case 2:
                this.advanceFrame(this.idleFrames2);
                if (super.posX != this.homeX || super.posY != this.homeY) {
                    super.posX += (this.homeX - super.posX) / 4;
                    super.posY += (this.homeY - super.posY) / 4;
                }
                break;
            case 3:
                this.updateAttack();
                break;
            case 4:
            default:
                break;
            case 5:
                super.delay = 0;
                this.updateMovement();
                break;
            // Falls with speed growing by 1 each tick (1, 2, 3 … pixels) until it reaches spawnY,
            // then switches to the state-5 walk home.
            case 6:
                super.delay = 0;
                ++stateTimer;
                super.posY += stateTimer;
                if (super.posY >= this.spawnY) {
                    super.posY = this.spawnY;
                    stateTimer = 0;
                    state = 5;
                }
                break;
            case 7:
                return;
            }
        }

    }

    public final void enterHitState() {
    }

    /**
     * Starts an attack on a player. If the player is within twice the half-width and twice the
     * half-height, the boss jumps to one halfWidth on its own side and counter becomes 0;
     * otherwise counter becomes 1.
     */
    public final void setTarget(Player player) {
        this.target = player;
        stateTimer = 0;
        speedX = 0;
        state = 3;
        this.frameIndex2 = 0;
        facing = player.x > super.posX ? 1 : -1;
        int targetX = player.x;
        int targetY = player.y;
        // Example: halfWidth 30, boss x 60, player x 100 with a close y; 40 < 60, so posX becomes
        // 70.
        if (MathUtil.abs(targetX - super.posX) < halfWidth << 1 && MathUtil.abs(targetY - super.posY) < halfHeight << 1) {
            if (super.posX < targetX) {
                super.posX = targetX - halfWidth;
            } else {
                super.posX = targetX + halfWidth;
            }

            counter = 0;
        } else {
            counter = 1;
        }
    }

    /**
     * With the mobType of 71 set in the constructor, none of these ranges match.
     */
    final boolean isFlying() {
        return this.mobType >= 58 && this.mobType <= 65 || this.mobType == 67 || this.mobType == 68;
    }

    /**
     * targetDamages[i] goes with targets[i]. targets needs at least one entry, since the attack
     * reads targets[0].
     */
    public final void setTargets(Player[] targets, int[] targetDamages, byte pattern) {
        this.targets = targets;
        this.targetDamages = targetDamages;
        this.pattern = pattern;
        this.frameIndex2 = 0;
        state = 3;
    }

    /**
     * Patterns other than 3 and 4 do nothing here, so the boss stays in state 3.
     */
    public final void updateAttack() {
        if (this.pattern == 3) {
            // The end is checked before advancing, so the tick that sees the last index sets idle
            // state 2 while advanceFrame wraps the index to 0.
            if (this.frameIndex2 == this.pattern3Frames.length - 1) {
                state = 2;
            }

            this.facing = super.posX < this.targets[0].x ? 1 : -1;
            this.advanceFrame(this.pattern3Frames);
            // Eases a quarter of the way to the first target each tick, and homeX follows so the
            // boss idles where the strike ended.
            super.posX += (this.targets[0].x - super.posX) / 4;
            super.posY += (this.targets[0].y - super.posY) / 4;
            this.homeX = super.posX;
            // Damage lands once per pass, at table index 8 (sprite frame 5), on each target paired
            // with its damage entry.
            if (this.frameIndex2 == 8) {
                for (int i = 0; i < this.targets.length; ++i) {
                    this.targets[i].applyEffect(this.targetDamages[i], 0L, false, false);
                    EffectSpawner.spawn(102, this.targets[i].x, this.targets[i].y, 1);
                }
            }
        }

        if (this.pattern == 4) {
            if (this.frameIndex2 == this.pattern4Frames.length - 1) {
                state = 2;
            }

            this.facing = super.posX < this.targets[0].x ? 1 : -1;
            this.advanceFrame(this.pattern4Frames);
            // Pattern 4 strikes in place at index 8 (sprite frame 8) and has no approach movement.
            if (this.frameIndex2 == 8) {
                for (int i = 0; i < this.targets.length; ++i) {
                    this.targets[i].applyEffect(this.targetDamages[i], 0L, false, false);
                    EffectSpawner.spawn(102, this.targets[i].x, this.targets[i].y, 1);
                }
            }
        }

    }

    /**
     * Walks 2 pixels per tick on x and pins y to homeY. From x 105 to home 100 it goes 103, then
     * 101, and the gap of 1 snaps it home and returns to idle.
     */
    public final void updateMovement() {
        this.advanceFrame(this.returnFrames);
        super.posX += super.posX < this.homeX ? 2 : -2;
        super.posY = this.homeY;
        this.facing = super.posX < this.homeX ? 1 : -1;
        if (MathUtil.abs(super.posX - this.homeX) <= 1) {
            super.posX = this.homeX;
            state = 2;
        }

    }

    /**
     * Allows 30 extra pixels below the play area so a boss just under the edge still counts as
     * visible.
     */
    public final boolean isVisibleOnScreen() {
        if (super.posX < GameScreen.cameraX) {
            return false;
        } else if (super.posX > GameScreen.cameraX + GameScreen.screenWidth) {
            return false;
        } else if (super.posY < GameScreen.cameraY) {
            return false;
        } else if (super.posY > GameScreen.cameraY + GameScreen.areaHeight + 30) {
            return false;
        } else {
            return state != 0;
        }
    }

    public final boolean isActive() {
        return state != 0;
    }

    public final boolean isTargetable() {
        return targetable || tier > 0;
    }

    /**
     * In icon mode the boss is drawn at iconX/iconY without shadow or health bar; in both modes
     * useAltSprite swaps the animation for the bubble image.
     */
    public final void render(GameGraphics graphics) {
        if (effectPlayer != null && !invisible) {
            if (isIconOnly) {
                if (!super.useAltSprite) {
                    effectPlayer.draw(graphics, frameValue, iconX, iconY, facing == 1 ? 0 : 1, 2);
                    return;
                }

                BubbleRenderer.draw(graphics, altSpriteId, iconX, iconY, facing == 1 ? 0 : 2, 33);
            } else {
                // The shadow sits at the ground-tracker x and spawnY; the clip is then widened by
                // screenOffsetY above and below before the offset sprite is drawn.
                if (this.shadowVisible && state != 0) {
                    graphics.drawImage(shadowImage, this.tileX, spawnY, 3);
                    graphics.setClip(GameScreen.cameraX, GameScreen.cameraY - Game.screenOffsetY, GameScreen.screenWidth, GameScreen.areaHeight + 2 * Game.screenOffsetY);
                }

                graphics.translate(0, Game.screenOffsetY);
                if (!super.useAltSprite) {
                    effectPlayer.draw(graphics, frameValue, super.posX, super.posY, facing == 1 ? 0 : 1, 2);
                } else {
                    BubbleRenderer.draw(graphics, altSpriteId, super.posX, super.posY - 9, facing == 1 ? 0 : 2, 33);
                }

                graphics.translate(0, -Game.screenOffsetY);
                int barWidth = GameGraphics.imageWidth(healthBarImage);
                int holder = GameGraphics.imageHeight(healthBarImage);
                int holderWidth = barWidth;
                int holderHeight = holder;

                // holder now holds the bar's left x, so the two bar images span posX - barWidth to
                // posX + barWidth.
                holder = super.posX - barWidth;
                int barY = super.posY - halfHeight - 5;
                // The bar is two images wide; fill the left half first, then the right half
                int remainingHP = barWidth * 2 * hpPercent / 100;
                // Example with barWidth 20: at 75% fill is 30, so the left image is full and the
                // right shows 10; at 25% fill is 10, so the left shows 10 and the right shows 0.
                if (remainingHP > barWidth) {
                    remainingHP -= barWidth;
                    if (remainingHP <= 0) {
                        remainingHP = 0;
                    }
                } else {
                    holderWidth = remainingHP;
                    remainingHP = 0;
                }

                graphics.drawImage(GameScreen.imgTmGray, holder, barY, 20);
                graphics.drawImage(GameScreen.imgTmGray, holder + barWidth, barY, 20);
                graphics.drawRegion(healthBarImage, 0, 0, holderWidth, holderHeight, 0, holder, barY, 20);
                graphics.drawRegion(healthBarImage, 0, 0, remainingHP, holderHeight, 0, holder + barWidth, barY, 20);
            }
        }

    }

    /**
     * Puts the boss in state 1, which isDone counts as finished while the idle animation and
     * particles continue.
     */
    public final void knockOut() {
        hp = 0L;
        this.hp = 0L;
        state = 1;
        stateTimer = -3;
        speedX = -facing;
        counter = 0;
    }

    public final void setTargetMob(Mob mob) {
        this.target = null;
        stateTimer = 0;
        speedX = 0;
        state = 3;
        this.frameIndex2 = 0;
        facing = mob.posX > super.posX ? 1 : -1;
        int targetX = mob.posX;
        int targetY = mob.posY;
        if (MathUtil.abs(targetX - super.posX) < halfWidth << 1 && MathUtil.abs(targetY - this.posY) < halfHeight << 1) {
            if (super.posX < targetX) {
                super.posX = targetX - halfWidth;
            } else {
                super.posX = targetX + halfWidth;
            }

            counter = 0;
        } else {
            counter = 1;
        }

    }

    public final int getX() {
        return super.posX;
    }

    /**
     * The 40×40 box reported through getX/getY/getWidth/getHeight extends 40 pixels upward from
     * posY.
     */
    public final int getY() {
        return this.posY - 40;
    }

    public final int getHeight() {
        return 40;
    }

    public final int getWidth() {
        return 40;
    }

    /**
     * Only cancels a state-5 walk home, leaving the boss idle wherever it is.
     */
    public final void reset() {
        if (state == 5) {
            state = 2;
            counter = 0;
            speedX = 0;
            stateTimer = 0;
        }

    }

    public final boolean isDone() {
        return state == 0 || state == 1;
    }

    public final void clearEffect() {
        if (effectType != 0) {
            effectType = 0;
        }

    }

    public final void clearShotQueue() {
    }

    public final void clearAttackQueue() {
    }

    static {
        ImageLoader2.loadImage("/mainImage/myTexture2dmobHP.png");
    }

    /**
     * Only x changes; state 5 then walks the boss there, holding y at homeY.
     */
    public final void setHomeX(short x) {
        this.homeX = x;
        state = 5;
    }
}
