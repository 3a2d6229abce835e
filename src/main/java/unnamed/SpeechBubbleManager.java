/*
 * Moves and draws a speech bubble that follows the active player on screen, fed by a SpeechQueue.
 * Callers add text through showText (or its aliases) or through showBubble for a player-owned
 * line. update runs each frame: it eases x and y toward a target, switches the two-frame icon, and
 * moves through the queue either by counting frames against duration or by counting down
 * wall-clock seconds. Once the last speech ends, the bubble slides up to y -40 and the queue is
 * emptied. render draws only in certain game states, with translation and clip reset to the whole
 * screen first.
 */
package unnamed;

import main.Game;

public final class SpeechBubbleManager {

    /**
     * Rows are picked by the active player's index and columns by frameIndex, which is only ever 0
     * or 1.
     */
    public int frames[][];
    public SpeechQueue bubbles;
    private int frameIndex;
    private int frameTimer;
    public int x;
    public int y;
    /**
     * Counted down in update while not finished; when it reaches zero the world's entries are
     * cleared and its state reset.
     */
    public int timer;
    private int direction;
    private int targetX;
    private int targetY;
    public boolean enabled;
    public int talkerId;
    /**
     * While true, update stops retargeting the bubble and stops setting its direction.
     */
    public boolean finished;
    public MenuButton button;
    private int deltaX;
    private int deltaY;
    /**
     * The velocities keep leftover movement in sixteenths of a pixel between frames.
     */
    private int velocityX;
    private int velocityY;

    public SpeechBubbleManager() {
        frames = new int[3][];
        bubbles = new SpeechQueue();
        enabled = true;
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new int[3];
        }
    }

    public final void render(GameGraphics g) {
        // Draws only while the game is active, on the GameScreen, with no dialog, not in a menu
        // and enabled; if this object is the focused entity, there must also be no countdown, no
        // active command and an inactive world.
        if ((!equals(GameScreen.focusedEntity) || !GameScreen.getInstance().isCountdownRunning())
                && (!equals(GameScreen.focusedEntity) || GameScreen.getInstance().activeCommand == null)
                && GameScreen.gameActive
                && (Game.currentScreen == GameScreen.getInstance() || Game.currentScreen == GameScreen.getInstance())
                && DialogManager.activeDialog == null && enabled && !Player.inMenu
                && (!Game.world.active || !equals(GameScreen.focusedEntity))) {
            // Undoing any translation lets x and y be used as plain screen coordinates.
            g.translate(-g.translateX(), -g.translateY());
            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            if (bubbles != null) {
                bubbles.render(g, x, y, direction);
            }
            if (bubbles.current != null && bubbles.current.owner == null && frames != null) {
                // The icon is drawn only for speeches with no owner, and it bobs down one pixel
                // when frameCounter % 10 is 6 to 9.
                BubbleRenderer.draw(g, frames[Player.getActive().index][frameIndex], x, y + 3 + (
                        Game.frameCounter % 10 <= 5 ? 0 : 1), direction != 1 ? 2 : 0, Anchor.BOTTOM);
            }
            g.translate(-g.translateX(), -g.translateY());
        }
    }

    public final void update() {
        // With the queue empty and the bubble still on screen, idleTimer counts down; at zero the
        // bubble is parked at y -40 and the timer is reset to 200.
        if (bubbles != null && bubbles.speeches != null && bubbles.speeches.size() == 0 && y != -40) {
            bubbles.idleTimer--;
            if (bubbles.idleTimer <= 0) {
                y = -40;
                bubbles.elapsed = 0;
                bubbles.speeches.removeAllElements();
                bubbles.lines = null;
                bubbles.idleTimer = 200;
            }
        }
        // Returning here freezes movement and the queue while this object is focused and a command
        // is active.
        if (equals(GameScreen.focusedEntity) && GameScreen.getInstance().activeCommand != null) {
            return;
        }
        if (!enabled) return;
        if (y != targetY) {
            // Easing: velocity gains four times the distance, and the position moves velocity/16,
            // so about a quarter of the gap per frame. Example: y 60, target 100, velocity 0 gives
            // delta 160, y 70 and velocity 0. The mask keeps 0 to 15 even for negative values,
            // e.g. -10 becomes 6 after y moves -1.
            deltaY = targetY - y << 2;
            velocityY += deltaY;
            y += velocityY >> 4;
            velocityY &= 0xf;
        }
        if (x != targetX) {
            deltaX = targetX - x << 2;
            velocityX += deltaX;
            x += velocityX >> 4;
            velocityX &= 0xf;
        }
        frameTimer++;
        // frameIndex switches every 5 updates.
        if (frameTimer == 5) {
            frameTimer = 0;
            if (frameIndex == 0) {
                frameIndex = 1;
            } else {
                frameIndex = 0;
            }
        }
        if (bubbles == null || bubbles != null && bubbles.current == null) {
            return;
        }
        if (!finished) {
            if (timer > 0) {
                timer--;
                if (timer == 0) {
                    Game.world.clearEntries();
                    Game.world.resetState();
                }
            }
            // The target is recomputed every third frame: 20 pixels behind the way the player
            // faces, relative to the camera, and pulled inward by half the bubble width within 24
            // pixels of either edge.
            if (Game.frameCounter % 3 == 0) {
                if (Player.getActive().direction == 1) {
                    targetX = Player.getActive().x - 20 - GameScreen.cameraX;
                }
                if (Player.getActive().direction == -1) {
                    targetX = Player.getActive().x + 20 - GameScreen.cameraX;
                }
                if (targetX <= 24) {
                    targetX += bubbles.bubbleWidth / 2;
                }
                if (targetX >= Game.screenWidth - 24) {
                    targetX -= bubbles.bubbleWidth / 2;
                }
                targetY = Player.getActive().y - 40 - GameScreen.cameraY;
                // Keeps the bubble low enough to fit its lines, e.g. 3 lines give a target of at
                // least 58.
                if (bubbles.lines != null && targetY < (bubbles.lines.length + 1) * 12 + 10) {
                    targetY = (bubbles.lines.length + 1) * 12 + 10;
                }
                // Speeches with an owner are anchored near the top-right corner instead of
                // following the player; the layout depends on whether the screen is wide enough
                // for the content.
                if (bubbles.current.owner != null) {
                    if (Game.screenWidth - 50 > 155 + bubbles.contentWidth) {
                        targetX = Game.screenWidth - 60 - bubbles.contentWidth / 2;
                        targetY = bubbles.contentHeight + 10;
                    } else {
                        targetX = Game.screenWidth - 20 - bubbles.contentWidth / 2;
                        targetY = 45 + bubbles.contentHeight;
                        if (Game.screenWidth > Game.screenHeight || Game.screenWidth < 220) {
                            targetX = Game.screenWidth - 20 - bubbles.contentWidth / 2;
                            targetY = bubbles.contentHeight + 10;
                        }
                    }
                }
            }
            // direction is -1 while the bubble is right of the player on screen, which picks the
            // icon's flip in render.
            if (x > Player.getActive().x - GameScreen.cameraX) {
                direction = -1;
            } else {
                direction = 1;
            }
        }
        if (bubbles.current != null) {
            // With more than one speech queued, the head is dropped and the next one prepared once
            // its frames or its seconds run out.
            if (bubbles.speeches.size() > 1) {
                if (bubbles.current.secondsLeft == 0) {
                    bubbles.elapsed++;
                    if (bubbles.elapsed >= bubbles.current.duration) {
                        bubbles.elapsed = 0;
                        bubbles.speeches.removeElementAt(0);
                        bubbles.current = (Speech) bubbles.speeches.firstElement();
                        bubbles.prepare();
                    }
                } else {
                    // Counting against the clock makes seconds independent of frame rate;
                    // lastSecondTime moves forward once per tick.
                    bubbles.current.currentTime = System.currentTimeMillis();
                    if (bubbles.current.currentTime - bubbles.current.lastSecondTime >= 1000L) {
                        bubbles.current.lastSecondTime = System.currentTimeMillis();
                        bubbles.current.secondsLeft--;
                    }
                    if (bubbles.current.secondsLeft == 0) {
                        bubbles.speeches.removeElementAt(0);
                        if (bubbles.speeches.size() == 0) {
                            return;
                        }
                        bubbles.current = (Speech) bubbles.speeches.firstElement();
                        bubbles.prepare();
                    }
                }
            } else if (bubbles.speeches.size() == 1) {
                // For the last speech, finished is set at duration frames and the bubble is sent
                // up to y -40; the queue is cleared 20 frames later so the bubble can slide away
                // first, e.g. duration 20 gives finished at 20 and cleared at 40.
                if (bubbles.current.secondsLeft == 0) {
                    bubbles.elapsed++;
                    if (bubbles.elapsed >= bubbles.current.duration) {
                        finished = true;
                    }
                    if (bubbles.elapsed == bubbles.current.duration) {
                        targetY = -40;
                        targetX = Player.getActive().x - GameScreen.cameraX + (Player.getActive().direction == 1 ? -20 : 20);
                    }
                    if (bubbles.elapsed >= bubbles.current.duration + 20) {
                        bubbles.elapsed = 0;
                        bubbles.speeches.removeAllElements();
                        bubbles.lines = null;
                    }
                } else {
                    bubbles.current.currentTime = System.currentTimeMillis();
                    if (bubbles.current.currentTime - bubbles.current.lastSecondTime >= 1000L) {
                        bubbles.current.lastSecondTime = System.currentTimeMillis();
                        bubbles.current.secondsLeft--;
                    }
                    // A timed last speech ends at once when its seconds reach zero, also dropping
                    // the button.
                    if (bubbles.current.secondsLeft == 0) {
                        finished = true;
                        targetY = -40;
                        targetX = Player.getActive().x - GameScreen.cameraX + (Player.getActive().direction == 1 ? -20 : 20);
                        bubbles.elapsed = 0;
                        bubbles.speeches.removeAllElements();
                        bubbles.lines = null;
                        button = null;
                    }
                }
            }
        }
    }

    /**
     * Queues a line owned by player, passing 3 where showText passes its seconds, and clears
     * finished so update follows the bubble again.
     */
    public final void showBubble(String text, Player player, boolean fromPlayer) {
        talkerId = player.id;
        bubbles.enqueue(text, 3, player, fromPlayer);
        finished = false;
    }

    /**
     * Skips text equal to the last queued one after normalizing. Above 10 queued, the oldest five
     * go, e.g. 11 become 6, then 7 after this one. A first speech starts the bubble at y 0 beside
     * the player.
     */
    public final void showText(String text, int seconds) {
        text = MathUtil.normalize(text);
        if (bubbles.speeches.size() > 0 && text.equals(((Speech) bubbles.speeches.lastElement()).text)) {
            return;
        }
        if (bubbles.speeches.size() > 10) {
            for (int j = 0; j < 5; j++) {
                bubbles.speeches.removeElementAt(0);
            }
        }
        bubbles.enqueue(text, seconds, null, false);
        if (bubbles.speeches.size() == 1) {
            y = 0;
            x = Player.getActive().x - GameScreen.cameraX + (Player.getActive().direction == 1 ? -20 : 20);
        }
        finished = false;
    }

    public final void show(String text, int seconds) {
        showText(text, seconds);
    }

    public final void showMessage(String text, int seconds) {
        showText(text, seconds);
    }

    public final void setText(String text, int seconds) {
        showText(text, seconds);
    }
}
