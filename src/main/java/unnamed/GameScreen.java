/*
 * Runs the in-map game screen. A static initializer loads HUD images, stored data versions and
 * fixed-size buffers, and static loaders parse the binary records held in DataStore into effect,
 * arrow, dart and skill tables. layoutScreen and layoutItems compute camera limits, the visible
 * tile window and button positions, which later hit tests and drawing read. Each frame,
 * updateControls turns touches and keys into taps, drags, movement and skill use; update advances
 * the camera, entities, effects, auto-fight and timers; render draws the map in layers before the
 * HUD. Nearly all of this state lives in static fields shared with the Player accessors and
 * Network calls.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import main.Game;
import main.GameMidlet;

/**
 * getInstance keeps one shared instance and resetInstance drops it. Static state such as the
 * camera, the entity lists and both skill bars stays when the instance is dropped.
 */
public final class GameScreen extends Screen
        implements Listener, Updatable {

    /**
     * Set after a deferred tap has been handled in updateControls. A release within 300 ms of
     * frameTime then counts as a second tap and goes to the entity under the finger instead of a
     * plain walk.
     */
    private boolean clickPending;
    /**
     * Time read from ImageLoader2.now() on each frame while clickPending is set. It is compared
     * against frameTime to measure the 300 ms second-tap window.
     */
    private long lastFrame;
    /**
     * Time the deferred tap was handled. It is the start of the second-tap window that lastFrame
     * is measured against.
     */
    private long frameTime;
    /**
     * When true, update stops easing the camera and recomputing the tile window, render skips most
     * HUD drawing, and drawBanner returns early. resetState clears it only after deciding whether
     * to flush the network.
     */
    public static boolean hudHidden = false;
    public static boolean chatOpen = false;
    /**
     * Shared instance built on demand by getInstance and cleared by resetInstance. layoutScreen
     * hands it to the Dialog, so the Dialog may receive null if no instance exists yet.
     */
    public static GameScreen instance;
    /**
     * Screen width and height are copied from Game in layoutScreen, and centerX and centerY are
     * their halves. The constructor, the hit tests and the HUD layout read them, so layoutScreen
     * must run before any of these.
     */
    public static int screenWidth;
    public static int areaHeight;
    public static int centerX;
    /**
     * Tile columns and rows that cover the screen plus a margin, set in layoutScreen. Each frame
     * lastCol and lastRow are placed this far past firstCol and firstRow.
     */
    private static int visibleCols;
    private static int visibleRows;
    /**
     * Two thirds of the area height. layoutScreen subtracts it from the player's y, so the player
     * sits about two thirds of the way down the view.
     */
    public static int hudTop;
    private static int bottomBarY;
    private static int centerY;
    public static int mainButtonX;
    /**
     * A sixth of the screen width. layoutScreen shifts the camera this far in the player's facing
     * direction, so more of the map shows ahead of the player.
     */
    public static int cellWidth;
    /**
     * World position of the view's top-left corner, kept within 24..maxCameraX and 0..maxCameraY.
     * render translates by its negation so that world coordinates land on screen.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Camera velocity in 1/16 px units. update adds the acceleration each frame, moves the camera
     * by the whole pixels (velocity >> 4) and keeps only the low four bits as carry for the next
     * frame.
     */
    private static int cameraVelX;
    private static int cameraVelY;
    /**
     * Per-frame camera acceleration: four times the distance from cameraX/cameraY to
     * cameraStartX/cameraStartY.
     */
    private static int cameraAccX;
    private static int cameraAccY;
    /**
     * Target that the camera eases towards in update. layoutScreen sets it, and a drag sets it
     * equal to the camera so that no easing follows the drag.
     */
    public static int cameraStartX;
    public static int cameraStartY;
    /**
     * Largest camera x: one tile short of the map width, minus the screen width, computed in
     * layoutScreen. maxCameraY works the same way for rows and the area height.
     */
    public static int maxCameraX;
    private static int maxCameraY;
    /**
     * Tile range drawn this frame, recomputed from the camera in layoutScreen and in update.
     * firstCol starts one tile left of the camera's column and never goes below 0; lastRow is
     * capped at the last map row.
     */
    public static int firstCol;
    public static int firstRow;
    public static int lastCol;
    public static int lastRow;
    /**
     * Corner button placed at the lower right in the constructor and used as the screen's root
     * item. In compact layout it is null.
     */
    public MenuButton hudPanel;
    /**
     * Count drawn on the bean button in drawControls.
     */
    public static int beanCount;
    /**
     * Tables filled by the static load methods from DataStore records. An entry stays null when
     * its record ends early or reading fails part way through.
     */
    public static SkillData[] skills;
    public static ArrowDef[] arrows;
    public static DartData[] darts;
    public static SpriteSheet[] effects;
    public static FrameSet[] frameSets;
    /**
     * Frames left before FrameCache.enabled is switched off. update counts it down only while it
     * is positive and acts only on the step that reaches 0.
     */
    public static int flashTimer;
    public static ItemList clanList = new ItemList("vClan");
    public static ItemList friendList;//vFriend
    public static ItemList enemyList;//vEnemies
    /**
     * Per-map collections walked by update, render and the find methods. clearCaches empties
     * unitList, pickupList, mobAttackList, mobList and npcList when called. findEntityAt searches
     * mobList, npcList, pickupList and unitList in that order.
     */
    public static ItemList unitList;//vCharInMap
    public static ItemList pickupList;//vItemMap
    private static ItemList mobAttackList;//vMobAttack
    public static ItemList mobList;//vMob
    public static ItemList npcList;//vNpc
    /**
     * Queue of ByteIntPair entries that assignSkillSlot scans by slot index. When it is empty,
     * assignSkillSlot asks the server instead.
     */
    public static ItemList eventQueue;//vFlag
    public static ItemBundle[] templates;
    public Placeholder[] slots;

    /**
     * Scroll controllers given momentum each frame in update while the HUD is shown. resetState2
     * zeroes every field of mapRendererB.
     */
    private static ScrollController activeCursor;
    private static ScrollController mapRendererB;

    /**
     * Frame counter read in update. At 1 the session start time is taken; at 100 the elapsed
     * seconds are sent and the counter restarts at 0. It is not incremented in this class.
     */
    public static int sessionTickCounter;
    /**
     * Whether the skill bar is shown and can be selected by touch. resetState2 sets it from the
     * player's cooldown and kind, and the constructor opens it in compact layout.
     */
    public static boolean menuOpen = false;
    /**
     * Extra player updated in update when it is set and is not the local player instance.
     */
    public static Player net;

    public static long timestamps[];
    /**
     * Frames before another NPC talk request may be sent. updateMovement sets it to 50 after
     * sending one and update counts it down, so about 50 frames pass between requests.
     */
    private int attackCooldown = 0;
    /**
     * Parallel arrays filled by readItemList, one entry per item. Names, values, descriptions and
     * extras are set only for entries whose flag byte is 1.
     */
    public int[] itemIds;
    public int[] itemLevels;
    public int[] itemCounts;
    public int[] itemSlots;
    public int[] itemValues;
    public int[] itemExtras;
    public String[] itemNames;
    public String[] descriptions;
    public int energyLevel;
    /**
     * Lookup tables indexed by the selected item's index. expTable gives the code that is matched
     * against NPC kinds and ids; expTable2 gives the value returned by getSelectedItemIndex.
     */
    public static int[] expTable;
    public static int[] expTable2;
    public static Image imgStat;
    public static Image imgLineColor20;
    public static Image imgLineColor21;
    public static Image iconImage;
    public static Image imgLineColor00;
    public static Image imgLineColor01;
    public static Image imgLineColor02;
    /**
     * Version bytes of stored records. The static initializer sets the first four from the first
     * byte of each record; a missing record leaves the default 0.
     */
    public static byte dataVersion;
    public static byte mapVersion;
    public static byte skillVersion;
    public static byte itemVersion;
    public static byte effectVersion;
    public static byte arrowVersion;
    public static byte dartVersion;
    public static byte monsterVersion;
    static Image markerImage;
    private static Image markerImageAlt;
    public static Image background;
    private static Image frameImage;
    private static Image portraitFrameAlt;
    public static Image backgroundImage2;
    public static Image imgSkill2;
    private static Image beanButton;
    private static Image beanButtonAlt;
    private static Image beanButtonAnalog;
    private static Image beanButtonAnalogAlt;
    private static Image fireButton;
    private static Image fireButtonAlt;
    public static Image frameImage2;
    public static Image imgBtnFocus;
    public static Image imgBtn2;
    public static Image imgBtnFocus2;
    public static Image cursorImage;
    public static Image analogImage2;
    /**
     * Shared bubble managers. messageBox shows status text through showText; focusedEntity holds
     * the talker bubble, whose timer is refreshed by taps.
     */
    public static byte viewMode;
    public static SpeechBubbleManager messageBox;
    public static SpeechBubbleManager focusedEntity;
    private static Image barBackground;
    private static Image imgExpPanel;
    private static Image imgHpBar;
    public static Image imgMpBar;
    private static Image imgExpBar;
    private static Image imgHpLost;
    public static Image imgMpLost;
    public static Image imgTmRed;
    public static Image cursorImage2;
    public static Image imgTmGray;
    public static Image imgTmBlue;
    /**
     * Mob tied to the on-screen letter keyboard. While it is non-null the keyboard is drawn, taps
     * on it feed captchaInput, typed keys go to captchaInput instead of the hotkeys, and several
     * targeting paths are limited.
     */
    public Mob captchaMob;
    /**
     * Source of the trained and total counts shown in drawHudPanel when the held item's kind is 4.
     */
    public TrainingQueueItem chatState;
    /**
     * Counter cycling 0..99 in update. resetState puts it back to 0.
     */
    private int tickCycle;
    /**
     * Reset to 0 at the start of every render.
     */
    public static int drawCounter;
    /**
     * Aimer whose started, steering, closing and anchorX fields shape layoutItems in compact
     * layout. It reads touches in updateControls and is drawn in drawControls only while
     * layoutMode is not 0.
     */
    private static main.Aimer actionBar;
    /**
     * 1 when the stored analog setting is 1, else 0. A non-zero value adds the fire button, the
     * aimer and the interact button, and changes the size and images of the bean button.
     */
    public static int layoutMode;
    /**
     * Ten key-bound skill slots used by the hotkeys and by non-touch drawing. barB is the touch
     * bar used in compact layout, touch drawing and touch auto-fight. Each entry is a Skill
     * reference or null.
     */
    public static Skill[] skillSlots;
    public static Skill[] barB;
    /**
     * Header button drawn from background, made 20 px wider than the image and not selectable. Its
     * position anchors the countdown bubbles, the menu item list and the hint flare.
     */
    public MenuButton headerButton;
    /**
     * Distance between skill buttons: 30 or 40 px depending on screen width, and 35 px while the
     * aimer steers.
     */
    private static int buttonSpacing;
    /**
     * Base time subtracted from ImageLoader2.getTimeMillis() for the clock drawn when
     * timeDisplayEnabled is 1.
     */
    public static long lastTick;
    /**
     * True while a finger drag of the map is in progress. Touches on HUD regions set it false, so
     * a press on a button never pans the map.
     */
    public boolean dragging;
    /**
     * Set once the finger has moved more than 15 px from dragOriginX/dragOriginY. Only then does
     * the camera follow the finger.
     */
    private boolean dragMoved;
    /**
     * Touch position on the last frame of the drag, used to get the movement since the previous
     * frame.
     */
    private int dragPrevX;
    private int dragPrevY;
    /**
     * Touch position where the drag began, used for the 15 px movement threshold.
     */
    private int dragOriginX;
    private int dragOriginY;
    /**
     * Frames counted since the drag began.
     */
    private int dragFrames;
    /**
     * Records whether the first tap acted on an entity. When it is true, the deferred walk on the
     * next frame is skipped.
     */
    private boolean awaitingMove;
    /**
     * Time of the last tap on the map, or 0 when no deferred tap is waiting. updateControls
     * handles the waiting tap on the next frame and clears this field.
     */
    public long clickStartMillis;
    /**
     * Asks update to check the tapped point once. If nothing stands there, a marker effect is
     * spawned at the point.
     */
    boolean fireRequested;
    /**
     * Whether moveToPoint found ground near the tapped point. With no ground found, a point more
     * than 50 px above the player sets idleTimer to 20.
     */
    private boolean onGround;
    /**
     * X coordinate of the last tapped or clicked point, paired with targetY. update reads it when
     * fireRequested is set.
     */
    private int pendingAction;
    private int targetY;
    /**
     * Camera position at the time of the tap. It is added to the touch point later, so the
     * deferred tap resolves to the same world point even if the camera has moved since.
     */
    private int clickOffsetX;
    private int clickOffsetY;
    /**
     * When set, a flare blinks on the header button every fourth frame.
     */
    public static boolean showHint;
    /**
     * Time of the last press of key 5. A second press within 800 ms can start auto-attack.
     */
    private long lastCheckMillis;
    /**
     * Time the last bean was used through sendPeriodicSync. It blocks the next use for 10 s, and
     * drawControls shades the bean button over the same 10 s.
     */
    private long lastCheckTime;
    /**
     * Auto-attack state: 0 is off. It is set to 10 when a target is engaged, and updateControls
     * counts it down to 1 but not lower. Any value above 0 lets the player re-engage every fifth
     * frame.
     */
    public int autoAttackTimer;
    /**
     * Frames since the white transition began. render advances it and resets it when the dragon
     * step finishes.
     */
    int transitionTimer;
    /**
     * Keeps the flashing transition running in render even when no repaint is pending.
     */
    public boolean transitionActive;
    /**
     * Set by callDragon and dismissDragon so that render runs the flashing transition and then
     * places or removes the dragon.
     */
    public boolean repaintNeeded;
    private static Image imgTrans;
    public boolean dragonShown = false;
    public boolean otherDragon = false;
    /**
     * Set by startFlash and cleared in render once the flash has faded. While it is true, isBusy
     * reports busy, render shakes the view 3 px sideways, and a second startFlash is ignored.
     */
    private boolean inputLocked = false;
    /**
     * Half-size of the flash square: 0 or more while it grows and negative while it fades.
     * flashGrowth is the amount it grows on the next frame.
     */
    private int flashSize;
    /**
     * Flash centre relative to the camera at the time startFlash ran.
     */
    private int flashX;
    private int flashY;
    private int flashGrowth;
    /**
     * Whether the dragon should be shown once the transition finishes. dragonStays also holds
     * cameraY at or below dragonY - 100 in update.
     */
    public boolean dragonPresent;
    private boolean dragonStays;
    /**
     * Width of the last Game entry in pixels, measured when showDragon runs.
     */
    public int moveCount;
    /**
     * World point where the dragon particle is placed when the transition ends.
     */
    public int dragonX;
    public int dragonY;
    public int hintCount;
    public int overlayTimer;
    private static int frameTick;
    /**
     * Turned on by updateMovement when a mob target is engaged and turned off by any direction
     * key. update's auto-fight block runs only while it is set.
     */
    public static boolean autoFightEnabled;
    /**
     * Also required by the auto-fight block, together with autoPaused being false.
     */
    public static boolean autoMoveEnabled;
    public static boolean autoPaused;
    /**
     * Decremented every 20 frames while auto-fight is on. A new skill is chosen only while it is
     * 0.
     */
    private int autoTimer;
    /**
     * Number of touch-bar slots up to and including the last non-null entry, recomputed in each
     * update. drawControls draws this many slots in touch mode.
     */
    private int hotkeyCount = 0;
    /**
     * Touch-bar slot last pressed, or -1. Its flare blinks, and command 11059 reads barB at this
     * index, so the index must be valid there.
     */
    private int activeId = -1;
    /**
     * The skill this screen last acted on. useSkill compares the pressed skill against it to
     * decide whether a press only selects or also casts.
     */
    private Skill selectedSkill;
    /**
     * Letters shown on the on-screen keyboard. charHighlight needs one entry per letter.
     */
    public String captchaKeys;
    /**
     * Set by a tap on the top-left corner. drawHudPanel draws the flare for flareTimer + 1 frames.
     */
    private boolean showFlare;
    private int flareTimer;
    /**
     * Touch-bar slot under the finger this frame, or -1. Its flare is drawn steadily.
     */
    private int hoverHotkey = -1;
    /**
     * Wall time when sessionTickCounter was 1.
     */
    private static long startTimeMillis;
    /**
     * Start of the current second for the rolling digits. setDigits sets it, and update moves it
     * forward each second.
     */
    private static long animStartTime;
    /**
     * Seconds counted since the digits started rolling. Above 20, every digit snaps to its final
     * value.
     */
    private static int secondCounter;
    /**
     * Counter cycling 0..3 in each update.
     */
    private int animFrame = 0;
    /**
     * The banner and the logged-out HUD panel show only while this is 1, as the constructor sets
     * it.
     */
    public static int bannerMode;
    public static Image imgNut;
    public static Image imgNutFocus;
    /**
     * Per-letter highlight state for the on-screen keyboard, filled in updateControls and read by
     * drawControls.
     */
    public int[] charHighlight;
    public static Image imgSwitchOn;

    /**
     * Letters typed so far. Each tap or key drops the first letter and appends the new one, so the
     * length never changes.
     */
    public String captchaInput;
    /**
     * Width of each on-screen keyboard key: 40 px on screens wider than 200 px, otherwise 30.
     */
    private static int charWidth;
    /**
     * render draws nothing while this is false.
     */
    public static boolean gameActive;
    /**
     * Frames of camera shake left. render offsets the view by dirX/dirY and counts it down.
     */
    public static int shakeTimer;
    /**
     * Four shake offsets walked cyclically by shakeTimer: (1,1), (-1,-1), (1,-1) and (-1,1).
     */
    private static int[] dirX;
    private static int[] dirY;
    /**
     * Countdowns ticked in update and listed under the header in render.
     */
    public static ItemList menuItems;
    /**
     * Frames before onEntityClicked may spawn another target effect. It is set to 10 on each spawn
     * and counted down in update.
     */
    private int actionCooldown = 0;
    public static Image imgArrow3;
    /**
     * Compact-layout HUD positions set in layoutScreen and layoutItems. iconX and iconStep are the
     * x and y of the top-right button, effectX/effectY locate the fire button, and iconX2/bottomY
     * the interact button.
     */
    private static int topY;
    private static int iconX;
    private static int iconStep;
    private static int effectX;
    private static int effectY;
    /**
     * Width of the skill bar. In compact layout it is reused as the x of the bean button, and
     * listY is that button's y.
     */
    public static int listWidth;
    public static int listY;
    private static int iconX2;
    private static int bottomY;
    /**
     * Per-slot x offsets from listStartX and y positions, both computed by layoutItems. Each has
     * one entry per slot of the bar in use.
     */
    private static int[] itemX;
    private static int[] itemY;
    /**
     * Origin of the skill bar. update moves it to -200 to hide a touch bar holding one skill, and
     * a negative value makes update call layoutItems to restore it.
     */
    private static int listStartX;
    private static int listStartY;

    /**
     * Trailing energy value drawn under the real one. It falls halfway to the player's mp each
     * frame and jumps up at once when mp rises.
     */
    public long displayedEnergy;
    /**
     * Frames that the trailing energy is held before easing. The hold ends after 20 frames.
     */
    public int energyFlashTicks;
    public boolean energyFlashing;
    /**
     * Trailing health value, with the same easing and 20-frame hold as displayedEnergy.
     */
    public long displayedHealth;
    public int healthFlashTicks;
    public boolean healthFlashing;
    /**
     * Time of the last countdown check and start of the current countdown second. startCountdown
     * sets both.
     */
    private long lastFrameTime;
    private long lastSecondTime;
    /**
     * Seconds left in the countdown drawn by drawHudPanel. startCountdown sets it to 180.
     */
    private int countdownSeconds;
    /**
     * Five floating-text slots. Each index runs across these arrays: text, x, y, per-frame x step,
     * per-frame y step, progress, limit and hold age. A buffValues entry of -1 marks a free slot.
     */
    public static String[] paramNames;
    public static int[] buffTimers;
    public static int[] buffDurations;
    private static int[] buffMaxTicks;
    private static int[] buffStrengths;
    private static int[] buffStepTicks;
    public static int[] buffValues;
    /**
     * Eight values; addFloatingText stores its ticks argument in the first five.
     */
    public static int[] cooldowns;
    private static int[] buffAges;
    /**
     * Two charge-effect slots holding position, animation phase (-1 when free), image frame and
     * direction. tryAddEffect fills them and update advances them.
     */
    private static int[] arrowX;
    private static int[] arrowY;
    private static int[] chargePhases;
    private static int[] chargeFrames;
    private static int[] chargeSpeeds;
    /**
     * Three images loaded once by initResources and indexed by chargeFrames.
     */
    private static Image[] effectImages;
    /**
     * Pixel widths of the exp bar, the mana bar, the health bar and the HUD panel, set by
     * initResources.
     */
    private static int expBarWidth;
    private static int mpBarWidth;
    private static long barBaseWidth;
    private int barWidth;
    /**
     * Panel position and size computed by layoutPanel. chatScroll holds the panel's left x.
     */
    public static int panelY;
    public static int chatScroll;

    public static int panelWidth = 140;
    public static int panelHeight = 160;
    /**
     * Spring offset that update eases back to 0, using the same 1/16 px carry scheme as the
     * camera. swaySpeed holds the carry.
     */
    private static int swayOffset;
    private static int swayRest;
    private static int swaySpeed;
    private static int swayForce;
    /**
     * Notice button created by resetState2 when the player has a pending reset. It becomes the
     * selected item.
     */
    private MenuButton currentDialog;
    /**
     * Toggled by the chat command handled in onEvent after the session is reopened.
     */
    public static boolean loaded = false;
    /**
     * Yes/no prompt opened by showDialog. It is updated each frame and cleared by the answer
     * commands.
     */
    public ChatPanel activeCommand;
    /**
     * Ticker lines waiting to scroll along the bottom edge. The head line is drawn and removed
     * once it has passed off the left.
     */
    private static Vector chatLines = new Vector();
    /**
     * Set by a ticker line starting with '!' and cleared when the ticker empties. While it is set,
     * render draws the intro background.
     */
    public boolean autoMode;
    /**
     * Rolling digit display set by setDigits, with one entry per digit: target digit, shown digit,
     * spin delay, frame counter and extra slow-down.
     */
    private int[] digits;
    private int[] digitOffsets;
    private int[] digitScales;
    private int[] digitColors;
    private int[] digitAlphas;
    /**
     * Index of the digit that is currently slowing to a stop. Digits before it have settled.
     */
    private int scrollPos;
    private String caption;
    /**
     * Non-zero while the digit display is shown. It counts down from 100 once all digits have
     * settled, then the caption is shown.
     */
    private int displayHeight;
    /**
     * Ticker text width, its x position, and whether lines remain to scroll.
     */
    private int maxWidth;
    private int scrollWidth;
    private boolean scrolling;
    /**
     * Fill percent of the progress bar drawn on map 120. The bar is hidden at 100.
     */
    public byte progressPercent;
    /**
     * Runs the map 120 intro effects in render for 110 frames.
     */
    public boolean bossIntro;
    public int bossIntroTimer;
    /**
     * Ticker text is drawn only while this is set.
     */
    public static boolean hasMessage;
    /**
     * Width of the red fill, out of 50 px, drawn on maps 127 and 128.
     */
    public static byte hpBarWidth;
    public static byte panelAlpha;
    /**
     * Footer text and its lines, wrapped at 500 px by setMessage. Empty text hides the footer.
     */
    private String footerText = "";
    private String[] footerLines;
    public EffectType[] statBars;
    private static Image imgHp;
    /**
     * Data for the score banner. drawBanner draws nothing while it is null.
     */
    public static ItemStore bannerInfo;
    private static FrameStrip bannerSegment;
    private static FrameStrip bannerBar;
    private static Image bannerCap;
    private static Image imgCharLife;
    private static Image borderImage;
    private static Image backgroundImage;

    static {
        new ItemList("vPtMap");
        friendList = new ItemList("vFriend");
        enemyList = new ItemList("vEnemies");
        unitList = new ItemList("vCharInMap");
        pickupList = new ItemList("vItemMap");
        mobAttackList = new ItemList("vMobAttack");
        new ItemList("vSet");
        mobList = new ItemList("vMob");
        npcList = new ItemList("vNpc");
        eventQueue = new ItemList("vFlag");
        activeCursor = new ScrollController();
        mapRendererB = new ScrollController();
        new ItemList("vItemUpGrade");
        // Images load as the class initializes, so the first use of any GameScreen static loads
        // all of them.
        imgStat = GameMidlet.loadImage("/mainImage/myTexture2dstat.png");
        imgLineColor20 = GameMidlet.loadImage("/mainImage/myTexture2dlineColor20.png");
        imgLineColor21 = GameMidlet.loadImage("/mainImage/myTexture2dlineColor21.png");
        iconImage = GameMidlet.loadImage("/mainImage/myTexture2dlineColor22.png");
        imgLineColor00 = GameMidlet.loadImage("/mainImage/myTexture2dlineColor00.png");
        imgLineColor01 = GameMidlet.loadImage("/mainImage/myTexture2dlineColor01.png");
        imgLineColor02 = GameMidlet.loadImage("/mainImage/myTexture2dlineColor02.png");
        viewMode = 0;
        messageBox = new SpeechBubbleManager();
        focusedEntity = new SpeechBubbleManager();
        actionBar = new main.Aimer();
        layoutMode = 0;
        bannerSegment = new FrameStrip(GameMidlet.loadImage("/mainImage/i_pve_bar_0.png"), 6, 15);
        bannerBar = new FrameStrip(GameMidlet.loadImage("/mainImage/i_pve_bar_1.png"), 38, 21);
        bannerCap = GameMidlet.loadImage("/mainImage/i_vs.png");
        imgCharLife = GameMidlet.loadImage("/mainImage/i_charlife.png");
        imgHp = GameMidlet.loadImage("/mainImage/i_hp.png");
        borderImage = GameMidlet.loadImage("/mainImage/i_khung.png");
        frameImage2 = GameMidlet.loadImage("/mainImage/myTexture2dbtnl.png");
        imgBtnFocus = GameMidlet.loadImage("/mainImage/myTexture2dbtnlf.png");
        imgBtn2 = GameMidlet.loadImage("/mainImage/myTexture2dbtnl2.png");
        imgBtnFocus2 = GameMidlet.loadImage("/mainImage/myTexture2dbtnlf2.png");
        barBackground = GameMidlet.loadImage("/mainImage/myTexture2dpanel.png");
        imgExpPanel = GameMidlet.loadImage("/mainImage/panel2.png");
        imgHpBar = GameMidlet.loadImage("/mainImage/myTexture2dHP.png");
        imgExpBar = GameMidlet.loadImage("/mainImage/SP.png");
        imgHpLost = GameMidlet.loadImage("/mainImage/myTexture2dhpLost.png");
        imgMpLost = GameMidlet.loadImage("/mainImage/myTexture2dmpLost.png");
        imgMpBar = GameMidlet.loadImage("/mainImage/myTexture2dMP.png");
        backgroundImage2 = GameMidlet.loadImage("/mainImage/myTexture2dskill.png");
        imgSkill2 = GameMidlet.loadImage("/mainImage/myTexture2dskill2.png");
        background = GameMidlet.loadImage("/mainImage/myTexture2dmenu.png");
        frameImage = GameMidlet.loadImage("/mainImage/myTexture2dfocus.png");
        imgTmRed = GameMidlet.loadImage("/mainImage/tm-do.png");
        cursorImage2 = GameMidlet.loadImage("/mainImage/tm-vang.png");
        imgTmGray = GameMidlet.loadImage("/mainImage/tm-xam.png");
        imgTmBlue = GameMidlet.loadImage("/mainImage/tm-xanh.png");
        // These touch-control images load only in extendedMode. Otherwise the fields keep null.
        if (main.Game.extendedMode) {
            GameMidlet.loadImage("/mainImage/myTexture2darrow.png");
            GameMidlet.loadImage("/mainImage/myTexture2darrow2.png");
            markerImage = GameMidlet.loadImage("/mainImage/myTexture2dchat.png");
            markerImageAlt = GameMidlet.loadImage("/mainImage/myTexture2dchat2.png");
            portraitFrameAlt = GameMidlet.loadImage("/mainImage/myTexture2dfocus2.png");
            beanButton = GameMidlet.loadImage("/mainImage/myTexture2dPea0.png");
            beanButtonAlt = GameMidlet.loadImage("/mainImage/myTexture2dPea1.png");
            cursorImage = GameMidlet.loadImage("/mainImage/myTexture2danalog1.png");
            analogImage2 = GameMidlet.loadImage("/mainImage/myTexture2danalog2.png");
            beanButtonAnalog = GameMidlet.loadImage("/mainImage/myTexture2dPea2.png");
            beanButtonAnalogAlt = GameMidlet.loadImage("/mainImage/myTexture2dPea3.png");
            fireButton = GameMidlet.loadImage("/mainImage/myTexture2dfirebtn0.png");
            fireButtonAlt = GameMidlet.loadImage("/mainImage/myTexture2dfirebtn1.png");
        }
        layoutMode = DataStore.getInt("analog") == 1 ? 1 : 0;
        actionBar = new main.Aimer();
        // Each record's first byte is its version. A missing record leaves the field at 0.
        byte[] dataVersionBytes = DataStore.getBytes("NRdataVersion");
        byte[] mapVersionBytes = DataStore.getBytes("NRmapVersion");
        byte[] skillVersionBytes = DataStore.getBytes("NRskillVersion");
        byte[] itemVersionBytes = DataStore.getBytes("NRitemVersion");
        if (dataVersionBytes != null) {
            dataVersion = dataVersionBytes[0];
        }
        if (mapVersionBytes != null) {
            mapVersion = mapVersionBytes[0];
        }
        if (skillVersionBytes != null) {
            skillVersion = skillVersionBytes[0];
        }
        if (itemVersionBytes != null) {
            itemVersion = itemVersionBytes[0];
        }
        // Both bars start with ten empty slots until restoreBarA and restoreBarB fill them.
        skillSlots = new Skill[10];
        barB = new Skill[10];
        imgTrans = GameMidlet.loadImage("/bg/trans.png");
        frameTick = 0;
        imgNut = GameMidlet.loadImage("/mainImage/myTexture2dnut.png");
        imgNutFocus = GameMidlet.loadImage("/mainImage/myTexture2dnutF.png");
        gameActive = true;
        dirX = new int[]{1, -1, 1, -1};
        dirY = new int[]{1, -1, -1, 1};
        menuItems = new ItemList("");
        imgArrow3 = GameMidlet.loadImage("/mainImage/myTexture2darrow3.png");
        // Five floating-text slots. Setting every buffValues entry to -1 marks all of them free
        // for addFloatingText.
        buffTimers = new int[5];
        buffDurations = new int[5];
        buffStrengths = new int[5];
        buffStepTicks = new int[5];
        buffValues = new int[5];
        paramNames = new String[5];
        buffMaxTicks = new int[5];
        buffAges = new int[5];
        cooldowns = new int[8];
        for (int i = 0; i < 5; i++) {
            buffValues[i] = -1;
        }
    }

    /**
     * Reads the NR_part record: a short sheet count, then for each sheet a frame-count byte, then
     * for each frame a short and two bytes. An exception, including one caused by a missing
     * record, is printed and leaves the later sheets null. BubbleRenderer.init runs either way.
     */
    public static void loadParts() {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new ByteArrayInputStream(DataStore.getBytes("NR_part")));
            effects = new SpriteSheet[dis.readShort()];
            for (int i = 0; i < effects.length; i++) {
                byte numPts = dis.readByte();
                effects[i] = new SpriteSheet(numPts);
                for (int j = 0; j < effects[i].frames.length; j++) {
                    effects[i].frames[j] = new EffectFrame(dis.readShort(), dis.readByte(), dis.readByte());
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (dis != null) {
                try {
                    dis.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        BubbleRenderer.init();
    }

    // Draws a 100 px wide bar from a left cap, repeated middle pieces and a right cap, clipped to the given width.
    public static void drawBar(Image left, Image middle, Image right, float x, float y, float width, GameGraphics g) {
        // The caller's clip is saved here and put back at the end, so the bar's clip does not
        // affect later drawing.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip((int) x, (int) y, (int) width, 13);
        // The middle piece is drawn at offsets 15, 30, 45 and 60, then again at 70, with the left
        // cap at 0 and the right cap at 85. Clipping to the given width and 13 px hides whatever
        // lies past the requested width.
        for (int i = 0; i < 4; i++) {
            g.drawImage(middle, x + (i + 1) * 15, y, 0);
        }
        g.drawImage(left, x, y, 0);
        g.drawImage(middle, x + 100.0F - 30.0F, y, 0);
        g.drawImage(right, x + 100.0F - 15.0F, y, 0);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Versions 53 through 62 form the first tier and 63 and up the second, so no version is in
     * both and anything below 53 is in neither.
     */
    public static boolean isFirstTier() {
        return (GameConstants.version >= 53 && GameConstants.version <= 62);
    }

    public static boolean isSecondTier() {
        return (GameConstants.version >= 63);
    }

    /**
     * The network is flushed only while the HUD is shown, which is checked before hudHidden is
     * cleared below. Music is dropped only in full mode while sound is playing. Both bubble
     * managers are enabled, and the base reset runs last.
     */
    public final void resetState() {
        Flags.dirty = false;
        if (Input.isPressed()) {
            SoundManager.stop();
        }
        Settings.soundOn = false;
        Player.cancelPendingAction = false;
        main.Game.paused = false;
        if (!hudHidden) {
            Network.getInstance().flush();
        }
        if (GameConstants.isFullMode() && SoundManager.playing) {
            SoundManager.playing = false;
            super.music = null;
        }
        messageBox.enabled = true;
        focusedEntity.enabled = true;
        chatOpen = true;
        tickCycle = 0;
        hudHidden = false;
        super.resetState();
    }

    // Clears the per-map entity and effect lists.
    public static void clearCaches() {
        // Also empties the clan sessions, the effect lists and the local player's pending effects.
        // clanList, friendList, enemyList, eventQueue and menuItems are kept.
        ClanSession.sessions.removeAllElements();
        unitList.removeAllElements();
        pickupList.removeAllElements();
        EffectTypes.effect2.removeAllElements();
        EffectTypes.animate.removeAllElements();
        EffectTypes.effect2Out.removeAllElements();
        EffectTypes.effectFeet.removeAllElements();
        EffectTypes.effect3.removeAllElements();
        mobAttackList.removeAllElements();
        mobList.removeAllElements();
        npcList.removeAllElements();
        Player.getLocal().pendingEffects.removeAllElements();
    }

    /**
     * Rebuilds barB from saved skill ids. With null, the first ten learned skills fill the bar in
     * list order and the layout is sent back. Otherwise each id is matched to a learned skill, and
     * an id with no match, such as -1, leaves the slot empty. slots may hold at most ten ids.
     * Example: learned [A id 3, B id 7] with slots {7, -1, 3} gives B, empty, A.
     */
    public static void restoreBarB(byte slots[]) {
        MathUtil.refresh();
        barB = new Skill[10];
        if (slots == null) {
            MathUtil.refresh();
            MathUtil.refresh();
            for (int n = 0; n < barB.length && n < Player.getLocal().skillList.size(); ++n) {
                Skill skill = (Skill) Player.getLocal().skillList.elementAt(n);
                barB[n] = skill;
            }
            saveBarB();
        } else {
            for (int i = 0; i < slots.length; ++i) {
                for (int j = 0; j < Player.getLocal().skillList.size(); ++j) {
                    Skill skill = (Skill) Player.getLocal().skillList.elementAt(j);
                    if (skill.data.id == slots[i]) {
                        barB[i] = skill;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same as restoreBarB, but for skillSlots, saving through saveBarA when no layout is given.
     */
    public static void restoreBarA(byte slots[]) {
        MathUtil.refresh();
        skillSlots = new Skill[10];
        if (slots == null) {
            MathUtil.refresh();
            for (int n = 0; n < skillSlots.length && n < Player.getLocal().skillList.size(); ++n) {
                Skill skill = (Skill) Player.getLocal().skillList.elementAt(n);
                skillSlots[n] = skill;
            }
            saveBarA();
        } else {
            for (int i = 0; i < slots.length; ++i) {
                for (int j = 0; j < Player.getLocal().skillList.size(); ++j) {
                    Skill skill = (Skill) Player.getLocal().skillList.elementAt(j);
                    if (skill.data.id == slots[i]) {
                        skillSlots[i] = skill;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Only the first saved id matters. With no ids, the first learned skill is chosen; with ids
     * but no learned match, the previous choice stays. The server is told the choice whenever one
     * exists.
     */
    public static void selectActive(byte slots[]) {
        MathUtil.refresh();
        if (slots == null || slots.length == 0) {
            if (Player.getLocal().skillList.size() > 0) {
                Player.getLocal().selectedSkill = (Skill) Player.getLocal().skillList.elementAt(0);
            }
        }
        else{
            for (int i = 0; i < Player.getLocal().skillList.size(); ++i) {
                Skill skill = (Skill) Player.getLocal().skillList.elementAt(i);
                if (skill.data.id == slots[0]) {
                    Player.getLocal().selectedSkill = skill;
                    break;
                }
            }
        }

        if (Player.getLocal().selectedSkill != null) {
            Network.getInstance().setSkill(Player.getLocal().selectedSkill.data.id);
        }
    }

    /**
     * Offers one entry per touch-bar slot, ten in extendedMode and five otherwise. Each entry
     * carries the skill and the slot index as a string, and choosing one runs onCommand 11120,
     * which puts the skill in that slot. Slots already holding a skill are shown pressed.
     */
    protected static void buildSlotMenu(ItemFilter selector) {
        MathUtil.refresh();
        Skill skill;
        skill = Player.getLocal().findSkill(selector);
        ItemList options = new ItemList("");
        for (int i = 0; i < (main.Game.extendedMode ? 10 : 5); ++i) {
            MenuButton opt = new MenuButton(Strings.levelPrefix + (i + 1), 11120, new Object[]{skill, String.valueOf(i)});
            if (barB[i] != null) {
                opt.pressed = true;
            }
            options.addElement(opt);
        }
        main.Game.menu.showMenu(options);
    }

    /**
     * Same for the key bar: entries are named after the hotkeys of the current keyboard layout and
     * lead to onCommand 11121. names must hold at least as many labels as there are entries.
     */
    protected static void buildSlotMenuSimple(ItemFilter selector) {
        MathUtil.refresh();
        Skill skill;
        skill = Player.getLocal().findSkill(selector);
        String names[] = Language.letterHotkeys ? Strings.shortcutsQWERT : Strings.shortcutsNumbers;
        ItemList options = new ItemList("");
        for (int i = 0; i < (main.Game.extendedMode ? 10 : 5); ++i) {
            MenuButton opt = new MenuButton(names[i], 11121, new Object[]{skill, String.valueOf(i)});
            options.addElement(opt);
        }
        main.Game.menu.showMenu(options);
    }

    /**
     * Sends the touch bar as skill ids, with -1 for each empty slot. saveBarA sends the key bar
     * the same way, through the same call.
     */
    private static void saveBarB() {
        byte slots[] = new byte[barB.length];
        for (int n = 0; n < barB.length; ++n) {
            if (barB[n] == null) {
                slots[n] = -1;
            } else {
                slots[n] = barB[n].data.id;
            }
        }
        Network.getInstance().saveSlots(slots);
    }

    public static void saveBarA() {
        byte slots[] = new byte[skillSlots.length];
        for (int n = 0; n < skillSlots.length; ++n) {
            if (skillSlots[n] == null) {
                slots[n] = -1;
            } else {
                slots[n] = skillSlots[n].data.id;
            }
        }
        Network.getInstance().saveSlots(slots);
    }

    /**
     * Checks the player's own skillSlots, not the static bar. It also returns true when that array
     * is empty.
     */
    public static boolean allSlotsFilled() {
        for (int n = Player.getLocal().skillSlots.length - 1; n >= 0; --n) {
            if (Player.getLocal().skillSlots[n] == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every entry shares the same callback and command 11057, so onCommand has to tell the choices
     * apart from that callback, not from the label.
     */
    public static void buildMenu(String[] labels, Callback r) {
        ItemList options = new ItemList("");
        for (int i = 0; i < labels.length; ++i) {
            MenuButton opt = new MenuButton(labels[i], 11057, r);
            options.addElement(opt);
        }
        main.Game.menu.showMenu(options);
    }

    /**
     * NR_effect layout: a short count, then for each set a skipped short and a step-count byte,
     * then for each step an effect id short, a start byte and an end byte. Errors are printed and
     * leave the remaining sets null.
     */
    public static void loadEffects() {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new ByteArrayInputStream(DataStore.getBytes("NR_effect")));
            short len = dis.readShort();
            frameSets = new FrameSet[len];
            for (int i = 0; i < frameSets.length; ++i) {
                frameSets[i] = new FrameSet();
                dis.readShort(); // skipped
                frameSets[i].frames = new EffectStep[dis.readByte()];
                for (int j = 0; j < frameSets[i].frames.length; ++j) {
                    frameSets[i].frames[j] = new EffectStep();
                    frameSets[i].frames[j].effectId = dis.readShort();
                    frameSets[i].frames[j].startFrame = dis.readByte();
                    frameSets[i].frames[j].endFrame = dis.readByte();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (dis != null) {
                try {
                    dis.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * NR_arrow layout: a short count, then for each arrow a skipped short and three shorts that go
     * into values.
     */
    public static void loadArrows() {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new ByteArrayInputStream(DataStore.getBytes("NR_arrow")));
            short len = dis.readShort();
            arrows = new ArrowDef[len];
            for (int i = 0; i < arrows.length; ++i) {
                arrows[i] = new ArrowDef();
                dis.readShort(); // skipped
                arrows[i].values[0] = dis.readShort();
                arrows[i].values[1] = dis.readShort();
                arrows[i].values[2] = dis.readShort();

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (dis != null) {
                try {
                    dis.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * NR_dart layout: a short count, then for each dart a skipped short, speed, power and range,
     * then four short arrays each preceded by its length, then two arrays of short arrays with
     * each outer and inner array preceded by its length.
     */
    public static void loadDarts() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(new ByteArrayInputStream(DataStore.readBytes("NR_dart")));
            darts = new DartData[stream.readShort()];
            for (int index = 0; index < darts.length; ++index) {
                darts[index] = new DartData();
                stream.readShort();
                darts[index].speed = stream.readShort();
                // Power is stored shifted left by 8, so a stored 3 becomes 768.
                darts[index].power = stream.readShort() << 8;
                darts[index].range = stream.readShort();
                darts[index].xs = new short[stream.readShort()];
                for (int j = 0; j < darts[index].xs.length; ++j) darts[index].xs[j] = stream.readShort();
                darts[index].ys = new short[stream.readShort()];
                for (int j = 0; j < darts[index].ys.length; ++j) darts[index].ys[j] = stream.readShort();
                darts[index].ids = new short[stream.readShort()];
                for (int j = 0; j < darts[index].ids.length; ++j) darts[index].ids[j] = stream.readShort();
                darts[index].flags = new short[stream.readShort()];
                for (int j = 0; j < darts[index].flags.length; ++j) darts[index].flags[j] = stream.readShort();
                darts[index].arcX = new short[stream.readShort()][];
                for (int j = 0; j < darts[index].arcX.length; ++j) {
                    darts[index].arcX[j] = new short[stream.readShort()];
                    for (int k = 0; k < darts[index].arcX[j].length; ++k) darts[index].arcX[j][k] = stream.readShort();
                }
                darts[index].arcY = new short[stream.readShort()][];
                for (int j = 0; j < darts[index].arcY.length; ++j) {
                    darts[index].arcY[j] = new short[stream.readShort()];
                    for (int k = 0; k < darts[index].arcY[j].length; ++k) darts[index].arcY[j][k] = stream.readShort();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }    
    
    /**
     * The table is sized by DefinitionRegistry, not by the record's count, and each entry lands at
     * its own id, so every id read must be below that size. MathUtil.initTables runs afterwards
     * even if reading failed.
     */
    public static void loadSkills() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(new ByteArrayInputStream(DataStore.readBytes("NR_skill")));
            final int count = stream.readShort();
            skills = new SkillData[DefinitionRegistry.definitions.size()];
            for (int index = 0; index < count; ++index) {
                short id;
                // id 1111 stands for the last entry
                if ((id = stream.readShort()) == 1111) id = (short) (count - 1);
                // Example: with 40 entries, id 1111 lands at index 39.
                skills[id] = new SkillData();
                skills[id].id = id;
                skills[id].range = stream.readShort();
                // A zero or negative range is replaced by 80 px.
                if (skills[id].range <= 0) skills[id].range = 80;
                // One byte per skill is read and dropped.
                stream.readByte();
                // Each effect is a type byte plus thirteen shorts, 27 bytes in all. The secondary
                // list below uses the same layout.
                skills[id].effects = new SkillEffect[stream.readByte()];
                for (int j = 0; j < skills[id].effects.length; ++j) {
                    skills[id].effects[j] = new SkillEffect();
                    skills[id].effects[j].type = stream.readByte();
                    skills[id].effects[j].value1 = stream.readShort();
                    skills[id].effects[j].value2 = stream.readShort();
                    skills[id].effects[j].value3 = stream.readShort();
                    skills[id].effects[j].value4 = stream.readShort();
                    skills[id].effects[j].value5 = stream.readShort();
                    skills[id].effects[j].value6 = stream.readShort();
                    skills[id].effects[j].value7 = stream.readShort();
                    skills[id].effects[j].value8 = stream.readShort();
                    skills[id].effects[j].value9 = stream.readShort();
                    skills[id].effects[j].value10 = stream.readShort();
                    skills[id].effects[j].value11 = stream.readShort();
                    skills[id].effects[j].value12 = stream.readShort();
                    skills[id].effects[j].value13 = stream.readShort();
                }
                skills[id].secondaryEffects = new SkillEffect[stream.readByte()];
                for (int j = 0; j < skills[id].secondaryEffects.length; ++j) {
                    skills[id].secondaryEffects[j] = new SkillEffect();
                    skills[id].secondaryEffects[j].type = stream.readByte();
                    skills[id].secondaryEffects[j].value1 = stream.readShort();
                    skills[id].secondaryEffects[j].value2 = stream.readShort();
                    skills[id].secondaryEffects[j].value3 = stream.readShort();
                    skills[id].secondaryEffects[j].value4 = stream.readShort();
                    skills[id].secondaryEffects[j].value5 = stream.readShort();
                    skills[id].secondaryEffects[j].value6 = stream.readShort();
                    skills[id].secondaryEffects[j].value7 = stream.readShort();
                    skills[id].secondaryEffects[j].value8 = stream.readShort();
                    skills[id].secondaryEffects[j].value9 = stream.readShort();
                    skills[id].secondaryEffects[j].value10 = stream.readShort();
                    skills[id].secondaryEffects[j].value11 = stream.readShort();
                    skills[id].secondaryEffects[j].value12 = stream.readShort();
                    skills[id].secondaryEffects[j].value13 = stream.readShort();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        MathUtil.initTables();
    }

    public static GameScreen getInstance() {
        if (instance == null) instance = new GameScreen();
        return instance;
    }

    /**
     * Only the reference is dropped. Static state stays, and the next getInstance runs the
     * constructor again.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * The three charge images load only on the first call. Every call empties both charge slots
     * and resets the bar widths.
     */
    public final void initResources() {
        if (effectImages == null) {
            effectImages = new Image[3];
            for (int index = 0; index < 3; ++index) effectImages[index] = ImageLoader2.load("/e/sp" + index + ".png");
        }
        chargePhases = new int[2];
        chargeFrames = new int[2];
        chargeSpeeds = new int[2];
        arrowX = new int[2];
        arrowY = new int[2];
        chargePhases[0] = chargePhases[1] = -1;

        barWidth = 84;
        barBaseWidth = 66;
        expBarWidth = 61;
        mpBarWidth = 59;
    }

    /**
     * The header and corner button positions come from screenWidth and areaHeight, so layoutScreen
     * has to set those first. In compact layout the header sits at (0, 50), the corner button is
     * dropped, and the skill bar starts open.
     */
    public GameScreen() {
        new MenuButton("", 11021);
        headerButton = new MenuButton("  ", 11000);
        hudPanel = new MenuButton("", 11001);
        headerButton.back = GameScreen.background;
        headerButton.width = GameGraphics.imageWidth(headerButton.back) + 20;
        headerButton.selectable = false;
        hudPanel.back = GameScreen.frameImage;
        if (Game.compactLayout) {
            headerButton.x = 0;
            headerButton.y = 50;
            hudPanel = null;
        } else {
            headerButton.x = 0;
            headerButton.y = areaHeight - 30;
            hudPanel.x = screenWidth - 32;
            hudPanel.y = areaHeight - 32;
        }
        super.rootItem = hudPanel;
        bannerMode = 1;
        if (Game.compactLayout) menuOpen = true;
    }

    
    /**
     * Recomputes every size from the current screen and centres the camera. Passing (-1, -1) uses
     * the active player's position; any other pair is the point to centre on, still shifted by the
     * player's facing.
     */
    public final static void layoutScreen(int x, int y) {
        screenWidth = Game.screenWidth;
        mainButtonX = 39;
        areaHeight = Game.screenHeight;
        centerX = screenWidth >> 1;
        centerY = areaHeight >> 1;
        bottomBarY = areaHeight - 120;
        hudTop = areaHeight * 2 / 3;
        cellWidth = screenWidth / 6;
        visibleCols = screenWidth / GameConstants.tileSize + 2;
        visibleRows = areaHeight / GameConstants.tileSize + 2;
        // On a 320 px wide screen, 320 % 24 is 8, so one more column is added.
        if (screenWidth % 24 != 0) ++visibleCols;
        maxCameraX = (GameConstants.columns - 1) * GameConstants.tileSize - screenWidth;
        maxCameraY = (GameConstants.rows - 1) * GameConstants.tileSize - areaHeight;

        // (-1, -1) centres the camera on the active player
        if (x == -1 && y == -1) {
            // Example: player x 500 facing right on a 240 px screen gives 500 - 120 + 40 = 420.
            // For y, a 320 px area gives hudTop 213, so player y 400 puts the camera at 186.
            GameScreen.cameraX = GameScreen.cameraStartX = Player.getActive().posX - centerX + cellWidth * Player.getActive().dirX;
            GameScreen.cameraY = GameScreen.cameraStartY = Player.getActive().posY - hudTop - 1;
        } else {
            GameScreen.cameraX = GameScreen.cameraStartX = x - centerX + cellWidth * Player.getActive().dirX;
            GameScreen.cameraY = GameScreen.cameraStartY = y - hudTop - 1;
        }

        // The camera never goes left of x 24 or past maxCameraX/maxCameraY. On a map narrow enough
        // that maxCameraX is below 24, the camera ends at maxCameraX because that clamp runs
        // second.
        if (cameraX < 24) {
            cameraX = cameraStartX = 24;
        }
        if (cameraX > maxCameraX) {
            cameraX = cameraStartX = maxCameraX;
        }
        if (cameraY < 0) {
            cameraY = cameraStartY = 0;
        }
        if (cameraY > maxCameraY) {
            cameraY = cameraStartY = maxCameraY;
        }
        
        // The first drawn column is one tile left of the camera's column and not below 0. The last
        // is visibleCols further on and may pass the map edge, while rows are capped at the last
        // map row.
        firstCol = cameraX / GameConstants.tileSize - 1;
        if (firstCol < 0) firstCol = 0;

        firstRow = cameraY / GameConstants.tileSize;
        lastCol = firstCol + visibleCols;
        lastRow = firstRow + visibleRows;
        if (firstRow < 0) firstRow = 0;
        if (lastRow > GameConstants.rows - 1) lastRow = GameConstants.rows - 1;

        // The loaded window spans four times the visible tile span in each direction, capped at
        // the map size, and starts two screens to the left of and above the player. Its end is
        // capped at the map edge.
        GameConstants.viewColumns = lastCol - firstCol << 2;
        if (GameConstants.viewColumns > GameConstants.columns) GameConstants.viewColumns = GameConstants.columns;

        GameConstants.viewRows = lastRow - firstRow << 2;
        if (GameConstants.viewRows > GameConstants.rows) GameConstants.viewRows = GameConstants.rows;

        GameConstants.startColumn = (Player.getActive().posX - 2 * screenWidth) / GameConstants.tileSize;
        if (GameConstants.startColumn < 0) GameConstants.startColumn = 0;

        GameConstants.endColumn = GameConstants.startColumn + GameConstants.viewColumns;
        if (GameConstants.endColumn > GameConstants.columns) GameConstants.endColumn = GameConstants.columns;

        GameConstants.startRow = (Player.getActive().posY - 2 * areaHeight) / GameConstants.tileSize;
        if (GameConstants.startRow < 0) GameConstants.startRow = 0;

        GameConstants.endRow = GameConstants.startRow + GameConstants.viewRows;
        if (GameConstants.endRow > GameConstants.rows) GameConstants.endRow = GameConstants.rows;

        // The shared Dialog is attached to this screen and re-centred for the new width.
        Dialog.getInstance().screen = GameScreen.instance;
        Dialog.getInstance().input.x = (Game.screenWidth - Dialog.getInstance().input.width) / 2;
        Dialog.getInstance().layout();
        
        // Compact layout: the top-right button sits 40 px from the right edge at y 2, or 35 px and
        // y 5 on screens 240 px wide or less. On screens 450 px or wider, the fire and interact
        // buttons move 10 px further left and the fire button and bottomY move up.
        if (Game.compactLayout) {
            topY = areaHeight - 88;
            iconX = screenWidth - 40;
            iconStep = 2;
            if (Game.screenWidth <= 240) {
                iconX = screenWidth - 35;
                iconStep = 5;
            }
            effectX = screenWidth - 55;
            effectY = topY + 35;
            iconX2 = screenWidth - 37;
            bottomY = topY - 1;
            if (Game.screenWidth >= 450) {
                bottomY -= 12;
                listY -= 7;
                effectX -= 10;
                effectY -= 5;
                iconX2 -= 10;
            }
        }
        
        layoutItems();
        
        charWidth = Game.screenWidth > 200 ? 40 : 30;
        
        // An unset viewchat setting (-1) shows chat; otherwise chat shows only when the setting is
        // 1.
        Game.menuScreen.chatVisible = (DataStore.getSetting("viewchat") == -1) ? true : (DataStore.getSetting("viewchat") == 1);
    }

    /**
     * Requires skillSlots, or barB in compact layout, to be non-null. In compact layout actionBar
     * is dereferenced too.
     * The static initializer sets all three, so each is set before any call.
     */
    public static void layoutItems() {
        Skill[] items;
        items = (Game.compactLayout) ? barB : skillSlots;

        itemX = new int[items.length];
        itemY = new int[items.length];

        // Screens up to 320 px wide use 30 px spacing, with the bar 6 px above the bottom row of
        // buttons, starting at the centre minus half the bar and another 25 px to the left. Wider
        // screens use 40 px spacing starting at x 10.
        if (Game.screenWidth <= 320) {
            buttonSpacing = 30;
            listStartY = areaHeight - buttonSpacing - 6;
            listStartX = centerX - buttonSpacing * items.length / 2;
            listStartX -= 25;
        } else {
            buttonSpacing = 40;
            listStartX = 10;
            listStartY = (Game.screenHeight - buttonSpacing + 7);
        }

        // more than five items wrap into a second row
        for (int index = 0; index < itemX.length; ++index) {
            // Example: ten slots at 30 px spacing. Slot 7 sits at x (7 - 5) * 30 = 60, 32 px above
            // the row of slots 0 to 4.
            itemX[index] = index * buttonSpacing;
            itemY[index] = listStartY;
            if (itemX.length > 5 && index >= itemX.length / 2) {
                itemX[index] = (index - itemX.length / 2) * buttonSpacing;
                itemY[index] = listStartY - 32;
            }
        }

        // listWidth and listY first mark the end of the bar. Compact layout below overwrites them
        // with the bean button's position.
        listWidth = buttonSpacing * items.length;
        listY = listStartY;


        // Compact layout starts the bar at x 17, 40 px above the bottom. The bean button goes near
        // the right edge unless the aimer has started in layout 1.
        if (Game.compactLayout) {
            listStartX = 17;
            listStartY = (Game.screenHeight - 40);
            
            if (actionBar.started && layoutMode == 1) {
                listWidth = buttonSpacing * items.length;
                listY = listStartY;
            } else {
                listWidth = Game.screenWidth - 45;
                listY = (Game.screenHeight - 45);
            }

            // With the aimer shown, the fire and interact buttons sit 45 px from the right and
            // bottom edges. While the aimer steers, the bar starts 20 px right of its anchor with
            // 35 px spacing.
            if (layoutMode != 0) {
                iconX2 = effectX = Game.screenWidth - 45;
                if (actionBar.steering) {
                    listStartX = actionBar.anchorX + 20;
                    buttonSpacing = 35;
                    listWidth = effectX - 45;
                } else if (actionBar.closing) listWidth = effectX - 45;
                bottomY = effectY = (Game.screenHeight - 45);
                bottomY -= 45;
            }

            // Positions are recomputed because listStartY and buttonSpacing may have changed
            // above.
            for (int index = 0; index < itemX.length; ++index) {
                itemX[index] = index * buttonSpacing;
                itemY[index] = listStartY;
                if (itemX.length > 5 && index >= itemX.length / 2) {
                    itemX[index] = (index - itemX.length / 2) * buttonSpacing;
                    itemY[index] = listStartY - 32;
                }
            }
        }
    }

    /**
     * type goes into the pair's x and subType into its y. The accept button sends them with answer
     * kind 1 (command 12002), the decline button with kind 2 (command 12003).
     */
    public final void showDialog(String label, int type, int subType) {
        final Pair pair;
        (pair = new Pair()).y = subType;
        pair.x = type;
        showDialog(label, new MenuButton(Strings.acceptLabel, 12002, pair), new MenuButton(Strings.declineLabel, 12003, pair));
    }

    /**
     * Fills the menu screen's entry list only while that list is empty and both the active player
     * and its unit data have non-negative status, so a second call adds nothing. Entries depend on
     * pet level, guild and link. One entry is added per matching skill-book item that has uses
     * left.
     */
    private void buildActionMenu() {
        autoAttackTimer = 0;
        Game.refreshHud();
        final ItemList itemList;
        if (Player.getActive().unitData.status >= 0 && Player.getActive().status >= 0 && (itemList = Game.menuScreen.entryList).size() <= 0) {
            final int length;
            if (Player.getActive().pet != null && Player.getActive().pet.level > 1) {
                itemList.addElement(new MenuButton(Strings.petLabel, 11112, Player.getActive().unitData));
                itemList.addElement(new MenuButton(Strings.petAltLabel, 11113, Player.getActive().unitData));
            }
            if (Player.getActive().guild != null && Player.getActive().slots < 2 && Player.getActive().unitData.linkedId == -1) {
                itemList.addElement(new MenuButton(Strings.actionLabels[4], 110391));
            }
            if (Player.getActive().unitData.kind != 14 && Player.getActive().unitData.kind != 5) {
                if (Player.getActive().pet != null && Player.getActive().pet.level >= 14) itemList.addElement(new MenuButton(Strings.actionLabels[0], 2003));
            }
            if (Player.getActive().guild != null && Player.getActive().guild.id == Player.getActive().unitData.linkedId && Player.getActive().unitData.kind != 14 && Player.getActive().pet != null && Player.getActive().pet.level >= 14) {
                itemList.addElement(new MenuButton(Strings.actionLabels[1], 2004));
            }
            // leaving the team of the chosen player (2006), beside the team's other entries
            itemList.addElement(new MenuButton(Strings.leave, 2006));
            length = Player.getActive().skillBook.items.length;
            for (int index = 0; index < length; ++index) {
                final ItemFilter filter;
                final Skill skill;
                // An entry is added only when the player owns the item, its filter matches and at
                // least one is left. Choosing it runs command 12004.
                if ((skill = Player.getActive().findItem(filter = Player.getActive().skillBook.items[index])) != null && filter.matches() && skill.count > 0) {
                    itemList.addElement(new MenuButton(filter.label, 12004, skill));
                }
            }
        }
    }

    /**
     * Checks run in order. No mob is refused. The active player in state 5 may hit any mob. A
     * locked player may hit only ghosts. The locked target itself is refused. A mob with no owner
     * present is allowed. An owned mob is allowed when its owner is in state 5 or Player.canTarget
     * accepts the owner.
     */
    public static boolean canAttack(Mob mob) {
        if (mob == null) return false;
        if (Player.getActive().state == 5) return true;
        if (Player.getActive().isLocked() && !mob.ghost) return false;
        if (Player.getActive().lockedTarget != null && mob.equals(Player.getActive().lockedTarget)) return false;
        final Player owner;
        if ((owner = findUnitById(mob.ownerId)) == null) return true;
        if (owner.state == 5) return true;
        return Player.canTarget(owner);
    }

    /**
     * Returns false with a low-energy message when the active skill costs more than the current
     * energy. Returns false with a missing-item message when the skill needs an item and none is
     * left. With no active skill it also returns false, through the missing-item message.
     */
    private boolean checkEnergy() {
        // costType 1 means the cost is a percentage of the maximum
        if (Player.getActive().activeSkill != null && (Player.getActive().activeSkill.definition.costType != 1 && Player.getActive().cost < Player.getActive().activeSkill.energyCost || Player.getActive().activeSkill.definition.costType == 1 && Player.getActive().cost < Player.getActive().maxEnergy * Player.getActive().activeSkill.energyCost / 100L)) {
            // Example: a percentage cost of 15 with maxEnergy 1000 needs 150 energy. Failing that
            // check also stops auto-attack.
            messageBox.showText(Strings.lowEnergyMessage, 0);
            autoAttackTimer = 0;
            return false;
        }
        if (Player.getActive().activeSkill != null && (Player.getActive().activeSkill.definition.itemType <= 0 || Player.getActive().activeSkill.itemCount != 0)) {
            return true;
        }
        Game.showMessage(Strings.missingItemMessage);
        return false;
    }

    /**
     * Closes the input dialog and clears its target. The skill bar opens when the active player
     * has a cooldown running and is not of kind 14 or 5. Otherwise, a pending reset selects a
     * notice button (command 11038) and clears the cooldown. Finally every scroll field of
     * mapRendererB goes back to 0.
     */
    public final void resetState2() {
        Game.uiState.visible = false;
        Dialog dialog;
        (dialog = Dialog.getInstance()).input.setText("");
        dialog.visible = false;
        Dialog.getInstance().target = null;
        if (Player.getActive().cooldown > 0L && Player.getActive().kind != 14 && Player.getActive().kind != 5) {
            menuOpen = true;
        } else {
            if (Player.getActive().pendingReset) {
                currentDialog = new MenuButton(Strings.notice, 11038);
                selectedItem = currentDialog;
                Player.getActive().cooldown = 0L;
            }
            menuOpen = false;
        }
        ScrollController scroll;
        (scroll = mapRendererB).scrollX = 0;
        scroll.scrollPos = 0;
        scroll.scrollBase = 0;
        scroll.scrollTarget = 0;
        scroll.scrollVelocity = 0;
        scroll.scrollDelta = 0;
        scroll.scrollAccel = 0;
        scroll.scrollAccelDelta = 0;
        scroll.contentWidth = 0;
        scroll.maxScroll = 0;
        scroll.viewWidth = 0;
        scroll.viewHeight = 0;
    }

    /**
     * Key handling is left to the base class. The per-frame key and touch flags are read in
     * updateControls.
     */
    public final void handleInput(int key) {
        super.handleInput(key);
    }

    /**
     * Runs once per frame and reads Game's key and touch state in a fixed order: HUD touch
     * regions, then the letter keyboard or touch skill bar, auto-attack timing, dialog and soft
     * keys, map drags, taps on the map, and finally key-driven movement by player state and the
     * hotkeys. Each step clears the flags it uses, so later steps in the same frame do not act on
     * them again.
     */
    public final void updateControls()
    {
        // While FrameCache is locked, nothing here reads or clears input.
        if(FrameCache.locked)
        {
            return;
        }
        if(! Player.getActive().dead && ! Player.getActive().transitioning)
        {
            if(! Resources.loading)
            {
                // Breaking out of this label skips the rest of the touch handling but still runs
                // the key handling after it.
                touchInput:
                {
                    // Touches are handled only while input is on, no dialog or overlay is up, and
                    // isInputBlocked reports nothing.
                    if(Game.inputEnabled && ! Dialog.getInstance().visible && ! Game.overlay.active && ! isInputBlocked())
                    {
                        // Cleared each frame. A touch held over a HUD region sets it to that
                        // region's number.
                        Screen.pendingCommand = -1;
                        if(Game.pointerDown)
                        {
                            // A tap, meaning press and release in the same frame, in the top-left
                            // 60 by 50 px corner runs the player's menu button, cancels the
                            // pending action and starts the flare.
                            if(Game.isTouchInRect(0, 0, 60, 50) && Game.pointerPressed && Game.pointerReleased)
                            {
                                if(Player.getActive().menuButton != null)
                                {
                                    Player.getActive().menuButton.activate();
                                }
                                Player.getActive().pendingAction = null;
                                Game.clearInput();
                                showFlare = true;
                                flareTimer = 5;
                                break touchInput;
                            }

                            // The top-right button is a 34 px square at (iconX, iconStep). A held
                            // touch only marks it and stops dragging; a tap clears the dialog text
                            // and plays a sound.
                            if(! GameConstants.isLocked() && Game.isTouchInRect(iconX, iconStep, 34, 34))
                            {
                                Screen.pendingCommand = 15;
                                Game.touchConsumed = false;
                                dragging = false;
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

                            // A 34 px square centred on the player's menu button.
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

                            // The fire and interact buttons exist only when layoutMode is not 0
                            // and the player is not in state 14. Releasing on the fire button
                            // raises key 5, which the key handling below treats like the fire key.
                            if(layoutMode != 0 && Player.getActive().state != 14)
                            {
                                if(Game.isTouchInRect(effectX, effectY, 40, 40))
                                {
                                    Screen.pendingCommand = 5;
                                    if(Game.pointerReleased)
                                    {
                                        Game.keys[5] = true;
                                        Game.pointerReleased = false;
                                        Game.touchConsumed = false;
                                        Game.pointerPressed = false;
                                    }
                                }
                                // In this mode the aimer reads touches every frame, whether or not
                                // the fire button was hit.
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

                            // The bean button sits at (listWidth, listY): 40 px square in layout 0
                            // and 34 px otherwise. A tap raises key 10, which the key handling
                            // turns into sendPeriodicSync. It is ignored in state 14 and while the
                            // letter keyboard is up.
                            if(layoutMode == 0 ? Game.isTouchInRect(listWidth, listY, 40, 40) : Game.isTouchInRect(listWidth, listY, 34, 34))
                            {
                                if(Player.getActive().state != 14 && captchaMob == null)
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

                        // The letter keyboard replaces the touch skill bar while captchaMob is
                        // set.
                        if(captchaMob != null)
                        {
                            // 屏幕上的字母键盘
                            if(! isInputBlocked())
                            {
                                for(int charIndex = 0; charIndex < captchaKeys.length(); ++charIndex)
                                {
                                    // charHighlight must hold at least captchaKeys.length()
                                    // entries. -1 means not highlighted and 1 means under the
                                    // finger.
                                    charHighlight[charIndex] = - 1;
                                    if(Game.pointerDown)
                                    {
                                        // The keys are centred along the bottom 40 px. Example: a
                                        // display 240 px wide with five keys of 30 px has its left
                                        // edge at 45, so a touch at x 110 hits key (110 - 45) / 30
                                        // = 2.
                                        int left = (Game.displayWidth - captchaKeys.length() * charWidth) / 2;
                                        int width = captchaKeys.length() * charWidth;
                                        if(Game.isTouchInRect(left, Game.displayHeight - 40, width, charWidth))
                                        {
                                            int hitIndex = (Game.touchX - left) / charWidth;
                                            if(charIndex == hitIndex)
                                            {
                                                charHighlight[charIndex] = 1;
                                            }

                                            if(Game.pointerPressed && Game.pointerReleased && charIndex == hitIndex)
                                            {
                                                char[] chars = captchaInput.toCharArray();
                                                ItemList letters = new ItemList("");

                                                for(int k = 0; k < chars.length; ++k)
                                                {
                                                    letters.addElement(String.valueOf(chars[k]));
                                                }

                                                // captchaInput works as a fixed-length window. The
                                                // oldest letter is dropped, the new one is appended
                                                // and all are upper-cased, so "ABCDE" plus 'x'
                                                // becomes "BCDEX". captchaInput must not be empty here,
                                                // because the first element is always removed.
                                                letters.removeElementAt(0);
                                                letters.insertElementAt(String.valueOf(captchaKeys.charAt(charIndex)), letters.size());
                                                captchaInput = "";

                                                for(int k = 0; k < letters.size(); ++k)
                                                {
                                                    captchaInput = new StringBuffer().append(captchaInput).append(((String) letters.elementAt(k)).toUpperCase()).toString();
                                                }
                                                // The raw key character is sent, not the upper-cased
                                                // one stored in captchaInput.
                                                Network.getInstance().sendKey(captchaKeys.charAt(charIndex));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else if(menuOpen)
                        {
                            // The touch skill bar ignores touches while isBusy reports a locked,
                            // stunned, frozen, sleeping, flashing or charging player.
                            if(isBusy())
                            {
                                break touchInput;
                            }
                            hoverHotkey = -1;
                            int twoRows = 0;
                            // twoRows is set when the bar has more than five slots and the touch
                            // falls in either row's band, five buttons wide and one button tall.
                            // The length check guarantees that itemX[5] exists.
                            if(barB.length > 5 && (Game.isTouchInRect(listStartX + itemX[0] - buttonSpacing / 2 + 12, itemY[0] - buttonSpacing / 2 + 12, 5 * buttonSpacing, buttonSpacing) || Game.isTouchInRect(listStartX + itemX[5] - buttonSpacing / 2 + 12, itemY[5] - buttonSpacing / 2 + 12, 5 * buttonSpacing, buttonSpacing)))
                            {
                                twoRows = 1;
                            }

                            // The last alternative accepts a released touch inside a column one
                            // button wide and as many buttons tall as the bar has slots.
                            if(twoRows != 0 || Game.isTouchInRect(listStartX + itemX[0] - buttonSpacing / 2 + 12, itemY[0] - buttonSpacing / 2 + 12, 5 * buttonSpacing, buttonSpacing) || ! Game.pointerDown && Game.isTouchInRect(listStartX + itemX[0] - buttonSpacing / 2 + 12, itemY[0] - buttonSpacing / 2 + 12, buttonSpacing, barB.length * buttonSpacing))
                            {
                                Game.touchConsumed = false;
                                dragging = false;
                                // The slot comes from the press x. Example: listStartX 17, spacing
                                // 35 and itemX[0] 0 give a band starting at 17 - 17 + 12 = 12, so
                                // a press at x 90 picks slot (90 - 12) / 35 = 2.
                                int slot = (Game.lastPressX - (listStartX + itemX[0] - buttonSpacing / 2 + 12)) / buttonSpacing;
                                // In the two-row layout, a press above itemY[0] is taken as slots
                                // 5 and up.
                                if(twoRows != 0 && Game.lastPressY < itemY[0])
                                {
                                    slot += 5;
                                }

                                hoverHotkey = slot;
                                if(Game.pointerPressed && Game.pointerReleased)
                                {
                                    Game.pointerReleased = false;
                                    Game.touchConsumed = false;
                                    Game.pointerPressed = false;
                                    activeId = slot;
                                    // A press past the last button is clamped to the last slot. An
                                    // empty slot does nothing.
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
                        // A release while a direction is held belongs to that direction control,
                        // so it is consumed and not treated as a map tap. All held directions are
                        // then dropped.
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
                // Any direction key stops both auto-attack and auto-fight.
                if(Game.keys[2] || Game.keys[4] || Game.keys[6] || Game.keys[1] || Game.keys[3])
                {
                    autoAttackTimer = 0;
                    autoFightEnabled = false;
                }

                // With auto-attack off, key 5 starts it only on a second press within 800 ms of
                // the last one, when a skill is chosen, its cost is affordable, its cooldown
                // condition holds, and there is a target or an actionTarget that canTarget
                // accepts; key 5 is then consumed. With auto-attack on, key 5 stops it and drops
                // keys 4 and 6. The press time is stored either way.
                if(Game.keys[5])
                {
                    if(autoAttackTimer == 0)
                    {
                        // The cost test mirrors checkEnergy: a flat cost compares mp with cost,
                        // while costType 1 compares mp with that percentage of maxMp.
                        if(now - lastCheckMillis < 800L && (Player.getActive().currentSkill == null || (Player.getActive().currentSkill.data.costType == 1 || Player.getActive().mp >= Player.getActive().currentSkill.cost) && (Player.getActive().currentSkill.data.costType != 1 || Player.getActive().mp >= Player.getActive().maxMp * Player.getActive().currentSkill.cost / 100L)) && Player.getActive().currentSkill != null && (Player.getActive().currentSkill.data.cooldown <= 0 || Player.getActive().currentSkill.cooldown != 0))
                        {
                            if(Player.getActive().target == null)
                            {
                                if(Player.getActive().actionTarget != null)
                                {
                                    if(Player.canTarget(Player.getActive().actionTarget))
                                    {
                                        autoAttackTimer = 10;
                                        Game.keys[5] = false;
                                    }
                                }
                            }
                            else
                            {
                                autoAttackTimer = 10;
                                Game.keys[5] = false;
                            }
                        }
                    }
                    else
                    {
                        autoAttackTimer = 0;
                        Game.keys[6] = false;
                        Game.keys[4] = false;
                    }

                    lastCheckMillis = now;
                }

                autoAction:
                {
                    autoCheck:
                    {
                        // Every fifth frame, while auto-attack is on and no action is pending, the
                        // active player may re-engage through updateMovement(true).
                        if(Game.frameCount % 5 == 0 && autoAttackTimer > 0 && Player.getActive().pendingAction == null)
                        {
                            if(Player.getActive().currentSkill != null && (Player.getActive().currentSkill.data.isChanneled() || Player.getActive().currentSkill.busy))
                            {
                                // Breaking out of autoAction also skips the countdown below, so
                                // autoAttackTimer holds its value while a channeled or busy skill
                                // runs.
                                break autoAction;
                            }

                            // With no live target, or with an actionTarget present, re-engaging
                            // requires an actionTarget that canTarget accepts. Otherwise only the
                            // countdown below runs.
                            if(Player.getActive().target == null || Player.getActive().target.state == 1 || Player.getActive().target.state == 0 || Player.getActive().actionTarget != null)
                            {
                                if(Player.getActive().actionTarget == null)
                                {
                                    break autoCheck;
                                }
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

                    // autoAttackTimer counts down from 10 but never below 1. Once started,
                    // auto-attack stays on until a direction key or key 5 resets it to 0.
                    if(autoAttackTimer > 1)
                    {
                        --autoAttackTimer;
                    }
                }

                // Only one of three paths runs. An active DialogManager dialog takes key 5 or a
                // press on its button. Otherwise, with no input dialog, soft keys 12 and 13 and
                // key 5 or the back button run the screen's buttons. Otherwise keys 12 and 13 run
                // the input dialog's left and right buttons.
                if(DialogManager.activeDialog != null)
                {
                    MenuButton button = DialogManager.activeDialog.button;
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
                else if(! Dialog.getInstance().visible)
                {
                    if((Game.keys[12] || isPressed(Game.currentScreen.softLeft)) && softLeft != null)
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

                    if((Game.keys[13] || isPressed(Game.currentScreen.softRight)) && softRight != null)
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

                }

                // Any key flag still set cancels the player's pending action.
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
                // While the input dialog is open it receives the raw key code, and the movement
                // and hotkey handling below is skipped for this frame.
                if(Dialog.getInstance().visible && Game.keyCode != 0)
                {
                    Dialog.getInstance().onKey(Game.keyCode);
                    Game.keyCode = 0;
                }
                else
                {
                    // Map input, meaning drags, taps and movement keys, is handled only with no
                    // overlay, no pause and no open menu screen.
                    if(! Game.overlay.active && ! Player.paused && ! Game.menuScreen.active)
                    {
                        // Key 10 eats a bean and then clears every key, so nothing else in this
                        // frame sees a key press.
                        if(Game.keys[10])
                        {
                            Game.keys[10] = false;
                            sendPeriodicSync();
                            Game.clearKeys();
                        }

                        // Key 11 confirms the open prompt if there is one. Otherwise, when a
                        // talker bubble has a button, the session data is saved and flushed.
                        if(Game.keys[11] && captchaMob == null)
                        {
                            if(activeCommand != null)
                            {
                                activeCommand.prompt.confirm();
                            }
                            else if(focusedEntity.bubbles.talker != null && focusedEntity.bubbles.talker.button != null)
                            {
                                Game.sessionData.save();
                                Game.sessionData.flush();
                            }

                            Game.keys[11] = false;
                            Game.clearKeys();
                        }

                        // On full keyboards, code 32 eats a bean like key 10.
                        if(Game.keyCode != 0 && Language.hasFullKeyboard && Game.keyCode == 32)
                        {
                            sendPeriodicSync();
                            Game.keyCode = 0;
                            Game.clearKeys();
                        }

                        // On full keyboards, code 121 confirms the same way as key 11. It is also
                        // the slot 5 hotkey below, which it reaches only when neither branch here
                        // clears keyCode.
                        if(Game.keyCode != 0 && captchaMob == null && Language.hasFullKeyboard && Game.keyCode == 121)
                        {
                            if(activeCommand != null)
                            {
                                activeCommand.prompt.confirm();
                                Game.keyCode = 0;
                                Game.clearKeys();
                            }
                            else if(focusedEntity.bubbles.talker != null && focusedEntity.bubbles.talker.button != null)
                            {
                                Game.sessionData.save();
                                Game.sessionData.flush();
                                Game.keyCode = 0;
                                Game.clearKeys();
                            }
                        }

                        if(Game.keys[10] && captchaMob == null)
                        {
                            Game.keys[10] = false;
                            focusedEntity.timer = 10;
                            Game.clearKeys();
                        }

                        // 拖动地图视角
                        if(! actionBar.isActive() && layoutMode != 1)
                        {
                            Player.getActive().movingLock = true;
                            // A fresh touch starts a drag at the touch point and consumes the
                            // touch.
                            if(Game.touchConsumed)
                            {
                                Game.touchConsumed = false;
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
                                // The camera starts following only after the finger has moved more
                                // than 15 px from where it went down, so small wobbles during a
                                // tap do not pan the view.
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
                                    // The camera moves against the finger, so dragging right shows
                                    // more of the left side of the map.
                                    cameraX -= deltaX;
                                    cameraY -= deltaY;
                                    int overshootLeft;
                                    // Past the left limit, part of the move is given back before
                                    // the hard clamp. Example: deltaX 16 leaving cameraX at 0
                                    // gives an overshoot of (24 - 0) / 3 = 8, so cameraX becomes 0
                                    // + 16 - 2 = 14, and the clamp then sets 24.
                                    if(cameraX < 24 && (overshootLeft = (24 - cameraX) / 3) != 0)
                                    {
                                        cameraX += deltaX - deltaX / overshootLeft;
                                    }

                                    if(cameraX < 24)
                                    {
                                        cameraX = 24;
                                    }

                                    int overshootRight;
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

                                    // Setting the easing target equal to the camera stops update
                                    // from pulling the view back after the drag.
                                    cameraStartX = cameraX;
                                    cameraStartY = cameraY;
                                }
                            }

                            // On release the drag ends. A release more than 15 px from where the
                            // drag started is consumed, so it does not also count as a tap.
                            if(dragging && Game.pointerReleased)
                            {
                                dragging = false;
                                dragMoved = false;
                                if(MathUtil.abs(Game.touchX - dragOriginX) > 15 || MathUtil.abs(Game.touchY - dragOriginY) > 15)
                                {
                                    Game.pointerReleased = false;
                                }
                            }
                        }
                        // Taps act only while the player is not frozen and isBusy reports nothing.
                        // An open prompt takes the tap as a confirmation instead.
                        if(! Player.getActive().frozen && ! isBusy())
                        {
                            if(activeCommand != null && activeCommand.prompt != null && activeCommand.prompt.isOpen())
                            {
                                activeCommand.prompt.confirm();
                            }
                            else
                            {
                                // A touch inside the five-key keyboard band is left to the
                                // keyboard, so it is neither a tap on the map nor a walk.
                                boolean onKeyboard;
                                if(captchaMob != null)
                                {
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
                                    // A tap stored on the previous frame is handled now. Unless
                                    // the first tap already acted on an entity, the tap goes to a
                                    // map bubble or the focused bubble, or else the player walks
                                    // to the point; in that case the second-tap window also opens.
                                    if(clickStartMillis != 0L)
                                    {
                                        clickStartMillis = 0L;
                                        Game.touchConsumed = false;
                                        if(! awaitingMove)
                                        {
                                            // The stored camera offsets turn the touch into the
                                            // world point that was under the finger at tap time.
                                            int worldX = Game.touchX + clickOffsetX;
                                            int worldY = Game.touchY + clickOffsetY;
                                            if(! handleHudClick(worldX, worldY) && ! isClickOnFocusedEntity(worldX, worldY))
                                            {
                                                moveToPoint(worldX, worldY);
                                            }

                                            Game.pointerReleased = false;
                                            clickPending = true;
                                            frameTime = ImageLoader2.now();
                                        }
                                    }
                                    // 第二次点击：交互或移动
                                    if(clickPending)
                                    {
                                        lastFrame = ImageLoader2.now();
                                        // A release within 300 ms of the handled tap acts on the
                                        // entity under the finger: a mob only when canAttack
                                        // accepts it, and otherwise the player walks there. With
                                        // nothing under the finger, map bubbles and the focused
                                        // bubble are tried first.
                                        if(lastFrame - frameTime < 300L && Game.pointerReleased)
                                        {
                                            clickPending = false;
                                            int worldX = Game.touchX + clickOffsetX;
                                            int worldY = Game.touchY + clickOffsetY;
                                            Bounded entity;
                                            if((entity = findEntityAt(worldX, worldY)) != null)
                                            {
                                                if(! (entity instanceof Mob) || canAttack((Mob) entity))
                                                {
                                                    // When adjustForObstacle returns true, nothing is
                                                    // done for this tap. While the letter keyboard is up
                                                    // (captchaMob set), only lastTarget can be acted
                                                    // on.
                                                    if(! adjustForObstacle(entity) && (entity.equals(Player.getActive().lastTarget) || captchaMob == null))
                                                    {
                                                        Player other;
                                                        // The entity is acted on unless the active player is
                                                        // grounded with an actionTarget and the entity is
                                                        // another player, not of type 5 and not grounded,
                                                        // who is neither that actionTarget nor its focused
                                                        // entity. On map 51, lastTarget is walked to rather
                                                        // than acted on.
                                                        if((! Player.getActive().isGrounded() || Player.getActive().actionTarget == null || entity.equals(Player.getActive().actionTarget) || entity.equals(Player.getActive().actionTarget.focusedEntity) || ! (entity instanceof Player) || (other = (Player) entity).playerType == 5 || other.isGrounded()) && (GameConstants.mapId != 51 || ! entity.equals(Player.getActive().lastTarget)))
                                                        {
                                                            onEntityClicked(entity);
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
                                            else if(! handleHudClick(worldX, worldY) && ! isClickOnFocusedEntity(worldX, worldY))
                                            {
                                                moveToPoint(worldX, worldY);
                                            }
                                        }
                                    }

                                    // a bubble of the map (the bean tree's harvest button) takes its tap before what stands
                                    // under it: with the tree already chosen, the tap would talk to it instead
                                    if(Game.pointerReleased && ! handleHudClick(Game.touchX + cameraX, Game.touchY + cameraY))
                                    {
                                        // A fresh release on the map uses the current camera. The
                                        // chosen entity is selected or acted on now, and the walk
                                        // waits for the next frame.
                                        int worldX = Game.touchX + cameraX;
                                        int worldY = Game.touchY + cameraY;
                                        Bounded entity;
                                        boolean interacted;
                                        if((entity = findEntityAt(worldX, worldY)) != null)
                                        {
                                            Player other;
                                            // The same airborne-player rule as above makes the
                                            // player walk instead.
                                            if(Player.getActive().isGrounded() && Player.getActive().actionTarget != null && ! entity.equals(Player.getActive().actionTarget) && ! entity.equals(Player.getActive().actionTarget.focusedEntity) && entity instanceof Player && (other = (Player) entity).playerType != 5 && ! other.isGrounded())
                                            {
                                                moveToPoint(worldX, worldY);
                                                interacted = false;
                                            }
                                            else if(Player.getActive().target == entity || Player.getActive().secondTarget == entity)
                                            {
                                                // A tap on the current target or the second target
                                                // acts on it at once.
                                                onEntityClicked(entity);
                                                interacted = true;
                                            }
                                            else if(GameConstants.mapId == 51 && entity.equals(Player.getActive().lastTarget))
                                            {
                                                moveToPoint(worldX, worldY);
                                                interacted = false;
                                            }
                                            else if(Player.getActive().pendingNpc != null || Player.getActive().pendingTask != null || Player.getActive().pendingItem != null || Player.getActive().findPendingMob() != null)
                                            {
                                                // While an NPC, task, item or mob action is pending,
                                                // the tap selects nothing.
                                                interacted = false;
                                            }
                                            else
                                            {
                                                // Otherwise the tapped entity just becomes the
                                                // selection.
                                                Player.getActive().selectTarget(entity);
                                                entity.reset();
                                                interacted = false;
                                            }
                                        }
                                        else
                                        {
                                            interacted = false;
                                        }

                                        awaitingMove = interacted;
                                        // Storing the tap time and camera here is what makes the
                                        // deferred branch run on the next frame.
                                        clickStartMillis = clickTime;
                                        clickOffsetX = cameraX;
                                        clickOffsetY = cameraY;
                                        Game.pointerReleased = false;
                                    }
                                }
                            }
                        }

                        // A touch on the player's menu button runs it, even outside the HUD
                        // regions checked above.
                        if(Player.getActive().menuButton != null && Player.getActive().menuButton.checkTouch())
                        {
                            Player.getActive().menuButton.activate();
                        }
                        // Key movement runs only while no NPC action is pending, and it depends on
                        // the player state: states 1, 2, 3, 4, 10 and 7 each read keys 5, 2, 4 and
                        // 6 differently. Keys 4 and 6 first turn the player to face that way and
                        // move only when the player already faces it.
                        if(Player.getActive().pendingNpc == null)
                        {
                            // State 1: key 5 calls updateMovement(false), the only call that lets
                            // the left and right attack blocks run. Key 2 jumps into state 3 with
                            // velY -10. Keys 4 and 6 walk into state 2 at moveSpeed.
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
                                        // The position is sent only when the player moved since
                                        // lastX/lastY, so a standing jump sends nothing.
                                        if(Player.getActive().x - Player.getActive().lastX != 0 || Player.getActive().y - Player.getActive().lastY != 0)
                                        {
                                            Network.getInstance().sendPosition();
                                        }

                                        Player.getActive().velY = -10;
                                        Player.getActive().velX = 0;
                                        Player.getActive().state = 3;
                                        Player.getActive().stateTicks = 0;
                                    }
                                }
                                else if(Game.heldKeys[4])
                                {
                                    autoFightEnabled = false;
                                    Player.getActive().jumping = false;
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
                                        Player.getActive().velX = -Player.getActive().moveSpeed;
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
                                        Player.getActive().velX = Player.getActive().moveSpeed;
                                    }

                                    Player.getActive().blocking = false;
                                }
                            }
                            else if(Player.getActive().state == 2)
                            {
                                // State 2: the same keys, but key 5 calls updateMovement(true) and
                                // walking only changes velX.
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

                                    Player.getActive().velY = -10;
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
                                        Player.getActive().velX = -Player.getActive().moveSpeed;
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
                                        Player.getActive().velX = Player.getActive().moveSpeed;
                                    }
                                }
                            }
                            else if(Player.getActive().state == 3)
                            {
                                // State 3: keys 1 and 3 steer like 4 and 6 unless the letter
                                // keyboard is up, and auto-fight is switched off on every frame.
                                autoFightEnabled = false;
                                if(Game.keys[5])
                                {
                                    Game.keys[5] = false;
                                    updateMovement(true);
                                }

                                if(Game.heldKeys[4] || Game.heldKeys[1] && captchaMob == null)
                                {
                                    if(Player.getActive().facing == 1)
                                    {
                                        Player.getActive().facing = -1;
                                    }
                                    else
                                    {
                                        Player.getActive().velX = -Player.getActive().moveSpeed;
                                    }
                                }
                                else if(Game.heldKeys[6] || Game.heldKeys[3] && captchaMob == null)
                                {
                                    if(Player.getActive().facing == -1)
                                    {
                                        Player.getActive().facing = 1;
                                    }
                                    else
                                    {
                                        Player.getActive().velX = Player.getActive().moveSpeed;
                                    }
                                }

                                // Holding up while grounded with mana left boosts the jump:
                                // whenever velY has risen above -4 it is reset to -7, at most
                                // eight times per jump as stateTicks counts the boosts.
                                if((Game.heldKeys[2] || (Game.heldKeys[1] || Game.heldKeys[3]) && captchaMob == null) && Player.getActive().grounded && Player.getActive().mp > 0L && Player.getActive().stateTicks < 8 && Player.getActive().velY > -4)
                                {
                                    Player.getActive().stateTicks++;
                                    Player.getActive().velY = -7;
                                }
                            }
                            else if(Player.getActive().state == 4)
                            {
                                // State 4: key 2 jumps again when grounded with mana left. Walking
                                // for more than five ticks while velY exceeds 6 enters state 10.
                                if(Game.keys[5])
                                {
                                    Game.keys[5] = false;
                                    updateMovement(true);
                                }

                                if(Game.heldKeys[2] && Player.getActive().mp > 0L && Player.getActive().grounded)
                                {
                                    autoFightEnabled = false;
                                    // The position is sent only after moving more than 96 px
                                    // sideways or more than 24 px vertically.
                                    if((Player.getActive().x - Player.getActive().lastX != 0 || Player.getActive().y - Player.getActive().lastY != 0) && (MathUtil.abs(Player.getActive().x - Player.getActive().lastX) > 96 || MathUtil.abs(Player.getActive().y - Player.getActive().lastY) > 24))
                                    {
                                        Network.getInstance().sendPosition();
                                    }

                                    Player.getActive().velY = -10;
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
                                        Player.getActive().velX = -Player.getActive().moveSpeed;
                                        if(Player.getActive().stateTicks > 5 && Player.getActive().velY > 6)
                                        {
                                            Player.getActive().state = 10;
                                            Player.getActive().stateTicks = 0;
                                            Player.getActive().velY = 0;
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
                                        Player.getActive().velX = Player.getActive().moveSpeed;
                                        if(Player.getActive().stateTicks > 5 && Player.getActive().velY > 6)
                                        {
                                            Player.getActive().state = 10;
                                            Player.getActive().stateTicks = 0;
                                            Player.getActive().velY = 0;
                                        }
                                    }
                                }
                            }
                            else if(Player.getActive().state == 10)
                            {
                                // State 10: when grounded with mana left, key 2 jumps, and keys 4
                                // and 6 move one unit faster than moveSpeed.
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

                                        Player.getActive().velY = -10;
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
                                            Player.getActive().velX = -(Player.getActive().moveSpeed + 1);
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
                                            Player.getActive().velX = Player.getActive().moveSpeed + 1;
                                        }
                                    }
                                }
                            }
                            else if(Player.getActive().state == 7)
                            {
                                // State 7: key 5 is swallowed and movement is two units slower;
                                // with moveSpeed 5, velX becomes -3 or 3.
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
                                        Player.getActive().velX = -Player.getActive().moveSpeed + 2;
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
                                        Player.getActive().velX = Player.getActive().moveSpeed - 2;
                                    }
                                }
                            }

                            // Key 8 resets the skill charge, except when the key code is 56, which
                            // is also the slot 1 hotkey in numeric mode.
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
                            if(Game.keyCode > 0)
                            {
                                // Hotkeys go to skillSlots only while the letter keyboard is down.
                                // On full keyboards, codes 113, 119, 101, 114, 116, 121, 117, 105,
                                // 111 and 112 pick slots 0 to 9; the first five match the Q W E R
                                // T labels drawn in drawControls.
                                if(captchaMob == null)
                                {
                                    if(Language.hasFullKeyboard)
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
                                            // Other keys open the text input with this screen as
                                            // its listener, unless AutoHelper handles them. Codes
                                            // 50 and 53 open nothing.
                                            Dialog.getInstance().openKeyInput(Game.keyCode, this, "");
                                        }
                                    }
                                    else if(! Game.numericMode)
                                    {
                                        // Without a full keyboard and outside numeric mode, every
                                        // key opens the text input.
                                        Dialog.getInstance().openKeyInput(Game.keyCode, this, "");
                                    }
                                    else if(Game.keyCode == 55)
                                    {
                                        // In numeric mode, codes 55, 56, 57, 49 and 51 pick slots
                                        // 0 to 4, matching the 7 8 9 1 3 labels drawn in
                                        // drawControls. Code 48 clears the input text.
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
                                    // With the letter keyboard up, typed keys go into captchaInput
                                    // and are sent to the server.
                                    char[] chars = captchaInput.toCharArray();
                                    ItemList letters = new ItemList("");

                                    for(int k = 0; k < chars.length; ++k)
                                    {
                                        letters.addElement(String.valueOf(chars[k]));
                                    }

                                    // This is the same window shift as the on-screen letters, fed
                                    // from the key code. It keeps captchaInput's length unchanged.
                                    letters.removeElementAt(0);
                                    String typed;
                                    // A key code that gives an empty string or a line feed is
                                    // stored as '-'.
                                    if((typed = String.valueOf((char) Game.keyCode)).equals("") || typed == null || typed.equals("\n"))
                                    {
                                        typed = "-";
                                    }

                                    letters.insertElementAt(typed, letters.size());
                                    captchaInput = "";

                                    for(int k = 0; k < letters.size(); ++k)
                                    {
                                        captchaInput = new StringBuffer().append(captchaInput).append(((String) letters.elementAt(k)).toUpperCase()).toString();
                                    }
                                    Network.getInstance().sendKey((char) Game.keyCode);
                                }
                                // The key code is cleared once handled, and clearKeys then drops
                                // every key flag for this frame.
                                Game.keyCode = 0;
                            }
                            Game.clearKeys();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the entity nearest to (x, y) from mobList, npcList, pickupList and unitList,
     * searched in that order, or null when nothing is hit. Dying entities are skipped, and so is a
     * ghost Mob that is the player's current skill target. Distance is Manhattan distance to the
     * entity's anchor point.
     */
    private static Bounded findEntityAt(int x, int y) {
        Bounded result = null;
        int dist = 0;
        ItemList[] lists = new ItemList[4];
        lists[0] = mobList;
        lists[1] = npcList;
        lists[2] = pickupList;
        lists[3] = unitList;
        int i = 0;
        while (i < lists.length) {
            for (int j = 0; j < lists[i].size(); j++) {
                Bounded entity = (Bounded) lists[i].elementAt(j);
                if (!entity.isDone() &&
                   (!(entity instanceof Mob) || !((Mob) entity).ghost || !((Mob) entity).equals(Player.getInstance().skillTarget))) {
                    int cx = entity.getX();
                    int cy = entity.getY();
                    int w = entity.getWidth();
                    int h = entity.getHeight();
                    // The hit box is the entity's box grown by 30 px on every side and anchored at
                    // its bottom centre. Example: an entity at (100, 200), 20 wide and 40 tall, is
                    // hit for x 60..140 and y 130..230.
                    if (containsPoint(x, y, (cx - w / 2) - 30, (cy - h) - 30, w + 60, h + 60)) {
                        // An NPC returns at once only when no mob was hit first. After a mob hit,
                        // an NPC competes on distance like every other entity.
                        if (result == null) {
                            result = entity;
                            dist = MathUtil.abs(x - cx) + MathUtil.abs(y - cy);
                            // the first hit in the second list wins outright
                            if (i == 1) {
                                return entity;
                            }
                        } else {
                            int newDist = MathUtil.abs(x - cx) + MathUtil.abs(y - cy);
                            // A later entity replaces the current one only when strictly closer,
                            // so ties keep the earlier list and index.
                            if (newDist < dist) {
                                result = entity;
                                dist = newDist;
                            }
                        }
                    }
                }
            }
            i++;
        }
        return result;
    }

    /**
     * Inclusive on all four edges.
     */
    private static boolean containsPoint(int x, int y, int bx, int by, int bw, int bh) {
        return x >= bx && x <= bx + bw && y >= by && y <= by + bh;
    }

    // Scans upwards from the player towards a higher target for a blocking tile
    private boolean adjustForObstacle(Bounded target) {
        if (target == null) {
            return false;
        } else {
            int tx = target.getY();
            int py = Player.getInstance().y;
            if (tx < py) {
                int checkY = py;
                // Checks every 5 px from the player's y up to the target's. A tile with flag 8192
                // at the player's x stops auto-attack and the walk and returns true. Example:
                // player y 300 and target y 281 check 295, 290, 285 and 280. A target level with
                // or below the player is never blocked.
                while (tx < checkY) {
                    checkY -= 5;
                    if (GameConstants.isFlagAt(Player.getInstance().x, checkY, 8192)) {
                        autoAttackTimer = 0;
                        Player.getInstance().moveTarget = null;
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public final void onEntityClicked(Bounded target) {
        // Proceeds only for the current NPC target, or for any target while no captchaMob is set.
        if (target.equals(Player.getInstance().targetNpc) || captchaMob == null) {
            if (!adjustForObstacle(target)) {
                // Effects are limited to one per 10 frames by actionCooldown, but the selection
                // and engage steps below still run every time.
                if (target != null && actionCooldown <= 0) {
                    actionCooldown = 10;
                    int tx = target.getX();
                    int dist = MathUtil.abs(Player.getInstance().x - tx);
                    int category;
                    // The effect size category grows with horizontal distance: up to 80 px is 1,
                    // 81 to 200 is 2, 201 to 400 is 3, and more is 4. Example: 150 px gives 2.
                    if (dist <= 80) {
                        category = 1;
                    } else if (dist > 80 && dist <= 200) {
                        category = 2;
                    } else if (dist > 200 && dist <= 400) {
                        category = 3;
                    } else {
                        category = 4;
                    }
                    // Effect 135 marks the mob target or a reachable boss. Effect 136 marks an
                    // NPC, a player or an unreachable boss.
                    if (!target.equals(Player.getInstance().targetMob)) {
                        boolean bossMarked = false;
                        if (target.equals(Player.getInstance().targetBoss)) {
                            if (Player.canReach(Player.getInstance().targetBoss)) {
                                EffectSpawner.spawn(135, target.getX(), target.getY(), category);
                                bossMarked = true;
                            }
                        }
                        if (!bossMarked && (target.equals(Player.getInstance().targetNpc) ||
                                  target.equals(Player.getInstance().targetPlayer) ||
                                  target.equals(Player.getInstance().targetBoss))) {
                            EffectSpawner.spawn(136, target.getX(), target.getY(), category);
                        }
                    } else {
                        EffectSpawner.spawn(135, target.getX(), target.getY(), category);
                    }
                }
                // Any walk is dropped, the target is selected and engaged through
                // updateMovement(true), and fireRequested makes update check the spot for the
                // marker effect.
                Player.getInstance().moveTarget = null;
                Player.getInstance().walkFrame = 0;
                Player.getInstance().idleCounter = 0;
                Player.getInstance().selectTarget(target);
                target.reset();
                autoAttackTimer = 10;
                updateMovement(true);
                pendingAction = target.getX();
                targetY = target.getY();
                onGround = false;
                fireRequested = true;
            }
        }
    }

    /**
     * Hits the focused bubble while it shows text. The box is 200 px wide, starts 40 px left of
     * the bubble and is contentHeight tall above it, in screen coordinates, so the camera is
     * removed from the world point first. A hit refreshes the bubble timer to 10.
     */
    private boolean isClickOnFocusedEntity(int x, int y) {
        if (equals(focusedEntity) && getInstance().activeCommand != null) {
            return false;
        }
        if (focusedEntity.bubbles.current != null && focusedEntity.bubbles.current.text != null) {
            int checkX = MathUtil.abs(focusedEntity.x) - 40;
            int checkY = MathUtil.abs(focusedEntity.y) - focusedEntity.bubbles.contentHeight;
            if (containsPoint(x - cameraX, y - cameraY, checkX, checkY, 200, focusedEntity.bubbles.contentHeight)) {
                focusedEntity.timer = 10;
                return true;
            }
        }
        return false;
    }

    /**
     * Painters are tried in list order, and the first visible one under the point takes the click;
     * a hidden one under the point does not stop the search. In a town while lowHpTimer runs, a
     * painter at y 24 or above lets the click fall through as false.
     */
    private static boolean handleHudClick(int x, int y) {
        for (int i = 0; i < Painter.painters.size(); i++) {
            Painter painter = (Painter) Painter.painters.elementAt(i);
            if (containsPoint(x, y, painter.x, painter.y, painter.width, painter.height)) {
                if (painter.y <= 24 && GameConstants.isTown() && Player.getInstance().lowHpTimer != 0) {
                    return false;
                }
                if (painter.visible) {
                    painter.click();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing while the aimer is in range. A point in the outer 32 px of either map edge
     * walks to that edge. Otherwise the walk goes to ground near the point, searched up to 60 px
     * below and 40 px above in 24 px steps when the player is on a ladder with ladderTimer
     * running, or about 1060 and 1040 px otherwise.
     */
    private void moveToPoint(int x, int y) {
        if (!actionBar.isInRange()) {
            if (x < GameConstants.mapWidth && x > GameConstants.mapWidth - 32) {
                Player.getInstance().moveTarget = new Position(GameConstants.mapWidth, y);
                return;
            }
            if (x < 32 && x > 0) {
                Player.getInstance().moveTarget = new Position(0, y);
                return;
            }
            pendingAction = x;
            targetY = y;
            onGround = false;
            Player.getInstance().idleTimer = 0;
            int skipDown = Player.getInstance().onLadder && Player.getInstance().ladderTimer > 0L ? 0 : 1000;
            // A point below the player and within 12 px sideways is ignored, so a tap at the
            // player's feet starts no walk.
            if (targetY <= Player.getInstance().y || MathUtil.abs(pendingAction - Player.getInstance().x) >= 12) {
                // look for ground below, then above, the tapped point
                for (int offset = 0; offset < skipDown + 60 && targetY + offset < GameConstants.mapHeight - 24; offset += 24) {
                    if (GameConstants.isFlagAt(pendingAction, targetY + offset, 2)) {
                        targetY = GameConstants.snapToGround(targetY + offset);
                        onGround = true;
                        break;
                    }
                }
                // The upward search starts from targetY as the downward search left it.
                for (int skipUp = 0; skipUp < skipDown + 40; skipUp += 24) {
                    if (GameConstants.isFlagAt(pendingAction, targetY - skipUp, 2)) {
                        targetY = GameConstants.snapToGround(targetY - skipUp);
                        onGround = true;
                        break;
                    }
                }
                fireRequested = true;
                Player.getInstance().idleTimer = 0;
                // With no ground found and the point more than 50 px above the player, idleTimer
                // is set to 20.
                if (!onGround && targetY < Player.getInstance().y - 50) {
                    Player.getInstance().idleTimer = 20;
                }
                autoAttackTimer = 0;
                if (Player.getInstance().jumping) {
                    Player.getInstance().cancelJump();
                }
                Player.getInstance().moveTarget = new Position(pendingAction, targetY);
                // The player turns towards the target, and any path request and auto-fight are
                // dropped.
                Player.getInstance().facing = Player.getInstance().x - Player.getInstance().moveTarget.x > 0 ? -1 : 1;
                Player.getInstance().pathRequest = null;
                autoFightEnabled = false;
            }
        }
    }

    /**
     * Eats a bean at most once every 10 s, and only when the player is not busy, not sitting and
     * not stunned. Without money a message shows and the 10 s timer does not restart. On success
     * two effects and a click play, and the timer restarts before the item is sent.
     */
    public final void sendPeriodicSync() {
        if (!Player.getInstance().busy && !Player.getInstance().sitting && Player.getInstance().stunTimer <= 0) {
            long now = System.currentTimeMillis();
            if (now - lastCheckTime >= 10000L) {
                if (!Player.getInstance().hasMoney()) {
                    messageBox.showText(Strings.notEnoughMoney, 0);
                    return;
                }
                EffectSpawner.spawn(11, Player.getInstance(), 5);
                EffectSpawner.spawn(104, Player.getInstance(), 4);
                lastCheckTime = now;
                SoundManager.playClick();
                // the bag's first bean is eaten as the bag's "Use" eats it
                for (int i = 0; i < Player.getInstance().bag.length; i++) {
                    // The first bag item whose template type is 6 is used with item operation 0, 1
                    // at its bag index. When there is none, nothing is sent, but the timer has
                    // already restarted.
                    if (Player.getInstance().bag[i] != null && Player.getInstance().bag[i].template.type == 6) {
                        Network.getInstance().sendItemOp((byte) 0, (byte) 1, (byte) i, (short) -1);
                        break;
                    }
                }
            }
        }
    }

    public final void startFlash(int x, int y) {
        // A second call while inputLocked is set is ignored, and the first flash's centre is
        // kept.
        if (!inputLocked) {
            SoundManager.playClick();
            MathUtil.advanceRandom();
            inputLocked = true;
            // Growth starts from 0 on each flash, and render enlarges the square from this centre.
            flashSize = 0;
            flashGrowth = 0;
            // The centre is stored relative to the camera.
            flashX = x - cameraX;
            flashY = y - cameraY;
        }
    }

    /**
     * Starts the white transition in render. When it ends, dragonPresent makes placeDragon run at
     * dragonX, dragonY, and dragonStays keeps the camera at or below dragonY - 100. With
     * showEffect, a particle appears 77 px above the local player.
     */
    public final void callDragon(boolean showEffect) {
        dragonPresent = true;
        repaintNeeded = true;
        dragonStays = true;
        if (showEffect) {
            ParticleManager.add(new Particle(20, Player.getInstance().x, Player.getInstance().y - 77, 2, 8, 1));
        }
    }

    /**
     * Runs the same transition; at its end the dragon particles are removed instead of placed.
     */
    public final void dismissDragon() {
        dragonPresent = false;
        repaintNeeded = true;
        dragonStays = false;
    }

    /**
     * moveCount takes the width of the last Game entry.
     */
    public final void showDragon() {
        dragonShown = true;
        moveCount = GameGraphics.getWidth(main.Game.entries[main.Game.entries.length - 1]);
    }

    public final void placeDragon(int x, int y) {
        new StringBuffer("VE RONG THAN O VI TRI x= ").append(x).append(" y=").append(y);
        MathUtil.advanceRandom();
        showDragon();
        // Uses particle 25 for the other kind of dragon and 17 otherwise, drawn 77 pixels above
        // the given point as in callDragon.
        ParticleManager.add(new Particle(otherDragon ? 25 : 17, x, y - 77, 2, -1, 1));
    }

    /**
     * Engages the active player's current target: it walks into range, faces the target, talks to
     * an NPC, attacks or loots a boss, or starts the skill animation. skipActions false lets the
     * left and right attack blocks run first. Most paths end by resetting key and touch state so
     * the same press does not act twice.
     */
    private void updateMovement(boolean skipActions) {
        // A boss 48 px or more below a player standing on a flag-2 tile ends engagement:
        // auto-attack, the walk, the hold and any pending goto are all dropped.
        if (Player.getInstance().targetBoss != null && Player.getInstance().targetBoss.y >= Player.getInstance().y + 48 &&
            GameConstants.isFlagAt(Player.getInstance().x, Player.getInstance().y, 2)) {
            autoAttackTimer = 0;
            Player.getInstance().moveTarget = null;
            Player.holdPosition = false;
            Player.getInstance().gotoPending = false;
        } else {
            MathUtil.advanceRandom();
            frameTick++;
            Action attackLeft = Player.getInstance().findLeftBlock();
            Action attackRight = Player.getInstance().findRightBlock();
            // Attack blocks run only with no mob target or a mob target of type 0, the left block
            // before the right.
            if (!skipActions && attackLeft != null &&
               (Player.getInstance().targetMob == null ||
               (Player.getInstance().targetMob != null && Player.getInstance().targetMob.mobType == 0))) {
                attackLeft.hitTarget.skillRunner.run();
            } else if (!skipActions && attackRight != null &&
                       (Player.getInstance().targetMob == null ||
                       (Player.getInstance().targetMob != null && Player.getInstance().targetMob.mobType == 0))) {
                attackRight.hitTarget.skillRunner.run();
            } else if (GameConstants.currentMap != 51 || Player.getInstance().targetNpc == null) {
                // Returns before the isBlocked check at the end, so autoAttackTimer keeps its value.
                if (Player.getInstance().stateId == 14) {
                    return;
                }
                // This part runs unless the map is 51 with an NPC target; state 14 returns before
                // anything changes.
                Player.getInstance().walkFrame = 0;
                Player.getInstance().idleCounter = 0;
                boolean shouldMove;
                // While casting and able to act, a passing energy check stops every action, and
                // nothing moves in this call.
                if (Player.getInstance().isCasting() && Player.getInstance().canAct()) {
                    shouldMove = checkEnergy();
                    if (shouldMove) {
                        Player.stopAll();
                    }
                    shouldMove = false;
                } else {
                    shouldMove = false;
                    // The obstacle checks run boss, mob, NPC in that order and stop at the first
                    // blocked one. An open dialog or menu also blocks.
                    if (adjustForObstacle(Player.getInstance().targetBoss) ||
                        adjustForObstacle(Player.getInstance().targetMob) ||
                        adjustForObstacle(Player.getInstance().targetNpc) ||
                        (Dialog.getInstance().visible || MenuHelper.menuActive)) {
                        shouldMove = false;
                    } else {
                        if (!Player.holdPosition) {
                            // Skill 6 with a player target approaches the interact target instead.
                            if (Player.getInstance().skillInfo != null &&
                                Player.getInstance().skillInfo.skill.id == 6 &&
                                Player.getInstance().targetPlayer != null) {
                                shouldMove = false;
                                approachTarget();
                            } else {
                                // A type 2 skill with no NPC target moves only when energy allows.
                                if (Player.getInstance().skillInfo != null &&
                                    Player.getInstance().skillInfo.skill.type == 2 &&
                                    Player.getInstance().targetNpc == null &&
                                    Player.getInstance().skillInfo.skill.id != 6) {
                                    shouldMove = checkEnergy();
                                } else {
                                    // Targets are tried in order: mob, then NPC, boss and interact
                                    // target.
                                    if (Player.getInstance().pendingSkill == null &&
                                        (Player.getInstance().targetMob != null || Player.getInstance().targetNpc != null ||
                                         Player.getInstance().targetBoss != null || Player.getInstance().interactTarget != null)) {
                                        if (Player.getInstance().targetMob == null) {
                                            if (Player.getInstance().targetNpc != null) {
                                                // A hidden NPC is ignored.
                                                if (Player.getInstance().targetNpc.hidden) {
                                                    shouldMove = false;
                                                } else {
                                                    if (Player.getInstance().x < Player.getInstance().targetNpc.x) {
                                                        Player.getInstance().facing = 1;
                                                    } else {
                                                        Player.getInstance().facing = -1;
                                                    }
                                                    if (Player.getInstance().x < Player.getInstance().targetNpc.x) {
                                                        Player.getInstance().targetNpc.facing = -1;
                                                    } else {
                                                        Player.getInstance().targetNpc.facing = 1;
                                                    }
                                                    // A player more than 40 px away from the NPC
                                                    // vertically is moved to 40 px above it. Example:
                                                    // player y 300 and NPC y 220 differ by 80, so the
                                                    // player's y becomes 180.
                                                    int distX = Math.abs(Player.getInstance().x - Player.getInstance().targetNpc.x);
                                                    if (Math.abs(Player.getInstance().y - Player.getInstance().targetNpc.y) > 40) {
                                                        Player.getInstance().y = Player.getInstance().targetNpc.y - 40;
                                                    }
                                                    // At 60 px or more away, the player walks to a
                                                    // random point 20 to 39 px from the NPC on the
                                                    // player's own side.
                                                    if (distX >= 60) {
                                                        int d = 20 + MathUtil.random.nextInt(20);
                                                        int signL = Player.getInstance().x > Player.getInstance().targetNpc.x ? 1 : -1;
                                                        Player.getInstance().moveTarget = new Position(Player.getInstance().targetNpc.x + d * signL, Player.getInstance().y);
                                                        Player.getInstance().pathRequest = new MenuButton(null, null, 8002, null);
                                                        main.Game.resetKeyState();
                                                        main.Game.resetTouchState();
                                                        shouldMove = false;
                                                    } else {
                                                        main.Game.resetKeyState();
                                                        main.Game.resetTouchState();
                                                        // Nothing happens while attackCooldown is non-zero. It is
                                                        // set to 50 below, when the queue flush runs.
                                                        if (attackCooldown != 0) {
                                                            shouldMove = false;
                                                        } else if (Player.getInstance().slotInfo != null &&
                                                                   Player.getInstance().slotInfo.index == 0 &&
                                                                   (Player.getInstance().slotInfo.level < 4 &&
                                                                    Player.getInstance().targetNpc.info.level == 4 ||
                                                                    (Player.getInstance().slotInfo.level < 3 &&
                                                                     Player.getInstance().targetNpc.info.level == 3))) {
                                                            // A slot at index 0 below level 4 may not talk to a
                                                            // level 4 NPC, and one below level 3 may not talk to
                                                            // a level 3 NPC.
                                                            shouldMove = false;
                                                        } else {
                                                            attackCooldown = 50;
                                                            MenuHelper.reset();
                                                            Network.getInstance().sendStopPosition();
                                                            Network.getInstance().talkToNpc(Player.getInstance().targetNpc.info.level);
                                                            shouldMove = false;
                                                        }
                                                    }
                                                }
                                            } else if (Player.getInstance().targetBoss != null) {
                                                if (captchaMob != null) {
                                                    shouldMove = false;
                                                } else {
                                                    if (Player.getInstance().x < Player.getInstance().targetBoss.x) {
                                                        Player.getInstance().facing = 1;
                                                    } else {
                                                        Player.getInstance().facing = -1;
                                                    }
                                                    int distX = Math.abs(Player.getInstance().x - Player.getInstance().targetBoss.x);
                                                    int distY = Math.abs(Player.getInstance().y - Player.getInstance().targetBoss.y);
                                                    // A boss that canReach refuses, with the player not
                                                    // blocked, is looted and attacked from within 60 by
                                                    // 40 px, or walked up to from further away. Nothing
                                                    // moves in this call either way.
                                                    if (!Player.canReach(Player.getInstance().targetBoss) &&
                                                        !Player.getInstance().isBlocked()) {
                                                        if (distX < 60 && distY < 40) {
                                                            // buildActionMenu fills the entry list first. Attack
                                                            // and loot are sent only when not paused, the boss
                                                            // id is valid, the map is not 51 or 52, and no
                                                            // prompt is open.
                                                            buildActionMenu();
                                                            if (!main.Game.paused && Player.getInstance().targetBoss.id >= 0 &&
                                                                GameConstants.currentMap != 51 && GameConstants.currentMap != 52 &&
                                                                activeCommand == null) {
                                                                main.Game.targetPanel.selectTarget(Player.getInstance().targetBoss);
                                                                main.Game.targetPanel.clear();
                                                                Network.getInstance().sendAttack(Player.getInstance().targetBoss.id);
                                                                Network.getInstance().sendLoot(Player.getInstance().targetBoss.id);
                                                            }
                                                        } else {
                                                            int z = 20 + MathUtil.random.nextInt(20);
                                                            int signK = Player.getInstance().x > Player.getInstance().targetBoss.x ? 1 : -1;
                                                            Player.getInstance().moveTarget = new Position(Player.getInstance().targetBoss.x + z * signK, Player.getInstance().targetBoss.y);
                                                            Player.getInstance().pathRequest = new MenuButton(null, null, 8002, null);
                                                            main.Game.resetKeyState();
                                                            main.Game.resetTouchState();
                                                        }
                                                        shouldMove = false;
                                                    } else if (Player.getInstance().skillInfo != null && checkEnergy()) {
                                                        // For a reachable boss the skill's range decides;
                                                        // out of range, the player walks into range.
                                                        if (Player.getInstance().x < Player.getInstance().targetBoss.x) {
                                                            Player.getInstance().facing = 1;
                                                        } else {
                                                            Player.getInstance().facing = -1;
                                                        }
                                                        Player.getInstance().idleCounter = 0;
                                                        if (distX > Player.getInstance().skillInfo.rangeX || distY > Player.getInstance().skillInfo.rangeY) {
                                                            // The walk stops rangeX - 20 px short, on the
                                                            // player's side. Example: rangeX 100 with the player
                                                            // to the right gives an offset of 80; when only the
                                                            // vertical distance is too large, the offset is 0.
                                                            int o = (Player.getInstance().skillInfo.rangeX - 20) *
                                                                 (Player.getInstance().x > Player.getInstance().targetBoss.x ? 1 : -1);
                                                            if (distX <= Player.getInstance().skillInfo.rangeX) {
                                                                o = 0;
                                                            }
                                                            Player.getInstance().moveTarget = new Position(Player.getInstance().targetBoss.x + o, Player.getInstance().targetBoss.y);
                                                            Player.getInstance().pathRequest = new MenuButton(null, null, 8002, null);
                                                            main.Game.resetKeyState();
                                                            main.Game.resetTouchState();
                                                            shouldMove = false;
                                                        } else if (Player.getInstance().skillInfo.skill.id == 20) {
                                                            // Skill 20 skips positioning and casts at once.
                                                            shouldMove = true;
                                                        } else {
                                                            // In range, the player is snapped to dt px from the
                                                            // boss, 20 px or 60 px for ranges over 60, unless
                                                            // the player stands on a flag-2 tile and the snap
                                                            // point has none.
                                                            int dt = 20;
                                                            if (Player.getInstance().skillInfo.rangeX > 60) {
                                                                dt = 60;
                                                                if (distX < 20) {
                                                                    Player.getInstance().setPosition(Player.getInstance().x, Player.getInstance().y);
                                                                }
                                                            }
                                                            boolean stuck = false;
                                                            int cfy = Player.getInstance().y + 3;
                                                            if ((GameConstants.getTileFlags(Player.getInstance().x, cfy) & 2) == 2) {
                                                                int side = Player.getInstance().x > Player.getInstance().targetBoss.x ? 1 : -1;
                                                                int k2 = Player.getInstance().targetBoss.x + dt * side;
                                                                if ((GameConstants.getTileFlags(k2, cfy) & 2) != 2) {
                                                                    stuck = true;
                                                                }
                                                            }
                                                            if (distX <= dt && !stuck) {
                                                                if (Player.getInstance().x > Player.getInstance().targetBoss.x) {
                                                                    Player.getInstance().x = Player.getInstance().targetBoss.x + dt;
                                                                    Player.getInstance().facing = -1;
                                                                } else {
                                                                    Player.getInstance().x = Player.getInstance().targetBoss.x - dt;
                                                                    Player.getInstance().facing = 1;
                                                                }
                                                                // The snapped position is sent so the server has the
                                                                // same position.
                                                                Network.getInstance().sendStopPosition();
                                                            }
                                                            main.Game.resetKeyState();
                                                            main.Game.resetTouchState();
                                                            shouldMove = true;
                                                        }
                                                    } else {
                                                        shouldMove = false;
                                                    }
                                                }
                                            } else if (Player.getInstance().interactTarget != null) {
                                                shouldMove = false;
                                                approachTarget();
                                            } else {
                                                shouldMove = true;
                                            }
                                        } else {
                                            int o;
                                            // A flying mob in state 4 is dropped as the target,
                                            // and the walk is cancelled.
                                            if (Player.getInstance().targetMob.isFlying() && Player.getInstance().targetMob.state == 4) {
                                                Player.getInstance().targetMob = null;
                                                Player.getInstance().moveTarget = null;
                                            }
                                            // Engaging a mob turns auto-fight on.
                                            autoFightEnabled = true;
                                            if (canAttack(Player.getInstance().targetMob) &&
                                                captchaMob == null &&
                                                Player.getInstance().skillInfo != null &&
                                                !Player.getInstance().isCasting()) {
                                                int px = -1;
                                                // f is the player's distance from the left edge of
                                                // the view and px the distance to the target, both
                                                // scaled. A mob in state 0 or 1, a type 4 skill, no
                                                // target distance, or a target further than f means
                                                // no movement; a type 4 skill is cast facing the mob
                                                // instead.
                                                int f = MathUtil.abs(Player.getInstance().x - cameraX) * GameGraphics.scale;
                                                if (Player.getInstance().targetBoss != null) {
                                                    px = MathUtil.abs(Player.getInstance().x - Player.getInstance().targetBoss.x) * GameGraphics.scale;
                                                } else if (Player.getInstance().targetMob != null) {
                                                    px = MathUtil.abs(Player.getInstance().x - Player.getInstance().targetMob.posX) * GameGraphics.scale;
                                                }
                                                if (Player.getInstance().targetMob.state == 1 ||
                                                    Player.getInstance().targetMob.state == 0 ||
                                                    Player.getInstance().skillInfo.skill.type == 4 ||
                                                    px == -1 || px > f) {
                                                    shouldMove = false;
                                                    if (Player.getInstance().skillInfo.skill.type == 4) {
                                                        if (Player.getInstance().targetMob.posX < Player.getInstance().x) {
                                                            Player.getInstance().facing = -1;
                                                        } else {
                                                            Player.getInstance().facing = 1;
                                                        }
                                                        useSkill(Player.getInstance().skillInfo);
                                                    }
                                                } else if (checkEnergy()) {
                                                    if (Player.getInstance().x < Player.getInstance().targetMob.getX()) {
                                                        Player.getInstance().facing = 1;
                                                    } else {
                                                        Player.getInstance().facing = -1;
                                                    }
                                                    int distX = Math.abs(Player.getInstance().x - Player.getInstance().targetMob.getX());
                                                    int distY = Math.abs(Player.getInstance().y - Player.getInstance().targetMob.getY());
                                                    Player.getInstance().idleCounter = 0;
                                                    // Out of range, the player walks to rangeX minus 50
                                                    // px for an Npc or ChaseActor, or minus 20 px
                                                    // otherwise, on the player's own side. Example:
                                                    // rangeX 80 at an Npc gives an offset of 30.
                                                    if (distX > Player.getInstance().skillInfo.rangeX || distY > Player.getInstance().skillInfo.rangeY) {
                                                        boolean isNpc = Player.getInstance().targetMob instanceof Npc ||
                                                                      Player.getInstance().targetMob instanceof ChaseActor;
                                                        o = (Player.getInstance().skillInfo.rangeX - (isNpc ? 50 : 20)) *
                                                           (Player.getInstance().x > Player.getInstance().targetMob.getX() ? 1 : -1);
                                                        if (distX <= Player.getInstance().skillInfo.rangeX) {
                                                            o = 0;
                                                        }
                                                        Player.getInstance().moveTarget = new Position(Player.getInstance().targetMob.getX() + o, Player.getInstance().targetMob.getY());
                                                        Player.getInstance().pathRequest = new MenuButton(null, null, 8002, null);
                                                        main.Game.resetKeyState();
                                                        main.Game.resetTouchState();
                                                        shouldMove = false;
                                                    } else if (Player.getInstance().skillInfo.skill.id == 20) {
                                                        shouldMove = true;
                                                    } else if (distY <= distX || MathUtil.abs(Player.getInstance().y - Player.getInstance().targetMob.getY()) <= 30 ||
                                                             Player.getInstance().targetMob.getTemplate().moveKind != 4) {
                                                        // When the mob is more above or below than beside
                                                        // the player, over 30 px vertically and of move kind
                                                        // 4, the player instead steps one unit in its facing
                                                        // direction at the mob's height.
                                                        int dt = 20;
                                                        boolean isNpcMob = Player.getInstance().targetMob instanceof Npc ||
                                                                        Player.getInstance().targetMob instanceof ChaseActor;
                                                        // Mob snapping uses 60 px only for ranges above 100,
                                                        // and Npc or ChaseActor targets keep 30 px more
                                                        // distance.
                                                        if (Player.getInstance().skillInfo.rangeX > 100) {
                                                            dt = 60;
                                                            if (distX < 20) {
                                                                Player.getInstance().setPosition(Player.getInstance().x, Player.getInstance().y);
                                                            }
                                                        }
                                                        new StringBuffer("dt= ").append(dt);
                                                        MathUtil.advanceRandom();
                                                        boolean stuck = false;
                                                        int cfy = Player.getInstance().y + 3;
                                                        if ((GameConstants.getTileFlags(Player.getInstance().x, cfy) & 2) == 2) {
                                                            int side = Player.getInstance().x > Player.getInstance().targetMob.getX() ? 1 : -1;
                                                            int k2 = Player.getInstance().targetMob.getX() + dt * side;
                                                            if ((GameConstants.getTileFlags(k2, cfy) & 2) != 2) {
                                                                stuck = true;
                                                            }
                                                        }
                                                        if (distX <= dt && !stuck) {
                                                            if (Player.getInstance().x > Player.getInstance().targetMob.getX()) {
                                                                Player.getInstance().x = Player.getInstance().targetMob.getX() + dt + (isNpcMob ? 30 : 0);
                                                                Player.getInstance().facing = -1;
                                                            } else {
                                                                Player.getInstance().x = Player.getInstance().targetMob.getX() - dt - (isNpcMob ? 30 : 0);
                                                                Player.getInstance().facing = 1;
                                                            }
                                                            Network.getInstance().sendStopPosition();
                                                        }
                                                        main.Game.resetKeyState();
                                                        main.Game.resetTouchState();
                                                        shouldMove = true;
                                                    } else {
                                                        Player.getInstance().moveTarget = new Position(Player.getInstance().x + Player.getInstance().facing, Player.getInstance().targetMob.getY());
                                                        Player.getInstance().pathRequest = new MenuButton(null, null, 8002, null);
                                                        main.Game.resetKeyState();
                                                        main.Game.resetTouchState();
                                                        shouldMove = false;
                                                    }
                                                } else {
                                                    shouldMove = false;
                                                }
                                            } else {
                                                shouldMove = false;
                                            }
                                        }
                                    } else {
                                        shouldMove = false;
                                    }
                                }
                            }
                            // When a cast is decided, a player who is not running, or cannot act,
                            // plays the skill's animation: the standing form with idleTimer 20 on
                            // a flag-2 tile, the airborne form elsewhere. A running player who can
                            // act starts moving if energy allows and stops otherwise.
                            if (shouldMove) {
                                if (!Player.getInstance().isRunning() || !Player.getInstance().canAct()) {
                                    boolean onSolid = GameConstants.isFlagAt(Player.getInstance().x, Player.getInstance().y, 2);
                                    Player.getInstance().playAnimation(skills[Player.getInstance().skillInfo.skillIndex], onSolid ? 0 : 1);
                                    if (onSolid) {
                                        Player.getInstance().idleTimer = 20;
                                    }
                                } else if (checkEnergy()) {
                                    Player.getInstance().startMove();
                                } else {
                                    Player.getInstance().stopMove();
                                }
                            }
                        }
                    }
                }
                // Reached after every branch except the early returns, so a blocked player always
                // leaves with autoAttackTimer 0.
                if (Player.getInstance().isBlocked()) {
                    autoAttackTimer = 0;
                    return;
                }
            }
        }
    }

    /**
     * Within 40 px sideways and under 40 px vertically, the interact target is used: through the
     * server, or for template 673 through a confirmation menu built by buildMenu with a callback
     * whose actionId is 673. Further away, the player walks to the target with a path-request
     * button for command 8002. Key and pointer state are reset either way.
     */
    private static void approachTarget() {
        if (Player.getInstance().interactTarget == null)
            return;
        if (Player.getInstance().x < Player.getInstance().interactTarget.x)
            Player.getInstance().direction = 1;
        else
            Player.getInstance().direction = -1;
        int dx = Math.abs(Player.getInstance().x - Player.getInstance().interactTarget.x);
        int dy = Math.abs(Player.getInstance().y - Player.getInstance().interactTarget.y);
        if (dx > 40 || dy >= 40) {
            // too far away: walk up to the target first
            Player.getInstance().moveTarget = new Position(Player.getInstance().interactTarget.x, Player.getInstance().interactTarget.y);
            Player.getInstance().nextAction = new MenuButton(null, null, 8002, null);
            Game.resetKeys();
            Game.resetPointer();
            return;
        }
        Game.resetKeys();
        Game.resetPointer();
        if (Player.getInstance().interactTarget.template.id != 673)
            Network.getInstance().interact(Player.getInstance().interactTarget.objectId);
        else {
            Callback callback = new Callback(5, 0, -100, 100, 5, GameScreen.messageBox.frames[Player.getInstance().classIndex][2]);
            MathUtil.log();
            String title = Strings.interactTitle;
            String[] options = { Strings.acceptLabel, Strings.cancelLabel };
            MathUtil.log();
            callback.actionId = 673;
            GameScreen.getInstance();
            GameScreen.buildMenu(options, callback);
            messageBox.showText(title, 0);
        }
    }

    /**
     * Any of these blocks the touch skill bar, taps on the map and useSkill.
     */
    public final boolean isBusy() {
        return Player.getInstance().isLocked || Player.getInstance().isStunned || Player.getInstance().isFrozen || Player.getInstance().isSleeping || inputLocked || Player.getInstance().isCharging;
    }

    /**
     * Ignored when skills are locked, the player is busy, or the player is at level 1 or below.
     * Pressing a skill other than the last one used only selects it on the server; pressing the
     * same skill again goes on to cast. Example: with A last used, pressing B selects B, and
     * pressing B again casts it. In special-skill mode the skill runs at once instead.
     */
    public final void useSkill(Skill skill) {
        if (Player.getInstance().skillsLocked)
            return;
        if (isBusy())
            return;
        if (Player.getInstance().stats.level <= 1)
            return;
        Player.getInstance().selectedSkill = skill;
        if (selectedSkill != skill && selectedSkill != null) {
            Network.getInstance().selectSkill(skill.template.id);
            resetState2();
            selectedSkill = skill;
            activeId = -1;
            GameScreen.getInstance().autoAttackTimer = 0;
        } else if (Player.getInstance().isSpecialSkillMode()) {
            new StringBuffer(">>>use skill spec: ").append(skill.template.id);
            MathUtil.log();
            Player.getInstance().useSpecialSkill(skill.template.id);
            resetState2();
            selectedSkill = skill;
            activeId = -1;
            GameScreen.getInstance().autoAttackTimer = 0;
        } else {
            // When ready to cast, trySkillNow checks energy and casts. Otherwise the skill is
            // selected, a needed player target is awaited, and the player moves to engage if it
            // can.
            if (Player.getInstance().isReadyToCast()) {
                MathUtil.log();
                trySkillNow(skill);
            } else {
                activeId = -1;
                if (skill == null)
                    return;
                MathUtil.log();
                if (selectedSkill != skill) {
                    Network.getInstance().selectSkill(skill.template.id);
                    resetState2();
                }
                if (Player.getInstance().targetPlayer == null && Player.getInstance().needsTarget()) {
                    MathUtil.log();
                    return;
                }
                if (Player.getInstance().canMove())
                    updateMovement(true);
            }
            selectedSkill = skill;
        }
    }

    private void trySkillDeferred(Skill skill, boolean deferred) {
        // maps 112 and 113 block skills unless the player has zone access
        if ((GameConstants.mapId == 112 || GameConstants.mapId == 113) && Player.getInstance().zoneAccess == 0)
            return;
        // When ready to cast, the skill goes through trySkillNow. Otherwise it is selected and the
        // player engages through updateMovement(true).
        if (Player.getInstance().isReadyToCast())
            trySkillNow(skill);
        else {
            activeId = -1;
            if (skill != null) {
                Network.getInstance().selectSkill(skill.template.id);
                resetState2();
                Player.getInstance().selectedSkill = skill;
                updateMovement(true);
            }
        }
    }

    /**
     * checkEnergy looks at the player's active skill, not at the skill passed in. On success the
     * skill is selected and cast, and auto-attack resets to 0.
     */
    private void trySkillNow(Skill skill) {
        if ((GameConstants.mapId == 112 || GameConstants.mapId == 113) && Player.getInstance().zoneAccess == 0)
            return;
        if (checkEnergy()) {
            activeId = -1;
            if (skill != null) {
                Network.getInstance().selectSkill(skill.template.id);
                resetState2();
                Player.getInstance().selectedSkill = skill;
                Player.castSelectedSkill();
                autoAttackTimer = 0;
            }
        }
    }

    /**
     * Sorts the learned skills in place by template id, smallest first, swapping whenever a later
     * entry has a lower id than the one at position i. Example: ids [7, 3, 5] become [3, 7, 5]
     * after the first comparison and [3, 5, 7] at the end.
     */
    public static void sortSkillsById() {
        for (int i = 0; i < Player.getInstance().skillList.size() - 1; ++i) {
            Skill first = (Skill) Player.getInstance().skillList.elementAt(i);
            for (int j = i + 1; j < Player.getInstance().skillList.size(); ++j) {
                Skill second = (Skill) Player.getInstance().skillList.elementAt(j);
                if (second.template.id < first.template.id) {
                    Skill swapA = second;
                    second = first;
                    first = swapA;
                    Player.getInstance().skillList.setElementAt(first, i);
                    Player.getInstance().skillList.setElementAt(second, j);
                }
            }
        }
    }

    /**
     * Runs the game logic once per frame. Auto-fight and the digit roll come first; then a single
     * try covers the session report, camera easing and tile window, entities, effects, floating
     * texts, bars and timers. An exception there stops the rest of that part for this frame, but
     * Housekeeping and SpriteLayer still run.
     */
    public final void update() {
        // On map 137 the shake is refreshed to 30 every 100 frames.
        if (Game.frameCount % 100 == 0 && GameConstants.mapId == 137)
            shakeTimer = 30;
        AutoHelper.runAutoTasks();
        // auto-fight: keep a live mob targeted and cast the best affordable skill at it
        if (autoFightEnabled && Game.frameCount % 20 == 0) {
            if (autoTimer > 0)
                --autoTimer;

            // Auto-fight acts every 20 frames, only while auto-move is on and not paused, and only
            // while the player is not in state 14 or 5, sitting, locked or dead.
            if (autoMoveEnabled && !autoPaused && Player.getInstance().state != 14 && Player.getInstance().state != 5 && !Player.getInstance().isSitting && !Player.getInstance().isLocked
                    && !Player.getInstance().isDead()) {
                boolean threats = false;
                for (int i = 0; i < mobList.size(); ++i) {
                    Mob mob = (Mob) mobList.elementAt(i);
                    if (mob.state != 0 && mob.state != 1)
                        threats = true;
                }

                if (threats) {
                    boolean hasHp = false;
                    for (int i = 0; i < Player.getInstance().items.length; ++i) {
                        Item item = Player.getInstance().items[i];
                        if (item != null && (item.template).type == 6) {
                            hasHp = true;
                            break;
                        }
                    }

                    if (!hasHp && Game.frameCount % 150 == 0) {
                        Network service = Network.getInstance();
                        PacketStream packet = null;
                        try {
                            packet = new PacketStream((byte) -114);
                            service.connection.send(packet);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            packet.close();
                        }
                    }

                    if (Player.getInstance().hp <= Player.getInstance().maxHp * 20L / 100L
                            || Player.getInstance().mp <= Player.getInstance().maxMp * 20L / 100L)
                        sendPeriodicSync();

                    if (Player.getInstance().mobTarget == null
                            || Player.getInstance().mobTarget != null && Player.getInstance().mobTarget.invisible) {
                        for (int i = 0; i < mobList.size(); ++i) {
                            Mob mob = (Mob) mobList.elementAt(i);
                            if (mob.state != 0 && mob.state != 1 && mob.hp > 0L && !mob.invisible) {
                                Player.getInstance().x = mob.posX;
                                Player.getInstance().y = mob.posY;
                                Player.getInstance().mobTarget = mob;
                                Network.getInstance().sendMove();
                                MathUtil.log();
                                break;
                            }
                        }
                    } else if (Player.getInstance().mobTarget.hp <= 0L
                            || Player.getInstance().mobTarget.state == 1
                            || Player.getInstance().mobTarget.state == 0)
                        Player.getInstance().mobTarget = null;

                    if (Player.getInstance().mobTarget != null
                            && !Player.getInstance().mobTarget.invisible
                            && Player.getInstance().mobTarget.hp > 0L
                            && (Math.abs(Player.getInstance().x
                                    - Player.getInstance().mobTarget.posX) > 40
                                    || Math.abs(Player.getInstance().y - Player.getInstance().mobTarget.posY) > 40)) {
                        Player.getInstance().x = Player.getInstance().mobTarget.posX;
                        Player.getInstance().y = Player.getInstance().mobTarget.posY;
                        Network.getInstance().sendMove();
                    }

                    if (Player.getInstance().mobTarget != null
                            && autoTimer == 0
                            && (Player.getInstance().getCombo() == null
                                    || Player.getInstance().comboIndex >= Player.getInstance().getCombo().length
                                    || Player.getInstance().comboSkill == null || Player.getInstance().comboTarget == null)) {
                        Skill best = null;
                        if (Game.touchMode) {
                            for (int i = 0; i < barB.length; ++i)
                                if (barB[i] != null && !barB[i].onCooldown
                                        && barB[i].template.id != 10
                                        && barB[i].template.id != 11
                                        && barB[i].template.id != 14
                                        && barB[i].template.id != 23
                                        && barB[i].template.id != 7
                                        && Player.getInstance().getCombo() == null
                                        && !barB[i].template.isPassive()) {
                                    long cost;
                                    if (barB[i].template.costType == 2)
                                        cost = 1L;
                                    else if (barB[i].template.costType != 1)
                                        cost = barB[i].cost;
                                    else
                                        cost = barB[i].cost
                                                * Player.getInstance().maxMp / 100L;

                                    if (Player.getInstance().mp >= cost) {
                                        if (best == null)
                                            best = barB[i];
                                        else if (best.level < barB[i].level)
                                            best = barB[i];
                                    }
                                }

                            if (best != null) {
                                useSkill(best);
                                onEntityClicked(Player.getInstance().mobTarget);
                            }
                        } else {
                            for (int i = 0; i < skillSlots.length; ++i)
                                if (skillSlots[i] != null && !skillSlots[i].onCooldown
                                        && skillSlots[i].template.id != 10
                                        && skillSlots[i].template.id != 11
                                        && skillSlots[i].template.id != 14
                                        && skillSlots[i].template.id != 23
                                        && skillSlots[i].template.id != 7
                                        && Player.getInstance().getCombo() == null) {
                                    long cost;
                                    if (skillSlots[i].template.costType == 2)
                                        cost = 1L;
                                    else if (skillSlots[i].template.costType != 1)
                                        cost = skillSlots[i].cost;
                                    else
                                        cost = skillSlots[i].cost
                                                * Player.getInstance().maxMp / 100L;

                                    if (Player.getInstance().mp >= cost) {
                                        if (best == null)
                                            best = skillSlots[i];
                                        else if (best.level < skillSlots[i].level)
                                            best = skillSlots[i];
                                    }
                                }

                            if (best != null) {
                                useSkill(best);
                                onEntityClicked(Player.getInstance().mobTarget);
                            }
                        }
                    }
                }
            }
        }

        // rolling digit display; after 20 seconds it snaps to the final digits
        if (displayHeight != 0) {
            if (System.currentTimeMillis() - animStartTime > 1000L) {
                animStartTime = System.currentTimeMillis();
                ++secondCounter;
            }
            if (secondCounter > 20) {
                for (int i = 0; i < digits.length; ++i)
                    digitOffsets[i] = digits[i];
                --displayHeight;
                if (displayHeight == 0) {
                    footerText = "";
                    GameScreen.messageBox.showText(caption, 0);
                    secondCounter = 0;
                }
            } else if (scrollPos > digits.length - 1) {
                --displayHeight;
                if (displayHeight == 0) {
                    footerText = "";
                    GameScreen.messageBox.showText(caption, 0);
                }
            } else {
                if (scrollPos < digitOffsets.length) {
                    if (digitScales[scrollPos] == 15) {
                        if (digitOffsets[scrollPos] == digits[scrollPos] - 1)
                            digitAlphas[scrollPos] = 10;
                        if (digitOffsets[scrollPos] == digits[scrollPos]) {
                            digitScales[scrollPos] = -1;
                            ++scrollPos;
                        }
                    } else if (Game.frameCount % 5 == 0)
                        ++digitScales[scrollPos];
                }

                for (int i = 0; i < digits.length; ++i)
                    if (digitScales[i] != -1) {
                        ++digitColors[i];
                        if (digitColors[i] > digitScales[i] + digitAlphas[i]) {
                            digitColors[i] = 0;
                            ++digitOffsets[i];
                            if (digitOffsets[i] >= 10)
                                digitOffsets[i] = 0;
                        }
                    }
            }
        }

        FrameTicker.tick();
        // tickCycle cycles from 0 to 99.
        tickCycle++;
        if (tickCycle == 100)
            tickCycle = 0;
        try {
            if (sessionTickCounter == 1)
                startTimeMillis = System.currentTimeMillis();

            // report the elapsed session time in seconds
            if (sessionTickCounter == 100) {
                sessionTickCounter = 0;
                int timeInSeconds = (int) (System.currentTimeMillis() - startTimeMillis) / 1000;
                Network service = Network.getInstance();
                PacketStream packet = new PacketStream((byte) -78);
                try {
                    packet.getWriter().writeInt(timeInSeconds);
                    service.connection.send(packet);
                    packet.close();
                } catch (Exception ex) {
                }
            }

            if (flashTimer > 0 && --flashTimer == 0)
                FrameCache.enabled = false;

            if (!hudHidden) {
                // ease the camera towards its target position
                if (cameraX != cameraStartX || cameraY != cameraStartY) {
                    cameraAccX = cameraStartX - cameraX << 2;
                    cameraAccY = cameraStartY - cameraY << 2;
                    cameraVelX += cameraAccX;
                    cameraX += cameraVelX >> 4;
                    cameraVelX &= 15;
                    cameraVelY += cameraAccY;
                    cameraY += cameraVelY >> 4;
                    cameraVelY &= 15;
                    if (cameraX < 24)
                        cameraX = 24;
                    if (cameraX > maxCameraX)
                        cameraX = maxCameraX;
                    if (cameraY < 0)
                        cameraY = 0;
                    if (cameraY > maxCameraY)
                        cameraY = maxCameraY;
                }

                firstCol = cameraX / GameConstants.tileSize - 1;
                if (firstCol < 0)
                    firstCol = 0;
                firstRow = cameraY / GameConstants.tileSize;
                lastCol = firstCol + visibleCols;
                lastRow = firstRow + visibleRows;
                if (firstRow < 0)
                    firstRow = 0;
                if (lastRow > GameConstants.rows - 1)
                    lastRow = GameConstants.rows - 1;
                GameConstants.startCol = (Player.getInstance().x - 2 * screenWidth) / GameConstants.tileSize;
                if (GameConstants.startCol < 0)
                    GameConstants.startCol = 0;
                GameConstants.endCol = GameConstants.startCol + GameConstants.visibleCols;
                if (GameConstants.endCol > GameConstants.cols) {
                    GameConstants.endCol = GameConstants.cols;
                    GameConstants.startCol = GameConstants.endCol - GameConstants.visibleCols;
                }
                GameConstants.startRow = (Player.getInstance().y - 2 * areaHeight) / GameConstants.tileSize;
                if (GameConstants.startRow < 0)
                    GameConstants.startRow = 0;
                GameConstants.endRow = GameConstants.startRow + GameConstants.visibleRows;
                if (GameConstants.endRow > GameConstants.rows) {
                    GameConstants.endRow = GameConstants.rows;
                    GameConstants.startRow = GameConstants.endRow - GameConstants.visibleRows;
                }

                mapRendererB.applyMomentum();
                activeCursor.applyMomentum();
            }

            MapEffects.getInstance().update();
            int i;
            for (i = 0; i < unitList.size(); ++i)
                ((Player) unitList.elementAt(i)).update();

            for (i = 0; i < ClanSession.sessions.size(); ++i)
                ((ClanSession) ClanSession.sessions.elementAt(i)).update();

            Player.getInstance().update();
            if (Player.getInstance().state == 1 && Game.frameCount % 100 == 0)
                System.gc();

            if (activeCommand != null)
                activeCommand.update();

            ParticleManager.process();

            for (i = 0; i < mobList.size(); ++i)
                ((Mob) mobList.elementAt(i)).update();

            for (i = 0; i < npcList.size(); ++i)
                ((Callback) npcList.elementAt(i)).update();
            
            hotkeyCount = barB.length;
            for (i = barB.length - 1; i >= 0; --i) {
                if (barB[i] != null) {
                    hotkeyCount = i + 1;
                    break;
                }
                
                --hotkeyCount;
            }

            if (hotkeyCount == 1 && Game.touchMode)
                listStartX = -200;
            else if (listStartX < 0)
                layoutItems();

            Game.getInstance().updateKeys();

            for (i = 0; i < 5; ++i) {
                if (buffValues[i] != -1) {
                    if (buffValues[i] > buffMaxTicks[i]) {
                        ++buffAges[i];
                        if (buffAges[i] == 25) {
                            buffAges[i] = 0;
                            buffValues[i] = -1;
                            buffMaxTicks[i] = 0;
                            buffStrengths[i] = 0;
                            buffTimers[i] = 0;
                        }
                    } else {
                        buffValues[i] += MathUtil.abs(buffStepTicks[i]);
                        buffTimers[i] += buffStrengths[i];
                        buffDurations[i] += buffStepTicks[i];
                    }
                }
            }

            ChatPanel.updateAll();

            for (i = 0; i < 2; ++i) {
                if (chargePhases[i] != -1) {
                    ++chargePhases[i];
                    arrowX[i] += chargeSpeeds[i] << 2;
                    --arrowY[i];
                    if (chargePhases[i] >= 6)
                        chargePhases[i] = -1;
                    else
                        chargeFrames[i] = (chargePhases[i] >> 1) % 3;
                }
            }

            if (swayOffset != 0) {
                swayForce = 0 - swayOffset << 2;
                swaySpeed += swayForce;
                swayOffset += swaySpeed >> 4;
                swaySpeed &= 15;
            }

            if (Math.abs(0 - swayOffset) < 15 && swayOffset < 0)
                swayRest = 0;

            if (Math.abs(0 - swayOffset) < 15 && swayOffset > 0)
                swayRest = 0;

            if (actionCooldown > 0)
                --actionCooldown;
            if (fireRequested) {
                fireRequested = false;
                Bounded entity;
                if ((entity = findEntityAt(pendingAction, targetY)) == null
                        || entity != null && entity.equals(Player.getInstance().activeCallback)
                        && GameConstants.mapId == 51)
                    EffectSpawner.spawn(134, pendingAction, targetY + Game.screenHeight / 2, 3);
            }

            for (i = 0; i < pickupList.size(); ++i)
                ((Pickup) pickupList.elementAt(i)).update();

            for (i = EffectTypes.removeEffect2.size() - 1; i >= 0; --i) {
                EffectTypes.effect2.removeElement(EffectTypes.removeEffect2.elementAt(i));
                EffectTypes.removeEffect2.removeElementAt(i);
            }

            for (i = 0; i < EffectTypes.effect2.size(); ++i)
                ((EffectTypes) EffectTypes.effect2.elementAt(i)).update();

            for (i = 0; i < EffectTypes.effect2Out.size(); ++i)
                ((EffectTypes) EffectTypes.effect2Out.elementAt(i)).update();
            
            for (i = 0; i < EffectTypes.animate.size(); ++i)
                ((EffectTypes) EffectTypes.animate.elementAt(i)).update();

            for (i = 0; i < EffectTypes.effectFeet.size(); ++i)
                ((EffectTypes) EffectTypes.effectFeet.elementAt(i)).update();

            for (i = 0; i < EffectTypes.effect3.size(); ++i)
                ((EffectTypes) EffectTypes.effect3.elementAt(i)).update();

            Input.poll();
            GameScreen.messageBox.update();
            GameScreen.focusedEntity.update();
            if (net != null && !net.equals(Player.getInstance()))
                net.update();

            ++animFrame;
            if (animFrame > 3)
                animFrame = 0;
            // displayed bars fall halfway towards the real value each frame
            if (healthFlashing) {
                ++healthFlashTicks;
                if (healthFlashTicks == 20) {
                    healthFlashTicks = 0;
                    healthFlashing = false;
                }
            } else if (displayedHealth > Player.getInstance().hp) {
                long delta = displayedHealth - Player.getInstance().hp >> 1;
                if (delta <= 0L)
                    delta = 1L;
                displayedHealth -= delta;
            } else
                displayedHealth = Player.getInstance().hp;

            if (energyFlashing) {
                ++energyFlashTicks;
                if (energyFlashTicks == 20) {
                    energyFlashTicks = 0;
                    energyFlashing = false;
                }
            } else if (displayedEnergy > Player.getInstance().mp) {
                long delta = displayedEnergy - Player.getInstance().mp >> 1;
                if (delta <= 0L)
                    delta = 1L;

                displayedEnergy -= delta;
            } else
                displayedEnergy = Player.getInstance().mp;

            if (attackCooldown > 0)
                --attackCooldown;

            if (dragonStays) {
                // Steps cameraY down until it is no more than dragonY - 100.
                while (dragonY - 100 < cameraY)
                    --cameraY;
            }

            for (i = 0; i < Player.countdowns.size(); ++i)
                ((Countdown) Player.countdowns.elementAt(i)).tick();

            for (i = 0; i < GameScreen.menuItems.size(); ++i)
                ((Countdown) GameScreen.menuItems.elementAt(i)).tick();

            // ticker text scrolls left; the next line starts once the current one is gone
            if (scrolling) {
                scrollWidth -= 2;
                if (scrollWidth < -maxWidth) {
                    scrollWidth = Game.screenWidth;
                    chatLines.removeElementAt(0);
                    if (chatLines.size() == 0) {
                        autoMode = false;
                        scrolling = false;
                    } else
                        maxWidth = Fonts.tickerFont.getWidth((String) chatLines.elementAt(0));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (Game.frameCount % 4000 == 1000)
            Housekeeping.run(Housekeeping.pending);

        SpriteLayer.updateAll();
    }

    public final boolean isDragonStaying() {
        return dragonStays;
    }

    private static void drawSprites(GameGraphics graphics) {
        EffectTypes fx;
        int i;
        for (i = 0; i < EffectTypes.effect2.size(); ++i)
            if ((fx = (EffectTypes) EffectTypes.effect2.elementAt(i)) != null
                    && !((Object) fx instanceof Message))
                fx.draw(graphics);

        if (!Game.lowGraphics)
            for (i = 0; i < EffectTypes.animate.size(); ++i)
                ((EffectTypes) EffectTypes.animate.elementAt(i)).draw(graphics);

        for (i = 0; i < EffectTypes.effect2Out.size(); ++i)
            ((EffectTypes) EffectTypes.effect2Out.elementAt(i)).draw(graphics);
    }

    public static void drawLayerEffects(GameGraphics g, int layer)
    {
        for (int index = 0; index < GameConstants.mapEffects.size(); ++index)
        {
            Sprite effect;
            if ((effect = (Sprite)GameConstants.mapEffects.elementAt(index)).slot != -1
                    && effect.layer == layer)
            {
                effect.render(g);
            }
        }

        if (GameConstants.mapId == 48 && layer == 3
                && Game.tileWidths != null && Game.tileWidths[0] != 0)
        {
            for (int index = 0; index < GameConstants.screenWidth / Game.tileWidths[0] + 1; ++index)
            {
                g.drawImage(Game.tileIds[0], index * Game.tileWidths[0], GameConstants.screenHeight - Game.tileOffsets[0] - 70, 0);
            }
        }
    }

    public static void drawIntroBackground(GameGraphics g)
    {
        if (!Game.loading)
        {
            g.drawImage(imgTrans, Game.screenWidth, Game.screenHeight);
        }
    }

    public final void render(GameGraphics g)
    {
        drawCounter = 0;
        if (!gameActive)
        {
            return;
        }

        // white flashes while a transition runs; the scene is drawn in between
        if (transitionActive || repaintNeeded && DialogManager.activeDialog == null)
        {
            transitionTimer++;
            if (transitionTimer < 30
                    && transitionTimer >= 0 && Game.frameCount % 4 == 0
                    || (transitionTimer >= 30
                    && transitionTimer <= 50 && Game.frameCount % 3 == 0)
                    || transitionTimer > 50)
            {
                g.setColor(16777215);
                g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                if (transitionTimer > 50)
                {
                    if (repaintNeeded)
                    {
                        repaintNeeded = false;
                        transitionTimer = 0;
                        if (dragonPresent)
                        {
                            placeDragon(dragonX, dragonY);
                        }
                        else
                        {
                            dragonShown = false;
                            ParticleManager.enqueue(17);
                            if (otherDragon)
                            {
                                otherDragon = false;
                                ParticleManager.enqueue(25);
                            }
                        }
                    }
                    drawHudPanel(g);
                    g.translate(-cameraX, -cameraY);
                    g.translate(0,
                            Game.offsetY);
                    Player.activePlayer().drawTop(g);
                    ImageLoader2.drawOverlayUi(g);
                    drawBackdrop(g);
                    drawControls(g);
                    return;
                }
                return;
            }
        }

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
                int variant = GameConstants.stage % 2 == 0 ? 2 : 1;
                backgroundImage = ImageLoader2.loadImage(new StringBuffer("/bg/bg_ios_").append(variant).append(".png").toString());
            }
        }

        if ((dragonShown || autoMode) && GameConstants.stage != 3)
        {
            drawIntroBackground(g);
        }

        // camera shake
        if (shakeTimer > 0)
        {
            // dirX and dirY must not be empty while shakeTimer > 0. The modulo walks the offsets
            // cyclically while the timer counts down to 0.
            g.translate(-cameraX + dirX[shakeTimer % dirX.length],
                    -cameraY + dirY[shakeTimer % dirY.length]);
            --shakeTimer;
        }
        else
        {
            g.translate(-cameraX, -cameraY);
        }

        if (inputLocked)
        {
            g.translate(Game.frameCount % 3 == 0 ? 3 : -3, 0);
        }

        Input.drawHudInput(g);
        ParticleManager.drawEffects(g);
        GameConstants.drawTiles(g);
        GameConstants.drawMap(g);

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
                // Drawn under the camera translation, so the marker sits over the target.
                g.drawImage(markerImageAlt, Player.activePlayer().target.posX, Player.activePlayer().target.posY, 3);
            }
            else
            {
                g.drawImage(markerImage, Player.activePlayer().target.posX, Player.activePlayer().target.posY, 3);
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

        for (int index = 0; index < npcList.size(); ++index)
        {
            Callback npc;
            if ((npc = (Callback)npcList.elementAt(index)).delay > 0L)
            {
                npc.drawBottom(g);
            }
        }

        for (int index = 0; index < npcList.size(); ++index)
        {
            ((Callback)npcList.elementAt(index)).drawTop(g);
        }

        g.translate(0,
                Game.offsetY);

        for (int index = 0; index < unitList.size(); ++index)
        {
            Player unit = null;

            try
            {
                unit = (Player)unitList.elementAt(index);
            }
            catch (Exception e) {}

            if (unit != null && (!Game.netSession.loggedIn || !Game.netSession.isBusy()) && unit.drawable)
            {
                unit.drawBottom(g);
            }
        }

        Player.activePlayer().drawBottom(g);
        ParticleManager.drawOverlay(g);

        for (int index = 0; index < mobList.size(); ++index)
        {
            ((Mob)mobList.elementAt(index)).render(g);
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

        for (int index = 0; index < pickupList.size(); ++index)
        {
            ((Pickup)pickupList.elementAt(index)).render(g);
        }

        g.translate(0, -Game.offsetY);
        drawSprites(g);
        drawEffects(g);
        drawLayerEffects(g, 3);

        for (int index = 0; index < npcList.size(); ++index)
        {
            ((Callback)npcList.elementAt(index)).drawBase(g);
        }

        ParticleManager.drawFront(g);

        for (int index = 0; index < npcList.size(); ++index)
        {
            Callback npc;
            if ((npc = (Callback)npcList.elementAt(index)) != null && npc.icon != null)
            {
                npc.icon.draw(g, npc.x, npc.y - npc.heightOffset - Game.offsetY, npc.dir);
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

        SpriteLayer.mid2Layer.drawAll(g);
        SpriteLayer.midLayer.drawAll(g);
        Input.drawSide(g);

        for (int index = 0; index < GameConstants.mapEffects.size(); ++index)
        {
            Sprite effect;
            if ((effect = (Sprite)GameConstants.mapEffects.elementAt(index)).slot != -1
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
                int fillWidth = progressPercent * GameGraphics.getImageWidth(imgHpLost) / 100;
                g.drawImage(imgHpLost, GameConstants.screenWidth / 2 - GameGraphics.getImageWidth(imgHpLost) / 2, 220, 0);
                g.clipRect(GameConstants.screenWidth / 2 - GameGraphics.getImageWidth(imgHpLost) / 2, 220, fillWidth, 10);
                g.drawImage(imgHpBar, GameConstants.screenWidth / 2 - GameGraphics.getImageWidth(imgHpLost) / 2, 220, 0);
                g.clipRect(0, 0, Game.screenWidth, Game.screenHeight);
            }

            // The intro runs 110 frames. Particles spawn every 3rd and every 15th frame, and
            // startFlash fires once at frame 100.
            if (bossIntro)
            {
                ++bossIntroTimer;
                if (Game.frameCount % 3 == 0)
                {
                    ParticleManager.enqueue(new Particle(19, MathUtil.randomRange(GameConstants.screenWidth / 2 - 50, GameConstants.screenWidth / 2 + 50), 340, 2, 1, -1));
                }

                if (Game.frameCount % 15 == 0)
                {
                    ParticleManager.enqueue(new Particle(18, MathUtil.randomRange(GameConstants.screenWidth / 2 - 5, GameConstants.screenWidth / 2 + 5), MathUtil.randomRange(300, 320), 2, 1, -1));
                }

                if (bossIntroTimer == 100)
                {
                    startFlash(GameConstants.screenWidth / 2, 300);
                }

                if (bossIntroTimer == 110)
                {
                    bossIntroTimer = 0;
                    bossIntro = false;
                }
            }
        }

        Input.drawPanel(g);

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

        if (showStrip != 0 && !dragonShown)
        {
            int stripCount;
            if ((stripCount = GameConstants.screenWidth / (GameGraphics.getImageWidth(GameConstants.tileStrip) + 50)) <= 0)
            {
                stripCount = 1;
            }

            if (GameConstants.sceneId != 28)
            {
                for (int strip = 0; strip < stripCount; ++strip)
                {
                    int stripX = 100 + strip * (GameGraphics.getImageWidth(GameConstants.tileStrip) + 50) - cameraX / 2;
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

            g.translate(-g.getOffsetX(), -g.getOffsetY());
            if ((GameConstants.mapId == 128 || GameConstants.mapId == 127) && hpBarWidth != 0)
            {
                g.setColor(0);
                g.fillRect(3, 88, 54, 8);
                g.setColor(16711680);
                g.clipRect(5, 90, hpBarWidth, 4);
                g.fillRect(5, 90, 50, 4);
                g.clipRect(0, 0, 3000, 3000);
                Fonts.smallFont.drawText(g, "Mabu", 30, 98, 2, Fonts.mediumFont);
            }

            if (Player.activePlayer().dying)
            {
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
            drawControls(g);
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
                Fonts.labelFont.drawText(g, line, scrollWidth, Game.screenHeight - 12, 0);
            }

            if (!Game.netSession.loggedIn && Game.pendingMenu == null && DialogManager.activeDialog == null && DialogManager.pendingDialog == null && Game.screenName.equals(instance))
            {
                super.render(g);
            }

            drawBackdrop(g);
            int listY = 100 + (Player.countdowns.size() != 0 ? menuItems.size() * 12 : 0);
            if (Player.activePlayer().skillSlot != null)
            {
                int leftCount = 0;
                int rightCount = 0;
                int maxRows = (Game.screenHeight - 100 - 60) / 12;

                for (int index = 0; index < unitList.size(); ++index)
                {
                    Player member;
                    if ((member = (Player)unitList.elementAt(index)).skillId != -1
                            && member.skillId == Player.activePlayer().skillSlot.id)
                    {
                        if (member.isAlive() && member.x < Player.activePlayer().x)
                        {
                            int leftLimit = maxRows;
                            if (Player.countdowns.size() != 0)
                            {
                                leftLimit = maxRows - menuItems.size();
                            }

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
                g.drawImage(Pickup.flareImage, headerButton.x + 15, headerButton.y + 30, 33);
            }

            // expanding white flash
            if (inputLocked)
            {
                // flashGrowth grows by 5 each frame and is added to the half-size, so the square
                // grows faster and faster: 5, 15, 30, 50 and so on.
                flashGrowth += 5;
                if (flashSize >= 0)
                {
                    flashSize += flashGrowth;
                }

                if (flashSize < 0)
                {
                    --flashSize;
                    if (flashSize == -20)
                    {
                        inputLocked = false;
                        flashSize = 0;
                        flashGrowth = 0;
                    }
                }
                else if (flashX - flashSize <= 0 && flashSize >= GameConstants.screenWidth
                        || flashSize <= 0)
                {
                    flashSize = -1;
                }
                else
                {
                    g.setColor(16777215);
                    if (!Game.loading
                            && ImageLoader2.state != 3 && ImageLoader2.state != 5)
                    {
                        g.drawRect(flashX - flashSize, flashY - flashSize, 2 * flashSize, 2 * flashSize);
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
                String label = countdown.minutes + "'";
                if (countdown.minutes == 0)
                {
                    label = countdown.seconds + "s";
                }

                Fonts.smallFont.drawText(g, label, slotX, 70, 2, Fonts.mediumFont);
            }

            for (int index = 0; index < menuItems.size(); ++index)
            {
                ((Countdown)menuItems.elementAt(index)).render(g, headerButton.x + (Player.countdowns.size() != 0 ? 5 : 25), (Player.countdowns.size() != 0 ? 90 : 45) + index * 12);
            }

            drawStats(g);

            if (Strings.timeDisplayEnabled == 1)
            {
                long elapsed = ImageLoader2.getTimeMillis() - lastTick;
                Fonts font = Fonts.smallFont;
                Calendar calendar;
                (calendar = Calendar.getInstance()).setTime(new Date(elapsed + (1000 * 3600 * 7)));
                int hours = calendar.get(11);
                int minutes = calendar.get(12);
                font.drawText(g, new StringBuffer().append(hours).append("h").append(minutes).append("m").toString(), 10, Game.screenHeight - 65, 0, Fonts.mediumFont);
            }

            if (!footerText.equals(""))
            {
                for (int index = 0; index < footerLines.length; ++index)
                {
                    Fonts.smallFont.drawText(g, footerLines[index], 5, 85 + index * 18, 0, Fonts.mediumFont);
                }
            }
        }

        int bannerWidth;
        // The banner is given at most 200 px of width.
        if ((bannerWidth = Game.statusY) > 200)
        {
            bannerWidth = 200;
        }

        drawBanner(g, 0 + Game.screenWidth / 2, bannerWidth);
        SpriteLayer.highLayer.drawAll(g);
    }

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

    public static Callback findNpcById(short id)
    {
        for (int index = 0; index < npcList.size(); ++index)
        {
            Callback npc;
            if ((npc = (Callback)npcList.elementAt(index)).info.id == id)
            {
                return npc;
            }
        }

        return null;
    }

    public static Player findUnitById(int id)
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

    public static Mob findMobById(int id)
    {
        for (int index = 0; index < mobList.size(); ++index)
        {
            Mob mob;
            if ((mob = (Mob)mobList.elementAt(index)).seed == id)
            {
                return mob;
            }
        }

        return null;
    }

    /**
     * index must be in range for mobList.
     */
    public static Mob getMob(byte index)
    {
        return (Mob)mobList.elementAt(index);
    }

    public static Callback findSelectedNpc()
    {
        for (int index = 0; index < npcList.size(); ++index)
        {
            Callback npc;
            if ((npc = (Callback)npcList.elementAt(index)).info.id == getSelectedItemCode())
            {
                return npc;
            }
        }

        return null;
    }

    // Points an arrow at the nearest matching item while it is outside the visible area.
    private static void drawOffscreenArrow(GameGraphics graphics) {
        try {
            byte itemCode;
            if (DialogManager.activeDialog == null && (itemCode = getSelectedItemCode()) != -1) {
                Callback nearest = null;
                for (int index = 0; index < npcList.size(); index++) {
                    Callback item = (Callback) npcList.elementAt(index);
                    if (item.itemDef.kind == itemCode) {
                        if (nearest == null) {
                            nearest = item;
                        } else if (MathUtil.abs(item.x - Player.getLocalPlayer().x) < MathUtil.abs(nearest.x - Player.getLocalPlayer().x)) {
                            nearest = item;
                        }
                    }
                }
                if (nearest != null && nearest.mode != 15 && (nearest.x <= cameraX || nearest.x >= cameraX + screenWidth || nearest.y <= cameraY || nearest.y >= cameraY + areaHeight)
                        && Game.tickCount % 10 >= 5) {
                    int deltaX = nearest.x - Player.getLocalPlayer().x;
                    int deltaY = nearest.y - Player.getLocalPlayer().y;
                    int arrowX = 0;
                    int arrowY = 0;
                    int frame = 0;
                    if (deltaX >= 0 && deltaY >= 0) {
                        if (MathUtil.abs(deltaX) >= MathUtil.abs(deltaY)) {
                            arrowX = screenWidth - 10;
                            arrowY = areaHeight / 2 + 30;
                            if (Game.touchMode) {
                                arrowY = areaHeight / 2 + 10;
                            }
                            frame = 0;
                        } else {
                            arrowX = screenWidth / 2;
                            arrowY = areaHeight - 10;
                            frame = 5;
                        }
                    } else if (deltaX >= 0 && deltaY < 0) {
                        if (MathUtil.abs(deltaX) >= MathUtil.abs(deltaY)) {
                            arrowX = screenWidth - 10;
                            arrowY = areaHeight / 2 + 30;
                            if (Game.touchMode) {
                                arrowY = areaHeight / 2 + 10;
                            }
                            frame = 0;
                        } else {
                            arrowX = screenWidth / 2;
                            arrowY = 10;
                            frame = 6;
                        }
                    }
                    if (deltaX < 0 && deltaY >= 0) {
                        if (MathUtil.abs(deltaX) >= MathUtil.abs(deltaY)) {
                            arrowX = 10;
                            arrowY = areaHeight / 2 + 30;
                            if (Game.touchMode) {
                                arrowY = areaHeight / 2 + 10;
                            }
                            frame = 3;
                        } else {
                            arrowX = screenWidth / 2;
                            arrowY = areaHeight - 10;
                            frame = 5;
                        }
                    } else if (deltaX <= 0 && deltaY < 0) {
                        if (MathUtil.abs(deltaX) >= MathUtil.abs(deltaY)) {
                            arrowX = 10;
                            arrowY = areaHeight / 2 + 30;
                            if (Game.touchMode) {
                                arrowY = areaHeight / 2 + 10;
                            }
                            frame = 3;
                        } else {
                            arrowX = screenWidth / 2;
                            arrowY = 10;
                            frame = 6;
                        }
                    }
                    drawBackdrop(graphics);
                    graphics.drawImage(imgArrow3, 0, 0, 13, 16, frame, arrowX, arrowY, Anchor.DEFAULT);
                }
            }
            return;
        } catch (Exception exception) {
            return;
        }
    }

    public static void drawBackdrop(GameGraphics graphics) {
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, -200, Game.width, 200 + Game.height);
    }

    private void drawUnitBars(GameGraphics graphics, Player player) {
        int hpWidth = (int) (player.hp * barBaseWidth / player.maxHp);
        int mpWidth = (int) (player.mp * mpBarWidth / player.maxMp);
        int displayedHealthWidth = (int) (displayedHealth * barBaseWidth / player.maxHp);
        int displayedEnergyWidth = (int) (displayedEnergy * mpBarWidth / player.maxMp);
        graphics.setClip(Game.width / 2 + 58 - GameGraphics.getImageWidth(barBackground), 0, 95, 100);
        graphics.drawImageRegion(barBackground, 0, GameGraphics.getImageWidth(barBackground), GameGraphics.getImageHeight(barBackground), 2, Game.width / 2 + 60, 0, 24);
        graphics.setClip((int) (Game.width / 2 + 60 - 83 - barBaseWidth + barBaseWidth - displayedHealthWidth), 5, displayedHealthWidth, 10);
        graphics.drawImage(imgHpLost, Game.width / 2 + 60 - 83, 5, 24);
        graphics.setClip(0, 0, Game.width, Game.height);
        graphics.setClip((int) (Game.width / 2 + 60 - 83 - barBaseWidth + barBaseWidth - hpWidth), 5, hpWidth, 10);
        graphics.drawImage(imgHpBar, Game.width / 2 + 60 - 83, 5, 24);
        graphics.setClip(0, 0, Game.width, Game.height);
        // The energy clips end at Game.width / 2 - 23 - mpBarWidth + barBaseWidth, which lines up
        // with the health bars only when mpBarWidth equals barBaseWidth.
        graphics.setClip((int) (Game.width / 2 + 60 - 83 - mpBarWidth + barBaseWidth - displayedEnergyWidth), 20, displayedEnergyWidth, 6);
        graphics.drawImage(imgMpLost, Game.width / 2 + 60 - 83, 20, 24);
        graphics.setClip(0, 0, Game.width, Game.height);
        graphics.setClip((int) (Game.width / 2 + 60 - 83 - mpBarWidth + barBaseWidth - mpWidth), 20, mpWidth, 6);
        graphics.drawImage(imgMpBar, Game.width / 2 + 60 - 83, 20, 24);
        graphics.setClip(0, 0, Game.width, Game.height);
    }

    /**
     * Draws nothing for null. maxHp must be non-zero, and expMax too when the exp line shows. The
     * local player uses displayedHealth and displayedEnergy. Others use displayHp and mpPercent, a
     * 0..100 value; 40 with mpBarWidth 50 gives 20 px.
     */
    private void drawPlayerHud(GameGraphics graphics, Player player) {
        if (player != null) {
            int displayedHealthWidth;
            int mpWidth;
            int hpWidth;
            if (player.id == Player.getLocalPlayer().id) {
                displayedHealthWidth = (int) (displayedHealth * barBaseWidth / player.maxHp);
                mpWidth = (int) (displayedEnergy * mpBarWidth / player.maxMp);
                hpWidth = (int) (player.hp * barBaseWidth / player.maxHp);
            } else {
                displayedHealthWidth = (int) (player.displayHp * barBaseWidth / player.maxHp);
                mpWidth = player.mpPercent * mpBarWidth / 100;
                hpWidth = (int) (player.hp * barBaseWidth / player.maxHp);
            }
            if (Player.getLocalPlayer().hasExp > 0) {
                // Example: exp 50 of expMax 200 with expBarWidth 80 gives a 20 px exp bar.
                int expWidth = Player.getLocalPlayer().exp * expBarWidth / Player.getLocalPlayer().expMax;
                graphics.drawImage(imgExpPanel, 58, 29, 0);
                graphics.setClip(83, 31, expWidth, 10);
                graphics.drawImage(imgExpBar, 83, 31, 0);
                graphics.setClip(0, 0, Game.width, Game.height);
                Fonts.fontText.drawText(graphics, new StringBuffer().append(Player.getLocalPlayer().name).append(":").append(Player.getLocalPlayer().exp).append("/").append(Player.getLocalPlayer().expMax).toString(), 115, 29, 2);
            }
            if (player.id != Player.getLocalPlayer().id) {
                graphics.setClip(GameGraphics.getImageWidth(barBackground) - 95, 0, 95, 100);
            }
            graphics.drawImage(barBackground, 0, 0, 0);
            graphics.setClip(83, 5, displayedHealthWidth, 10);
            graphics.drawImage(imgHpLost, 83, 5, 0);
            graphics.setClip(0, 0, Game.width, Game.height);
            graphics.setClip(83, 5, hpWidth, 10);
            graphics.drawImage(imgHpBar, 83, 5, 0);
            graphics.setClip(0, 0, Game.width, Game.height);
            graphics.setClip(83, 20, mpWidth, 6);
            graphics.drawImage(imgMpLost, 83, 20, 0);
            graphics.setClip(0, 0, Game.width, Game.height);
            // the local player's current mana goes over the trailing width drawn above
            if (player.id == Player.getLocalPlayer().id) mpWidth = (int) (player.mp * mpBarWidth / player.maxMp);
            graphics.setClip(83, 20, mpWidth, 6);
            graphics.drawImage(imgMpBar, 83, 20, 0);
            graphics.setClip(0, 0, Game.width, Game.height);
            // Blink a sliver of the mana bar while the local player has no mana left
            if (Player.getLocalPlayer().mp == 0L && Game.tickCount % 10 > 5) {
                graphics.setClip(83, 20, 2, 6);
                graphics.drawImage(imgMpLost, 83, 20, 0);
                graphics.setClip(0, 0, Game.width, Game.height);
            }
        }
    }

    public final void startCountdown() {
        lastFrameTime = lastSecondTime = System.currentTimeMillis();
        countdownSeconds = 180;
    }

    private static Player findFirstActiveUnit() {
        for (int index = 0; index < unitList.size(); index++) {
            Player player;
            if ((player = (Player) unitList.elementAt(index)).alive != 0) {
                return player;
            }
        }
        return null;
    }

    private static Player findSecondActiveUnit() {
        for (int index = 0; index < unitList.size(); index++) {
            Player player;
            if ((player = (Player) unitList.elementAt(index)).alive != 0 && player != findFirstActiveUnit()) {
                return player;
            }
        }
        return null;
    }

    private void drawHudPanel(GameGraphics graphics) {
        if (!Player.inCutscene) {
            drawBackdrop(graphics);
            if (GameConstants.screenMode == 130 && findFirstActiveUnit() != null && findSecondActiveUnit() != null) {
                graphics.translate(Game.width / 2 - 62, 0);
                drawPlayerHud(graphics, findFirstActiveUnit());
                graphics.translate(-(Game.width / 2 - 65), 0);
                drawUnitBars(graphics, findSecondActiveUnit());
                findFirstActiveUnit().draw(graphics, 137, 25, 0);
                findSecondActiveUnit().draw(graphics, Game.width - 15 - 122, 25, 2);
            } else if (isCountdownRunning() && Player.getLocalPlayer().partner != null) {
                graphics.translate(Game.width / 2 - 62, 0);
                drawPlayerHud(graphics, Player.getLocalPlayer().partner);
                graphics.translate(-(Game.width / 2 - 65), 0);
                drawUnitBars(graphics, Player.getLocalPlayer());
                Player.getLocalPlayer().draw(graphics, 137, 25, 0);
                Player.getLocalPlayer().partner.draw(graphics, Game.width - 15 - 122, 25, 2);
            } else if (canShowBanner() && Game.width <= 320) {
                Player player = Player.getLocalPlayer();
                graphics.drawImage(borderImage, 1, 1, 0);
                int width = imgHp.getWidth();
                int height = imgHp.getHeight() / 2;
                int hpWidth;
                if ((hpWidth = (int) (player.hp * width / player.maxHp)) <= 0) {
                    hpWidth = 1;
                } else if (hpWidth > width) {
                    hpWidth = width;
                }
                graphics.drawImage(imgHp, 0, height, hpWidth, height, 0, 4, 20, 0);
                int mpWidth;
                if ((mpWidth = (int) (player.mp * width / player.maxMp)) <= 0) {
                    mpWidth = 1;
                } else if (mpWidth > width) {
                    mpWidth = width;
                }
                graphics.drawImage(imgHp, 0, 0, mpWidth, height, 0, 4, 26, 0);
                int iconX = 1 + borderImage.getWidth() / 2 + 1;
                Fonts.fontName.drawText(graphics, player.nameText, iconX, 5, 2);
                if (player.target != null) {
                    if (player.target.getMobType() != null) {
                        Fonts.fontName.drawText(graphics, player.target.getMobType().name, iconX, 33, 2);
                    }
                } else if (player.heldItem != null) {
                    Fonts.fontName.drawText(graphics, player.heldItem.itemDef.displayName, iconX, 33, 2);
                } else if (player.partner != null) {
                    Fonts.fontName.drawText(graphics, player.partner.nameText, iconX, 33, 2);
                }
            } else {
                drawPlayerHud(graphics, Player.getLocalPlayer());
                if (Player.getLocalPlayer().getStatusEffect() == null && Player.getLocalPlayer().getTitleEffect() == null) {
                    if (Player.getLocalPlayer().target != null) {
                        if (Player.getLocalPlayer().target.getMobType() != null) {
                            int centerX = barWidth / 2;
                            Fonts.fontName.drawText(graphics, Player.getLocalPlayer().target.getMobType().name, centerX, 9, 2);
                        }
                        if (Player.getLocalPlayer().target.mobType != 0) {
                            Fonts.fontName.drawText(graphics, TimeFormat.format(Player.getLocalPlayer().target.hp), barWidth / 2, 22, 2);
                        }
                    } else if (Player.getLocalPlayer().heldItem != null) {
                        int centerX = barWidth / 2;
                        Fonts.fontName.drawText(graphics, Player.getLocalPlayer().heldItem.itemDef.displayName, centerX, 9, 2);
                        if (Player.getLocalPlayer().heldItem.itemDef.kind == 4) {
                            Fonts.fontName.drawText(graphics, new StringBuffer().append(GameScreen.getInstance().chatState.trainedCount).append("/").append(GameScreen.getInstance().chatState.totalCount).toString(), barWidth / 2, 22, 2);
                        }
                    } else if (Player.getLocalPlayer().partner != null) {
                        int centerX = barWidth / 2;
                        Fonts.fontName.drawText(graphics, Player.getLocalPlayer().partner.nameText, centerX, 9, 2);
                        Fonts.fontName.drawText(graphics, TimeFormat.format(Player.getLocalPlayer().partner.hp), barWidth / 2, 22, 2);
                    } else {
                        int centerX = barWidth / 2;
                        Fonts.fontName.drawText(graphics, Player.getLocalPlayer().nameText, centerX, 9, 2);
                        Fonts.fontName.drawText(graphics, TimeFormat.format(Player.getLocalPlayer().timerValue), barWidth / 2, 22, 2);
                    }
                } else {
                    Fonts.fontName.drawText(graphics, Strings.busyText, barWidth / 2, 8, 2);
                }
            }
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            if (isCountdownRunning() && countdownSeconds > 0) {
                lastFrameTime = System.currentTimeMillis();
                if (lastFrameTime - lastSecondTime >= 1000L) {
                    lastSecondTime = System.currentTimeMillis();
                    countdownSeconds--;
                }
                Fonts.fontTimer.drawText(graphics, String.valueOf(countdownSeconds), Game.width / 2, 13, 2, Fonts.fontCaption);
            }
            // The flare stays for flareTimer + 1 frames, then the flag clears.
            if (showFlare) {
                graphics.drawImage(Pickup.flareImage, 40, 35, 33);
                flareTimer--;
                if (flareTimer < 0) {
                    flareTimer = 0;
                    showFlare = false;
                }
            }
        }
    }

    public final boolean isCountdownRunning() {
        if (GameConstants.isReady() && (Player.getLocalPlayer().alive != 0 || GameConstants.screenMode == 130 && findFirstActiveUnit() != null && findSecondActiveUnit() != null)) {
            return true;
        }
        return false;
    }

    private void drawControls(GameGraphics graphics) {
        if (captchaMob != null) {
            MobView.draw(graphics, Player.getLocalPlayer().x, Player.getLocalPlayer().y);
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            if (!Game.menu.active && !Game.chatBox.visible && DialogManager.activeDialog == null && Game.touchMode) {
                // One box per character of the prompt, centred along the bottom edge
                for (int index = 0; index < captchaKeys.length(); index++) {
                    int letterX = (Game.width - captchaKeys.length() * charWidth) / 2 + index * charWidth + charWidth / 2;
                    if (charHighlight[index] == -1) {
                        graphics.drawImage(imgNut, letterX, Game.height - 25, 3);
                        Fonts.fontCaption.drawText(graphics, String.valueOf(captchaKeys.charAt(index)), letterX, Game.height - 30, 2);
                    } else {
                        graphics.drawImage(imgNutFocus, letterX, Game.height - 25, 3);
                        Fonts.fontHighlight.drawText(graphics, String.valueOf(captchaKeys.charAt(index)), letterX, Game.height - 30, 2);
                    }
                }
            }
            return;
        }
        if (Game.popup == null && DialogManager.activeDialog == null && !Game.menu.active && !Game.chatBox.visible && Player.getLocalPlayer().skillInfo.learnedCount != 0
                && !Dialog.getInstance().visible && Game.currentScreen != MapScreen.instance) {
            long elapsed = ImageLoader2.nowMillis() - lastCheckTime;
            int fill = 0;
            if (elapsed < 10000L) {
                fill = (int) (elapsed * 20L / 10000L);
            }
            if (!Game.touchMode) {
                graphics.drawImage(Screen.pressedKey == 10 ? imgSkill2 : backgroundImage2, listStartX + listWidth - 1, listY - 1, 0);
                BubbleRenderer.draw(graphics, 542, listStartX + listWidth + 3, listY + 3, 0, 0);
                Fonts.fontSmall.drawText(graphics, new StringBuffer().append(beanCount).toString(), listStartX + listWidth + 22, listY + 15, 1);
                if (elapsed < 10000L) {
                    graphics.setColor(2721889);
                    int cover = (int) (elapsed * 20L / 10000L);
                    graphics.fillRect(listStartX + listWidth + 3, listY + 3 + cover, 20, 20 - cover);
                }
            } else if (Player.getLocalPlayer().mode != 14) {
                if (actionBar.visible) {
                    if (layoutMode != 1) {
                        graphics.setColor(9670800);
                        graphics.fillRect(listWidth + 9, listY + 10, 22, 20);
                        graphics.setColor(16777215);
                        graphics.fillRect(listWidth + 9, listY + 10 + (fill != 0 ? 20 - fill : 0), 22, fill != 0 ? fill : 20);
                        graphics.drawImage(Screen.pressedKey == 10 ? beanButtonAlt : beanButton, listWidth, listY, 0);
                        Fonts.fontCount.drawText(graphics, new StringBuffer().append(beanCount).toString(), listWidth + 20, listY + 15, 2);
                    } else if (layoutMode == 1) {
                        graphics.drawImage(Screen.pressedKey == 10 ? imgSkill2 : backgroundImage2, listStartX + listWidth - 1, listY - 1, 0);
                        BubbleRenderer.draw(graphics, 542, listStartX + listWidth + 3, listY + 3, 0, 0);
                        Fonts.fontSmall.drawText(graphics, new StringBuffer().append(beanCount).toString(), listStartX + listWidth + 22, listY + 13, 1);
                        if (elapsed < 10000L) {
                            graphics.setColor(2721889);
                            int cover = (int) (elapsed * 20L / 10000L);
                            graphics.fillRect(listStartX + listWidth + 3, listY + 3 + cover, 20, 20 - cover);
                        }
                    }
                } else if (layoutMode != 1) {
                    graphics.setColor(9670800);
                    graphics.fillRect(listWidth + 9, listY + 10 - 6, 22, 20);
                    graphics.setColor(16777215);
                    graphics.fillRect(listWidth + 9, listY + 10 + (fill != 0 ? 20 - fill : 0) - 6, 22, fill != 0 ? fill : 20);
                    graphics.drawImage(Screen.pressedKey == 10 ? beanButtonAlt : beanButton, listWidth, listY - 6, 0);
                    Fonts.fontCount.drawText(graphics, new StringBuffer().append(beanCount).toString(), listWidth + 20, listY + 15 - 6, 2);
                } else {
                    graphics.setColor(9670800);
                    graphics.fillRect(listWidth + 10, listY + 10 - 6, 20, 18);
                    graphics.setColor(16777215);
                    graphics.fillRect(listWidth + 10, listY + 10 + (fill != 0 ? 20 - fill : 0) - 6, 20, fill != 0 ? fill : 18);
                    graphics.drawImage(Screen.pressedKey == 10 ? beanButtonAnalogAlt : beanButtonAnalog, listWidth + 20, listY + 20 - 6, 3);
                    Fonts.fontCount.drawText(graphics, new StringBuffer().append(beanCount).toString(), listWidth + 20, listY + 15 - 6, 2);
                }
            }
            if (menuOpen) {
                Skill[] slots = Game.touchMode ? barB : skillSlots;
                if (!Game.touchMode) {
                    graphics.setColor(11152401);
                    graphics.fillRect(listStartX + listWidth + 2, listY - 10 + 6, 20, 10);
                    Fonts.fontText.drawText(graphics, "*", listStartX + listWidth + 12, listY - 8 + 6, 2);
                }
                // Without touch the count comes from the array, so skillSlots may hold no more
                // than the five key labels or the itemX and itemY entries.
                int slotCount = Game.touchMode ? hotkeyCount : slots.length;
                for (int index = 0; index < slotCount; index++) {
                    if (!Game.touchMode) {
                        // Key labels depend on the keyboard layout
                        String[] keyLabels = Language.hasFullKeyboard ? new String[]{"Q", "W", "E", "R", "T"}
                                : new String[]{"7", "8", "9", "1", "3"};
                        graphics.setColor(11152401);
                        graphics.fillRect(listStartX + itemX[index] + 2, itemY[index] - 10 + 8, 20, 10);
                        Fonts.fontText.drawText(graphics, keyLabels[index], listStartX + itemX[index] + 12, itemY[index] - 10 + 6, 2);
                    }
                    Skill skill;
                    if ((skill = slots[index]) != Player.getLocalPlayer().selectedSkill) {
                        graphics.drawImage(backgroundImage2, listStartX + itemX[index] - 1, itemY[index] - 1, 0);
                    }
                    if (skill != null) {
                        if (skill == Player.getLocalPlayer().selectedSkill) {
                            graphics.drawImage(imgSkill2, listStartX + itemX[index] - 1, itemY[index] - 1, 0);
                            if (Game.touchMode) {
                                graphics.drawImage(Mob.markerImage, 0, 12, 9, 6, 0, listStartX + itemX[index] + 8, itemY[index] - 7, 0);
                            }
                        }
                        int iconX = listStartX + itemX[index] + 13;
                        int iconY = itemY[index] + 13;
                        BubbleRenderer.draw(graphics, skill.template.iconId, iconX, iconY, 0, Anchor.DEFAULT);
                        long sinceUse;
                        if ((sinceUse = System.currentTimeMillis() - skill.lastUseTime) < skill.cooldown) {
                            // Cooldown shade shrinks as the skill recharges
                            graphics.setColor(2721889);
                            if (skill.flashing && Game.tickCount % 6 > 2) {
                                graphics.setColor(876862);
                            }
                            int cover = (int) (sinceUse * 20L / skill.cooldown);
                            graphics.fillRect(iconX - 10, iconY - 10 + cover, 20, 20 - cover);
                        } else {
                            skill.flashing = false;
                        }
                        if (index == activeId && Game.tickCount % 10 > 5 || index == hoverHotkey) {
                            graphics.drawImage(Pickup.flareImage, listStartX + itemX[index] + 13, itemY[index] + 14, 3);
                        }
                    }
                }
            }
            // Direction buttons and the aimer show only when layoutMode is not 0 and the player
            // is not in mode 14.
            if (layoutMode != 0 && Player.getLocalPlayer().mode != 14) {
                graphics.drawImage(Screen.pressedKey == 5 ? fireButtonAlt : fireButton, effectX + 20, effectY + 20, 3);
                actionBar.draw(graphics);
                graphics.drawImage(Screen.pressedKey == 13 ? portraitFrameAlt : frameImage, iconX2 + 20, bottomY + 20, 3);
            }
        }
    }

    public static final void addFloatingText(String text, int x, int y, int direction, int ticks) {
        int slot = -1;
        for (int index = 0; index < 5; index++) {
            if (buffValues[index] == -1) {
                slot = index;
                break;
            }
        }
        if (slot != -1) {
            cooldowns[slot] = ticks;
            paramNames[slot] = text;
            buffTimers[slot] = x;
            buffDurations[slot] = y;
            buffStrengths[slot] = 0;
            buffStepTicks[slot] = direction < 0 ? -5 : 5;
            buffValues[slot] = 0;
            buffAges[slot] = 0;
            buffMaxTicks[slot] = 10;
            // Stagger texts that would otherwise overlap
            for (int index = 0; index < 5; index++) {
                if (buffValues[index] != -1 && slot != index && buffStepTicks[slot] < 0 && MathUtil.abs(buffTimers[slot] - buffTimers[index]) <= 20 && buffMaxTicks[slot] == buffMaxTicks[index]) {
                    buffMaxTicks[slot] += 10;
                }
            }
        }
    }

    public static final boolean tryAddEffect(int x, int y, int speed) {
        int slot;
        if ( chargePhases[0] == -1) slot=0;
        else slot=1;

        if( chargePhases[slot] == -1 ){
            chargePhases[slot] = 0;
            chargeSpeeds[slot] = speed;
            arrowX[slot] = x;
            arrowY[slot] = y;
            return true;
        }
        return false;
    }

    private static void drawEffects(GameGraphics graphics) {
        for (int i = 0; i < 2; i++) {
            if (chargePhases[i] == -1)
                continue;
            if ( chargeSpeeds[i] == 1 )
                graphics.drawImage(effectImages[chargeFrames[i]], arrowX[i], arrowY[i], 3);
            else
                graphics.drawRegion(effectImages[chargeFrames[i]], 0, 0, GameGraphics.getWidth(effectImages[chargeFrames[i]]), GameGraphics.getHeight(effectImages[chargeFrames[i]]), 2, arrowX[i], arrowY[i], 3);        
        }
    }

    private static boolean isInputBlocked() {
        if ((!Game.paused && Game.currentScreen != GameScreen.getInstance())
                || !Game.loggedIn
                || Dialog.getInstance().visible) 
            return true;
        
        if (MenuHelper.busy) 
            return true;
        
        if (( Game.popup != null || DialogManager.activeDialog !=null))
            return true;
        
        if (( Game.menuPanel.active || Game.menuScreen.active))
            return true;
        
        return false;
    }

    public static void layoutPanel(int width, int height) {
        if (Game.width == 128 || Game.height <= 208) {
            width = 126;
            height = 160;
        }
        panelWidth = width;
        panelHeight = height;
        chatScroll = centerX - width / 2;
        panelY = centerY - height / 2;

        if (Game.loggedIn) {
            if (Game.height <= 240)
                panelY = panelY - 10;
            
            if (Game.loggedIn && !Game.menuOpen && Game.currentScreen instanceof GameScreen) {
                panelWidth = 310;
                chatScroll = screenWidth / 2 - panelWidth / 2;
            }
        }

        if (panelY < -10)
            panelY = -10;
        
        if (Game.height > 208 && panelY < 0)
            panelY = 0;
        
        if (Game.height == 208 && panelY < 10)
            panelY = 10;
    }

    public static void reloadData() {
        GameConstants.init();
    }

    public static int getSelectedItemIndex() {
        int ret;
        if (Player.getInstance().selectedItem == null) {
            ret = -1;
        } else {
            ret = expTable2[(Player.getInstance()).selectedItem.index];
        }
        return ret;
    }

    public static byte getSelectedItemCode() {
        byte ret = 0;
        if (Player.getInstance().selectedItem == null) {
            ret = -1;
        } else {
            int cnt = GameScreen.expTable.length;
            if ((Player.getInstance()).selectedItem.index <= cnt - 1) {
                ret = (byte) GameScreen.expTable[(Player.getInstance()).selectedItem.index];
            }
        }
        return ret;
    }

    public final void onEvent(String text, String data) {
        Dialog.getInstance().visible = false;

        if (data.equals(Strings.globalChannel)) {
            if (GameScreen.focusedEntity.talkerId != Player.getInstance().id) {
                Network.getInstance().sendWhisper(text, GameScreen.focusedEntity.talkerId);
            }
            return;
        }

        if (!text.equals("")) {
            if (text.equals("pingABCD")) {
                Network.getInstance().closeSession();
                Network.getInstance().openSession();
                loaded = !loaded;
            }
            if (text.equals("icon")) {
                MathUtil.showIcons = !MathUtil.showIcons;
            }
            if (text.equals("big")) {
                MathUtil.largeText = !MathUtil.largeText;
            }
            Network network = Network.getInstance();

            if (!AutoHelper.handleChatCommand(text)
                    || !BotCommands.handleCommand(text)) {
                PacketStream outPacket = null;
                try {
                    new StringBuffer("Send chat ").append(text);
                    MathUtil.trace();
                    outPacket = new PacketStream((byte) 44);
                    outPacket.getWriter().writeUTF(text);
                    network.connection.sendData(outPacket);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    outPacket.close();
                }
            }
        }
    }

    public final void reset() {
    }

    public final void readItemList(PacketStream stream) {
        MenuHelper.beginLoading();
        try {
            int cnt = stream.getReader().readByte();
            itemIds = new int[cnt];
            itemLevels = new int[itemIds.length];
            itemCounts = new int[itemIds.length];
            itemSlots = new int[itemIds.length];
            itemValues = new int[itemIds.length];
            itemNames = new String[itemIds.length];
            itemExtras = new int[itemIds.length];
            descriptions = new String[itemIds.length];

            for (int i = 0; i < itemIds.length; i++) {
                itemIds[i] = stream.getReader().readByte();
                itemLevels[i] = stream.getReader().readByte(); 
                itemCounts[i] = stream.getReader().readByte();
                itemSlots[i] = stream.getReader().readByte();
                int flag = stream.getReader().readByte();
                if (flag == 1) {
                    itemNames[i] = stream.getReader().readUTF();
                    itemValues[i] = stream.getReader().readInt();
                    descriptions[i] = stream.getReader().readUTF();
                    itemExtras[i] = stream.getReader().readInt();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Game.menuScreen.openZoneList();
        Game.menuScreen.reset2();
    }

    private void showDialog(String msg, MenuButton btn1, MenuButton btn2) {
        activeCommand = new ChatPanel();
        activeCommand.show(msg, btn1, btn2);
    }

    public final void onMenuAction(int reason, String name, byte type) {
        Player player;
        if ((player = findUnitById(reason)) != null) {
            if (type == 3) {
                showDialog(name, new MenuButton(Strings.yesText, 2000, player),
                        new MenuButton(Strings.noText, 2009, player));
            }
            if (type == 4) {
                showDialog(name, new MenuButton(Strings.yesText, 2005, player),
                        new MenuButton(Strings.noText, 2009, player));
            }
        }
    }
    
    public final void showConfirm(int monsterId) {
        Player player;
        if ((player = findUnitById(monsterId)) != null) {
            showDialog(new StringBuffer().append(player.name).append(Strings.suffix).toString(), new MenuButton(
                            Strings.okText, 11114, player),
                    new MenuButton(Strings.cancelText, 2009, player));
        }
    }

    public static void assignSkillSlot(int playerId, byte slotIndex) {
        if (GameScreen.eventQueue.size() == 0) {
            Network.getInstance().sendCommand((byte) 2, slotIndex);
            MathUtil.trace();
        } else if (playerId == (Player.getInstance()).id) {
            MathUtil.trace();
            if (Player.getInstance().canUseSkillSlot(slotIndex)) {
                MathUtil.trace();
                for (int n = 0; n < GameScreen.eventQueue.size(); n++) {
                    ByteIntPair itemPair = null;
                    
                    itemPair = (ByteIntPair) GameScreen.eventQueue.elementAt(n);

                    if (itemPair != null) {
                        if (itemPair.byteValue == slotIndex) {
                            MathUtil.trace();
                            (Player.getInstance()).pendingValue = itemPair.intValue;
                        }
                    }
                }
            } else if (!(Player.getInstance()).canUseSkillSlot(
                    slotIndex)) {
                MathUtil.trace();
                Network.getInstance().sendCommand((byte) 2, slotIndex);
            }
        } else {
            MathUtil.trace();
            if (findUnitById(playerId) != null) {
                if ((findUnitById(playerId))
                        .canUseSkillSlot(slotIndex)) {
                    MathUtil.trace();
                    for (int n = 0; n < GameScreen.eventQueue.size(); n++) {
                        ByteIntPair itemPair = null;
                        
                        itemPair = (ByteIntPair) GameScreen.eventQueue.elementAt(n);
                        if (itemPair != null) {
                            if (itemPair.byteValue == slotIndex) {
                                MathUtil.trace();
                                (findUnitById(playerId)).pendingValue = itemPair.intValue;
                            }
                        }
                    }
                } else if (!(findUnitById(playerId))
                        .canUseSkillSlot(slotIndex)) {
                    MathUtil.trace();
                    Network.getInstance().sendCommand((byte) 2, slotIndex);
                }
            }
        }
    }

    public final void onCommand(int action, Object data) {
        (new StringBuffer()).append("PERFORM WITH ID GameScr = ").append(action);
        MathUtil.trace();
        switch (action) {
        case 1:
            Game.closeMenu();
            return;
        case 2:
            Game.menuPanel.active = false;
            return;
        case 2000:
            activeCommand = null;
            if ((Player) data == null) {
                Network.getInstance().sendRequest((byte) 1, (byte) 3, -1);
            } else {
                Network.getInstance().sendRequest((byte) 1, (byte) 3,
                        ((Player) data).id);
                Network.getInstance().refreshList();
            }
            return;
        case 2005:
            Game.closeMenu();
            activeCommand = null;
            if ((Player) data == null) {
                Network.getInstance().sendRequest((byte) 1, (byte) 4, -1);
            } else {
                Network.getInstance().sendRequest((byte) 1, (byte) 4,
                        ((Player) data).id);
            }
            return;
        case 2006:
            Game.closeMenu();
            Network.getInstance().sendRequest((byte) 2, (byte) 4,
                    Player.getInstance().targetPlayer.id);
            return;
        case 2009:
            activeCommand = null;
            return;
        case 12006:
            break;
        case 110391:
            Network.getInstance().sendAnswer((byte) 0,
                    Player.getInstance().targetPlayer.id, -1, -1);
            return;
        case 11002:
            Game.menuScreen.resetAndRestore();
            return;
        case 110001:
        case 11000:
            Game.menuScreen.openTabMenu();
            Game.menuScreen.reset2();
            return;
        case 110004:
            Game.menuPanel.active = false;
            return;
        case 12001:
            Game.closeMenu();
            return;
        case 2007:
            Game.closeMenu();
            break;
        case 110382:
            Network.getInstance().confirm();
            return;
        case 110383:
            Network.getInstance().cancel();
            return;
        case 11001:
            Player.getInstance().clearSelectedItem();
            return;
        case 2001:
            Game.closeMenu();
            return;
        case 12000:
            Network.getInstance().sendRequest((byte) 1, 
                    (byte) - 1,
                    null);
            return;
        case 2003:
            Game.closeMenu();
            MenuHelper.hideMenu();
            Network.getInstance().sendRequest((byte) 0, (byte) 3,
                    Player.getInstance().targetPlayer.id);
            return;
        case 2004:
            Game.closeMenu();
            Network.getInstance().sendRequest((byte) 0, (byte) 4,
                    Player.getInstance().targetPlayer.id);
            return;

        case 11113:
            {
                Player p;
                if ((p = (Player) data) != null) {
                    Network.getInstance().sendAnswer((byte) 0,  p.id, (byte) -1, -1);
                }
                return;
            }

        case 888351:
            Network.getInstance().sendAction((byte) 5);
            Game.closeMenu();
            return;

        case 11112:
            Network.getInstance().sendRequest((byte) 1,
                    ((Player) data).id);
            return;

        case 11059:
            trySkillDeferred(barB[this.activeId],
                    false);
            pendingMenu = null;
            return;
        case 8002:
            updateMovement(true);
            Game.refreshView();
            Game.refreshHud();
            return;

        case 11067:
            if (GameConstants.mode != 0) {
                Network.getInstance().sendSelection(0);
                MenuHelper.hideMenu();
            } else {
                messageBox.showText(Strings.noItemText, 0);
            }
            return;
        case 12003:
            Pair pair = (Pair) data;
            Game.closeMenu();
            Network.getInstance().sendAnswer((byte) 2, -1, pair.x, pair.y);
            activeCommand = null;
            return;
        case 11111:
            if (Player.getInstance().targetPlayer == null) {
                return;
            }
            MenuHelper.hideMenu();
            // The target menu is built only once, when entryList is still empty.
            if (Game.menuScreen.entryList.size() <= 0) {
                buildActionMenu();
            }
            Game.menuScreen.openSubMenu(Player.getInstance().targetPlayer);
            Game.menuScreen.reset2();
            Network.getInstance().requestPlayerInfo(Player.getInstance().targetPlayer.id);
            Network.getInstance().requestPlayerStats(Player.getInstance().targetPlayer.id);
            return;
        case 11115:
            {
                if (Player.getInstance().targetPlayer == null) {
                    return;
                }

                MenuHelper.hideMenu();

                Network network = Network.getInstance();
                int targetId = Player.getInstance().targetPlayer.id;
                short targetLevel = (short) Player.getInstance().targetPlayer.level;
                PacketStream outPacket = null;
                try {
                    (outPacket = new PacketStream((byte) -30)).getWriter().writeByte(64);
                    outPacket.getWriter().writeInt(targetId);
                    outPacket.getWriter().writeShort(targetLevel);
                    network.connection.sendData(outPacket);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    outPacket.close();
                }
                return;
            }
        case 12002:
            Game.closeMenu();
            Pair pair2 = (Pair) data;
            Network.getInstance().sendAnswer((byte) 1, -1, pair2.x, 
                    pair2.y);
            activeCommand = null;
            return;
        case 12004:
            trySkillDeferred((Skill) data, true);
            return;
        case 11057:
            EffectTypes.effect2Out.removeAllElements();
            EffectTypes.effect2.removeAllElements();
            Callback mi;
            if ((mi = (Callback) data).actionCode == 0) {
                Network.getInstance().sendItemRequest(
                        (short) mi.item.itemId,
                        (byte) Game.menuPanel.tabIndex);
            } else if (Game.menuPanel.tabIndex == 0) {
                Network.getInstance().sendUse(mi.actionCode);
            }
            return;
        case 12005:
            if (Game.tutorial == null) {
                Game.tutorial = new Tutorial();
            }
            Game.tutorial.start();
            Game.closeMenu();
            return;
        case 11121:
            {
                Object[] objects;
                Skill skill = (Skill) (objects = (Object[]) data)[0];
                int pos = Integer.parseInt((String) objects[1]);
                for (int i = 0; i < skillSlots.length; i++) {
                    if (skillSlots[i] == skill)
                        skillSlots[i] = null;
                }
                skillSlots[pos] = skill;
                saveBarA();
                return;
            }
        case 11120:
            {
                Object[] obj;
                Skill skill = (Skill) (obj = (Object[]) data)[0];

                int pos = Integer.parseInt((String) obj[1]);
                for (int i = 0; i < barB.length; i++)
                    if (barB[i] == skill)
                        barB[i] = null;
                barB[pos] = skill;
                saveBarB();
                return;
            }
        case 11038:
            ItemList list;
            (list = new ItemList("")).addElement(new MenuButton(
                    Strings.menuLabels[1], 110381));
            list.addElement(new MenuButton(Strings.menuLabels[2], 110382));
            list.addElement(new MenuButton(Strings.menuLabels[3], 110383));
            Game.menu.showMenu(list);
            return;
        case 11114:
            activeCommand = null;
            Player player = (Player) data;
            if (player == null) {
                return;
            }

            Network.getInstance().sendAnswer((byte) 1, player.id, (byte) -1, -1);
            return;
        default:
            return;
        }
        GameMidlet.instance.exit();
    }

    public final void setDigits(String life, String id) {
        digits = new int[life.length()];
        digitOffsets = new int[life.length()];
        digitScales = new int[life.length()];
        digitColors = new int[life.length()];
        digitAlphas = new int[life.length()];

        for (int n = 0; n < life.length(); n++) {
            digits[n] = Short.parseShort(life.substring(n, n + 1));
            digitOffsets[n] = MathUtil.randomInt(0, 11);
            digitScales[n] = 1;
            digitAlphas[n] = 0;
        }

        displayHeight = 100;
        scrollPos = 0;
        caption = id;
        animStartTime = ImageLoader2.now();
    }

    public final void addChatLine(String text) {
        if (!scrolling) {
            maxWidth = Fonts.smallFont.stringWidth(text);
            scrollWidth = Game.width;
            scrolling = true;
        }
        if (text.startsWith("!")) {
            text = text.substring(1, text.length());
            autoMode = true;
        }

        if (text.startsWith("BOSS")) {
            AutoHelper.recentBosses.addElement(new BossSpawnInfo(text));
            if (AutoHelper.recentBosses.size() > 5) {
                AutoHelper.recentBosses.removeElementAt(0);
            }
        }

        chatLines.addElement(text);
    }

    public final void setMessage(String msg) {
        footerText = msg;
        footerLines = Fonts.wrapFont.wrap(footerText, 500);
    }

    private static boolean canShowBanner() {
        return (GameConstants.isEnabled() && bannerInfo.flag == 0);
    }

    private static void drawBanner(GameGraphics graphics, int x, int width) {
        if (bannerInfo == null || hudHidden 
                || bannerMode != 1 || Game.menuScreen.active 
                || !canShowBanner())
            return;

        if (width < (bannerBar.width + (bannerSegment.width << 2)))
            width = bannerBar.width + (bannerSegment.width << 2);
        
        if (x > Game.width - width / 2)
            x = Game.width - width / 2;
        
        if (x < (GameGraphics.getWidth(borderImage) + width / 2 + 10))
            x = GameGraphics.getWidth(borderImage) + width / 2 + 10;

        int borderHeight = bannerSegment.frameHeight;
        int bannerY = borderHeight + GameGraphics.getHeight(imgCharLife) / 2 + 2;
        
        int centerBarWidth = bannerBar.width;

        int len = width / 2 - centerBarWidth / 2;
        int startX = x - width / 2;
        int midX = x + centerBarWidth / 2;
        int edgeWidth = len - bannerSegment.width;
        int edgeCount = edgeWidth / bannerSegment.width;

        if (edgeWidth % bannerSegment.width > 0)
            edgeCount++;
        
        for (int i = 0; i < edgeCount; i++) {
            if (i < edgeCount - 1) {
                bannerSegment.drawFrame(1, 
                        startX + bannerSegment.width + i * bannerSegment.width, 
                        3, 0, 0, graphics);
            } else {
                bannerSegment.drawFrame(1, startX + edgeWidth, 3, 0, 0, graphics);
            }
            if (i < edgeCount - 1) {
                bannerSegment.drawFrame(1, 
                        midX + i * bannerSegment.width, 3, 0, 0, graphics);
            } else {
                bannerSegment.drawFrame(1, 
                        midX + edgeWidth - bannerSegment.width, 3, 0, 0, graphics);
            }
        }

        bannerSegment.drawFrame(0, startX, 3, 2, 0, graphics);
        
        bannerSegment.drawFrame(0, midX + edgeWidth, 3, 0, 0, graphics);

        int rightFillWidth;
        int leftFillWidth;
        int startFrame;
        int endFrame;
        
        if (bannerInfo.current > 0) {
            startFrame = 2;
            endFrame = 3;

            if (bannerInfo.leftIcon == 4) {
                startFrame = 4;
                endFrame = 5;
            }

            if ((leftFillWidth = bannerInfo.current * len / bannerInfo.max) < 0)
                leftFillWidth = 0;

            if (leftFillWidth > len)
                leftFillWidth = len;

            // The left fill grows from the centre bar outward, so it starts at startX + len -
            // leftFillWidth. The right fill below starts at midX and grows to the right.
            graphics.fillBar(startX + len - leftFillWidth, 
                    3, leftFillWidth, borderHeight);

            for (int i = 0; i < edgeCount; i++) {
                if (i < edgeCount - 1) {
                    bannerSegment.drawFrame(endFrame, 
                            startX + bannerSegment.width + i * bannerSegment.width, 
                            3, 0, 0, graphics);
                } else {
                    bannerSegment.drawFrame(endFrame, 
                            startX + edgeWidth, 3, 0, 0, graphics);
                }
            }

            bannerSegment.drawFrame(startFrame, startX, 3, 2, 0, graphics);

            Game.drawOverlay(graphics);
        }

        if (bannerInfo.secondary > 0) {
            startFrame = 2;
            endFrame = 3;

            if (bannerInfo.rightIcon == 4) {
                startFrame = 4;
                endFrame = 5;
            }

            if ((rightFillWidth = bannerInfo.secondary * len  / bannerInfo.max) < 0) 
                rightFillWidth = 0;

            if (rightFillWidth > len) 
                rightFillWidth = len;

            graphics.fillBar(midX, 3, rightFillWidth, borderHeight);

            for (int i = 0; i < edgeCount; i++) {
                if (i < edgeCount - 1) {
                    bannerSegment.drawFrame(endFrame, 
                            midX + i * bannerSegment.width, 3, 0, 0, graphics);
                } else {
                    bannerSegment.drawFrame(endFrame, 
                            midX + edgeWidth - bannerSegment.width, 3, 0, 0, graphics);
                }
            }

            bannerSegment.drawFrame(startFrame, 
                    midX + edgeWidth, 3, 0, 0, graphics);

            Game.drawOverlay(graphics);
        }

        bannerBar.drawFrame(0, x - centerBarWidth / 2, 0, 0, 0, graphics);
        String levelText = ImageLoader2.formatValue(bannerInfo.leftValue, bannerInfo.rightValue);
        Fonts.bodyFont.drawString(graphics, levelText, x + 1, 
                0 + bannerBar.frameHeight / 2 
                - Fonts.lineFont.getHeight() / 2, 2);

        MenuScreen.fontByStyle(bannerInfo.leftIcon).drawLabel(graphics, bannerInfo.leftLabel, x - 5, 
                bannerY + 5, 1, Fonts.labelFont);
        
        MenuScreen.fontByStyle(bannerInfo.rightIcon).drawLabel(graphics, bannerInfo.rightLabel, x + 5, 
                bannerY + 5, 0, Fonts.labelFont);

        if (bannerInfo.flag != 0) {
            int offset = 0 + borderHeight / 2 - 2;

            Fonts.countFont.drawString(graphics, new StringBuffer().append(bannerInfo.current).toString(), 
                    startX + len / 2, offset, 2);

            Fonts.countFont.drawString(graphics, new StringBuffer().append(bannerInfo.secondary).toString(), 
                    midX + len / 2, offset, 2);
        }

        graphics.drawImage(bannerCap, x, 0 + bannerBar.frameHeight + 2, 3);

        if (bannerInfo.flag == 0)
            drawBannerTicks(graphics, bannerInfo.segments, 
                    bannerInfo.filledLeft, x - 13, bannerInfo.filledRight, x + 13, bannerY);
    }

    private static void drawBannerTicks(GameGraphics graphics, int tickCount, int leftFill, int bottomLeftX, int rightFill,
            int bottomRightX, int tickY) {
        if (imgCharLife != null) {
            int frameHeight;
            // imgCharLife holds two stacked frames, each half its height. Frame 1 marks a filled
            // tick. Ticks are spaced one frame height plus 1 px apart, leftward from bottomLeftX
            // and rightward from bottomRightX. tickY is used as the y coordinate.
            int tickStep = (frameHeight = GameGraphics.getHeight(imgCharLife) / 2) + 1;

            int i;
            for (i = 0; i < tickCount; ++i) {
                int frame = (i < leftFill) ? 1 : 0;
                graphics.drawRegion(imgCharLife, 0, frame * frameHeight,
                        GameGraphics.getWidth(imgCharLife), frameHeight, 0, 
                        bottomLeftX - i * tickStep, 
                        tickY, 3);
            }

            for (i = 0; i < tickCount; ++i) {
                int frame = (i < rightFill) ? 1 : 0;
                graphics.drawRegion(imgCharLife, 0, frame * frameHeight, 
                        GameGraphics.getWidth(imgCharLife), frameHeight, 0, 
                        bottomRightX + i * tickStep, tickY, 3);
            }
        }
    }

    public static void queueEffect(int id, int x, int y, int a, int b, int c, int d, short delay, EffectFrame[] frame) {
        Sprite event = new Sprite(id, x, y, a, b, c, d, delay, frame);
        dispatchEffect(event);
    }

    public static void queueUnitEffect(int id, int x, int y, Player player, EffectFrame frame, int terrain, short delay, short d3) {
        Sprite event = new Sprite(id, x, y, player.getHeight(), frame, terrain, delay, d3);
        dispatchEffect(event);
    }

    private static void dispatchEffect(Sprite event) {
        if (event.layer == 0) {
            SpriteLayer.addToHigh(event);
        } else if (event.layer == 1) {
            SpriteLayer.addToMid(event);
        } else if (event.layer == 2) {
            SpriteLayer.addToMid2(event);
        } else {
            SpriteLayer.addToLow(event);
        }
    }

    private static void drawHealthBar(GameGraphics graphics) {
        graphics.setColor(8421504); // #808080

        graphics.fillRect(0, Game.height - 2, Game.width, 2);
        int x = (int) (Player.getInstance().hpRatio * Game.width / 10000L);
        graphics.setColor(16777215); // #FFFFFF
        graphics.fillRect(0, Game.height - 2, x, 2);
        graphics.setColor(0); // #000000

        int segmentSize = Game.width / 10;

        for (int n = 1; n < 10; n++) {
            graphics.fillRect(n * segmentSize, Game.height - 2, 1, 2);
        }
    }

    // Names the menu screens call these by.
    public static void prepare() { getInstance(); }

    public static void refreshState() { getInstance(); }

    public static boolean hasLeaderboardRewardsContent() { return isFirstTier(); }

    public static boolean hasNewPlayerContent() { return isSecondTier(); }

    public static void openTouch(ItemFilter selector) { buildSlotMenu(selector); }

    public static void open(ItemFilter selector) { buildSlotMenuSimple(selector); }

    public static void drawBackground(GameGraphics g) { drawBackdrop(g); }

    public static void drawOverlay(GameGraphics g) { drawIntroBackground(g); }
}
