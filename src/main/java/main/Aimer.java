package main;

import javax.microedition.lcdui.Graphics;

import unnamed.GameGraphics;
import unnamed.GameScreen;

/**
 * The touch stick at the bottom left of the game screen. A touch that starts on it steers: the
 * direction from its centre to the finger holds the direction keys (heldKeys 2 up, 8 down, 4 left,
 * 6 right) until the finger comes up.
 */
public class Aimer {

    private static final int RADIUS = 30;
    // the finger must leave the centre by this much before it steers
    private static final int DEAD_ZONE = 8;
    private static final int CLOSE_FRAMES = 4;

    public int anchorX;
    private int anchorY;
    private int knobX;
    private int knobY;
    // a touch started on the stick and is still down
    public boolean started;
    // the finger left the dead zone: the stick steers
    public boolean steering;
    // the finger came up; the knob goes back to the centre
    public boolean closing;
    public boolean visible;
    private int closeTimer;

    public Aimer() {
        anchorX = RADIUS + 12;
        // The ring's centre sits 42 px from the left and RADIUS + 52 px above the bottom, so the
        // whole ring stays on screen.
        anchorY = Game.screenHeight - RADIUS - 52;
        knobX = anchorX;
        knobY = anchorY;
        visible = Game.touchMode;
    }

    /** The pointer is on the stick (with a margin of half its radius); layout 0 shows no stick. */
    public boolean isInRange() {
        // The hit box is a square 45 px each way from the centre, 90 by 90 px, larger than the
        // drawn ring.
        int r = RADIUS + RADIUS / 2;
        return visible && GameScreen.layoutMode != 0 && Game.pointerX >= anchorX - r && Game.pointerX <= anchorX + r
                && Game.pointerY >= anchorY - r && Game.pointerY <= anchorY + r;
    }

    public boolean isActive() {
        return started;
    }

    public void update() {
        if (!visible) {
            return;
        }
        // Only a press that starts on the stick begins steering; a finger dragged onto it does
        // not.
        if (!started && Game.pointerPressed && isInRange()) {
            started = true;
            closing = false;
        }
        if (started) {
            if (Game.pointerDown) {
                int dx = Game.pointerX - anchorX;
                int dy = Game.pointerY - anchorY;
                // The stick steers once either axis passes DEAD_ZONE, and each axis holds its own
                // key. For example, dx = 10 and dy = 3 holds only right (6), so a diagonal needs
                // both offsets past 8.
                steering = dx > DEAD_ZONE || dx < -DEAD_ZONE || dy > DEAD_ZONE || dy < -DEAD_ZONE;
                Game.heldKeys[4] = dx < -DEAD_ZONE;
                Game.heldKeys[6] = dx > DEAD_ZONE;
                Game.heldKeys[2] = dy < -DEAD_ZONE;
                Game.heldKeys[8] = dy > DEAD_ZONE;
                // The knob is drawn at most RADIUS from the centre, while the keys follow the raw
                // offset. A finger at dx = 50 draws the knob at anchorX + 30.
                knobX = anchorX + clamp(dx);
                knobY = anchorY + clamp(dy);
                // This tells the other handlers that this touch belongs to the stick.
                Game.touchConsumed = true;
            } else {
                // This runs the frame after the release, because Game keeps pointerDown true
                // through the release frame itself.
                started = false;
                steering = false;
                closing = true;
                closeTimer = CLOSE_FRAMES;
                // This clears all four direction keys, including any that a key on the keypad was
                // holding.
                Game.heldKeys[2] = Game.heldKeys[4] = Game.heldKeys[6] = Game.heldKeys[8] = false;
            }
        } else if (closing) {
            // Each closing frame halves the knob's offset from the centre (30 → 15 → 7 → 3), and
            // the fourth frame snaps it there.
            knobX = (knobX + anchorX) / 2;
            knobY = (knobY + anchorY) / 2;
            if (--closeTimer <= 0) {
                closing = false;
                knobX = anchorX;
                knobY = anchorY;
            }
        }
    }

    private static int clamp(int d) {
        if (d > RADIUS) {
            return RADIUS;
        }
        if (d < -RADIUS) {
            return -RADIUS;
        }
        return d;
    }

    public void draw(GameGraphics g) {
        if (!visible) {
            return;
        }
        Graphics gr = g.getGraphics();
        gr.setColor(0x404040);
        gr.drawArc(anchorX - RADIUS, anchorY - RADIUS, RADIUS * 2, RADIUS * 2, 0, 360);
        gr.setColor(started ? 0xffffff : 0xa0a0a0);
        gr.fillArc(knobX - 12, knobY - 12, 24, 24, 0, 360);
    }
}
