/*
 * Shows a horizontal strip of 60 by 60 buttons that slides up from the bottom of the screen. The
 * player picks one by key, tap, long press, drag or fling, then the strip slides away and the
 * chosen button is activated. setItems must run first, because it fills the entries and item
 * positions that the other methods read. Each frame, handleInput turns keys and touches into a
 * selection, a scroll target or a close request; animate eases the scroll and moves the items;
 * draw paints them. The item positions and scroll values are static, so every instance shares one
 * strip state.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import main.Game;

public final class ScrollMenu {

    public boolean active;
    private ItemList entries;
    public int selected;
    public int originX;
    public int originY;
    private int itemWidth;
    private int itemHeight;
    /**
     * Current top edge of each item. Items rest at originY when shown and end at Game.screenHeight
     * when hidden.
     */
    private static int[] itemY;
    /**
     * scrollTarget is where the strip should settle and scrollX is where it is drawn. scrollX may
     * pass the ends while dragging; scrollTarget is kept within 0..maxScroll.
     */
    private static int scrollTarget;
    private static int scrollX;
    private static int maxScroll;
    private static int easeCounter;
    private MenuButton backButton = new MenuButton(Strings.BACK, 0);
    private MenuButton exitButton = new MenuButton(Strings.EXIT, Game.screenWidth - 71, Game.screenHeight - Screen.MARGIN + 1);
    private static Image itemImage = ImageLoader2.load("/mainImage/myTexture2dbtMenu1.png");
    private static Image selectedImage = ImageLoader2.load("/mainImage/myTexture2dbtMenu2.png");
    private boolean inputLocked;
    public int idleFrames;
    private int visibleWidth;
    /**
     * Drag state: frames held, the start x (set to -1000 once a press has made its pick), and the
     * last three touch x values, newest first.
     */
    private int dragFrames;
    private int dragStartX;
    private int[] dragHistory = new int[3];
    private boolean dragging;
    /**
     * True when the current touch began during a fling, so that touch only stops the fling and
     * picks nothing.
     */
    private boolean wasFlinging;
    /**
     * Frames to wait before the selected item is acted on. animate counts this down only while the
     * strip is at rest.
     */
    private int actionDelay;
    /**
     * Fling speed in hundredths of a pixel per frame.
     */
    private int velocity;
    /**
     * These two flags are set when the slide-out starts. animate reads them once the strip is off
     * screen, to either clear the targets or activate the selected item.
     */
    private boolean selectRequested;
    private boolean leaveRequested;
    /**
     * Easing step and its carried remainder, both in sixteenths of a pixel.
     */
    private int delta;
    private int error;
    /**
     * True while sliding out; false while sliding in or at rest.
     */
    private boolean scrolling;
    /**
     * Per-item flag checked when actionDelay runs out. setItems clears every entry.
     */
    private boolean[] itemEnabled;

    /**
     * setItems resets the lock, so the lock is set afterwards. A locked menu ignores key 13, the
     * exit button and taps outside the strip.
     */
    public final void showLocked(ItemList list) {
        setItems(list);
        inputLocked = true;
    }

    /**
     * Overrides the position that setItems computed, then raises the strip 2 px at a time until a
     * whole item fits. With screen height 320 and y 300, y ends at 260.
     */
    public final void showAt(ItemList list, int x, int y) {
        setItems(list);
        originX = x;
        originY = y;
        while (originY + itemHeight > Game.screenHeight) {
            originY -= 2;
        }
    }

    public final void show(ItemList list, int x, int y) {
        showAt(list, x, y);
    }

    public final void open(ItemList list) {
        setItems(list);
    }

    public final void showMenu(ItemList list) {
        setItems(list);
    }

    /**
     * Ignored while a menu is active. A lone item captioned Strings.CLOSE is activated at once and
     * no strip is shown. An empty list plays the sound and resets state, but the menu stays
     * inactive.
     */
    public final void setItems(ItemList items) {
        if (!active) {
            scrolling = false;
            selectRequested = false;
            leaveRequested = false;
            idleFrames = 0;
            if (items.size() == 1) {
                selected = 0;
                MenuButton button;
                if ((button = (MenuButton) items.elementAt(0)) != null && button.caption.equals(Strings.CLOSE)) {
                    button.activate();
                    active = false;
                    MenuHelper.hide();
                    return;
                }
            }
            SoundManager.play();
            itemEnabled = new boolean[items.size()];
            for (int i = 0; i < itemEnabled.length; i++) {
                itemEnabled[i] = false;
            }
            inputLocked = false;
            DialogManager.pendingDialog = null;
            EffectTypes.effect2.removeAllElements();
            EffectTypes.effect2Out.removeAllElements();
            MenuHelper.refresh();
            if (items.size() != 0) {
                entries = items;
                itemWidth = 60;
                itemHeight = 60;
                for (int i = 0; i < items.size(); i++) {
                    MenuButton button;
                    (button = (MenuButton) items.elementAt(i)).enabled = false;
                    Fonts.small.measure(button.caption);
                    // Captions wrap to 50 px, which leaves 5 px on each side of a 60 px item.
                    button.options = Fonts.small.splitToWidth(button.caption, itemWidth - 10);
                }
                itemY = new int[items.size()];
                // Centers the strip. Three items on a 240 px screen give 30. Five items give -30,
                // which is clamped to 1, and the overflow scrolls.
                originX = (Game.screenWidth - items.size() * itemWidth) / 2;
                if (originX <= 0) {
                    originX = 1;
                }
                originY = Game.screenHeight - itemHeight - (Metrics.barHeight + 1) - 1;
                if (Game.touchMode) {
                    originY -= 3;
                }
                originY += 27;
                // Items start below the screen and slide up.
                for (int i = 0; i < itemY.length; i++) {
                    itemY[i] = Game.screenHeight;
                }
                active = true;
                selected = 0;
                // Scrollable range. Five items on a 240 px screen give 300 - 240 = 60. A strip
                // narrower than the screen cannot scroll.
                if ((maxScroll = entries.size() * itemWidth - Game.screenWidth) < 0) {
                    maxScroll = 0;
                }
                scrollTarget = 0;
                scrollX = 0;
                easeCounter = 50;
                // Touch area of the strip, at most the screen width less 2.
                visibleWidth = items.size() * itemWidth - 1;
                if (visibleWidth > Game.screenWidth - 2) {
                    visibleWidth = Game.screenWidth - 2;
                }
                if (Game.touchMode) {
                    // In touch mode nothing is highlighted until the player picks.
                    selected = -1;
                }
            }
        }
    }

    // True while the items are still sliding in or out.
    private boolean isAnimating() {
        // Items move in index order, so only the last one is checked. While sliding in, it is
        // still below originY; while sliding out, it is still above the screen bottom.
        if (!scrolling && itemY[itemY.length - 1] > originY || scrolling && itemY[itemY.length - 1] < Game.screenHeight) {
            return true;
        }
        return false;
    }

    public final void handleInput() {
        // Input is ignored while GameScreen reports both dragonPresent and repaintNeeded, while no
        // strip is shown, and during a slide.
        if ((!GameScreen.getInstance().dragonPresent || !GameScreen.getInstance().repaintNeeded) && active && !isAnimating()) {
            int moved = 0;
            // Keys 2 or 4 step the selection back and keys 8 or 6 step it forward, wrapping at
            // both ends. Key 5, and key 12 when backButton.data is at most 0, act on the selection
            // 2 frames later. Key 13 or the exit button starts a slide-out as a leave.
            if (!Game.keys[2] && !Game.keys[4]) {
                if (!Game.keys[8] && !Game.keys[6]) {
                    if (Game.keys[5]) {
                        actionDelay = 2;
                    } else if (Game.keys[12] && !GameScreen.getInstance().isDragonStaying()) {
                        if (isAnimating()) {
                            return;
                        }
                        if (backButton.data <= 0) {
                            actionDelay = 2;
                        }
                        SoundManager.play();
                    } else if (!GameScreen.getInstance().isDragonStaying() && !inputLocked && (Game.keys[13] || Screen.isTapped(exitButton))) {
                        if (isAnimating()) {
                            return;
                        }
                        if (!leaveRequested) {
                            leaveRequested = true;
                        }
                        scrolling = true;
                        SoundManager.play();
                    }
                } else {
                    moved = 1;
                    selected++;
                    if (selected > entries.size() - 1) {
                        selected = 0;
                    }
                }
            } else {
                moved = 1;
                selected--;
                if (selected < 0) {
                    selected = entries.size() - 1;
                }
            }
            if (moved != 0) {
                // Centers the selected item. On a 240 px screen, selected 3 gives 180 + 60 - 120 =
                // 120, which is clamped to maxScroll. Wrapping to the first or last item jumps
                // straight there instead of easing.
                if ((scrollTarget = selected * itemWidth + itemWidth - Game.screenWidth / 2) > maxScroll) {
                    scrollTarget = maxScroll;
                }
                if (scrollTarget < 0) {
                    scrollTarget = 0;
                }
                if (selected == entries.size() - 1 || selected == 0) {
                    scrollX = scrollTarget;
                }
            }
            int canClose = 1;
            // If Game.isBlocked is true for a ready skill, the skill is used. canClose = 0 then stops
            // this tap from closing the menu.
            if (Game.gameScreen.captchaMob != null && Game.gameScreen.captchaMob.targetable) {
                if (!Game.isBlocked(Game.gameScreen.captchaMob.posX, 0, Game.gameScreen.captchaMob.posY + 2, Game.gameScreen.captchaMob.halfHeight)) {
                    canClose = 1;
                } else {
                    canClose = 0;
                    Game.gameScreen.captchaMob.reset();
                }
            }
            // A tap outside the menu closes it.
            if (!inputLocked && Game.pressed && !Game.isInside(originX, originY, visibleWidth, itemHeight) && !dragging && !GameScreen.getInstance().isDragonStaying() && canClose != 0) {
                if (!isAnimating()) {
                    dragStartX = 0;
                    dragFrames = 0;
                    dragging = false;
                    // Clears the touch so the closing press triggers nothing else.
                    Game.clearTouch();
                    scrolling = true;
                    leaveRequested = true;
                    SoundManager.play();
                    return;
                }
            } else {
                if (Game.touched) {
                    // A touch inside the strip starts a drag. The history is filled with the start
                    // x, so the first move is measured from there.
                    if (!dragging && Game.isInside(originX, originY, visibleWidth, itemHeight)) {
                        for (int i2 = 0; i2 < dragHistory.length; i2++) {
                            dragHistory[i2] = Game.touchX;
                        }
                        dragStartX = Game.touchX;
                        dragging = true;
                        // Remembers whether a fling was running; the fling stops either way.
                        wasFlinging = velocity != 0;
                        velocity = 0;
                    } else if (dragging) {
                        dragFrames++;
                        // Holding still at the start point for more than 5 frames picks the item
                        // under the finger. For example, scrollTarget 60, touch x 100 and originX
                        // 1 give 159 / 60 = item 2. Setting dragStartX to -1000 stops this from
                        // firing again.
                        if (dragFrames > 5 && dragStartX == Game.touchX && !wasFlinging) {
                            dragStartX = -1000;
                            selected = (scrollTarget + Game.touchX - originX) / itemWidth;
                        }
                        int dx;
                        // Any movement clears the highlight, so a moving drag picks nothing.
                        if ((dx = Game.touchX - dragHistory[0]) != 0 && selected != -1) {
                            selected = -1;
                        }
                        for (int i3 = dragHistory.length - 1; i3 > 0; i3--) {
                            dragHistory[i3] = dragHistory[i3 - 1];
                        }
                        dragHistory[0] = Game.touchX;
                        if ((scrollTarget -= dx) < 0) {
                            scrollTarget = 0;
                        }
                        if (scrollTarget > maxScroll) {
                            scrollTarget = maxScroll;
                        }
                        // Dragging past the ends moves at half speed.
                        if (scrollX < 0 || scrollX > maxScroll) {
                            dx /= 2;
                        }
                        // scrollX follows the finger and may overshoot; animate later eases it
                        // back to the clamped scrollTarget.
                        scrollX -= dx;
                    }
                }
                // On release, a press that moved less than 20 px is a tap and acts on its item
                // after 10 frames. A long press that already picked acts after 1 frame. Otherwise
                // the strip springs back from past an end, or is flung.
                if (Game.pressed && dragging) {
                    int dx;
                    dx = Game.touchX - dragHistory[0];
                    Game.pressed = false;
                    if (MathUtil.abs(dx) < 20 && MathUtil.abs(Game.touchX - dragStartX) < 20 && !wasFlinging) {
                        velocity = 0;
                        scrollTarget = scrollX;
                        // Past an end the strip eases back; the item is picked where it comes to rest.
                        if (scrollTarget < 0) {
                            scrollTarget = 0;
                        }
                        if (scrollTarget > maxScroll) {
                            scrollTarget = maxScroll;
                        }
                        dragStartX = -1000;
                        selected = (scrollTarget + Game.touchX - originX) / itemWidth;
                        dragFrames = 0;
                        actionDelay = 10;
                    } else if (selected != -1 && dragFrames > 5) {
                        dragFrames = 0;
                        actionDelay = 1;
                    } else if (selected == -1 && !wasFlinging) {
                        if (scrollX < 0) {
                            scrollTarget = 0;
                        } else if (scrollX > maxScroll) {
                            scrollTarget = maxScroll;
                        } else {
                            int step;
                            int sum;
                            // The three differences add up to touchX - dragHistory[2]. A rightward
                            // move of more than 10 px sets velocity to -1000, so scrollTarget
                            // falls by 10 px per frame.
                            if ((sum = Game.touchX - dragHistory[0] + (dragHistory[0] - dragHistory[1]) + (dragHistory[1] - dragHistory[2])) > 10) {
                                step = 10;
                            } else if (sum < -10) {
                                step = -10;
                            } else {
                                step = 0;
                            }
                            velocity = -step * 100;
                        }
                    }
                    dragging = false;
                    dragFrames = 0;
                    Game.pressed = false;
                }
                Game.updateInput();
                Game.resetInput();
            }
        }
    }

    /**
     * Resets any translation, then shifts by -scrollX so each item keeps a fixed position within
     * the strip.
     */
    public final void draw(GameGraphics g) {
        if (!GameScreen.getInstance().dragonPresent || !GameScreen.getInstance().repaintNeeded) {
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.translate(-scrollX, 0);
            for (int i = 0; i < entries.size(); i++) {
                if (i == selected) {
                    g.drawImage(selectedImage, originX + i * itemWidth + 1, itemY[i] + 1, 0);
                } else {
                    g.drawImage(itemImage, originX + i * itemWidth + 1, itemY[i] + 1, 0);
                }
                MenuButton button;
                String[] strings;
                if ((strings = (button = (MenuButton) entries.elementAt(i)).options) == null) {
                    // A caption that was never wrapped is drawn as a single line.
                    strings = new String[]{button.caption};
                }
                // Centers the caption lines, 14 px apart. Two lines in a 60 px item start 17 px
                // below its top.
                int textY = itemY[i] + (itemHeight - strings.length * 14) / 2 + 1;
                for (int j = 0; j < strings.length; j++) {
                    if (i == selected) {
                        Fonts.title.draw(g, strings[j], originX + i * itemWidth + itemWidth / 2, textY + j * 14, 2);
                    } else if (button.pressed) {
                        Fonts.highlight.draw(g, strings[j], originX + i * itemWidth + itemWidth / 2, textY + j * 14, 2);
                    } else {
                        Fonts.normal.draw(g, strings[j], originX + i * itemWidth + itemWidth / 2, textY + j * 14, 2);
                    }
                }
            }
            // Undoes the shift so later drawing is not moved.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
        }
    }

    /**
     * Called once per frame. It advances a fling, eases the scroll, moves the items in or out, and
     * counts down actionDelay.
     */
    public final void animate() {
        if (velocity != 0 && !dragging) {
            // A fling moves scrollTarget by velocity / 100 px. At an end it stops there, and the
            // easing below brings scrollX along. Speed drops by a tenth each frame, for example
            // -1000, then -900, then -810, and stops once below 1 px per frame.
            if ((scrollTarget += velocity / 100) < 0) {
                scrollTarget = 0;
            } else if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            } else {
                scrollX = scrollTarget;
            }
            velocity = velocity * 9 / 10;
            if (velocity < 100 && velocity > -100) {
                velocity = 0;
            }
        }
        // Ease the scroll position towards the target in 1/16 steps.
        if (scrollX != scrollTarget && !dragging) {
            // delta is a quarter of the gap, in sixteenths of a pixel, and error carries the
            // remainder. So scrollX covers a quarter of the gap per frame: going from 0 towards
            // 60, it moves 15, then 11 with 4 carried.
            delta = scrollTarget - scrollX << 2;
            error += delta;
            scrollX += error >> 4;
            error &= 0xf;
        }
        if (!scrolling) {
            idleFrames++;
            // Each item rises half its remaining distance, at least 1 px. Item i waits until more
            // than i frames have passed, so the items arrive one after another.
            for (int i = 0; i < itemY.length; i++) {
                if (itemY[i] > originY) {
                    int step;
                    if ((step = itemY[i] - originY >> 1) <= 0) {
                        step = 1;
                    }
                    if (idleFrames > i) {
                        itemY[i] -= step;
                    }
                }
            }
            // Once the last item has arrived, the frame count restarts for the next slide.
            if (itemY[itemY.length - 1] <= originY) {
                idleFrames = 0;
            }
        } else {
            idleFrames++;
            for (int i = 0; i < itemY.length; i++) {
                if (itemY[i] < Game.screenHeight) {
                    int step;
                    // While sliding out, each item drops half its distance to the bottom plus 2
                    // px, so it cannot stall short of the edge.
                    if ((step = (Game.screenHeight - itemY[i] >> 1) + 2) <= 0) {
                        step = 1;
                    }
                    if (idleFrames > i) {
                        itemY[i] += step;
                    }
                }
            }
            // When the last item is off screen, the menu closes. A leave clears the targets; a
            // pick clears them and then activates the selected item. Leave is checked first, so it
            // wins if both flags are set.
            if (itemY[itemY.length - 1] >= Game.screenHeight) {
                idleFrames = 0;
                scrolling = false;
                active = false;
                MenuHelper.refresh();
                if (leaveRequested) {
                    Game.gameScreen.captchaMob = null;
                    Player.lastTarget = null;
                    if (Game.otherScreen != null && Game.otherScreen.captchaMob != null) {
                        Game.otherScreen.captchaMob = null;
                    }
                } else if (selectRequested) {
                    Game.gameScreen.captchaMob = null;
                    if (Game.otherScreen != null && Game.otherScreen.captchaMob != null) {
                        Game.otherScreen.captchaMob = null;
                    }
                    MenuButton button;
                    if (selected >= 0 && (button = (MenuButton) entries.elementAt(selected)) != null) {
                        SoundManager.play();
                        button.activate();
                    }
                }
            }
        }
        // Halves each frame: 50, 25, 12, 6, 3, 1, 0.
        if (easeCounter != 0 && (easeCounter >>= 1) < 0) {
            easeCounter = 0;
        }
        // When the delay runs out and the selected item is not marked in itemEnabled, the
        // slide-out starts as a pick and the item is activated once off screen. Otherwise the item
        // is activated in place while the strip stays shown.
        if (!isAnimating() && actionDelay > 0) {
            actionDelay--;
            if (actionDelay == 0) {
                if (selected >= 0 && !itemEnabled[selected]) {
                    scrolling = true;
                    selectRequested = true;
                    Game.gameScreen.captchaMob = null;
                    return;
                }
                MenuHelper.refresh();
                MenuButton button;
                if (selected >= 0 && (button = (MenuButton) entries.elementAt(selected)) != null) {
                    button.activate();
                }
            }
        }
    }
}
