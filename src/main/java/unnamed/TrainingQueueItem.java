/*
 * Draws a map object with one beanImage per trained unit, and keeps its counters, countdown and
 * info bubble current. update runs each frame. It mirrors the counts into the public fields and
 * ticks secondsLeft once per second of wall time. When the countdown ends it sends a request
 * packet through Network. It also keeps the bubble text current and steps a removal animation
 * while cancelRequested is set. drawEntity paints the object, its units, its caption and a cycling
 * text image, offset by BubbleRenderer's per-type sizes.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import main.Game;

public final class TrainingQueueItem extends Callback implements Updatable {

    private static Image beanImage = ImageLoader2.load("/mainImage/myTexture2dhatdau.png");
    public int typeId;
    public int trainedCount;
    public int stopCount;
    public int totalCount;
    public String caption;
    public boolean stalled;
    public int[] offsetXs;
    public int[] offsetYs;
    private Painter infoBubble = new Painter("", 0, 0);
    public boolean showInfo;
    public static boolean bubblesVisible = true;
    public boolean cancelRequested;
    public int secondsLeft;
    public long lastTick;
    public long now;
    private boolean sendPending;
    private int tickCounter = 0;
    /**
     * Read by the auto modules and the HUD, refreshed every update: beans ready to harvest
     * (available, currentCount), beans still growing (pending), and the tree's capacity
     * (maxCount).
     */
    public int available;
    public int pending;
    public int currentCount;
    public int maxCount;

    /**
     * The bubble's button refers back to this object.
     */
    public TrainingQueueItem(int x, int y, int w, int h, int id, int actionCode) {
        super(x, y, w, h, id, actionCode);
        infoBubble.button = new MenuButton(null, this, 1, null);
        Painter.register(infoBubble);
    }

    public final void drawEntity(GameGraphics g) {
        // A typeId of 0 draws nothing.
        if (typeId != 0) {
            BubbleRenderer.draw(g, typeId, x, y, 0, Anchor.base);
            // When the active player targets this object, a bar image is drawn above it and the
            // caption moves up from 17 to 20 px above the top.
            if (Player.findActivePlayer().target != null && Player.findActivePlayer().target.equals(this)) {
                g.drawImage(Mob.defaultHealthBar, 0, 0, 9, 6, 0, x, y - BubbleRenderer.offsets[typeId][4] - 1, 0x21);
                if (caption != null) {
                    Fonts.small.draw(g, caption, x, y - BubbleRenderer.offsets[typeId][4] - 20, 2, Fonts.shadowColor);
                }
            } else if (caption != null) {
                Fonts.small.draw(g, caption, x, y - BubbleRenderer.offsets[typeId][4] - 17, 2, Fonts.shadowColor);
            }
            // Any exception in this loop, such as an offsets array shorter than trainedCount,
            // quietly ends the unit drawing for this frame.
            try {
                for (int i = 0; i < trainedCount; i++) {
                    g.drawImage(beanImage, x + offsetXs[i] - BubbleRenderer.offsets[typeId][3] / 2, y + offsetYs[i] - BubbleRenderer.offsets[typeId][4], 0);
                }
            } catch (Exception ex) {
            }
            // Cycles through textParts, advancing one part every second frame and wrapping back to
            // the first.
            if (textIndex >= 0 && textParts != null && frameFlag == 0) {
                BubbleRenderer.draw(g, textParts.items[textIndex].image, x + textParts.items[textIndex].x + BubbleRenderer.offsets[typeId][3] / 2 + 5, y - 15 + textParts.items[textIndex].y, 0, 3);
                if (Game.frameCounter % 2 == 0) {
                    textIndex++;
                    if (textIndex >= textParts.items.length) {
                        textIndex = 0;
                    }
                }
            }
        }
    }

    public final void update() {
        available = currentCount = trainedCount;
        pending = totalCount - trainedCount;
        maxCount = totalCount;
        infoBubble.visible = bubblesVisible;
        now = System.currentTimeMillis();
        // Wall-clock countdown. Each update takes off at most one second, and secondsLeft never
        // drops below 0.
        if (now - lastTick >= 1000L) {
            secondsLeft--;
            lastTick = now;
            if (secondsLeft < 0) {
                secondsLeft = 0;
            }
        }
        // A finished countdown while trainedCount is below totalCount, or the end of a stall, arms
        // the request. While the countdown stays at 0 and trainedCount stays below totalCount, it
        // re-arms on every update, so the packet repeats every 20 updates.
        if (!stalled) {
            if (trainedCount < totalCount && secondsLeft == 0) {
                sendPending = true;
            }
        } else if (secondsLeft == 0) {
            stalled = false;
            sendPending = true;
        }
        // The request packet goes out 20 updates after the countdown ends.
        if (sendPending) {
            tickCounter++;
            if (tickCounter == 20) {
                tickCounter = 0;
                sendPending = false;
                Network network = Network.getInstance();
                MathUtil.flush();
                PacketStream packet = null;
                try {
                    (packet = new PacketStream((byte) -34)).getWriter().writeByte(2);
                    network.sender.send(packet);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    packet.close();
                }
            }
        }
        // showInfo is a one-shot request. While counting, the bubble shows progress such as 3/5,
        // or Strings.STALLED, with the time left. Once full, it shows Strings.DONE with the count.
        if (showInfo) {
            showInfo = false;
            if (secondsLeft >= 0 && trainedCount < totalCount || secondsLeft >= 0 && stalled || cancelRequested) {
                infoBubble.show(new String[]{!stalled ? new StringBuffer().append(trainedCount).append("/").append(totalCount).toString() : Strings.STALLED,
                        TimeFormat.format(secondsLeft)}, x, y - 20 - BubbleRenderer.offsets[typeId][4]);
            } else if (trainedCount == totalCount && !stalled) {
                infoBubble.show(new String[]{Strings.DONE, new StringBuffer().append(trainedCount).append("/").append(totalCount).toString()}, x,
                        y - 20 - BubbleRenderer.offsets[typeId][4]);
            }
        }
        // Keeps the bubble's last line showing the time left.
        if (secondsLeft >= 0 && trainedCount < totalCount || secondsLeft >= 0 && stalled) {
            infoBubble.lines[infoBubble.lines.length - 1] = TimeFormat.format(secondsLeft);
        }
        // A cancel removes one unit per update, spawning effect 98 at that unit's position, until
        // trainedCount reaches stopCount. Going from 5 down to 2 takes three updates. The bubble
        // is hidden meanwhile and shown again at the end.
        if (cancelRequested) {
            infoBubble.visible = false;
            EffectSpawner.spawn(98, x + offsetXs[trainedCount - 1] - BubbleRenderer.offsets[typeId][3] / 2, y + offsetYs[trainedCount - 1] - BubbleRenderer.offsets[typeId][4], 1);
            trainedCount--;
            if (Game.frameCounter % 2 == 0) {
                SoundManager.play();
            }
            if (trainedCount == stopCount) {
                infoBubble.visible = true;
                showInfo = true;
                cancelRequested = false;
            }
        }
        // The base Callback update runs last.
        super.update();
    }

    /**
     * Only action 1 does anything: it sends command 1 through Network.
     */
    public final void onCommand(int action, Object data) {
        if (action == 1) {
            Network.getInstance().sendCommand((byte) 1);
        }
    }
}
