package unnamed;

import javax.microedition.lcdui.Image;

import main.Game;

/**
 * The in-game screen. As a Listener it is passed to Dialog.openKeyInput, so key input from that
 * dialog comes back to this screen.
 */
public final class GameScreen extends Screen implements Listener
{
    private static Image imgHp;

    private static Image borderImage;

    public static boolean hudHidden = false;

    public static boolean chatOpen = false;

    public static GameScreen instance;

    private long frameTime;

    private long lastFrame;

    private boolean clickPending;

    public static int screenWidth;

    public static int areaHeight;

    public static int centerX;

    public static int hudTop;

    public static int mainButtonX;

    public static int cellWidth;

    /**
     * While dragging, cameraX is kept within 24..maxCameraX and cameraY within 0..maxCameraY.
     */
    public static int cameraX;

    public static int cameraY;

    public static int cameraStartX;

    public static int cameraStartY;

    public static int maxCameraX;

    private static int maxCameraY;

    public static int firstRow;

    public static int lastInput;

    public MenuButton hudPanel;

    public static int hintValue;

    public static SkillData[] skills;

    public static ArrowDef[] arrows;

    public static DartData[] darts;

    public static DataStore[] effects;

    public static FrameSet[] frameSets;

    public static int flashTimer;

    public static ItemList clanList = new ItemList("vClan");

    public static ItemList chatLog;

    private static ItemList menuList;

    public static ItemList chatList;

    public static ItemList eventQueue;

    private static ScrollController activeCursor;

    public static boolean menuOpen;

    public int[] itemCounts;

    public static int[] expTable2;

    public static Image iconImage;

    public static Image backgroundImage2;

    public static Image frameImage2;

    public static Image cursorImage;

    public static byte viewMode;

    public static SpeechBubbleManager bubbleManager;

    private static Image hudIconLeft;

    private static Image barOverlayImage;

    private static Image hudIconRight;

    public static Image cursorImage2;

    public static Image imgTmBlue;

    public Mob activeSkill;

    public TrainingQueueItem chatState;

    private int lastTouchX;

    private static main.Aimer actionBar;

    public static int layoutMode;

    public static Skill[] skillSlots;

    public static Skill[] barB;

    private static int buttonSpacing;

    public boolean dragging;

    private boolean dragMoved;

    private int dragPrevX;

    private int dragPrevY;

    private int dragOriginX;

    private int dragOriginY;

    private int dragFrames;

    private boolean awaitingMove;

    /**
     * 0 means no released tap is waiting to be resolved. Otherwise it holds the time of that
     * release.
     */
    public long clickStartMillis;

    private int clickOffsetX;

    private int clickOffsetY;

    private long lastCheckMillis;

    /**
     * The auto-attack countdown: 0 is off, it is set to 10 on start and never drops below 1 while
     * running.
     */
    public int actionState2;

    private boolean inputLocked = false;

    public int moveCount;

    public static boolean autoFightEnabled;

    private int autoTimer;

    private int activeId = -1;

    public String chatPrompt;

    private boolean shouldClose;

    private int actionState;

    private int hoverHotkey = -1;

    public static int bannerMode;

    public int[] charHighlight;

    /**
     * This holds the letters shown in the chat window. Every typed or tapped letter shifts it by
     * one and keeps its length.
     */
    public String chatText;

    private static int charWidth;

    private static int iconX;

    private static int iconY;

    private static int effectX;

    private static int effectY;

    public static int listX;

    public static int listY;

    private static int iconX2;

    private static int bottomY;

    private static int[] slotXs;

    private static int[] slotYs;

    private static int listStartX;

    public static int chatScroll;

    public ChatPanel activeCommand;

    /**
     * Runs once per frame and turns touch and key input into HUD actions, camera drags, map taps,
     * player movement and hotkey skills. It does nothing while FrameCache is locked, while the
     * active player is dead or transitioning, or while Resources is loading.
     */
    public final void update2()
    {
        if(FrameCache.locked)
        {
            return;
        }
        if(! Player.getActive().dead && ! Player.getActive().transitioning)
        {
            if(! Resources.loading)
            {
                touchInput:
                {
                    if(Game.inputEnabled && ! Dialog.getInstance().open && ! Game.overlay.active && ! isInputBlocked())
                    {
                        // The pending command is reset every frame. Each HUD rect under the
                        // pointer writes its own code, so the last matching rect wins.
                        Screen.pendingCommand = -1;
                        if(Game.pointerDown)
                        {
                            // A full tap needs both pointerPressed and pointerReleased. Breaking
                            // out of touchInput skips all other HUD rects and the release clean-up
                            // at the end of this block.
                            if(Game.isTouchInRect(0, 0, 60, 50) && Game.pointerPressed && Game.pointerReleased)
                            {
                                if(Player.getActive().menuButton != null)
                                {
                                    Player.getActive().menuButton.activate();
                                }
                                Player.getActive().pendingAction = null;
                                Game.clearInput();
                                shouldClose = true;
                                actionState = 5;
                                break touchInput;
                            }

                            if(! TileMap.isLocked() && Game.isTouchInRect(iconX, iconY, 34, 34))
                            {
                                Screen.pendingCommand = 15;
                                Game.touchConsumed = false;
                                dragging = false;
                                // The confirm text shows while the finger is over the icon.
                                // Completing the tap clears it and plays the sound.
                                Dialog.getInstance().text = Strings.confirm;
                                if(Game.pointerPressed && Game.pointerReleased)
                                {
                                    Dialog.getInstance().setText("");
                                    SoundManager.play();
                                    Player.getActive().pendingAction = null;
                                    Game.clearInput();
                                    break touchInput;
                                }
                            }

                            if(Player.getActive().menuButton != null && Game.isTouchInRect(Player.getActive().menuButton.x - 17, Player.getActive().menuButton.y - 17, 34, 34))
                            {
                                Screen.pendingCommand = 20;
                                Game.touchConsumed = false;
                                dragging = false;
                                if(Game.pointerPressed && Game.pointerReleased)
                                {
                                    Game.clearInput();
                                    Player.getActive().menuButton.activate();
                                    break touchInput;
                                }
                            }

                            // The effect button, the action bar and the interact button exist only
                            // outside layout 0, and not in state 14.
                            if(layoutMode != 0 && Player.getActive().state != 14)
                            {
                                if(Game.isTouchInRect(effectX, effectY, 40, 40))
                                {
                                    Screen.pendingCommand = 5;
                                    if(Game.pointerReleased)
                                    {
                                        // The effect button is fed into the key path as key 5.
                                        // Clearing the three pointer flags consumes the tap so
                                        // that later handlers do not see it.
                                        Game.keys[5] = true;
                                        Game.pointerReleased = false;
                                        Game.touchConsumed = false;
                                        Game.pointerPressed = false;
                                    }
                                }
                                actionBar.update();
                                if(Game.isTouchInRect(iconX2, bottomY, 34, 34))
                                {
                                    Screen.pendingCommand = 13;
                                    Game.touchConsumed = false;
                                    dragging = false;
                                    if(Game.pointerPressed && Game.pointerReleased)
                                    {
                                        Player.getActive().interact();
                                        Game.pointerReleased = false;
                                        Game.touchConsumed = false;
                                        Game.pointerPressed = false;
                                    }
                                }
                            }

                            // The hit box is 40 px in layout 0 and 34 px otherwise.
                            if(layoutMode == 0 ? Game.isTouchInRect(listX, listY, 40, 40) : Game.isTouchInRect(listX, listY, 34, 34))
                            {
                                if(Player.getActive().state != 14 && activeSkill == null)
                                {
                                    Screen.pendingCommand = 10;
                                    Game.touchConsumed = false;
                                    dragging = false;
                                    if(Game.pointerPressed && Game.pointerReleased)
                                    {
                                        Game.keys[10] = true;
                                        Game.pointerReleased = false;
                                        Game.touchConsumed = false;
                                        Game.pointerPressed = false;
                                    }
                                }
                            }
                        }

                        if(activeSkill != null)
                        {
                            // 屏幕上的字母键盘
                            if(! isInputBlocked())
                            {
                                for(int charIndex = 0; charIndex < chatPrompt.length(); ++charIndex)
                                {
                                    // charHighlight must hold at least chatPrompt.length()
                                    // entries. -1 means not highlighted and 1 means under the
                                    // finger.
                                    charHighlight[charIndex] = - 1;
                                    if(Game.pointerDown)
                                    {
                                        // The letter row is centred and starts 40 px above the
                                        // bottom, one charWidth tall. Example: displayWidth 240,
                                        // five letters and charWidth 30 give left 45 and width
                                        // 150. touchX 100 then gives hitIndex (100 - 45) / 30 = 1.
                                        int left = (Game.displayWidth - chatPrompt.length() * charWidth) / 2;
                                        int width = chatPrompt.length() * charWidth;
                                        if(Game.isTouchInRect(left, Game.displayHeight - 40, width, charWidth))
                                        {
                                            int hitIndex = (Game.touchX - left) / charWidth;
                                            if(charIndex == hitIndex)
                                            {
                                                charHighlight[charIndex] = 1;
                                            }

                                            if(Game.pointerPressed && Game.pointerReleased && charIndex == hitIndex)
                                            {
                                                char[] chars = chatText.toCharArray();
                                                ItemList letters = new ItemList("");

                                                for(int k = 0; k < chars.length; ++k)
                                                {
                                                    letters.addElement(String.valueOf(chars[k]));
                                                }

                                                // chatText works as a fixed-length window. The
                                                // oldest letter is dropped, the new one is appended
                                                // and all are upper-cased, so "ABCDE" plus 'x'
                                                // becomes "BCDEX". chatText must not be empty here,
                                                // because the first element is always removed.
                                                letters.removeElementAt(0);
                                                letters.insertElementAt(String.valueOf(chatPrompt.charAt(charIndex)), letters.size());
                                                chatText = "";

                                                for(int k = 0; k < letters.size(); ++k)
                                                {
                                                    chatText = new StringBuffer().append(chatText).append(((String) letters.elementAt(k)).toUpperCase()).toString();
                                                }
                                                Network.getInstance().sendKey(chatPrompt.charAt(charIndex));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else if(menuOpen)
                        {
                            if(isBusy())
                            {
                                break touchInput;
                            }
                            hoverHotkey = -1;
                            int twoRows = 0;
                            // With more than five hotkeys, the bar has two rows of five. A press
                            // in either row switches on row-aware slot numbering.
                            if(barB.length > 5 && (Game.isTouchInRect(listStartX + slotXs[0] - buttonSpacing / 2 + 12, slotYs[0] - buttonSpacing / 2 + 12, 5 * buttonSpacing, buttonSpacing) || Game.isTouchInRect(listStartX + slotXs[5] - buttonSpacing / 2 + 12, slotYs[5] - buttonSpacing / 2 + 12, 5 * buttonSpacing, buttonSpacing)))
                            {
                                twoRows = 1;
                            }

                            // The bar is hit by a press on the first row, or by a lifted pointer
                            // inside a single column that is barB.length cells tall.
                            if(twoRows != 0 || Game.isTouchInRect(listStartX + slotXs[0] - buttonSpacing / 2 + 12, slotYs[0] - buttonSpacing / 2 + 12, 5 * buttonSpacing, buttonSpacing) || ! Game.pointerDown && Game.isTouchInRect(listStartX + slotXs[0] - buttonSpacing / 2 + 12, slotYs[0] - buttonSpacing / 2 + 12, buttonSpacing, barB.length * buttonSpacing))
                            {
                                Game.touchConsumed = false;
                                dragging = false;
                                // The slot is the column under the last press. Example:
                                // buttonSpacing 30 and lastPressX 75 px right of the row origin
                                // give slot 2.
                                int slot = (Game.lastPressX - (listStartX + slotXs[0] - buttonSpacing / 2 + 12)) / buttonSpacing;
                                // In the two-row layout, a press above slotYs[0] is taken as slots
                                // 5 and up.
                                if(twoRows != 0 && Game.lastPressY < slotYs[0])
                                {
                                    slot += 5;
                                }

                                // The highlight follows the finger even before release.
                                // hoverHotkey is -1 when nothing is under it.
                                hoverHotkey = slot;
                                if(Game.pointerPressed && Game.pointerReleased)
                                {
                                    Game.pointerReleased = false;
                                    Game.touchConsumed = false;
                                    Game.pointerPressed = false;
                                    activeId = slot;
                                    // The slot is clamped so a press past the end picks the last
                                    // hotkey rather than reading past barB.
                                    if(activeId > barB.length - 1)
                                    {
                                        activeId = barB.length - 1;
                                    }
                                    Skill skill;
                                    if((skill = barB[activeId]) != null)
                                    {
                                        useSkill(skill);
                                    }
                                }
                            }
                        }
                        // The release that ends a direction-key hold is consumed, so lifting a
                        // finger from the pad is not also taken as a map tap. The held directions
                        // are cleared either way.
                        if(Game.pointerReleased)
                        {
                            if(Game.heldKeys[1] || Game.heldKeys[2] || Game.heldKeys[3] || Game.heldKeys[4] || Game.heldKeys[6])
                            {
                                Game.pointerReleased = false;
                            }

                            Game.heldKeys[1] = false;
                            Game.heldKeys[2] = false;
                            Game.heldKeys[3] = false;
                            Game.heldKeys[4] = false;
                            Game.heldKeys[6] = false;
                        }
                    }
                }
                long now = System.currentTimeMillis();
                // Any direction key cancels both auto-attack and auto-fight.
                if(Game.keys[2] || Game.keys[4] || Game.keys[6] || Game.keys[1] || Game.keys[3])
                {
                    actionState2 = 0;
                    autoFightEnabled = false;
                }

                if(Game.keys[5])
                {
                    if(actionState2 == 0)
                    {
                        // A second press of key 5 within 800 ms of the previous press starts
                        // auto-attack, if the skill can be paid for and the cooldown test passes.
                        // For kind 1, cost is a percentage of maxMp: maxMp 2000 and cost 15 need
                        // mp of at least 300. Other kinds need mp of at least cost. currentSkill
                        // must be non-null.
                        if(now - lastCheckMillis < 800L && (Player.getActive().currentSkill == null || (Player.getActive().currentSkill.data.kind == 1 || Player.getActive().mp >= Player.getActive().currentSkill.cost) && (Player.getActive().currentSkill.data.kind != 1 || Player.getActive().mp >= Player.getActive().maxMp * Player.getActive().currentSkill.cost / 100L)) && Player.getActive().currentSkill != null && (Player.getActive().currentSkill.data.cooldown <= 0 || Player.getActive().currentSkill.cooldown != 0))
                        {
                            // With no target, auto-attack starts only if actionTarget exists and
                            // canTarget accepts it.
                            if(Player.getActive().target == null)
                            {
                                if(Player.getActive().actionTarget != null)
                                {
                                    Player.getActive();
                                    if(Player.canTarget(Player.getActive().actionTarget))
                                    {
                                        actionState2 = 10;
                                        Game.keys[5] = false;
                                    }
                                }
                            }
                            else
                            {
                                actionState2 = 10;
                                Game.keys[5] = false;
                            }
                        }
                    }
                    else
                    {
                        // A press of key 5 while auto-attack is running stops it and drops keys 4
                        // and 6 for this frame.
                        actionState2 = 0;
                        boolean[] pressedKeys = Game.keys;
                        Game.keys[6] = false;
                        pressedKeys[4] = false;
                    }

                    // This is updated on every press, so the 800 ms window is measured between
                    // consecutive presses, not from the first one.
                    lastCheckMillis = now;
                }

                autoAction:
                {
                    autoCheck:
                    {
                        // Auto-attack is tried only on every fifth frame, and only while no
                        // pendingAction is queued.
                        if(Game.frameCount % 5 == 0 && actionState2 > 0 && Player.getActive().pendingAction == null)
                        {
                            if(Player.getActive().currentSkill != null && (Player.getActive().currentSkill.data.isChanneled() || Player.getActive().currentSkill.busy))
                            {
                                // Breaking out of autoAction also skips the countdown below, so
                                // actionState2 holds its value while a channeled or busy skill
                                // runs.
                                break autoAction;
                            }

                            if(Player.getActive().target == null || ((Mob) Player.getActive().target).state == 1 || ((Mob) Player.getActive().target).state == 0 || Player.getActive().actionTarget != null)
                            {
                                if(Player.getActive().actionTarget == null)
                                {
                                    // Breaking out of autoCheck still reaches the countdown.
                                    break autoCheck;
                                }
                                Player.getActive();
                                if(! Player.canTarget(Player.getActive().actionTarget))
                                {
                                    break autoCheck;
                                }
                            }

                            if(Player.getActive().currentSkill.busy)
                            {
                                break autoAction;
                            }

                            updateMovement(true);
                        }
                    }

                    // actionState2 counts down from 10 but never below 1. Once started,
                    // auto-attack stays on until a direction key or key 5 resets it to 0.
                    if(actionState2 > 1)
                    {
                        --actionState2;
                    }
                }

                if(Message.active != null)
                {
                    MenuButton button = Message.active.button;
                    if((Game.keys[5] || isPressed(button)) && button != null)
                    {
                        Game.pointerReleased = false;
                        Game.keys[5] = false;
                        Screen.pendingCommand = -1;
                        if(button != null)
                        {
                            button.activate();
                        }
                    }
                }
                else if(! Dialog.getInstance().open)
                {
                    if((Game.keys[12] || isPressed(((Screen) Game.currentScreen).softLeft)) && softLeft != null)
                    {
                        Game.pointerReleased = false;
                        Game.pointerPressed = false;
                        Game.keys[12] = false;
                        Screen.pendingCommand = -1;
                        if(softLeft != null)
                        {
                            softLeft.activate();
                        }
                    }

                    if((Game.keys[13] || isPressed(((Screen) Game.currentScreen).softRight)) && softRight != null)
                    {
                        Game.pointerReleased = false;
                        Game.pointerPressed = false;
                        Game.keys[13] = false;
                        Screen.pendingCommand = -1;
                        if(softRight != null)
                        {
                            softRight.activate();
                        }
                    }

                    if((Game.keys[5] || isPressed(Game.currentScreen.backButton)) && backButton != null)
                    {
                        Game.pointerReleased = false;
                        Game.keys[5] = false;
                        Screen.pendingCommand = -1;
                        if(backButton != null)
                        {
                            backButton.activate();
                        }
                    }
                }
                else
                {
                    if(Dialog.getInstance().leftButton != null && (Game.keys[12] || isPressed(Dialog.getInstance().leftButton)) && Dialog.getInstance().leftButton != null)
                    {
                        Dialog.getInstance().leftButton.activate();
                    }

                    if(Dialog.getInstance().rightButton != null && (Game.keys[13] || isPressed(Dialog.getInstance().rightButton)) && Dialog.getInstance().rightButton != null)
                    {
                        Dialog.getInstance().rightButton.activate();
                    }

                    Dialog.getInstance();
                }

                // Any key pressed this frame cancels a queued pendingAction.
                if(Player.getActive().pendingAction != null)
                {
                    for(int keyIndex = 0; keyIndex < Game.keys.length; ++keyIndex)
                    {
                        if(Game.keys[keyIndex])
                        {
                            Player.getActive().pendingAction = null;
                            break;
                        }
                    }
                }
                // An open dialog takes the key code, and all gameplay input below is skipped for
                // this frame.
                if(Dialog.getInstance().open && Game.keyCode != 0)
                {
                    Dialog.getInstance().onKey(Game.keyCode);
                    Game.keyCode = 0;
                }
                else
                {
                    if(! Game.overlay.active && ! Player.paused)
                    {
                        if(Game.keys[10])
                        {
                            Game.keys[10] = false;
                            sendPeriodicSync();
                            Game.clearKeys();
                        }

                        if(Game.keys[11] && activeSkill == null)
                        {
                            if(activeCommand != null)
                            {
                                activeCommand.prompt.confirm();
                            }
                            else if(bubbleManager.bubbles.talker != null && bubbleManager.bubbles.talker.sprite != null)
                            {
                                Game.sessionData.save();
                                Game.sessionData.flush();
                            }

                            Game.keys[11] = false;
                            Game.clearKeys();
                        }

                        if(Game.keyCode != 0 && Language.hasKeypad && Game.keyCode == 32)
                        {
                            sendPeriodicSync();
                            Game.keyCode = 0;
                            Game.clearKeys();
                        }

                        // This runs before the hotkey table. When it handles the key it clears
                        // keyCode, so skillSlots[5], which shares keyCode 121, does not fire for
                        // the same press.
                        if(Game.keyCode != 0 && activeSkill == null && Language.hasKeypad && Game.keyCode == 121)
                        {
                            if(activeCommand != null)
                            {
                                activeCommand.prompt.confirm();
                                Game.keyCode = 0;
                                Game.clearKeys();
                            }
                            else if(bubbleManager.bubbles.talker != null && bubbleManager.bubbles.talker.sprite != null)
                            {
                                Game.sessionData.save();
                                Game.sessionData.flush();
                                Game.keyCode = 0;
                                Game.clearKeys();
                            }
                        }

                        if(Game.keys[10] && activeSkill == null)
                        {
                            Game.keys[10] = false;
                            bubbleManager.timer = 10;
                            Game.clearKeys();
                        }

                        // 拖动地图视角
                        if(! actionBar.isActive() && layoutMode != 1)
                        {
                            Player.getActive().movingLock = true;
                            if(Game.touchConsumed)
                            {
                                Game.touchConsumed = false;
                                // touchConsumed marks a fresh press. The press point becomes both
                                // the origin for the 15 px threshold and the previous point for
                                // per-frame deltas.
                                dragging = true;
                                dragFrames = 0;
                                dragOriginX = Game.touchX;
                                dragPrevX = dragOriginX;
                                dragOriginY = Game.touchY;
                                dragPrevY = dragOriginY;
                            }

                            if(dragging)
                            {
                                int deltaX = Game.touchX - dragPrevX;
                                int deltaY = Game.touchY - dragPrevY;
                                // The camera does not move until the finger has gone more than 15
                                // px from the press point on either axis. Below that, the touch is
                                // still treated as a tap. Once set, dragMoved stays true until the
                                // release.
                                if(! dragMoved && (MathUtil.abs(Game.touchX - dragOriginX) > 15 || MathUtil.abs(Game.touchY - dragOriginY) > 15))
                                {
                                    dragMoved = true;
                                }

                                dragPrevX = Game.touchX;
                                dragPrevY = Game.touchY;
                                ++dragFrames;
                                if(dragMoved)
                                {
                                    Player.getActive().movingLock = false;
                                    // The drag moves the camera opposite to the finger, so
                                    // dragging right by 6 px moves the view 6 px left. The four
                                    // edges are then handled one at a time. Left and right
                                    // overshoot is damped and then clamped. The top is damped and
                                    // then clamped. The bottom is clamped only.
                                    cameraX -= deltaX;
                                    cameraY -= deltaY;
                                    int overshootLeft;
                                    // The "!= 0" test guards the division below: damping runs only
                                    // when the overshoot past 24 is at least 3 px. Example:
                                    // cameraX -3 and deltaX 9 give overshootLeft 27/3 = 9, so
                                    // cameraX += 9 - 1, which leaves 5. Whatever the damping
                                    // yields, the clamp that follows keeps cameraX at 24 or more.
                                    if(cameraX < 24 && (overshootLeft = (24 - cameraX) / 3) != 0)
                                    {
                                        cameraX += deltaX - deltaX / overshootLeft;
                                    }

                                    if(cameraX < 24)
                                    {
                                        cameraX = 24;
                                    }

                                    int overshootRight;
                                    // This mirrors the left edge. Example: maxCameraX 500, cameraX
                                    // 512 and deltaX -6 give overshootRight 4, so cameraX += -6 -
                                    // (-1), which leaves 507, and the clamp then sets 500.
                                    if(cameraX > maxCameraX && (overshootRight = (cameraX - maxCameraX) / 3) != 0)
                                    {
                                        cameraX += deltaX - deltaX / overshootRight;
                                    }

                                    if(cameraX > maxCameraX)
                                    {
                                        cameraX = maxCameraX;
                                    }

                                    int overshootTop;
                                    if(cameraY < 0 && (overshootTop = (0 - cameraY) / 3) != 0)
                                    {
                                        cameraY += deltaY - deltaY / overshootTop;
                                    }

                                    if(cameraY < 0)
                                    {
                                        cameraY = 0;
                                    }

                                    if(cameraY > maxCameraY)
                                    {
                                        cameraY = maxCameraY;
                                    }

                                    // The drag start is kept in step with the clamped camera, so
                                    // other code that reads cameraStartX/Y sees where the drag
                                    // left the view.
                                    cameraStartX = cameraX;
                                    cameraStartY = cameraY;
                                }
                            }

                            if(dragging && Game.pointerReleased)
                            {
                                dragging = false;
                                dragMoved = false;
                                // A release after a real drag is consumed here. Without this, the
                                // tap handling further down would also walk to or select whatever
                                // lies under the lifted finger.
                                if(MathUtil.abs(Game.touchX - dragOriginX) > 15 || MathUtil.abs(Game.touchY - dragOriginY) > 15)
                                {
                                    Game.pointerReleased = false;
                                }
                            }
                        }
                        if(! Player.getActive().frozen && ! isBusy())
                        {
                            // An open prompt is confirmed and map taps are skipped for this frame.
                            if(activeCommand != null && activeCommand.prompt != null && activeCommand.prompt.isOpen())
                            {
                                activeCommand.prompt.confirm();
                            }
                            else
                            {
                                boolean onKeyboard;
                                if(activeSkill != null)
                                {
                                    // Touches inside a five-cell row at the keyboard position
                                    // count as keyboard presses and skip all map-tap handling
                                    // below.
                                    int left = (Game.displayWidth - 5 * charWidth) / 2;
                                    int width = 5 * charWidth;
                                    if(Game.isTouchInRect(left, Game.displayHeight - 40, width, charWidth))
                                    {
                                        onKeyboard = true;
                                    }
                                    else
                                    {
                                        onKeyboard = false;
                                    }
                                }
                                else
                                {
                                    onKeyboard = false;
                                }

                                if(! onKeyboard)
                                {
                                    long clickTime = System.currentTimeMillis();
                                    // A tap is resolved one frame after its release. The release
                                    // block below stores clickStartMillis and the camera offset.
                                    // On the next frame this block uses them. Because this code
                                    // runs before the release block, a release is never resolved
                                    // in the frame it happens.
                                    if(clickStartMillis != 0L)
                                    {
                                        clickStartMillis = 0L;
                                        Game.touchConsumed = false;
                                        // awaitingMove is true when the first tap already
                                        // interacted with its target. In that case the HUD, object
                                        // and move fallback is skipped, so the player does not
                                        // also walk to the tapped point.
                                        if(! awaitingMove)
                                        {
                                            // clickOffsetX/Y hold the camera as it was when the
                                            // finger lifted, so the tap lands on the same world
                                            // point even if the camera has moved since.
                                            int worldX = Game.touchX + clickOffsetX;
                                            int worldY = Game.touchY + clickOffsetY;
                                            if(! handleHudClick(worldX, worldY) && ! handleObjectClick(worldX, worldY))
                                            {
                                                moveToPoint(worldX, worldY);
                                            }

                                            // Clearing pointerReleased here means the double-tap
                                            // test below cannot pass in the same frame that set
                                            // clickPending. Only a later release counts as the
                                            // second tap.
                                            Game.pointerReleased = false;
                                            clickPending = true;
                                            frameTime = ImageLoader.now();
                                        }
                                    }
                                    // 第二次点击：交互或移动
                                    if(clickPending)
                                    {
                                        lastFrame = ImageLoader.now();
                                        // A second release within 300 ms of the first tap's
                                        // resolution is taken as a double tap. After 300 ms
                                        // clickPending stays set, but this test no longer passes.
                                        if(lastFrame - frameTime < 300L && Game.pointerReleased)
                                        {
                                            clickPending = false;
                                            int worldX = Game.touchX + clickOffsetX;
                                            int worldY = Game.touchY + clickOffsetY;
                                            Player.getActive();
                                            Entity entity;
                                            if((entity = findEntityAt(worldX, worldY)) != null)
                                            {
                                                // A Mob is acted on only if canAttack allows it. Any
                                                // other entity goes on to the checks below. A Mob
                                                // that cannot be attacked turns the tap into a move.
                                                if(! (entity instanceof Mob) || canAttack((Mob) entity))
                                                {
                                                    // When adjustForObstacle returns true, nothing is
                                                    // done for this tap. While the letter keyboard is up
                                                    // (activeSkill set), only lastTarget can be acted
                                                    // on.
                                                    if(! adjustForObstacle(entity) && (entity.equals(Player.getActive().lastTarget) || activeSkill == null))
                                                    {
                                                        Player other;
                                                        // Interaction is refused in one case and the tap
                                                        // walks to the point instead. That case is: the
                                                        // active player is grounded, has an actionTarget,
                                                        // and the tapped entity is a Player other than that
                                                        // target or its focusedEntity, is not playerType 5,
                                                        // and is not grounded. On map 51, re-tapping
                                                        // lastTarget also walks instead of interacting.
                                                        if((! Player.getActive().isGrounded() || Player.getActive().actionTarget == null || entity.equals(Player.getActive().actionTarget) || entity.equals(Player.getActive().actionTarget.focusedEntity) || ! (entity instanceof Player) || (other = (Player) entity).playerType == 5 || other.isGrounded()) && (TileMap.mapId != 51 || ! entity.equals(Player.getActive().lastTarget)))
                                                        {
                                                            interactWith(entity);
                                                        }
                                                        else
                                                        {
                                                            moveToPoint(worldX, worldY);
                                                        }
                                                    }
                                                }
                                                else
                                                {
                                                    moveToPoint(worldX, worldY);
                                                }
                                            }
                                            else if(! handleHudClick(worldX, worldY) && ! handleObjectClick(worldX, worldY))
                                            {
                                                moveToPoint(worldX, worldY);
                                            }
                                        }
                                    }

                                    if(Game.pointerReleased)
                                    {
                                        int worldX = Game.touchX + cameraX;
                                        int worldY = Game.touchY + cameraY;
                                        Player.getActive();
                                        Entity entity;
                                        boolean interacted;
                                        if((entity = findEntityAt(worldX, worldY)) != null)
                                        {
                                            Player other;
                                            // This is the same exclusion as in the double-tap
                                            // path: tapping such a Player while grounded with an
                                            // actionTarget only walks there.
                                            if(Player.getActive().isGrounded() && Player.getActive().actionTarget != null && ! entity.equals(Player.getActive().actionTarget) && ! entity.equals(Player.getActive().actionTarget.focusedEntity) && entity instanceof Player && (other = (Player) entity).playerType != 5 && ! other.isGrounded())
                                            {
                                                moveToPoint(worldX, worldY);
                                                interacted = false;
                                            }
                                            else if(Player.getActive().target == entity || Player.getActive().secondTarget == entity)
                                            {
                                                interactWith(entity);
                                                interacted = true;
                                            }
                                            else if(TileMap.mapId == 51 && entity.equals(Player.getActive().lastTarget))
                                            {
                                                moveToPoint(worldX, worldY);
                                                interacted = false;
                                            }
                                            else if(Player.getActive().pendingNpc != null || Player.getActive().pendingTask != null || Player.getActive().pendingItem != null || Player.getActive().findPendingMob() != null)
                                            {
                                                interacted = false;
                                            }
                                            else
                                            {
                                                Player.getActive().selectTarget(entity);
                                                entity.reset();
                                                interacted = false;
                                            }
                                        }
                                        else
                                        {
                                            interacted = false;
                                        }

                                        // These four values hand the tap over to the resolution
                                        // step on the next frame. clickStartMillis is never 0
                                        // here, so that step always runs.
                                        awaitingMove = interacted;
                                        clickStartMillis = clickTime;
                                        clickOffsetX = cameraX;
                                        clickOffsetY = cameraY;
                                        Game.pointerReleased = false;
                                    }
                                }
                            }
                        }

                        if(Player.getActive().menuButton != null && Player.getActive().menuButton.checkTouch())
                        {
                            Player.getActive().menuButton.activate();
                        }
                        if(Player.getActive().pendingNpc == null)
                        {
                            if(Player.getActive().state == 1)
                            {
                                if(Game.keys[5])
                                {
                                    Game.keys[5] = false;
                                    updateMovement(false);
                                }
                                else if(Game.heldKeys[2])
                                {
                                    if(! Player.getActive().stunned)
                                    {
                                        // The position is sent before the jump only if the player
                                        // moved since lastX/lastY, so a jump from rest sends
                                        // nothing.
                                        if(Player.getActive().x - Player.getActive().lastX != 0 || Player.getActive().y - Player.getActive().lastY != 0)
                                        {
                                            Network.getInstance().sendPosition();
                                        }

                                        ((Player) Player.getActive()).velY = -10;
                                        Player.getActive().velX = 0;
                                        Player.getActive().state = 3;
                                        Player.getActive().stateTicks = 0;
                                    }
                                }
                                else if(Game.heldKeys[4])
                                {
                                    autoFightEnabled = false;
                                    Player.getActive().jumping = false;
                                    // A side key first only turns the player. Movement starts on a
                                    // later frame, once facing already matches the key.
                                    if(Player.getActive().facing == 1)
                                    {
                                        Player.getActive().facing = -1;
                                    }
                                    else if(! Player.getActive().stunned)
                                    {
                                        if(Player.getActive().x - Player.getActive().lastX != 0)
                                        {
                                            Network.getInstance().sendPosition();
                                        }

                                        Player.getActive().state = 2;
                                        Player.getActive().velX = -((Player) Player.getActive()).moveSpeed;
                                    }

                                    Player.getActive().blocking = false;
                                }
                                else if(Game.heldKeys[6])
                                {
                                    autoFightEnabled = false;
                                    Player.getActive().jumping = false;
                                    if(Player.getActive().facing == -1)
                                    {
                                        Player.getActive().facing = 1;
                                    }
                                    else if(! Player.getActive().stunned)
                                    {
                                        if(Player.getActive().x - Player.getActive().lastX != 0)
                                        {
                                            Network.getInstance().sendPosition();
                                        }

                                        Player.getActive().state = 2;
                                        Player.getActive().velX = ((Player) Player.getActive()).moveSpeed;
                                    }

                                    Player.getActive().blocking = false;
                                }
                            }
                            else if(Player.getActive().state == 2)
                            {
                                if(Game.keys[5])
                                {
                                    Game.keys[5] = false;
                                    updateMovement(true);
                                }
                                else if(Game.heldKeys[2])
                                {
                                    if(Player.getActive().x - Player.getActive().lastX != 0 || Player.getActive().y - Player.getActive().lastY != 0)
                                    {
                                        Network.getInstance().sendPosition();
                                    }

                                    ((Player) Player.getActive()).velY = -10;
                                    Player.getActive().state = 3;
                                    Player.getActive().stateTicks = 0;
                                }
                                else if(Game.heldKeys[4])
                                {
                                    autoFightEnabled = false;
                                    if(Player.getActive().facing == 1)
                                    {
                                        Player.getActive().facing = -1;
                                    }
                                    else
                                    {
                                        Player mover = Player.getActive();
                                        int speed = -((Player) Player.getActive()).moveSpeed;
                                        Player.getActive();
                                        mover.velX = speed;
                                    }
                                }
                                else if(Game.heldKeys[6])
                                {
                                    autoFightEnabled = false;
                                    if(Player.getActive().facing == -1)
                                    {
                                        Player.getActive().facing = 1;
                                    }
                                    else
                                    {
                                        Player mover = Player.getActive();
                                        int speed = ((Player) Player.getActive()).moveSpeed;
                                        Player.getActive();
                                        mover.velX = speed;
                                    }
                                }
                            }
                            else if(Player.getActive().state == 3)
                            {
                                autoFightEnabled = false;
                                if(Game.keys[5])
                                {
                                    Game.keys[5] = false;
                                    updateMovement(true);
                                }

                                // Keys 1 and 3 steer in the air as well, but only while the letter
                                // keyboard is down.
                                if(Game.heldKeys[4] || Game.heldKeys[1] && activeSkill == null)
                                {
                                    if(Player.getActive().facing == 1)
                                    {
                                        Player.getActive().facing = -1;
                                    }
                                    else
                                    {
                                        Player.getActive().velX = -((Player) Player.getActive()).moveSpeed;
                                    }
                                }
                                else if(Game.heldKeys[6] || Game.heldKeys[3] && activeSkill == null)
                                {
                                    if(Player.getActive().facing == -1)
                                    {
                                        Player.getActive().facing = 1;
                                    }
                                    else
                                    {
                                        Player.getActive().velX = ((Player) Player.getActive()).moveSpeed;
                                    }
                                }

                                // Holding the jump key keeps lifting, with velY -7, for at most 8
                                // ticks. This applies only while grounded and mp is above 0, and
                                // only after velY has risen above -4. Keys 1 and 3 count as jump
                                // only while the letter keyboard is down.
                                if((Game.heldKeys[2] || (Game.heldKeys[1] || Game.heldKeys[3]) && activeSkill == null) && Player.getActive().grounded && Player.getActive().mp > 0L && Player.getActive().stateTicks < 8 && ((Player) Player.getActive()).velY > -4)
                                {
                                    Player.getActive().stateTicks++;
                                    ((Player) Player.getActive()).velY = -7;
                                }
                            }
                            else if(Player.getActive().state == 4)
                            {
                                if(Game.keys[5])
                                {
                                    Game.keys[5] = false;
                                    updateMovement(true);
                                }

                                if(Game.heldKeys[2] && Player.getActive().mp > 0L && Player.getActive().grounded)
                                {
                                    autoFightEnabled = false;
                                    // From state 4 the position is sent only after a move of more
                                    // than 96 px horizontally or 24 px vertically since
                                    // lastX/lastY.
                                    if((Player.getActive().x - Player.getActive().lastX != 0 || Player.getActive().y - Player.getActive().lastY != 0) && (MathUtil.abs(Player.getActive().x - Player.getActive().lastX) > 96 || MathUtil.abs(Player.getActive().y - Player.getActive().lastY) > 24))
                                    {
                                        Network.getInstance().sendPosition();
                                    }

                                    ((Player) Player.getActive()).velY = -10;
                                    Player.getActive().state = 3;
                                    Player.getActive().stateTicks = 0;
                                }

                                if(Game.heldKeys[4])
                                {
                                    autoFightEnabled = false;
                                    if(Player.getActive().facing == 1)
                                    {
                                        Player.getActive().facing = -1;
                                    }
                                    else
                                    {
                                        ++Player.getActive().stateTicks;
                                        Player.getActive().velX = -((Player) Player.getActive()).moveSpeed;
                                        // Sliding sideways for more than 5 ticks while falling
                                        // faster than 6 switches to state 10 and stops the
                                        // vertical speed.
                                        if(Player.getActive().stateTicks > 5 && ((Player) Player.getActive()).velY > 6)
                                        {
                                            Player.getActive().state = 10;
                                            Player.getActive().stateTicks = 0;
                                            ((Player) Player.getActive()).velY = 0;
                                        }
                                    }
                                }
                                else if(Game.heldKeys[6])
                                {
                                    autoFightEnabled = false;
                                    if(Player.getActive().facing == -1)
                                    {
                                        Player.getActive().facing = 1;
                                    }
                                    else
                                    {
                                        ++Player.getActive().stateTicks;
                                        Player.getActive().velX = ((Player) Player.getActive()).moveSpeed;
                                        if(Player.getActive().stateTicks > 5 && ((Player) Player.getActive()).velY > 6)
                                        {
                                            Player.getActive().state = 10;
                                            Player.getActive().stateTicks = 0;
                                            ((Player) Player.getActive()).velY = 0;
                                        }
                                    }
                                }
                            }
                            else if(Player.getActive().state == 10)
                            {
                                if(Game.keys[5])
                                {
                                    Game.keys[5] = false;
                                    updateMovement(true);
                                }

                                if(Player.getActive().grounded && Player.getActive().mp > 0L)
                                {
                                    if(Game.heldKeys[2])
                                    {
                                        autoFightEnabled = false;
                                        if((Player.getActive().x - Player.getActive().lastX != 0 || Player.getActive().y - Player.getActive().lastY != 0) && (MathUtil.abs(Player.getActive().x - Player.getActive().lastX) > 96 || MathUtil.abs(Player.getActive().y - Player.getActive().lastY) > 24))
                                        {
                                            Network.getInstance().sendPosition();
                                        }

                                        ((Player) Player.getActive()).velY = -10;
                                        Player.getActive().state = 3;
                                        Player.getActive().stateTicks = 0;
                                    }
                                    else if(Game.heldKeys[4])
                                    {
                                        autoFightEnabled = false;
                                        if(Player.getActive().facing == 1)
                                        {
                                            Player.getActive().facing = -1;
                                        }
                                        else
                                        {
                                            // State 10 moves one unit faster than the normal
                                            // moveSpeed.
                                            Player.getActive().velX = -(((Player) Player.getActive()).moveSpeed + 1);
                                        }
                                    }
                                    else if(Game.heldKeys[6])
                                    {
                                        if(Player.getActive().facing == -1)
                                        {
                                            Player.getActive().facing = 1;
                                        }
                                        else
                                        {
                                            Player.getActive().velX = ((Player) Player.getActive()).moveSpeed + 1;
                                        }
                                    }
                                }
                            }
                            else if(Player.getActive().state == 7)
                            {
                                if(Game.keys[5])
                                {
                                    Game.keys[5] = false;
                                }

                                if(Game.heldKeys[4])
                                {
                                    autoFightEnabled = false;
                                    if(Player.getActive().facing == 1)
                                    {
                                        Player.getActive().facing = -1;
                                    }
                                    else
                                    {
                                        // State 7 moves two units slower in both directions.
                                        // Example: moveSpeed 5 gives velX -3 or 3.
                                        Player.getActive().velX = -((Player) Player.getActive()).moveSpeed + 2;
                                    }
                                }
                                else if(Game.heldKeys[6])
                                {
                                    autoFightEnabled = false;
                                    if(Player.getActive().facing == -1)
                                    {
                                        Player.getActive().facing = 1;
                                    }
                                    else
                                    {
                                        Player.getActive().velX = ((Player) Player.getActive()).moveSpeed - 2;
                                    }
                                }
                            }

                            // keyCode 56 also selects skillSlots[1] in numeric mode below. For
                            // that code, key 8 and skillCharge are left alone.
                            if(Game.keys[8] && Game.keyCode != 56)
                            {
                                Game.keys[8] = false;
                                Player.getActive().skillCharge = 0;
                            }

                            if(Game.keys[10])
                            {
                                Game.keys[10] = false;
                                sendPeriodicSync();
                            }

                            // 快捷键
                            if(Game.keyCode != 0)
                            {
                                if(activeSkill == null)
                                {
                                    if(Language.hasKeypad)
                                    {
                                        if(Game.keyCode == 113)
                                        {
                                            if(skillSlots[0] != null)
                                            {
                                                useSkill(skillSlots[0]);
                                            }
                                        }
                                        else if(Game.keyCode == 119)
                                        {
                                            if(skillSlots[1] != null)
                                            {
                                                useSkill(skillSlots[1]);
                                            }
                                        }
                                        else if(Game.keyCode == 101)
                                        {
                                            if(skillSlots[2] != null)
                                            {
                                                useSkill(skillSlots[2]);
                                            }
                                        }
                                        else if(Game.keyCode == 114)
                                        {
                                            if(skillSlots[3] != null)
                                            {
                                                useSkill(skillSlots[3]);
                                            }
                                        }
                                        else if(Game.keyCode == 116)
                                        {
                                            if(skillSlots[4] != null)
                                            {
                                                useSkill(skillSlots[4]);
                                            }
                                        }
                                        else if(Game.keyCode == 121)
                                        {
                                            if(skillSlots[5] != null)
                                            {
                                                useSkill(skillSlots[5]);
                                            }
                                        }
                                        else if(Game.keyCode == 117)
                                        {
                                            if(skillSlots[6] != null)
                                            {
                                                useSkill(skillSlots[6]);
                                            }
                                        }
                                        else if(Game.keyCode == 105)
                                        {
                                            if(skillSlots[7] != null)
                                            {
                                                useSkill(skillSlots[7]);
                                            }
                                        }
                                        else if(Game.keyCode == 111)
                                        {
                                            if(skillSlots[8] != null)
                                            {
                                                useSkill(skillSlots[8]);
                                            }
                                        }
                                        else if(Game.keyCode == 112)
                                        {
                                            if(skillSlots[9] != null)
                                            {
                                                useSkill(skillSlots[9]);
                                            }
                                        }
                                        else if(! AutoHelper.handleKeyPress(Game.keyCode) && Game.keyCode != 50 && Game.keyCode != 53)
                                        {
                                            Dialog.getInstance().openKeyInput(Game.keyCode, this, "");
                                        }
                                    }
                                    else if(! Game.numericMode)
                                    {
                                        Dialog.getInstance().openKeyInput(Game.keyCode, this, "");
                                    }
                                    else if(Game.keyCode == 55)
                                    {
                                        if(skillSlots[0] != null)
                                        {
                                            useSkill(skillSlots[0]);
                                        }
                                    }
                                    else if(Game.keyCode == 56)
                                    {
                                        if(skillSlots[1] != null)
                                        {
                                            useSkill(skillSlots[1]);
                                        }
                                    }
                                    else if(Game.keyCode == 57)
                                    {
                                        if(skillSlots[2] != null)
                                        {
                                            useSkill(skillSlots[2]);
                                        }
                                    }
                                    else if(Game.keyCode == 49)
                                    {
                                        if(skillSlots[3] != null)
                                        {
                                            useSkill(skillSlots[3]);
                                        }
                                    }
                                    else if(Game.keyCode == 51)
                                    {
                                        if(skillSlots[4] != null)
                                        {
                                            useSkill(skillSlots[4]);
                                        }
                                    }
                                    else if(Game.keyCode == 48)
                                    {
                                        Dialog.getInstance().setText("");
                                    }
                                }
                                else
                                {
                                    char[] chars = chatText.toCharArray();
                                    ItemList letters = new ItemList("");

                                    for(int k = 0; k < chars.length; ++k)
                                    {
                                        letters.addElement(String.valueOf(chars[k]));
                                    }

                                    // This is the same window shift as the on-screen letters, fed
                                    // from the key code. It keeps chatText's length unchanged.
                                    letters.removeElementAt(0);
                                    String typed;
                                    // A newline key is stored as "-" so that the window still
                                    // advances by one visible character.
                                    if((typed = String.valueOf((char) Game.keyCode)).equals("") || typed == null || typed.equals("\n"))
                                    {
                                        typed = "-";
                                    }

                                    letters.insertElementAt(typed, letters.size());
                                    chatText = "";

                                    for(int k = 0; k < letters.size(); ++k)
                                    {
                                        chatText = new StringBuffer().append(chatText).append(((String) letters.elementAt(k)).toUpperCase()).toString();
                                    }
                                    Network.getInstance().sendKey((char) Game.keyCode);
                                }
                                Game.keyCode = 0;
                            }
                            // All pressed keys are cleared at the end of each frame, so key
                            // presses act once and do not repeat.
                            Game.clearKeys();
                        }
                    }
                }
            }
        }
    }
}
