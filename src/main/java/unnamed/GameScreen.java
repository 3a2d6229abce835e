package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameScreen extends Screen
        implements Listener {

    private boolean clickPending;
    private long lastFrame;
    private long deltaTime;
    public static boolean hudHidden = false;
    public static boolean chatOpen = false;
    public static GameScreen instance;
    public static int screenWidth;
    public static int areaHeight;
    public static int centerX;
    private static int hudRow;
    private static int baseTileRow;
    public static int hudTop;
    private static int bottomBarY;
    private static int centerY;
    public static int mainButtonX;
    public static int cellWidth;
    public static int cameraX;
    public static int cameraY;
    private static int cameraVelX;
    private static int cameraVelY;
    private static int cameraAccX;
    private static int cameraAccY;
    public static int cameraStartX;
    public static int cameraStartY;
    public static int maxCameraX;
    private static int maxCameraY;
    public static int firstCol;
    public static int firstRow;
    public static int lastCol;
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
    public static ItemList chatLog;//vFriend
    public static ItemList imageBankB;//vEnemies
    public static ItemList unitList;//vCharInMap
    public static ItemList effectList;//vItemMap
    private static ItemList menuList;//vMobAttack
    public static ItemList projectileList;//vMob
    public static ItemList chatList;//vNpc
    public static ItemList eventQueue;//vFlag
    public static TemplateData[] templates;
    public SlotData[] slots;

    private static ScrollController activeCursor;
    private static ScrollController mapRendererB;

    public static int sessionTickCounter;
    public static boolean menuOpen = false;
    public static Player net;

    public static long timestamps[];
    private int attackCooldown = 0;
    public int[] itemIds;
    public int[] itemLevels;
    public int[] itemCounts;
    public int[] itemSlots;
    public int[] itemValues;
    public int[] itemExtras;
    public String[] itemNames;
    public String[] descriptions;
    public int energyLevel;
    public static int[] expTable;
    public static int[] expTable2;
    public static Image imgStat;
    public static Image imgLineColor20;
    public static Image imgLineColor21;
    public static Image iconImage;
    public static Image imgLineColor00;
    public static Image imgLineColor01;
    public static Image imgLineColor02;
    public static byte dataVersion;
    public static byte mapVersion;
    public static byte skillVersion;
    public static byte itemVersion;
    public static byte effectVersion;
    public static byte arrowVersion;
    public static byte dartVersion;
    public static byte monsterVersion;
    private static Image markerImage;
    private static Image markerImageAlt;
    public static Image background;
    private static Image frameImage;
    private static Image portraitFrameAlt;
    public static Image backgroundImage2;
    public static Image imgSkill2;
    private static Image barLeft;
    private static Image barLeftAlt;
    private static Image barRight;
    private static Image barRightAlt;
    private static Image slotBottom;
    private static Image slotBottomAlt;
    public static Image frameImage2;
    public static Image imgBtnFocus;
    public static Image imgBtn2;
    public static Image imgBtnFocus2;
    public static Image cursorImage;
    public static Image analogImage2;
    public static byte viewMode;
    public static SpeechBubbleManager messageBox;
    public static SpeechBubbleManager focusedEntity;
    private static Image barBackground;
    private static Image hudIconLeft;
    private static Image barOverlayImage;
    public static Image imgMpBar;
    private static Image hudIconRight;
    private static Image barImage;
    public static Image imgMpLost;
    public static Image imgTmRed;
    public static Image cursorImage2;
    public static Image imgTmGray;
    public static Image imgTmBlue;
    public Mob activeSkill;
    public TrainingQueueItem chatState;
    private int lastTouchX;
    public static int drawCounter;
    private static main.Aimer actionBar;
    public static int layoutMode;
    public static Skill[] skillSlots;
    public static Skill[] barB;
    public MenuButton headerButton;
    private static int buttonSpacing;
    public static long lastTick;
    public boolean dragging;
    private boolean dragMoved;
    private int dragPrevX;
    private int dragPrevY;
    private int dragOriginX;
    private int dragOriginY;
    private int dragFrames;
    private boolean pendingSelect;
    public long clickStartMillis;
    boolean fireRequested;
    private boolean onGround;
    private int pendingAction;
    private int targetY;
    private int clickOffsetX;
    private int clickOffsetY;
    public static boolean showHint;
    private long lastCheckMillis;
    private long lastCheckTime;
    public int actionState2;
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
    private boolean dialogPending;
    public int moveCount;
    public int warpX;
    public int scrollLimitY;
    public int hintCount;
    public int overlayTimer;
    private static int frameTick;
    public static boolean autoFightEnabled;
    public static boolean autoMoveEnabled;
    public static boolean autoPaused;
    private int autoTimer;
    private int hotkeyCount = 0;
    private int activeId = -1;
    private Skill selectedSkill;
    public String chatPrompt;
    private boolean shouldClose;
    private int actionState;
    private int hoverHotkey = -1;
    private static long startTimeMillis;
    private static long animStartTime;
    private static int secondCounter;
    private int animFrame = 0;
    public static int bannerMode;
    public static Image imgNut;
    public static Image imgNutFocus;
    public int[] charHighlight;
    public static Image imgSwitchOn;

    public String chatText;
    private static int charWidth;
    public static boolean gameActive;
    public static int hintTimer;
    private static int[] dirX;
    private static int[] dirY;
    public static ItemList menuItems;
    private int actionCooldown = 0;
    public static Image imgArrow3;
    private static int topY;
    private static int iconX;
    private static int iconStep;
    private static int effectX;
    private static int effectY;
    public static int listWidth;
    public static int listY;
    private static int iconX2;
    private static int bottomY;
    private static int[] hotkeyX;
    private static int[] hotkeyY;
    private static int listStartX;
    private static int listStartY;

    public long displayedEnergy;
    public int energyFlashTicks;
    public boolean energyFlashing;
    public long displayedHealth;
    public int healthFlashTicks;
    public boolean healthFlashing;
    private long lastFrameTime;
    private long lastSecondTime;
    private int countdownSeconds;
    public static String[] paramNames;
    public static int[] buffTimers;
    public static int[] buffDurations;
    private static int[] buffMaxTicks;
    private static int[] buffStrengths;
    private static int[] buffStepTicks;
    public static int[] buffValues;
    public static int[] cooldowns;
    private static int[] buffAges;
    private static int[] arrowX;
    private static int[] arrowY;
    private static int[] chargePhases;
    private static int[] chargeFrames;
    private static int[] chargeSpeeds;
    private static Image[] effectImages;
    private static int barScale;
    private static int infoLeft;
    private static long barBaseTime;
    private int barWidth;
    public static int panelY;
    public static int chatScroll;

    public static int panelWidth = 140;
    public static int panelHeight = 160;
    private static int swayOffset;
    private static int swayRest;
    private static int swaySpeed;
    private static int swayForce;
    private MenuButton confirmDialog;
    public static boolean loaded = false;
    public ChatPanel activeCommand;
    private static Vector chatLines = new Vector();
    public boolean autoMode;
    private int[] digits;
    private int[] digitOffsets;
    private int[] digitScales;
    private int[] digitColors;
    private int[] digitAlphas;
    private int scrollPos;
    private String caption;
    private int displayHeight;
    private int maxWidth;
    private int scrollWidth;
    private boolean scrolling;
    public byte progressPercent;
    public boolean bossIntro;
    public int bossIntroTimer;
    public static boolean hasMessage;
    public static byte hpBarWidth;
    public static byte panelAlpha;
    private String footerText;
    private String[] footerLines;
    public EffectType[] statBars;
    private static Image imgHp;
    public static EffectStore bannerInfo;
    private static FrameStrip bannerSegment;
    private static FrameStrip bannerBar;
    private static Image bannerCap;
    private static Image imgCharLife;
    private static Image borderImage;
    private static Image headerImage;

    static {
        new ItemList("vPtMap");
        chatLog = new ItemList("vFriend");
        imageBankB = new ItemList("vEnemies");
        unitList = new ItemList("vCharInMap");
        effectList = new ItemList("vItemMap");
        menuList = new ItemList("vMobAttack");
        new ItemList("vSet");
        projectileList = new ItemList("vMob");
        chatList = new ItemList("vNpc");
        eventQueue = new ItemList("vFlag");
        activeCursor = new ScrollController();
        mapRendererB = new ScrollController();
        new ItemList("vItemUpGrade");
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
        hudIconLeft = GameMidlet.loadImage("/mainImage/panel2.png");
        barOverlayImage = GameMidlet.loadImage("/mainImage/myTexture2dHP.png");
        hudIconRight = GameMidlet.loadImage("/mainImage/SP.png");
        barImage = GameMidlet.loadImage("/mainImage/myTexture2dhpLost.png");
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
        // Outside extended mode the images assigned in this block stay null, so code drawing them
        // must be guarded by the same flag. The two arrow images here are loaded but not kept.
        if (main.Game.extendedMode) {
            GameMidlet.loadImage("/mainImage/myTexture2darrow.png");
            GameMidlet.loadImage("/mainImage/myTexture2darrow2.png");
            markerImage = GameMidlet.loadImage("/mainImage/myTexture2dchat.png");
            markerImageAlt = GameMidlet.loadImage("/mainImage/myTexture2dchat2.png");
            portraitFrameAlt = GameMidlet.loadImage("/mainImage/myTexture2dfocus2.png");
            barLeft = GameMidlet.loadImage("/mainImage/myTexture2dPea0.png");
            barLeftAlt = GameMidlet.loadImage("/mainImage/myTexture2dPea1.png");
            cursorImage = GameMidlet.loadImage("/mainImage/myTexture2danalog1.png");
            analogImage2 = GameMidlet.loadImage("/mainImage/myTexture2danalog2.png");
            barRight = GameMidlet.loadImage("/mainImage/myTexture2dPea2.png");
            barRightAlt = GameMidlet.loadImage("/mainImage/myTexture2dPea3.png");
            slotBottom = GameMidlet.loadImage("/mainImage/myTexture2dfirebtn0.png");
            slotBottomAlt = GameMidlet.loadImage("/mainImage/myTexture2dfirebtn1.png");
        }
        // Overrides the layout set above. Only a stored "analog" value of 1 selects layout 1; any
        // other value gives 0.
        layoutMode = DataStore.getInt("analog") == 1 ? 1 : 0;
        actionBar = new main.Aimer();
        byte[] dataVersionBytes = DataStore.getBytes("NRdataVersion");
        byte[] mapVersionBytes = DataStore.getBytes("NRmapVersion");
        byte[] skillVersionBytes = DataStore.getBytes("NRskillVersion");
        byte[] itemVersionBytes = DataStore.getBytes("NRitemVersion");
        // Only the first byte of each stored version record is used. A missing record leaves that
        // version at 0, and a present record must hold at least one byte or the indexing throws.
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
        // Both skill bars have ten slots. The save methods send one byte per slot, so ten bytes
        // each.
        skillSlots = new Skill[10];
        barB = new Skill[10];
        imgTrans = GameMidlet.loadImage("/bg/trans.png");
        frameTick = 0;
        imgNut = GameMidlet.loadImage("/mainImage/myTexture2dnut.png");
        imgNutFocus = GameMidlet.loadImage("/mainImage/myTexture2dnutF.png");
        gameActive = true;
        // Paired by index, dirX and dirY give the four diagonal steps (1,1), (-1,-1), (1,-1) and
        // (-1,1).
        dirX = new int[]{1, -1, 1, -1};
        dirY = new int[]{1, -1, -1, 1};
        menuItems = new ItemList("");
        imgArrow3 = GameMidlet.loadImage("/mainImage/myTexture2darrow3.png");
        buffTimers = new int[5];
        buffDurations = new int[5];
        buffStrengths = new int[5];
        buffStepTicks = new int[5];
        buffValues = new int[5];
        paramNames = new String[5];
        buffMaxTicks = new int[5];
        buffAges = new int[5];
        cooldowns = new int[8];
        // buffValues starts at -1 in every entry, while the other buff arrays start at 0.
        for (int i = 0; i < 5; i++) {
            buffValues[i] = -1;
        }
    }

    public static void loadParts() {
        DataInputStream dis = null;
        try {
            // The "NR_part" layout is a short entry count, then for each entry a byte point count.
            // That count is followed by that many points, each a short width, a byte count and a
            // byte level.
            dis = new DataInputStream(new ByteArrayInputStream(DataStore.getBytes("NR_part")));
            effects = new DataStore[dis.readShort()];
            for (int i = 0; i < effects.length; i++) {
                byte numPts = dis.readByte();
                effects[i] = new DataStore(numPts);
                for (int j = 0; j < effects[i].points.length; j++) {
                    effects[i].points[j] = new PointData();
                    effects[i].points[j].width = dis.readShort();
                    effects[i].points[j].count = dis.readByte();
                    effects[i].points[j].level = dis.readByte();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                dis.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not parsing succeeded.
        BubbleRenderer.init();
    }

    // Draws a 100 px wide bar from a left cap, repeated middle pieces and a right cap, clipped to the given width.
    public static void drawBar(Image left, Image middle, Image right, float x, float y, float width, Painter g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Clipping to the given width lets callers show a partial bar. For example, a width of 50
        // hides everything past x + 50. The height is fixed at 13 px whatever the images are.
        g.setClip((int) x, (int) y, (int) width, 13);
        for (int i = 0; i < 4; i++) {
            g.drawImage(middle, x + (i + 1) * 15, y, 0);
        }
        // The left cap is drawn after the middle pieces so it sits on top wherever they overlap
        // it.
        g.drawImage(left, x, y, 0);
        // The four pieces above end at x + 75, so this extra middle piece at x + 70 overlaps the
        // last one and fills up to x + 85, where the right cap starts. With 15 px pieces the bar
        // spans exactly x to x + 100.
        g.drawImage(middle, x + 100.0F - 30.0F, y, 0);
        g.drawImage(right, x + 100.0F - 15.0F, y, 0);
        // Restores the caller's clip; without it, later drawing stays confined to the bar
        // rectangle.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static boolean isFirstTier() {
        // Versions 53 to 62 inclusive. 63 and above belong to the second tier, and anything below
        // 53 to neither.
        return (GameConstants.version >= 53 && GameConstants.version <= 62);
    }

    public static boolean isSecondTier() {
        return (GameConstants.version >= 63);
    }

    public final void resetState() {
        Flags.dirty = false;
        if (Input.isPressed()) {
            SoundManager.stop();
        }
        Settings.soundOn = false;
        Player.cancelPendingAction = false;
        main.Game.paused = false;
        // hudHidden is only cleared further down, so the flush is skipped exactly when the HUD was
        // hidden on entry.
        if (!hudHidden) {
            Network.getInstance().flush();
        }
        if (GameConstants.isFullMode() && Sound.playing) {
            Sound.playing = false;
            super.music = null;
        }
        messageBox.enabled = true;
        focusedEntity.enabled = true;
        chatOpen = true;
        lastTouchX = 0;
        hudHidden = false;
        // The base reset runs last, after the flags above are set.
        super.resetState();
    }

    // Clears the per-map entity and effect lists.
    public static void clearCaches() {
        ClanSession.members.removeAllElements();
        unitList.removeAllElements();
        effectList.removeAllElements();
        EffectTypes.effect2.removeAllElements();
        EffectTypes.animate.removeAllElements();
        EffectTypes.effect2Out.removeAllElements();
        EffectTypes.effectFeet.removeAllElements();
        EffectTypes.effect3.removeAllElements();
        menuList.removeAllElements();
        projectileList.removeAllElements();
        chatList.removeAllElements();
        Player.getLocal().pendingEffects.removeAllElements();
    }

    /**
     * With null, the bar is rebuilt from the first ten skills in list order and saved straight
     * back. Otherwise each id is matched to the skill with that id.
     */
    public static void restoreBarB(byte slots[]) {
        MathUtil.refresh();
        // A fresh array drops every previous assignment, so an id that matches no known skill
        // leaves its slot empty.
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
            // slots may be shorter than ten but not longer, or a match below writes past the end
            // of the bar.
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
     * Same rules as restoreBarB, applied to the first bar; the default fill is saved with
     * saveBarA.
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
     * Only slots[0] is used. If its id matches no skill, the previously selected skill is kept.
     * Whatever is selected afterwards is sent to the server.
     */
    public static void selectActive(byte slots[]) {
        MathUtil.refresh();
        // A null or empty list falls back to the first skill. With no skills at all, the selection
        // is left unchanged.
        if (slots == null || slots.length == 0) {
            if (Player.getLocal().skillList.size() > 0) {
                Player.getLocal().selectedSkill = (Skill) Player.getLocal().skillList.elementAt(0);
            }
        }
        else{
            for (int i = 0; i < Player.getLocal().skillList.size(); ++i) {
                Skill skill2 = (Skill) Player.getLocal().skillList.elementAt(i);
                if (skill2.data.id == slots[0]) {
                    Player.getLocal().selectedSkill = skill2;
                    break;
                }
            }
        }

        // Reached from both branches, so the server is told the current selection even when it did
        // not change.
        if (Player.getLocal().selectedSkill != null) {
            Network.getInstance().setSkill(Player.getLocal().selectedSkill.data.id);
            Player.getLocal();
        }
    }

    protected static void buildSlotMenu(ItemFilter selector) {
        MathUtil.refresh();
        Skill skill;
        skill = Player.getLocal().findSkill(selector);
        ItemList optionsv = new ItemList("");
        // There are five slots normally and ten in extended mode. The slot index travels as a
        // string next to the skill.
        for (int i = 0; i < (main.Game.extendedMode ? 10 : 5); ++i) {
            // Labels are numbered from 1 while the payload index starts at 0.
            MenuButton opt = new MenuButton(Strings.levelPrefix + (i + 1), 11120, new Object[]{skill, String.valueOf(i)});
            // Slots that already hold a skill in barB are marked pressed.
            if (barB[i] != null) {
                opt.pressed = true;
            }
            optionsv.addElement(opt);
        }
        main.Game.menu.showMenu(optionsv);
    }

    protected static void buildSlotMenuSimple(ItemFilter selector) {
        MathUtil.refresh();
        Skill skill1;
        skill1 = Player.getLocal().findSkill(selector);
        // The chosen name array needs at least as many entries as the slot count, which is ten in
        // extended mode.
        String names[] = Language.altLanguage ? Strings.skillNamesAlt : Strings.skillNames;
        ItemList options = new ItemList("");
        for (int i = 0; i < (main.Game.extendedMode ? 10 : 5); ++i) {
            MenuButton opt = new MenuButton(names[i], 11121, new Object[]{skill1, String.valueOf(i)});
            options.addElement(opt);
        }
        main.Game.menu.showMenu(options);
    }

    private static void saveBarB() {
        // An empty slot is saved as -1, so skill ids must fit in a signed byte.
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
     * Checks the local player's own skillSlots, not the static bar of this class. A zero-length
     * array counts as filled.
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
     * Every option shares the same action code and the same callback r.
     */
    public static void buildMenu(String[] labels, Callback r) {
        ItemList options = new ItemList("");
        for (int i = 0; i < labels.length; ++i) {
            MenuButton opt = new MenuButton(labels[i], 11057, r);
            options.addElement(opt);
        }
        main.Game.menu.showMenu(options);
    }

    public static void loadEffects() {
        DataInputStream dis = null;
        try {
            // The "NR_effect" layout is a short set count. For each set follow a short that is
            // discarded and a byte frame count. Each frame is then a short effect id and two bytes
            // for start and end frame.
            dis = new DataInputStream(new ByteArrayInputStream(DataStore.getBytes("NR_effect")));
            short len = dis.readShort();
            frameSets = new FrameSet[len];
            for (int i = 0; i < frameSets.length; ++i) {
                frameSets[i] = new FrameSet();
                // The value must still be read to keep the stream aligned with the next field.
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
            try {
                dis.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadArrows() {
        DataInputStream dis = null;
        try {
            // The "NR_arrow" layout is a short count, then for each arrow a discarded short
            // followed by three shorts stored in values[0..2].
            dis = new DataInputStream(new ByteArrayInputStream(DataStore.getBytes("NR_arrow")));
            short len = dis.readShort();
            arrows = new ArrowDef[len];
            for (int i = 0; i < arrows.length; ++i) {
                arrows[i] = new ArrowDef();
                // Read only to advance past the field.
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
            try {
                dis.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
