package unnamed;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import main.Game;

public final class GameScreen extends Screen implements Listener
{

    private long frameTime;
    private long lastFrame;

    public static boolean hudHidden = false;
    public static boolean busy = false;

    public static GameScreen instance;
    public static int centerX;
    public static int cellWidth;
    public static int cameraX;
    public static int cameraY;
    public static int cameraStartX;
    public static int cameraStartY;
    public static DartData[] darts;
    public static DataStore[] effects;
    public static FrameSet[] akSlots;
    public static ItemList chatLog;
    public static ItemList unitList;
    public static ItemList effectList;
    public static ItemList projectileList;
    public static ItemList chatList;

    public static ItemList eventQueue;
    public Placeholder[] exSlots;

    private static Image markerImage;
    private static Image markerImageAlt;
    private static Image barOverlayImage;
    private static Image barImage;

    public static int drawCounter;

    public MenuButton headerButton;

    public static long lastTick;

    private int pendingAction;

    public static boolean showHint;

    int transitionTimer;

    public boolean transitionActive;

    public boolean repaintNeeded;

    private static Image imgTrans;
    public boolean isDefeated = false;
    public boolean pendingDialogClose = false;
    private boolean inputLocked = false;

    private int dragTotalX;
    private int dragOffsetX;
    private int dragOffsetY;
    private int dragTotalY;

    public boolean dialogOpen;

    public int warpX;
    public int warpY;

    private int autoTimer;
    private int activeId = -1;
    public static int bannerMode;
    public static boolean gameActive;
    public static int hintTimer;
    private static int[] dirX;
    private static int[] dirY;
    public static ItemList menuItems;
    private static int iconX;
    private static int iconStep;
    private static Vector chatLines;

    public boolean autoMode;
    private int[] digits;
    private int[] digitOffsets;
    private int displayHeight;
    private int maxWidth;
    public byte progressPercent;
    public boolean bossIntro;
    public int bossIntroTimer;
    public static boolean hasMessage;

    public static byte hpBarWidth;
    private String footerText;
    private String[] footerLines;
    private static Image backgroundImage;

    /**
     * Draws every map effect whose layer equals the given one; effects with slot -1 are always
     * skipped.
     */
    public static void drawLayerEffects(GameGraphics g, int layer)
    {
        for (int index = 0; index < GameConstants.mapEffects.size(); ++index)
        {
            MapEffect effect;
            if ((effect = (MapEffect)GameConstants.mapEffects.elementAt(index)).slot != -1
                    && effect.layer == layer)
            {
                effect.render(g);
            }
        }

        // The guard on tileWidths[0] keeps the tile count below from dividing by zero.
        if (GameConstants.mapId == 48 && layer == 3
                && Game.tileWidths != null && Game.tileWidths[0] != 0)
        {
            // The +1 covers a part tile at the right edge, e.g. width 240 with 64-px tiles draws 4
            // tiles spanning 256 px.
            for (int index = 0; index < GameConstants.screenWidth / Game.tileWidths[0] + 1; ++index)
            {
                g.drawImage(Game.tileIds[0], index * Game.tileWidths[0], GameConstants.screenHeight - Game.tileOffsets[0] - 70, 0);
            }
        }
    }

    /**
     * While Game.loading is set, nothing is drawn here.
     */
    public static void drawIntroBackground(GameGraphics g)
    {
        if (!Game.loading)
        {
            g.drawImage(imgTrans, Game.screenWidth, Game.screenHeight);
        }
    }

    /**
     * Draw order matters: world layers are drawn under the camera offset, then the HUD after the
     * translation is reset to the origin.
     */
    public final void render(GameGraphics g)
    {
        // Reset at the start of every frame, including frames that draw nothing.
        drawCounter = 0;
        if (!gameActive)
        {
            return;
        }

        // white flashes while a transition runs; the scene is drawn in between
        if (transitionActive || repaintNeeded && Message.current == null)
        {
            // Timing: frames 0-29 flash every 4th frame, 30-50 every 3rd, and after 50 the screen
            // is white every frame. The world is only drawn on frames that aren't flashed.
            transitionTimer++;
            if (transitionTimer < 30
                    && transitionTimer >= 0 && Game.frameCount % 4 == 0
                    || (transitionTimer >= 30
                    && transitionTimer <= 50 && Game.frameCount % 3 == 0)
                    || transitionTimer > 50)
            {
                g.setColor(16777215);
                g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                // Past frame 50 only the HUD parts below are drawn on white. If repaintNeeded is
                // clear, the timer is never reset here and this state repeats.
                if (transitionTimer > 50)
                {
                    if (repaintNeeded)
                    {
                        repaintNeeded = false;
                        transitionTimer = 0;
                        if (dialogOpen)
                        {
                            onInvalidPosition(warpX, warpY);
                        }
                        else
                        {
                            isDefeated = false;
                            EffectQueue.enqueue(17);
                            if (pendingDialogClose)
                            {
                                pendingDialogClose = false;
                                EffectQueue.enqueue(25);
                            }
                        }
                    }
                    drawHudPanel(g);
                    // The HUD below expects the same camera and offsetY translation as a normal
                    // frame.
                    g.translate(-cameraX, -cameraY);
                    g.translate(0,
                            Game.offsetY);
                    Player.activePlayer().drawTop(g);
                    ImageLoader2.drawOverlayUi(g);
                    drawBackdrop(g);
                    drawSkillBar(g);
                    return;
                }
                return;
            }
        }

        // Every path that reaches this line draws the full scene.
        Game.drawScene(g);

        if (ImageLoader2.state == 5)
        {
            if (backgroundImage != null)
            {
                g.setColor(16777215);
                g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                g.drawImage(backgroundImage, Game.screenWidth / 2, Game.screenHeight / 2, 3);
            }
            else
            {
                // Loaded on the first frame in state 5 and shown from the next one on. Even stages
                // use variant 2, odd stages variant 1.
                int variant = GameConstants.stage % 2 == 0 ? 2 : 1;
                backgroundImage = ImageLoader2.loadImage(new StringBuffer("/bg/bg_ios_").append(variant).append(".png").toString());
            }
        }

        if ((isDefeated || autoMode) && GameConstants.stage != 3)
        {
            drawIntroBackground(g);
        }

        // camera shake
        if (hintTimer > 0)
        {
            // dirX and dirY must not be empty while hintTimer > 0. The modulo walks the offsets
            // cyclically while the timer counts down to 0.
            g.translate(-cameraX + dirX[hintTimer % dirX.length],
                    -cameraY + dirY[hintTimer % dirY.length]);
            --hintTimer;
        }
        else
        {
            g.translate(-cameraX, -cameraY);
        }

        if (inputLocked)
        {
            // While inputLocked is set, the world jitters 3 px left and right, changing side every
            // 3rd frame.
            g.translate(Game.frameCount % 3 == 0 ? 3 : -3, 0);
        }

        Input.drawHudInput(g);
        EffectQueue.drawEffects(g);
        GameConstants.drawTiles(g);
        GameConstants.drawMap(g);

        // These units are drawn here only on map 128. Elsewhere they are drawn in the passes
        // further down.
        for (int index = 0; index < unitList.size(); ++index)
        {
            Player unit;
            if ((unit = (Player)unitList.elementAt(index)).visible && GameConstants.mapId == 128)
            {
                unit.draw(g, unit.x, unit.y, 0);
            }
        }

        if (Player.activePlayer().visible && GameConstants.mapId == 128)
        {
            Player.activePlayer().draw(g, Player.activePlayer().x, Player.activePlayer().y, 0);
        }

        drawLayerEffects(g, 2);

        if (Player.activePlayer().target != null && Game.showArrow)
        {
            if (Screen.screenId == 20)
            {
                // Adding cameraX/Y cancels the camera translation, so the marker is placed at the
                // target's coordinates as screen coordinates.
                g.drawImage(markerImageAlt, Player.activePlayer().target.x + cameraX, Player.activePlayer().target.y + cameraY, 3);
            }
            else
            {
                g.drawImage(markerImage, Player.activePlayer().target.x + cameraX, Player.activePlayer().target.y + cameraY, 3);
            }
        }

        Input.drawCursorLayer(g);
        SpriteLayer.lowLayer.drawAll(g);

        for (int index = 0; index < EffectTypes.effectFeet.size(); ++index)
        {
            ((EffectTypes)EffectTypes.effectFeet.elementAt(index)).draw(g);
        }

        for (int index = 0; index < ClanSession.sessions.size(); ++index)
        {
            ((ClanSession)ClanSession.sessions.elementAt(index)).draw(g);
        }

        // Only entries with a positive delay get the bottom pass; the top pass below covers every
        // entry.
        for (int index = 0; index < chatList.size(); ++index)
        {
            Player player;
            if ((player = (Callback)chatList.elementAt(index)).delay > 0L)
            {
                player.drawBottom(g);
            }
        }

        for (int index = 0; index < chatList.size(); ++index)
        {
            ((Callback)chatList.elementAt(index)).drawTop(g);
        }

        // From here to the matching translate(0, -offsetY) everything is drawn shifted by
        // Game.offsetY.
        g.translate(0,
                Game.offsetY);

        for (int index = 0; index < unitList.size(); ++index)
        {
            Player unit = null;

            // If the lookup fails, unit stays null and the entry is skipped for this frame.
            try
            {
                unit = (Player)unitList.elementAt(index);
            }
            catch (Exception e) {}

            // While logged in and the session is busy, units aren't drawn.
            if (unit != null && (!Game.netSession.loggedIn || !Game.netSession.isBusy()) && unit.drawable)
            {
                unit.drawBottom(g);
            }
        }

        Player.activePlayer().drawBottom(g);
        EffectQueue.drawOverlay(g);

        for (int index = 0; index < projectileList.size(); ++index)
        {
            ((Mob)projectileList.elementAt(index)).render(g);
        }

        for (int index = 0; index < ClanSession.sessions.size(); ++index)
        {
            ((ClanSession)ClanSession.sessions.elementAt(index)).drawOverlay(g);
        }

        for (int index = 0; index < unitList.size(); ++index)
        {
            Player unit = null;

            try
            {
                unit = (Player)unitList.elementAt(index);
            }
            catch (Exception e) {}

            if (unit != null && (!Game.netSession.loggedIn || !Game.netSession.isBusy()))
            {
                unit.drawTop(g);
            }
        }

        Player.activePlayer().drawTop(g);
        // The aura and body are drawn only when frameIndex is inside the current frame array.
        if (Player.activePlayer().frameSet != null && Player.activePlayer().getFrames() != null
                && Player.activePlayer().frameIndex < Player.activePlayer().getFrames().length)
        {
            Player.activePlayer().drawAura(g);
            Player.activePlayer().draw(g);
        }

        for (int index = 0; index < unitList.size(); ++index)
        {
            Player unit = null;

            try
            {
                unit = (Player)unitList.elementAt(index);
            }
            catch (Exception e) {}

            if (unit != null && (!Game.netSession.loggedIn || !Game.netSession.isBusy()) && unit.frameSet != null && unit.getFrames() != null && unit.frameIndex < unit.getFrames().length)
            {
                unit.drawAura(g);
                unit.draw(g);
            }
        }

        for (int index = 0; index < effectList.size(); ++index)
        {
            ((Pickup)effectList.elementAt(index)).render(g);
        }

        // Removes the offsetY shift added before the unit passes.
        g.translate(0, -Game.offsetY);
        drawSprites(g);
        drawEffects(g);
        drawLayerEffects(g, 3);

        for (int index = 0; index < chatList.size(); ++index)
        {
            ((Callback)chatList.elementAt(index)).drawBase(g);
        }

        EffectQueue.drawFront(g);

        for (int index = 0; index < chatList.size(); ++index)
        {
            Player player;
            if ((player = (Callback)chatList.elementAt(index)) != null && player.icon != null)
            {
                // offsetY is taken off here because this pass runs after the shift was removed.
                player.icon.draw(g, player.x, player.y - player.heightOffset - Game.offsetY, player.dir);
            }
        }

        for (int index = 0; index < unitList.size(); ++index)
        {
            Player unit = null;

            try
            {
                unit = (Player)unitList.elementAt(index);
            }
            catch (Exception e) {}

            if (unit != null && unit.icon != null)
            {
                unit.icon.draw(g, unit.x, unit.y - unit.heightOffset, unit.dir);
            }
        }

        if (Player.activePlayer().icon != null)
        {
            Player.activePlayer().icon.draw(g, Player.activePlayer().x, Player.activePlayer().y - Player.activePlayer().heightOffset, Player.activePlayer().dir);
        }

        SpriteLayer.upperLayer.drawAll(g);
        SpriteLayer.midLayer.drawAll(g);
        Input.drawSide(g);

        // Layers above 3 are all drawn here in one pass, after the sprite layers.
        for (int index = 0; index < GameConstants.mapEffects.size(); ++index)
        {
            MapEffect effect;
            if ((effect = (MapEffect)GameConstants.mapEffects.elementAt(index)).slot != -1
                    && effect.layer > 3)
            {
                effect.render(g);
            }
        }

        Painter.drawPanels(g);

        if (GameConstants.mapId == 120)
        {
            if (progressPercent != 100)
            {
                // Multiplying before dividing keeps integer precision, e.g. 37% of a 200-px bar
                // gives 74 px. At 100 the bar is hidden.
                int fillWidth = progressPercent * GameGraphics.getImageWidth(barImage) / 100;
                g.drawImage(barImage, GameConstants.screenWidth / 2 - GameGraphics.getImageWidth(barImage) / 2, 220, 0);
                // Only the clipped part of the overlay shows, so the filled width follows
                // progressPercent.
                g.clipRect(GameConstants.screenWidth / 2 - GameGraphics.getImageWidth(barImage) / 2, 220, fillWidth, 10);
                g.drawImage(barOverlayImage, GameConstants.screenWidth / 2 - GameGraphics.getImageWidth(barImage) / 2, 220, 0);
                // Later drawing expects a clip covering the whole screen again.
                g.clipRect(0, 0, Game.screenWidth, Game.screenHeight);
            }

            // The intro runs 110 frames. Particles spawn every 3rd and every 15th frame, and
            // beginDrag fires once at frame 100.
            if (bossIntro)
            {
                ++bossIntroTimer;
                if (Game.frameCount % 3 == 0)
                {
                    EffectQueue.enqueue(new Particle(19, MathUtil.randomRange(GameConstants.screenWidth / 2 - 50, GameConstants.screenWidth / 2 + 50), 340, 2, 1, -1));
                }

                if (Game.frameCount % 15 == 0)
                {
                    EffectQueue.enqueue(new Particle(18, MathUtil.randomRange(GameConstants.screenWidth / 2 - 5, GameConstants.screenWidth / 2 + 5), MathUtil.randomRange(300, 320), 2, 1, -1));
                }

                if (bossIntroTimer == 100)
                {
                    beginDrag(GameConstants.screenWidth / 2, 300);
                }

                if (bossIntroTimer == 110)
                {
                    bossIntroTimer = 0;
                    bossIntro = false;
                }
            }
        }

        Input.drawPanel(g);

        // The strip is hidden if any pending input has status 0, or on displays with colour depth
        // 1 or less.
        int showStrip = 1;

        for (int index = 0; index < Input.pendingInputs.size(); ++index)
        {
            if (((Input)Input.pendingInputs.elementAt(index)).status == 0)
            {
                showStrip = 0;
                break;
            }
        }

        if (GameGraphics.colorDepth <= 1)
        {
            showStrip = 0;
        }

        if (showStrip != 0 && !isDefeated)
        {
            int stripCount;
            // Each strip takes its image width plus a 50-px gap. At least one strip is drawn even
            // when the screen is narrower than that.
            if ((stripCount = GameConstants.screenWidth / (GameGraphics.getImageWidth(GameConstants.tileStrip) + 50)) <= 0)
            {
                stripCount = 1;
            }

            if (GameConstants.sceneId != 28)
            {
                for (int strip = 0; strip < stripCount; ++strip)
                {
                    // Strips scroll at half the camera speed, e.g. strip width 30 gives x = 100,
                    // 180, 260 minus cameraX/2.
                    int stripX = 100 + strip * (GameGraphics.getImageWidth(GameConstants.tileStrip) + 50) - cameraX / 2;
                    // Only strips that overlap the camera rectangle are drawn.
                    if (stripX + GameGraphics.getImageWidth(GameConstants.tileStrip) >= cameraX
                            && stripX <= cameraX + Game.screenWidth
                            && -20 + GameGraphics.getImageHeight(GameConstants.tileStrip) >= cameraY
                            && -20 <= cameraY + Game.screenHeight)
                    {
                        g.drawImage(GameConstants.tileStrip, 100 + strip * (GameGraphics.getImageWidth(GameConstants.tileStrip) + 50) - cameraX / 2, -20, 0);
                    }
                }
            }
        }

        ImageLoader2.drawOverlayUi(g);
        drawOffscreenArrow(g);
        if (!hudHidden && bannerMode == 1 && !Game.netSession.loggedIn)
        {
            drawHudPanel(g);
        }

        drawBackdrop(g);
        drawHealthBar(g);

        if (!hudHidden)
        {
            if (Game.showAgeWarning)
            {
                if (Game.screenWidth > 250)
                {
                    g.drawImage(Game.ageWarningImage, 160, 6, 0);
                    Fonts.largeFont.drawText(g, "Dành cho người chơi trên 12 tuổi.", 180, 2, 0);
                    Fonts.largeFont.drawText(g, "Chơi quá 180 phút mỗi ngày ", 180, 12, 0);
                    Fonts.largeFont.drawText(g, "sẽ hại sức khỏe.", 180, 22, 0);
                }
                else
                {
                    g.drawImage(Game.ageWarningImage, 5, Game.screenHeight - 67, 0);
                    Fonts.largeFont.drawText(g, "Dành cho người chơi trên 12 tuổi.", 25, Game.screenHeight - 70, 0);
                    Fonts.largeFont.drawText(g, "Chơi quá 180 phút mỗi ngày sẽ hại sức khỏe.", 25, Game.screenHeight - 60, 0);
                }
            }

            // Cancels every translation made so far, so the HUD below is drawn in screen
            // coordinates.
            g.translate(-g.getOffsetX(), -g.getOffsetY());
            if ((GameConstants.mapId == 128 || GameConstants.mapId == 127) && hpBarWidth != 0)
            {
                g.setColor(0);
                g.fillRect(3, 88, 54, 8);
                g.setColor(16711680);
                // The fill is 50 px wide, so the red part shows min(hpBarWidth, 50) px.
                g.clipRect(5, 90, hpBarWidth, 4);
                g.fillRect(5, 90, 50, 4);
                // A large clip used to lift the bar clip.
                g.clipRect(0, 0, 3000, 3000);
                Fonts.smallFont.drawText(g, "Mabu", 30, 98, 2, Fonts.mediumFont);
            }

            if (Player.activePlayer().dying)
            {
                // Counted per rendered frame, so the death sequence lasts 100 frames with a white
                // flash every 3rd frame.
                Player.activePlayer().deathTimer++;
                if (Game.frameCount % 3 == 0)
                {
                    g.setColor(16777215);
                    g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                }

                if (Player.activePlayer().deathTimer >= 100)
                {
                    Player.activePlayer().finishDeath();
                }
            }

            for (int index = 0; index < unitList.size(); ++index)
            {
                Player unit = null;

                try
                {
                    unit = (Player)unitList.elementAt(index);
                }
                catch (Exception e) {}

                // For other units, only allies get the death countdown and flash.
                if (unit != null && unit.dying && Player.isAlly(unit))
                {
                    unit.deathTimer++;
                    if (Game.frameCount % 3 == 0)
                    {
                        g.setColor(16777215);
                        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                    }

                    if (unit.deathTimer >= 100)
                    {
                        unit.finishDeath();
                    }
                }
            }

            drawBackdrop(g);
            drawSkillBar(g);
            drawBackdrop(g);
            if (Game.showArrow && Game.hudVisible && !isInputBlocked())
            {
                drawBackdrop(g);
                if (!GameConstants.isPaused() && !isCountdownRunning())
                {
                    if (Screen.screenId == 15)
                    {
                        g.drawImage(markerImageAlt, iconX + 17, iconStep + 17, 3);
                    }
                    else
                    {
                        g.drawImage(markerImage, iconX + 17, iconStep + 17, 3);
                    }
                }
            }

            drawBackdrop(g);
            if (chatLines.size() != 0 && hasMessage)
            {
                g.clipRect(0, Game.screenHeight - 13, Game.screenWidth, 15);
                g.fillRect(0, Game.screenHeight - 13, Game.screenWidth, 15, 0);
                String line = (String)chatLines.elementAt(0);
                Fonts.labelFont.drawText(g, line, maxWidth, Game.screenHeight - 12, 0);
            }

            if (!Game.netSession.loggedIn && Game.pendingMenu == null && Message.current == null && Message.pending == null && Game.screenName.equals(instance))
            {
                super.render(g);
            }

            drawBackdrop(g);
            // When countdowns exist, the menu items are drawn at the top left, so the name list
            // starts 12 px lower for each item.
            int listY = 100 + (Player.countdowns.size() != 0 ? menuItems.size() * 12 : 0);
            if (Player.activePlayer().skillSlot != null)
            {
                int leftCount = 0;
                int rightCount = 0;
                // Rows that fit between y=100 and 60 px above the bottom, e.g. screen height 320
                // gives 13.
                int maxRows = (Game.screenHeight - 100 - 60) / 12;

                for (int index = 0; index < unitList.size(); ++index)
                {
                    Player member;
                    if ((member = (Player)unitList.elementAt(index)).skillId != -1
                            && member.skillId == Player.activePlayer().skillSlot.id)
                    {
                        // Members are split by their x relative to the active player. Members at
                        // the same x are listed on neither side.
                        if (member.isAlive() && member.x < Player.activePlayer().x)
                        {
                            int leftLimit = maxRows;
                            // The left column shares space with the menu items, so its limit
                            // shrinks by their count.
                            if (Player.countdowns.size() != 0)
                            {
                                leftLimit = maxRows - menuItems.size();
                            }

                            // The <= test lets one row more than the limit through.
                            if (leftCount <= leftLimit)
                            {
                                Fonts.iconFont.drawText(g, member.nameText, 20, listY - 12 + leftCount * 12, 0, Fonts.fontPlain);
                                member.drawNameTag(g, 10, listY + leftCount * 12 - 5);
                                ++leftCount;
                            }
                        }
                        else if (member.isAlive() && member.x > Player.activePlayer().x)
                        {
                            if (rightCount <= maxRows)
                            {
                                Fonts.iconFont.drawText(g, member.nameText, Game.screenWidth - 25, listY - 12 + rightCount * 12, 1, Fonts.fontPlain);
                                member.drawNameTag(g, Game.screenWidth - 15, listY + rightCount * 12 - 5);
                                ++rightCount;
                            }
                        }
                    }
                }
            }

            Dialog.getActive().render(g);
            ChatHelperLayer.drawChatList(g);

            if (showHint && !Game.netSession.loggedIn && Game.frameCount % 4 == 0)
            {
                g.drawImage(Pickup.hintImage, headerButton.x + 15, headerButton.y + 30, 33);
            }

            // expanding white flash
            if (inputLocked)
            {
                // dragTotalY grows by 5 each frame and is added to the half-size, so the square
                // grows faster and faster: 5, 15, 30, 50 and so on.
                dragTotalY += 5;
                if (dragTotalX >= 0)
                {
                    dragTotalX += dragTotalY;
                }

                // Negative values count down from -1 to -20, a 19-frame pause, before the lock
                // clears and both counters reset.
                if (dragTotalX < 0)
                {
                    --dragTotalX;
                    if (dragTotalX == -20)
                    {
                        inputLocked = false;
                        dragTotalX = 0;
                        dragTotalY = 0;
                    }
                }
                else if (dragOffsetX - dragTotalX <= 0 && dragTotalX >= GameConstants.screenWidth
                        || dragTotalX <= 0)
                {
                    dragTotalX = -1;
                }
                else
                {
                    g.setColor(16777215);
                    // During loading and in loader states 3 and 5, the whole screen is filled
                    // instead of only the square's outline.
                    if (!Game.loading
                            && ImageLoader2.state != 3 && ImageLoader2.state != 5)
                    {
                        g.drawRect(dragOffsetX - dragTotalX, dragOffsetY - dragTotalX, 2 * dragTotalX, 2 * dragTotalX);
                    }
                    else
                    {
                        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                    }
                }
            }

            for (int index = 0; index < Player.countdowns.size(); ++index)
            {
                Countdown countdown = (Countdown)Player.countdowns.elementAt(index);
                int slotX = headerButton.x + 32 + index * 24;
                BubbleRenderer.drawBubble(g,
                        countdown.typeId, slotX, 55, 0, 3);
                // Shows minutes with ' when at least one minute is left, otherwise seconds with s.
                String label = countdown.minutes + "'";
                if (countdown.minutes == 0)
                {
                    label = countdown.seconds + "s";
                }

                Fonts.smallFont.drawText(g, label, slotX, 70, 2, Fonts.mediumFont);
            }

            // The item column moves to x+5 and y=90 when countdown bubbles take the header row.
            for (int index = 0; index < menuItems.size(); ++index)
            {
                ((Countdown)menuItems.elementAt(index)).render(g, headerButton.x + (Player.countdowns.size() != 0 ? 5 : 25), (Player.countdowns.size() != 0 ? 90 : 45) + index * 12);
            }

            drawStats(g);

            if (Strings.timeDisplayEnabled == 1)
            {
                // The elapsed time since lastTick is shifted by 7 h (25,200,000 ms) and read as a
                // time of day. With a UTC default zone, 90 minutes elapsed shows 8h30m.
                long elapsed = ImageLoader2.getTimeMillis() - lastTick;
                Fonts font = Fonts.smallFont;
                Calendar calendar;
                (calendar = Calendar.getInstance()).setTime(new Date(elapsed + (1000 * 3600 * 7)));
                // 11 and 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE.
                int hours = calendar.get(11);
                int minutes = calendar.get(12);
                font.drawText(g, new StringBuffer().append(hours).append("h").append(minutes).append("m").toString(), 10, Game.screenHeight - 65, 0, Fonts.mediumFont);
            }

            if (!footerText.equals(""))
            {
                // footerLines is only read when footerText is non-empty.
                for (int index = 0; index < footerLines.length; ++index)
                {
                    Fonts.smallFont.drawText(g, footerLines[index], 5, 85 + index * 18, 0, Fonts.mediumFont);
                }
            }
        }

        int bannerY;
        // The banner never goes below y=200.
        if ((bannerY = Game.statusY) > 200)
        {
            bannerY = 200;
        }

        drawBanner(g, 0 + Game.screenWidth / 2, bannerY);
        SpriteLayer.highLayer.drawAll(g);
    }

    /**
     * Shown only while displayHeight is non-zero. digitOffsets must have at least digits.length
     * entries.
     */
    private void drawStats(GameGraphics g)
    {
        if (displayHeight != 0)
        {
            String text = "";

            for (int index = 0; index < digits.length; ++index)
            {
                text = text + digitOffsets[index] + " ";
            }

            Painter.drawPanel(g, 20, 45, 95, 35, 16777215, false);
            Fonts.mediumFont.drawText(g, Strings.headerText, 68, 50, 2);
            Fonts.mediumFont.drawText(g, text, 68, 65, 2);
        }
    }

    /**
     * Linear search that returns the first entry whose info.id matches, or null.
     */
    public static Callback findPlayerById(short id)
    {
        for (int index = 0; index < chatList.size(); ++index)
        {
            Callback player;
            if ((player = (Callback)chatList.elementAt(index)).info.id == id)
            {
                return player;
            }
        }

        return null;
    }

    /**
     * Returns the first unit whose unitId matches, or null.
     */
    public static Player findMonsterById(int id)
    {
        for (int index = 0; index < unitList.size(); ++index)
        {
            Player unit;
            if ((unit = (Player)unitList.elementAt(index)).unitId == id)
            {
                return unit;
            }
        }

        return null;
    }

    /**
     * Matches on seed and returns the first match, or null.
     */
    public static Mob findProjectileById(int id)
    {
        for (int index = 0; index < projectileList.size(); ++index)
        {
            Mob projectile;
            if ((projectile = (Mob)projectileList.elementAt(index)).seed == id)
            {
                return projectile;
            }
        }

        return null;
    }

    /**
     * index must be in range for projectileList.
     */
    public static Mob getProjectile(byte index)
    {
        return (Mob)projectileList.elementAt(index);
    }

    /**
     * Returns the first entry whose info.id equals getSelectedItemCode(), or null.
     */
    public static Callback findActivePlayer()
    {
        for (int index = 0; index < chatList.size(); ++index)
        {
            Callback player;
            if ((player = (Callback)chatList.elementAt(index)).info.id == getSelectedItemCode())
            {
                return player;
            }
        }

        return null;
    }
}
