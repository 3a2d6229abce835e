package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import main.Game;
import main.GameMidlet;

public final class MenuScreen implements Updatable, Listener {

    public boolean active;
    public int panelX;
    public int frameWidth;
    public int boxHeight;
    private int rowHeight;
    private int columnWidth;
    private int cellWidth;
    public int scrollTarget;
    public int scrollY;
    private int scrollCarry;
    private int scrollStep;
    private int maxScroll;
    private int[] savedScrolls;
    private int slideTarget;
    public int scrollX;
    private int mapOffsetX;
    private int mapOffsetY;
    private int mapMaxX;
    private int mapMaxY;
    private int listOffset;
    public static Image arrowImage = ImageLoader2.load("/mainImage/myTexture2dbantay.png");

    static {
        // loaded here, the returned image is not kept
        ImageLoader2.load("/mainImage/myTexture2dbtX.png");
    }

    private static Image mapImage = ImageLoader2.load("/img/map" + GameConstants.currentMapId + ".png");
    public InventoryPanel clanForm;
    public ItemList combineItems = new ItemList("");
    private int offeredGold;
    public int partnerGold;
    private boolean offerLocked;
    public boolean partnerLocked;
    private boolean tradeConfirmed;
    public String caption;
    public Dialog dialog;
    public static String titleText2;
    public static short cursorIconId;
    public static Image backgroundImage = ImageLoader2.load("/mainImage/star.png");
    public static Image gemImage = ImageLoader2.load("/mainImage/starE.png");
    public static Image badgeImage = ImageLoader2.load("/mainImage/star8.png");
    public static Image newMark = ImageLoader2.load("/mainImage/new.png");
    public static Image goldIcon = ImageLoader2.load("/mainImage/myTexture2dimgMoney.png");
    public static Image gemIcon = ImageLoader2.load("/mainImage/myTexture2dimgDiamond.png");
    public static Image iconImage = ImageLoader2.load("/mainImage/luongkhoa.png");
    private static Image buffPositiveIcon = ImageLoader2.load("/mainImage/myTexture2dup.png");
    private static Image buffNegativeIcon = ImageLoader2.load("/mainImage/myTexture2ddown.png");
    public static Image animTick = ImageLoader2.load("/mainImage/ticket12.png");
    private MenuButton buttonPanel = new MenuButton(Strings.backLabel, 0);
    public int menuType;
    public int tabIndex;
    public int listX;
    private int[] savedSelections;
    private String[][] tabLabels;
    private int[] labelWidths;
    public String[][] tabNames;
    public String[] categoryNames;
    public String[] entryNames;
    public static String[] toolRowNames = {Strings.categoryLabel0, Strings.categoryLabel1, Strings.categoryLabel2,
            Strings.changeFlag, Strings.categoryLabel4, Strings.worldChat, Strings.choice, Strings.account, Strings.categoryLabel8, Strings.swara1};
    public static String[] optionNames = {Game.altLabelMode ? Strings.altLabelOn : Strings.altLabelOff,
            Strings.itemLabel0, Strings.itemLabel1,
            (GameGraphics.screenLevel > 1 ? Strings.bigScreen : Strings.smallScreen)};
    private static String[] categoryItems = {Strings.categoryItem0, Strings.categoryItem1, Strings.categoryItem2,
            Strings.categoryItem3, Strings.categoryItem4};
    private static String[] creditNames = {Strings.creditName};
    public static int lastTabIndex = 0;
    public String[][] subLabels;
    public int[] itemCounts;
    public int[] counts;
    private static String[][] mainMenuEntries = {
            Strings.mainEntryA,
            Strings.commonEntry};
    private static String[][] playMenuEntries = {
            Strings.playEntryA,
            Strings.commonEntry};
    private static String[][] settingsEntries = {
            Strings.settingsEntryA};
    private static String[][] shopEntries = {
            Strings.shopEntryA
    };
    private static String[][] defaultItems = {
            Strings.commonEntry,
            Strings.defaultItemB,
            Strings.defaultItemC

    };
    private static String[][] extraEntries = Strings.extraEntriesAll;
    /**
     * Indexed by menuType; setupMenu reads the row at menuType as the tab labels, so its length sets the
     * tab count. This initializer reads the static arrays at construction time, so a new
     * MenuScreen picks up whatever openPlayMenu, openPlayMenuWithLimit or openPetMenu last
     * assigned to them.
     */
    public String[][][] menuEntriesByType = {
            //0 - 1
            null,
            null,

            //2 - 6
            mainMenuEntries,
            settingsEntries,
            shopEntries,
            null,
            null,

            //7 - 11
            {{""}},
            {{""}},
            {{""}},
            {{""}},
            {{""}},

            //12 - 16
            playMenuEntries,
            defaultItems,
            {{""}},
            {{""}},
            {{""}},

            //17 - 21
            {{""}},
            {{""}},
            {{""}},
            {{""}},
            extraEntries,

            //22 - 26
            {{""}},
            {{""}},
            {{""}},
            {{""}},
            {{""}}
    };
    private static byte codeLevelUp = 1;
    private static byte codeRaise = 3;
    private static byte codeBuy = 4;
    private static byte codeSell = 5;
    private static byte codeTrade = 6;
    private static byte codeGift = 7;
    public int currentPage;
    public int itemCount;
    private int[] tabSelections;
    private static int[] mapIdsA = {21, 0, 1, 2, 24, 3, 4, 5, 6, 27, 28, 29, 30, 42, 47, 46};
    private static int[] mapXsA = {39, 42, 105, 93, 61, 93, 142, 165, 210, 100, 165, 220, 233, 10, 125, 125};
    private static int[] mapYsA = {28, 60, 48, 96, 88, 131, 136, 95, 32, 200, 189, 167, 120, 110, 20, 20};
    private static int[] mapIdsB = {22, 7, 8, 9, 25, 11, 12, 13, 10, 31, 32, 33, 34, 43};
    private static int[] mapXsB = {55, 30, 93, 80, 24, 149, 219, 220, 233, 170, 148, 195, 148, 10};
    private static int[] mapYsB = {136, 84, 69, 34, 25, 42, 32, 110, 192, 70, 106, 156, 210, 57};
    private static int[] mapIdsC = {23, 14, 15, 16, 26, 17, 18, 20, 19, 35, 36, 37, 38, 44};
    private static int[] mapXsC = {90, 95, 144, 234, 231, 122, 176, 158, 205, 54, 105, 159, 231, 27};
    private static int[] mapYsC = {10, 43, 20, 36, 69, 87, 112, 167, 160, 151, 173, 207, 194, 29};
    /**
     * The three tables are parallel and indexed by GameConstants.currentMapId, so that id must be
     * 0, 1 or 2. Within a row, column i of mapIdTable gives a map id, mapXTable its x and mapYTable
     * its y. Rows must keep equal lengths (16, 14, 14) and matching order.
     */
    private static int[][] mapIdTable = new int[][]{mapIdsA, mapIdsB, mapIdsC};
    private static int[][] mapXTable = new int[][]{mapXsA, mapXsB, mapXsC};
    private static int[][] mapYTable = new int[][]{mapYsA, mapYsB, mapYsC};
    public static int panelFrameWidth = 240;
    private Item selectedItem;
    private ListEntry currentItem;
    private PlayerSlot currentSlot;
    private LevelInfo currentCard;
    public ListEntry[] cityGrid;
    public ItemList headerText;
    public ItemList entries;
    private ItemList chatEntries = new ItemList("");
    public ItemList entryList = new ItemList("");
    public ItemList friends = new ItemList("");
    public ItemList leftColumnItems = new ItemList("");
    public ItemList nameList = new ItemList("");
    public ItemList inviteList = new ItemList("");
    public ItemList enemies = new ItemList("");
    public ItemList bagItems = new ItemList("");
    public ItemList achievementList = new ItemList("");
    public MenuButton backButton;
    private int panelLayout = 0;
    public Player parentMenu;
    private boolean isTabOpen;
    private int mode = -1;
    public static boolean debugMode;
    public int originX;
    public int originY;
    public int panelWidth;
    public int panelHeight;
    public DialogManager activeDialog;
    private int dialogIcon;
    private int[] dialogValues;
    private int cooldown = 0;
    public boolean extendedMode = false;
    public int selectedIndex;
    private int selectedColumn;
    private int columnOffset;
    private boolean busy;
    public boolean canAct;
    public boolean isPressed;
    public boolean isCategoryMenu;
    private int holdFrames;
    private int pressY;
    private int[] cursorOffsets = new int[3];
    private boolean dragging;
    private boolean pressStoppedFling;
    private int pendingAction;
    private int flingSpeed;
    private int dragStartOffsetX;
    private int dragStartOffsetY = 0;
    private boolean dragStarted = false;
    /**
     * mapOffsetX and mapOffsetY are still 0 here; init() recomputes both sums.
     */
    private int baseX = Game.screenOffsetX + mapOffsetX;
    private int baseY = Game.screenOffsetY + mapOffsetY;
    private int hoverState = -1;
    private int hoverIndex = -1;
    private boolean overscrollArmed;
    private int pointedTab = -1;
    private String[][] optionLabels = {Strings.createTabs, Strings.removeTabs};
    private String footerText = "";
    public String statusText = "";
    private ScrollController questScroll;
    private int slideStep;
    private int slideCarry;
    private boolean buttonPending;
    private String[] menuEntries = {Strings.menuLabel0, Strings.menuLabel1, Strings.menuLabel2, Strings.menuLabel3, Strings.menuLabel4, Strings.menuLabel5};
    private int drawProgress = 0;
    /**
     * Values past 2147483647 need the L suffix and a long array; the first three would still fit
     * in an int.
     */
    private static long[] costThresholds = {50000000, 250000000, 1250000000, 5000000000L, 15000000000L, 30000000000L, 45000000000L, 60000000000L, 75000000000L, 90000000000L, 110000000000L, 130000000000L, 150000000000L, 170000000000L};
    private int[] colorPalette = {0x00AA00, 0xE0F812, 0xD80000};
    public String[] emptyMessage;
    public String[] descriptions;
    public static String lastMessage = "";
    private int contentX;
    private int contentTop;
    private int lineCount;
    private int contentY = 0;
    private int playerIconX;
    private int playerIconY;
    private int mapCursorX;
    private int mapCursorY;
    public static boolean mapLoaded = true;
    private boolean closeRequested;
    private int openedEntry;
    public static ItemList gameInfoEntries = new ItemList("");
    private static String[] defaultNames;
    public boolean chatVisible;
    private int listIndex;
    private Player attachedUnit;
    private boolean choicePending;
    private boolean countingDown;
    private boolean countingRetreat;
    private int countdownTicks;
    public byte upgradeResult = -1;
    public int targetId;
    public int effectX;
    public int effectY;
    private int radius;
    private int angle;
    private int baseAngle;
    private int angleStep;
    private int orbCount;
    private int spinSpeed;
    private int[] orbDx;
    private int[] orbDy;
    private int[] orbX;
    private int[] orbY;
    private int roundsLeft;
    private int effectMode;
    private int startDelay;
    private int phaseTimer;
    private int finishTimer;
    private boolean shrinking;
    private boolean finished = true;
    private boolean orbsShown = false;
    public boolean inputEnabled = true;
    public short selectedItemId;
    private short materialItemId;
    public short mainIcon;
    private short[] itemIds;
    public String[][] textRows;
    private static int[] glowSizes = new int[]{2, 1, 1};
    private static int glowLayerCount = 1;
    /**
     * Seven rows of six RGB values each, in decreasing order within every row.
     */
    private static int[][] glowColors = new int[][]{{16777215, 15000805, 13487823, 11711155, 9671828, 7895160},
            {61952, 58624, 52224, 45824, 39168, 32768}, {13500671, 12058853, 10682572, 9371827, 7995545, 6684800},
            {16744192, 15037184, 13395456, 11753728, 10046464, 8404992}, {37119, 33509, 28108, 24499, 21145, 17536},
            {16776192, 15063040, 12635136, 11776256, 10063872, 8290304},
            {16711680, 15007744, 13369344, 11730944, 10027008, 8388608}};
    private Image frameBase;
    private Image frameLayer1;
    private Image frameLayer2;
    private Image frameLayer3;
    private byte pageCount = 0;

    /**
     * init() runs first so savedSelections exists before any open method calls setupMenu.
     */
    public MenuScreen() {
        init();
        backButton = new MenuButton("", this, 1003, null);
        backButton.icon = ImageLoader2.load("/mainImage/myTexture2dbtX.png");
        backButton.centered = true;
        selectedItem = null;
    }

    /**
     * savedSelections gets one slot per entry type so setupMenu can index it by menuType. Every slot
     * starts at -1, meaning nothing saved.
     */
    public final void init() {
        baseX = Game.screenOffsetX + mapOffsetX;
        baseY = Game.screenOffsetY + mapOffsetY;

        savedSelections = new int[menuEntriesByType.length];
        for (int i = 0; i < savedSelections.length; i++) {
            savedSelections[i] = -1;
        }
    }

    /**
     * Returns the x of GameConstants.currentMapSlot in the current map's row, or -1 if it is
     * absent.
     */
    private static int getMapStartX() {
        for (int i = 0; i < mapIdTable[GameConstants.currentMapId].length; i++) {
            if (GameConstants.currentMapSlot == mapIdTable[GameConstants.currentMapId][i]) {
                return mapXTable[GameConstants.currentMapId][i];
            }
        }
        return -1;
    }

    /**
     * Same search as getMapStartX, but returns the y from mapYTable.
     */
    private static int getMapStartY() {
        for (int i = 0; i < mapIdTable[GameConstants.currentMapId].length; i++) {
            if (GameConstants.currentMapSlot == mapIdTable[GameConstants.currentMapId][i]) {
                return mapYTable[GameConstants.currentMapId][i];
            }
        }
        return -1;
    }

    /**
     * Looks up the map id given by the equipped item's type through GameScreen.expTable2. Returns
     * -1 when nothing is equipped or no entry matches.
     */
    private static int getEquippedMapX() {
        if (Player.getInstance().equippedItem == null) return -1;
        for (int i = 0; i < mapIdTable[GameConstants.currentMapId].length; i++) {
            if (GameScreen.expTable2[Player.getInstance().equippedItem.typeId] == mapIdTable[GameConstants.currentMapId][i]) {
                return mapXTable[GameConstants.currentMapId][i];
            }
        }
        return -1;
    }

    private static int getEquippedMapY() {
        if (Player.getInstance().equippedItem == null) return -1;
        for (int i = 0; i < mapIdTable[GameConstants.currentMapId].length; i++) {
            if (GameScreen.expTable2[Player.getInstance().equippedItem.typeId] == mapIdTable[GameConstants.currentMapId][i]) {
                return mapYTable[GameConstants.currentMapId][i];
            }
        }
        return -1;
    }

    /**
     * Resets mode to -1, so callers that need a mode assign it after this call. Layout 0 docks the
     * panel left and layout 1 docks it right. Any other layout (openPetMenu passes 2) leaves
     * originX, originY, panelWidth and panelHeight as the previous call set them.
     */
    private void setupMenu(int layout) {
        mode = -1;
        frameWidth = panelFrameWidth;
        boxHeight = Game.screenHeight;
        panelX = 0;
        rowHeight = 24;
        panelLayout = layout;
        // a new list starts on its first page (an empty one left the page at -1)
        columnOffset = 0;
        if (layout == 0) {
            originX = 2;
            originY = 80;
            panelWidth = frameWidth - 4;
            panelHeight = boxHeight - 96;
            scrollX = panelWidth;
            slideTarget = 0;
            panelX = 0;
        } else if (layout == 1) {
            panelWidth = frameWidth - 4;
            // Right-aligned layout: with panelFrameWidth 240, panelWidth is 236, so a 320-wide screen
            // gives originX 84, panelX 82 and slideTarget 80.
            originX = Game.screenWidth - panelWidth;
            originY = 80;
            panelHeight = boxHeight - 96;
            panelX = originX - 2;
            scrollX = -(Game.screenWidth + frameWidth);
            slideTarget = Game.screenWidth - frameWidth;
        }

        // With panelFrameWidth 240 this is 47, or 52 after the bump below when there are fewer than
        // five tabs.
        columnWidth = frameWidth / 5 - 1;
        tabIndex = 0;
        tabLabels = menuEntriesByType[menuType];
        if (tabLabels.length < 5) {
            columnWidth += 5;
        }
        // Centres the tab row on the panel. Layout 0 with two tabs gives 2 + 118 - 2 * 52 / 2 =
        // 68.
        listX = originX + panelWidth / 2 - tabLabels.length * columnWidth / 2;

        tabSelections = new int[tabLabels.length];
        // Reallocated on every call, so each savedScrolls[tabIndex] read after setupMenu starts at
        // 0.
        savedScrolls = new int[tabLabels.length];
        for (int i1 = 0; i1 < tabLabels.length; i1++) {
            tabSelections[i1] = Game.smallScreenMode ? -1 : 0;
        }

        // -1 in savedSelections means no tab was saved for this mode. A saved index is clamped
        // into the current tab count, because the label rows can be swapped for shorter ones.
        if (savedSelections[menuType] != -1) {
            tabIndex = savedSelections[menuType];
        }
        if (tabIndex < 0) {
            tabIndex = 0;
        }
        if (tabIndex > tabLabels.length - 1) {
            tabIndex = tabLabels.length - 1;
        }
        questScroll = null;

    }

    public final void openMainMenu() {
        menuType = 14;
        setupMenu(0);
        rowHeight = 24;

        itemCount = categoryNames.length;

        // Scroll range is the list height minus the panel height. With 10 rows of 24 and a
        // 320-high screen (panelHeight 224), maxScroll is 16; a list that fits gives 0.
        maxScroll = itemCount * rowHeight - panelHeight;
        if (maxScroll < 0)
            maxScroll = 0;
        scrollTarget = 0;
        scrollY = 0;
        selectedIndex = Game.smallScreenMode ? -1 : 0;

        slideTarget = 0;
        scrollX = 0;
    }

    /**
     * Does nothing while GameScreen.isSecondTier() holds. Otherwise it points the map tab at the
     * current slot and reloads the map image only when the map id has changed.
     */
    private void updateMapCamera() {
        GameScreen.refreshState();
        if (GameScreen.isSecondTier()) {
            return;
        }
        if (mapLoaded) {
            if (MenuHelper.isKeyPressed(2)) {
                MenuHelper.helpShown = true;
                GameScreen.messageBox.showMessage(Strings.inviteText, 0);
            }
            if (MenuHelper.isKeyPressed(3)) {
                MenuHelper.tutorialDone = true;
            }

            menuType = 4;
            tabLabels = menuEntriesByType[menuType];
            listX = originX + panelWidth / 2 - tabLabels.length * columnWidth / 2;
            slideTarget = 0;
            scrollX = 0;
            if (mapLoaded) {
                if (GameConstants.loadedMapId != GameConstants.currentMapId) {
                    MathUtil.clearCache();
                    // On the lowest device level the bubble cache is dropped and gc is requested
                    // before the new map image is loaded uncached.
                    if (GameGraphics.screenLevel == 1) {
                        BubbleRenderer.cache = null;
                        GameScreen.gameActive = false;
                        System.gc();
                    }
                    mapImage = ImageLoader2.loadUncached("/img/map" + GameConstants.currentMapId + ".png");
                    GameConstants.loadedMapId = GameConstants.currentMapId;
                }
                // Centres the view on the current slot. x 105 with panelWidth 236 gives -13. The y
                // expression reduces to slotY - panelHeight / 2.
                mapOffsetX = getMapStartX() - panelWidth / 2;
                mapOffsetY = getMapStartY() + originY - (originY + panelHeight / 2);
                dragStartOffsetX = mapOffsetX;
                dragStartOffsetY = mapOffsetY;
                // Scroll limits are 250 - panelWidth and 220 - panelHeight, floored at 0. A
                // 236-wide panel gives 14, and a 224-high panel gives 0.
                mapMaxX = 250 - panelWidth;
                mapMaxY = 220 - panelHeight;
                if (mapMaxX < 0) {
                    mapMaxX = 0;
                }
                if (mapMaxY < 0) {
                    mapMaxY = 0;
                }
                for (int i = 0; i < mapIdTable[GameConstants.currentMapId].length; i++) {
                    if (GameConstants.currentMapSlot == mapIdTable[GameConstants.currentMapId][i]) {
                        // Marker position in screen coordinates, with y pushed down 5 pixels. If
                        // no entry matches the slot, the previous values stay.
                        mapCursorX = mapXTable[GameConstants.currentMapId][i] + originX;
                        mapCursorY = mapYTable[GameConstants.currentMapId][i] + originY + 5;
                        break;
                    }
                }

                // getMapStartX and getMapStartY return -1 when the slot is not in the current map's
                // row, which puts the player icon one pixel left of or above the panel origin.
                playerIconX = getMapStartX() + originX;
                playerIconY = getMapStartY() + originY;

                getEquippedMapX();
                getEquippedMapY();
            }
        }
    }

    public final void openShopMenu() {
        itemCount = Player.getInstance().ownedItems.length;

        menuType = 9;
        setupMenu(0);
        maxScroll = itemCount * rowHeight - panelHeight;
        scrollY = scrollTarget = savedScrolls[tabIndex];
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        if (scrollY < 0) {
            scrollTarget = 0;
            scrollY = 0;
        }
        // An out-of-range scroll goes back to the top here, unlike the other list screens, which
        // clamp to maxScroll.
        if (scrollY > maxScroll) {
            scrollTarget = 0;
            scrollY = 0;
        }
        selectedIndex = Game.smallScreenMode ? -1 : 0;
    }

    /**
     * mode is set after setupMenu, which resets it. resetScroll still reads the restored tabIndex
     * before tabIndex is forced to 0.
     */
    public final void openMarketMenu() {
        menuType = 17;
        setupMenu(1);
        // the close check waits for panelLayout 0, which setupMenu(1) leaves at 1: the market
        // would stay half slid out, taking the input
        panelLayout = 0;
        resetScroll();

        mode = 2;
        tabIndex = 0;
    }

    public final void resetScroll() {
        rowHeight = 24;
        itemCount = Player.getInstance().skillGroups[4].length;
        maxScroll = itemCount * rowHeight - panelHeight;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        scrollY = this.scrollTarget = savedScrolls[tabIndex];
        if (scrollY < 0) {
            scrollTarget = 0;
            scrollY = 0;
        }
        if (scrollY > maxScroll) {
            scrollY = scrollTarget = maxScroll;
        }
        selectedIndex = Game.smallScreenMode ? -1 : 0;
    }

    public final void openHelpMenu() {
        menuType = 7;
        setupMenu(1);
        updateLayout(true);

        tabIndex = 0;
    }

    /**
     * Newest message goes to index 0. Past 20 entries the oldest, at the end, is dropped.
     */
    public final void addChatMessage(Speech message) {
        chatEntries.insertElementAt(message, 0);
        if (chatEntries.size() > 20) {
            chatEntries.removeElementAt(chatEntries.size() - 1);
        }
    }

    public final void openMessageList() {
        rowHeight = 24;

        itemCount = entryList.size();

        maxScroll = itemCount * rowHeight - panelHeight;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        scrollY = scrollTarget = savedScrolls[tabIndex];
        if (scrollY < 0) {
            scrollTarget = 0;
            scrollY = 0;
        }
        if (scrollY > maxScroll) {
            scrollY = scrollTarget = maxScroll;
        }
        selectedIndex = Game.smallScreenMode ? -1 : 0;
    }

    public final void openQuestList() {
        menuType = 18;
        setupMenu(0);
        rowHeight = 24;
        selectedIndex = Game.smallScreenMode ? -1 : 0;

        itemCount = bagItems.size();

        maxScroll = itemCount * rowHeight - panelHeight;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        scrollY = scrollTarget = savedScrolls[tabIndex];
        if (scrollY < 0) {
            scrollTarget = 0;
            scrollY = 0;
        }
        if (scrollY > maxScroll) {
            scrollY = scrollTarget = maxScroll;
        }

        // An empty list makes this -1.
        if (selectedIndex > itemCount - 1) {
            selectedIndex = itemCount - 1;
        }

        slideTarget = 0;
        scrollX = 0;
    }

    public final void openSubMenu(Player parent) {
        menuType = 10;
        setupMenu(0);
        openMessageList();

        this.parentMenu = parent;
    }

    /**
     * rowHeight is set before openFriendList, which uses it to compute maxScroll.
     */
    public final void openFriendsTab() {
        menuType = 11;
        setupMenu(0);
        rowHeight = 24;

        selectedIndex = Game.smallScreenMode ? -1 : 0;
        openFriendList();
    }

    public final void openEnemyList() {
        menuType = 16;
        setupMenu(0);
        rowHeight = 24;
        selectedIndex = Game.smallScreenMode ? -1 : 0;

        itemCount = enemies.size();

        maxScroll = itemCount * rowHeight - panelHeight;

        if (maxScroll < 0) {
            maxScroll = 0;
        }
        scrollY = this.scrollTarget = savedScrolls[tabIndex];
        if (scrollY < 0) {
            scrollTarget = 0;
            scrollY = 0;
        }
        if (scrollY > maxScroll) {
            scrollY = this.scrollTarget = maxScroll;
        }
        if (selectedIndex > itemCount - 1) {
            selectedIndex = itemCount - 1;
        }
        slideTarget = 0;
        scrollX = 0;
    }

    public final void openTabByMode(byte value) {
        menuType = 15;
        setupMenu(0);
        rowHeight = 24;

        selectedIndex = Game.smallScreenMode ? -1 : 0;

        itemCount = inviteList.size();
        maxScroll = itemCount * rowHeight - panelHeight;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        scrollY = this.scrollTarget = savedScrolls[tabIndex];
        if (scrollY < 0) {
            scrollTarget = 0;
            scrollY = 0;
        }
        if (scrollY > maxScroll) {
            scrollY = this.scrollTarget = maxScroll;
        }
        if (selectedIndex > itemCount - 1) {
            selectedIndex = itemCount - 1;
        }
        slideTarget = 0;
        scrollX = 0;
        // Any non-zero value marks the tab as open.
        isTabOpen = value != 0;
        return;
    }

    public final void openFriendList() {
        itemCount = friends.size();

        maxScroll = itemCount * rowHeight - panelHeight;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        scrollY = this.scrollTarget = savedScrolls[tabIndex];
        if (scrollY < 0) {
            scrollTarget = 0;
            scrollY = 0;
        }
        if (scrollY > maxScroll) {
            scrollY = this.scrollTarget = maxScroll;
        }
        if (selectedIndex > itemCount - 1) {
            selectedIndex = itemCount - 1;
        }
        slideTarget = 0;
        scrollX = 0;
    }

    public final void openChatLog() {
        menuType = 8;
        setupMenu(0);
        rowHeight = 24;

        resetForOwnedList();

        selectedIndex = Game.smallScreenMode ? -1 : 0;
        tabIndex = 0;
    }

    public final void openActionMenu(int i) {
        this.menuType = 1;
        setupMenu(0);

        resetForSlots();

        tabIndex = 0;
        // Assigned after setupMenu, which would otherwise overwrite it with -1.
        mode = i;
    }

    public final void openPlayMenu() {
        menuType = 2;
        // On screens wider than 480 (twice panelFrameWidth) this menu keeps one tab, and a second
        // MenuScreen showing the help menu becomes Game.activeMenuScreen instead. Narrower screens
        // keep both tabs here.
        if (Game.screenWidth > 2 * panelFrameWidth) {
            mainMenuEntries = new String[][]{
                    Strings.mainEntryA};
        } else {
            mainMenuEntries = new String[][]{
                    Strings.mainEntryA,
                    Strings.commonEntry};
        }
        // menuEntriesByType belongs to this instance, so the reassigned static array must be
        // copied in before setupMenu reads it.
        menuEntriesByType[2] = mainMenuEntries;
        setupMenu(0);
        if (tabIndex == 0) {
            resetForStorage();
        }
        if (tabIndex == 1) {
            updateLayout(true);
        }
        if (Game.screenWidth > 2 * panelFrameWidth) {
            Game.subMenu = new MenuScreen();
            Game.subMenu.menuEntriesByType[7] = new String[][]{{""}};
            Game.subMenu.openHelpMenu();
            Game.subMenu.reset2();
        }
    }

    public final void openPlayMenuWithLimit() {
        menuType = 12;
        if (Game.screenWidth > 2 * panelFrameWidth) {
            playMenuEntries = new String[][]{
                    Strings.playEntryA};
        } else {
            playMenuEntries = new String[][]{
                    Strings.playEntryA,
                    Strings.commonEntry};
        }
        menuEntriesByType[menuType] = playMenuEntries;
        setupMenu(0);
        if (tabIndex == 0) {
            openProfileMenu();
        }
        if (tabIndex == 1) {
            updateLayout(true);
        }

        if (Game.screenWidth > 2 * panelFrameWidth) {
            Game.subMenu = new MenuScreen();
            Game.subMenu.menuEntriesByType[7] = new String[][]{{""}};
            Game.subMenu.openHelpMenu();
            Game.subMenu.reset2();
        }

        upgradeResult = -1;
        inputEnabled = true;
    }


    public final void openProfileMenu() {

        // Holds one more row than combineItems has entries.
        itemCount = combineItems.size() + 1;

        rowHeight = 24;
        maxScroll = itemCount * rowHeight - panelHeight;

        if (maxScroll < 0) {
            maxScroll = 9;
        }
        scrollY = scrollTarget = savedScrolls[tabIndex];
        if (scrollY < 0) {
            scrollTarget = 0;
            scrollY = 0;
        }
        if (scrollY > maxScroll) {
            scrollY = scrollTarget = maxScroll;
        }
        selectedIndex = Game.smallScreenMode ? -1 : 0;
    }


    private void openAchievementMenu() {
        menuType = 22;
        setupMenu(0);
        itemCount = creditNames.length;
        rowHeight = 24;
        selectedIndex = Game.smallScreenMode ? -1 : 0;
        maxScroll = itemCount * rowHeight - panelHeight;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        scrollY = scrollTarget = savedScrolls[tabIndex];
        if (scrollY < 0) {
            scrollTarget = 0;
            scrollY = 0;
        }
        if (scrollY > maxScroll) {
            scrollY = scrollTarget = maxScroll;
        }
        slideTarget = 0;
        scrollX = 0;
    }

    public final void openPetMenu() {
        menuType = 21;

        // The label set depends on whether a second MenuScreen is already active. The sixth menu
        // label appears only when canFuse is 1.
        if (Game.subMenu != null) {
            extraEntries = Strings.extraEntryAlt;
        } else {
            extraEntries = Strings.extraEntriesAll;
        }

        menuEntriesByType[21] = extraEntries;
        if (Player.getInstance().canFuse == 1) {
            menuEntries = new String[]{Strings.menuLabel0, Strings.menuLabel1,
                    Strings.menuLabel2, Strings.menuLabel3,
                    Strings.menuLabel4, Strings.menuLabel5};
        } else {
            menuEntries = new String[]{Strings.menuLabel0, Strings.menuLabel1,
                    Strings.menuLabel2, Strings.menuLabel3,
                    Strings.menuLabel4};
        }
        setupMenu(2);
        if (tabIndex == 0) {
            resetForPetItems();
        }

        if (tabIndex == 1) {
            resetForTabs();
        }
        if (tabIndex == 2) {
            updateLayout(true);
        }
    }

    public final void openTabMenu() {
        menuType = 0;
        setupMenu(0);
        if (tabIndex == 1) {
            updateLayout(true);
        }
        if (tabIndex == 2) {
            resetForEquipment();
        }
        if (tabIndex == 3) {
            // Tab 3 opens the category list only when there are exactly four tab names; otherwise
            // it calls enterScreen().
            if (tabNames.length == 4) {
                resetForCategories();
            } else {
                enterScreen();
            }
        }
        if (tabIndex == 4) {
            resetForCategories();
        }
    }

    public final void openZoneList() {
        menuType = 3;
        setupMenu(0);
        resetForZoneList();

        slideTarget = 0;
        scrollX = 0;
    }

    /**
     * Starts the rotating orb effect; the mode decides orb count, start angle and rounds.
     */
    public final void startEffect(int mode) {
        this.effectMode = mode;
        radius = 90;
        if (this.effectMode == 0) {
            orbCount = 5;
            baseAngle = 90;
            angle = 90;
            roundsLeft = 2;
            // Items of template type 14 become the material and any other item becomes the
            // selected one. The last match of each kind wins.
            for (int i = 0; i < combineItems.size(); i++) {
                Item item;
                if ((item = (Item) combineItems.elementAt(i)) != null) {
                    if (item.template.category == 14) {
                        materialItemId = item.template.id;
                    } else {
                        selectedItemId = item.template.id;
                    }
                }
            }
        } else if (this.effectMode == 1) {
            orbCount = 2;
            baseAngle = 0;
            angle = 0;
            roundsLeft = 1;
            for (int i = 0; i < combineItems.size(); i++) {
                Item item;
                if ((item = (Item) combineItems.elementAt(i)) != null) {
                    // Slot 0 is the selected item and every later slot is the material.
                    if (i == 0) {
                        selectedItemId = item.template.id;
                    } else {
                        materialItemId = item.template.id;
                    }
                }
            }
        } else if (this.effectMode == 2) {
            orbCount = 7;
            baseAngle = 25;
            angle = 25;
            roundsLeft = 1;
            for (int i = 0; i < combineItems.size(); i++) {
                Item item;
                // The last non-null entry wins.
                if ((item = (Item) combineItems.elementAt(i)) != null) {
                    selectedItemId = item.template.id;
                }
            }
        } else if (this.effectMode == 3) {
            // Mode 3 is centred on the screen. The other modes use effectX and effectY as already
            // set.
            effectX = Game.centerX;
            effectY = Game.centerY;
            orbCount = 1;
            baseAngle = 1;
            angle = 1;
            roundsLeft = 4;
            for (int i = 0; i < combineItems.size(); i++) {
                Item item;
                if ((item = (Item) combineItems.elementAt(i)) != null) {
                    selectedItemId = item.template.id;
                }
            }
        } else if (this.effectMode == 4) {
            orbCount = combineItems.size();
            itemIds = new short[orbCount];
            baseAngle = 25;
            angle = 25;
            roundsLeft = 1;
            for (int i = 0; i < combineItems.size(); i++) {
                Item item;
                if ((item = (Item) combineItems.elementAt(i)) != null) {
                    // A null entry leaves id 0 in its slot.
                    itemIds[i] = item.template.id;
                }
            }
        }
        spinSpeed = 1;
        shrinking = true;
        inputEnabled = false;
        finished = false;
        // Every mode must leave orbCount above zero before this division, and mode 4 takes it from
        // combineItems.size(), so the list needs at least one entry then. The division is
        // whole-number: 7 orbs get 51 degrees each and cover 357, so the last gap is 3 degrees
        // wider.
        angleStep = 360 / orbCount;
        orbDx = new int[orbCount];
        orbDy = new int[orbCount];
        orbX = new int[orbCount];
        orbY = new int[orbCount];
        updateOrbPositions();
        orbsShown = true;
        // The effect does nothing for the first 10 ticks, and the first shrink starts 30 ticks
        // after the start.
        startDelay = 10;
        phaseTimer = 30;
        finishTimer = 10;
        applyText(targetId, Strings.upgradeStart);
    }

    private void updateEffect() {
        startDelay--;
        if (startDelay < 0) {
            startDelay = 0;
        }
        phaseTimer--;
        if (phaseTimer < 0) {
            phaseTimer = 0;
        }
        if (startDelay == 0) {
            if (!finished) {
                if (roundsLeft > 0) {
                    // Nothing spins or shrinks until upgradeResult holds 1 or 0, so the orbs wait
                    // for the outcome. The sparkle every 20 ticks below still runs in the
                    // meantime.
                    if (upgradeResult != -1) {
                        // Mode 3 has no orbit. It drops one particle every 10 ticks, so its 4
                        // rounds last about 40 ticks.
                        if (effectMode == 3) {
                            if (Game.tickCount % 10 == 0) {
                                ParticleManager.add(new Particle(21, effectX - 10, effectY + 25, 4, 1, 1));
                                roundsLeft--;
                            }
                        } else {
                            // While shrinking, spin speeds up by 2 every other tick, from 1 up to
                            // 41. While growing, it slows by 2 until it drops to 9.
                            if (Game.tickCount % 2 == 0) {
                                if (shrinking) {
                                    if (spinSpeed < 40) {
                                        spinSpeed += 2;
                                    }
                                } else if (spinSpeed > 10) {
                                    spinSpeed -= 2;
                                }
                            }
                            // A shrink takes 18 steps of 5, from 90 down to 0, and each turn then
                            // waits for a tick divisible by 10. After a shrink, phaseTimer holds
                            // the next move for 5 ticks; after a growth, for 10.
                            if (phaseTimer == 0) {
                                if (shrinking) {
                                    if (radius > 0) {
                                        radius -= 5;
                                    } else if (Game.tickCount % 10 == 0) {
                                        shrinking = false;
                                        // A round is counted at the end of a shrink, so the last
                                        // round leaves radius at 0 when finished is set.
                                        roundsLeft--;
                                        phaseTimer = 5;
                                        finishTimer = 10;
                                    }
                                } else if (radius < 90) {
                                    radius += 5;
                                } else if (Game.tickCount % 10 == 0) {
                                    shrinking = true;
                                    phaseTimer = 10;
                                }
                            }
                            angle = baseAngle;
                            angle -= spinSpeed;
                            if (angle >= 360) {
                                angle -= 360;
                            }
                            if (angle < 0) {
                                angle += 360;
                            }
                            baseAngle = angle;
                            updateOrbPositions();
                        }
                    }
                } else if (Game.tickCount % 20 == 0) {
                    finished = true;
                }
                if (Game.tickCount % 20 == 0) {
                    if (effectMode != 3) {
                        EffectSpawner.spawn(132, effectX, effectY);
                    }
                    EffectSpawner.spawn(114, effectX, effectY + 20);
                    return;
                }
            } else if (finished) {
                if (upgradeResult == 1) {
                    // finishTimer is still 10 on the first finished tick, so this particle is
                    // added only once.
                    if (finishTimer == 10) {
                        ParticleManager.add(new Particle(22, effectX - 3, effectY + 25, 4, 1, 1));
                    }
                    finishTimer--;
                    if (finishTimer < 0) {
                        finishTimer = 0;
                    }
                    // Radius grows by 10 per tick up to 300, which takes 30 ticks from 0.
                    if (radius < 300) {
                        radius = MathUtil.abs(radius + 10);
                        // Starting from radius 0, this check is hit on the second tick, so the
                        // text goes out once. In mode 3 radius stays at 90 and never equals 20,
                        // and applyText does nothing in that mode anyway.
                        if (radius == 20) {
                            applyText(targetId, Strings.confirmed);
                        }
                    } else if (Game.tickCount % 20 == 0) {
                        // The help menu is reopened only while gold exceeds twice panelFrameWidth.
                        if (Game.gold > 2 * panelFrameWidth) {
                            Game.subMenu = new MenuScreen();
                            Game.subMenu.menuEntriesByType[7] = new String[][]{{""}};
                            Game.subMenu.openHelpMenu();
                            Game.subMenu.reset2();
                        }
                        // Setting upgradeResult back to -1 is what keeps the finished branch from
                        // running again next tick.
                        upgradeResult = -1;
                        inputEnabled = true;
                        if (effectMode == 4) {
                            Game.menuScreen.close();
                        }
                    }
                    updateOrbPositions();
                    return;
                }
                if (upgradeResult == 0) {
                    if (finishTimer == 10) {
                        if (effectMode == 2) {
                            ParticleManager.add(new Particle(20, effectX - 3, effectY + 15, 4, 2, 1));
                        } else {
                            ParticleManager.add(new Particle(21, effectX - 10, effectY + 25, 4, 1, 1));
                        }
                        applyText(targetId, Strings.declined);
                        orbsShown = false;
                    }
                    // orbsShown is set in startEffect and cleared on the first failure
                    // tick. The countdown from 10 to below -50 then takes 61 ticks before the
                    // close-out runs once.
                    if (!orbsShown) {
                        finishTimer--;
                        if (finishTimer < -50) {
                            finishTimer = -50;
                            // On failure, the help menu only comes back for modes 0 to 2.
                            if (effectMode < 3 && Game.gold > 2 * panelFrameWidth) {
                                Game.subMenu = new MenuScreen();
                                Game.subMenu.menuEntriesByType[7] = new String[][]{{""}};
                                Game.subMenu.openHelpMenu();
                                Game.subMenu.reset2();
                            }
                            upgradeResult = -1;
                            inputEnabled = true;
                            if (effectMode == 4) {
                                Game.menuScreen.close();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Places the orbs on a circle of the current radius around the effect center.
     */
    private void updateOrbPositions() {
        for (int i = 0; i < orbDy.length; i++) {
            if (angle >= 360) {
                angle -= 360;
            }
            if (angle < 0) {
                angle += 360;
            }
            // Dividing by 1024 brings the sin/cos result back to pixels at the current radius.
            orbDy[i] = MathUtil.abs(radius * MathUtil.sin(angle) / 1024);
            orbDx[i] = MathUtil.abs(radius * MathUtil.cos(angle) / 1024);
            // The quadrant branches pick the sign of each offset. y is subtracted in the upper
            // half because screen y grows downward.
            if (angle < 90) {
                orbX[i] = effectX + orbDx[i];
                orbY[i] = effectY - orbDy[i];
            } else if (angle >= 90 && angle < 180) {
                orbX[i] = effectX - orbDx[i];
                orbY[i] = effectY - orbDy[i];
            } else if (angle >= 180 && angle < 270) {
                orbX[i] = effectX - orbDx[i];
                orbY[i] = effectY + orbDy[i];
            } else {
                orbX[i] = effectX + orbDx[i];
                orbY[i] = effectY + orbDy[i];
            }
            // Each orb sits angleStep degrees behind the one before. For example, 5 orbs starting
            // at 90 land at 90, 18, 306, 234 and 162. This leaves the angle field moved past the
            // last orb, so updateEffect reloads it from baseAngle before every call.
            angle -= angleStep;
        }
    }

    private void applyText(int id, String text) {
        // Chat text is only shown in modes 0 to 2, on each player whose target id matches.
        if (effectMode < 3) {
            for (int i = 0; i < GameScreen.unitList.size(); i++) {
                Callback mob = (Callback) GameScreen.unitList.elementAt(i);
                Player pl = (Player) mob;
                if (mob.target.id == id) {
                    pl.setChat(text);
                }
            }
        }
    }

    private void setupList() {
        menuType = 19;
        setupMenu(0);
        SoundManager.stopCurrentSfx();
        SoundManager.playOpenSfx();
        itemCount = optionNames.length;
        rowHeight = 24;
        // Guests start with no row selected.
        selectedIndex = Game.guest ? -1 : 0;
        // For example, 6 rows of 24 pixels in a 100 pixel list give 44, and shorter lists clamp to
        // 0. The scroll saved for the tab is then clamped into 0..maxScroll.
        maxScroll = itemCount * rowHeight - panelHeight;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        scrollY = scrollTarget = savedScrolls[tabIndex];
        if (scrollY < 0) {
            scrollTarget = 0;
            scrollY = 0;
        }
        if (scrollY > maxScroll) {
            scrollY = scrollTarget = maxScroll;
        }
        slideTarget = 0;
        scrollX = 0;
    }

    private void drawList(GameGraphics g) {
        g.setClip(originX, originY, panelWidth, panelHeight);
        // Rows are laid out unscrolled and shifted by the translate. The check below skips rows
        // outside the view, but keeps one row above the top so a partly visible row is still
        // drawn.
        g.translate(0, -scrollY);
        for (int i = 0; i < optionNames.length; i++) {
            int x = originX;
            int y = originY + i * rowHeight;
            int w = panelWidth - 1;
            int h = rowHeight - 1;
            int dy = y - scrollY;
            int listBottom = originY + panelHeight;
            int listTop = originY - rowHeight;
            if (dy <= listBottom && dy >= listTop) {
                g.setColor(i == selectedIndex ? 16383818 : 15196114);
                g.fillRect(x, y, w, h);
                Fonts.body.drawText(g, optionNames[i], originX + 25, y + 6, 0);
            }
        }
        drawScrollArrows(g);
    }

    private void handleSelection() {
        if (selectedIndex >= 0) {
            switch (selectedIndex) {
                case 0:
                    SoundManager.stopCurrentSfx();
                    SoundManager.playBackSfx();
                    return;
                case 1:
                    SoundManager.stopCurrentSfx();
                    SoundManager.playErrorSound();
                    return;
                case 2:
                    return;
                case 3:
                    SoundManager.stopCurrentSfx();
                    SoundManager.playSelectSfx();
                    return;
                case 4:
                    SoundManager.stopCurrentSfx();
                    SoundManager.playConfirmSfx();
                    break;
                default:
                    break;
            }
        }
    }

    private void setupCategoryList() {
        menuType = 20;
        setupMenu(0);
        // Platform 5 has no social tab. The auto tab is added last, and only while auto move is
        // enabled.
        if (ImageLoader2.platform == 5) {
            categoryItems = new String[]{Strings.codeTitle, Strings.friend, Strings.enemy, Strings.messageTitle};
            if (GameScreen.autoMoveEnabled) {
                categoryItems = new String[]{Strings.codeTitle, Strings.friend, Strings.enemy, Strings.messageTitle, Strings.tabAuto};
            }
        } else {
            categoryItems = new String[]{Strings.codeTitle, Strings.friend, Strings.enemy, Strings.messageTitle, Strings.buyMoreGems};
            if (GameScreen.autoMoveEnabled) {
                categoryItems = new String[]{Strings.codeTitle, Strings.friend, Strings.enemy, Strings.messageTitle, Strings.buyMoreGems, Strings.tabAuto};
            }
            if ((ImageLoader2.platform == 2 || ImageLoader2.platform == 7) && Strings.region != 2) {
                categoryItems = new String[]{Strings.codeTitle, Strings.friend, Strings.enemy, Strings.messageTitle, Strings.buyMoreGems};
                if (GameScreen.autoMoveEnabled) {
                    categoryItems = new String[]{Strings.codeTitle, Strings.friend, Strings.enemy, Strings.messageTitle, Strings.buyMoreGems, Strings.tabAuto};
                }
            }
        }
        itemCount = categoryItems.length;
        rowHeight = 24;
        selectedIndex = Game.guest ? -1 : 0;
        maxScroll = itemCount * rowHeight - panelHeight;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        scrollY = scrollTarget = savedScrolls[tabIndex];
        if (scrollY < 0) {
            scrollTarget = 0;
            scrollY = 0;
        }
        if (scrollY > maxScroll) {
            scrollY = scrollTarget = maxScroll;
        }
        slideTarget = 0;
        scrollX = 0;
    }

    private void drawCategoryList(GameGraphics g) {
        g.setClip(originX, originY, panelWidth, panelHeight);
        g.translate(0, -scrollY);
        for (int i = 0; i < categoryItems.length; i++) {
            int x = originX;
            int y = originY + i * rowHeight;
            int w = panelWidth - 1;
            int h = rowHeight - 1;
            int dy = y - scrollY;
            int listBottom = originY + panelHeight;
            int listTop = originY - rowHeight;
            if (dy <= listBottom && dy >= listTop) {
                g.setColor(i == selectedIndex ? 16383818 : 15196114);
                g.fillRect(x, y, w, h);
                Fonts.body.drawText(g, categoryItems[i], originX + panelWidth / 2, y + 6, 2);
            }
        }
        drawScrollArrows(g);
    }

    private void activateSelected() {
        if (selectedIndex >= 0) {
            switch (selectedIndex) {
                case 0:
                    Game.refreshState();
                    if (dialog == null) {
                        dialog = new Dialog();
                        // The dialog is created once and then reused. It is placed 35 pixels in
                        // from the right edge, using the width of the shared Dialog instance.
                        dialog.panel.x = Game.screenWidth - 35 - Dialog.getInstance().panel.width;
                        dialog.open();
                        dialog.owner = Game.menuScreen;
                    }
                    dialog.panel.setText("");
                    dialog.title = Strings.codeTitle;
                    dialog.panel.text = Strings.enterSecurityPassword;
                    dialog.text = "";
                    dialog.visible = true;
                    dialog.panel.editable = true;
                    dialog.panel.setInputMode(1);
                    // On a touch screen the phone's text box takes the code.
                    if (Game.guest) {
                        dialog.panel.open();
                        return;
                    }
                    break;
                case 1:
                    Network.getInstance().send((byte) 0, -1);
                    MenuHelper.clear();
                    return;
                case 2:
                    Network.getInstance().request((byte) 0, -1);
                    MenuHelper.clear();
                    return;
                case 3:
                    openChatLog();
                    if (dialog == null) {
                        dialog = new Dialog();
                        dialog.panel.x = Game.screenWidth - 35 - Dialog.getInstance().panel.width;
                        dialog.open();
                        dialog.owner = Game.menuScreen;
                        return;
                    }
                    break;
                case 4:
                    if (Strings.region == 2) {
                        String url = "http://shop.example/coda/?username=" + Game.playerData.login.getUsername();
                        // The menu is closed before the platform request, and any exception from
                        // platformRequest is dropped.
                        close();
                        try {
                            GameMidlet.instance.platformRequest(url);
                            return;
                        } catch (Exception e) {
                            e.toString();
                            return;
                        }
                    }
                    close();
                    // A wallet of 10 or less gets the info message instead of the link menu.
                    if (Player.getLocal().wallet.amount <= 10) {
                        Game.showMessage(Strings.rechargeQuestHint);
                        return;
                    }
                    WebLinksMenu.getInstance().openLink();
                    return;
                case 5:
                    openAchievementMenu();
                    break;
                default:
                    break;
            }
        }
    }

    /** Empties the action entries (Game.world, when a speech bubble's time runs out). */
    public final void clearEntries() {
        entryList.removeAllElements();
    }

    public final void resetState() {
        menuType = 25;
        setupMenu(0);
        // setupMenu may bring back the tab last viewed: the page is set up for tab 0, the one
        // shown.
        tabIndex = 0;
        setupPage();
    }

    private void setupPage() {
        rowHeight = 24;
        itemCount = Player.getLocal().tabItems[tabIndex].length;
        maxScroll = itemCount * rowHeight - panelHeight;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        scrollY = scrollTarget = savedScrolls[tabIndex];
        if (scrollY < 0) {
            scrollTarget = 0;
            scrollY = 0;
        }
        if (scrollY > maxScroll) {
            scrollY = scrollTarget = maxScroll;
        }
        selectedIndex = Game.guest ? -1 : 0;
    }

    public final boolean isReady() {
        if (menuType == 1) {
            return true;
        }
        return false;
    }

    private void submitValue(int type) {
        try {
            // Text that is not a whole number shows the error and deactivates the dialog without
            // asking for confirmation.
            selectedItem.quantity = Integer.parseInt(dialog.panel.getText());
        } catch (Exception e) {
            Game.showMessage(Strings.errorText);
            dialog.visible = false;
            return;
        }
        MenuButton btnOk, btnCancel;
        // The listener gets 11000 for type 0, 11001 for any other type, and 11002 for cancel.
        btnOk = new MenuButton(Strings.okLabel, this, type == 0 ? 11000 : 11001, null);
        btnCancel = new MenuButton(Strings.cancelLabel, this, 11002, null);
        Game.showDialog(Strings.questionText, btnOk, btnCancel);
    }

    private static int colorForIndex(int index) {
        switch (index) {
            case 1: return 2786816;
            case 2: return 7078041;
            case 3: return 12537346;
            case 4: return 1269146;
            case 5: return 13279744;
            case 6: return 11599872;
            // Any index outside 1 to 6 gives -1.
            default: return -1;
        }
    }

    // row of the glow color table for an upgrade level
    private static byte tierForLevel(int level) {
        // Negative levels share row 0 with levels 0 to 8, and level 14 and above uses row 6.
        if (level < 0) {
            return 0;
        }
        switch (level) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return 0;
            case 9:
                return 4;
            case 10:
                return 1;
            case 11:
                return 5;
            case 12:
                return 3;
            case 13:
                return 2;
            default:
                return 6;
        }
    }

    private static Fonts fontByIndex(int level) {
        Fonts fnt = Fonts.fallback;
        switch (level) {
            // Index 6 and any unknown index keep the fallback font.
            case -1: fnt = Fonts.fallback; break;
            case 0: fnt = Fonts.body; break;
            case 1: fnt = Fonts.title; break;
            case 2: fnt = Fonts.small; break;
            case 3: fnt = Fonts.bold; break;
            case 4: fnt = Fonts.large; break;
            case 5: fnt = Fonts.medium; break;
            case 7: fnt = Fonts.highlight; break;
            case 8: fnt = Fonts.tiny; break;
            default: break;
        }
        return fnt;
    }

    private void drawBubble(GameGraphics g, int type, int x, int y, int h) {
        if (type == 34) {
            // Each image is loaded on the first call and drawn only from the next call on. Images
            // are bottom-aligned to y + h. frameBase is shared by types 34, 35 and 36.
            if (frameBase != null) {
                g.drawImage(frameBase, x, y + h - frameBase.getHeight(), 0);
            } else {
                frameBase = ImageLoader2.loadImage("/mainImage/o_0.png");
            }
            if (frameLayer1 != null) {
                g.drawImage(frameLayer1, x, y + h - frameLayer1.getHeight(), 0);
                return;
            }
            frameLayer1 = ImageLoader2.loadImage("/mainImage/o_1.png");
            return;
        }
        if (type == 35) {
            if (frameBase != null) {
                g.drawImage(frameBase, x, y + h - frameBase.getHeight(), 0);
            } else {
                frameBase = ImageLoader2.loadImage("/mainImage/o_0.png");
            }
            if (frameLayer2 != null) {
                g.drawImage(frameLayer2, x, y + h - frameLayer2.getHeight(), 0);
                return;
            }
            frameLayer2 = ImageLoader2.loadImage("/mainImage/o_2.png");
            return;
        }
        if (type == 36) {
            if (frameBase != null) {
                g.drawImage(frameBase, x, y + h - frameBase.getHeight(), 0);
            } else {
                frameBase = ImageLoader2.loadImage("/mainImage/o_0.png");
            }
            if (frameLayer3 != null) {
                g.drawImage(frameLayer3, x, y + h - frameLayer3.getHeight(), 0);
                return;
            }
            frameLayer3 = ImageLoader2.loadImage("/mainImage/o_3.png");
        }
    }

    /**
     * Draws glow particles running around a 34 pixel wide frame of the given height.
     */
    private static void drawWave(GameGraphics g, int type, int level, int x0, int y0, int h) {
        // Glows are drawn only for type 102 above Actor.glowThreshold, one glow per level above
        // it, so count is at least 1 here.
        if (type == 102 && level > Actor.glowThreshold) {
            byte colorRow = tierForLevel(level);
            int count = level - Actor.glowThreshold;
            try {
                // The path runs around the frame: 34 along the top, h down the right side, 34 back
                // along the bottom and h up the left side, 68 + 2h in all. For example, h 50 gives
                // 168, and 3 glows are placed 56 apart.
                int spacing = (68 + (h << 1)) / count;
                glowLayerCount = glowSizes.length;
                // With more than 4 glows, each one draws only 2 layers.
                if (count > 4) {
                    glowLayerCount = 2;
                }
                for (int index = 0; index < count; index++) {
                    for (int layer = 0; layer < glowLayerCount; layer++) {
                        // halfSize pulls a glow back from the right and bottom edges so it stays
                        // on the frame.
                        int halfSize = glowSizes[layer] > 1 ? (glowSizes[layer] >> 1) + 1 : 1;
                        // Each layer trails the one before it by 4 ticks, which forms a tail.
                        int phaseX = (Game.tickCount - (layer << 2) + spacing * index) % (68 + (h << 1));
                        int x = x0 + (phaseX >= 0 && phaseX < 34 ? phaseX % 34
                                : 34 <= phaseX && phaseX < h + 34 ? 34 - halfSize
                                : h + 34 <= phaseX && phaseX < h + 68 ? 34 - (phaseX - h) % 34 - halfSize : 0);
                        int phaseY = (Game.tickCount - (layer << 2) + spacing * index) % (68 + (h << 1));
                        int y = y0 + (phaseY >= 0 && phaseY < 34 ? 0
                                : 34 <= phaseY && phaseY < h + 34 ? phaseY - 34
                                : h + 34 <= phaseY && phaseY < h + 68 ? h - halfSize : h - (phaseY - 68) % h - halfSize);
                        g.setColor(glowColors[colorRow][layer]);
                        g.fillRect(x, y, glowSizes[layer], glowSizes[layer]);
                    }
                }
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    public static Fonts fontByStyle(int type) {
        return type == 0 ? Fonts.plain
                : type == 1 ? Fonts.title
                : type == 3 ? Fonts.caption
                : type == 4 ? Fonts.small
                : type == 5 ? Fonts.tiny
                : type == 6 ? Fonts.highlight
                : type == 7 ? Fonts.body : Fonts.plain;
    }

    private static boolean isSlotFilled(int x, int y, Item[] items) {
        // Slots are numbered from x = 1 in rows of 20, so x 3, y 0 gives index 2. Only row 0 can
        // count as the first page.
        int index = x - 1 + y * 20;
        if (y == 0) {
            if (index < items.length) {
                return true;
            }
            return false;
        }
        return false;
    }

    private static int slotIndex(int x, int y) {
        return x - 1 + y * 20;
    }

    private static int slotsAfter(int x, int y, Item[] items) {
        // The result is negative while the slot lies inside items; for example, x 1, y 0 with 5
        // items gives -5.
        return x - 1 + y * 20 - items.length;
    }

    private boolean isHeader() {
        if (menuType == 0 && tabIndex == 1 || menuType == 7 && tabIndex == 0) {
            return true;
        }
        return false;
    }

    private void handleScroll() {
        if (selectedIndex >= 0) {
            // Key 4 moves back a page and key 6 moves forward. Going past the last page raises
            // Game.menuCloseRequested. Going before the first page while that flag is set clears
            // it and moves the main menu selection to 0.
            if (Game.keysDown[4]) {
                columnOffset--;
                if (columnOffset < 0) {
                    columnOffset = 0;
                    if (Game.menuCloseRequested) {
                        Game.menuCloseRequested = false;
                        Game.menuScreen.selectedIndex = 0;
                        return;
                    }
                }
            } else if (Game.keysDown[6]) {
                columnOffset++;
                if (columnOffset > pageCount - 1) {
                    columnOffset = pageCount - 1;
                    if (Game.subMenu != null) {
                        Game.menuCloseRequested = true;
                        Game.subMenu.selectedIndex = 0;
                    }
                }
            }
        }
    }

    private void updateMenu() {
        handleInput();
        // Paging only runs while row 0 is selected.
        if (selectedIndex == 0) {
            handleScroll();
        }
    }

    // returns the number of slots on the current page plus one
    private int computePages(int count) {
        int onePageSize = 20;
        // For example, 45 items give 3 pages. The last page has 5 slots, so 6 is returned there,
        // and 21 on full pages. 0 items give 0 pages and pull currentPage to -1.
        int pages = count / 20 + (count % 20 > 0 ? 1 : 0);
        pageCount = (byte) pages;
        if (columnOffset > pages - 1) {
            columnOffset = pages - 1;
        }
        if (count % 20 > 0 && columnOffset == pages - 1) {
            onePageSize = count % 20;
        }
        onePageSize++;
        return onePageSize;
    }

    // picks the page from the touch position
    private void restorePosition(int count, boolean isRefresh) {
        int pages = count / 20 + (count % 20 > 0 ? 1 : 0);
        int x = this.originX;
        // For example, listX 10, cellWidth 40 and touchX 95 give page 2. cellWidth must be
        // non-zero here. A touch left of the list always picks page 0.
        columnOffset = (Game.touchX - x) / cellWidth;
        if (columnOffset > pages - 1) {
            columnOffset = pages - 1;
        }
        if (Game.touchX < x) {
            columnOffset = 0;
        }
        updateLayout(isRefresh);
    }

    /**
     * Draws the current inventory tab as a scrolling list, or hands off to drawItemGrid. Any
     * exception is printed with drawProgress. A value of 7 means at least one row was drawn, 8
     * means the row loop finished, and 9 means the arrows were drawn too.
     */
    private void drawItems(GameGraphics graphics) {
        try {
            // The grid replaces the list only on the last tab in menuType 1, when no secondary menu
            // is open and mode is not 2.
            if (this.menuType == 1 && tabIndex == this.tabLabels.length - 1 && main.Game.subMenu == null && this.mode != 2) {
                this.drawItemGrid(graphics);
            } else {
                graphics.setColor(16711680);
                graphics.setClip(this.originX, originY, this.panelWidth, panelHeight);
                if (this.mode == 2 && this.equals(main.Game.menuScreen)) {
                    if (tabIndex <= 3 && main.Game.pagingEnabled) {
                        // In paging mode, pulling past either end triggers a staged response. Up
                        // to 50 px beyond the end shows a hint, and more shows the loading
                        // indicator. With maxScroll 120, scrollY 150 shows the bottom hint and 171
                        // shows loading. The bottom checks are skipped while maxScroll is
                        // negative.
                        if (this.scrollY < -50) {
                            main.Game.drawLoading(this.originX + this.panelWidth / 2, originY + 30, graphics);
                        } else if (this.scrollY < 0) {
                            Fonts.hint.drawString(graphics, Strings.scrollTopHint, this.originX + this.panelWidth / 2, originY + 15, 2);
                        } else if (this.maxScroll >= 0) {
                            if (this.scrollY > this.maxScroll + 50) {
                                main.Game.drawLoading(this.originX + this.panelWidth / 2, originY + panelHeight - 30, graphics);
                            } else if (this.scrollY > this.maxScroll) {
                                Fonts.hint.drawString(graphics, Strings.scrollBottomHint, this.originX + this.panelWidth / 2, originY + panelHeight - 25, 2);
                            }
                        }
                    }

                    // An empty tab returns before any translate, so no scroll arrows are drawn.
                    // menuType 17 is exempt because it reads tab 4 below rather than the current tab.
                    if (Player.getPlayer().inventoryTabs[tabIndex].length == 0 && menuType != 17) {
                        Fonts.hint.drawString(graphics, Strings.emptyListText, this.originX + this.panelWidth / 2, originY + panelHeight / 2 - 10, 2);
                        return;
                    }
                }

                // Rows are laid out in content coordinates from here on; drawScrollArrows undoes
                // this translation.
                graphics.translate(0, -this.scrollY);
                Item[] items = Player.getPlayer().inventoryTabs[tabIndex];
                // In mode 2, tab 4 and menuType 17 both show the contents of tab 4 whatever tabIndex
                // is.
                if (this.mode == 2 && (tabIndex == 4 || this.menuType == 17)) {
                    items = Player.getPlayer().inventoryTabs[4];
                    if (items.length == 0) {
                        Fonts.hint.drawString(graphics, Strings.emptyListText, this.originX + this.panelWidth / 2, originY + panelHeight / 2 - 10, 2);
                        return;
                    }
                }

                int count = items.length;

                for (int row = 0; row < count; row++) {
                    // The 24 px icon box plus a 2 px gap puts text 26 px in. Boxes are rowHeight -
                    // 1 tall, leaving a 1 px line between rows.
                    int textX = this.originX + 26;
                    int rowY = originY + row * this.rowHeight;
                    int textWidth = this.panelWidth - 26;
                    int textHeight = this.rowHeight - 1;
                    int iconX = this.originX;
                    int iconY = originY + row * this.rowHeight;
                    int iconHeight = this.rowHeight - 1;
                    // A row is drawn only when its on-screen top lies between originY - rowHeight
                    // and originY + panelHeight. With originY 0, rowHeight 20, panelHeight 100 and
                    // scrollY 50, row 1 (top -30) is skipped, rows 2 to 7 (tops -10 to 90) are
                    // drawn, and row 8 (top 110) is skipped.
                    if ((rowY - this.scrollY <= originY + this.panelHeight)
                            && (rowY - this.scrollY >= originY - this.rowHeight)) {
                        graphics.setColor(row == this.selectedIndex ? 16383818 : 15196114);
                        graphics.fillRect(textX, rowY, textWidth, textHeight);
                        graphics.setColor(row == this.selectedIndex ? 9541120 : 9993045);
                        graphics.fillRect(iconX, iconY, 24, iconHeight);
                        Item item;
                        if ((item = items[row]) != null) {
                            String suffix = "";
                            Fonts nameFont = Fonts.normal;
                            // Tiered items get the highlight font only in mode 2 on tabs 0 to 3,
                            // and not in the secondary menu.
                            if (item.tier != 0 && this.mode == 2 && tabIndex <= 3 && !this.equals(main.Game.subMenu)) {
                                nameFont = Fonts.highlight;
                            }

                            // A later attribute overrides an earlier one. The last type-72
                            // attribute sets the " [+n]" suffix. Type-41 values 1 to 4 pick fonts
                            // 0, 2, 8 and 7, and any other value keeps the current font.
                            if (item.modifiers != null) {
                                for (int k = 0; k < item.modifiers.length; k++) {
                                    if (item.modifiers[k].type.typeId == 72) {
                                        suffix = " [+" + item.modifiers[k].value + "]";
                                    }

                                    if (item.modifiers[k].type.typeId == 41) {
                                        if (item.modifiers[k].value == 1) {
                                            nameFont = fontByIndex(0);
                                        } else if (item.modifiers[k].value == 2) {
                                            nameFont = fontByIndex(2);
                                        } else if (item.modifiers[k].value == 3) {
                                            nameFont = fontByIndex(8);
                                        } else if (item.modifiers[k].value == 4) {
                                            nameFont = fontByIndex(7);
                                        }
                                    }
                                }
                            }

                            nameFont.drawString(graphics, item.template.name + suffix, textX + 5, rowY + 1, 0);
                            String statText = "";
                            if (item.modifiers != null && item.modifiers.length > 0) {
                                // Only the first attribute is described here, and types 102 and
                                // 107 leave the stat line empty.
                                if (item.modifiers[0] != null && item.modifiers[0].type.typeId != 102 && item.modifiers[0].type.typeId != 107) {
                                    statText = statText + item.modifiers[0].describe();
                                }

                                Fonts statFont = Fonts.stat;
                                // Negative durability switches to negativeStat, except for
                                // category 5 templates.
                                if (item.durability < 0 && item.template.category != 5) {
                                    statFont = Fonts.negativeStat;
                                }

                                // Outside mode 2 the stat line always draws; in mode 2 it draws
                                // only while tradeState is 0 or 1 (or negative).
                                if (this.mode != 2 || this.mode == 2 && item.tradeState <= 1) {
                                    statFont.drawString(graphics, statText, textX + 5, rowY + 11, 0);
                                }
                            }

                            if (item.extraPrice > 0) {
                                BubbleRenderer.drawIcon(graphics, item.extraPriceIcon, textX + textWidth - 7, rowY + 9, 0, 3);
                                Fonts.info.drawString(graphics, MathUtil.format(item.extraPrice), textX + textWidth - 15, rowY + 1, 1);
                            }

                            // Outside mode 2, prices appear only for items with expiry 0. With
                            // both prices positive, gold sits on the first line and gems 11 px
                            // lower; otherwise the single price takes the first line.
                            if (item.goldPrice != 0 || item.gemPrice != 0) {
                                if (this.mode != 2 && item.expiryTime == 0L) {
                                    if (item.goldPrice > 0 && item.gemPrice > 0) {
                                        if (item.goldPrice > 0) {
                                            graphics.drawImage(goldIcon, textX + textWidth - 7, rowY + 7, Anchor.anchorMiddle);
                                            Fonts.price.drawString(graphics, MathUtil.format(item.goldPrice),
                                                              textX + textWidth - 15, rowY + 1, 1);
                                        }

                                        if (item.gemPrice > 0) {
                                            graphics.drawImage(gemIcon, textX + textWidth - 7, rowY + 7 + 11, Anchor.anchorMiddle);
                                            Fonts.highlight.drawString(graphics, MathUtil.format(item.gemPrice), textX + textWidth - 15, rowY + 12, 1);
                                        }
                                    } else {
                                        if (item.goldPrice > 0) {
                                            graphics.drawImage(goldIcon, textX + textWidth - 7, rowY + 7, Anchor.anchorMiddle);
                                            Fonts.price.drawString(graphics, MathUtil.format(item.goldPrice), textX + textWidth - 15, rowY + 1, 1);
                                        }

                                        if (item.gemPrice > 0) {
                                            graphics.drawImage(gemIcon, textX + textWidth - 7, rowY + 7, Anchor.anchorMiddle);
                                            Fonts.highlight.drawString(graphics, MathUtil.format(item.gemPrice), textX + textWidth - 15, rowY + 1, 1);
                                        }
                                    }
                                }

                                // In mode 2 on tabs 0 to 3, prices use the compact format. Each
                                // turns to the warning font when the player holds less gold or
                                // fewer gems than it asks. The market (menuType 17) lists tab 4: its
                                // rows take the labels further down instead.
                                if (this.mode == 2 && tabIndex <= 3 && !this.equals(main.Game.subMenu) && menuType != 17) {
                                    Fonts priceFont;
                                    if (item.goldPrice > 0 && item.gemPrice > 0) {
                                        if (item.goldPrice > 0) {
                                            graphics.drawImage(goldIcon, textX + textWidth - 7, rowY + 7, Anchor.anchorMiddle);
                                            priceFont = Fonts.price;

                                            if (Player.getPlayer().gold < item.goldPrice) {
                                                priceFont = Fonts.warning;
                                            }

                                            priceFont.drawString(graphics, MathUtil.formatCompact(item.goldPrice),
                                                              textX + textWidth - 15, rowY + 1, 1);
                                        }

                                        if (item.gemPrice > 0) {
                                            graphics.drawImage(gemIcon, textX + textWidth - 7, rowY + 7 + 11, Anchor.anchorMiddle);
                                            priceFont = Fonts.highlight;

                                            if (Player.getPlayer().gems < item.gemPrice) {
                                                priceFont = Fonts.warning;
                                            }

                                            priceFont.drawString(graphics, MathUtil.formatCompact(item.gemPrice), textX + textWidth - 15, rowY + 12, 1);
                                        }
                                    } else {
                                        if (item.goldPrice > 0) {
                                            graphics.drawImage(goldIcon, textX + textWidth - 7, rowY + 7, Anchor.anchorMiddle);
                                            priceFont = Fonts.price;

                                            if (Player.getPlayer().gold < item.goldPrice) {
                                                priceFont = Fonts.warning;
                                            }

                                            priceFont.drawString(graphics, MathUtil.formatCompact(item.goldPrice),
                                                              textX + textWidth - 15, rowY + 1, 1);
                                        }

                                        if (item.gemPrice > 0) {
                                            graphics.drawImage(gemIcon, textX + textWidth - 7, rowY + 7, Anchor.anchorMiddle);
                                            priceFont = Fonts.highlight;

                                            if (Player.getPlayer().gems < item.gemPrice) {
                                                priceFont = Fonts.warning;
                                            }

                                            priceFont.drawString(graphics, MathUtil.formatCompact(item.gemPrice), textX + textWidth - 15, rowY + 1, 1);
                                        }

                                        // Any exception while drawing the owner name is ignored,
                                        // so the icon and quantity below still draw.
                                        try {
                                            Fonts ownerFont = Fonts.highlight;
                                            if (!Player.getPlayer().name.equals(item.ownerName)) {
                                                ownerFont = Fonts.highlight;
                                            }

                                            // The owner name is right-aligned to the row edge, one
                                            // warning-font height below the top line.
                                            ownerFont.drawString(graphics, item.ownerName, textX + textWidth, rowY + 1 + Fonts.warning.getHeight(), 1);
                                        } catch (Exception ignored) {}
                                    }
                                }
                            }

                            BubbleRenderer.drawIcon(graphics, item.template.iconId, iconX + 12, iconY + iconHeight / 2, 0, 3);
                            if (item.quantity > 1) {
                                Fonts.small.drawString(graphics, item.quantity + "", iconX + 24, iconY + iconHeight - Fonts.small.getHeight(), 1);
                            }

                            // With tick % 10 > 5 the new-item marker is visible on ticks 6 to 9 of
                            // every 10.
                            if (item.isNew && main.Game.tick % 10 > 5) {
                                graphics.drawImage(newMark, iconX + 12, rowY + 19, Anchor.anchorMiddle);
                            }
                        }

                        // tradeState 1 and 2 each get a label plus one price. Gold is shown unless
                        // it is -1, and the gem price is used only when gold is -1.
                        if (this.mode == 2 && (this.equals(main.Game.subMenu) || tabIndex == 4 || menuType == 17) && item.tradeState != 0) {
                            if (item.tradeState == 1) {
                                Fonts.status.drawString(graphics, Strings.tradeOfferedLabel, textX + textWidth - 5, rowY + 1, 1);
                                if (item.goldPrice != -1) {
                                    graphics.drawImage(goldIcon, textX + textWidth - 7, rowY + 19, Anchor.anchorMiddle);
                                    Fonts.price.drawString(graphics, MathUtil.formatCompact(item.goldPrice), textX + textWidth - 15, rowY + 13, 1);
                                } else if (item.gemPrice != -1) {
                                    graphics.drawImage(iconImage, textX + textWidth - 7, rowY + 17, Anchor.anchorMiddle);
                                    Fonts.warning.drawString(graphics, MathUtil.formatCompact(item.gemPrice), textX + textWidth - 15, rowY + 11, 1);
                                }
                            } else if (item.tradeState == 2) {
                                Fonts.info.drawString(graphics, Strings.tradeAcceptedLabel, textX + textWidth - 5, rowY + 1, 1);
                                if (item.goldPrice != -1) {
                                    graphics.drawImage(goldIcon, textX + textWidth - 7, rowY + 17, Anchor.anchorMiddle);
                                    Fonts.price.drawString(graphics, MathUtil.formatCompact(item.goldPrice), textX + textWidth - 15, rowY + 11, 1);
                                } else if (item.gemPrice != -1) {
                                    graphics.drawImage(iconImage, textX + textWidth - 7, rowY + 17, Anchor.anchorMiddle);
                                    Fonts.warning.drawString(graphics, MathUtil.formatCompact(item.gemPrice), textX + textWidth - 15, rowY + 11, 1);
                                }
                            }
                        }

                        // Progress markers read by the catch block below.
                        this.drawProgress = 7;
                    }
                }

                this.drawProgress = 8;
                this.drawScrollArrows(graphics);
                this.drawProgress = 9;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("tt >>:" + this.drawProgress);
        }
    }

    /**
     * Draws menuEntries as centred buttons, with the same culling and scroll arrows as the other
     * lists.
     */
    private void drawMenuOptions(GameGraphics graphics) {
        graphics.setClip(this.originX, originY, this.panelWidth, this.panelHeight);
        graphics.translate(0, -this.scrollY);

        for (int index = 0; index < this.menuEntries.length; index++) {
            int rowX = this.originX;
            int top;
            int rowY = top = originY + index * this.rowHeight;
            int rowWidth = this.panelWidth - 1;
            int rowInnerHeight = this.rowHeight - 1;
            if (top - this.scrollY <= originY + this.panelHeight) {
                if (rowY - this.scrollY < originY - this.rowHeight) {
                    continue;
                }

                graphics.setColor(index == this.selectedIndex ? 16383818 : 15196114);
                graphics.fillButton(rowX, rowY, rowWidth, rowInnerHeight);
                Fonts.menu.drawString(graphics, this.menuEntries[index], this.originX + this.panelWidth / 2, rowY + 6, 2);
            }
        }

        this.drawScrollArrows(graphics);
    }

    /**
     * Lists the inspected player's items followed by their skills. With 3 items and 2 skills, rows
     * 0 to 2 are items and rows 3 to 4 are skills 0 and 1. The icon box here is 34 px wide, so
     * text starts at 36.
     */
    private void drawPetItems(GameGraphics graphics) {
        graphics.setColor(16711680);
        graphics.setClip(this.originX, originY, this.panelWidth, this.panelHeight);
        graphics.translate(0, -this.scrollY);
        Item[] items = Player.getInspected().items;
        Skill[] skills = Player.getInspected().skills;

        for (int row = 0; row < items.length + skills.length; row++) {
            boolean isItem = row < items.length;
            int skillIndex = row - items.length;
            int textX = this.originX + 36;
            int rowY = originY + row * this.rowHeight;
            int textWidth = this.panelWidth - 36;
            int textHeight = this.rowHeight - 1;
            int iconX = this.originX;
            int iconY = originY + row * this.rowHeight;
            int iconHeight = this.rowHeight - 1;
            if (rowY - this.scrollY <= originY + this.panelHeight) {
                if (iconY - this.scrollY < originY - this.rowHeight) {
                    continue;
                }

                Item item = null;
                if (isItem) {
                    item = items[row];
                }

                // Skill rows use their own fill colours; the selected row shares one colour
                // whether item or skill.
                graphics.setColor(row == this.selectedIndex ? 16383818 : (isItem ? 15196114 : 15723751));
                graphics.fillRect(textX, rowY, textWidth, textHeight);
                graphics.setColor(row == this.selectedIndex ? 9541120 : (isItem ? 9993045 : 11837316));
                if (item != null) {
                    // upgraded items tint their icon box by upgrade level
                    if (item.modifiers != null)
                    for (int attr = 0; attr < item.modifiers.length; attr++) {
                        // Only positive type-72 values tint. A -1 from colorForIndex keeps the
                        // default box colour, and the last matching attribute wins.
                        if (item.modifiers[attr].type.typeId == 72) {
                            if (item.modifiers[attr].value > 0) {
                                byte level = tierForLevel(item.modifiers[attr].value);
                                if (colorForIndex(level) != -1) {
                                    graphics.setColor(colorForIndex(level));
                                }
                            }
                        }
                    }
                }
                graphics.fillRect(iconX, iconY, 34, iconHeight);
                // Equipped items are repainted with a fixed colour when the active menu's menuType is
                // 12, covering any upgrade tint.
                if (item != null && item.equipped && main.Game.menuScreen.menuType == 12) {
                    graphics.setColor(row == this.selectedIndex ? 7040779 : 6047789);
                    graphics.fillRect(iconX, iconY, 34, iconHeight);
                }

                // A null slot among the items leaves just the empty boxes.
                if (item == null) {
                    if (!isItem) {
                        Skill skill = skills[skillIndex];
                        graphics.drawImage(GameScreen.backgroundImage2, iconX + 17, iconY + iconHeight / 2, Anchor.anchorMiddle);
                        // A skill without info shows only its title, with the icon of akSlots[98]
                        // variant 0.
                        if (skill.info != null) {
                            Fonts.stat.drawString(graphics, skill.info.name, textX + 5, rowY + 1, 0);
                            Fonts.normal.drawString(graphics, Strings.levelLabel + ": " + skill.level, textX + 5, rowY + 11, 0);
                            BubbleRenderer.drawIcon(graphics, skill.info.iconId, iconX + 17, iconY + iconHeight / 2, 0, 3);
                        } else {
                            Fonts.normal.drawString(graphics, skill.title, textX + 5, rowY + 5, 0);
                            BubbleRenderer.drawIcon(graphics, GameScreen.frameSets[98].frames[0].effectId, iconX + 17, iconY + iconHeight / 2, 0, 3);
                        }
                    }
                } else {
                    String suffix = "";
                    Fonts nameFont = Fonts.normal;
                    if (item.modifiers != null) {
                        for (int k = 0; k < item.modifiers.length; k++) {
                            if (item.modifiers[k].type.typeId == 72) {
                                suffix = " [+" + item.modifiers[k].value + "]";
                            }

                            if (item.modifiers[k].type.typeId == 41) {
                                if (item.modifiers[k].value == 1) {
                                    nameFont = fontByIndex(0);
                                } else if (item.modifiers[k].value == 2) {
                                    nameFont = fontByIndex(2);
                                } else if (item.modifiers[k].value == 3) {
                                    nameFont = fontByIndex(8);
                                } else if (item.modifiers[k].value == 4) {
                                    nameFont = fontByIndex(7);
                                }
                            }
                        }
                    }

                    nameFont.drawString(graphics, item.template.name + suffix, textX + 5, rowY + 1, 0);
                    String statText = "";
                    if (item.modifiers != null) {
                        if (item.modifiers.length > 0 && item.modifiers[0] != null && item.modifiers[0].type.typeId != 102
                                && item.modifiers[0].type.typeId != 107) {
                            statText = statText + item.modifiers[0].describe();
                        }

                        Fonts statFont = Fonts.stat;
                        if (item.durability < 0 && item.template.category != 5) {
                            statFont = Fonts.negativeStat;
                        }

                        // Only the second attribute is appended, so the stat line holds at most
                        // two descriptions joined by a comma.
                        if (item.modifiers.length > 1) {
                            for (int k = 1; k < 2; ++k) {
                                if (item.modifiers[k] != null && item.modifiers[k].type.typeId != 102
                                        && item.modifiers[k].type.typeId != 107) {
                                    statText = statText + "," + item.modifiers[k].describe();
                                }
                            }
                        }

                        statFont.drawString(graphics, statText, textX + 5, rowY + 11, 0);
                    }
                    BubbleRenderer.drawIcon(graphics, item.template.iconId, iconX + 17, iconY + iconHeight / 2, 0, 3);
                    if(item.modifiers != null) {
                        // All bubbles are drawn before any wave, so waves always layer over
                        // bubbles.
                        for (int k = 0; k < item.modifiers.length; k++) {
                            drawBubble(graphics, item.modifiers[k].type.typeId, iconX, iconY, iconHeight);
                        }

                        for (int k = 0; k < item.modifiers.length; k++) {
                            drawWave(graphics, item.modifiers[k].type.typeId, item.modifiers[k].value, iconX, iconY, iconHeight);
                        }
                    }

                    if (item.quantity > 1) {
                        Fonts.small.drawString(graphics, item.quantity + "", iconX + 34, iconY + iconHeight - Fonts.small.getHeight(), 1);
                    }
                }
            }
        }

        this.drawScrollArrows(graphics);
    }

    private void drawScrollArrows(GameGraphics graphics) {
        // Callers translate by -scrollY before calling this, so the translation is cancelled first
        // and the arrows are placed in panel coordinates.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        // Up arrow shows once scrollY passes 24 and itemCount is positive. It also always shows
        // for the active menu in mode 2 when the current tab holds more than one item.
        if (this.scrollY > 24 && this.itemCount > 0 || this.equals(main.Game.menuScreen) && this.mode == 2 && this.itemCounts[tabIndex] > 1) {
            // This is the 9x6 region at the top-left of Mob.defaultHealthBar drawn with transform
            // 1, a vertical flip, so the two arrows mirror each other. It sits 3 px inside the
            // right edge, at originX + panelWidth - 12.
            graphics.drawRegion(Mob.defaultHealthBar, 0, 0, 9, 6, 1, this.originX + this.panelWidth - 9 - 3, originY + 3, 0);
        }

        // The down arrow follows the same rules, but tests scrollY against maxScroll instead of
        // 24.
        if (this.scrollY < this.maxScroll && this.itemCount > 0 || this.equals(main.Game.menuScreen) && this.mode == 2
                && this.itemCounts[tabIndex] > 1) {
            graphics.drawRegion(Mob.defaultHealthBar, 0, 0, 9, 6, 0, this.originX + this.panelWidth - 9 - 3,
                    originY + this.panelHeight - 3 - 5, 0);
        }
    }

    /**
     * Draws one button per category name.
     */
    private void drawStringList(GameGraphics graphics) {
        graphics.setClip(this.originX, originY, this.panelWidth, this.panelHeight);
        graphics.translate(0, -this.scrollY);

        for (int index = 0; index < toolRowNames.length; index++) {
            int rowX = this.originX;
            int top;
            int rowY = top = originY + index * this.rowHeight;
            int rowWidth = this.panelWidth - 1;
            int rowInnerHeight = this.rowHeight - 1;
            if (top - this.scrollY <= originY + this.panelHeight) {
                if (rowY - this.scrollY < originY - this.rowHeight) {
                    continue;
                }

                graphics.setColor(index == this.selectedIndex ? 16383818 : 15196114);
                graphics.fillButton(rowX, rowY, rowWidth, rowInnerHeight);
                Fonts.menu.drawString(graphics, toolRowNames[index], this.originX + this.panelWidth / 2, rowY + 6, 2);
                // The mail category blinks on ticks 11 to 19 of every 20 while any entry is
                // unseen. The scan stops at the first unseen entry.
                if (toolRowNames[index].equals(Strings.mailCategory)) {
                    // blink a marker while any entry is still unseen
                    for (int k = 0; k < gameInfoEntries.size(); k++) {
                        ItemInfo entry;
                        if (!(entry = (ItemInfo) gameInfoEntries.elementAt(k)).visible) {
                            if (main.Game.tick % 20 > 10) {
                                graphics.drawImage(newMark, rowX + 10, rowY + 10, Anchor.anchorMiddle);
                            }
                            break;
                        }
                    }
                }
            }
        }

        this.drawScrollArrows(graphics);
    }

    /**
     * Rows are spaced a fixed 15 px apart, while culling and scrolling use rowHeight.
     */
    private void drawLabels(GameGraphics graphics) {
        graphics.setClip(this.originX, originY, this.panelWidth, this.panelHeight);
        graphics.translate(0, -this.scrollY);

        for (int index = 0; index < defaultNames.length; index++) {
            int rowY = originY + index * 15;
            if (rowY - this.scrollY <= originY + this.panelHeight) {
                if (rowY - this.scrollY < originY - this.rowHeight) {
                    continue;
                }

                Fonts.menu.drawString(graphics, defaultNames[index], this.originX + 5, rowY + 6, 0);
            }
        }

        this.drawScrollArrows(graphics);
    }

    /**
     * One button per entry in gameInfoEntries. Each unseen entry blinks its own marker on ticks 11 to
     * 19 of every 20.
     */
    private void drawEntryList(GameGraphics graphics) {
        graphics.setClip(this.originX, originY, this.panelWidth, this.panelHeight);
        graphics.translate(0, -this.scrollY);

        for (int index = 0; index < gameInfoEntries.size(); index++) {
            ItemInfo entry = (ItemInfo) gameInfoEntries.elementAt(index);
            int rowX = this.originX;
            int rowY = originY + index * this.rowHeight;
            int rowWidth = this.panelWidth - 1;
            int rowInnerHeight = this.rowHeight - 1;
            if (rowY - this.scrollY <= originY + this.panelHeight) {
                if (rowY - this.scrollY < originY - this.rowHeight) {
                    continue;
                }

                graphics.setColor(index == this.selectedIndex ? 16383818 : 15196114);
                graphics.fillButton(rowX, rowY, rowWidth, rowInnerHeight);
                Fonts.menu.drawString(graphics, entry.name, this.originX + this.panelWidth / 2, rowY + 6, 2);
                if (!entry.visible && main.Game.tick % 20 > 10) {
                    graphics.drawImage(newMark, rowX + 10, rowY + 10, Anchor.anchorMiddle);
                }
            }
        }

        this.drawScrollArrows(graphics);
    }

    /**
     * Recomputes the page count and scroll range for the active tab; when mode is true the
     * selection is reset to row 0, or to -1 when muted.
     */
    private void updateLayout(boolean mode)
    {
        itemCount =
            computePages(
                Player.getActivePlayer().skillIds.length + Player.getActivePlayer().itemIds.length
            );

        rowHeight = 24;
        // Example: 10 rows of 24 in a 200-pixel panel gives 240 - 200 = 40; a list shorter than
        // the panel goes negative and is clamped to 0 below.
        maxScroll = itemCount * rowHeight - panelHeight;
        scrollY = scrollTarget = savedScrolls[tabIndex];

        if (maxScroll < 0)
        {
            maxScroll = 0;
        }

        if (scrollY < 0)
        {
            scrollTarget = 0;
            scrollY = 0;
        }

        // A saved scroll beyond the new range jumps back to the top instead of being clamped to
        // maxScroll.
        if (scrollY > maxScroll)
        {
            scrollTarget = 0;
            scrollY = 0;
        }

        if (mode)
        {
            selectedIndex = Game.muted ? -1 : 0;
        }
    }

    private void tickScroll()
    {
        if (cooldown > 0)
        {
            cooldown--;
        }

        // Overscrolling past either end switches to the neighbouring page
        if (overscrollArmed && equals(Game.menuScreen) && mode == 2 && itemCounts[tabIndex] > 1)
        {
            if (scrollY < -50)
            {
                MenuHelper.playSound();
                overscrollArmed = false;

                // Paging wraps: stepping back from page 0 requests the last page, and stepping
                // forward from the last page requests page 0. overscrollArmed is cleared first so
                // one overscroll sends one request.
                if (counts[tabIndex] <= 0)
                {
                    Network.getInstance().sendRequest(
                        (byte)4,
                        -1,
                        (byte)tabIndex,
                        itemCounts[tabIndex] - 1,
                        -1
                    );
                }
                else
                {
                    Network.getInstance().sendRequest(
                        (byte)4,
                        -1,
                        (byte)tabIndex,
                        counts[tabIndex] - 1,
                        -1
                    );
                }
            }
            else if (scrollY > maxScroll + 50)
            {
                overscrollArmed = false;
                MenuHelper.playSound();

                if (counts[tabIndex] >= itemCounts[tabIndex] - 1)
                {
                    Network.getInstance().sendRequest((byte)4, -1, (byte)tabIndex, 0, -1);
                }
                else
                {
                    Network.getInstance().sendRequest(
                        (byte)4,
                        -1,
                        (byte)tabIndex,
                        counts[tabIndex] + 1,
                        -1
                    );
                }
            }
        }

        if (scrollX != slideTarget && !dragging)
        {
            // Eases scrollX toward slideTarget by about half the gap per tick, e.g. a gap of 40
            // gives 160 >> 3 = 20; low bits carry into the next tick.
            slideStep = slideTarget - scrollX << 2;
            slideCarry += slideStep;
            scrollX += slideCarry >> 3;
            slideCarry &= 0x7;
        }

        // Snaps the last few pixels so the easing cannot stall short of the target.
        if (Math.abs(slideTarget - scrollX) < 10)
        {
            scrollX = slideTarget;
        }

        if (closeRequested)
        {
            closeRequested = false;
            // Forces the slide-out, which the close check below then detects.
            slideTarget = panelWidth;
        }

        // Panel has slid out completely: close it and run the pending action
        if (slideTarget >= panelWidth - 10 && scrollX >= panelWidth - 10 && panelLayout == 0)
        {
            active = false;
            clearTitles();

            if (choicePending)
            {
                choicePending = false;

                if (Player.getActivePlayer().hp > 0L
                        && Player.getActivePlayer().state != 14)
                {
                    MenuHelper.playSound();

                    if (menuType == 3)
                    {
                        Network.getInstance().sendChoiceA(selectedIndex);
                    }
                    else if (menuType == 14)
                    {
                        Network.getInstance().sendChoiceB(selectedIndex);
                    }
                }
            }

            if (buttonPending)
            {
                buttonPending = false;
                // Indices below offset are used directly as the slot; later ones read a numeric
                // string from achievementList, and parseShort throws if it is not one.
                int offset = entryList.size() - achievementList.size();

                if (Player.getActivePlayer().activeItem != null)
                {
                    if (selectedIndex - offset < 0)
                    {
                        Player.getActivePlayer().activeItem.slot = selectedIndex;
                    }
                    else
                    {
                        Player.getActivePlayer().activeItem.slot =
                            Short.parseShort((String)achievementList.elementAt(selectedIndex - offset));
                    }
                }

                ((MenuButton)entryList.elementAt(selectedIndex)).activate();
            }

            entryList.removeAllElements();
            parentMenu = null;
        }

        // Fling: flingSpeed / 100 pixels per tick, decaying by a tenth each tick, e.g. 1000 moves
        // 10 then 9, and stops once under 100.
        if (flingSpeed != 0 && !dragging)
        {
            scrollTarget += flingSpeed / 100;

            // At either bound only the target is clamped and scrollY is left for the easing below
            // to bring in.
            if (scrollTarget < 0)
            {
                scrollTarget = 0;
            }
            else if (scrollTarget > maxScroll)
            {
                scrollTarget = maxScroll;
            }
            else
            {
                scrollY = scrollTarget;
            }

            flingSpeed = flingSpeed * 9 / 10;

            if (flingSpeed < 100 && flingSpeed > -100)
            {
                flingSpeed = 0;
            }
        }

        if (scrollY != scrollTarget && !dragging)
        {
            // Moves a quarter of the gap per tick, e.g. a gap of 100 gives 400 >> 4 = 25, keeping
            // the low 4 bits as carry.
            scrollStep = scrollTarget - scrollY << 2;
            scrollCarry += scrollStep;
            scrollY += scrollCarry >> 4;
            scrollCarry &= 0xf;
        }

        // Remembered per tab so updateLayout can restore the position.
        savedScrolls[tabIndex] = scrollY;
    }

    private void drawRankList(GameGraphics g)
    {
        g.setClip(this.originX, originY, panelWidth, panelHeight);
        // From here on, rows are drawn in list coordinates, so row n sits at originY + n *
        // rowHeight.
        g.translate(0, -scrollY);
        g.setColor(0);

        if (itemCount != 0)
        {
            int endRow;

            // Only visible rows are drawn, e.g. scrollY 50 and panelHeight 100 give rows 2 to 6.
            if ((endRow = (scrollY + panelHeight) / 24 + 1) < panelHeight / 24 + 1)
            {
                endRow = panelHeight / 24 + 1;
            }

            if (endRow > itemCount)
            {
                endRow = itemCount;
            }

            int startRow;

            if ((startRow = scrollY / 24) >= endRow)
            {
                startRow = endRow - 1;
            }

            if (startRow < 0)
            {
                startRow = 0;
            }

            for (; startRow < endRow; startRow++)
            {
                int drawX = this.originX;
                int rowY = originY + startRow * rowHeight;
                int bodyHeight = rowHeight - 1;
                int rightX = this.originX + 24;
                int topY = originY + startRow * rowHeight;
                int rightW = panelWidth - 24;
                int rowInner = rowHeight - 1;

                g.setColor(startRow == selectedIndex ? 16383818 : 15196114);
                g.fillRect(rightX, topY, rightW, rowInner);

                g.setColor(startRow == selectedIndex ? 9541120 : 9993045);
                g.fillRect(drawX, rowY, 24, bodyHeight);

                RankEntry entry;

                if ((entry = (RankEntry)inviteList.elementAt(startRow)).itemId != -1)
                {
                    BubbleRenderer.draw(g, entry.itemId, drawX, rowY, 0, 0);
                }
                else
                {
                    SpriteSheet sprite = GameScreen.effects[entry.spriteIndex];

                    BubbleRenderer.draw(
                        g,
                        sprite.frames[Player.animTable[0][0][0]].image,
                        drawX + sprite.frames[Player.animTable[0][0][0]].offsetX,
                        rowY + rowInner - 1,
                        0,
                        36
                    );
                }

                // The translation is already applied, so adding scrollY restores the same
                // on-screen area as the first clip.
                g.setClip(this.originX, originY + scrollY, panelWidth, panelHeight);

                // The active player's own entry is drawn in the highlight font.
                if (entry.id != Player.getActivePlayer().playerId)
                {
                    Fonts.fontPlain.drawText(g, entry.name, rightX + 5, topY, 0);
                }
                else
                {
                    Fonts.fontHighlight.drawText(g, entry.name, rightX + 5, topY, 0);
                }

                Fonts.fontSmall.drawText(
                    g,
                    entry.levelText,
                    rightX + rightW - 5,
                    topY + 11,
                    1
                );

                Fonts.fontMessage.drawText(
                    g,
                    new StringBuffer().append(Strings.countLabel).append(": ").append(entry.valueText).toString(),
                    rightX + 5,
                    topY + 11,
                    0
                );
            }

            drawScrollArrows(g);
        }
    }

    private void drawPanel(GameGraphics g) {
        // Taller screens (over 300 px) move the hint button 20 px up from the frame bottom instead
        // of 15. The same offset shrinks the scroll viewport.
        int hintOffset = main.Game.screenHeight > 300 ? 20 : 15;
        if (mapLoaded) {
            GameScreen.getInstance();
            // The hint is hidden while leaderboard rewards or new-player content is showing.
            if (!GameScreen.hasLeaderboardRewardsContent()) {
                GameScreen.getInstance();
                if (!GameScreen.hasNewPlayerContent()) {
                    g.drawImage(hoverIndex == 1 ? GameScreen.imgBtnFocus : GameScreen.frameImage2,
                            originX + this.panelWidth / 2, originY + panelHeight - hintOffset, 3);
                    Fonts.body.drawText(g, Strings.hintText, originX + this.panelWidth / 2,
                            originY + panelHeight - (hintOffset + 5), 2);
                }
            }
        }
        this.contentX = originX + 5;
        contentTop = originY + 14;
        contentY = contentTop;
        // The fill covers the frame minus its bottom 35 px, which leaves the hint area unpainted.
        g.fillRect(originX, originY, this.panelWidth, panelHeight - 35);

        // scroll indicators
        if (questScroll != null) {
            // The up arrow shows once the view is scrolled past the top. The down arrow shows
            // until the view reaches maxScroll.
            if (questScroll.scrollTarget > 0) {
                g.drawRegion(Mob.defaultHealthBar, 0, 0, 9, 6, 1, originX + this.panelWidth - 12, originY + 3, 0);
            }
            if (questScroll.scrollTarget < questScroll.maxScroll) {
                g.drawRegion(Mob.defaultHealthBar, 0, 0, 9, 6, 0, originX + this.panelWidth - 12, originY + panelHeight - 45, 0);
            }
            // Everything drawn after this shift moves up by scrollTarget pixels. The fill and
            // arrows above stay fixed because they are drawn before the shift.
            g.translate(0, -questScroll.scrollTarget);
        }

        lineCount = 0;
        // set once the first unfinished quest line has been drawn highlighted
        int highlighted = 0;
        if (Player.getInstance().quest != null) {
            // quest mode: header lines, "- name (progress)" rows, footer
            for (int n = 0; n < Player.getInstance().quest.lines.length; n++) {
                Fonts.header.drawText(g, Player.getInstance().quest.lines[n], originX + this.panelWidth / 2,
                        contentY - 5 + n * 12, 2);
                lineCount++;
            }
            // Header lines sit at contentY - 5 + n*12. This moves contentY onto the last header
            // line, so the first row's += 12 lands below it. For example, 3 header lines advance
            // contentY by 24.
            contentY += (Player.getInstance().quest.lines.length - 1) * 12;
            int lastNamed = 0;
            for (int n = 0; n < Player.getInstance().quest.names.length; n++) {
                if (Player.getInstance().quest.names[n] != null) {
                    lastNamed = n;
                    String line = "- " + Player.getInstance().quest.names[n];
                    // A count of -1 means the step has no counter. A count of 1 gets no "(x/y)"
                    // suffix.
                    if (Player.getInstance().quest.counts[n] != -1) {
                        // The current step shows live progress. It is highlighted until progress
                        // reaches its count, then it is drawn in the success font.
                        if (Player.getInstance().quest.index == n) {
                            if (Player.getInstance().quest.counts[n] != 1) {
                                line = line + " (" + Player.getInstance().quest.progress + "/"
                                        + Player.getInstance().quest.counts[n] + ")";
                            }
                            if (Player.getInstance().quest.progress != Player.getInstance().quest.counts[n]) {
                                Fonts font = Fonts.header;
                                // Only the first unfinished step is drawn in the highlight font.
                                // Every later unfinished step collapses to "- ...", so just one
                                // upcoming step is revealed.
                                if (highlighted == 0) {
                                    highlighted = 1;
                                    // When tickCount % 20 > 10, the x offset is tickCount % 4 / 2,
                                    // which is 0 or 1. The highlighted line then jitters by one
                                    // pixel for about half of each 20-tick cycle.
                                    Fonts.highlight.drawText(g, line,
                                            this.contentX + 5 + (main.Game.tickCount % 20 > 10 ? main.Game.tickCount % 4 / 2 : 0),
                                            contentY += 12, 0);
                                } else {
                                    // The font here is always header, so the jitter term is always
                                    // 0.
                                    font.drawText(g, "- ...",
                                            this.contentX + 5 + (font == Fonts.highlight && main.Game.tickCount % 20 > 10 ? main.Game.tickCount % 4 / 2 : 0),
                                            contentY += 12, 0);
                                }
                            } else {
                                Fonts.success.drawText(g, line, this.contentX + 5, contentY += 12, 0);
                            }
                        } else if (Player.getInstance().quest.index <= n) {
                            if (Player.getInstance().quest.counts[n] != 1) {
                                line = line + " 0/" + Player.getInstance().quest.counts[n];
                            }
                            Fonts font = Fonts.header;
                            if (highlighted == 0) {
                                highlighted = 1;
                                Fonts.highlight.drawText(g, line,
                                        this.contentX + 5 + (main.Game.tickCount % 20 > 10 ? main.Game.tickCount % 4 / 2 : 0),
                                        contentY += 12, 0);
                            } else {
                                font.drawText(g, "- ...",
                                        this.contentX + 5 + (font == Fonts.highlight && main.Game.tickCount % 20 > 10 ? main.Game.tickCount % 4 / 2 : 0),
                                        contentY += 12, 0);
                            }
                        } else {
                            if (Player.getInstance().quest.counts[n] != 1) {
                                line = line + " (" + Player.getInstance().quest.counts[n] + "/"
                                        + Player.getInstance().quest.counts[n] + ")";
                            }
                            Fonts.title.drawText(g, line, this.contentX + 5, contentY += 12, 0);
                        }
                    } else if (Player.getInstance().quest.index > n) {
                        Fonts.title.drawText(g, line, this.contentX + 5, contentY += 12, 0);
                    } else {
                        Fonts font = Fonts.header;
                        if (highlighted == 0) {
                            highlighted = 1;
                            Fonts.highlight.drawText(g, line,
                                    this.contentX + 5 + (main.Game.tickCount % 20 > 10 ? main.Game.tickCount % 4 / 2 : 0),
                                    contentY += 12, 0);
                        } else {
                            font.drawText(g, "- ...",
                                    this.contentX + 5 + (font == Fonts.highlight && main.Game.tickCount % 20 > 10 ? main.Game.tickCount % 4 / 2 : 0),
                                    contentY += 12, 0);
                        }
                    }
                    lineCount++;
                } else if (Player.getInstance().quest.index <= n) {
                    // unnamed step: repeat the last named quest line
                    String line = "- " + Player.getInstance().quest.names[lastNamed];
                    Fonts font = Fonts.header;
                    if (highlighted == 0) {
                        highlighted = 1;
                        font = Fonts.highlight;
                    }
                    font.drawText(g, line,
                            this.contentX + 5 + (font == Fonts.highlight && main.Game.tickCount % 20 > 10 ? main.Game.tickCount % 4 / 2 : 0),
                            contentY += 12, 0);
                }
            }
            contentY += 5;
            for (int n = 0; n < Player.getInstance().quest.footer.length; n++) {
                Fonts.accent.drawText(g, Player.getInstance().quest.footer[n], this.contentX + 5, contentY += 12, 0);
                lineCount++;
            }
        } else {
            // no quest: show contextual text
            int mapIndex = GameScreen.getSelectedItemIndex();
            byte itemCode = GameScreen.getSelectedItemCode();
            String text;
            // The value -3 from either selection getter selects the generic text in textParts[3].
            if (mapIndex != -3 && itemCode != -3) {
                if (Player.getInstance().quest == null && Player.getInstance().state == 9
                        && Player.getInstance().info.kind == 0) {
                    text = Strings.noQuestText;
                } else {
                    if (itemCode < 0 || mapIndex < 0) {
                        // This early return also skips the scroll setup below, so questScroll stays
                        // null until a draw reaches the end.
                        return;
                    }
                    text = Strings.textParts[0] + Callback.entries[itemCode].label + Strings.textParts[1]
                            + GameConstants.mapNames[mapIndex] + Strings.textParts[2];
                }
            } else {
                text = Strings.textParts[3];
            }
            // Text is wrapped to 150 px. The first wrapped line resets contentY to contentTop.
            String[] lines = Fonts.title.wrap(text, 150);
            for (int n = 0; n < lines.length; n++) {
                if (n == 0) {
                    Fonts.title.drawText(g, lines[n], this.contentX + 5, contentY = contentTop, 0);
                } else {
                    Fonts.title.drawText(g, lines[n], this.contentX + 5, contentY += 12, 0);
                }
                lineCount++;
            }
        }

        // the scroll controller comes on the first draw; its range follows each draw's line count
        if (questScroll == null) {
            questScroll = new ScrollController();
        }
        questScroll.init(lineCount, 12, originX, originY, this.panelWidth, panelHeight - hintOffset - 40);
    }

    private void clearTitles() {
        // Each item is unmarked before the list is emptied.
        for (int n = 0; n < combineItems.size(); n++) {
            ((Item) combineItems.elementAt(n)).marked = false;
        }
        combineItems.removeAllElements();
        // the panel closes: a notice or details box shown over it goes with it
        activeDialog = null;
    }

    public final void close() {
        // While a network operation is in progress, only closeRequested is cleared and no other state is
        // touched.
        if (cooldown > 0) {
            closeRequested = false;
            return;
        }
        if (isReady()) {
            Player.getInstance().clearPending();
        }
        if (dialog != null && menuType == 13 && dialog.dismissed) {
            dialog = null;
        }
        if (menuType == 13 && !tradeConfirmed) {
            // This requests leaderboard data when tab 13 is closed before any has arrived.
            Network.getInstance().send((byte) 3, -1, (byte) -1, -1);
        }
        MathUtil.reset();
        SoundManager.stopAll();
        GameScreen.gameActive = true;
        GameConstants.currentMapIndex = -1;
        // The map image is dropped before System.gc() so its memory can be reclaimed.
        mapImage = null;
        System.gc();
        busy = false;
        closeRequested = true;
        clearTitles();
        MenuHelper.clear();
        main.Game.overlay = null;
        main.Game.rebuild();
        main.Game.clearInput();
        pressY = 0;
        holdFrames = 0;
        dragging = false;
        active = false;
        // A pending notice is raised when the timer has run out or the phase is 14 or 5. Zeroing
        // the timer keeps the notice from being raised again for the same timer.
        if ((Player.getInstance().timer <= 0L || Player.getInstance().phase == 14 || Player.getInstance().phase == 5)
                && Player.getInstance().hasPending) {
            MenuButton notice = new MenuButton(Strings.notice, 11038, GameScreen.getInstance());
            GameScreen.getInstance().selectedItem = notice;
            Player.getInstance().timer = 0L;
        }
    }

    /**
     * This works like resetState, but it reopens the menu for the current tab instead of clearing
     * titles. It also skips MathUtil.reset and leaves active unchanged.
     */
    public final void resetAndRestore() {
        if (cooldown > 0) {
            closeRequested = false;
            return;
        }
        if (isReady()) {
            Player.getInstance().clearPending();
        }
        if (dialog != null && menuType == 13 && dialog.dismissed) {
            dialog = null;
        }
        if (menuType == 13 && !tradeConfirmed) {
            Network.getInstance().send((byte) 3, -1, (byte) -1, -1);
        }
        if (menuType == 15) {
            // Tab 15 sends code -1 when it closes.
            Network.getInstance().sendCode(-1);
        }
        SoundManager.stopAll();
        GameScreen.gameActive = true;
        GameConstants.currentMapIndex = -1;
        if (mapImage != null) {
            mapImage = null;
        }
        System.gc();
        busy = false;

        // reopen the menu that belongs to the current tab
        if (menuType == 4) {
            openTabMenu();
            slideTarget = 0;
            scrollX = 0;
        } else if (menuType == 24) {
            initScrollList();
        } else if (menuType == 23) {
            openTabMenu();
        } else if (menuType == 3 || menuType == 14) {
            // With choicePending set, tabs 3 and 14 are only marked busy and are not reopened.
            if (choicePending) {
                closeRequested = true;
            } else {
                openTabMenu();
                slideTarget = 0;
                scrollX = 0;
            }
        } else if (menuType == 18 || menuType == 19 || menuType == 20 || menuType == 21) {
            openTabMenu();
            slideTarget = 0;
            scrollX = 0;
        } else if (menuType == 8 || menuType == 11 || menuType == 16) {
            setupCategoryList();
            slideTarget = 0;
            scrollX = 0;
        } else {
            // Any tab without a matching menu is only marked busy.
            closeRequested = true;
        }

        MenuHelper.clear();
        main.Game.overlay = null;
        main.Game.rebuild();
        main.Game.clearInput();
        // The refresh flag is cleared here, unlike in resetState.
        main.Game.needsRefresh = false;
        pressY = 0;
        holdFrames = 0;
        dragging = false;
        if ((Player.getInstance().timer <= 0L || Player.getInstance().phase == 14 || Player.getInstance().phase == 5)
                && Player.getInstance().hasPending) {
            MenuButton notice = new MenuButton(Strings.notice, 11038, GameScreen.getInstance());
            GameScreen.getInstance().selectedItem = notice;
            Player.getInstance().timer = 0L;
        }
    }

    /**
     * drawForm picks leftColumnItems, otherwise nameList. The last three rows (itemCount-1, -2,
     * -3) are fixed footer rows; every earlier row j reads element j of that list.
     */
    private void drawItems(GameGraphics g, boolean drawForm) {
        g.setColor(0xff0000);
        g.setClip(originX, originY, panelWidth, panelHeight);

        // Drawing is offset by -scrollY from here on, so row positions below are in unscrolled
        // coordinates. The visibility test subtracts scrollY itself to match.
        g.translate(0, -scrollY);
        Vector vector = drawForm ? leftColumnItems : nameList;

        for (int j = 0; j < itemCount; j++) {
            int textX = originX + 36;
            int rowY = originY + j * rowHeight;
            int textWidth = panelWidth - 36;
            int rowH = rowHeight - 1;
            int iconX = originX;
            int iconY = originY + j * rowHeight;
            int iconH = rowHeight - 1;
            // only rows inside the visible panel are drawn
            if (rowY - scrollY <= originY + panelHeight && rowY - scrollY >= originY - rowHeight)
                if (j == itemCount - 1) {
                    if (drawForm) {
                        g.setColor(0xe7dfd2);
                        g.fillRect(iconX, rowY, panelWidth, rowH);
                        if (!offerLocked) {
                            if (!partnerLocked)
                                Fonts.smallFont.drawString(g, (new StringBuffer()).append(Strings.opponent).append(Strings.notLockingTrade)
                                        .toString(), originX + panelWidth / 2, rowY + rowH / 2 - 4, 2);
                            else
                                Fonts.smallFont.drawString(g, (new StringBuffer()).append(Strings.opponent).append(Strings.transactionLocked)
                                        .toString(), originX + panelWidth / 2, rowY + rowH / 2 - 4, 2);
                        } else if (!partnerLocked) {
                            Fonts.smallFont.drawString(g, (new StringBuffer()).append(Strings.opponent).append(Strings.notLockingTrade)
                                    .toString(), originX + panelWidth / 2, rowY + rowH / 2 - 4, 2);
                        } else {
                            g.setColor(0xe7dfd2);
                            g.fillRect(iconX, rowY, panelWidth, rowH);
                            if (j != selectedIndex) {
                                g.drawImage(GameScreen.imgBtn2, originX + panelWidth - 5, rowY + 2, Anchor.right);
                                Fonts.buttonFont.drawString(g, Strings.done, originX + (panelWidth - 5) - 17, rowY + 7, 2);
                            } else {
                                g.drawImage(GameScreen.imgBtnFocus2, originX + panelWidth - 5, rowY + 2,
                                        Anchor.right);
                                Fonts.highlightFont.drawString(g, Strings.done, originX + (panelWidth - 5) - 17, rowY + 7, 2);
                            }
                            Fonts.smallFont.drawString(g, (new StringBuffer()).append(Strings.opponent).append(Strings.transactionLocked)
                                    .toString(), originX + 5, rowY + rowH / 2 - 4, 0);
                        }
                    }
                } else if (j == itemCount - 2) {
                    if (drawForm) {
                        g.setColor(0xe7dfd2);
                        g.fillRect(iconX, rowY, panelWidth, rowH);
                        if (!tradeConfirmed)
                            if (!offerLocked) {
                                if (j != selectedIndex) {
                                    g.drawImage(GameScreen.imgBtn2, originX + panelWidth - 5, rowY + 2,
                                            Anchor.right);
                                    Fonts.buttonFont.drawString(g, Strings.lock, originX + (panelWidth - 5) - 17, rowY + 7, 2);
                                } else {
                                    g.drawImage(GameScreen.imgBtnFocus2, originX + panelWidth - 5, rowY + 2,
                                            Anchor.right);
                                    Fonts.highlightFont.drawString(g, Strings.lock, originX + (panelWidth - 5) - 17, rowY + 7, 2);
                                }
                                Fonts.smallFont.drawString(g, (new StringBuffer()).append(Strings.you).append(Strings.notLockingTrade)
                                        .toString(), originX + 5, rowY + rowH / 2 - 4, 0);
                            } else {
                                if (j != selectedIndex) {
                                    g.drawImage(GameScreen.imgBtn2, originX + panelWidth - 5, rowY + 2,
                                            Anchor.right);
                                    Fonts.buttonFont.drawString(g, Strings.cancelBtn, originX + (panelWidth - 5) - 17, rowY + 7, 2);
                                } else {
                                    g.drawImage(GameScreen.imgBtnFocus2, originX + panelWidth - 5, rowY + 2,
                                            Anchor.right);
                                    Fonts.highlightFont.drawString(g, Strings.cancelBtn, originX + (panelWidth - 5) - 17, rowY + 7, 2);
                                }
                                Fonts.smallFont.drawString(g, (new StringBuffer()).append(Strings.you).append(Strings.transactionLocked)
                                        .toString(), originX + 5, rowY + rowH / 2 - 4, 0);
                            }
                    } else if (!partnerLocked)
                        Fonts.buttonFont.drawString(g, Strings.transactionUnlocked, originX + panelWidth / 2, rowY + rowH / 2 - 4, 2);
                    else
                        Fonts.buttonFont.drawString(g, Strings.transactionLockedAlt, originX + panelWidth / 2, rowY + rowH / 2 - 4, 2);
                } else if (j == itemCount - 3) {
                    // offerLocked greys every row and overrides the selection highlight.
                    g.setColor(offerLocked ? 0xd1c9bb : j != selectedIndex ? 0xe7dfd2 : 0xf9ff4a);
                    g.fillRect(textX, rowY, textWidth, rowH);
                    g.setColor(offerLocked ? 0xd1c9bb : j != selectedIndex ? 0x987b55 : 0x6f6455);
                    g.fillRect(iconX, iconY, 34, iconH);
                    g.drawImage(goldIcon, iconX + 17, iconY + iconH / 2, Anchor.anchorMiddle);
                    // Shows offeredGold when drawing the form list and partnerGold otherwise.
                    Fonts.normal.drawString(g, (new StringBuffer()).append(TimeFormat.format(drawForm ? offeredGold : partnerGold))
                            .append(" ").append(Strings.gold).toString(), textX + 5, rowY + 11, 0);
                    Fonts.dimFont.drawString(g, Strings.tradeAmount, textX + 5, rowY, 0);
                } else {
                    // An empty list returns from the whole method, so drawScrollArrows is not
                    // reached on that frame.
                    if (vector.size() == 0)
                        return;
                    g.setColor(offerLocked ? 0xd1c9bb : j != selectedIndex ? 0xe7dfd2 : 0xf9ff4a);
                    g.fillRect(textX, rowY, textWidth, rowH);
                    Item item;
                    g.setColor(offerLocked ? 0xd1c9bb : j != selectedIndex ? 0x987b55 : 0x919600);
                    if ((item = (Item) vector.elementAt(j)) != null) {
                        // Only type-72 modifiers with a positive value and a known colour tint the
                        // icon cell. When several qualify, the last one wins.
                        for (int k = 0; k < item.modifiers.length; k++) {
                            byte tier;
                            if (item.modifiers[k].type.typeId != 72
                                    || item.modifiers[k].value <= 0
                                    || colorForIndex(tier = tierForLevel(item.modifiers[k].value)) == -1)
                                continue;
                            g.setColor(offerLocked ? 0xd1c9bb : j != selectedIndex ? colorForIndex(tier)
                                    : colorForIndex(tier));
                        }

                    }
                    g.fillRect(iconX, iconY, 34, iconH);
                    if (item != null) {
                        String bonus = "";
                        Fonts font = Fonts.normal;
                        if (item.modifiers != null) {
                            for (int k = 0; k < item.modifiers.length; k++) {
                                // Type 72 appends its value as a bonus, e.g. value 3 gives "
                                // [+3]". Type 41 values 1 to 4 pick the name font.
                                if (item.modifiers[k].type.typeId == 72)
                                    bonus = (new StringBuffer(" [+")).append(item.modifiers[k].value)
                                            .append("]").toString();
                                if (item.modifiers[k].type.typeId == 41)
                                    if (item.modifiers[k].value == 1)
                                        font = fontByIndex(0);
                                    else if (item.modifiers[k].value == 2)
                                        font = fontByIndex(2);
                                    else if (item.modifiers[k].value == 3)
                                        font = fontByIndex(8);
                                    else if (item.modifiers[k].value == 4)
                                        font = fontByIndex(7);
                            }

                        }
                        font.drawString(g, (new StringBuffer()).append(item.template.name).append(bonus).toString(),
                                textX + 5, rowY + 1, 0);
                        String details = "";
                        if (item.modifiers != null) {
                            if (item.modifiers.length > 0)
                                if (item.modifiers[0] != null)
                                    details = (new StringBuffer()).append(details).append(item.modifiers[0].describe())
                                            .toString();
                            Fonts detailFont = Fonts.stat;
                            if (item.value < 0 && item.template.category != 5)
                                detailFont = Fonts.negativeStat;
                            if (item.modifiers.length > 1) {
                                for (int k = 1; k < item.modifiers.length; k++)
                                    if (item.modifiers[k] != null
                                            && item.modifiers[k].type.typeId != 102
                                            && item.modifiers[k].type.typeId != 107)
                                        details = (new StringBuffer()).append(details)
                                                .append(",").append(item.modifiers[k].describe()).toString();

                            }
                            detailFont.drawString(g, details, textX + 5, rowY + 11, 0);
                        }
                        BubbleRenderer.drawIcon(g, item.template.iconId, iconX + 17, iconY + iconH / 2,
                                0, 3);
                        if (item.modifiers != null) {
                            for (int k = 0; k < item.modifiers.length; k++)
                                drawBubble(g, item.modifiers[k].type.typeId, iconX, iconY,
                                        iconH);

                            for (int k = 0; k < item.modifiers.length; k++)
                                drawWave(g, item.modifiers[k].type.typeId,
                                        item.modifiers[k].value, iconX, iconY, iconH);

                        }
                        // A duration of 1 or less is not printed.
                        if (item.duration > 1)
                            Fonts.small.drawString(g, (new StringBuffer()).append(item.duration).toString(),
                                    iconX + 34, iconY + iconH - Fonts.small.getHeight(), 1);
                    }
                }
        }

        drawScrollArrows(g);
    }

    private void initSelection() {
        busy = false;
        // Applies only on tab 3 of a five-tab layout in menuType 0. Everywhere else busy stays false.
        if (menuType == 0 && tabNames.length == 5 && tabIndex == 3) {
            busy = false;
            if (selectedIndex == 0) {
                // Row 0 offers one column per option label, indexed 0..n-1. busy makes an upward
                // wrap land on -1 instead of the last row.
                labelWidths = new int[optionLabels.length];
                for (int i = 0; i < labelWidths.length; i++)
                    labelWidths[i] = i;

                if (!isCategoryMenu)
                    busy = true;
                return;
            }

            if (selectedIndex != 1) {
                if (canAct)
                    return;

                // Rows past 1 get a single column, and only when canAct is false. Row 1 leaves
                // busy false.
                if (selectedIndex > 0) {
                    labelWidths = new int[1];
                    for (int i = 0; i < labelWidths.length; i++)
                        labelWidths[i] = i;

                    busy = true;
                }
            }
        }
    }

    private void updateVisibleRange() {
        try {
            if (menuType != 0 || tabIndex != 3 || tabNames.length != 5)
                return;
            if (selectedIndex == -1)
                return;
            int i = 0;
            if (selectedIndex == 0) {
                // Row 0 centres its columns in the panel. With originX 0, panelWidth 240, 3 labels
                // and columnWidth 60, the columns start at 30, and a touch at x 100 gives column
                // (100-30)/60 = 1.
                i = originX + panelWidth / 2 - optionLabels.length * columnWidth / 2;
                selectedColumn = (Game.pointerX - i) / columnWidth;
            } else {
                currentSlot = getSelectedEntry();
                if (currentSlot != null && currentSlot.choices != null) {
                    // Other rows right-align 40-pixel buttons with a 2-pixel margin.
                    i = originX + panelWidth - 2 - currentSlot.choices.length * 40;
                    selectedColumn = (Game.pointerX - i) / 40;
                }
            }
            // Integer division truncates toward zero, so a touch just left of the first column
            // would otherwise still give column 0.
            if (Game.pointerX < i)
                selectedColumn = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleInput() {
        if (itemCount <= 0)
            return;
        int i = 0;
        if (Game.keyPressed[2]) {
            i = 1;
            selectedIndex--;
            // menuType 24 moves three rows per key and stops at the ends instead of wrapping.
            if (menuType == 24) {
                selectedIndex -= 2;
                if (selectedIndex < 0)
                    selectedIndex = 0;
            } else if (selectedIndex < 0) {
                // In paged lists (mode 2, tabIndex up to 3, more than one page), stepping past the
                // first row requests the previous page instead. From page 0 it requests the last
                // page. The method returns before the selection is stored or scrolled.
                if (!equals(Game.menuScreen)
                        || mode != 2
                        || tabIndex > 3
                        || itemCounts[tabIndex] <= 1) {
                    selectedIndex = itemCount - 1;
                    if (busy)
                        selectedIndex = -1;
                    if (pageCount > 0)
                        selectedIndex = -1;
                } else {
                    // wrap onto the previous page
                    MenuHelper.playSound();
                    if (counts[tabIndex] <= 0)
                        Network.getInstance().sendRequest((byte) 4, -1, (byte) tabIndex,
                                itemCounts[tabIndex] - 1, -1);
                    else
                        Network.getInstance().sendRequest((byte) 4, -1, (byte) tabIndex,
                                counts[tabIndex] - 1, -1);
                    return;
                }
            }
            tabSelections[tabIndex] = selectedIndex;
            selectedColumn = 0;
            initSelection();
        } else if (Game.keyPressed[8]) {
            i = 1;
            selectedIndex++;
            if (menuType == 24) {
                selectedIndex += 2;
                if (selectedIndex > itemCount - 1)
                    selectedIndex = itemCount - 1;
            } else if (selectedIndex > itemCount - 1) {
                if (!equals(Game.menuScreen)
                        || mode != 2
                        || tabIndex > 3
                        || itemCounts[tabIndex] <= 1) {
                    selectedIndex = 0;

                } else {
                    // wrap onto the next page
                    MenuHelper.playSound();
                    // From the last page, the next request wraps to page 0. For example, with 5
                    // pages and counts at 4, page 0 is requested.
                    if (counts[tabIndex] >= itemCounts[tabIndex] - 1)
                        Network.getInstance().sendRequest((byte) 4, -1, (byte) tabIndex, 0, -1);
                    else
                        Network.getInstance().sendRequest((byte) 4, -1, (byte) tabIndex,
                                counts[tabIndex] + 1, -1);
                    return;
                }
            }
            tabSelections[tabIndex] = selectedIndex;
            selectedColumn = 0;
            initSelection();
        }
        if (i == 1) {
            // Centres the selected row, clamped to 0..maxScroll. Row 10 at rowHeight 24 in a
            // 200-pixel panel gives 240-100 = 140.
            scrollTarget = selectedIndex * rowHeight - panelHeight / 2;
            if (scrollTarget > maxScroll)
                scrollTarget = maxScroll;
            if (scrollTarget < 0)
                scrollTarget = 0;
            scrollY = scrollTarget;
        }
        if (Game.pointerDown) {
            overscrollArmed = false;
            if (!dragging && Game.isTouchIn(originX, originY, panelWidth, panelHeight)) {
                // cursorOffsets keeps the last three y samples, newest first. Seeding all three
                // with the press point makes the first delta zero.
                for (int j = 0; j < cursorOffsets.length; j++)
                    cursorOffsets[j] = Game.pointerY;

                pressY = Game.pointerY;
                dragging = true;
                // A press while a fling is still running (flingSpeed non-zero) stops it. It is then
                // never treated as a tap or a long hold.
                pressStoppedFling = flingSpeed != 0;
                flingSpeed = 0;
            } else if (dragging) {
                holdFrames++;
                // Holding still for more than 5 frames selects the row under the finger.
                if (holdFrames > 5 && pressY == Game.pointerY && !pressStoppedFling) {
                    pressY = -1000;
                    // Row from content offset: scrollTarget 48 with the touch 30 px below originY
                    // at rowHeight 24 gives (48+30)/24 = 3. Rows past the end give -1.
                    selectedIndex = (scrollTarget + Game.pointerY - originY)
                            / rowHeight;
                    if (selectedIndex >= itemCount)
                        selectedIndex = -1;
                    updateVisibleRange();
                }
                int dragChange;
                // Any movement drops the selection, so a drag never ends up acting on a row.
                if ((dragChange = Game.pointerY - cursorOffsets[0]) != 0
                        && selectedIndex != -1) {
                    selectedIndex = -1;
                    selectedColumn = -1;

                }
                for (int k = cursorOffsets.length - 1; k > 0; k--)
                    cursorOffsets[k] = cursorOffsets[k - 1];

                cursorOffsets[0] = Game.pointerY;
                scrollTarget -= dragChange;
                if (scrollTarget < 0)
                    scrollTarget = 0;
                if (scrollTarget > maxScroll)
                    scrollTarget = maxScroll;
                // Past either end, scrollY follows at half the drag while scrollTarget stays
                // clamped. The view can overshoot and be pulled back.
                if (scrollY < 0 || scrollY > maxScroll)
                    dragChange /= 2;
                scrollY -= dragChange;
            }
        }
        if (Game.pointerReleased && dragging) {
            overscrollArmed = true;
            int dragDelta = Game.pointerY - cursorOffsets[0];
            Game.pointerReleased = false;
            // A release within 20 px of both the last sample and the press point counts as a tap.
            if (MathUtil.abs(dragDelta) < 20
                    && MathUtil.abs(Game.pointerY - pressY) < 20 && !pressStoppedFling) {
                flingSpeed = 0;
                scrollTarget = scrollY;
                pressY = -1000;
                selectedIndex = (scrollTarget + Game.pointerY - originY)
                        / rowHeight;
                if (selectedIndex >= itemCount)
                    selectedIndex = -1;
                updateVisibleRange();
                holdFrames = 0;
                pendingAction = 10;
                SoundManager.stopCurrentSfx();
            } else if (selectedIndex != -1 && holdFrames > 5) {
                holdFrames = 0;
                pendingAction = 1;
            } else if (selectedIndex == -1 && !pressStoppedFling)
                if (scrollY < 0)
                    scrollTarget = 0;
                else if (scrollY > maxScroll)
                    scrollTarget = maxScroll;
                else {
                    // fling speed from the last three touch positions
                    int velocity;
                    // The three deltas add up to Game.pointerY - cursorOffsets[2]. Beyond ±10 it is
                    // clamped to ±10, and anything smaller becomes 0, so flingSpeed is only -1000,
                    // 0 or 1000.
                    if ((velocity = Game.pointerY - cursorOffsets[0]
                            + (cursorOffsets[0] - cursorOffsets[1])
                            + (cursorOffsets[1] - cursorOffsets[2])) > 10)
                        velocity = 10;
                    else if (velocity < -10)
                        velocity = -10;
                    else
                        velocity = 0;
                    flingSpeed = -velocity * 100;
                }
            // In tutorial steps and menuType 13, a tap in the top 21 px selects row 0 directly.
            if ((isHeader() || menuType == 13)
                    && Game.pointerY < originY + 21) {
                selectedIndex = 0;
                handleScroll();
            }
            dragging = false;
            holdFrames = 0;
            Game.pointerReleased = false;
        }
    }

    private void resetForTabs() {
        itemCount = menuEntries.length;
        rowHeight = 24;
        // When Game.touchMode is set, the list starts with no row selected.
        selectedIndex = Game.touchMode ? -1 : 0;
        // maxScroll is floored at 0 so a list shorter than the panel never scrolls. The saved
        // scroll for the tab is then clamped into range.
        maxScroll = itemCount * rowHeight - panelHeight;
        if (maxScroll < 0)
            maxScroll = 0;
        scrollY = scrollTarget = savedScrolls[tabIndex];
        if (scrollY < 0) {
            scrollTarget = 0;
            scrollY = 0;
        }
        if (scrollY > maxScroll)
            scrollY = scrollTarget = maxScroll;

    }

    private void resetForCategories() {
        toolRowNames = toolRows(Player.getInstance().extendedMenu);
        SoundManager.stopCurrentSfx();
        SoundManager.playOpenSfx();
        itemCount = toolRowNames.length;
        rowHeight = 24;
        selectedIndex = Game.touchMode ? -1 : 0;
        maxScroll = itemCount * rowHeight - panelHeight;
        if (maxScroll < 0)
            maxScroll = 0;
        scrollY = scrollTarget = savedScrolls[tabIndex];
        if (scrollY < 0) {
            scrollTarget = 0;
            scrollY = 0;
        }
        if (scrollY > maxScroll)
            scrollY = scrollTarget = maxScroll;
    }

    /**
     * The Function tab's rows, in the order handleToolKey reads them. The extended layout (the
     * player has a pet: Player.extendedMenu) has the pet's row at index 3, so every later row
     * sits one index higher. The sound row is followed by the gift code, the zone list and quit.
     */
    private static String[] toolRows(boolean extended) {
        String[] rows = {Strings.categoryLabel0, Strings.categoryLabel1, Strings.categoryLabel2,
                Strings.changeFlag, Strings.categoryLabel4, Strings.worldChat, Strings.choice,
                Strings.account, Strings.categoryLabel8, Strings.swara1,
                Strings.codeInputTitle, Strings.changeZone, Strings.exit};
        if (!extended) {
            return rows;
        }
        String[] withPet = new String[rows.length + 1];
        System.arraycopy(rows, 0, withPet, 0, 3);
        withPet[3] = Strings.disciple;
        System.arraycopy(rows, 3, withPet, 4, rows.length - 3);
        return withPet;
    }

    public final void refreshOptions() {
        if (canAct) {
            // The list gets two extra rows beyond its entries.
            itemCount = cityGrid == null ? 2 : cityGrid.length + 2;
            footerText = Strings.clanList;
        } else if (isCategoryMenu) {
            statusText = "";
            itemCount = (headerText == null ? entries.size() : headerText
                    .size()) + 2;
            footerText = (new StringBuffer()).append(Strings.members).append(" ")
                    .append(
                            currentItem != null ? currentItem.name : Player
                                    .getInstance().guild.name)
                    .toString();
        } else if (isPressed) {
            itemCount = PlayerSlot.slots.size() + 2;
            footerText = Strings.clanChat;
            statusText = "";
        }
        // The option set depends on whether Player.getInstance().guild exists, the menu kind,
        // Player.getInstance().clanRole and how many entries there are.
        if (Player.getInstance().guild == null)
            optionLabels = (new String[][] { Strings.createTabs, Strings.removeTabs });
        else if (!isCategoryMenu) {
            if (entries.size() > 1)
                optionLabels = (new String[][] { Strings.chatClanTabs, Strings.requestBeanTabs, Strings.membersTabs });

            else
                optionLabels = (new String[][] { Strings.membersTabs });

        } else if (Player.getInstance().clanRole > 0)
            optionLabels = (new String[][] { Strings.messageTabs, Strings.leaveTabs });

        else if (entries.size() > 1)
            optionLabels = (new String[][] { Strings.messageTabs, Strings.leaveTabs, Strings.sloganTabs, Strings.iconTabs });

        else
            optionLabels = (new String[][] { Strings.messageTabs, Strings.sloganTabs, Strings.iconTabs });

        maxScroll = itemCount * rowHeight - panelHeight;
        if (maxScroll < 0)
            maxScroll = 0;
        scrollY = scrollTarget = savedScrolls[tabIndex];
        if (scrollY < 0) {
            scrollTarget = 0;
            scrollY = 0;
        }
        if (scrollY > maxScroll)
            scrollY = scrollTarget = maxScroll;
    }

    public final void enterScreen() {
        GameScreen.showHint = false;
        rowHeight = 24;
        // A stored selection of 0 on tab 3 is replaced by -1.
        if (tabSelections != null && tabSelections[3] == 0)
            tabSelections[3] = -1;
        itemCount = 2;
        if (Player.getInstance().guild != null) {
            isPressed = true;
            isCategoryMenu = false;
            canAct = false;
        } else {
            isPressed = false;
            isCategoryMenu = false;
            canAct = true;
        }
        if (Player.getInstance().guild != null)
            itemCount = PlayerSlot.slots.size() + 2;
        refreshOptions();
        selectedColumn = -1;
        // The dialog is built once and kept across later entries.
        if (dialog == null) {
            dialog = new Dialog();
            dialog.input.y = Game.screenHeight - 35 - Dialog.getInstance().input.height;
            dialog.open();
            dialog.owner = Game.menuScreen;
        }
        if (Player.getInstance().guild == null) {
            statusText = Strings.searchingClan;
            Network.getInstance().sendClanCreate("");
        }

        // Restores the row last stored for this tab by handleInput.
        selectedIndex = tabSelections[tabIndex];
        if (Game.touchMode)
            selectedIndex = -1;

    }

    /**
     * The player's clan came or went (PacketHandler, 87): the clan tab is entered again. The
     * clan row chosen from the list and its details belong to the list left behind.
     */
    public final void reenterClanTab() {
        currentItem = null;
        activeDialog = null;
        enterScreen();
    }

    public final void resetForOwnedList() {
        // One row beyond the chat entries.
        itemCount = chatEntries.size() + 1;
        maxScroll = itemCount * rowHeight - panelHeight;
        if (maxScroll < 0)
            maxScroll = 0;
        scrollY = scrollTarget = savedScrolls[tabIndex];
        if (scrollY < 0) {
            scrollTarget = 0;
            scrollY = 0;
        }
        if (scrollY > maxScroll)
            scrollY = scrollTarget = maxScroll;
        slideTarget = 0;
        scrollX = 0;
    }

    public final void resetForSlots() {
        rowHeight = 24;
        if (tabIndex == tabLabels.length - 1 && Game.subMenu == null
                && mode != 2)
            itemCount = computePages(Player.getInstance().bagItems.length
                    + Player.getInstance().equippedItems.length);
        else
            itemCount = Player.getInstance().inventoryTabs[tabIndex].length;
        maxScroll = itemCount * rowHeight - panelHeight;
        if (maxScroll < 0)
            maxScroll = 0;
        scrollY = scrollTarget = savedScrolls[tabIndex];
        if (scrollY < 0) {
            scrollTarget = 0;
            scrollY = 0;
        }
        if (scrollY > maxScroll)
            scrollY = scrollTarget = maxScroll;
        selectedIndex = Game.touchMode ? -1 : 0;
    }

    private void resetForEquipment() {
        rowHeight = 30;
        // Six rows beyond the skillBook.skills entries, at the taller 30-pixel row height.
        itemCount = Player.getInstance().skillBook.items.length + 6;
        maxScroll = itemCount * rowHeight - panelHeight;
        if (maxScroll < 0)
            maxScroll = 0;
        scrollY = scrollTarget = savedScrolls[tabIndex];
        if (scrollY < 0) {
            scrollTarget = 0;
            scrollY = 0;
        }
        if (scrollY > maxScroll)
            scrollY = scrollTarget = maxScroll;
        selectedIndex = Game.touchMode ? -1 : 0;
    }

    private void resetForZoneList() {
        rowHeight = 24;
        itemCount = GameScreen.getInstance().itemIds.length;
        maxScroll = itemCount * rowHeight - panelHeight;
        if (maxScroll < 0)
            maxScroll = 0;
        // Always starts at the top, ignoring the saved scroll for the tab.
        scrollY = scrollTarget = 0;
        selectedIndex = Game.touchMode ? -1 : 0;
    }

    private void resetForStorage() {
        itemCount = computePages(Player.getInstance().storage.length);
        rowHeight = 24;
        maxScroll = itemCount * rowHeight - panelHeight;
        if (maxScroll < 0)
            maxScroll = 0;
        scrollY = scrollTarget = savedScrolls[tabIndex];
        if (scrollY < 0) {
            scrollTarget = 0;
            scrollY = 0;
        }
        if (scrollY > maxScroll)
            scrollY = scrollTarget = maxScroll;
        selectedIndex = Game.touchMode ? -1 : 0;
    }

    private void resetForPetItems() {
        rowHeight = 30;
        Item items[] = Player.getInspected().items;
        Skill skills[] = Player.getInspected().skills;
        itemCount = items.length + skills.length;
        maxScroll = itemCount * rowHeight - panelHeight;
        scrollY = scrollTarget = savedScrolls[tabIndex];
        if (maxScroll < 0)
            maxScroll = 0;
        if (scrollY < 0) {
            scrollTarget = 0;
            scrollY = 0;
        }
        if (scrollY > maxScroll) {
            scrollY = scrollTarget = 0;
        }
        selectedIndex = Game.touchMode ? -1 : 0;
    }

    /**
     * Draws one page tab per 20 items across bag and equipped items, then the item rows for the
     * page in columnOffset. For example, 25 bag and 12 equipped items make 37, so 37 / 20 = 1 plus
     * a remainder of 17 gives 2 tabs; with a panelWidth of 240 each tab is 120 wide. At least one
     * item is needed, because with none columns is 0 and the division below throws outside the try
     * block.
     */
    private void drawItemGrid(GameGraphics g) {
      g.setColor(0xff0000);

      Item[] pItems = Player.getActive().bagItems;
      Item[] eItems = Player.getActive().equippedItems;

      itemCount = computePages(pItems.length + eItems.length);
      // one page tab per 20 items
      int columns = (pItems.length + eItems.length) / 20 + ((pItems.length + eItems.length) % 20 > 0 ? 1 : 0);


      cellWidth = panelWidth / columns;

      for (int i = 0; i < columns; i++) {
        int nudge = 0;
        if (i == columnOffset) {
          // While selectedIndex is 0, the active tab rises 1 px for 7 of every 10 ticks.
          if (selectedIndex == 0 && Game.tickCounter % 10 < 7) {
            nudge = -1;
          }
        }
        g.setColor(i == columnOffset ? 0xf9ff4a : 0xefece7);
        g.fillRect(originX + (i * cellWidth), nudge + 89 - 10, cellWidth - 1, 21);
        if (i == columnOffset) { // bottom border
          g.setColor(0xce5e0c);
          g.fillRect(originX + (i * cellWidth), nudge + 89 - 10 + 21 - 3, cellWidth - 1, 3);
        }
        Fonts.plain.drawText(g, (i + 1) + "", originX + (i * cellWidth) + cellWidth / 2, nudge + 91 - 10, 2);
      }

      // The clip starts 21 px down so rows never paint over the tab strip, which is 21 px tall.
      // Because the graphics are shifted by -scrollY, the visibility tests below subtract scrollY
      // to skip rows outside the panel.
      g.setClip(originX, originY + 21, this.panelWidth, this.panelHeight - 21);
      g.translate(0, -scrollY);
      int i = 1;
      try {
        // A thrown exception ends the loop, leaving the remaining rows undrawn, and the scroll
        // arrows are still painted after it. Rows start at 1, so the slot for row 0 at originY is
        // never drawn.
        for (; i < itemCount; i++) {
          int px = originX + 36;
          int py = originY + i * rowHeight;
          int pw = this.panelWidth - 36;
          int ph = this.rowHeight - 1;
          int cx = originX;
          int cy = originY + i * rowHeight;
          int ch = rowHeight - 1;

          if (py - scrollY > (originY + panelHeight)) continue;
          if (py - scrollY < (originY - rowHeight)) continue;

          // When isSlotFilled is true the row shows bagItems[idx], otherwise equippedItems[idx2].
          // The choice also picks the lighter or darker row colours.
          boolean isPlayerItem = isSlotFilled(i, columnOffset, Player.getActive().bagItems);
          int idx = slotIndex(i, columnOffset);
          int idx2 = slotsAfter(i, columnOffset, Player.getActive().bagItems);

          g.setColor(i == selectedIndex ? 0xf9ff4a : (isPlayerItem) ? 0xe7dfd2 : 0xefece7);
          g.drawRect(px, py, pw, ph);


          g.setColor(i == selectedIndex ? 0x919600 : (isPlayerItem) ? 0x987b55 : 0xb49f84);

          Item item = isPlayerItem ? pItems[idx] : eItems[idx2];
          if (item != null) {
            // A positive code-72 modifier can recolour the icon border, and a -1 from
            // colorForIndex keeps the default colour. If several code-72 modifiers exist, the last
            // one wins.
            if (item.modifiers != null)
            for (int a = 0; a < item.modifiers.length; a++) {
              if (item.modifiers[a].type.typeId == 72) {
                if (item.modifiers[a].value > 0) {
                  byte rarity = tierForLevel(item.modifiers[a].value);
                  if(colorForIndex(rarity) != -1) {
                    g.setColor(colorForIndex(rarity));
                  }
                }
              }
            }
          }

          g.drawRect(cx, cy, 34, ch);

          if (item != null) {
            if (item.highlighted && Game.menuScreen.menuType == 12) {
              g.setColor(i == selectedIndex ? 0x6b6f0b : 0x5c482d);
              g.drawRect(cx, cy, 34, ch);
            }
          }

          if (item != null) {
            String suffix = "";
            Fonts useFont = Fonts.hilite;
            if (item.modifiers != null) {
              for (int a = 0; a < item.modifiers.length; a++) {
                if (item.modifiers[a].type.typeId == 72) {
                  suffix = " [+" + item.modifiers[a].value + "]";
                }
                // Values 1 to 4 of a code-41 modifier pick the name font; any other value keeps
                // Fonts.hilite. The last code-41 modifier decides.
                if (item.modifiers[a].type.typeId == 41) {
                  if (item.modifiers[a].value == 1) {
                    useFont = fontByIndex(0);
                  } else if (item.modifiers[a].value == 2) {
                    useFont = fontByIndex(2);
                  } else if (item.modifiers[a].value == 3) {
                    useFont = fontByIndex(8);
                  } else if (item.modifiers[a].value == 4) {
                    useFont = fontByIndex(7);
                  }
                }
              }
            }
            useFont.drawText(g, item.template.name + suffix, px + 5, py + 1, 0);

            // The second line describes at most the first two modifiers, skipping codes 102 and
            // 107, joined by a comma.
            String details = "";
            if (item.modifiers != null) {
              if (item.modifiers.length > 0) {
                if (item.modifiers[0] != null) {
                  if (item.modifiers[0].type.typeId != 102 && item.modifiers[0].type.typeId != 107) {
                    details += item.modifiers[0].describe();
                  }
                }
              }
              Fonts detailFont = Fonts.info;
              // A negative hotkey greys out the detail line, except for template kind 5.
              if (item.value < 0) {
                if (item.template.category != 5) {
                  detailFont = Fonts.disabled;
                }
              }
              if (item.modifiers.length > 1) {
                for (int a = 1; a < 2; a++) {
                  if (item.modifiers[a] != null) {
                    if (item.modifiers[a].type.typeId != 102 && item.modifiers[a].type.typeId != 107) {
                      details += "," + item.modifiers[a].describe();
                    }
                  }
                }
              }
              detailFont.drawText(g, details, px + 5, py + 11, 0);
            }

            BubbleRenderer.drawIcon(g, item.template.iconId, cx + 17, cy + ch / 2, 0, 3);

            if (item.modifiers != null) {
              for (int a = 0; a < item.modifiers.length; a++) {
                drawBubble(g, item.modifiers[a].type.typeId, cx, cy, ch);
              }
              for (int a = 0; a < item.modifiers.length; a++) {
                drawWave(g, item.modifiers[a].type.typeId, item.modifiers[a].value, cx, cy, ch);
              }
            }


            // A duration of 1 or less is not shown. Alignment 1 right-aligns the number to the
            // cell's right edge.
            if (item.duration > 1) {
              Fonts.tiny.drawText(g, item.duration + "", cx + 34, cy + ch - Fonts.tiny.getHeight(), 1);
            }
          }

        }
      } catch (Exception ex) {}

      drawScrollArrows(g);
    }

    /**
     * Each listed mode replaces the tab strip with a single title and underline and returns, and
     * the first match wins. Modes 12 and 2 need a non-null Game.subMenu. Modes 3, 26, 14, 4,
     * 7, 17, 8 and 10 centre the title over the first tab column rather than the panel.
     */
    private void drawActionBar(GameGraphics g) {
      if (menuType == 23 || menuType == 24) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, frameWidth - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode23, originX + (panelWidth / 2), 59, 2);
        return;
      }

      if (menuType == 20) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, frameWidth - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode20, originX + (panelWidth / 2), 59, 2);
        return;
      }

      if (menuType == 22) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, frameWidth - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode22, originX + (panelWidth / 2), 59, 2);
        return;
      }

      if (menuType == 19) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, frameWidth - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode19, originX + (panelWidth / 2), 59, 2);
        return;
      }

      if (menuType == 18) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, frameWidth - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode18, originX + (panelWidth / 2), 59, 2);
        return;
      }

      if (menuType == 13 && equals(Game.subMenu)) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, frameWidth - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode13, originX + (panelWidth / 2), 59, 2);
        return;
      }

      if (menuType == 12 && Game.subMenu != null) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, frameWidth - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode12, originX + (panelWidth / 2), 59, 2);
        return;
      }

      if (menuType == 11) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, frameWidth - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode11, originX + (panelWidth / 2), 59, 2);
        return;
      }

      if (menuType == 16) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, frameWidth - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode16, originX + (panelWidth / 2), 59, 2);
        return;
      }

      if (menuType == 15) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, frameWidth - 2, 1);
        Fonts.fHeader.drawText(g, caption, originX + (panelWidth / 2), 59, 2);
        return;
      }

      if (menuType == 2 && Game.subMenu != null) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, frameWidth - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode2, originX + (panelWidth / 2), 59, 2);
        return;
      }

      if (menuType == 9) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, frameWidth - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode9, originX + (panelWidth / 2), 59, 2);
        return;
      }

      if (menuType == 3) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, frameWidth - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode3, listX + (columnWidth / 2), 59, 2);
        return;
      }

      if (menuType == 26) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, frameWidth - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode26, listX + (columnWidth / 2), 59, 2);
        return;
      }

      if (menuType == 14) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, frameWidth - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode14, listX + (columnWidth / 2), 59, 2);
        return;
      }

      if (menuType == 4) {
        Fonts.fHeader.drawText(g, Strings.msgMode4, listX + (columnWidth / 2), 59, 2);
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, frameWidth - 2, 1);
        return;
      }

      if (menuType == 7) {
        Fonts.fHeader.drawText(g, Strings.msgMode7, listX + (columnWidth / 2), 59, 2);
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, frameWidth - 2, 1);
        return;
      }

      if (menuType == 17) {
        Fonts.fHeader.drawText(g, Strings.msgMode17, listX + (columnWidth / 2), 59, 2);
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, frameWidth - 2, 1);
        return;
      }


      if (menuType == 8) {
        Fonts.fHeader.drawText(g, Strings.msgMode8, listX + (columnWidth / 2), 59, 2);
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, frameWidth - 2, 1);
        return;
      }

      if (menuType == 10) {
        Fonts.fHeader.drawText(g, Strings.msgMode10, listX + (columnWidth / 2), 59, 2);
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, frameWidth - 2, 1);
        return;
      }


      // With tab 3 active and a tab count other than 4, the strip is shifted left by scrollX;
      // nothing here shifts it back.
      if (tabIndex == 3 && tabNames.length != 4) {
        g.translate(-scrollX, 0);
      }
      for (int i = 0; i < tabLabels.length; i++) {
        g.setColor(i == tabIndex ? 0x67d988 : 0xfff0b0);
        Painter.paintButton(g, listX + (i * columnWidth), 52, columnWidth - 1, 25, (i == tabIndex) ? 1 : 0, true);

        // pointedTab is compared against tab indexes, so its initial -1 marks no tab.
        if (i == pointedTab) {
          g.drawImage(Pickup.flareImage, listX + (i * columnWidth) + columnWidth / 2, 62, Anchor.anchorMiddle);
        }

        Fonts labelFont = (i == tabIndex) ? Fonts.hilite : Fonts.plain;

        // An empty second label puts the first one alone at the vertical middle, y 59; otherwise
        // the two lines go at y 53 and 64.
        if (!tabLabels[i][1].equals("")) {
          labelFont.drawText(g, tabLabels[i][0], listX + (i * columnWidth) + columnWidth / 2, 53, 2);
          labelFont.drawText(g, tabLabels[i][1], listX + (i * columnWidth) + columnWidth / 2, 64, 2);
        } else {
          labelFont.drawText(g, tabLabels[i][0], listX + (i * columnWidth) + columnWidth / 2, 59, 2);
        }


        if(menuType == 0 && tabLabels.length == 5 && GameScreen.showHint) {
          if(Game.tickCounter % 4 == 0) {
            g.drawImage(Pickup.flareImage, listX + (3 * columnWidth) + columnWidth / 2, 77, Anchor.bottom);
          }
        }

      }
      g.setColor(0xce5e0c);
      // This underline starts at x 1, while the early-return branches start theirs at panelX + 1.
      g.fillRect(1, 78, frameWidth - 2, 1);
    }

    private static void drawTitleBar(GameGraphics g) {
      Fonts.largeFont.drawText(g, Strings.appName + " 2.3.7", 60, 4, 0, Fonts.fHeader);
      Fonts.tiny.drawText(g, Strings.labelPlayer + ": " + Player.getActive().playerName, 60, 16, 0, Fonts.plain);

      // An empty profile name shows Strings.unknownName. getName must not return null here.
      String locationText = Game.session.profile.getName().equals("") ? Strings.unknownName : Game.session.profile.getName();
      Fonts.tiny.drawText(g, Strings.labelLocation + " " + Flags.flagNames[Flags.flagIndex] + ": " + locationText, 60, 27, 0, Fonts.plain);
    }

    private void drawPlayerPanel(GameGraphics g) {
      this.drawPlayerDetails(g, Player.getActive());
    }

    private void drawPlayerDetails(GameGraphics g, Player player) {
      // Layout mode 1 pads the name with seven spaces to leave room for the icon drawn at panelX +
      // 55.
      Fonts.largeFont.drawText(g, (GameScreen.layoutMode == 1 ? "       " : "") + player.playerName, panelX + 60, 4, 0, Fonts.fHeader);

      if (GameScreen.layoutMode == 1) {
        BubbleRenderer.drawIcon(g, 5427, panelX + 55, 6 - 2, 0, 0);
      }

      if (player.duration > 0) {
        Fonts.tiny.drawText(g, Strings.labelTimer, panelX + 60, 16, 0, Fonts.plain);
        g.drawImage(GameScreen.imgMpLost, panelX + 95, 19 + 0, 0);
        // The fill width is proportional to elapsed / duration. For example, elapsed 30 with a 60
        // px image and a duration of 120 gives 15 px. Multiplying before dividing keeps integer
        // precision, and the duration > 0 guard rules out division by zero.
        int mw = player.elapsed * GameGraphics.imageWidth(GameScreen.imgMpBar) / player.duration;
        g.setClip(panelX + 95, 19, mw, 20);
        g.drawImage(GameScreen.imgMpBar, panelX + 95, 19, 0); 
      }
      // Resets the clip narrowed for the bar, whether or not the bar was drawn.
      g.setClip(0, 0, Game.viewWidth, Game.viewHeight);

      // The alternate or default name shows only while time is left; the expiry line is always
      // drawn.
      if (player.timeLeft > 0L) {
        Fonts.tiny.drawText(g, player.showAltText ? player.getAltName() : player.defaultName, panelX + 60, 27, 0, Fonts.plain);
      }
      Fonts.tiny.drawText(g, Strings.labelExpiry + ": " + TimeFormat.format(player.timeLeft), panelX + 60, 38, 0, Fonts.plain);
    }

    /**
     * Changes the passed item: a first modifier of code 22 or 23 has its type swapped to
     * statBars[6] or statBars[7] and its value multiplied by 1000, so calling this twice on the
     * same item gives different results. Returns -1 for a null item or null modifiers, 0 for a
     * non-special item, and otherwise the first modifier's value minus the first modifier value of
     * the matching bag item. For example, 5 against a bag item's 3 gives 2. The result can be
     * negative. A special item with an empty modifiers array throws at modifiers[0].
     */
    public static int getUpgradeCost(Item e) {
      if (e == null) {
        return -1;
      }
      if (!e.isSpecial()) {
        return 0;
      }
      if (e.modifiers == null) {
        return -1;
      }
      ItemEffect effect = e.modifiers[0];
      if (effect.type.typeId == 22) {
        effect.type = GameScreen.getInstance().statBars[6];
        effect.value *= 1000;
      }
      if (effect.type.typeId == 23) {
        effect.type = GameScreen.getInstance().statBars[7];
        effect.value *= 1000;
      }

      Item found = null;
      for (int i = 0; i < Player.getActive().bagItems.length; i++) {
        Item item = Player.getActive().bagItems[i];

        if (effect.type.typeId == 22) {
          effect.type = GameScreen.getInstance().statBars[6];
          effect.value *= 1000;
        }
        if (effect.type.typeId == 23) {
          effect.type = GameScreen.getInstance().statBars[7];
          effect.value *= 1000;
        }

        if (item != null) {
          if (item.modifiers != null) {
            // Matching uses template kind only, and the first hit wins. If e itself sits in the
            // bag, it can match itself and the cost comes out as 0.
            if (item.template.category == e.template.category) {
              found = item;
              break;
            }
          }
        }

      }
      if (found == null) {
        MathUtil.reset();
        return effect.value;
      }
      int cost;
      if (found != null && found.modifiers != null) {
        cost = effect.value - found.modifiers[0].value;
      } else {
        cost = effect.value;
      }
      return cost;
    }

    private static void drawLocationInfo(GameGraphics g) {
      Fonts.largeFont.drawText(g, Strings.mapNames[GameConstants.mapIndex], 60, 4, 0);
      String suf = "";
      // Only map codes 135 to 138 carry the numbered suffix.
      if (GameConstants.mapCode >= 135 && GameConstants.mapCode <= 138) {
        suf = " " + Strings.zone + " " + GameConstants.mapSuffix;
      }
      Fonts.tiny.drawText(g, GameConstants.mapTitle + suf, 60, 16, 0);

      Fonts.largeFont.drawText(g, Strings.labelCurrentMap + ": ", 60, 27, 0);

      // An out-of-range selected index shows Strings.noMapName instead of indexing mapNames.
      if (GameScreen.getSelectedItemIndex() >= 0 && GameScreen.getSelectedItemIndex() <= GameConstants.mapNames.length - 1) {
        Fonts.tiny.drawText(g, GameConstants.mapNames[GameScreen.getSelectedItemIndex()], 60, 38, 0);
      } else {
        Fonts.tiny.drawText(g, Strings.noMapName, 60, 38, 0);
      }
    }

    private void drawCharacterStats(GameGraphics g) {
      Fonts.tiny.drawText(g, Strings.labelHp + ": " + Player.getActive().hp + " / " + Player.getActive().maxHp, panelX + 60, 2, 0, Fonts.plain);
      Fonts.tiny.drawText(g, Strings.labelMp + ": " + Player.getActive().mp + " / " + Player.getActive().maxMp, panelX + 60, 14, 0, Fonts.plain);
      Fonts.tiny.drawText(g, Strings.labelExp + ": " + Player.getActive().exp, panelX + 60, 26, 0, Fonts.plain);
      Fonts.tiny.drawText(g, Strings.labelGold + ": " + Player.getActive().points + ", " + Strings.labelStamina + ": " + Player.getActive().progress + "%", panelX + 60, 38, 0, Fonts.plain);
    }

    /**
     * Draws the map scrolled by mapOffsetX and mapOffsetY, the player icon at playerIconX, playerIconY, and
     * node labels. Label alignment switches from centre (2) to left (0) or right (1) near the
     * panel edges so the text stays in view.
     */
    private void drawMapView(GameGraphics g) {
      g.setClip(originX, originY, panelWidth, panelHeight);
      g.translate(-mapOffsetX, -mapOffsetY);

      g.drawImage(mapImage, originX, originY, 0);

      int mobIdx = Player.getActive().mapId;
      BubbleRenderer.drawIcon(g, GameScreen.effects[mobIdx].frames[Player.frameIndexes[0][0][0]].image, playerIconX, playerIconY + 5, 0, 3);

      int labelAlign = 2;
      if (playerIconX <= 40) {
        labelAlign = 0;
      }
      if (playerIconX >= 220) {
        labelAlign = 1;
      }
      Fonts.label.drawText(g, GameConstants.mapTitle, playerIconX, playerIconY - 12, labelAlign, Fonts.plain);

      int found = -1;
      if (GameScreen.getSelectedItemIndex() != -1) {
        // found is the column of the selected map in this map's table. The flare over it blinks on
        // for 3 of every 4 ticks.
        for (int i = 0; i < mapIdTable[GameConstants.mapIndex].length; i++) {
          if (mapIdTable[GameConstants.mapIndex][i] == GameScreen.getSelectedItemIndex()) {
            found = i;
            break;
          } else {
            found = -1;
          }
        }
        if (found != -1) {
          if (Game.tickCounter % 4 > 0) {
            g.drawImage(Pickup.flareImage, originX + mapXTable[GameConstants.mapIndex][found], originY + mapYTable[GameConstants.mapIndex][found], Anchor.anchorMiddle);
          }
        }
      }

      // Without touch, the label is shown for the first node whose 30 px box holds the cursor.
      // With touch, the pointer position is used, and only while no drag has started.
      if (!Game.touchMode) {
        g.drawImage(arrowImage, mapCursorX, mapCursorY, Anchor.right);
        for (int i = 0; i < mapXTable[GameConstants.mapIndex].length; i++) {
          int px = mapXTable[GameConstants.mapIndex][i] + originX;
          int py = mapYTable[GameConstants.mapIndex][i] + originY;

          if (MathUtil.inRect(px - 15, py - 15, 30, 30, mapCursorX, mapCursorY)) {
            labelAlign = 2;
            if (px <= 20) {
              labelAlign = 0;
            }
            if (px >= 220) {
              labelAlign = 1;
            }
            Fonts.label.drawText(g, GameConstants.mapNames[mapIdTable[GameConstants.mapIndex][i]], px, py - 12, labelAlign, Fonts.plain);
            break;
          }

        }
      } else {
        if (!dragStarted) {
          for (int i = 0; i < mapXTable[GameConstants.mapIndex].length; i++) {
            int px = mapXTable[GameConstants.mapIndex][i] + originX;
            int py = mapYTable[GameConstants.mapIndex][i] + originY;

            if (MathUtil.inRect(px - 15, py - 15, 30, 30, baseX, baseY)) {
              labelAlign = 2;
              if (px <= 30) {
                labelAlign = 0;
              }
              if (px >= 220) {
                labelAlign = 1;
              }
              g.drawImage(arrowImage, px, py, Anchor.right);
              Fonts.label.drawText(g, GameConstants.mapNames[mapIdTable[GameConstants.mapIndex][i]], px, py - 12, labelAlign, Fonts.plain);
              break;
            }

          }
        }
      }

      // Removes every translation, so the edge arrows below are placed in screen coordinates. Each
      // arrow points toward the selected node when it lies past that side of the visible area.
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      if (found != -1) {
        if (mapXTable[GameConstants.mapIndex][found] + originX < mapOffsetX) {
          g.drawRegion(Mob.defaultHealthBar, 0, 0, 9, 6, 5, originX + (5), originY + (panelHeight / 2 - 4), 0);
        }
        if (mapOffsetX + panelWidth < mapXTable[GameConstants.mapIndex][found] + originX) {
          g.drawRegion(Mob.defaultHealthBar, 0, 0, 9, 6, 6, originX + (panelWidth - 5), originY + (panelHeight / 2 - 4), Anchor.right);
        }

        if (mapYTable[GameConstants.mapIndex][found] < mapOffsetY) {
          g.drawRegion(Mob.defaultHealthBar, 0, 0, 9, 6, 1, originX + (panelWidth / 2), originY + (5), Anchor.top);
        }
        if (mapYTable[GameConstants.mapIndex][found] > mapOffsetY + panelHeight) {
          g.drawRegion(Mob.defaultHealthBar, 0, 0, 9, 6, 0, originX + (panelWidth / 2), originY + (panelHeight - 5), Anchor.bottom);

        }
      }
    }

    private void drawStats(GameGraphics g) {
        g.setColor(0xff0000);
        g.setClip(this.originX, originY, panelWidth, panelHeight);

        g.translate(0, -this.scrollY);
        int length = Player.getInstance().skillBook.items.length;
        // five fixed upgrade rows, the quest row, then one row per skill
        for (int i = 0; i < length + 6; ++i) {

            int rowX = originX + 0x1e, rowY = this.originY + i * this.rowHeight;
            int rowWidth = panelWidth - 0x1e;
            int rowHeight = this.rowHeight - 1;

            int iconX = originX;
            int iconY = this.originY + i * this.rowHeight;

            if (rowY - this.scrollY <= this.originY + panelHeight && rowY - this.scrollY >= this.originY - this.rowHeight) {

                g.setColor(i == this.selectedIndex ? 0xf9ff4a : 0xe7dfd2);
                if (i == 5) {
                    g.setColor(i == this.selectedIndex ? 0xfffb84 : 0xffd084);
                }
                g.fillRect(rowX, rowY, rowWidth, rowHeight);

                g.drawImage(GameScreen.backgroundImage2, iconX, iconY, 0);

                if (i == 0) {
                    BubbleRenderer.drawIcon(g, 567, iconX + 4, iconY + 4, 0, 0);
                    String label = Strings.firstUpgradeName + " " + Strings.levelLabel + ": " + TimeFormat.format(Player.getInstance().firstUpgradeLevel);
                    Fonts.titleFont.drawString(g, label, rowX + 5, rowY + 3, 0);

                    Fonts.bodyFont.drawString(g, TimeFormat.format(Player.getInstance().firstUpgradeLevel + 1000) + " " + Strings.currencyName + ": " + Strings.requirementLabel + " " +
                            Player.getInstance().firstUpgradeRequirement, rowX + 5, rowY + 15, 0);
                }

                if (i == 1) {
                    BubbleRenderer.drawIcon(g, 569, iconX + 4, iconY + 4, 0, 0);
                    String label = Strings.secondUpgradeName + " " + Strings.levelLabel + ": " + TimeFormat.format(Player.getInstance().secondUpgradeLevel);
                    Fonts.titleFont.drawString(g, label, rowX + 5, rowY + 3, 0);

                    Fonts.bodyFont.drawString(g, TimeFormat.format(Player.getInstance().secondUpgradeLevel + 1000) + " " + Strings.currencyName + ": " + Strings.requirementLabel + " " +
                            Player.getInstance().secondUpgradeRequirement, rowX + 5, rowY + 15, 0);
                }
                if (i == 2) {
                    BubbleRenderer.drawIcon(g, 568, iconX + 4, iconY + 4, 0, 0);
                    String label = Strings.thirdUpgradeName + " " + Strings.levelLabel + ": " + TimeFormat.format(Player.getInstance().thirdUpgradeLevel);
                    Fonts.titleFont.drawString(g, label, rowX + 5, rowY + 3, 0);

                    Fonts.bodyFont.drawString(g, TimeFormat.format(Player.getInstance().thirdUpgradeLevel * 100) + " " + Strings.currencyName + ": " + Strings.requirementLabel +
                            " " + Player.getInstance().thirdUpgradeRequirement, rowX + 5, rowY + 15, 0);
                }
                if (i == 3) {
                    BubbleRenderer.drawIcon(g, 721, iconX + 4, iconY + 4, 0, 0);
                    String label = Strings.fourthUpgradeName + " " + Strings.levelLabel + ": " + TimeFormat.format(Player.getInstance().fourthUpgradeLevel);
                    Fonts.titleFont.drawString(g, label, rowX + 5, rowY + 3, 0);

                    Fonts.bodyFont.drawString(g, TimeFormat.format(500000 + Player.getInstance().fourthUpgradeLevel * 100000) + " " + Strings.currencyName + ": " + Strings.requirementLabel +
                            " " + Player.getInstance().fourthUpgradeRequirement, rowX + 5, rowY + 15, 0);

                }
                if (i == 4) {
                    BubbleRenderer.drawIcon(g, 719, iconX + 4, iconY + 4, 0, 0);

                    String label = Strings.fifthUpgradeName + " " + Strings.levelLabel + ": " + Player.getInstance().fifthUpgradeLevel + "%";
                    int t = 0;
                    // the cost table ends at its last entry
                    if ((t = Player.getInstance().fifthUpgradeLevel) > costThresholds.length - 1) {
                        t = costThresholds.length - 1;
                    }
                    long l = costThresholds[t];
                    Fonts.titleFont.drawString(g, label, rowX + 5, rowY + 3, 0);

                    Fonts.bodyFont.drawString(g, MathUtil.formatAmount(l) + " " + Strings.currencyName + ": "
                            + Strings.requirementLabel + " " +
                            Player.getInstance().fifthUpgradeRequirement, rowX + 5, rowY + 15, 0);

                }

                if (i == 5) {
                    if (MenuScreen.titleText2 != null) {
                        BubbleRenderer.drawIcon(g, MenuScreen.cursorIconId, iconX + 4, iconY + 4, 0, 0);

                        String[] t = Fonts.mediumFont.wrap(MenuScreen.titleText2, 120);
                        for (int k = 0; k < t.length; ++k) {
                            Fonts.bodyFont.drawString(g, t[k], rowX + 5, rowY + 3 + 0xc * k, 0);
                        }
                    } else {
                        Fonts.bodyFont.drawString(g, "", rowX + 5, rowY + 9, 0);
                    }
                }

                if (i >= 6) {
                    ItemFilter skill = Player.getInstance().skillBook.items[i - 6];
                    BubbleRenderer.drawIcon(g, skill.icon, iconX + 4, iconY + 4, 0, 0);

                    Skill info = Player.getInstance().findSkill(skill);
                    if (info != null) {
                        Fonts.titleFont.drawString(g, skill.name, rowX + 5, rowY + 3, 0);

                        Fonts.valueFont.drawString(g, Strings.rankLabel + ": " + info.level, rowX + rowWidth - 5, rowY + 3, 1);
                        if (info.level == skill.maxLevel) {
                            Fonts.bodyFont.drawString(g, Strings.maxLevelText, rowX + 5, rowY + 15, 0);
                        } else {
                            if (info.upgrade.isRunning()) {
                                String s = Strings.progressLabel + ": ";
                                int px = Fonts.bodyFont.stringWidth(s) + rowX + 5;
                                int py = rowY + 15;
                                Fonts.bodyFont.drawString(g, s, rowX + 5, py, 0);
                                // progress is kept in tenths of a percent
                                Fonts.bodyFont.drawString(g, "(" + (info.progress / 10 < 100
                                                ? (info.progress % 10 == 0 ? (info.progress / 10 + "%") :
                                                (info.progress / 10 + "." + (info.progress % 10 % 10) + "%")) :
                                                "MAX") + ")",
                                        rowX + rowWidth - 5, py, 1);

                                py += 4;
                                g.setColor(0x6d646e);
                                g.fillRect(px, py, 50, 5);
                                int pw = info.progress * 50 / 1000;
                                g.setColor(0xb6fd36);
                                g.fillRect(px, py, pw, 5);
                            } else {
                                Skill next = skill.levels[info.level];
                                Fonts.bodyFont.drawString(g, Strings.rankLabel + " " + (info.level + 1) + " " + Strings.costLabel + " " +
                                        MathUtil.formatAmount(next.cost) + " " + Strings.currencyName, rowX + 5, rowY + 15, 0);
                            }
                        }
                    } else {
                        Skill ls = skill.levels[0];
                        Fonts.disabledFont.drawString(g, skill.name, rowX + 5, rowY + 3, 0);
                        Fonts.bodyFont.drawString(g, Strings.learnLabel + " " + MathUtil.formatAmount(ls.cost) + " " + Strings.learnCostUnit, rowX + 5, rowY + 15, 0);
                    }

                }

            }
        }

        this.drawScrollArrows(g);
    }

    private void drawRowNames(GameGraphics g) {
        g.setColor(0xff0000);
        g.setClip(this.originX, this.originY, panelWidth, panelHeight);

        g.translate(0, -this.scrollY);
        for (int i = 0; i < this.categoryNames.length; ++i) {

            int rowY = this.originY + i * this.rowHeight;

            if (rowY - this.scrollY <= this.originY + panelHeight && rowY - this.scrollY >= this.originY - this.rowHeight) {

                g.setColor(i == this.selectedIndex ? 0xf9ff4a : 0xe7dfd2);
                g.fillRect(this.originX, rowY, panelWidth, this.rowHeight - 1);

                Fonts.titleFont.drawString(g, this.categoryNames[i], 5, rowY + 1, 0);
                Fonts.smallFont.drawString(g, this.entryNames[i], 5, rowY + 11, 0);
            }
        }

        this.drawScrollArrows(g);
    }

    private void drawCellPairs(GameGraphics g) {

        g.setColor(0xff0000);
        g.setClip(this.originX, this.originY, panelWidth, panelHeight);

        g.translate(0, -this.scrollY);
        String[] names = RechargeData.packageNames;
        String[] prices = RechargeData.packagePrices;

        for (int i = 0; i < prices.length; ++i) {
            int rowX = this.originX;
            int rowY = this.originY + i * this.rowHeight;
            int rowWidth = panelWidth;
            int rowInnerHeight = this.rowHeight - 1;
            int textX = this.originX;

            if (rowY - this.scrollY <= this.originY + panelHeight && rowY - this.scrollY >= this.originY - this.rowHeight) {

                g.setColor(i == this.selectedIndex ? 0xf9ff4a : 0xe7dfd2);
                g.drawBox(rowX, rowY, rowWidth, rowInnerHeight);

                Fonts.smallFont.drawString(g, names[i], textX + 5, rowY + 6, 0);
                Fonts.smallFont.drawString(g, prices[i], rowX + rowWidth - 2, rowY + 6, 1);
            }
        }

        this.drawScrollArrows(g);
    }

    private void drawZoneList(GameGraphics g) {

        g.setColor(0xff0000);
        g.setClip(this.originX, this.originY, panelWidth, panelHeight);

        g.translate(0, -this.scrollY);

        int[] ids = GameScreen.getInstance().itemIds;
        int[] level = GameScreen.getInstance().itemLevels;


        for (int i = 0; i < level.length; ++i) {
            int textX = this.originX + 36;
            int rowY = this.originY + i * this.rowHeight;
            int textWidth = panelWidth - 36;
            int textHeight = this.rowHeight - 1;
            int iconX = this.originX;
            int iconY = this.originY + i * this.rowHeight;
            int iconTop = this.originY + i * this.rowHeight;
            int iconHeight = this.rowHeight - 1;

            if (rowY - this.scrollY <= this.originY + panelHeight && rowY - this.scrollY >= this.originY - this.rowHeight) {

                g.setColor(i == this.selectedIndex ? 0xf9ff4a : 0xe7dfd2);

                g.drawBox(textX, rowY, textWidth, textHeight);

                g.setColor(this.colorPalette[level[i]]);
                g.drawBox(iconX, iconY, 34, iconTop + iconHeight - iconY);

                if (ids[i] != -1) {

                    if (level[i] != 1) {
                        Fonts.numberFont.drawString(g, String.valueOf(ids[i]), iconX + 17, rowY + 6, 2);
                    } else {
                        Fonts.smallFont.drawString(g, String.valueOf(ids[i]), iconX + 17, rowY + 6, 2);

                    }

                    Fonts.bodyFont.drawString(g,
                            GameScreen.getInstance().itemCounts[i] + "/" +
                                    GameScreen.getInstance().itemSlots[i], textX + 5, rowY + 6, 0);

                }

                if (null != GameScreen.getInstance().itemNames[i]) {
                    Fonts.smallFont.drawString(g,
                            GameScreen.getInstance().itemNames[i] + "(Top " + GameScreen.getInstance().itemValues[i] + ")",
                            textX + textWidth - 2, rowY + 1, 1);

                    Fonts.smallFont.drawString(g,
                            GameScreen.getInstance().descriptions[i] +
                                    "(Top " + GameScreen.getInstance().itemExtras[i] + ")", textX + textWidth - 2, rowY + 11, 1);
                }
            }
        }

        this.drawScrollArrows(g);
    }

    private void drawTimeline(GameGraphics g) {
        g.setClip(this.originX, this.originY, panelWidth, panelHeight);

        g.translate(0, -this.scrollY);

        g.setColor(0);

        if (this.itemCount != 0) {

            // the number of rows the panel can show
            int linesPerPage = this.panelHeight / 24 + 1;
            int startRow = this.scrollY / 24;
            int endRow = (this.scrollY + panelHeight) / 24 + 1;
            if (endRow < linesPerPage) endRow = linesPerPage;
            if (endRow > this.itemCount) endRow = this.itemCount;
            if (startRow >= endRow) startRow = endRow - 1;
            if (startRow < 0) startRow = 0;

            for (int i = startRow; i < endRow; ++i) {

                int iconX = this.originX;
                int iconY = this.originY + i * this.rowHeight;
                int iconHeight = this.rowHeight - 1;

                int rowX = this.originX + 24;
                int rowY = this.originY + i * this.rowHeight;
                int rowWidth = panelWidth - 24;
                int rowHeight = this.rowHeight - 1;

                g.setColor(i == this.selectedIndex ? 0xf9ff4a : 0xe7dfd2);
                g.drawBox(rowX, rowY, rowWidth, rowHeight);

                g.setColor(i == this.selectedIndex ? 0x919600 : 0x987b55);
                g.drawBox(iconX, iconY, 24, iconHeight);

                BubbleRenderer.drawIcon(g, Player.getInstance().entryIcons[this.tabIndex][i], iconX + 12, iconY + iconHeight / 2, 0, 3);

                String[] lines = Fonts.smallFont.wrap(Player.getInstance().entryTexts[this.tabIndex][i], 140);
                for (int k = 0; k < lines.length; ++k) {
                    Fonts.smallFont.drawString(g, lines[k], rowX + 5, rowY + 1 + k * 11, 0);
                }
            }

            this.drawScrollArrows(g);
        }
    }

    private void drawStorage(GameGraphics g) {

        g.setColor(0xff0000);
        g.setClip(this.originX, this.originY, panelWidth, panelHeight);
        g.translate(0, -this.scrollY);

        try {

            Item[] items = Player.getInstance().storage;
            itemCount = this.computePages(items.length);

            // one tab per page of 20 items
            int columnCount = items.length / 20 + (items.length % 20 > 0 ? 1 : 0);
            this.cellWidth = panelWidth / columnCount;

            for (int i = 0; i < this.itemCount; ++i) {

                int rowX = this.originX + 36;
                int rowY = this.originY + i * this.rowHeight;
                int rowWidth = panelWidth - 36;
                int rowHeight = this.rowHeight - 1;

                int iconX = this.originX;
                int iconY = this.originY + i * this.rowHeight;
                int iconHeight = this.rowHeight - 1;

                if (rowY - this.scrollY <= this.originY + panelHeight && rowY - this.scrollY >= this.originY - this.rowHeight) {

                    if (i == 0) {

                        for (int x = 0; x < columnCount; ++x) {
                            int ry = 0;
                            // the focused tab bobs while the tab row is selected
                            if (x == this.columnOffset && this.selectedIndex == 0) {
                                ry = (Game.frameCount % 10 >= 7 ? 0 : -1);
                            }

                            g.setColor(x == this.columnOffset ? 0xf9ff4a : 0xefece7);
                            g.fillRect(this.originX + x * this.cellWidth, rowY + 9 + ry, this.cellWidth - 1, 0xe);
                            Fonts.smallFont.drawString(g, x + "", this.originX + x * this.cellWidth + this.cellWidth / 2, this.originY + 11 + ry, 2);
                        }
                    } else {

                        g.setColor(i == this.selectedIndex ? 0xf9ff4a : 0xe7dfd2);
                        g.fillRect(rowX, rowY, rowWidth, rowHeight);

                        g.setColor(i == this.selectedIndex ? 0x919600 : 0x987b55);

                        Item item = items[slotIndex(i, this.columnOffset)];
                        if (null != item) {
                            for (int j = 0; j < item.modifiers.length; ++j) {
                                if (item.modifiers[j].type.typeId == 72) {

                                    if (item.modifiers[j].value > 0) {
                                        byte tier = tierForLevel(item.modifiers[j].value);
                                        if (colorForIndex(tier) != -1) {
                                            g.setColor(colorForIndex(tier));
                                        }
                                    }
                                }
                            }

                        }

                        g.drawBox(iconX, iconY, 34, iconHeight);
                        if (null != item) {

                            String label = "";
                            Fonts font = Fonts.bodyFont;
                            if (null != item.modifiers) {
                                for (int j = 0; j < item.modifiers.length; ++j) {
                                    if (item.modifiers[j].type.typeId == 72) {
                                        label = " [+" + item.modifiers[j].describe() + "]";
                                    }
                                    if (item.modifiers[j].type.typeId == 41) {
                                        if (item.modifiers[j].value == 1) {
                                            font = fontByIndex(0);
                                        } else if (item.modifiers[j].value == 2) {
                                            font = fontByIndex(2);
                                        } else if (item.modifiers[j].value == 3) {
                                            font = fontByIndex(8);
                                        } else if (item.modifiers[j].value == 4) {
                                            font = fontByIndex(7);
                                        }
                                    }
                                }
                            }
                            font.drawString(g, item.template.name + label, rowX + 5, rowY + 1, 0);
                            String details = "";
                            if (null != item.modifiers) {
                                if (item.modifiers.length > 0) {
                                    if (null != item.modifiers[0]) {
                                        details += item.modifiers[0].describe();
                                    }

                                }

                                Fonts detailFont = Fonts.valueFont;
                                if (item.durability < 0 && item.template.category != 5) {
                                    detailFont = Fonts.alertFont;
                                }

                                if (item.modifiers.length > 1) {
                                    for (int j = 1; j < item.modifiers.length; ++j) {
                                        if (null != item.modifiers[j] && item.modifiers[j].type.typeId != 102 && item.modifiers[j].type.typeId != 107) {
                                            details += "," + item.modifiers[j].describe();
                                        }
                                    }
                                }
                                detailFont.drawString(g, details, rowX + 5, rowY + 11, 0);
                            }

                            BubbleRenderer.drawIcon(g, item.template.iconId, iconX + 17, iconY + iconHeight / 2, 0, 3);

                            if (null != item.modifiers) {
                                for (int j = 0; j < item.modifiers.length; ++j) {
                                    this.drawBubble(g, item.modifiers[j].type.typeId, iconX, iconY, iconHeight);
                                }

                                for (int j = 0; j < item.modifiers.length; ++j) {
                                    this.drawWave(g, item.modifiers[j].type.typeId, item.modifiers[j].value, iconX, iconY, iconHeight);
                                }
                            }

                            if (item.quantity > 1) {
                                Fonts.numberFont.drawString(g, item.quantity + "", iconX + 34, iconY + iconHeight - Fonts.numberFont.getHeight(), 1);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }

        this.drawScrollArrows(g);
    }

    private LevelInfo getSelectedCard() {
        if (this.selectedIndex < 2) {
            return null;
        } else if (this.selectedIndex > (null != this.headerText ? this.headerText.size() : this.entries.size()) + 1) {
            return null;
        } else {
            return null != this.headerText ? (LevelInfo) this.headerText.elementAt(this.selectedIndex - 2) : (LevelInfo) this.entries.elementAt(this.selectedIndex - 2);
        }
    }

    private PlayerSlot getSelectedEntry() {
        if (this.selectedIndex < 2) {
            return null;
        } else if (this.selectedIndex > PlayerSlot.slots.size() + 1) {
            return null;
        } else {
            return (PlayerSlot) PlayerSlot.slots.elementAt(this.selectedIndex - 2);
        }
    }

    private ListEntry getSelectedSlot() {
        if (this.selectedIndex < 2) {
            return null;
        } else if (this.selectedIndex > cityGrid.length + 1) {
            return null;
        } else {
            return cityGrid[this.selectedIndex - 2];
        }
    }

    private void drawChatLog(GameGraphics g) {
        g.setClip(this.originX, this.originY, panelWidth, panelHeight);
        g.translate(0, -this.scrollY);

        g.setColor(0);


        if (this.chatEntries.size() == 0) {
            String emptyText = Strings.noMessages;
            int textX = this.originX + panelWidth / 2;
            int textY = this.originY + panelHeight / 2 - Fonts.mediumFont.getHeight() / 2;
            textY += 24;

            Fonts.bodyFont.drawString(g, emptyText, textX, textY, 2);
        }

        for (int i = 0; i < this.itemCount; ++i) {


            int iconX = this.originX;
            int iconY = this.originY + i * this.rowHeight;
            int iconHeight = this.rowHeight - 1;

            int rowX = this.originX + 0x18;
            int rowY = this.originY + i * this.rowHeight;
            int rowWidth = panelWidth - 0x18;
            int rowHeight = this.rowHeight - 1;

            // the first row is the toggle button
            if (i == 0) {

                g.setColor(0xe7dfd2);
                g.drawBox(iconX, iconY, panelWidth, iconHeight);

                g.drawImage(i == this.selectedIndex ? GameScreen.imgBtnFocus2 : GameScreen.imgBtn2, this.originX + panelWidth - 5, iconY + 2, Anchor.right);


                (i == this.selectedIndex ? Fonts.highlightFont : Fonts.buttonFont).drawString(g, this.chatVisible ? Strings.buttonTextOn : Strings.buttonTextOff,
                        this.originX + panelWidth - 0x16, iconY + 7, 2);

                Fonts.smallFont.drawString(g, this.chatVisible ? Strings.descriptionOn : Strings.descriptionOff, this.originX + 5, iconY + iconHeight / 2 - 4, 0);

            } else {
                g.setColor(i == this.selectedIndex ? 0xf9ff4a : 0xe7dfd2);
                g.drawBox(rowX, rowY, rowWidth, rowHeight);

                g.setColor(i == this.selectedIndex ? 0x919600 : 0x987b55);
                g.drawBox(iconX, iconY, 24, iconHeight);

                Speech log = (Speech) this.chatEntries.elementAt(i - 1);

                if (log.owner.portraitIcon != (-1)) {
                    BubbleRenderer.drawIcon(g, log.owner.portraitIcon, iconX, iconY, 0, 0);
                } else {
                    SpriteSheet sprite = GameScreen.effects[log.owner.effectIndex];
                    BubbleRenderer.drawIcon(g, sprite.frames[Player.partIndices[0][0][0]].image,
                            iconX + sprite.frames[Player.partIndices[0][0][0]].offsetX,
                            iconY + sprite.frames[Player.partIndices[0][0][0]].offsetY, 0, 0);
                }
                g.setClip(this.originX, this.originY + this.scrollY, panelWidth, panelHeight);

                Fonts.highlightFont.drawString(g, log.owner.name, rowX + 5, rowY, 0);
                if (!log.fromPlayer) {
                    Fonts.valueFont.drawString(g, MathUtil.split(log.text, "|", 0)[2], rowX + 5, rowY + 11, 0);
                } else {
                    Fonts.alertFont.drawString(g, MathUtil.split(log.text, "|", 0)[2], rowX + 5, rowY + 11, 0);
                }
            }
        }

        this.drawScrollArrows(g);
    }

    private void paintInventoryGrid(GameGraphics g2) {
        g2.setClip(this.originX, this.originY, this.panelWidth, this.panelHeight);
        g2.translate(0, - this.scrollY);
        g2.setColor(0);
        for (int i = 0; i < this.itemCount; i++) {
            int iconX = this.originX + 26;
            int labelY = this.originY + i * this.rowHeight;
            int labelWidth = this.panelWidth - 26;
            int labelHeight = this.rowHeight - 1;
            int highlightX = this.originX;
            int highlightY = this.originY + i * this.rowHeight;
            int highlightHeight = this.rowHeight - 1;
            // A row is drawn only if its scrolled top lies between one row height above the panel
            // top and the panel bottom. Example: originY 40, rowHeight 24, panelHeight 120,
            // scrollY 48. Row 1 (labelY 64) gives 16 and is drawn. Row 0 gives -8 and is skipped.
            if (labelY - this.scrollY <= this.originY + this.panelHeight && labelY - this.scrollY >= this.originY - this.rowHeight) {
                g2.setColor(i == this.selectedIndex ? 16383818 : 15196114);
                g2.fillRect(iconX, labelY, labelWidth, labelHeight);
                g2.setColor(i == this.selectedIndex ? 9541120 : 9993045);
                g2.fillRect(highlightX, highlightY, 24, highlightHeight);
                Item item;
                if ((item = (Item) this.bagItems.elementAt(i)) != null) {
                    Fonts.fontTitle.drawString(g2, item.template.name, iconX + 5, labelY + 1, 0);
                    String bonusDesc = "";
                    if (item.modifiers != null && item.modifiers.length > 0) {
                        // Only the first modifier is described, and template ids 102 and 107 are
                        // left out. The detail line and gold bubble are drawn only when the item
                        // has at least one modifier.
                        if (item.modifiers[0] != null && item.modifiers[0].type.typeId != 102 && item.modifiers[0].type.typeId != 107) {
                            bonusDesc = bonusDesc + item.modifiers[0].describe();
                        }
                        Fonts.fontDetail.drawString(g2, bonusDesc, iconX + 5, labelY + 11, 0);
                        BubbleRenderer.draw(g2, item.template.iconId, highlightX + 12, highlightY + highlightHeight / 2, 0, 3);
                    }
                }
            }
        }
        drawScrollArrows(g2);
    }

    private void drawEnemyList(GameGraphics g2) {
        g2.setClip(this.originX, this.originY, this.panelWidth, this.panelHeight);
        g2.translate(0, - this.scrollY);
        g2.setColor(0);
        // With no rows, a centred placeholder is drawn and the scroll arrows are skipped.
        if (this.itemCount == 0) {
            Fonts.fontTitle.drawString(g2, Strings.noItemsText, this.originX + this.panelWidth / 2, this.originY + this.panelHeight / 2 - Fonts.fontSmall.getHeight() / 2, 2);
            return;
        }
        for (int i = 0; i < this.itemCount; i++) {
            int highlightX = this.originX;
            int highlightY = this.originY + i * this.rowHeight;
            int highlightHeight = this.rowHeight - 1;
            int iconX = this.originX + 24;
            int labelY = this.originY + i * this.rowHeight;
            int labelWidth = this.panelWidth - 24;
            int labelHeight = this.rowHeight - 1;
            g2.setColor(i == this.selectedIndex ? 16383818 : 15196114);
            g2.fillRect(iconX, labelY, labelWidth, labelHeight);
            g2.setColor(i == this.selectedIndex ? 9541120 : 9993045);
            g2.fillRect(highlightX, highlightY, 24, highlightHeight);
            final Speech speech;
            // An owner iconId of -1 means the icon comes from the owner's sprite instead. That
            // sprite is the GameScreen.effects entry at spriteIndex, using frame
            // Player.iconFrameIndex[0][0][0] shifted by that frame's offsets.
            if ((speech = (Speech) this.enemies.elementAt(i)).owner.iconId != -1) {
                BubbleRenderer.draw(g2, speech.owner.iconId, highlightX, highlightY, 0, 0);
            } else {
                final SpriteSheet effectSprite;
                final int spriteY = highlightY + 3 + (effectSprite = GameScreen.effects[speech.owner.spriteIndex]).frames[Player.iconFrameIndex[0][0][0]].offsetY;
                BubbleRenderer.draw(g2, effectSprite.frames[Player.iconFrameIndex[0][0][0]].image, highlightX + effectSprite.frames[Player.iconFrameIndex[0][0][0]].offsetX, spriteY, 0, 0);
            }
            // The clip is reset with scrollY added back, which cancels the earlier translate by
            // -scrollY. It covers the same panel area as the first clip after the sprite drawing.
            g2.setClip(this.originX, this.originY + this.scrollY, this.panelWidth, this.panelHeight);
            // Fading entries use the highlight and detail fonts. All other entries draw both lines
            // in the dim font.
            if (speech.fading) {
                Fonts.fontHighlight.drawString(g2, speech.owner.label, iconX + 5, labelY, 0);
                Fonts.fontDetail.drawString(g2, speech.text, iconX + 5, labelY + 11, 0);
            } else {
                Fonts.fontDim.drawString(g2, speech.owner.label, iconX + 5, labelY, 0);
                Fonts.fontDim.drawString(g2, speech.text, iconX + 5, labelY + 11, 0);
            }
        }
        drawScrollArrows(g2);
    }

    private void drawFriendList(GameGraphics g2) {
        g2.setClip(this.originX, this.originY, this.panelWidth, this.panelHeight);
        g2.translate(0, - this.scrollY);
        g2.setColor(0);
        if (this.itemCount == 0) {
            Fonts.fontTitle.drawString(g2, Strings.noFriend, this.originX + this.panelWidth / 2, this.originY + this.panelHeight / 2 - Fonts.fontSmall.getHeight() / 2, 2);
            return;
        }
        for (int i = 0; i < this.itemCount; i++) {
            int highlightX = this.originX;
            int highlightY = this.originY + i * this.rowHeight;
            int highlightHeight = this.rowHeight - 1;
            int iconX = this.originX + 24;
            int labelY = this.originY + i * this.rowHeight;
            int labelWidth = this.panelWidth - 24;
            int labelHeight = this.rowHeight - 1;
            g2.setColor(i == this.selectedIndex ? 16383818 : 15196114);
            g2.fillRect(iconX, labelY, labelWidth, labelHeight);
            g2.setColor(i == this.selectedIndex ? 9541120 : 9993045);
            g2.fillRect(highlightX, highlightY, 24, highlightHeight);
            final Speech speech;
            if ((speech = (Speech) this.friends.elementAt(i)).owner.iconId != -1) {
                BubbleRenderer.draw(g2, speech.owner.iconId, highlightX, highlightY, 0, 0);
            } else {
                final SpriteSheet effectSprite;
                final int spriteY = highlightY + 3 + (effectSprite = GameScreen.effects[speech.owner.spriteIndex]).frames[Player.iconFrameIndex[0][0][0]].offsetY;
                BubbleRenderer.draw(g2, effectSprite.frames[Player.iconFrameIndex[0][0][0]].image, highlightX + effectSprite.frames[Player.iconFrameIndex[0][0][0]].offsetX, spriteY, 0, 0);
            }
            g2.setClip(this.originX, this.originY + this.scrollY, this.panelWidth, this.panelHeight);
            if (speech.fading) {
                Fonts.fontHighlight.drawString(g2, speech.owner.label, iconX + 5, labelY, 0);
                Fonts.fontDetail.drawString(g2, speech.text, iconX + 5, labelY + 11, 0);
            } else {
                Fonts.fontDim.drawString(g2, speech.owner.label, iconX + 5, labelY, 0);
                Fonts.fontDim.drawString(g2, speech.text, iconX + 5, labelY + 11, 0);
            }
        }
        drawScrollArrows(g2);
    }

    private void paintTextLines(GameGraphics g2) {
        g2.setClip(this.originX, this.originY, this.panelWidth, this.panelHeight);
        g2.translate(0, - this.scrollY);
        // Row count here comes from entryList, not itemCount.
        for (int i = 0; i < this.entryList.size(); i++) {
            int clipX = this.originX;
            int clipY = this.originY + i * this.rowHeight;
            int clipWidth = this.panelWidth - 1;
            int clipHeight = this.rowHeight - 1;
            if (clipY - this.scrollY <= this.originY + this.panelHeight && clipY - this.scrollY >= this.originY - this.rowHeight) {
                final MenuButton menuButton = (MenuButton) this.entryList.elementAt(i);
                g2.setColor(i == this.selectedIndex ? 16383818 : 15196114);
                g2.fillRect(clipX, clipY, clipWidth, clipHeight);
                // A button with empty text has its caption dropped to y + 6 so the single line
                // sits in the middle of the row.
                if (menuButton.text.equals("")) {
                    Fonts.fontBold.drawString(g2, menuButton.caption, this.originX + this.panelWidth / 2, clipY + 6, 2);
                } else {
                    Fonts.fontBold.drawString(g2, menuButton.caption, this.originX + this.panelWidth / 2, clipY + 1, 2);
                    Fonts.fontBold.drawString(g2, menuButton.text, this.originX + this.panelWidth / 2, clipY + 11, 2);
                }
            }
        }
        drawScrollArrows(g2);
    }

    private void paintTabbedPanel(GameGraphics g2) {
        try {
            g2.setClip(this.originX, this.originY, this.panelWidth, this.panelHeight);
            g2.translate(- this.scrollX, - this.scrollY);
            g2.setColor(0);
            // tabStartX centres all tab columns in
            // the panel. Example: originX 0, panelWidth 176, two label groups, columnWidth 60
            // gives 88 - 60 = 28, so the tabs start at x 28 and 88.
            final int tabStartX = this.originX + this.panelWidth / 2 - this.optionLabels.length * this.columnWidth / 2;
            // An itemCount of exactly 2 means only the tab and footer rows exist, so the status
            // text is shown instead of entries. Help lines are 12 px apart around the same centre.
            if (this.itemCount == 2) {
                Fonts.fontTitle.drawString(g2, this.statusText, this.originX + this.panelWidth / 2, this.originY + 24 + this.panelHeight / 2 - Fonts.fontSmall.getHeight() / 2, 2);
                if (this.isPressed && this.entries.size() == 1) {
                    for (int i = 0; i < Strings.helpLines.length; ++i) {
                        Fonts.fontBold.drawString(g2, Strings.helpLines[i], this.originX + this.panelWidth / 2, this.originY + 24 + this.panelHeight / 2 - Strings.helpLines.length * 12 / 2 + i * 12, 2);
                    }
                }
            }
            // This overwrites the itemCount field on every paint while isPressed holds, so other
            // code reading itemCount sees the slot count plus two. The itemCount == 2 check above
            // runs before this, so it sees the value left by the previous paint.
            if (this.isPressed) {
                // two fixed rows (tabs and footer) come before the slot rows
                this.itemCount = PlayerSlot.slots.size() + 2;
            }
            // Row 0 is the tab strip and row 1 is the footer. Every later row i maps to element i
            // - 2 of cityGrid, headerText/entries or PlayerSlot.slots. The branches are tried in
            // the order canAct, isCategoryMenu, isPressed, and only the first that holds is drawn.
            for (int i = 0; i < this.itemCount; ++i) {
                int iconX = this.originX;
                int iconY = this.originY + i * this.rowHeight;
                int iconHeight = this.rowHeight - 1;
                int textX = this.originX + 24;
                int y = this.originY + i * this.rowHeight;
                int textWidth = this.panelWidth - 24;
                int textHeight = this.rowHeight - 1;
                if (y - this.scrollY <= this.originY + this.panelHeight && y - this.scrollY >= this.originY - this.rowHeight) {
                    if (i == 0) {
                        for (int q = 0; q < this.optionLabels.length; ++q) {
                            // A tab is highlighted only when row 0 is the selected row and selectedColumn
                            // equals that tab's index.
                            g2.setColor((q == this.selectedColumn && i == this.selectedIndex) ? 16383818 : 15723751);
                            g2.fillRect(tabStartX + q * this.columnWidth, y, this.columnWidth - 1, 23);
                            for (int x = 0; x < this.optionLabels[q].length; ++x) {
                                // Tab label lines are laid out from originY, 11 px apart. This
                                // matches row 0, whose y equals originY.
                                Fonts.fontDim.drawString(g2, this.optionLabels[q][x], tabStartX + q * this.columnWidth + this.columnWidth / 2, this.originY + x * 11, 2);
                            }
                        }
                    } else if (i == 1) {
                        g2.setColor((i == this.selectedIndex) ? 16383818 : 15196114);
                        g2.fillRect(this.originX, y, this.panelWidth, textHeight);
                        if (this.footerText != null) {
                            Fonts.fontBold.drawString(g2, this.footerText, this.originX + this.panelWidth / 2, y + 6, 2);
                        }
                    } else if (this.canAct) {
                        if (this.cityGrid != null && this.cityGrid.length != 0) {
                            g2.setColor((i == this.selectedIndex) ? 16383818 : 15196114);
                            g2.fillRect(textX, y, textWidth, textHeight);
                            g2.setColor((i == this.selectedIndex) ? 9541120 : 9993045);
                            g2.fillRect(iconX, iconY, 24, iconHeight);
                            // The icon is drawn only when the table already knows this id and its
                            // iconIds is non-null, using the first icon.
                            if (Table.hasEntry(this.cityGrid[i - 2].id)) {
                                if (Table.findEntry(this.cityGrid[i - 2].id).iconIds != null) {
                                    BubbleRenderer.draw(g2, Table.findEntry(this.cityGrid[i - 2].id).iconIds[0], iconX + 12, iconY + iconHeight / 2, Anchor.anchorMiddle);
                                }
                            } else {
                                // register the entry so its icon is available later
                                final Table iconEntry = new Table();
                                iconEntry.key = this.cityGrid[i - 2].id;
                                // An entry keyed by this id is registered so later frames take the
                                // hasEntry branch. On this frame the row gets no icon.
                                if (!Table.hasEntry(iconEntry.key)) {
                                    Table.addEntry(iconEntry);
                                }
                            }
                            // Names longer than 17 characters are cut to 17 and given "...". For
                            // example, a 20-character name becomes 17 characters plus the dots.
                            final String label = (this.cityGrid[i - 2].name.length() > 17) ? (this.cityGrid[i - 2].name.substring(0, 17) + "...") : this.cityGrid[i - 2].name;

                            Fonts.fontAccent.drawString(g2, label, textX + 5, y, 0);
                            Fonts.fontDetail.drawString(g2, this.cityGrid[i - 2].description, textX + 5, y + 11, 0);
                            Fonts.fontTitle.drawString(g2, String.valueOf(this.cityGrid[i - 2].current) + "/" + this.cityGrid[i - 2].max, textX + textWidth - 5, y, 1);
                        }
                    } else if (this.isCategoryMenu) {
                        g2.setColor((i == this.selectedIndex) ? 16383818 : 15196114);
                        g2.fillRect(textX, y, textWidth, textHeight);
                        g2.setColor((i == this.selectedIndex) ? 9541120 : 9993045);
                        g2.fillRect(iconX, iconY, 24, iconHeight);
                        final LevelInfo card;
                        // Cards come from headerText when it is set, otherwise from entries.
                        if ((card = (this.headerText != null) ? (LevelInfo) this.headerText.elementAt(i - 2) : (LevelInfo) this.entries.elementAt(i - 2)).parentId != -1) {
                            BubbleRenderer.draw(g2, card.parentId, iconX, iconY, 0, 0);
                        } else {
                            final SpriteSheet effectSprite2;
                            final int spriteY2 = iconY + 3 + (effectSprite2 = GameScreen.effects[card.level]).frames[Player.iconFrameIndex[0][0][0]].offsetY;
                            BubbleRenderer.draw(g2, effectSprite2.frames[Player.iconFrameIndex[0][0][0]].image, iconX + effectSprite2.frames[Player.iconFrameIndex[0][0][0]].offsetX, spriteY2, 0, 0);
                        }
                        g2.setClip(this.originX, this.originY + this.scrollY, this.panelWidth, this.panelHeight);
                        Fonts fontForKind = Fonts.fontBold;
                        // Kinds 0, 1 and 2 each get their own title font, and any other kind keeps
                        // fontBold.
                        if (card.kind == 0) {
                            fontForKind = Fonts.fontAlt;
                        } else if (card.kind == 1) {
                            fontForKind = Fonts.fontHighlight;
                        } else if (card.kind == 2) {
                            fontForKind = Fonts.fontAccent;
                        }
                        fontForKind.drawString(g2, card.title, textX + 5, y, 0);
                        Fonts.fontDetail.drawString(g2, Strings.labelPrefix + ": " + card.description, textX + 5, y + 11, 0);
                        BubbleRenderer.draw(g2, 7223, textX + textWidth - 7, y + 12, 0, 3);
                        Fonts.fontTitle.drawString(g2, new StringBuffer().append(card.speed).toString(), textX + textWidth - 15, y + 6, 1);
                    } else if (this.isPressed && PlayerSlot.slots.size() != 0) {
                        final PlayerSlot playerSlot;
                        // Only slots without choices get the row highlight. Slots with choices
                        // show focus on the single button whose index equals selectedColumn.
                        final boolean highlight = (playerSlot = (PlayerSlot) PlayerSlot.slots.elementAt(i - 2)).choices == null;
                        g2.setColor((i == this.selectedIndex && highlight) ? 16383818 : 15196114);
                        g2.fillRect(iconX, iconY, textWidth + 24, textHeight);
                        playerSlot.draw(g2, iconX, iconY);
                        if (playerSlot.choices != null) {
                            // Choice buttons are 40 px wide and right-aligned with a 2 px margin.
                            // Example: originX 0, panelWidth 176, three choices start at 54, with
                            // button centres at 74, 114 and 154.
                            final int btnStartX = this.originX + this.panelWidth - 2 - playerSlot.choices.length * 40;
                            for (int choice = 0; choice < playerSlot.choices.length; ++choice) {
                                if (choice == this.selectedColumn && i == this.selectedIndex) {
                                    g2.drawImage(GameScreen.imgBtnFocus2, btnStartX + choice * 40 + 20, y + textHeight / 2, Anchor.anchorMiddle);
                                    Fonts.fontAccent.drawString(g2, playerSlot.choices[choice], btnStartX + choice * 40 + 20, y + 6, 2);
                                } else {
                                    g2.drawImage(GameScreen.imgBtn2, btnStartX + choice * 40 + 20, y + textHeight / 2, Anchor.anchorMiddle);
                                    Fonts.fontBold.drawString(g2, playerSlot.choices[choice], btnStartX + choice * 40 + 20, y + 6, 2);
                                }
                            }
                        }
                    }
                }
            }
            drawScrollArrows(g2);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void paintQuestList(GameGraphics g2) {
        g2.setClip(this.originX, this.originY, this.panelWidth, this.panelHeight);
        g2.translate(0, - this.scrollY);
        g2.setColor(0);
        if (this.itemCount == 0) {
            Fonts.fontTitle.drawString(g2, Strings.noSlotsText, this.originX + this.panelWidth / 2, this.originY + this.panelHeight / 2 - Fonts.fontSmall.getHeight() / 2, 2);
            return;
        }
        // This guard keeps options[i] in range. If the active list's options are missing or their
        // count differs from itemCount, nothing is drawn and the scroll arrows are left out.
        if (Player.getActiveList().options == null || Player.getActiveList().options.length != this.itemCount) {
            return;
        }
        for (int i = 0; i < this.itemCount; ++i) {
            int rowX = this.originX;
            int rowY = this.originY + i * this.rowHeight;
            int rowWidth = this.panelWidth;
            int rowInnerHeight = this.rowHeight - 1;
            Option questOption = Player.getActiveList().options[i];
            // The selection colour is used only when visible and enabled agree, meaning both are
            // true or both are false.
            g2.setColor((i == this.selectedIndex && questOption != null && ((!questOption.visible && !questOption.enabled) || (questOption.visible && questOption.enabled))) ? 16383818 : 15196114);
            g2.fillRect(rowX, rowY, rowWidth, rowInnerHeight);
            if (questOption != null) {
                // Disabled options show their level on the right. Options that are enabled but not
                // visible show the action button. Options that are both enabled and visible show
                // name and description only.
                if (!questOption.enabled) {
                    Fonts.fontSmall.drawString(g2, questOption.name, rowX + 5, rowY, 0);
                    Fonts.fontNumber.drawString(g2, new StringBuffer(String.valueOf(questOption.level)).append(" ").append(Strings.unitSuffix).toString(), rowX + rowWidth - 5, rowY, 1);
                    Fonts.fontPlain.drawString(g2, questOption.description, rowX + 5, rowY + 11, 0);
                } else if (questOption.enabled && !questOption.visible) {
                    Fonts.fontSmall.drawString(g2, questOption.name, rowX + 5, rowY, 0);
                    Fonts.fontDetail.drawString(g2, Strings.prefixText + questOption.level + " " + Strings.unitSuffix, rowX + 5, rowY + 11, 0);
                    if (i == this.selectedIndex) {
                        g2.drawImage(GameScreen.imgBtnFocus2, rowX + rowWidth - 20, rowY + rowInnerHeight / 2, Anchor.anchorMiddle);
                        Fonts.fontAccent.drawString(g2, Strings.actionLabel, rowX + rowWidth - 20, rowY + 6, 2);
                    } else {
                        g2.drawImage(GameScreen.imgBtn2, rowX + rowWidth - 20, rowY + rowInnerHeight / 2, Anchor.anchorMiddle);
                        Fonts.fontBold.drawString(g2, Strings.actionLabel, rowX + rowWidth - 20, rowY + 6, 2);
                    }
                } else if (questOption.enabled && questOption.visible) {
                    Fonts.fontNumber.drawString(g2, questOption.name, rowX + 5, rowY, 0);
                    Fonts.fontNumber.drawString(g2, questOption.description, rowX + 5, rowY + 11, 0);
                }
            }
        }
        drawScrollArrows(g2);
    }

    private void paintRecipeList(GameGraphics g2) {
        g2.setColor(16711680);
        g2.setClip(this.originX, this.originY, this.panelWidth, this.panelHeight);
        g2.translate(0, - this.scrollY);
        if (this.combineItems.size() == 0) {
            if (this.emptyMessage != null) {
                for (int i = 0; i < this.emptyMessage.length; ++i) {
                    // The empty message lines are 14 px apart and centred on the panel middle,
                    // shifted down 5. Example: originY 0, panelHeight 100, three lines start at 50
                    // - 21 + 5 = 34, then 48 and 62.
                    Fonts.fontBold.drawString(g2, this.emptyMessage[i], this.originX + this.panelWidth / 2, this.originY + this.panelHeight / 2 - this.emptyMessage.length * 14 / 2 + i * 14 + 5, 2);
                }
            }
        } else {
            // one extra row after the items holds the action button
            for (int i = 0; i < this.combineItems.size() + 1; ++i) {
                final int textX = this.originX + 36;
                final int rowY = this.originY + i * this.rowHeight;
                final int textWidth = this.panelWidth - 36;
                final int textHeight = this.rowHeight - 1;
                final int iconX = this.originX;
                final int iconY = this.originY + i * this.rowHeight;
                final int iconHeight = this.rowHeight - 1;
                if (rowY - this.scrollY <= this.originY + this.panelHeight && rowY - this.scrollY >= this.originY - this.rowHeight) {
                    if (i == this.combineItems.size()) {
                        if (this.combineItems.size() <= 0) {
                            continue;
                        }
                        // The background highlight for the button row shows only while the cursor
                        // is visible. The focus image also appears when hoverState is 1, even with
                        // the cursor hidden.
                        if (!Game.cursorHidden && i == this.selectedIndex) {
                            g2.setColor(16383818);
                            g2.fillRect(iconX, rowY, this.panelWidth, textHeight + 2);
                        }
                        if ((i == this.selectedIndex && this.hoverState == 1) || (!Game.cursorHidden && i == this.selectedIndex)) {
                            g2.drawImage(GameScreen.imgBtnFocus, this.originX + this.panelWidth / 2, rowY + textHeight / 2 + 1, Anchor.anchorMiddle);
                            Fonts.fontAccent.drawString(g2, Strings.buttonLabel, this.originX + this.panelWidth / 2, rowY + textHeight / 2 - 4, 2);
                        } else {
                            g2.drawImage(GameScreen.frameImage2, this.originX + this.panelWidth / 2, rowY + textHeight / 2 + 1, Anchor.anchorMiddle);
                            Fonts.fontBold.drawString(g2, Strings.buttonLabel, this.originX + this.panelWidth / 2, rowY + textHeight / 2 - 4, 2);
                        }
                    } else {
                        g2.setColor(i == this.selectedIndex ? 16383818 : 15196114);
                        g2.fillRect(textX, rowY, textWidth, textHeight);
                        g2.setColor(i == this.selectedIndex ? 9541120 : 9993045);

                        Item item;
                        if ((item = (Item) this.combineItems.elementAt(i)) != null) {
                            // The icon cell colour defaults to the unselected or selected cell
                            // colour. Each template 72 modifier with a positive magnitude and a
                            // known colour replaces it, so the last such modifier wins.
                            if (item.modifiers != null)
                            for (int q = 0; q < item.modifiers.length; ++q) {
                                byte colorCode;
                                if (item.modifiers[q].type.typeId == 72 && item.modifiers[q].value > 0
                                        && colorForIndex(colorCode = tierForLevel(item.modifiers[q].value)) != -1) {
                                    g2.setColor(colorForIndex(colorCode));
                                }
                            }
                        }
                        // The icon cell is 34 px wide and labels start at originX + 36, which
                        // leaves a 2 px gap. The gold bubble at iconX + 17 is centred in the cell.
                        g2.fillRect(iconX, iconY, 34, iconHeight);
                        if (item != null) {
                            String bonusText = "";
                            Fonts titleFont = Fonts.fontTitle;
                            if (item.modifiers != null) {
                                for (int x = 0; x < item.modifiers.length; ++x) {
                                    // The last template 72 modifier decides the suffix, for
                                    // example magnitude 3 gives " [+3]". Template 41 magnitudes 1
                                    // to 4 select a title font, and any other magnitude keeps
                                    // fontTitle.
                                    if (item.modifiers[x].type.typeId == 72) {
                                        bonusText = " [+" + item.modifiers[x].value + "]";
                                    }
                                    if (item.modifiers[x].type.typeId == 41) {
                                        if (item.modifiers[x].value == 1) {
                                            titleFont = fontByIndex(0);
                                        } else if (item.modifiers[x].value == 2) {
                                            titleFont = fontByIndex(2);
                                        } else if (item.modifiers[x].value == 3) {
                                            titleFont = fontByIndex(8);
                                        } else if (item.modifiers[x].value == 4) {
                                            titleFont = fontByIndex(7);
                                        }
                                    }
                                }
                            }
                            titleFont.drawString(g2, item.template.name + bonusText, textX + 5, rowY + 1, 0);
                            String description = "";
                            if (item.modifiers != null) {
                                if (item.modifiers.length > 0 && item.modifiers[0] != null && item.modifiers[0].type.typeId != 102 && item.modifiers[0].type.typeId != 107) {
                                    description = description + item.modifiers[0].describe();
                                }
                                Fonts detailFont = Fonts.fontDetail;
                                // A negative hotkey combined with a template level other than 5
                                // switches the detail line to the plain font.
                                if (item.value < 0 && item.template.category != 5) {
                                    detailFont = Fonts.fontPlain;
                                }
                                if (item.modifiers.length > 1) {
                                    // Further modifiers are appended comma-separated. Those with
                                    // template id 102 or 107 are left out, as they are for the
                                    // first modifier.
                                    for (int q = 1; q < item.modifiers.length; ++q) {
                                        if (item.modifiers[q] != null && item.modifiers[q].type.typeId != 102 && item.modifiers[q].type.typeId != 107) {
                                            description = description + "," + item.modifiers[q].describe();
                                        }
                                    }
                                }
                                detailFont.drawString(g2, description, textX + 5, rowY + 11, 0);
                            }
                            BubbleRenderer.draw(g2, item.template.iconId, iconX + 17, iconY + iconHeight / 2, 0, 3);
                            if (item.modifiers != null) {
                                for (int q = 0; q < item.modifiers.length; ++q) {
                                    // All bubbles are drawn before any wave, so waves always paint
                                    // over the bubbles of the same item.
                                    drawBubble(g2, item.modifiers[q].type.typeId, iconX, iconY, iconHeight);
                                }
                                for (int q = 0; q < item.modifiers.length; ++q) {
                                    drawWave(g2, item.modifiers[q].type.typeId, item.modifiers[q].value, iconX, iconY, iconHeight);
                                }
                            }
                            // A count is shown only above 1, right-aligned at the bottom of the
                            // icon cell.
                            if (item.duration > 1) {
                                Fonts.fontCount.drawString(g2, new StringBuffer().append(item.duration).toString(), iconX + 34, iconY + iconHeight - Fonts.fontCount.getHeight(), 1);
                            }
                        }
                    }
                }
            }
            drawScrollArrows(g2);
        }
    }

    // Draws the menu panel, or the world scene around the owner while the active menu is animating
    public final void draw(GameGraphics g) {
        // The translation is rebuilt from the origin so earlier shifts on g do not accumulate.
        // Panel content is then drawn offset by panelX - scrollX.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.translate(-scrollX, 0);
        g.translate(panelX, 0);
        // While the active menu animates, only that menu draws, and it draws the world around its
        // owner instead of the panel. Every other menu returns at once and shows nothing.
        if(main.Game.menuScreen.upgradeResult != -1) {
            if(this.equals(main.Game.menuScreen)) {

                GameScreen.getInstance();
                GameScreen.drawBackground(g);

                // From here on, all drawing in this branch uses world coordinates, including the
                // icons below. The returns that follow skip the closing reset, so the caller gets
                // the graphics back still offset by the camera.
                g.translate(-GameScreen.cameraX, -GameScreen.cameraY);
                // effectMode 3 and 4 draw no units. Lower values draw the owner's units, with their
                // bubbles lifted above each unit by its height plus main.Game.offsetY.
                if(effectMode < 3) {
                    Callback callback;
                    for(int i = 0; i < GameScreen.npcList.size(); i++) {
                        if((callback = (Callback)GameScreen.npcList.elementAt(i)).owner.id == targetId) {
                            callback.draw(g);
                            if(callback.bubble != null) {
                                callback.bubble.draw(g, callback.posX, callback.posY - callback.height - main.Game.offsetY, callback.facing);
                            }
                        }
                    }
                }

                main.Game.paintScene(g);
                // Flares blink, appearing only on every fourth tick.
                if(main.Game.tick % 4 == 0) {
                    g.drawImage(Pickup.flareImage, effectX - 5, effectY + 15, Anchor.bottom);
                    g.drawImage(Pickup.flareImage, effectX + 5, effectY + 15, Anchor.bottom);
                    g.drawImage(Pickup.flareImage, effectX, effectY + 15, Anchor.bottom);
                }

                for(int j = 0; j < EffectTypes.effect3.size(); j++) {
                    ((EffectTypes)EffectTypes.effect3.elementAt(j)).draw(g);
                }

                if(main.Game.tick % 4 == 0) {
                    // Drawn after the effects, so on flare ticks the centre flare also sits over
                    // them.
                    g.drawImage(Pickup.flareImage, effectX, effectY + 15, Anchor.bottom);
                }

                // Each effectMode value from 0 to 4 picks its own icon layout; any other value draws
                // nothing after the effects. orbsShown switches between the single mainIcon at the
                // anchor and the icons placed at orbX and orbY.
                if(effectMode == 0) {
                    // When orbsShown is set, orbX and orbY need at least orbDy.length
                    // entries. An empty itemIds draws nothing.
                    for(int j = 0; j < orbDy.length; j++) {
                        BubbleRenderer.drawIcon(g, selectedItemId, effectX, effectY, 0, 3);
                        if(!orbsShown) {
                            continue;
                        }

                        BubbleRenderer.drawIcon(g, materialItemId, orbX[j], orbY[j], 0, 3);
                    }

                    return;
                }

                if(effectMode == 1) {
                    if(!orbsShown) {
                        BubbleRenderer.drawIcon(g, mainIcon, effectX, effectY, 0, 3);
                    } else {
                        // Needs at least two entries in orbX and orbY, and draws nothing when
                        // itemIds is empty.
                        for(int j = 0; j < orbDy.length; j++) {
                            BubbleRenderer.drawIcon(g, selectedItemId, orbX[0], orbY[0], 0, 3);
                            BubbleRenderer.drawIcon(g, materialItemId, orbX[1], orbY[1], 0, 3);
                        }
                    }

                    return;
                }
                if(effectMode == 2) {
                    if(!orbsShown) {
                        BubbleRenderer.drawIcon(g, mainIcon, effectX, effectY, 0, 3);
                    } else {
                        for(int j = 0; j < orbDy.length; j++) {
                            BubbleRenderer.drawIcon(g, selectedItemId, orbX[j], orbY[j], 0, 3);
                        }
                    }

                    return;
                }
                if(effectMode == 3) {
                    if(!orbsShown) {
                        BubbleRenderer.drawIcon(g, mainIcon, effectX, effectY, 0, 3);
                        return;
                    }

                    BubbleRenderer.drawIcon(g, selectedItemId, effectX, effectY, 0, 3);
                    return;
                }
                if(effectMode != 4) {
                    return;
                }

                if(orbsShown) {
                    // orbX and orbY need at least itemIds.length entries.
                    for(int j = 0; j < itemIds.length; j++) {
                        BubbleRenderer.drawIcon(g, itemIds[j], orbX[j], orbY[j], 0, 3);
                    }

                    return;
                }

                // -1 means there is no main icon.
                if(mainIcon == -1) {
                    return;
                }

                BubbleRenderer.drawIcon(g, mainIcon, effectX, effectY, 0, 3);
                return;
            }
            return;
        }

        Metrics.drawFrame(panelX, 0, frameWidth, boxHeight, g);
        g.fillRect(panelX + 1, 0, frameWidth - 2, originY - 2);
        g.setColor(9993045);
        g.drawRect(panelX, 0, frameWidth - 2, 50);
        switch(menuType) { /* Header bar: type icon + label for each menuType */
        case 0: {
                if(tabIndex == 0) {
                    BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
                    drawPlayerPanel(g);
                }

                if(tabIndex == 1) {
                    BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
                    drawCharacterStats(g);
                }

                if(tabIndex == 2) {
                    BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
                    // Text is centred to the right of the 45-pixel icon column. With frameWidth 176
                    // the centre is panelX + 45 + 63 = panelX + 108.
                    Fonts.large.draw(g, new StringBuffer("Top ").append(Player.getSelf().rank).toString(), panelX + 45 + (frameWidth - 50) / 2, 2, 2);
                    Fonts.normal.draw(g, Strings.rankingTitle, panelX + 45 + (frameWidth - 50) / 2, 14, 2);
                    // For ticks 11 to 19 of every 20, x gains tick % 4 / 2, which is 0 or 1 pixel,
                    // so the times jitter. Tick 14 gives 14 % 4 / 2 = 1; tick 13 gives 0.
                    Fonts.large.draw(g, TimeFormat.format(Player.getSelf().rankTime), panelX + (main.Game.tick % 20 > 10 ? main.Game.tick % 4 / 2 : 0) + 45 + (frameWidth - 50) / 2, 26, 2);
                    Fonts.normal.draw(g, (new StringBuffer()).append(Strings.recordLabel).append(": ").append(TimeFormat.format(Player.getSelf().recordTime)).toString(), panelX + (main.Game.tick % 20 > 10 ? main.Game.tick % 4 / 2 : 0) + 45 + (frameWidth - 50) / 2, 38, 2);
                }

                if(tabIndex == 3) {
                    // Tab 3 depends on tabNames.length. With 5 tabs it gets the guild header here
                    // and paintTabbedPanel below. With 4 tabs it gets the title bar here and
                    // drawStringList below. This check and the one below must change together.
                    if(tabNames.length == 5) {
                        if(Player.getSelf().guild == null) {
                            BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), 25, 50, 0, 33);
                            Fonts.title.draw(g, Strings.noGuildText, (panelWidth - 50) / 2 + 50, 20, 2);
                        } else if(!isCategoryMenu) {

                            ListEntry entry;
                            if((entry = Player.getSelf().guild) != null) {
                                BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), 25, 50, 0, 33);
                                Fonts.title.draw(g, entry.name, 60, 4, 0, Fonts.titleColor);
                                Fonts.normal.draw(g, (new StringBuffer()).append(Strings.leaderLabel).append(": ").append(entry.leader).toString(), 60, 16, 0, Fonts.normalColor);
                                Fonts.normal.draw(g, (new StringBuffer()).append(Strings.levelLabel).append(": ").append(entry.level).toString(), 60, 27, 0, Fonts.normalColor);
                                Fonts.normal.draw(g, (new StringBuffer()).append(Strings.pointsLabel).append(": ").append(entry.points).toString(), 60, 38, 0, Fonts.normalColor);
                                TextWrapper.drawWrapped(g, entry.description, 60, 38, panelWidth - 70, rowHeight, Fonts.normal);
                            }
                        } else {
                            // This branch is reached only when the player has a guild, so item is
                            // never null here. A chosen currentItem takes precedence over the
                            // player's own guild.
                            ListEntry item = currentItem != null ? currentItem : Player.getSelf().guild;
                            BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), 25, 50, 0, 33);
                            Fonts.title.draw(g, item.name, 60, 4, 0, Fonts.titleColor);
                            Fonts.normal.draw(g, (new StringBuffer()).append(Strings.members).append(": ").append(item.current).append("/").append(item.max).toString(), 60, 16, 0, Fonts.normalColor);
                            Fonts.normal.draw(g, (new StringBuffer()).append(Strings.statusLabel).append(": ").append(item.status).toString(), 60, 27, 0, Fonts.normalColor);
                            TextWrapper.drawWrapped(g, item.description, 60, 38, panelWidth - 70, rowHeight, Fonts.normal);
                        }
                    } else {
                        BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
                        drawTitleBar(g);
                    }
                }

                if(tabIndex == 4) {
                    BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
                    drawTitleBar(g);
                }
                break;
            }

        case 1: {
                // On the last tab, when there is no secondary menu, the player's own portrait and
                // panel replace the item view. Otherwise the pet icon shows only if a pet exists.
                if(tabIndex == tabLabels.length - 1 && main.Game.subMenu == null) {
                    BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
                } else if(Player.getSelf().pet != null) {
                    int iconX = panelX + 25;
                    BubbleRenderer.drawIcon(g, Player.getSelf().pet.iconId, iconX, 50, 0, 33);
                }

                if(tabIndex == tabLabels.length - 1 && main.Game.subMenu == null) {
                    drawPlayerPanel(g);
                } else {
                    // A negative selectedIndex means nothing is selected. When mode is 2 (the
                    // private field, not menuType), the two lines move up 9 pixels to make room for a
                    // page line. counts holds 0-based pages, hence the + 1, so page 0 of 3 prints
                    // as 1/3.
                    if(this.selectedIndex < 0) {
                        if(mode != 2) {
                            Fonts.large.draw(g, Strings.noSelectionText, panelX + 60, 14, 0);
                            Fonts.large.draw(g, lastMessage, panelX + 60, 26, 0);
                        } else {
                            Fonts.large.draw(g, Strings.noSelectionText, panelX + 60, 5, 0);
                            Fonts.large.draw(g, lastMessage, panelX + 60, 17, 0);
                            Fonts.large.draw(g,(new StringBuffer()).append(Strings.pageLabel).append(" ").append(counts[tabIndex] + 1).append("/").append(itemCounts[tabIndex]).toString(), panelX + 60, 29, 0);
                        }
                    }

                    Item item;
                    // Every index is range-checked before inventory is read. An out-of-range tab,
                    // an out-of-range selection and an empty slot all just skip the item lines.
                    if(tabIndex >= 0 && tabIndex <= Player.getSelf().inventoryTabs.length - 1 && selectedIndex >= 0 && selectedIndex <= Player.getSelf().inventoryTabs[tabIndex].length - 1 && (item = Player.getSelf().inventoryTabs[tabIndex][selectedIndex]) != null) {
                        // The page line appears only on the active menu, in mode 2, for tabs 0 to
                        // 3.
                        if(this.equals(main.Game.menuScreen) && tabIndex <= 3 && mode == 2) {
                            Fonts.title.draw(g, (new StringBuffer()).append(Strings.pageLabel).append(" ").append(counts[tabIndex] + 1).append("/").append(itemCounts[tabIndex]).toString(), panelX + 55, 4, 0);
                        }

                        Fonts.title.draw(g, item.template.name, panelX + 55, 24, 0);
                        String text = (new StringBuffer()).append(Strings.priceLabel).append(" ").append(MathUtil.formatNumber(item.template.price)).toString();
                        // Affordable items, whose price is not above the player's money, use the
                        // highlight font.
                        if(item.template.price > Player.getSelf().gold) {
                            Fonts.normal.draw(g, text, panelX + 55, 35, 0);
                        } else {
                            Fonts.highlight.draw(g, text, panelX + 55, 35, 0);
                        }
                    }
                }
                break;
            }

        case 2: {
                if(tabIndex == 0) {
                    BubbleRenderer.drawIcon(g, 526, panelX + 25, 50, 0, 33);
                    String text = (new StringBuffer()).append(Strings.slotsLabel).append(": ").append(currentPage).append("/").append(Player.getSelf().storage.length).append(" ").append(Strings.slotsSuffix).toString();
                    Fonts.title.draw(g, Strings.slotsTitle, 60, 4, 0);
                    Fonts.normal.draw(g, text, 60, 16, 0);
                }

                if(tabIndex == 1) {
                    BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
                    drawCharacterStats(g);
                }
                break;
            }

        case 3: {
                BubbleRenderer.drawIcon(g, 561, panelX + 25, 50, 0, 33);
                Fonts.title.draw(g, (new StringBuffer()).append(Strings.serverLabel).append(" ").append(GameConstants.serverNumber).toString(), 60, 4, 0, Fonts.titleColor);
                Fonts.normal.draw(g, GameConstants.serverName, 60, 16, 0, Fonts.normalColor);
                Fonts.title.draw(g, String.valueOf(GameConstants.serverNumber), 25, 27, 2);
                break;
            }

        case 4: {
            BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
            drawLocationInfo(g);
                break;
            }

        case 7:
        case 17: {
            BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
            drawPlayerPanel(g);
                break;
            }

        case 8: {
            BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
            drawPlayerPanel(g);
                break;
            }

        case 9: {
            BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
            drawPlayerPanel(g);
                break;
            }

        case 10: {
            if(parentMenu != null) {
                BubbleRenderer.drawIcon(g, parentMenu.getPortraitId(), panelX + 25, 50, 0, 33);
                drawPlayerDetails(g, parentMenu);
            }
                break;
            }

        case 11:
        case 16:
        case 23:
        case 24: {
            BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
            drawPlayerPanel(g);
                break;
            }

        case 12: {
            if (tabIndex == 0) {
                // Use the icon of the owner's unit on screen if there is one
                int iconId = 1410;
                // Scans every unit on screen. The last one owned by targetId wins, and 1410 stays
                // when none matches.
                for(int j = 0; j < GameScreen.npcList.size(); j++) {
                    Callback callback = (Callback)GameScreen.npcList.elementAt(j);
                    Player unit = callback.owner;
                    if(callback.owner.id == targetId) {
                        iconId = unit.iconId;
                    }
                }
                BubbleRenderer.drawIcon(g, iconId, panelX + 25, 50, 0, 33);
                if(descriptions != null) {
                    for(int j = 0; j < descriptions.length; j++) {
                        Fonts.large.draw(g, descriptions[j], panelX + 45 + (frameWidth - 50) / 2, 5 + j * 14, 2);
                    }
                }
            }
            if(tabIndex == 1) {
                BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
                drawPlayerPanel(g);
            }
                break;
            }

        case 13: {
            if(tabIndex == 0 || tabIndex == 1) {
                if(this.equals(main.Game.menuScreen)) {
                    BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
                    Fonts.normal.draw(g, Strings.groupHeader, 60, 4, 0, Fonts.normalColor);
                    Fonts.normal.draw(g, Strings.groupHintTop, 60, 16, 0, Fonts.normalColor);
                    Fonts.normal.draw(g, Strings.groupHintMiddle, 60, 27, 0, Fonts.normalColor);
                    Fonts.normal.draw(g, Strings.groupHintBottom, 60, 38, 0, Fonts.normalColor);
                }

                if(this.equals(main.Game.subMenu) && parentMenu != null) {
                    BubbleRenderer.drawIcon(g, parentMenu.getPortraitId(), panelX + 25, 50, 0, 33);
                    drawPlayerDetails(g, parentMenu);
                }
            }

            if(tabIndex == 2 && parentMenu != null) {
                BubbleRenderer.drawIcon(g, parentMenu.getPortraitId(), panelX + 25, 50, 0, 33);
                drawPlayerDetails(g, parentMenu);
            }
                break;
            }

        case 14: {
            BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
            drawLocationInfo(g);
                break;
            }

        case 15: {
            BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
            drawPlayerPanel(g);
                break;
            }

        case 18: {
            BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
            drawPlayerPanel(g);
                break;
            }

        case 19: {
            BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
            drawTitleBar(g);
                break;
            }

        case 20: {
            BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
            drawTitleBar(g);
                break;
            }

        case 21: {
            if(tabIndex == 0) {
                BubbleRenderer.drawIcon(g, Player.secondary().getPortraitId(), panelX + 25, 50, 0, 33);
                Fonts.normal.draw(g, (new StringBuffer()).append(Strings.moneyLabel).append(": ").append(TimeFormat.format(Player.secondary().money)).toString(), panelX + 60, 4, 0, Fonts.normalColor);
                if(Player.secondary().money > 0L) {
                    // A pending status message takes precedence over statusText.
                    Fonts.normal.draw(g, Player.secondary().hasStatusMessage ? Player.secondary().getStatusMessage() : Player.secondary().statusText, panelX + 60, 16, 0, Fonts.normalColor);
                }

                if(Player.secondary().score > 0L) {
                    Fonts.normal.draw(g, (new StringBuffer()).append(Strings.scoreLabel).append(": ").append(Player.secondary().score).toString(), panelX + 60, 27, 0, Fonts.normalColor);
                }

                if(Player.secondary().maxExp > 0) {
                    Fonts.normal.draw(g, Strings.expLabel, panelX + 60, 38, 0, Fonts.normalColor);
                    g.drawImage(GameScreen.imgMpLost, panelX + 100, 41, 0);
                    // The fill width scales the bar image width by exp / maxExp, multiplying first
                    // to keep integer precision. For example, exp 30, maxExp 120 and an image 40
                    // wide give 10 pixels. The maxExp > 0 check prevents a division by zero, and
                    // exp times the image width must fit in an int.
                    int barWidth = Player.secondary().exp * GameGraphics.getImageWidth(GameScreen.imgMpBar) / Player.secondary().maxExp;
                    g.setClip(panelX + 100, 41, barWidth, 20);
                    g.drawImage(GameScreen.imgMpBar, panelX + 100, 41, 0);
                }

                g.setClip(0, 0, main.Game.screenWidth, main.Game.screenHeight);
            }

            if(tabIndex == 1) {
                BubbleRenderer.drawIcon(g, Player.secondary().getPortraitId(), panelX + 25, 50, 0, 33);
                Fonts.title.draw(g, (new StringBuffer("HP: ")).append(Player.secondary().hp).append("/").append(Player.secondary().maxHp).toString(), panelX + 60, 4, 0, Fonts.titleColor);
                Fonts.title.draw(g, (new StringBuffer("MP: ")).append(Player.secondary().mp).append("/").append(Player.secondary().maxMp).toString(), panelX + 60, 16, 0, Fonts.titleColor);
                Fonts.normal.draw(g, (new StringBuffer()).append(Strings.attackLabel).append(": ").append(Player.secondary().attack).append("   ").append(Strings.defenseLabel).append(": ").append(Player.secondary().defense).toString(), panelX + 60, 27, 0, Fonts.normalColor);
                // jobIndex must be 0 to 5, matching the six entries of menuEntries.
                Fonts.normal.draw(g, (new StringBuffer()).append(Strings.classLabel).append(": ").append(menuEntries[Player.secondary().jobIndex]).toString(), panelX + 60, 38, 0, Fonts.normalColor);
            }

            if(tabIndex == 2) {
                BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
                drawCharacterStats(g);
            }
                break;
            }

        case 22: {
            BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
            drawTitleBar(g);
                break;
            }

        case 25: {
            BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
            drawPlayerPanel(g);
                break;
            }

        case 26: {
            BubbleRenderer.drawIcon(g, 561, panelX + 25, 50, 0, 33);
            BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
            drawPlayerPanel(g);
                break;
            }
        }

        // Footer bar with the player's three values
        if(menuType != 13 || tabIndex != 2 && !this.equals(main.Game.subMenu)) {
            g.setClip(0, 0, main.Game.screenWidth, main.Game.screenHeight);
            g.setColor(11837316);
            g.drawRect(panelX + 1, boxHeight - 15, frameWidth - 2, 14);
            g.setColor(13524492);
            g.drawRect(panelX + 1, boxHeight - 15, frameWidth - 2, 1);
            g.drawImage(goldIcon, panelX + 11, boxHeight - 7, Anchor.anchorMiddle);
            g.drawImage(gemIcon, panelX + 75, boxHeight - 8, Anchor.anchorMiddle);
            Fonts.normal.draw(g, Player.getSelf().goldText, panelX + 24, boxHeight - 13, 0, Fonts.normalColor);
            Fonts.normal.draw(g, Player.getSelf().gemText, panelX + 85, boxHeight - 13, 0, Fonts.normalColor);
            g.drawImage(MenuScreen.iconImage, panelX + 130, boxHeight - 8, Anchor.anchorMiddle);
            Fonts.normal.draw(g, Player.getSelf().ticketText, panelX + 140, boxHeight - 13, 0, Fonts.normalColor);
        }

        drawActionBar(g);
        switch(menuType) { /* Content dispatch by menuType */
            case 0: {
                if(tabIndex == 0) {
                    drawPanel(g);
                }

                if(tabIndex == 1) {
                    drawItemGrid(g);
                }

                if(tabIndex == 2) {
                    drawStats(g);
                }

                if(tabIndex == 3) {
                    // Must agree with the tabNames.length == 5 check in the header. Any other
                    // length falls to paintTabbedPanel.
                    if(tabNames.length == 4) {
                        drawStringList(g);
                    } else {
                        paintTabbedPanel(g);
                    }
                }

                if(tabIndex == 4) {
                    drawStringList(g);
                }
                break;
            }

            case 1: {
                drawItems(g);
                break;
            }

            case 2: {
                if(tabIndex == 0) {
                    drawStorage(g);
                }

                if(tabIndex == 1) {
                    drawItemGrid(g);
                }
                break;
            }

            case 3: {
                drawZoneList(g);
                break;
            }

            case 4: {
                drawMapView(g);
                break;
            }

            case 7: {
                drawItemGrid(g);
                break;
            }

            case 8: {
                drawChatLog(g);
                break;
            }

            case 9: {
                paintQuestList(g);
                break;
            }

            case 10: {
                paintTextLines(g);
                break;
            }

            case 11: {
                drawFriendList(g);
                break;
            }

            case 12: {
                if(tabIndex == 0) {
                    paintRecipeList(g);
                }

                if(tabIndex == 1) {
                    drawItemGrid(g);
                }
                break;
            }

            case 13: {
                if(tabIndex == 0) {
                    // In menuType 13, tab 0, the active menu shows stats and any other menu shows the
                    // item list.
                    if(this.equals(main.Game.menuScreen)) {
                        drawItemGrid(g);
                    } else {
                        drawItems(g, false);
                    }
                }

                if(tabIndex == 1) {
                    drawItems(g, true);
                }

                if(tabIndex == 2) {
                    drawItems(g, false);
                }
                break;
            }

            case 14: {
                drawRowNames(g);
                break;
            }

            case 15: {
                drawRankList(g);
                break;
            }

            case 16: {
                drawEnemyList(g);
                break;
            }

            case 17: {
                drawItems(g);
                break;
            }

            case 18: {
                paintInventoryGrid(g);
                break;
            }

            case 19: {
                drawList(g);
                break;
            }

            case 20: {
                drawCategoryList(g);
                break;
            }

            case 21: {
                if(tabIndex == 0) {
                    drawPetItems(g);
                }

                if(tabIndex == 1) {
                    drawMenuOptions(g);
                }

                if(tabIndex == 2) {
                    drawItemGrid(g);
                }
                break;
            }

            case 23: {
                drawEntryList(g);
                break;
            }

            case 24: {
                drawLabels(g);
                break;
            }

            case 25: {
                drawTimeline(g);
                break;
            }

            case 26: {
                drawCellPairs(g);
                break;
            }
        }

        // The overlay goes under the dialog drawn next.
        GameScreen.drawOverlay(g);
        if(activeDialog != null && activeDialog.lines != null) {
            activeDialog.draw(g);
            // The figure anchor sits 13,11 inside the dialog, shifted further for menuType 15 and for
            // tab 3 of menuType 0.
            int bx = activeDialog.x + 13;
            int by = activeDialog.y + 11;
            if(menuType == 15) {
                bx += 5;
                by += 26;
            }

            if(menuType == 0 && tabIndex == 3) {
                if(canAct) {
                    bx -= 5;
                } else if(dialogValues != null || attachedUnit != null) {
                    // A figure or unit here is placed at a fixed 21,40 inside the dialog,
                    // replacing the earlier offsets.
                    bx = activeDialog.x + 21;
                    by = activeDialog.y + 40;
                }
            }

            // dialogValues must hold at least three valid indices into GameScreen.effects. Each
            // layer uses the frame named by Player.partOffsets[0][k][0], moved right by [k][1] and
            // up by [k][2], plus the frame's own offset. Later layers cover earlier ones.
            if(this.dialogValues != null) {
                SpriteSheet firstLayer = GameScreen.effects[this.dialogValues[0]];
                SpriteSheet secondLayer = GameScreen.effects[this.dialogValues[1]];
                SpriteSheet thirdLayer = GameScreen.effects[this.dialogValues[2]];
                BubbleRenderer.drawIcon(g, firstLayer.frames[Player.partOffsets[0][0][0]].image, bx + Player.partOffsets[0][0][1] + firstLayer.frames[Player.partOffsets[0][0][0]].offsetX, by - Player.partOffsets[0][0][2] + firstLayer.frames[Player.partOffsets[0][0][0]].offsetY, 0, 0);
                BubbleRenderer.drawIcon(g, secondLayer.frames[Player.partOffsets[0][1][0]].image, bx + Player.partOffsets[0][1][1] + secondLayer.frames[Player.partOffsets[0][1][0]].offsetX, by - Player.partOffsets[0][1][2] + secondLayer.frames[Player.partOffsets[0][1][0]].offsetY, 0, 0);
                BubbleRenderer.drawIcon(g, thirdLayer.frames[Player.partOffsets[0][2][0]].image, bx + Player.partOffsets[0][2][1] + thirdLayer.frames[Player.partOffsets[0][2][0]].offsetX, by - Player.partOffsets[0][2][2] + thirdLayer.frames[Player.partOffsets[0][2][0]].offsetY, 0, 0);
            } else {
                // The dialogIcon is drawn only as a fallback when no unit is attached.
                if(attachedUnit == null) {
                    if(dialogIcon != -1) {
                        BubbleRenderer.drawIcon(g, dialogIcon, bx, by, 0, 3);
                    }
                }

                if(this.attachedUnit != null) {
                    this.attachedUnit.drawAt(g, bx + 5, by + 25, 1, 0, true);
                }
            }

            // Type 5 items get no value badge. A hotkey above zero shows the positive icon and one
            // below zero the negative icon, except -1, which like 0 shows nothing. The number is
            // printed without its sign, so -3 shows as 3 next to the negative icon.
            if(selectedItem != null && selectedItem.template.category != 5) {
                if(selectedItem.value > 0) {
                    g.drawImage(buffPositiveIcon, bx - 7, by + 13, Anchor.anchorMiddle);
                    Fonts.positive.draw(g, String.valueOf(MathUtil.abs(selectedItem.value)), bx + 1, by + 8, 0);
                } else if(selectedItem.value < 0 && selectedItem.value != -1) {
                    g.drawImage(buffNegativeIcon, bx - 7, by + 13, Anchor.anchorMiddle);
                    Fonts.negative.draw(g, String.valueOf(MathUtil.abs(selectedItem.value)), bx + 1, by + 8, 0);
                }
            }
        }

        // The back button is painted only when scrollX equals slideTarget.
        if(scrollX == slideTarget) {
            backButton.paint(g);
        }

        // Drawn last, so the form covers the dialog and everything else.
        if(clanForm != null && clanForm.visible) {
            clanForm.draw(g);
        }

        // Whatever translation the content methods left is discarded and the entry offset is
        // rebuilt. The caller gets the graphics back shifted by panelX - scrollX, not at the
        // origin.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.translate(panelX, 0);
        g.translate(-scrollX, 0);
    }

    private void showReport(Item i) {
        activeDialog = new DialogManager();
        String description = "";

        // Only races 0, 1 and 2 add a requirement line. Any other race that differs from the
        // player's adds nothing.
        if (i.template.race != Player.getLocalPlayer().raceId) {
            if (i.template.race == 0) {
                description = description + "\n" + "|7|1|" + Strings.raceRequirement0;
            } else if (i.template.race == 1) {
                description = description + "\n" + "|7|1|" + Strings.raceRequirement1;
            } else if (i.template.race == 2) {
                description = description + "\n" + "|7|1|" + Strings.raceRequirement2;
            }
        }

        String suffix = "";
        for (int k = 0; i.modifiers != null && k < i.modifiers.length; ++k) {
            if (i.modifiers[k].type.typeId == 72) {
                // If several type 72 modifiers exist, the last one sets the suffix.
                suffix = " [+"+i.modifiers[k].value+"]";
            }
        }

        byte star = 0;
        for (int k = 0; i.modifiers != null && k < i.modifiers.length; ++k) {
            if (i.modifiers[k].type.typeId == 41) {
                star = 1;
                if (i.modifiers[k].value == 1) {
                    description = description + "|0|1|" + i.template.name+suffix;
                }
                if (i.modifiers[k].value == 2) {
                    description = description + "|2|1|" + i.template.name+suffix;
                }
                if (i.modifiers[k].value == 3) {
                    description = description + "|8|1|" + i.template.name+suffix;
                }
                if (i.modifiers[k].value == 4) {
                    description = description + "|7|1|" + i.template.name+suffix;
                }
            }
        }
        // Without a type 41 modifier, the title uses the default colour.
        if (star == 0) {
            description = description + "|0|1|" + i.template.name+suffix;
        }


        for (int k = 0; i.modifiers != null && k < i.modifiers.length; ++k) {
            String modifierStr;
            // Modifiers whose level starts with "$" become a line whose colour depends on amount 1
            // or 0. Other amounts add nothing.
            if (i.modifiers[k].type.template.startsWith("$")) {
                String templateText = TimeFormat.replace(i.modifiers[k].type.template, "$", "");

                if (i.modifiers[k].value == 1) {
                    description = description + "\n|1|1|"+templateText;
                }
                if (i.modifiers[k].value == 0) {
                    description = description + "\n|0|1|"+templateText;
                }
            } else if (!(modifierStr = i.modifiers[k].describe()).equals("") && i.modifiers[k].type.typeId != 72) {
                // Types 102 and 107 fill the dialog's star slots instead of adding a text line.
                if (i.modifiers[k].type.typeId == 102)
                {
                    activeDialog.starSlot1 = (byte)i.modifiers[k].value;
                    new StringBuffer("STAR SLOT= ").append(activeDialog.starSlot1);
                    MathUtil.trace();
                }
                else if (i.modifiers[k].type.typeId == 107)
                {
                    activeDialog.starSlot2 = (byte)i.modifiers[k].value;
                    new StringBuffer("STAR SLOT= ").append(activeDialog.starSlot2);
                    MathUtil.trace();
                }
                else {
                    description = description + "\n|1|1|"+modifierStr;
                }
            }
        }

        if (selectedItem.template.requiredLevel > 1) {
            String levelText = Strings.levelLabel + ": " + selectedItem.template.requiredLevel;
            // A requiredLevel above the local player's level adds both the requirement and the player's
            // level in colour 3.
            if (selectedItem.template.requiredLevel > Player.getLocalPlayer().level) {
                description = description + "\n|3|1|" + levelText;
                description = description + "\n|3|1|" + Strings.playerLevelLabel + ": " + Player.getLocalPlayer().level;
            } else {
                description = description + "\n|6|1|" + levelText;
            }
        } else {
            description = description + "\n|6|1|";
        }

        selectedItem.value = getUpgradeCost(selectedItem);

        description = description + "\n--";

        description = description + "\n|6|" + i.template.description;

        if (!i.description.equals("")) {
            if (!i.template.description.equals("")) {
                description = description + "\n--";
            }
            description = description + "\n|2|" + i.description;
        }

        // A nonzero second star slot adds two blank lines, which makes the popup two lines taller.
        if (activeDialog.starSlot2 > 0)
        {
            description = description + "\n" + "\n";
        }

        layoutPopup(activeDialog, description);
        dialogIcon = i.template.iconId;
        attachedUnit = null;
        dialogValues = null;
    }

    // Sizes and places the popup; text taller than the screen makes it scrollable.
    private void layoutPopup(DialogManager popup, String text) {
        popup.clipped = false;
        popup.width = 180;
        // With panelX 0 the popup sits at x = 3. Otherwise it is shifted left of the panel by the
        // scaled gap plus 8.
        popup.x = panelX + 3 - (panelX == 0 ? 0 : MathUtil.abs(popup.width - frameWidth) + 8);
        popup.lines = Fonts.small.wrap(text, popup.width - 10);
        popup.duration = 10000000;
        popup.icons = null;
        popup.padding = 7;
        // boxHeight is the popup height: 18 + 12 per wrapped line. For example, 5 lines give 78.
        popup.boxHeight = 15 - popup.padding + popup.lines.length * 12 + 10;
        // Clamps the height to the screen minus 80. The rest becomes scroll range: with a
        // 320-pixel screen and 25 lines, height 240 and overflow 300 - 240 + 17 = 77.
        if (popup.boxHeight > main.Game.screenHeight - 80) {
            popup.boxHeight = main.Game.screenHeight - 80;
            popup.overflow = popup.lines.length * 12 - popup.boxHeight + 17;
            if (popup.overflow < 0) {
                popup.overflow = 0;
            }
            // scrollOffset is static and shared by every popup, so a new scrollable popup must
            // start it at the top.
            DialogManager.scrollOffset = 0;
            popup.clipped = true;
        }
        popup.y = main.Game.canvasLayout.cursorY - popup.boxHeight;
        // Raises the popup to y = 10 and moves cursorY down by the same amount, so cursorY - y
        // always equals the box height.
        while (popup.y < 10) {
            popup.y++;
            main.Game.canvasLayout.cursorY++;
        }
        popup.lineGap = 10;
    }

    private void showDetail(PlayerSlot slot) {
        activeDialog = new DialogManager();

        String description = "|0|" + slot.name;
        description = description + "\n" + "|1|" + LevelInfo.kindName(slot.kind);

        for (int k = 0; k < entries.size(); k++){
        LevelInfo card = ((LevelInfo)entries.elementAt(k));
        // The first entry whose id matches cardId supplies the stats. If none matches, no stats
        // are shown and dialogValues keeps its previous value. Every element of entries must be a
        // LevelInfo.
        if (slot.cardId != card.id){continue;}
        description += ("\n|5|" + Strings.speedLabel + ": " + card.speed);
        description += ("\n|5|" + Strings.cooldownLabel + ": " + card.cooldown);
        description += ("\n|4|" + Strings.goldLabel + ": " + card.goldValue + Strings.unitSuffix);
        description += ("\n|4|" + Strings.countLabel + ": " + card.count+ Strings.unitSuffix);
        dialogValues = new int[] {card.level, card.hp, card.cost};
        break;
        }


        description += ("\n--");
        for (int k = 0; k < slot.lines.length; ++k) {
            description += ("\n" + slot.lines[k]);
        }

        // HP is shown only when mode is 1.
        if (slot.mode == 1){
        description += ("\n|6|" + Strings.hpLabel + " " + slot.hp + "/" + slot.maxHp);
        }

        layoutPopup(activeDialog, description);
        attachedUnit = null;
    }

    private void showCard(LevelInfo slot)
    {
        String description = "|0|1|" + slot.title;
        String colorByKind = "\n|2|1|";
        // The checks do not overlap. Kinds outside 0 to 2 keep the "|2|1|" colour.
        if (slot.kind == 0)
        {
            colorByKind = "\n|7|1|";
        }
        if (slot.kind == 1)
        {
                colorByKind = "\n|1|1|";
        }
        if (slot.kind == 2)
        {
                colorByKind = "\n|0|1|";
        }
        description += colorByKind + LevelInfo.kindName(slot.kind);
        description += "\n|2|1|" + Strings.descriptionLabel + ": " + slot.description;
        description += ("\n--");
        description += ("\n|5|" + Strings.speedLabel + ": " + slot.speed);
        description += ("\n|5|" + Strings.cooldownLabel + ": " + slot.cooldown);
        description += ("\n|4|" + Strings.goldLabel + ": " + slot.goldValue + Strings.unitSuffix);
        description += ("\n|4|" + Strings.countLabel + ": " + slot.count + Strings.unitSuffix);
        description += ("\n|6|" + Strings.iconLabel + ": " + slot.iconPath);

        activeDialog = new DialogManager();
        layoutPopup(activeDialog, description);
        dialogValues = new int[] {slot.level, slot.hp, slot.cost};
        selectedItem = null;
        attachedUnit = null;
    }

    private void showMessage(ListEntry slot) {

        try
        {
        String description = "|0|" + slot.name;
        String[] lines = Fonts.medium.wrap(slot.description, panelWidth - 60);
        for (int k = 0; k < lines.length; ++k) {
            description += ("\n|2|" + lines[k]);
        }
        description += ("\n--");

        description += ("\n|7|" + Strings.codeLabel + ": " + slot.code);
        description += ("\n|1|" + Strings.messageLevelLabel + ": " + slot.level);
        description += ("\n|4|" + Strings.progressLabel + ": " + slot.current + "/" + slot.max);
        description += ("\n|4|" + Strings.extraLabel + ": " + slot.extra);
        description += ("\n|4|" + Strings.timeLabel + ": " + TimeFormat.format(slot.seconds));
        activeDialog = new DialogManager();
        layoutPopup(activeDialog, description);
        // If this lookup throws, the popup is already built, but dialogIcon and selectedItem keep
        // their old values.
        dialogIcon = ClanEmblem.lookup(slot.itemId).icon[0];
        selectedItem = null;
        return;
        }
        catch (Exception e)
        {
        e.printStackTrace();
        return;
        }

    }

    private void showBattleResult(ItemFilter result, Skill s1, Skill s2) {
        String description = "|0|" + result.title;

        for (int k = 0; k < result.lines.length; ++k) {
            description += ("\n|4|" + result.lines[k]);
        }

        description += "\n--";

        if (s1 != null) {
            description += ("\n|2|" + Strings.skillIdLabel + ": " + s1.level);
            description += ("\n|5|" + TimeFormat.replace(result.format, "#",String.valueOf(s1.count)));

            description += ("\n|5|" + Strings.amountPrefix + s1.amount + (result.unitFlag == 1 ? "%" : ""));

            description += ("\n|5|" + Strings.durationLabel + ": " + s1.getDurationSeconds() + "s");

            description += ("\n--");

            // At the skill's last level (the caller then has no s2), s2 is not read.
            if (s1.level == result.maxLevel) {
                description += ("\n|0|" + Strings.sameSkillText);
            } else {
                if (!s1.info.isKnown()) {
                    description += ("\n|1|" + Strings.learnCostPrefix + MathUtil.formatValue(s2.value) + " " + Strings.costSuffix);
                }
                description += ("\n|4|" + TimeFormat.replace(result.format, "#", String.valueOf(s2.count)));
            }
        } else {
            description += ("\n|2|" + Strings.noSkillText);
            description += ("\n|1|" + Strings.acquireCostPrefix + MathUtil.formatValue(s2.value) + " " + Strings.costSuffix);
            description += ("\n|4|" + TimeFormat.replace(result.format, "#", String.valueOf(s2.count)));
            description += ("\n|4|" + Strings.amountPrefix + s2.amount + (result.unitFlag == 1 ? "%" : ""));
            description += ("\n|4|" + Strings.durationLabel + ": " + s2.getDurationSeconds() + "s");
        }

        selectedItem = null;
        dialogValues = null;
        attachedUnit = null;
        activeDialog = new DialogManager();
        layoutPopup(activeDialog, description);
        dialogIcon = 0;
    }

    public final void reset2()
    {

        if (main.Game.compactLayout){
        backButton.x = 156;
        backButton.y = 3;
        }
        else
        {
        // Keeps the back button 19 pixels in from the bottom-right corner.
        backButton.x = main.Game.screenWidth - 19;
        backButton.y = main.Game.screenHeight - 19;
        }
        backButton.enabled = false;
        DialogManager.pendingDialog = null;
        MenuHelper.clearAll();
        cooldown = 20;
        active = true;
        closeRequested = false;
        SoundManager.playDefault();
        if (isReady()) {
            Player.getLocalPlayer().refresh();
        }
    }

    public final void processActions(){
        if (dialog != null && dialog.visible){
        if (dialog.leftButton != null && (main.Game.softKeys[12] || Screen.isOnScreen(dialog.leftButton)) && dialog.leftButton != null){
        dialog.leftButton.activate();
        }
        if (dialog.rightButton != null && (main.Game.softKeys[13] || Screen.isOnScreen(dialog.rightButton)) && dialog.rightButton != null){
        dialog.rightButton.activate();
        }

        // Checked again because activating a button may hide the dialog. pendingKey is cleared so
        // the key is handled only once.
        if (dialog.visible && main.Game.pendingKey != 0){
            dialog.handleKey(main.Game.pendingKey);
            main.Game.pendingKey = 0;
        }

        main.Game.processInput();
        main.Game.requestRedraw();
        }
    }

    private void showSelectedDetail() {
        // A value of -1 (no row chosen) shows and sends nothing.
        if (this.selectedIndex >= 0) {
            if (isTabOpen) {
                Network network = Network.getInstance();
                String caption = this.caption;
                byte index = (byte) this.selectedIndex;
                PacketStream packet = null;
                try {
                    (packet = new PacketStream((byte) -96)).writer().writeUTF(caption);
                    packet.writer().writeByte(index);
                    network.connection.send(packet);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                finally {
                    packet.close();
                }
            }
            else {
                ItemList items;
                (items = new ItemList("")).addElement(new MenuButton(Strings.menuLabels[0], this, 9999, (RankEntry)inviteList.elementAt(this.selectedIndex)));
                main.Game.popupMenu.show(items, panelX, (this.selectedIndex + 1) * rowHeight - this.scrollY + originY);
                RankEntry entry = (RankEntry)inviteList.elementAt(this.selectedIndex);
                // Lines are separated by "\n", and each starts with its "|n|" prefix, which is
                // passed through to layoutPopup unchanged.
                String header = new StringBuffer("|0|1|").append(entry.name).toString();
                String topLine = new StringBuffer().append(header).append("\n|1|Top ").append(entry.rank).toString();
                String tierLine = new StringBuffer().append(topLine).append("\n|1|").append(entry.title).toString();
                String finalText = new StringBuffer().append(tierLine).append("\n|2|").append(entry.description).toString();
                this.activeDialog = new DialogManager();
                this.layoutPopup(this.activeDialog, finalText);
                // The three entry values are kept next to the popup text in the order primary,
                // secondary, extra.
                this.dialogValues = new int[]{entry.primaryValue, entry.secondaryValue, entry.extraValue};
                this.selectedItem = null;
                this.attachedUnit = null;
            }
        }

    }

    private void activateSelection() {
        if (this.tabIndex == 0 && this.equals(main.Game.menuScreen)) {
            this.showItemMenu();
            return;
        }
        if (this.tabIndex == 0 && this.equals(main.Game.subMenu) || this.tabIndex == 2) {
            if (this.equals(main.Game.subMenu)) {
                this.selectedItem = (Item)main.Game.subMenu.nameList.elementAt(this.selectedIndex);
            }
            else {
                this.selectedItem = (Item)main.Game.menuScreen.nameList.elementAt(this.selectedIndex);
            }
            new StringBuffer("toi day select= ").append(this.selectedIndex);
            MathUtil.trace();
            ItemList items;
            (items = new ItemList("")).addElement(new MenuButton(Strings.viewLabel, this, 8000, this.selectedItem));
            if (this.selectedItem != null) {
                // The popup is anchored at the bottom edge of the selected row in screen space.
                // For example, with rowHeight 24, row 2, scrollY 30 and originY 40, the anchor is
                // 3*24-30+40 = 82.
                main.Game.popupMenu.show(items, this.panelX, (this.selectedIndex + 1) * this.rowHeight - this.scrollY + this.originY);
                this.showReport(this.selectedItem);
            }
            else {
                this.activeDialog = null;
            }
        }
        if (this.tabIndex == 1) {
            // The last three rows of tab 1 are fixed action rows. Row itemCount-3 opens text
            // input, itemCount-2 toggles offerLocked, and itemCount-1 asks for confirmation. Every
            // row above them indexes leftColumnItems directly.
            if (this.selectedIndex == this.itemCount - 3) {
                if (this.offerLocked) {
                    return;
                }
                if (this.dialog == null) {
                    this.dialog = new Dialog();
                    this.dialog.textField.y = main.Game.screenHeight - 35 - Dialog.getInstance().textField.height;
                    this.dialog.init();
                    this.dialog.owner = main.Game.menuScreen;
                }
                this.dialog.title = Strings.inputTitle;
                this.dialog.textField.label = Strings.inputPrompt;
                this.dialog.text = "";
                this.dialog.visible = true;
                this.dialog.textField.setMode(1);
                this.dialog.textField.setMaxLength(10);
                if (main.Game.touchMode) {
                    this.dialog.textField.open();
                }
            }
            else if (this.selectedIndex == this.itemCount - 2) {
                // When tradeConfirmed is set, this row only clears it and sends nothing. The next press
                // does the toggle.
                if (!this.tradeConfirmed) {
                    // While offerLocked is set, the input row and the item rows return early. Turning
                    // it on sends trade code 5. Turning it off resets the panel first, then sends
                    // code 3.
                    this.offerLocked = !this.offerLocked;
                    if (this.offerLocked) {
                        Network.getInstance().sendTrade((byte)5, -1, (byte)-1, -1);
                    }
                    else {
                        this.resetAndRestore();
                        MenuHelper.reset();
                        Network.getInstance().sendTrade((byte)3, -1, (byte)-1, -1);
                    }
                }
                else {
                    this.tradeConfirmed = false;
                }
            }
            else if (this.selectedIndex == this.itemCount - 1) {
                // The confirm prompt appears only when all three flags agree. Otherwise this row
                // does nothing.
                if (this.offerLocked && !this.tradeConfirmed && this.partnerLocked) {
                    main.Game.showConfirm(Strings.confirmExchange, new MenuButton(Strings.yesLabel, this, 7002, null), new MenuButton(Strings.noLabel, this, 4005, null));
                }
            }
            else {
                if (this.offerLocked) {
                    return;
                }
                this.selectedItem = (Item)main.Game.menuScreen.leftColumnItems.elementAt(this.selectedIndex);
                ItemList items;
                (items = new ItemList("")).addElement(new MenuButton(Strings.viewLabel, this, 8000, this.selectedItem));
                if (this.selectedItem != null) {
                    main.Game.popupMenu.show(items, this.panelX, (this.selectedIndex + 1) * this.rowHeight - this.scrollY + this.originY);
                    this.showReport(this.selectedItem);
                }
                else {
                    this.activeDialog = null;
                }
            }
        }
        // In touch mode the selection is cleared after each tap, so no row stays highlighted and
        // the next tap selects afresh.
        if (main.Game.touchMode) {
            this.selectedIndex = -1;
        }

    }

    private void handleAction() {
        if (this.tabIndex == 0) {
            // The guards run in this order: no selection, empty list, the extra send row, then any
            // index past the end.
            if (this.selectedIndex == -1) {
                return;
            }
            if (this.combineItems.size() == 0) {
                return;
            }
            // The index equal to combineItems.size() is an extra row after the last item. Selecting
            // it sends packet -81 with the byte 1, the item count and then each item id in list
            // order.
            if (this.selectedIndex == this.combineItems.size()) {
                this.hoverState = -1;
                // The selection goes back to the first row for key input and to none for touch
                // input. initScrollList does the same.
                this.selectedIndex = main.Game.touchMode ? -1 : 0;
                MenuHelper.reset();
                Network network = Network.getInstance();
                Vector list = this.combineItems;
                MathUtil.trace();
                PacketStream packet = null;
                try {
                    (packet = new PacketStream((byte)-81)).writer().writeByte(1);
                    packet.writer().writeByte(list.size());
                    for (int index = 0; index < list.size(); ++index) {
                        packet.writer().writeByte(((Item)list.elementAt(index)).itemId);
                        new StringBuffer("gui id ").append(((Item)list.elementAt(index)).itemId);
                        MathUtil.trace();
                    }
                    network.connection.send(packet);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
                finally {
                    packet.close();
                }
                return;
            }
            if (this.selectedIndex > this.combineItems.size() - 1) {
                return;
            }
            this.selectedItem = (Item)main.Game.menuScreen.combineItems.elementAt(this.selectedIndex);
            ItemList items;
            (items = new ItemList("")).addElement(new MenuButton(Strings.chooseLabel, this, 6001, this.selectedItem));
            if (this.selectedItem != null) {
                main.Game.popupMenu.show(items, this.panelX, (this.selectedIndex + 1) * this.rowHeight - this.scrollY + this.originY);
                this.showReport(this.selectedItem);
            }
            else {
                this.activeDialog = null;
            }
        }
        if (this.tabIndex == 1) {
            this.showItemMenu();
        }

    }

    private void useQuickSlot() {
        if (this.selectedIndex >= 0 && Player.getInstance().quickSlots[this.selectedIndex].enabled) {
            // Locked slots ignore the action even when enabled.
            if (Player.getInstance().quickSlots[this.selectedIndex].locked) {
                return;
            }
            if (!main.Game.touchMode) {
                Network.getInstance().useSlot(this.selectedIndex);
                return;
            }
            // In touch mode a slot is used only when the tap lands in the rightmost 40 pixels of
            // the panel. With keys, selecting the slot is enough.
            if (main.Game.pointerX > this.originX + this.panelWidth - 40) {
                Network.getInstance().useSlot(this.selectedIndex);
                return;
            }
        }

    }

    private void showItemMenu() {
        MathUtil.trace();
        if (Player.getInstance().state == 14) {
            main.Game.showMessage(Strings.cannotWhileDead);
            return;
        }
        if (this.selectedIndex != -1) {
            // Row 0 is not an item. It calls restorePosition with the combined equipped and bag
            // slot count, so item rows start at 1.
            if (this.selectedIndex == 0) {
                this.restorePosition(Player.getInstance().equipped.length + Player.getInstance().bag.length, false);
                return;
            }
            Item item;
            this.selectedItem = null;
            ItemList items = new ItemList("");
            // Rows that isSlotFilled rejects map into bag through slotsAfter. All other rows map
            // into equipped through slotIndex. Both use columnOffset, so that value must match the
            // one used when the list was drawn.
            if (!isSlotFilled(this.selectedIndex, this.columnOffset, Player.getInstance().equipped)) {
                if ((item = Player.getInstance().bag[slotsAfter(this.selectedIndex, this.columnOffset, Player.getInstance().equipped)]) != null) {
                    this.selectedItem = item;
                    // The menuType of the main screen picks the action: 12 offers deposit, 13 offers
                    // the offer action, and any other value offers the use actions plus the auto
                    // toggle.
                    if (main.Game.menuScreen.menuType == 12) {
                        items.addElement(new MenuButton(Strings.depositLabel, this, 6000, this.selectedItem));
                    }
                    else if (main.Game.menuScreen.menuType == 13) {
                        items.addElement(new MenuButton(Strings.offerLabel, this, 7000, this.selectedItem));
                    }
                    else if (item.isSpecial()) {
                        items.addElement(new MenuButton(Strings.useLabel, this, 2000, this.selectedItem));
                        if (Player.getInstance().extendedMenu) {
                            items.addElement(new MenuButton(Strings.extraUseLabel, this, 2005, this.selectedItem));
                        }
                    }
                    else {
                        items.addElement(new MenuButton(Strings.useLabel, this, 2001, this.selectedItem));
                        // No auto-use toggle is offered for template 457.
                        if (this.selectedItem.template.id != 457) {
                            // The button shows stop or start depending on whether AutoJobs already
                            // runs this template.
                            if (AutoJobs.isActive(this.selectedItem.template.id)) {
                                items.addElement(new MenuButton("Ngưng Auto\nSử Dụng", AutoJobs.getInstance(), 2, new Integer(this.selectedItem.template.id)));
                            }
                            else {
                                items.addElement(new MenuButton("Auto\nSử Dụng", AutoJobs.getInstance(), 1, new MenuHelper(this.selectedItem.template.id, this.selectedItem.template.category)));
                            }
                        }
                    }
                }
            }
            else if ((item = Player.getInstance().equipped[slotIndex(this.selectedIndex, this.columnOffset)]) != null) {
                this.selectedItem = item;
                items.addElement(new MenuButton(Strings.chooseLabel, this, 2002, this.selectedItem));
            }
            // If nothing is found at the row, activeDialog is cleared so no stale report stays on
            // screen.
            if (this.selectedItem != null) {
                Player.getInstance().compareStats(this.selectedItem.attack, this.selectedItem.defense, this.selectedItem.health, this.selectedItem.speed);
                // The drop and return buttons are added only outside modes 12 and 13. panelLayout 0
                // gives drop and 1 gives return.
                if (main.Game.menuScreen.menuType != 12 && main.Game.menuScreen.menuType != 13) {
                    if (this.panelLayout == 0) {
                        items.addElement(new MenuButton(Strings.dropLabel, this, 2003, this.selectedItem));
                    }
                    if (this.panelLayout == 1) {
                        items.addElement(new MenuButton(Strings.returnLabel, this, 3002, this.selectedItem));
                    }
                }
                main.Game.popupMenu.show(items, this.panelX, (this.selectedIndex + 1) * this.rowHeight - this.scrollY + this.originY);
                this.showReport(this.selectedItem);
            }
            else {
                this.activeDialog = null;
            }
        }

    }

    private void exitPanel() {
        this.resetAndRestore();
        // The list is requested only when none is held. The screen opens either way and shows
        // whatever entries it has.
        if (ListScreen.entries == null || ListScreen.entries.size() == 0) {
            Network.getInstance().requestList(0, -1);
        }
        ListScreen.getInstance().open();
    }

    private void handleToolKey() {
        new StringBuffer("selected doFireTool trong Panel:").append(this.selectedIndex);
        MathUtil.trace();
        if (this.selectedIndex >= 0) {
            // The three rows after the sound row (toolRows): the gift code (showConfirmDialog
            // asks for it), the zone list (11067) and quit (2007).
            int lastRows = this.selectedIndex - (toolRowNames.length - 3);
            if (lastRows == 0) {
                if (this.dialog == null) {
                    this.dialog = new Dialog();
                    this.dialog.init();
                    this.dialog.owner = main.Game.menuScreen;
                }
                this.showConfirmDialog();
                return;
            }
            if (lastRows > 0) {
                GameScreen.getInstance().onCommand(lastRows == 1 ? 11067 : 2007, null);
                return;
            }
            // This is checked before either layout switch, so when Settings.soundOn is set, the
            // sound row sends packet 69 instead of whichever case shares that index.
            if (Settings.soundOn && this.selectedIndex == toolRowNames.length - 4) {
                Network network = Network.getInstance();
                PacketStream packet = new PacketStream((byte)69);
                try {
                    network.connection.send(packet);
                }
                catch (Exception ex) {
                    return;
                }
                finally {
                    packet.close();
                }
                return;
            }
            if (!Player.getInstance().extendedMenu) {
                // Without extendedMenu this is the short layout. The extended layout below adds an
                // entry at index 3, so every later case there sits one index higher.
                switch(this.selectedIndex) {
                case 0:
                    this.exitPanel();
                    return;
                case 1:
                    Network.getInstance().sendCommand(54);
                    return;
                case 2:
                    this.initScrollList();
                    return;
                case 3:
                    Network.getInstance().sendOption((byte)0, (byte)-1);
                    MenuHelper.reset();
                    return;
                case 4:
                    if (Player.getInstance().state == 14) {
                        main.Game.showMessage(Strings.cannotWhileDead);
                        return;
                    }
                    Network.getInstance().sendRequest();
                    return;
                case 5:
                    main.Game.hidePopup();
                    // hidePopup runs before the level check, so the menu closes even when the
                    // message blocks the action.
                    if (Player.getInstance().getLevel() < 5) {
                        main.Game.showMessage(Strings.requirementMessage);
                        return;
                    }
                    // The dialog is created on first use. Its field sits 35 pixels above the
                    // screen bottom, measured with the shared Dialog instance's field height.
                    if (this.dialog == null) {
                        this.dialog = new Dialog();
                        this.dialog.textField.y = main.Game.screenHeight - 35 - Dialog.getInstance().textField.height;
                        this.dialog.init();
                        this.dialog.owner = main.Game.menuScreen;
                    }
                    this.dialog.title = Strings.nameInputTitle;
                    this.dialog.textField.label = Strings.messageLabel;
                    this.dialog.text = "";
                    this.dialog.visible = true;
                    this.dialog.textField.setMode(0);
                    // In touch mode the field opens straight away. With keys, the dialog is only
                    // made visible.
                    if (main.Game.touchMode) {
                        this.dialog.textField.open();
                        return;
                    }
                    break;
                case 6:
                    this.setupList();
                    return;
                case 7:
                    this.setupCategoryList();
                    return;
                case 8:
                    Settings.open();
                    return;
                case 9:
                    // When config is disabled this row does nothing.
                    if (main.Game.config.enabled) {
                        SoundManager.init();
                        SoundManager.show();
                        return;
                    }
                    break;
                default:
                    return;
                }
            }
            else {
                switch(this.selectedIndex) {
                case 0:
                    this.exitPanel();
                    return;
                case 1:
                    Network.getInstance().sendCommand(54);
                    return;
                case 2:
                    this.initScrollList();
                    return;
                case 3: {
                    MenuHelper.reset();
                    Network network = Network.getInstance();
                    PacketStream packet = null;
                    try {
                        packet = new PacketStream((byte)-107);
                        network.connection.send(packet);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    finally {
                        packet.close();
                    }
                    // After packet -107 is sent, cooldown is set to 20.
                    this.cooldown = 20;
                    return;
                }
                case 4:
                    Network.getInstance().sendOption((byte)0, (byte)-1);
                    MenuHelper.reset();
                    return;
                case 5:
                    if (Player.getInstance().state == 14) {
                        main.Game.showMessage(Strings.cannotWhileDead);
                        return;
                    }
                    Network.getInstance().sendRequest();
                    return;
                case 6:
                    main.Game.hidePopup();
                    if (Player.getInstance().getLevel() < 5) {
                        main.Game.showMessage(Strings.requirementMessage);
                        return;
                    }
                    if (this.dialog == null) {
                        this.dialog = new Dialog();
                        this.dialog.textField.y = main.Game.screenHeight - 35 - Dialog.getInstance().textField.height;
                        this.dialog.init();
                        this.dialog.owner = main.Game.menuScreen;
                    }
                    this.dialog.title = Strings.nameInputTitle;
                    this.dialog.textField.label = Strings.messageLabel;
                    this.dialog.text = "";
                    this.dialog.visible = true;
                    this.dialog.textField.setMode(0);
                    if (main.Game.touchMode) {
                        this.dialog.textField.open();
                        return;
                    }
                    break;
                case 7:
                    this.setupList();
                    return;
                case 8:
                    this.setupCategoryList();
                    return;
                case 9:
                    Settings.open();
                    return;
                case 10:
                    if (main.Game.config.enabled) {
                        SoundManager.init();
                        SoundManager.show();
                        return;
                    }
                    break;
                default:
                    return;
                }
            }

        }

    }

    private void initScrollList() {
        this.itemCount = gameInfoEntries.size();
        this.rowHeight = 24;
        this.selectedIndex = main.Game.touchMode ? -1 : 0;
        // This is the furthest the list can scroll. For example, 10 entries * 24 - 200 panel
        // height = 40. When the list fits, the value is clamped to 0.
        this.maxScroll = this.itemCount * this.rowHeight - this.panelHeight;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }

        // scrollY and scrollTarget are set together, so the scroll does not animate back out of
        // range. maxScroll must be computed before this clamp.
        if (this.scrollY < 0) {
            this.scrollY = this.scrollTarget = 0;
        }

        if (this.scrollY > this.maxScroll) {
            this.scrollY = this.scrollTarget = this.maxScroll;
        }

        // menuType must be set before setupMenu, which is called with it already in place.
        this.menuType = 23;
        this.setupMenu(0);
    }

    private void showConfirmDialog() {
        // This reuses an existing dialog and turns on masked input. dialog must already be
        // non-null.
        this.dialog.title = Strings.codeInputTitle;
        this.dialog.textField.label = Strings.codeInputTitle;
        this.dialog.text = "";
        this.dialog.visible = true;
        this.dialog.textField.masked = true;
        this.dialog.textField.setMode(0);
        if (main.Game.touchMode) {
            this.dialog.textField.open();
        }

    }

    public final void closePopup() {
        if (this.clanForm == null) {
            this.clanForm = new InventoryPanel();
        }

        // The dialog's current text is handed to clanForm, which is created on first use, before
        // the dialog is hidden. dialog must already exist.
        this.clanForm.pendingText = this.dialog.textField.getText();
        this.clanForm.show();
        this.dialog.visible = false;
    }

    private void showRequestInfo(Speech speech) {
        String header = new StringBuffer("|0|1|").append(speech.owner.name).toString();
        String body = new StringBuffer().append(header).append("\n").toString();
        String tier;
        if (speech.fading) {
            tier = new StringBuffer().append(body).append("|4|1|").append(Strings.stateOnLabel).toString();
        }
        else {
            tier = new StringBuffer().append(body).append("|3|1|").append(Strings.stateOffLabel).toString();
        }
        String withDash = new StringBuffer().append(tier).append("\n--").toString();
        String finalText = new StringBuffer().append(withDash).append("\n|5|").append(Strings.messageTitle).append(": ").append(speech.text).toString();
        this.activeDialog = new DialogManager();
        this.layoutPopup(this.activeDialog, finalText);
        this.attachedUnit = speech.owner;
        this.selectedItem = null;
    }

    /**
     * A server's notice (120) while the panel is up: the bubble that shows it on the map is drawn
     * under the panel, so the panel's details box shows it, as it shows a message's text.
     */
    public final void showNotice(String text) {
        this.selectedItem = null;
        this.dialogValues = null;
        this.attachedUnit = null;
        this.dialogIcon = -1;
        this.activeDialog = new DialogManager();
        this.layoutPopup(this.activeDialog, text);
    }

    private void openEnemyMenu() {
        if (this.selectedIndex >= 0) {
            if (this.enemies.size() == 0) {
                return;
            }
            ItemList items = new ItemList("");
            // listIndex records the row the buttons were built for, so a later action reads the
            // same entry.
            this.listIndex = this.selectedIndex;
            items.addElement(new MenuButton(Strings.revenge, this, 10000, (Speech)this.enemies.elementAt(this.listIndex)));
            items.addElement(new MenuButton(Strings.deleteLabel, this, 10001, (Speech)this.enemies.elementAt(this.listIndex)));
            main.Game.popupMenu.show(items, this.panelX, (this.selectedIndex + 1) * this.rowHeight - this.scrollY + this.originY);
            this.showRequestInfo((Speech)this.enemies.elementAt(this.selectedIndex));
        }

    }

    private void openFriendMenu() {
        if (this.selectedIndex >= 0) {
            if (this.friends.size() == 0) {
                return;
            }
            ItemList items = new ItemList("");
            this.listIndex = this.selectedIndex;
            items.addElement(new MenuButton(Strings.messageLabel, this, 8001, (Speech)this.friends.elementAt(this.listIndex)));
            items.addElement(new MenuButton(Strings.deleteLabel, this, 8002, (Speech)this.friends.elementAt(this.listIndex)));
            items.addElement(new MenuButton(Strings.moreLabel, this, 8004, (Speech)this.friends.elementAt(this.listIndex)));
            main.Game.popupMenu.show(items, this.panelX, (this.selectedIndex + 1) * this.rowHeight - this.scrollY + this.originY);
            this.showRequestInfo((Speech)this.friends.elementAt(this.selectedIndex));
        }

    }

    private void openDefaultMenu() {
        if (this.selectedIndex >= 0) {
            ItemList items = new ItemList("");
            this.listIndex = this.selectedIndex;
            items.addElement(new MenuButton(Strings.acceptChoiceLabel, this, 10030, null));
            items.addElement(new MenuButton(Strings.declineChoiceLabel, this, 10031, null));
            main.Game.popupMenu.show(items, this.panelX, (this.selectedIndex + 1) * this.rowHeight - this.scrollY + this.originY);
        }

    }

    private void handleChatSelect() {
        if (this.selectedIndex == 0) {
            this.chatVisible = !this.chatVisible;
            // The toggle is stored under the key "viewchat" as 1 or 0.
            DataStore.saveInt("viewchat", this.chatVisible ? 1 : 0);
            if (main.Game.touchMode) {
                this.selectedIndex = -1;
                return;
            }
        }
        else if (this.selectedIndex >= 0) {
            if (this.chatEntries.size() == 0) {
                return;
            }
            ItemList items = new ItemList("");
            // Row 0 is the chat visibility toggle, so chat entries start at row 1 and are read at
            // selectedIndex - 1.
            this.listIndex = this.selectedIndex - 1;
            items.addElement(new MenuButton(Strings.messageLabel, this, 8001, (Speech)this.chatEntries.elementAt(this.listIndex)));
            items.addElement(new MenuButton(Strings.replyLabel, this, 8003, (Speech)this.chatEntries.elementAt(this.listIndex)));
            main.Game.popupMenu.show(items, this.panelX, (this.selectedIndex + 1) * this.rowHeight - this.scrollY + this.originY);
            Speech speech = (Speech)this.chatEntries.elementAt(this.selectedIndex - 1);
            String header = new StringBuffer("|0|1|").append(speech.owner.name).toString();
            String body = new StringBuffer().append(header).append("\n").toString();
            String withDash = new StringBuffer().append(body).append("\n--").toString();
            // The message text is split on "|", and the third part is shown. The text must
            // therefore contain at least two "|" separators.
            String finalText = new StringBuffer().append(withDash).append("\n|5|").append(MathUtil.split(speech.text, "|", 0)[2]).toString();
            this.activeDialog = new DialogManager();
            this.layoutPopup(this.activeDialog, finalText);
            // attachedUnit is set and selectedItem cleared, so the popup refers to the speaker
            // rather than an item.
            this.attachedUnit = speech.owner;
            this.selectedItem = null;
        }

    }

    private void showStatsInfo(int index) {
        String text = "";
        int value = 0;
        if (this.selectedIndex == 0) {
            value = Player.getInstance().attackLevel + 1000;
        }

        if (this.selectedIndex == 1) {
            value = Player.getInstance().defenseLevel + 1000;
        }

        if (this.selectedIndex == 2) {
            // For example, 5 members at a cost of 2000 give 10000.
            value = Player.getInstance().memberCount * Player.getInstance().memberCost;
        }

        // The cost grows by 100000 per expand level. For example, expandLevel 2 gives 500000 +
        // 200000 = 700000.
        if (this.selectedIndex == 3) {
            value = 500000 + Player.getInstance().expandLevel * 100000;
        }

        // The cost depends on selectedIndex, while the hint line depends on the index argument.
        // Rows above 3 show a cost of 0.
        String body = new StringBuffer().append(text).append("|5|2|").append(Strings.useLabel).append(" ").append(value).append(" ").append(Strings.currencyLabel).toString();
        if (index == 0) {
            body = new StringBuffer().append(body).append("\n|5|2|").append(Strings.firstStatHint).toString();
        }

        if (index == 1) {
            body = new StringBuffer().append(body).append("\n|5|2|").append(Strings.secondStatHint).toString();
        }

        if (index == 2) {
            body = new StringBuffer().append(body).append("\n|5|2|").append(Strings.thirdStatHint).toString();
        }

        if (index == 3) {
            body = new StringBuffer().append(body).append("\n|5|2|").append(Strings.thirdStatHint).toString();
        }

        // Item, values, unit and step are cleared, so the popup carries no attached data beyond
        // its text.
        this.selectedItem = null;
        this.dialogValues = null;
        this.attachedUnit = null;
        this.dialogIcon = -1;
        this.activeDialog = new DialogManager();
        this.layoutPopup(this.activeDialog, body);
    }

    private void requestRefresh() {
        if (this.selectedIndex != -1) {
            MathUtil.trace();
            // choicePending is set before the main screen's resetAndRestore runs.
            this.choicePending = true;
            main.Game.menuScreen.resetAndRestore();
        }

    }

    public final void setFooterCounts(int current, int total) {
        // This overwrites the last line of activeDialog with "label current/total", for example
        // "label 3/10". activeDialog must be non-null and have at least one line.
        this.activeDialog.lines[this.activeDialog.lines.length - 1] = new StringBuffer().append(Strings.progressLabel).append(" ").append(current).append("/").append(total).toString();
    }

    private void showItemDetail() {
        if (this.selectedIndex >= 0) {
            this.selectedItem = null;
            ItemList items = new ItemList("");
            // The two blocks are exclusive. Tab 0 on any screen other than subMenu lists
            // storage, and row 0 calls restorePosition with the storage length. Tab 1, or
            // subMenu, lists equipped then bag, and row 0 passes true instead.
            if (this.tabIndex == 0 && !this.equals(main.Game.subMenu)) {
                if (this.selectedIndex == 0) {
                    this.restorePosition(Player.getInstance().storage.length, false);
                }
                else {
                    byte slot = (byte)slotIndex(this.selectedIndex, this.columnOffset);
                    Item item;
                    if ((item = Player.getInstance().storage[slot]) != null) {
                        if (this.extendedMode) {
                            items.addElement(new MenuButton(Strings.chooseLabel, this, 1000, item));
                            items.addElement(new MenuButton(Strings.useLabel, this, 2010, item));
                        }
                        else if (item.isSpecial()) {
                            items.addElement(new MenuButton(Strings.chooseLabel, this, 1000, item));
                        }
                        else {
                            items.addElement(new MenuButton(Strings.chooseLabel, this, 1000, item));
                        }
                        this.selectedItem = item;
                    }
                }
            }
            if (this.tabIndex == 1 || this.equals(main.Game.subMenu)) {
                if (this.selectedIndex == 0) {
                    this.restorePosition(Player.getInstance().equipped.length + Player.getInstance().bag.length, true);
                }
                else {
                    Item[] slotItems = Player.getInstance().equipped;
                    Item item;
                    if (!isSlotFilled(this.selectedIndex, this.columnOffset, slotItems)) {
                        byte slot = (byte)slotsAfter(this.selectedIndex, this.columnOffset, slotItems);
                        if ((item = Player.getInstance().bag[slot]) != null) {
                            items.addElement(new MenuButton(Strings.moveLabel, this, 1001, item));
                            if (item.isSpecial()) {
                                items.addElement(new MenuButton(Strings.useLabel, this, 2000, item));
                            }
                            else {
                                items.addElement(new MenuButton(Strings.useLabel, this, 2001, item));
                            }
                            this.selectedItem = item;
                        }
                    }
                    else {
                        if ((item = Player.getInstance().equipped[slotIndex(this.selectedIndex, this.columnOffset)]) != null) {
                            items.addElement(new MenuButton(Strings.takeLabel, this, 1002, item));
                            this.selectedItem = item;
                        }
                    }
                }
            }
            if (this.selectedItem != null) {
                Player.getInstance().compareStats(this.selectedItem.attack, this.selectedItem.defense, this.selectedItem.health, this.selectedItem.speed);
                // In extendedMode the drop action is added after the per-slot buttons, so it is
                // always the last entry.
                if (this.extendedMode) {
                    items.addElement(new MenuButton(Strings.dropLabel, this, 2011, this.selectedItem));
                }
                main.Game.popupMenu.show(items, this.panelX, (this.selectedIndex + 1) * this.rowHeight - this.scrollY + this.originY);
                this.showReport(this.selectedItem);
            }
            else {
                this.activeDialog = null;
            }
            this.maxScroll = this.itemCount * this.rowHeight - this.panelHeight;
        }

    }

    public final void confirmAction(byte kind, String prompt, byte index, byte value) {
        // The open popup is hidden before the confirm prompt. The yes button carries kind, value
        // and index in an EventDetail.
        main.Game.hidePopup();
        EventDetail detail;
        (detail = new EventDetail()).kind = kind;
        detail.source = value;
        detail.slot = index;
        // Cancel uses code 4005, the same no-button code that activateSelection uses.
        main.Game.showConfirm(prompt, new MenuButton(Strings.yesLabel, this, 2004, detail), new MenuButton(Strings.noLabel, this, 4005, null));
    }

    /**
      * Runs once per frame, in priority order. A visible dialog takes the whole frame, then a pending
      * countdown, then the sliding clan panel. Only after those do scrolling, the delayed selection
      * and slot updates run.
      */
    public final void update() {
        if (dialog != null && dialog.visible) {
            dialog.update();
        } else if (countingDown) {
            // Waits 10 frames before opening the numeric input dialog: mode 1 with at most 10
            // characters. In touch mode the on-screen input is opened right away.
            if (++countdownTicks == 10) {
                countdownTicks = 0;
                countingDown = false;
                dialog.input.setText("");
                dialog.title = new StringBuffer().append(Strings.countdownTitle).append(" ").toString();
                dialog.input.label = Strings.inputLabel;
                dialog.text = "";
                dialog.visible = true;
                dialog.input.setMode(1);
                dialog.input.setMaxLength(10);
                if (Game.touchMode) {
                    dialog.input.open();
                }
            }
        } else if (countingRetreat) {
            // Same 10-frame wait as the countdown above, but for the retreat prompt, whose title ends in
            // two spaces.
            if (++countdownTicks == 10) {
                countdownTicks = 0;
                countingRetreat = false;
                dialog.input.setText("");
                dialog.title = new StringBuffer().append(Strings.retreatTitle).append("  ").toString();
                dialog.input.label = Strings.inputLabel;
                dialog.text = "";
                dialog.visible = true;
                dialog.input.setMode(1);
                dialog.input.setMaxLength(10);
                if (Game.touchMode) {
                    dialog.input.open();
                }
            }
        } else {
            if (questScroll != null) {
                questScroll.applyMomentum();
            }
            if (clanForm != null && clanForm.visible) {
                InventoryPanel panel = clanForm;

                if (InventoryPanel.scroller != null) InventoryPanel.scroller.applyMomentum();
                // Eases scrollX toward scrollTarget: the gap is scaled by 4 into an accumulator and one
                // eighth of the accumulator is applied, so each frame covers about half the remaining gap.
                // For example, a gap of 100 from an empty accumulator gives 400, moves scrollX by 50 and
                // leaves 400 & 7 = 0 carried over.
                if (panel.scrollX != panel.scrollTarget) {
                    panel.scrollDelta = panel.scrollTarget - panel.scrollX << 2;
                    panel.scrollCarry += panel.scrollDelta;
                    panel.scrollX += panel.scrollCarry >> 3;
                    panel.scrollCarry &= 7;
                }
                // Snaps to the target once within 10 px, so the easing cannot creep toward the target
                // without ever reaching it.
                if (Math.abs(panel.scrollTarget - panel.scrollX) < 10) {
                    panel.scrollX = panel.scrollTarget;
                }
                // The panel is hidden only when both the current and the target scroll are within 10 px of
                // its right edge, so a panel that is still sliding in stays visible.
                if (panel.scrollX >= panel.panelX + panel.panelWidth - 10 &&
                        panel.scrollTarget >= panel.panelX + panel.panelWidth - 10) {
                    panel.visible = false;
                }
            } else {
                tickScroll();
                // the chosen entry is acted on once the selection delay has run out
                if (pendingAction > 0 && --pendingAction == 0) {
                    tabSelections[tabIndex] = selectedIndex;
                    switch (this.menuType) {
                        case 0:
                            MenuScreen menu = this;

                            try {
                                if (menu.tabIndex == 0) {
                                    menu.updateMapCamera();
                                }
                                if (menu.tabIndex == 1) {
                                    menu.showItemMenu();
                                }
                                if (menu.tabIndex == 2 && menu.selectedIndex >= 0) {
                                    // While status is 14, every row of this tab, skills included, only shows the
                                    // alert.
                                    if (Player.current().status == 14) {
                                        Game.alert(Strings.upgradeBlockedText);
                                    } else if (menu.selectedIndex == 0 || menu.selectedIndex == 1 ||
                                                          menu.selectedIndex == 2 || menu.selectedIndex == 3 ||
                                                          menu.selectedIndex == 4 || menu.selectedIndex == 5) {
                                        long gold = Player.current().gold;

                                        int base1 = Player.current().firstUpgradeLevel;

                                        int base2 = Player.current().secondUpgradeLevel;

                                        int bound = Player.current().thirdUpgradeLevel;

                                        int rank = Player.current().upgradeRank;

                                        Player.current();

                                        if (menu.selectedIndex == 0) {
                                            if (gold < Player.current().firstUpgradeLevel + 1000) {
                                                Game.warn(new StringBuffer()
                                                                      .append(Strings.fundsHaveText)
                                                                      .append(Player.current().gold)
                                                                      .append(Strings.fundsNeedText)
                                                                      .append(Player.current().firstUpgradeLevel + 1000)
                                                                      .toString());
                                            } else if (gold > base1 && gold < 10 * (2 * (base1 + 1000) + 180) / 2) {
                                                // Below the ten-step price only a single purchase is offered, and it needs
                                                // a confirmation. 9000 is the buy action and 4007 the cancel action.
                                                Game.confirm(new StringBuffer()
                                                                      .append(Strings.priceText)
                                                                      .append(base1 + 1000)
                                                                      .append(Strings.gainText)
                                                                      .append(Player.current().firstUpgradeStep)
                                                                      .append(Strings.firstStatUnit)
                                                                      .toString(),
                                                              new MenuButton(Strings.buyLabel, menu, 9000, null),
                                                              new MenuButton(Strings.cancelLabel, menu, 4007, null));
                                            } else if (gold >= 10 * (2 * (base1 + 1000) + 180) / 2 &&
                                                                  gold < 100 * (2 * (base1 + 1000) + 1980) / 2) {
                                                // Between the ten-step and hundred-step prices, one- and ten-step
                                                // purchases are offered, as actions 9000 and 9006.
                                                ItemList list = new ItemList("");
                                                list.addElement(new MenuButton(
                                                        new StringBuffer()
                                                                .append(Strings.buyLabel)
                                                                .append("\n")
                                                                .append(Player.current().firstUpgradeStep)
                                                                .append(Strings.firstStatSuffix)
                                                                .append("\n-")
                                                                .append(MathUtil.formatNumber(base1 + 1000))
                                                                .toString(),
                                                        menu, 9000, null));

                                                list.addElement(new MenuButton(
                                                        new StringBuffer()
                                                                .append(Strings.buyLabel)
                                                                .append("\n")
                                                                .append(10 * Player.current().firstUpgradeStep)
                                                                .append(Strings.firstStatSuffix)
                                                                .append("\n-")
                                                                .append(MathUtil.formatNumber(10 * (2 * (base1 + 1000) + 180) / 2))
                                                                .toString(),
                                                        menu, 9006, null));

                                                // The popup goes just below the chosen row: (row + 1) * rowHeight, shifted
                                                // up by the scroll and down by the panel origin. With row 2, rowHeight 30,
                                                // scrollY 10 and originY 50, it opens at y = 3 * 30 - 10 + 50 = 130.
                                                Game.contextMenu.show(list, menu.panelX,
                                                                      (menu.selectedIndex + 1) * menu.rowHeight - menu.scrollY +
                                                                              menu.originY);
                                                menu.showStatsInfo(menu.selectedIndex);
                                            }
                                            // This is a separate if rather than part of the else-if chain. The middle
                                            // branch stops below the hundred-step price, so exactly one menu opens for
                                            // any gold amount.
                                            if (gold >= 100 * (2 * (base1 + 1000) + 1980) / 2) {
                                                // At or above the hundred-step price, all three purchase sizes are
                                                // offered, as 9000, 9006 and 9007.
                                                ItemList list = new ItemList("");
                                                list.addElement(new MenuButton(
                                                        new StringBuffer()
                                                                .append(Strings.buyLabel)
                                                                .append("\n")
                                                                .append(Player.current().firstUpgradeStep)
                                                                .append(Strings.firstStatSuffix)
                                                                .append("\n-")
                                                                .append(MathUtil.formatNumber(base1 + 1000))
                                                                .toString(),
                                                        menu, 9000, null));

                                                list.addElement(new MenuButton(
                                                        new StringBuffer()
                                                                .append(Strings.buyLabel)
                                                                .append("\n")
                                                                .append(10 * Player.current().firstUpgradeStep)
                                                                .append(Strings.firstStatSuffix)
                                                                .append("\n-")
                                                                .append(MathUtil.formatNumber(10 * (2 * (base1 + 1000) + 180) / 2))
                                                                .toString(),
                                                        menu, 9006, null));

                                                list.addElement(new MenuButton(
                                                        new StringBuffer()
                                                                .append(Strings.buyLabel)
                                                                .append("\n")
                                                                .append(100 * Player.current().firstUpgradeStep)
                                                                .append(Strings.firstStatSuffix)
                                                                .append("\n-")
                                                                .append(MathUtil.formatNumber(100 * (2 * (base1 + 1000) + 1980) / 2))
                                                                .toString(),
                                                        menu, 9007, null));

                                                Game.contextMenu.show(list, menu.panelX,
                                                                      (menu.selectedIndex + 1) * menu.rowHeight - menu.scrollY +
                                                                              menu.originY);
                                                menu.showStatsInfo(menu.selectedIndex);
                                            }
                                        }
                                        if (menu.selectedIndex == 1) {
                                            if (Player.current().gold < Player.current().secondUpgradeLevel + 1000) {
                                                Game.alert(new StringBuffer()
                                                                      .append(Strings.fundsHaveText)
                                                                      .append(Player.current().gold)
                                                                      .append(Strings.fundsNeedText)
                                                                      .append(Player.current().secondUpgradeLevel + 1000)
                                                                      .toString());
                                            } else if (gold > base2 && gold < 10 * (2 * (base2 + 1000) + 180) / 2) {
                                                Game.confirm(new StringBuffer()
                                                                      .append(Strings.priceText)
                                                                      .append(base2 + 1000)
                                                                      .append(Strings.gainText)
                                                                      .append(Player.current().secondUpgradeStep)
                                                                      .append(Strings.secondStatUnit)
                                                                      .toString(),
                                                              new MenuButton(Strings.buyLabel, menu, 9000, null),
                                                              new MenuButton(Strings.cancelLabel, menu, 4007, null));
                                            } else if (gold >= 10 * (2 * (base2 + 1000) + 180) / 2 &&
                                                                  gold < 100 * (2 * (base2 + 1000) + 1980) / 2) {
                                                ItemList list = new ItemList("");
                                                list.addElement(new MenuButton(
                                                        new StringBuffer()
                                                                .append(Strings.buyLabel)
                                                                .append("\n")
                                                                .append(Player.current().secondUpgradeStep)
                                                                .append(Strings.secondStatSuffix)
                                                                .append("\n-")
                                                                .append(MathUtil.formatNumber(base2 + 1000))
                                                                .toString(),
                                                        menu, 9000, null));

                                                list.addElement(new MenuButton(
                                                        new StringBuffer()
                                                                .append(Strings.buyLabel)
                                                                .append("\n")
                                                                .append(10 * Player.current().secondUpgradeStep)
                                                                .append(Strings.secondStatSuffix)
                                                                .append("\n-")
                                                                .append(MathUtil.formatNumber(10 * (2 * (base2 + 1000) + 180) / 2))
                                                                .toString(),
                                                        menu, 9006, null));

                                                Game.contextMenu.show(list, menu.panelX,
                                                                      (menu.selectedIndex + 1) * menu.rowHeight - menu.scrollY +
                                                                              menu.originY);
                                                menu.showStatsInfo(menu.selectedIndex);
                                            }
                                            if (gold >= 100 * (2 * (base2 + 1000) + 1980) / 2) {
                                                ItemList list = new ItemList("");
                                                list.addElement(new MenuButton(
                                                        new StringBuffer()
                                                                .append(Strings.buyLabel)
                                                                .append("\n")
                                                                .append(Player.current().secondUpgradeStep)
                                                                .append(Strings.secondStatSuffix)
                                                                .append("\n-")
                                                                .append(MathUtil.formatNumber(base2 + 1000))
                                                                .toString(),
                                                        menu, 9000, null));

                                                list.addElement(new MenuButton(
                                                        new StringBuffer()
                                                                .append(Strings.buyLabel)
                                                                .append("\n")
                                                                .append(10 * Player.current().secondUpgradeStep)
                                                                .append(Strings.secondStatSuffix)
                                                                .append("\n-")
                                                                .append(MathUtil.formatNumber(10 * (2 * (base2 + 1000) + 180) / 2))
                                                                .toString(),
                                                        menu, 9006, null));

                                                list.addElement(new MenuButton(
                                                        new StringBuffer()
                                                                .append(Strings.buyLabel)
                                                                .append("\n")
                                                                .append(100 * Player.current().secondUpgradeStep)
                                                                .append(Strings.secondStatSuffix)
                                                                .append("\n-")
                                                                .append(MathUtil.formatNumber(100 * (2 * (base2 + 1000) + 1980) / 2))
                                                                .toString(),
                                                        menu, 9007, null));

                                                Game.contextMenu.show(list, menu.panelX,
                                                                      (menu.selectedIndex + 1) * menu.rowHeight - menu.scrollY +
                                                                              menu.originY);
                                                menu.showStatsInfo(menu.selectedIndex);
                                            }
                                        }
                                        if (menu.selectedIndex == 2) {
                                            if (Player.current().gold < Player.current().thirdUpgradeLevel * Player.current().priceFactor) {
                                                Game.alert(new StringBuffer()
                                                                      .append(Strings.fundsHaveText)
                                                                      .append(Player.current().gold)
                                                                      .append(Strings.fundsNeedText)
                                                                      .append(bound * 100)
                                                                      .toString());
                                            } else if (gold > bound &&
                                                                  gold < 10 * ((bound << 1) + 9) / 2 * Player.current().priceFactor) {
                                                Game.confirm(new StringBuffer()
                                                                      .append(Strings.priceText)
                                                                      .append(bound * 100)
                                                                      .append(Strings.gainText)
                                                                      .append(Player.current().thirdUpgradeStep)
                                                                      .append(Strings.thirdStatUnit)
                                                                      .toString(),
                                                              new MenuButton(Strings.buyLabel, menu, 9000, null),
                                                              new MenuButton(Strings.cancelLabel, menu, 4007, null));
                                            } else if (gold >= 10 * ((bound << 1) + 9) / 2 * Player.current().priceFactor &&
                                                                  gold < 100 * ((bound << 1) + 99) / 2 * Player.current().priceFactor) {
                                                ItemList list = new ItemList("");
                                                list.addElement(new MenuButton(new StringBuffer()
                                                                                                                      .append(Strings.buyLabel)
                                                                                                                      .append("\n")
                                                                                                                      .append(Player.current().thirdUpgradeStep)
                                                                                                                      .append("\n")
                                                                                                                      .append(Strings.thirdStatSuffix)
                                                                                                                      .append("\n-")
                                                                                                                      .append(MathUtil.formatNumber(bound * 100))
                                                                                                                      .toString(),
                                                                                                              menu, 9000, null));

                                                list.addElement(new MenuButton(new StringBuffer()
                                                                                                                      .append(Strings.buyLabel)
                                                                                                                      .append("\n")
                                                                                                                      .append(10 * Player.current().thirdUpgradeStep)
                                                                                                                      .append("\n")
                                                                                                                      .append(Strings.thirdStatSuffix)
                                                                                                                      .append("\n-")
                                                                                                                      .append(MathUtil.formatNumber(10 *
                                                                                                                                                                            ((bound << 1)
                                          + 9
                                              )
                                                                                                                  / 2 * Player.current().priceFactor))
                                                                                                                      .toString(),
                                                                                                              menu, 9006, null));

                                                Game.contextMenu.show(list, menu.panelX,
                                                                      (menu.selectedIndex + 1) * menu.rowHeight - menu.scrollY +
                                                                              menu.originY);
                                                menu.showStatsInfo(menu.selectedIndex);
                                            }
                                            if (gold >= 100 * ((bound << 1) + 99) / 2 * Player.current().priceFactor) {
                                                ItemList list = new ItemList("");
                                                list.addElement(new MenuButton(new StringBuffer()
                                                                                                                      .append(Strings.buyLabel)
                                                                                                                      .append("\n")
                                                                                                                      .append(Player.current().thirdUpgradeStep)
                                                                                                                      .append("\n")
                                                                                                                      .append(Strings.thirdStatSuffix)
                                                                                                                      .append("\n-")
                                                                                                                      .append(MathUtil.formatNumber(bound * 100))
                                                                                                                      .toString(),
                                                                                                              menu, 9000, null));

                                                list.addElement(new MenuButton(new StringBuffer()
                                                                                                                      .append(Strings.buyLabel)
                                                                                                                      .append("\n")
                                                                                                                      .append(10 * Player.current().thirdUpgradeStep)
                                                                                                                      .append("\n")
                                                                                                                      .append(Strings.thirdStatSuffix)
                                                                                                                      .append("\n-")
                                                                                                                      .append(MathUtil.formatNumber(10 *
                                                                                                                                                                            ((bound << 1)
                                          + 9
                                              )
                                                                                                                  / 2 * Player.current().priceFactor))
                                                                                                                      .toString(),
                                                                                                              menu, 9006, null));

                                                list.addElement(new MenuButton(new StringBuffer()
                                                                                                                      .append(Strings.buyLabel)
                                                                                                                      .append("\n")
                                                                                                                      .append(100 * Player.current().thirdUpgradeStep)
                                                                                                                      .append("\n")
                                                                                                                      .append(Strings.thirdStatSuffix)
                                                                                                                      .append("\n-")
                                                                                                                      .append(MathUtil.formatNumber(100 *
                                                                                                                                                                            ((bound << 1)
                                          + 99
                                              )
                                                                                                                  / 2 * Player.current().priceFactor))
                                                                                                                      .toString(),
                                                                                                              menu, 9007, null));

                                                Game.contextMenu.show(list, menu.panelX,
                                                                      (menu.selectedIndex + 1) * menu.rowHeight - menu.scrollY +
                                                                              menu.originY);
                                                menu.showStatsInfo(menu.selectedIndex);
                                            }
                                        }
                                        if (menu.selectedIndex == 3) {
                                            if (Player.current().gold < 50000 + Player.current().upgradeRank * 1000) {
                                                Game.alert(new StringBuffer()
                                                                      .append(Strings.fundsHaveText)
                                                                      .append(TimeFormat.format(Player.current().gold))
                                                                      .append(Strings.fundsNeedText)
                                                                      .append(TimeFormat.format(50000 + Player.current().upgradeRank * 1000))
                                                                      .toString());
                                            } else {
                                                // Rank prices in long arithmetic. One rank costs (rank + 5) * 100000. Ten
                                                // ranks cost 10 * (2 * (rank + 5) + 9) / 2 * 100000, which is 9500000 at
                                                // rank 0. A hundred ranks cost 100 * (2 * (rank + 5) + 99) / 2 * 100000,
                                                // which is 545000000 at rank 0. In int these would exceed the int range.
                                                long price = 1L * (2 * (rank + 5)) / 2L * 100000L;
                                                long price10 = 10L * (2 * (rank + 5) + 9) / 2L * 100000L;
                                                long price100 = 100L * (2 * (rank + 5) + 99) / 2L * 100000L;
                                                ItemList list = new ItemList("");
                                                list.addElement(new MenuButton(new StringBuffer()
                                                                                                                      .append(Strings.buyLabel)
                                                                                                                      .append("\n1 ")
                                                                                                                      .append(Strings.rankSuffix)
                                                                                                                      .append("\n")
                                                                                                                      .append(MathUtil.formatNumber(price))
                                                                                                                      .toString(),
                                                                                                              menu, 9000, null));

                                                list.addElement(new MenuButton(new StringBuffer()
                                                                                                                      .append(Strings.buyLabel)
                                                                                                                      .append("\n10 ")
                                                                                                                      .append(Strings.rankSuffix)
                                                                                                                      .append("\n")
                                                                                                                      .append(MathUtil.formatNumber(price10))
                                                                                                                      .toString(),
                                                                                                              menu, 9006, null));

                                                list.addElement(new MenuButton(new StringBuffer()
                                                                                                                      .append(Strings.buyLabel)
                                                                                                                      .append("\n100 ")
                                                                                                                      .append(Strings.rankSuffix)
                                                                                                                      .append("\n")
                                                                                                                      .append(MathUtil.formatNumber(price100))
                                                                                                                      .toString(),
                                                                                                              menu, 9007, null));

                                                Game.contextMenu.show(list, menu.panelX,
                                                                      (menu.selectedIndex + 1) * menu.rowHeight - menu.scrollY +
                                                                              menu.originY);
                                                menu.showStatsInfo(menu.selectedIndex);
                                            }
                                        } else if (menu.selectedIndex == 4) {
                                            // The tier is clamped to the last entry, so tiers past the end of the table
                                            // reuse its highest cost.
                                            int tierIndex = Player.current().upgradeTier;

                                            if (tierIndex > costThresholds.length - 1) {
                                                tierIndex = costThresholds.length - 1;
                                            }
                                            long threshold = costThresholds[tierIndex];

                                            if (Player.current().gold < threshold) {
                                                Game.alert(new StringBuffer()
                                                                      .append(Strings.fundsHaveText)
                                                                      .append(MathUtil.formatNumber(Player.current().gold))
                                                                      .append(Strings.fundsNeedText)
                                                                      .append(MathUtil.formatNumber(threshold))
                                                                      .toString());
                                            } else {
                                                Game.confirm(new StringBuffer()
                                                                      .append(Strings.priceText)
                                                                      .append(MathUtil.formatCompact(threshold))
                                                                      .append(Strings.gainText)
                                                                      .append(Player.current().tierReward)
                                                                      .append(Strings.tierUnit)
                                                                      .toString(),
                                                              new MenuButton(Strings.buyLabel, menu, 9000, null),
                                                              new MenuButton(Strings.cancelLabel, menu, 4007, null));
                                            }
                                        } else if (menu.selectedIndex == 5) {
                                            // Row 5 needs no gold check here and goes straight to the network.
                                            Network.get().sendUpgrade();
                                        }
                                    } else {
                                        // Rows past the six fixed upgrade rows map onto skill entries: row 6 is entry
                                        // 0. An index past the entries throws, and the catch below absorbs it.
                                        int index = menu.selectedIndex - 6;
                                        ItemFilter filter = Player.current().skillBook.items[index];
                                        Skill skill = Player.current().findSkill(filter);

                                        Skill skill2 = null;
                                        ItemList list = new ItemList("");

                                        if (skill != null) {
                                            // A skill at maxLevel offers only use and info. Below that,
                                            // levels[skill.level] is the next level, because levels is indexed from 0
                                            // for the first level.
                                            if (skill.level == filter.maxLevel) {
                                                list.addElement(new MenuButton(Strings.skillUseLabel, menu, 9003, skill.data));
                                                list.addElement(new MenuButton(Strings.infoLabel, 2));
                                            } else {
                                                skill2 = filter.levels[skill.level];
                                                list.addElement(new MenuButton(Strings.skillUpgradeLabel, menu, 9002, skill2));
                                                list.addElement(new MenuButton(Strings.skillUseLabel, menu, 9003, skill.data));
                                            }
                                        } else {
                                            // An unlearned skill can only be learned, at levels[0].
                                            skill2 = filter.levels[0];
                                            list.addElement(new MenuButton(Strings.skillLearnLabel, menu, 9004, skill2));
                                        }
                                        Game.contextMenu.show(list, menu.panelX,
                                                              (menu.selectedIndex + 1) * menu.rowHeight - menu.scrollY +
                                                                      menu.originY);
                                        menu.showBattleResult(filter, skill, skill2);
                                    }
                                }
                                if (menu.tabIndex == 3) {
                                    // A four-tab layout sends this tab to the tool key handler. Any other layout
                                    // shows the clan view.
                                    if (menu.tabNames.length == 4) {
                                        menu.handleToolKey();
                                    } else {
                                        // Per-selection state is cleared before each clan action, so a dialog from an
                                        // earlier row cannot carry over.
                                        menu.dialogValues = null;
                                        menu.attachedUnit = null;
                                        if (menu.selectedIndex < 0) {
                                            menu.selectedColumn = -1;
                                        } else {
                                            if (Player.current().guild == null) {
                                                if (menu.selectedIndex == 0) {
                                                    // Without a clan, row 0 splits by selectedColumn. 0 opens a mandatory clan name
                                                    // entry, and 1 opens the search entry and sends a clan request of type 1
                                                    // in the same step.
                                                    if (menu.selectedColumn == 0) {
                                                        menu.dialog.title = Strings.clanNameTitle;
                                                        menu.dialog.input.label = Strings.clanNameLabel;
                                                        menu.dialog.text = "";
                                                        menu.dialog.visible = true;
                                                        menu.dialog.input.mandatory = true;
                                                        menu.dialog.input.setMode(0);
                                                        if (Game.touchMode) {
                                                            menu.dialog.input.open();
                                                        }
                                                    } else if (menu.selectedColumn == 1) {
                                                        MenuHelper.prepare();
                                                        menu.dialog.title = Strings.clanSearchTitle;
                                                        menu.dialog.input.label = Strings.clanNameTitle;
                                                        menu.dialog.text = "";
                                                        menu.dialog.visible = true;
                                                        menu.dialog.input.setMode(0);
                                                        if (Game.touchMode) {
                                                            menu.dialog.input.open();
                                                        }
                                                        // The search request goes out as soon as the dialog opens, before
                                                        // anything is typed.
                                                        Network.get().sendClanRequest((byte) 1, (byte) -1, null);
                                                    }
                                                } else if (menu.selectedIndex != -1) {
                                                    if (menu.selectedIndex == 1) {
                                                        if (menu.canAct) {
                                                            Network.get().sendClanCreate("");
                                                        } else if (menu.isCategoryMenu && menu.currentItem != null) {
                                                            Game.confirm(new StringBuffer().append(Strings.confirmPrompt).append(menu.currentItem.name).toString(),
                                                                          new MenuButton(Strings.yesLabel, menu, 4000, menu.currentItem),
                                                                          new MenuButton(Strings.noLabel, menu, 4005, menu.currentItem));
                                                        }
                                                    } else if (menu.canAct) {
                                                        menu.currentItem = menu.getSelectedSlot();
                                                        if (menu.currentItem != null) {
                                                            ItemList list = new ItemList("");
                                                            list.addElement(new MenuButton(Strings.slotOpenLabel, menu, 4000, menu.currentItem));
                                                            list.addElement(new MenuButton(Strings.slotRemoveLabel, menu, 4001, menu.currentItem));
                                                            Game.contextMenu.show(list, menu.panelX,
                                                                                  (menu.selectedIndex + 1) * menu.rowHeight - menu.scrollY +
                                                                                          menu.originY);
                                                            menu.showMessage(menu.getSelectedSlot());
                                                        }
                                                    } else if (menu.isCategoryMenu) {
                                                        menu.currentCard = menu.getSelectedCard();
                                                        if (menu.currentCard != null) {
                                                            ItemList list = new ItemList("");
                                                            list.addElement(new MenuButton(Strings.infoLabel, menu, 8000, menu.currentItem));
                                                            Game.contextMenu.show(list, menu.panelX,
                                                                                  (menu.selectedIndex + 1) * menu.rowHeight - menu.scrollY +
                                                                                          menu.originY);
                                                            Game.contextMenu.show(list, 0,
                                                                                  (menu.selectedIndex + 1) * menu.rowHeight - menu.scrollY +
                                                                                          menu.originY);
                                                            menu.showCard(menu.currentCard);
                                                        }
                                                    }
                                                }
                                            } else if (menu.selectedIndex == 0) {
                                                if (menu.isPressed) {
                                                    if (menu.selectedColumn == 0) {
                                                        // The notice can be edited only when there is more than one entry.
                                                        // Otherwise this button switches to the category list, sized as the
                                                        // entries plus 2 fixed rows.
                                                        if (menu.entries.size() > 1) {
                                                            menu.dialog.title = Strings.clanMessageTitle;
                                                            menu.dialog.input.label = Strings.clanNoticeLabel;
                                                            menu.dialog.text = "";
                                                            menu.dialog.visible = true;
                                                            menu.dialog.input.mandatory = true;
                                                            menu.dialog.input.setMode(0);
                                                            if (Game.touchMode)
                                                                menu.dialog.input.open();
                                                        }
                                                        else
                                                        {
                                                            menu.headerText = null;
                                                            menu.canAct = false;
                                                            menu.isCategoryMenu = true;
                                                            menu.isPressed = false;
                                                            menu.itemCount = (menu.entries.size() + 2);
                                                            menu.refreshOptions();
                                                        }
                                                    }
                                                    if (menu.selectedColumn == 1) {
                                                        Network.get().requestClanList(1, null, -1);
                                                    }
                                                    // Also switches to the category list, but initSelection then resets the
                                                    // cursor for the new list.
                                                    if (menu.selectedColumn == 2) {
                                                        menu.headerText = null;
                                                        menu.canAct = false;
                                                        menu.isCategoryMenu = true;
                                                        menu.isPressed = false;
                                                        menu.itemCount = (menu.entries.size() + 2);
                                                        menu.refreshOptions();
                                                        menu.initSelection();
                                                    }
                                                } else if (menu.isCategoryMenu) {
                                                    if (menu.selectedColumn == 0) {
                                                        menu.canAct = false;
                                                        menu.isCategoryMenu = false;
                                                        menu.isPressed = true;
                                                        // Switches back to the slot view, sized as every PlayerSlot plus 2
                                                        // fixed rows.
                                                        menu.itemCount = (PlayerSlot.slots.size() + 2);
                                                        menu.refreshOptions();
                                                    }
                                                    if (menu.selectedColumn == 1) {
                                                        // With one entry or fewer, selectedColumn 1 and 2 swap roles: 1 shows the
                                                        // selected detail and 2 sends request type 3.
                                                        if (menu.entries.size() > 1) {
                                                            Network.get().leaveClan();
                                                        } else {
                                                            menu.showSelectedDetail();
                                                        }
                                                    }
                                                    if (menu.selectedColumn == 2) {
                                                        if (menu.entries.size() > 1) {
                                                            menu.showSelectedDetail();
                                                        } else {
                                                            Network.get().sendClanRequest((byte) 3, (byte) -1, null);
                                                        }
                                                    }
                                                    if (menu.selectedColumn == 3) {
                                                        Network.get().sendClanRequest((byte) 3, (byte) -1, null);
                                                    }

                                                }

                                            } else if (menu.selectedIndex == 1) {
                                                if (menu.canAct) {
                                                    Network.get().sendClanCreate("");
                                                }
                                            }
                                            else if (menu.canAct) {
                                                menu.currentItem = menu.getSelectedSlot();
                                                if (menu.currentItem != null) {
                                                    ItemList list = new ItemList("");
                                                    list.addElement(new MenuButton(Strings.slotRemoveLabel, menu, 4001, menu.currentItem));
                                                    Game.contextMenu.show(list, menu.panelX,
                                                                          (menu.selectedIndex + 1) * menu.rowHeight - menu.scrollY + menu.originY);

                                                    menu.showMessage(menu.getSelectedSlot());
                                                }
                                            }
                                            else if (menu.isCategoryMenu) {
                                                MathUtil.trace();
                                                menu.currentCard = menu.getSelectedCard();
                                                if (menu.currentCard != null) {
                                                    ItemList list = new ItemList("");
                                                    MathUtil.trace();

                                                    if (menu.headerText != null) {
                                                        list.addElement(new MenuButton(Strings.infoLabel, menu, 8000, null));
                                                        MathUtil.trace();
                                                    }
                                                    else if (menu.entries != null) {
                                                        MathUtil.trace();
                                                        new StringBuffer("my role= ").append(Player.current().clanRole);
                                                        MathUtil.trace();
                                                        // Info is offered on oneself or when the viewer's clanRole is 2. Lower
                                                        // roles acting on others get info on kinds 0 and 1 and promote on kind
                                                        // 2. Only role 0 adds expel, plus demote on kind 1.
                                                        if (Player.current().id == menu.currentCard.id || Player.current().clanRole == 2) {
                                                            list.addElement(new MenuButton(Strings.infoLabel, menu, 8000, menu.currentCard));
                                                        }
                                                        if (Player.current().clanRole < 2 && Player.current().id != menu.currentCard.id) {
                                                            MathUtil.trace();

                                                            if (menu.currentCard.kind == 0 || menu.currentCard.kind == 1) {
                                                                list.addElement(new MenuButton(Strings.infoLabel, menu, 8000, menu.currentCard));
                                                            }

                                                            if (menu.currentCard.kind == 2) {
                                                                list.addElement(new MenuButton(Strings.promoteLabel, menu, 5002, menu.currentCard));
                                                            }
                                                            if (Player.current().clanRole == 0) {
                                                                list.addElement(new MenuButton(Strings.expelLabel, menu, 5001, menu.currentCard));
                                                                if (menu.currentCard.kind == 1) {
                                                                    list.addElement(new MenuButton(Strings.demoteLabel, menu, 5003, menu.currentCard));
                                                                }
                                                            }
                                                        }
                                                        // Report is offered only when the viewer's role number is below the
                                                        // target's kind.
                                                        if (Player.current().clanRole < menu.currentCard.kind) {
                                                            list.addElement(new MenuButton(Strings.reportLabel, menu, 5004, menu.currentCard));
                                                        }
                                                    }

                                                    Game.contextMenu.show(list, menu.panelX,
                                                                          (menu.selectedIndex + 1) * menu.rowHeight - menu.scrollY +
                                                                                  menu.originY);

                                                    menu.showCard(menu.currentCard);
                                                }
                                            } else if (menu.isPressed) {
                                                menu.currentSlot = menu.getSelectedEntry();
                                                if (menu.currentSlot != null) {
                                                    if (menu.currentSlot.type == 0) {
                                                        ItemList list = new ItemList("");
                                                        list.addElement(new MenuButton(Strings.infoLabel, menu, 8000, menu.currentSlot));
                                                        Game.contextMenu.show(list, menu.panelX,
                                                                              (menu.selectedIndex + 1) * menu.rowHeight - menu.scrollY +
                                                                                      menu.originY);
                                                        menu.showDetail(menu.currentSlot);
                                                    } else if (menu.currentSlot.type == 1) {
                                                        // A join request is not sent for one's own entry, or when no button is
                                                        // hovered.
                                                        if (menu.currentSlot.ownerId != Player.current().id && menu.selectedColumn != -1) {
                                                            Network.get().requestJoin(menu.currentSlot.id);
                                                        }
                                                    } else if (menu.currentSlot.type == 2) {
                                                        if (menu.currentSlot.message != null) {
                                                            // Request answers: selectedColumn 0 sends 1, selectedColumn 1 sends 0, and any other
                                                            // position sends nothing.
                                                            if (menu.selectedColumn == 0) {
                                                                Network.get().answerRequest(menu.currentSlot.id, (byte) 1);
                                                            } else if (menu.selectedColumn == 1) {
                                                                Network.get().answerRequest(menu.currentSlot.id, (byte) 0);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // In touch mode the row and button selection is cleared after each action,
                                            // so the next tap starts with nothing selected.
                                            if (Game.touchMode) {
                                                menu.selectedColumn = -1;
                                                menu.selectedIndex = -1;
                                            }
                                        }
                                    }
                                }
                                if (menu.tabIndex == 4) {
                                    menu.handleToolKey();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 1: case 17:
                            selectedItem = null;
                            if (selectedIndex >= 0) {
                                ItemList list = new ItemList("");
                                // When there is no side menu the last tab is left out of the grid lookup. Mode 17
                                // always takes the later branch, which reads row 4 of cityGrid.
                                if (tabIndex < tabLabels.length - (Game.subMenu != null ? 0 : 1) &&
                                                this.menuType != 17) {
                                    selectedItem = Player.current().inventoryTabs[tabIndex][selectedIndex];
                                    if (selectedItem != null)
                                        if (selectedItem.isConsumable)
                                        {
                                            // Consumables offer a single button, and only while stackSize is above 0.
                                            if (selectedItem.stackSize > 0)
                                            {
                                                list.addElement(new MenuButton(new StringBuffer().append(Strings.priceLabel).append("\n").append(MathUtil.formatNumber(selectedItem.stackSize)).toString(), this, 3005, selectedItem));
                                            }

                                        }
                                        else if (mode == 4) {
                                            list.addElement(new MenuButton(Strings.useLabel, this, 30001, selectedItem));

                                            list.addElement(new MenuButton(Strings.equipLabel, this, 30002, selectedItem));

                                            list.addElement(new MenuButton(Strings.dropLabel, this, 30003, selectedItem));

                                        }
                                        else if ((selectedItem.weight == 0) && (selectedItem.sellPrice == 0)) {
                                            if (selectedItem.expiryTime != 0L) {
                                                list.addElement(new MenuButton(new StringBuffer().append(Strings.expiryLabel).append("\n").append(MathUtil.formatCompact(selectedItem.expiryTime)).append(" \n").append(Strings.expirySuffix).toString(), this, 3004, selectedItem));

                                            }
                                            else
                                            {
                                                list.addElement(new MenuButton(new StringBuffer().append(Strings.useLabel).append("\n").append(Strings.freeText).toString(), this, 3000, selectedItem));

                                            }

                                        }
                                        else if (mode == 8) {
                                            if (selectedItem.weight > 0) {
                                                list.addElement(new MenuButton(new StringBuffer().append(Strings.priceLabel).append("\n").append(MathUtil.formatNumber(selectedItem.weight)).append("\n").append(Strings.goldUnit).toString(), this, 30001, selectedItem));

                                            }

                                            if (selectedItem.sellPrice > 0) {
                                                list.addElement(new MenuButton(new StringBuffer().append(Strings.priceLabel).append("\n").append(MathUtil.formatNumber(selectedItem.sellPrice)).append("\n").append(Strings.gemUnit).toString(), this, 30002, selectedItem));

                                            }

                                        }
                                        else if (mode != 2)
                                        {
                                            if (selectedItem.weight > 0) {
                                                list.addElement(new MenuButton(new StringBuffer().append(Strings.priceLabel).append("\n").append(MathUtil.formatNumber(selectedItem.weight)).append("\n").append(Strings.goldUnit).toString(), this, 3000, selectedItem));

                                            }

                                            if (selectedItem.sellPrice > 0) {
                                                list.addElement(new MenuButton(new StringBuffer().append(Strings.priceLabel).append("\n").append(MathUtil.formatNumber(selectedItem.sellPrice)).append("\n").append(Strings.gemUnit).toString(), this, 3001, selectedItem));

                                            }

                                        }
                                        else
                                        {
                                            if (selectedItem.weight != -1) {
                                                list.addElement(new MenuButton(new StringBuffer().append(Strings.priceLabel).append("\n").append(MathUtil.formatNumber(selectedItem.weight)).append("\n").append(Strings.goldUnit).toString(), this, 10016, selectedItem));

                                            }

                                            if (selectedItem.sellPrice != -1) {
                                                list.addElement(new MenuButton(new StringBuffer().append(Strings.priceLabel).append("\n").append(MathUtil.formatNumber(selectedItem.sellPrice)).append("\n").append(Strings.gemUnit).toString(), this, 10017, selectedItem));

                                            }

                                        }
                                }
                                else if (mode == 0) {
                                    // Row 0 of the equipment view restores the position across all equipped and bag
                                    // slots. Other rows go to the equipped array if isSlotFilled says so, otherwise
                                    // to the bag.
                                    if (selectedIndex == 0) {
                                        restorePosition(Player.current().equipped.length + Player.current().bag.length, false);
                                    }
                                    else {
                                        selectedItem = null;
                                        Item item;
                                        if (!isSlotFilled(selectedIndex, columnOffset, Player.current().equipped)) {
                                            if ((item = Player.current().bag[slotsAfter(selectedIndex, columnOffset, Player.current().equipped)]) != null)
                                            {
                                                selectedItem = item;
                                            }
                                        }
                                        else if ((item = Player.current().equipped[slotIndex(selectedIndex, columnOffset)]) != null)
                                        {
                                            selectedItem = item;
                                        }
                                        if (selectedItem != null) {
                                            list.addElement(new MenuButton(Strings.unequipLabel, this, 3002, selectedItem));
                                        }

                                    }

                                }
                                else
                                {
                                    if (this.menuType == 17) {
                                        selectedItem = Player.current().cityGrid[4][selectedIndex];
                                    } else {
                                        selectedItem = Player.current().inventoryTabs[tabIndex][selectedIndex];
                                    }
                                    // gridIndex picks the actions. 0 toggles between start and stop depending on
                                    // whether a timed effect is running, 1 offers collect and speed-up, and 2 offers
                                    // claim.
                                    if (selectedItem != null)
                                    if (selectedItem.gridIndex == 0) {
                                        if (selectedItem.hasTimedEffect()) {
                                            list.addElement(new MenuButton(Strings.stopLabel, this, 10013, selectedItem));

                                        }
                                        else
                                        {
                                            list.addElement(new MenuButton(Strings.startLabel, this, 10012, selectedItem));

                                        }

                                    }
                                    else if (selectedItem.gridIndex == 1) {
                                        list.addElement(new MenuButton(Strings.collectLabel, this, 10014, selectedItem));

                                        list.addElement(new MenuButton(Strings.speedUpLabel, this, 10018, selectedItem));

                                    }
                                    else if (selectedItem.gridIndex == 2) {
                                        list.addElement(new MenuButton(Strings.claimLabel, this, 10015, selectedItem));

                                    }

                                }

                                // The focus area is set to the item's bounds before the popup opens. Without an
                                // item, the previous info box is cleared instead.
                                if (selectedItem != null) {
                                    Player.current().setFocusArea(selectedItem.minX, selectedItem.minY, selectedItem.maxX, selectedItem.maxY);

                                    Game.contextMenu.show(list, panelX, (selectedIndex + 1) * rowHeight - this.scrollY + originY);
                                    showReport(selectedItem);
                                }
                                else {
                                    activeDialog = null;
                                }
                            }
                            break;
                        case 2:
                            showItemDetail();
                            break;
                        case 3:
                            requestRefresh();
                            break;
                        case 4:
                            // Dropping the static map image and marking no map as loaded lets the next map view
                            // load its image again. The gc call asks for the memory back before the tab menu
                            // builds.
                            if (mapImage != null) {
                                mapImage = null;
                            }
                            GameConstants.loadedMapId = -1;
                            System.gc();

                            BubbleRenderer.clear();
                            openTabMenu();
                            slideTarget = 0;
                            scrollX = 0;
                            break;
                        case 7:
                            if ((equals(Game.subMenu)) && (Game.menuScreen.menuType == 2)) {
                                showItemDetail();
                                // This return also skips the PlayerSlot updates and updateEffect for this
                                // frame.
                                return;
                            }
                            showItemMenu();
                            break;
                        case 8:
                            handleChatSelect();
                            break;
                        case 9:
                            useQuickSlot();
                            break;
                        case 10:
                            if (selectedIndex != -1) {
                                buttonPending = true;
                                resetAndRestore();
                            }
                            break;
                        case 11:
                            openFriendMenu();
                            break;
                        case 12:
                            handleAction();
                            break;
                        case 13:
                            activateSelection();
                            break;
                        case 14:
                            requestRefresh();
                            break;
                        case 15:
                            showSelectedDetail();
                            break;
                        case 16:
                            openEnemyMenu();
                            break;
                        case 18:
                            openDefaultMenu();
                            break;
                        case 19:
                            handleSelection();
                            break;
                        case 20:
                            activateSelected();
                            break;
                        case 21:
                            if (tabIndex == 0) {
                                if (selectedIndex != -1) {
                                    // Rows past the viewed player's equipped slots are ignored.
                                    if (selectedIndex > Player.viewed().equipped.length - 1) break;
                                    ItemList list = new ItemList("");
                                    selectedItem = Player.viewed().equipped[selectedIndex];
                                    if (selectedItem != null) {
                                        list.addElement(new MenuButton(Strings.inspectLabel, this, 2006, selectedItem));
                                        Game.contextMenu.show(list, panelX, (selectedIndex + 1) * rowHeight - this.scrollY + originY);
                                        showReport(selectedItem);
                                    }
                                    else {
                                        activeDialog = null;
                                    }
                                }
                            }
                            if ((tabIndex == 1) &&
                                            (selectedIndex != -1)) {
                                // Row 5 asks for confirmation instead of sending a mode. Rows 0–3 are also stored
                                // locally as combatMode. Row 4 is only sent.
                                if (selectedIndex == 5) {
                                    Game.confirm(Strings.resetPrompt, new MenuButton(Strings.yesLabel, 888351), new MenuButton(Strings.noLabel, 2001));

                                }
                                else
                                {
                                    // The selected row index is sent as the mode byte, so the order of the rows
                                    // fixes the wire values.
                                    Network.get().sendMode((byte)selectedIndex);
                                    if (selectedIndex < 4) {
                                        Player.viewed().combatMode = (byte)selectedIndex;
                                    }
                                }
                            }
                            if (tabIndex == 2) {
                                showItemMenu();
                            }
                            break;
                        case 23:
                            if (selectedIndex != -1) {
                                openedEntry = selectedIndex;

                                ((ItemInfo)gameInfoEntries.elementAt(openedEntry)).visible = true;
                                // Marks the entry as seen, both in memory and in DataStore under its item code
                                // with value 1.
                                DataStore.save(String.valueOf(((ItemInfo)gameInfoEntries.elementAt(openedEntry)).itemCode), 1);

                                String desc = ((ItemInfo)gameInfoEntries.elementAt(openedEntry)).description;
                                // The description is wrapped to the panel width less 40 px, and each wrapped line
                                // becomes a 16 px row. With 20 lines and a panelHeight of 200, maxScroll is 320 -
                                // 200 = 120. A text shorter than the panel gets a maxScroll of 0.
                                defaultNames = Fonts.regular.wrap(desc, panelWidth - 40);
                                itemCount = defaultNames.length;
                                rowHeight = 16;
                                // Touch mode starts with no row highlighted. Key mode starts on row 0.
                                selectedIndex = Game.touchMode ? -1 : 0;
                                maxScroll = itemCount * rowHeight - panelHeight;
                                if (maxScroll < 0) {
                                    maxScroll = 0;
                                }
                                // Keeps the scroll and its target inside [0, maxScroll] for the new, possibly
                                // shorter, text.
                                if (this.scrollY < 0) {
                                    this.scrollY = (scrollTarget = 0);
                                }
                                if (this.scrollY > maxScroll) {
                                    this.scrollY = (scrollTarget = maxScroll);
                                }
                                // Switches to the text view (menuType 24) with the rows just built.
                                this.menuType = 24;
                                setupMenu(0);
                            }
                            break;
                        case 26:
                            if (selectedIndex != -1) {
                                // The reset goes to the current menu, which need not be this one.
                                Game.menuScreen.resetAndRestore();
                            }

                            break;
                        default:
                            break;
                    }
                }
                // Slots are updated only on frames where no dialog, countdown or sliding clan panel took
                // the update. The index-based loop assumes update does not remove entries from
                // PlayerSlot.slots.
                for (int i = 0; i < PlayerSlot.slots.size(); i++) {
                    ((PlayerSlot)PlayerSlot.slots.elementAt(i)).update();
                }
                updateEffect();
            }
        }
    }

    public final void updateKeys() {
        // No input is handled while a dialog is open or while the main menu blocks input.
        if (this.dialog != null && this.dialog.visible) return;
        if (!Game.menuScreen.inputEnabled || MenuHelper.blocking) return;
        if (this.clanForm != null && this.clanForm.visible) {
            final InventoryPanel panel = this.clanForm;
            if (panel.leftButton != null && (Game.keyPressed[12] || Screen.isTouched(panel.leftButton))) {
                panel.leftButton.activate();
            }

            if (panel.rightButton != null && (Game.keyPressed[13] || Screen.isTouched(panel.rightButton))) {
                panel.rightButton.activate();
            }
            if (InventoryPanel.scroller == null) return;
            if (Game.touchMode) {
                InventoryPanel.scroller.update();
                panel.cursorRow = InventoryPanel.scroller.selectedIndex;
            }
            // The up and down keys wrap the panel selection. The flag is cleared so that one press
            // moves one row. With 5 items, moving up from 0 gives 4; with no items, the index
            // stays -1.
            if (Game.keyPressed[2]) {
                Game.keyPressed[2] = false;
                panel.cursorRow--;
                if (panel.cursorRow < 0) {
                    panel.cursorRow = panel.itemCount - 1;
                }
                // This centers the scroller on the pixel offset of the selected row: index times
                // row size.
                InventoryPanel.scroller.centerOn(panel.cursorRow * InventoryPanel.scroller.itemSize);
            }
            if (Game.keyPressed[8]) {
                Game.keyPressed[8] = false;
                panel.cursorRow++;
                if (panel.cursorRow > panel.itemCount - 1) {
                    panel.cursorRow = 0;
                }
                InventoryPanel.scroller.centerOn(panel.cursorRow * InventoryPanel.scroller.itemSize);
            }
            // -1 means no row is chosen, so the previous selectedIndex is kept.
            if (panel.cursorRow != -1) {
                panel.selectedIndex = panel.cursorRow;
            }
            Game.processInput();
            Game.requestRedraw();
            return;
        }
        if (this.closeRequested) return;
        if (!active) return;
        if (backButton.checkTouch()) {
            backButton.activate();
            return;
        }
        // Outside the map mode (4), this key closes the menu. In map mode, it reopens the tab menu
        // with the cursor and horizontal scroll reset.
        if (Game.keyPressed[13]) {
            if (this.menuType != 4) {
                resetAndRestore();
                return;
            }
            openTabMenu();
            slideTarget = 0;
            scrollX = 0;
        }
        if (Game.keyPressed[12] || Game.keyPressed[5]) {
            // A positive button action sends its counts to the footer; otherwise action 2 is
            // queued.
            if (buttonPanel.action > 0) {
                onCommand(buttonPanel.action, buttonPanel.data);
            } else {
                pendingAction = 2;
            }
        }
        // A tap outside the panel rectangle on the main menu closes it, but only when no sub menu
        // exists. A tap that ends a map drag is excluded so that releasing the map does not close
        // the menu.
        if (this.equals(Game.menuScreen) && Game.subMenu == null && Game.pointerTapped && !Game.isTouchIn(panelX, 0, frameWidth, boxHeight) && !dragging) {
            resetAndRestore();
            return;
        }
        // Tab switching is suspended while busy or while any drag is in progress, so a drag cannot
        // change tabs.
        boolean skip = false;
        if (this.busy) skip = true;
        if (this.questScroll != null && this.questScroll.dragging) skip = true;
        if (this.dragging) skip = true;
        if (!skip) {
            final int prevTab = this.tabIndex;
            boolean consumed = false;
            // While pageCount is set, left and right tab keys are ignored when the selection
            // sits on row 0 of a multi-tab menu, or on any row of a single-tab menu.
            if (this.pageCount > 0) {
                if (this.tabLabels.length > 1) {
                    if (selectedIndex == 0) consumed = true;
                } else {
                    if (selectedIndex >= 0) consumed = true;
                }
            }
            if (!consumed) {
                if (Game.keyPressed[6]) {
                    if (isHeader()) {
                        if (selectedIndex >= 0) {
                            handleScroll();
                        } else {
                            // Moving past the last tab wraps to tab 0, unless a sub menu exists.
                            // In that case the tab stays on the last one and focus passes to the
                            // sub menu.
                            this.tabIndex++;
                            if (this.tabIndex >= this.tabLabels.length) {
                                if (Game.subMenu != null) {
                                    this.tabIndex = this.tabLabels.length - 1;
                                    Game.subMenuFocused = true;
                                } else {
                                    this.tabIndex = 0;
                                }
                            }
                            selectedIndex = this.tabSelections[tabIndex];
                            // savedSelections is indexed by mode, not tab, and holds the tab to
                            // reopen for that mode.
                            this.savedSelections[this.menuType] = this.tabIndex;
                        }
                    } else {
                        this.tabIndex++;
                        if (this.tabIndex >= this.tabLabels.length) {
                            if (Game.subMenu != null) {
                                this.tabIndex = this.tabLabels.length - 1;
                                Game.subMenuFocused = true;
                            } else {
                                this.tabIndex = 0;
                            }
                        }
                        selectedIndex = this.tabSelections[tabIndex];
                        this.savedSelections[this.menuType] = this.tabIndex;
                    }
                }
                // Moving left always takes focus back from the sub menu and wraps from tab 0 to
                // the last tab.
                if (Game.keyPressed[4]) {
                    this.tabIndex--;
                    if (this.tabIndex < 0) {
                        this.tabIndex = this.tabLabels.length - 1;
                    }
                    if (Game.subMenuFocused) Game.subMenuFocused = false;
                    this.selectedIndex = this.tabSelections[tabIndex];
                    this.savedSelections[this.menuType] = this.tabIndex;
                }
            }
            // Touch input on the tab bar
            this.pointedTab = -1;
            for (int ci = 0; ci < this.tabLabels.length; ci++) {
                if (Game.isTouchIn(this.listX + ci * this.columnWidth, 52, this.columnWidth - 1, 25)) {
                    this.pointedTab = ci;
                    if (Game.pointerTapped) {
                        this.tabIndex = ci;
                        this.savedSelections[this.menuType] = ci;
                        Game.pointerTapped = false;
                        this.selectedIndex = this.tabSelections[tabIndex];
                        // Tapping the tab that is already active, with no animation running,
                        // scrolls it back to the top and clears the highlight in touch mode.
                        if (prevTab == this.tabIndex && this.flingSpeed == 0) {
                            this.scrollTarget = 0;
                            this.selectedIndex = Game.touchMode ? -1 : 0;
                        }
                        break;
                    }
                }
            }
            if (prevTab != this.tabIndex) {
                this.pageCount = 0;
                this.columnOffset = 0;
                SoundManager.playClick();
                switch (this.menuType) {
                    case 0:
                        if (this.tabIndex == 0) {
                            this.listOffset = 0;
                        }
                        if (this.tabIndex == 1) {
                            this.updateLayout(true);
                        }
                        if (this.tabIndex == 2) {
                            this.resetForEquipment();
                        }
                        if (this.tabIndex == 3) {
                            // In mode 0, tab 3 opens a separate screen when there are more than
                            // four tab names; otherwise it is a category list.
                            if (this.tabNames.length > 4) {
                                this.enterScreen();
                            } else {
                                this.resetForCategories();
                            }
                        }
                        if (this.tabIndex == 4) {
                            this.resetForCategories();
                            break;
                        }
                        break;
                    case 1:
                        this.resetForSlots();
                        break;
                    case 2:
                        if (this.tabIndex == 0) {
                            this.resetForStorage();
                        }
                        if (this.tabIndex == 1) {
                            this.updateLayout(true);
                            break;
                        }
                        break;
                    case 3:
                        this.resetForZoneList();
                        break;
                    case 12:
                        if (this.tabIndex == 0) {
                            this.openProfileMenu();
                        }
                        if (this.tabIndex == 1) {
                            this.updateLayout(true);
                            break;
                        }
                        break;
                    case 13:
                        if (this.tabIndex == 0) {
                            if (this.equals(Game.menuScreen)) {
                                this.updateLayout(true);
                            } else if (this.equals(Game.subMenu)) {
                                this.setupLists(false);
                            }
                        }
                        if (this.tabIndex == 1) {
                            this.setupLists(true);
                        }
                        if (this.tabIndex == 2) {
                            this.setupLists(false);
                            break;
                        }
                        break;
                    case 21:
                        if (this.tabIndex == 0) {
                            this.resetForPetItems();
                        }
                        if (this.tabIndex == 1) {
                            this.resetForTabs();
                        }
                        if (this.tabIndex == 2) {
                            this.updateLayout(true);
                            break;
                        }
                        break;
                    case 25:
                        this.setupPage();
                        break;
                }
                // This runs after the per-mode reset, so it overrides the selectedIndex that
                // setupLists assigns.
                selectedIndex = this.tabSelections[tabIndex];
            }
        }
        switch (this.menuType) {
            case 0:
                if (this.tabIndex == 0) {
                    if (Game.keyHeld[2]) {
                        this.listOffset -= 5;
                    }
                    if (Game.keyHeld[8]) {
                        this.listOffset += 5;
                    }
                    if (this.listOffset < 0) {
                        this.listOffset = 0;
                    }
                    // Rows are 12 px high, and 60 px of the panel are not used by the list. For
                    // example, 20 rows in a 200 px panel give 240 - 140 = 100 as the limit; a list
                    // shorter than the panel clamps to 0.
                    int maxListOffset = this.lineCount * 12 - (this.panelHeight - 60);
                    if (maxListOffset < 0) {
                        maxListOffset = 0;
                    }
                    if (this.listOffset > maxListOffset) {
                        this.listOffset = maxListOffset;
                    }
                    if (this.questScroll != null) {
                        // With keys, the scroller follows listOffset. In touch mode, the scroller
                        // is left to track the finger itself.
                        if (!Game.touchMode) this.questScroll.scrollTarget = this.listOffset;
                        this.questScroll.update();
                    }
                    final int mapBtnX = this.originX + this.panelWidth / 2 - 35;
                    // The map button is 70x30 and horizontally centered. Its top sits 35 px above
                    // the panel bottom on screens wider than 300 px, and 30 px above otherwise.
                    final int mapBtnY = this.originY + this.panelHeight - 15 - (Game.screenWidth > 300 ? 20 : 15);
                    final int mpx = Game.pointerX;
                    final int mpy = Game.pointerY;
                    hoverIndex = -1;
                    if (mapLoaded) {
                        GameScreen.refreshState();
                        // The bounds are inclusive on all edges. The button ignores the pointer
                        // while the list is being dragged, so a scroll gesture cannot press it.
                        if (!GameScreen.isFirstTier() && mpx >= mapBtnX && mpx <= mapBtnX + 70 && mpy >= mapBtnY && mpy <= mapBtnY + 30 && (this.questScroll == null || (!this.questScroll.dragging))) {
                            hoverIndex = 1;
                            if (Game.pointerTapped) {
                                SoundManager.playClick();
                                pendingAction = 2;
                                Game.startAction();
                            }
                        }
                    }
                    Game.requestRedraw();
                    // This returns early, as do the map and panel branches, so these branches skip
                    // the key reset at the end of update.
                    return;
                }
                if (this.tabIndex == 1) {
                    updateMenu();
                }
                if (this.tabIndex == 2) {
                    this.handleInput();
                }
                if (this.tabIndex == 3) {
                    if (this.tabNames.length == 4) {
                        this.handleInput();
                    } else {
                        this.handleInput();
                        // On row 0, selectedColumn wraps across labelWidths. On rows past 1, while
                        // pressed, it wraps across the selected bundle's entries.
                        if (labelWidths != null) {
                            if (Game.keyPressed[4]) {
                                this.currentSlot = getSelectedEntry();
                                this.selectedColumn--;
                                if (selectedIndex == 0 && this.selectedColumn < 0) {
                                    this.selectedColumn = this.labelWidths.length - 1;
                                }
                                if (selectedIndex > 1 && isPressed && this.currentSlot.choices != null && this.selectedColumn < 0) {
                                    this.selectedColumn = this.currentSlot.choices.length - 1;
                                }
                            } else if (Game.keyPressed[6]) {
                                this.currentSlot = getSelectedEntry();
                                this.selectedColumn++;
                                if (selectedIndex == 0 && this.selectedColumn > this.labelWidths.length - 1) {
                                    this.selectedColumn = 0;
                                }
                                if (selectedIndex > 1 && isPressed && this.currentSlot.choices != null && this.selectedColumn > this.currentSlot.choices.length - 1) {
                                    this.selectedColumn = 0;
                                }
                            }
                        }
                    }
                }
                if (this.tabIndex == 4) {
                    this.handleInput();
                }
                break;
            case 1:
            case 17:
            case 25:
                // In modes 1 and 25, every tab except the last uses plain list input; with a sub
                // menu present, every tab does. Mode 17 always takes the second path.
                if (this.tabIndex < this.tabLabels.length - (Game.subMenu != null ? 0 : 1) && this.menuType != 17) {
                    this.handleInput();
                } else {
                    if (this.mode == 0) {
                        this.updateMenu();
                    } else {
                        this.handleInput();
                    }
                }
                break;
            case 2:
                this.updateMenu();
                break;
            case 3:
            case 26:
                this.handleInput();
                break;
            case 4:
                if (Game.keyHeld[2]) {
                    this.mapCursorY -= 5;
                    // The map cursor moves 5 px per frame. Vertically it is kept between originY
                    // and originY + 200; horizontally (mapCursorX) it is kept between 16 and 250.
                    // The view offset keeps the cursor centered in the panel.
                    this.mapOffsetY = this.mapCursorY - (this.originY + this.panelHeight / 2);
                    if (this.mapCursorY < this.originY) {
                        this.mapCursorY = this.originY;
                    }
                }
                if (Game.keyHeld[8]) {
                    this.mapCursorY += 5;
                    this.mapOffsetY = this.mapCursorY - (this.originY + this.panelHeight / 2);
                    if (this.mapCursorY > this.originY + 200) {
                        this.mapCursorY = this.originY + 200;
                    }
                }
                if (Game.keyHeld[4]) {
                    this.mapCursorX -= 5;
                    this.mapOffsetX = this.mapCursorX - this.panelWidth / 2;
                    if (this.mapCursorX < 16) {
                        this.mapCursorX = 16;
                    }
                }
                if (Game.keyHeld[6]) {
                    this.mapCursorX += 5;
                    this.mapOffsetX = this.mapCursorX - this.panelWidth / 2;
                    if (this.mapCursorX > 250) {
                        this.mapCursorX = 250;
                    }
                }
                if (Game.pointerDown) {
                    this.dragging = true;
                    // The offsets are captured only on the first frame of a drag, so later frames
                    // measure travel from the same start point.
                    if (!this.dragStarted) {
                        this.dragStartOffsetX = this.mapOffsetX;
                        this.dragStartOffsetY = this.mapOffsetY;
                        this.dragStarted = true;
                    }
                    // The drag offset is the offset captured at drag start plus the pointer
                    // travel, reversed so the map follows the finger. For example, start offset
                    // 40, origin 100 and pointer 70 give 40 + 30 = 70.
                    this.mapOffsetX = this.dragStartOffsetX + (Game.dragOriginX - Game.pointerX);
                    this.mapOffsetY = this.dragStartOffsetY + (Game.dragOriginY - Game.pointerY);
                }
                // A tap ends the drag and moves the drag origin to the tap point, so the next drag
                // measures from there.
                if (Game.pointerTapped) {
                    this.dragStarted = false;
                    Game.dragOriginX = Game.pointerX;
                    Game.dragOriginY = Game.pointerY;
                    this.baseX = Game.dragOriginX + this.mapOffsetX;
                    this.baseY = Game.dragOriginY + this.mapOffsetY;
                }
                if (Game.pointerReleased) {
                    this.dragging = false;
                }
                // The offsets are clamped after the key and drag updates, so neither can push the
                // view past 0..mapMaxX horizontally or 0..mapMaxY vertically.
                if (this.mapOffsetX < 0) {
                    this.mapOffsetX = 0;
                }
                if (this.mapOffsetX > this.mapMaxX) {
                    this.mapOffsetX = this.mapMaxX;
                }
                if (this.mapOffsetY < 0) {
                    this.mapOffsetY = 0;
                }
                if (this.mapOffsetY > this.mapMaxY) {
                    this.mapOffsetY = this.mapMaxY;
                }
                Game.requestRedraw();
                return;
            case 7:
                updateMenu();
                break;
            case 8:
                this.handleInput();
                break;
            case 9:
                this.handleInput();
                break;
            case 10:
                this.handleInput();
                break;
            case 11:
            case 16:
                this.handleInput();
                break;
            case 12:
                if (this.tabIndex == 0) {
                    this.handleInput();
                    this.hoverState = -1;
                    // Releasing the pointer on the row just past the last title entry sets
                    // hoverState to 1, and the release is consumed so it is not handled again.
                    if (selectedIndex == this.combineItems.size() && Game.pointerReleased) {
                        Game.pointerReleased = false;
                        this.hoverState = 1;
                    }
                }
                if (this.tabIndex == 1) {
                    this.handleInput();
                }
                break;
            case 13:
                if (this.tabIndex == 0) {
                    if (this.equals(Game.menuScreen)) {
                        updateMenu();
                    }
                    if (this.equals(Game.subMenu)) {
                        this.handleInput();
                    }
                }
                if (this.tabIndex == 1 || this.tabIndex == 2) {
                    this.handleInput();
                    break;
                }
                break;
            case 14:
                this.handleInput();
                break;
            case 15:
                this.handleInput();
                break;
            case 18:
                this.handleInput();
                break;
            case 19:
                this.handleInput();
                break;
            case 20:
                this.handleInput();
                break;
            case 21:
                if (this.tabIndex == 0) {
                    this.handleInput();
                }
                if (this.tabIndex == 1) {
                    this.handleInput();
                }
                if (this.tabIndex == 2) {
                    this.handleInput();
                    break;
                }
                break;
            case 23:
            case 24:
                this.handleInput();
                break;
        }
        Game.processInput();
        // All key flags are cleared so that each press acts in only one frame.
        for (int i = 0; i < Game.keyPressed.length; ++i) {
            Game.keyPressed[i] = false;
        }
        return;
    }

    // Sets up row count and scroll limits for one of the two item lists
    public final void setupLists(boolean useNames) {
        if (useNames) {
            // Each list gets three rows beyond its items, at 24 px each. For example, 10 names
            // give 13 rows, 312 px, and a maxScroll of 112 in a 200 px panel.
            itemCount = leftColumnItems.size() + 3;
        } else {
            itemCount = nameList.size() + 3;
        }
        rowHeight = 24;

        // In touch mode nothing starts highlighted; with keys, the first row does.
        selectedIndex = Game.touchMode ? -1 : 0;

        maxScroll = itemCount * rowHeight - this.panelHeight;

        if (maxScroll < 0) {
            maxScroll = 0;
        }

        // The scroll position is restored per tab from savedScrolls, which needs an entry for
        // every tab index, and is then clamped into 0..maxScroll.
        scrollY = scrollTarget = savedScrolls[this.tabIndex];

        if (scrollY < 0) {
            scrollY = scrollTarget = 0;
        }

        if (scrollY > maxScroll) {
            scrollY = maxScroll;
            scrollTarget = maxScroll;
        }

        return;
    }

    // Opens the two-list menu (mode 13) for the given player, adding a sub menu when there are enough points
    public final void openListMenu(Player parent) {

        menuType = 13;
        menuEntriesByType[menuType] = defaultItems;

        tradeConfirmed = false;
        offerLocked = false;
        partnerLocked = false;

        leftColumnItems.removeAllElements();
        nameList.removeAllElements();

        offeredGold = 0;
        partnerGold = 0;

        // A sub menu is built only when points exceed twice panelFrameWidth. For example, a width of
        // 50 needs at least 101 points. Each such call replaces Game.subMenu with a new one.
        if (Game.points > panelFrameWidth * 2) {
            Game.subMenu = new MenuScreen();
            Game.subMenu.menuType = 13;
            Game.subMenu.menuEntriesByType[this.menuType] = new String[][] {
                Strings.singleTabLabels
            };

            Game.subMenu.setupMenu(1);
            Game.subMenu.setupLists(false);               

            // The two-tab layout is written to Game.menuScreen, which may be a different object from
            // this one; menuType is already 13 here.
            Game.menuScreen.menuEntriesByType[this.menuType] = new String[][] {
                Strings.firstTabLabels,
                Strings.secondTabLabels
            };

            Game.subMenu.reset2();
            Game.subMenu.parentMenu = parent;
        }

        // The main layout is set up only when this screen is the main menu.
        if (this.equals(Game.menuScreen)) {
            setupMenu(0);
        }

        // Each tab gets its layout: tab 0 the main layout, tab 1 the leftColumnItems list, and tab
        // 2 the nameList list.
        if (this.tabIndex == 0) {
            updateLayout(true);
        }
        if (this.tabIndex == 1) {
            setupLists(true);
        }
        if (this.tabIndex == 2) {
            setupLists(false);
        }

        // parentMenu is set last, after the layout calls for the current tab have run.
        this.parentMenu = parent;
    }

    /** Shows the list in the game's popup menu. */
    public final void show(ItemList list) {
        Game.menu.open(list);
    }

    /**
     * Yes fires command 3003, which sends storeAction(1, code, slotIndex) and closes the dialog.
     * No fires 4005, which only closes the dialog.
     */
    public final void showConfirm(byte code, String s, short slotIndex)
    {
        EventDetail b;
        (b = new EventDetail()).kind = code;
        b.slot = slotIndex;
        Game.showConfirmDialog(s, new MenuButton(Strings.yes, this, 3003, b), new MenuButton(Strings.no, this, 4005, null));
    }

    /**
     * Each id is tested separately, and the ids are distinct, so one call runs only the block for
     * its id. What data holds depends on the id, and a block casts it to the type it expects.
     */
    public final void onCommand(int commandId, Object data)
    {
        new StringBuffer("perform trong Panel:").append(commandId);
        MathUtil.debug();
        if (commandId == 9999)
        {
            RankEntry entry = (RankEntry)data;
            Network.getInstance().sendAction(entry.id);
        }
        if (commandId == 170391)
        {
            DataStore.clearDownloads();
            // Whether screenLevel is above 1 is stored as 1 or 0 before the restart, so the stored
            // value outlasts it.
            if (GameGraphics.screenLevel > 1)
                DataStore.putInt("levelScreenKN", 1);
            else
                DataStore.putInt("levelScreenKN", 0);
            GameMidlet.instance.restart();
        }
        if (commandId == 6001)
        {
            Item item;
            (item = (Item)data).selected = false;
            Game.menuScreen.combineItems.removeElement(item);
            if (Game.menuScreen.tabIndex == 0)
                Game.menuScreen.openProfileMenu();
        }
        if (commandId == 6000)
        {
            Item item = (Item)data;
            for (int i = 0; i < Game.menuScreen.combineItems.size(); i++)
            {
                // Entries count as duplicates when their template ids match. A duplicate shows
                // alreadyAdded and returns before the item is marked selected.
                if (((Item)Game.menuScreen.combineItems.elementAt(i)).template.id == item.template.id)
                {
                    Game.showMessage(Strings.alreadyAdded);
                    return;
                }
            }
            item.selected = true;
            Game.menuScreen.combineItems.addElement(item);
            if (Game.menuScreen.tabIndex == 0)
                Game.menuScreen.openProfileMenu();
        }
        if (commandId == 7000)
        {
            // While offerLocked is set, no item can be offered.
            if (offerLocked)
            {
                Game.showMessage(Strings.tradeLocked);
                return;
            }
            Item item = (Item)data;
            for (int i = 0; i < Game.menuScreen.leftColumnItems.size(); i++)
            {
                // Entries count as duplicates when their cooldown values match. That value is also
                // the slot byte sent to the server, so it must fit in a byte.
                if (((Item)Game.menuScreen.leftColumnItems.elementAt(i)).cooldown == item.cooldown)
                {
                    Game.showMessage(Strings.alreadyAdded);
                    return;
                }
            }
            // A stack of more than one opens the quantity dialog and returns without adding
            // anything. The actual add happens in onEvent under tradeQuantityTitle, which reads
            // selectedItem rather than this data.
            if (item.duration > 1)
            {
                // The dialog is created once and reused. Its listener is set only at creation, so
                // later commands keep the first listener even when they would have chosen another.
                if (dialog == null)
                {
                    dialog = new Dialog();
                    // The dialog is placed 35 pixels above the bottom, less the height of the
                    // shared Dialog input. For example, a 320-high screen with a 30-high input
                    // gives y = 255.
                    dialog.input.y = Game.screenHeight - 35 - Dialog.getInstance().input.height;
                    dialog.init();
                    dialog.owner = Game.menuScreen;
                }
                dialog.title = Strings.tradeQuantityTitle;
                dialog.input.label = Strings.quantityLabel;
                dialog.text = "";
                dialog.visible = true;
                dialog.input.setInputMode(1);
                if (Game.touchMode)
                    dialog.input.openTextBox();
                return;
            }
            item.selected = true;
            Item c;
            (c = new Item()).template = item.template;
            c.modifiers = item.modifiers;
            c.cooldown = item.cooldown;
            c.duration = item.duration;
            Game.menuScreen.leftColumnItems.addElement(c);
            // The slot goes out as a byte, so a cooldown outside -128..127 wraps.
            Network.getInstance().tradeAction((byte)2, -1, (byte)c.cooldown, c.duration);
        }
        if (commandId == 7001)
        {
            Item item;
            (item = (Item)data).selected = false;
            Game.menuScreen.leftColumnItems.removeElement(item);
            if (Game.menuScreen.tabIndex == 1)
                Game.menuScreen.setupLists(true);
            // Removal sends trade action 4 with quantity -1.
            Network.getInstance().tradeAction((byte)4, -1, (byte)item.cooldown, -1);
        }
        if (commandId == 7002)
        {
            // The flag is set before the dialog closes and the trade is confirmed with action 7.
            tradeConfirmed = true;
            Game.closeDialog();
            Network.getInstance().tradeAction((byte)7, -1, (byte) -1, -1);
            resetAndRestore();
        }
        if (commandId == 8003)
        {
            Speech speech = (Speech)data;
            Network.getInstance().friendAction((byte)1, speech.owner.id);
        }
        if (commandId == 8002)
        {
            Speech speech = (Speech)data;
            Network.getInstance().friendAction((byte)2, speech.owner.id);
        }
        if (commandId == 8004)
        {
            Speech speech = (Speech)data;
            Network network = Network.getInstance();
            int playerId = speech.owner.id;
            PacketStream message = null;
            try
            {
                (message = new PacketStream((byte)18)).writer().writeInt(playerId);
                network.session.send(message);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                message.cleanup();
            }
        }
        if (commandId == 8001)
        {
            MathUtil.debug();
            Speech speech = (Speech)data;
            if (dialog == null)
            {
                dialog = new Dialog();
                dialog.input.y = Game.screenHeight - 35 - Dialog.getInstance().input.height;
                dialog.init();
                dialog.owner = Game.menuScreen;
            }
            dialog.title = Strings.chatTitle;
            dialog.input.label = Strings.chatTo + " " + speech.owner.name;
            dialog.text = "";
            dialog.visible = true;
            dialog.input.wideInput = true;
            dialog.input.setInputMode(0);
            if (Game.touchMode)
                dialog.input.openTextBox();
        }
        if (commandId == 1000)
            Network.getInstance().itemAction((byte)0, (byte)slotIndex(selectedIndex, columnOffset));
        if (commandId == 1001)
        {
            byte b = (byte)slotsAfter(selectedIndex, columnOffset, Player.getInstance().inventory);
            Network.getInstance().itemAction(codeLevelUp, b);
        }
        if (commandId == 1003)
        {
            resetAndRestore();
        }
        if (commandId == 1002)
        {
            Network.getInstance().itemAction(codeRaise, (byte)slotIndex(selectedIndex, columnOffset));
        }
        if (commandId == 2011)
            Network.getInstance().moveItem((byte)1, (byte)2, (byte)slotIndex(selectedIndex, columnOffset), (short) -1);
        if (commandId == 2010)
        {
            Network.getInstance().moveItem((byte)0, (byte)2, (byte)slotIndex(selectedIndex, columnOffset), (short) -1);
            Item item;
            // Only template ids 193 and 194 reset the panel state after the move.
            if ((item = (Item)data) != null && (item.template.id == 193 || item.template.id == 194))
                Game.menuScreen.close();
        }
        if (commandId == 2000)
        {
            Item[] items = Player.getInstance().inventory;
            byte b = (byte)slotsAfter(selectedIndex, columnOffset, items);
            Network.getInstance().itemAction(codeBuy, b);
        }
        if (commandId == 2001)
        {
            MathUtil.debug();
            Item item = (Item)data;
            boolean filled;
            byte slot;
            // If the chosen cell is empty, the slot comes from slotsAfter and the flag byte sent
            // is 1. If it is filled, the slot comes from slotIndex and the flag is 0.
            if (!(filled = isSlotFilled(selectedIndex, columnOffset, Player.getInstance().inventory)))
                slot = (byte)slotsAfter(selectedIndex, columnOffset, Player.getInstance().inventory);
            else
                slot = (byte)slotIndex(selectedIndex, columnOffset);
            Network.getInstance().moveItem((byte)0, (byte)(filled ? 0 : 1), slot, (short) -1);
            if (item.template.id == 193 || item.template.id == 194)
                Game.menuScreen.close();
        }
        if (commandId == 2002)
            Network.getInstance().itemAction(codeSell, (byte)slotIndex(selectedIndex, columnOffset));
        if (commandId == 2003)
        {
            MathUtil.debug();
            boolean filled;
            byte slot;
            if (!(filled = isSlotFilled(selectedIndex, columnOffset, Player.getInstance().inventory)))
                slot = (byte)slotsAfter(selectedIndex, columnOffset, Player.getInstance().inventory);
            else
                slot = (byte)slotIndex(selectedIndex, columnOffset);
            Network.getInstance().moveItem((byte)1, (byte)(filled ? 0 : 1), slot, (short) -1);
        }
        if (commandId == 2004)
        {
            Game.closeDialog();
            EventDetail b = (EventDetail)data;
            byte b2 = (byte)b.source;
            byte b3 = (byte)b.slot;

            // Kind 0 maps to move type 3, and any other kind maps to move type 2.
            Network.getInstance().moveItem((byte)(b.kind == 0 ? 3 : 2), b2, b3, (short) -1);
        }
        if (commandId == 2005)
        {
            byte b = (byte)slotsAfter(selectedIndex, columnOffset, Player.getInstance().inventory);
            Network.getInstance().itemAction(codeTrade, b);
        }
        if (commandId == 2006)
        {
            Player.resetTarget();
            // Unlike the other item commands, this one sends selectedIndex directly, without
            // mapping it to a slot.
            byte b = (byte)selectedIndex;
            Network.getInstance().itemAction(codeGift, b);
        }
        if (commandId == 30001)
        {
            MathUtil.debug();
            // Commands 30001 to 30003 pass selectedIndex. Commands 3000 to 3005 pass the item's
            // template id instead.
            Network.getInstance().useItem((byte)0, selectedIndex);
        }
        if (commandId == 30002)
        {
            MathUtil.debug();
            Network.getInstance().useItem((byte)1, selectedIndex);
        }
        if (commandId == 30003)
        {
            MathUtil.debug();
            Network.getInstance().useItem((byte)2, selectedIndex);
        }
        if (commandId == 3000)
        {
            MathUtil.debug();
            Item item = (Item)data;
            Network.getInstance().useItem((byte)0, item.template.id);
        }
        if (commandId == 3001)
        {
            Item item = (Item)data;
            Game.menuScreen.close();
            Network.getInstance().useItem((byte)1, item.template.id);
        }
        if (commandId == 3002)
        {
            Game.closeDialog();
            boolean filled;
            byte slot;
            if (!(filled = isSlotFilled(selectedIndex, columnOffset, Player.getInstance().inventory)))
                slot = (byte)slotsAfter(selectedIndex, columnOffset, Player.getInstance().inventory);
            else
                slot = (byte)slotIndex(selectedIndex, columnOffset);
            Network.getInstance().storeAction((byte)0, (byte)(filled ? 0 : 1), (short)slot);
        }
        if (commandId == 3003)
        {
            Game.closeDialog();
            EventDetail b = (EventDetail)data;
            Network.getInstance().storeAction((byte)1, (byte)b.kind, (short)b.slot);
        }
        if (commandId == 3004)
        {
            Item item = (Item)data;
            Network.getInstance().useItem((byte)3, item.template.id);
        }
        if (commandId == 3005)
        {
            MathUtil.debug();
            Item item = (Item)data;
            Network.getInstance().useItem((byte)3, item.template.id);
        }
        ListEntry clan;
        // Both clan commands act only when data is non-null.
        if (commandId == 4000 && (clan = (ListEntry)data) != null)
        {
            Game.closeDialog();
            Network.getInstance().clanRequest(2, null, clan.id);
        }
        ListEntry info;
        if (commandId == 4001 && (info = (ListEntry)data) != null)
        {
            Loading.show();
            statusText = Strings.loading;
            Network network = Network.getInstance();
            int clanId = info.id;
            new StringBuffer("MEMBER CLAN ").append(clanId);
            MathUtil.debug();
            // request the member list of this clan
            PacketStream message = null;
            try
            {
                (message = new PacketStream((byte) -50)).writer().writeInt(clanId);
                network.session.send(message);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                message.cleanup();
            }
        }
        if (commandId == 4005)
        {
            Game.closeDialog();
        }
        if (commandId == 4007)
        {
            Game.closeDialog();
        }
        if (commandId == 4006)
        {
            RequestEntry request = (RequestEntry)data;
            Network.getInstance().acceptRequest(request.requestId);
        }
        if (commandId == 5001)
        {
            LevelInfo menuItem = (LevelInfo)data;
            Network.getInstance().levelAction(menuItem.id, (byte)0);
        }
        if (commandId == 5002)
        {
            LevelInfo menuItem = (LevelInfo)data;
            Network.getInstance().levelAction(menuItem.id, (byte)1);
        }
        if (commandId == 5003)
        {
            LevelInfo menuItem = (LevelInfo)data;
            Network.getInstance().levelAction(menuItem.id, (byte)2);
        }
        if (commandId == 5004)
        {
            LevelInfo menuItem = (LevelInfo)data;
            Network.getInstance().levelAction(menuItem.id, (byte) -1);
        }
        if (commandId == 9000)
        {
            // Commands 9000, 9006 and 9007 buy 1, 10 and 100 respectively.
            Network.getInstance().addPotential(selectedIndex, 1);
            Game.closeDialog();
            Loading.show();
        }
        if (commandId == 9006)
        {
            Network.getInstance().addPotential(selectedIndex, 10);
            Game.closeDialog();
            Loading.show();
        }
        if (commandId == 9007)
        {
            Network.getInstance().addPotential(selectedIndex, 100);
            Game.closeDialog();
            Loading.show();
        }
        if (commandId == 9002)
        {
            Skill skillAction;
            // When the requirement is not met, the message names the required level and points.
            if ((skillAction = (Skill)data).requirement.isMet())
                Game.showMessage(Strings.doneMessage);
            else
                Game.showMessage(Strings.requirePrefix + skillAction.requiredLevel + Strings.requireMiddle + skillAction.requiredPoints + Strings.requireSuffix);
        }
        if (commandId == 9003)
        {
            if (Game.touchMode)
            {
                GameScreen.prepare();
                GameScreen.openTouch((ItemFilter)data);
            }
            else
            {
                GameScreen.prepare();
                GameScreen.open((ItemFilter)data);
            }
        }
        if (commandId == 9004)
        {
            Skill skillAction;
            if ((skillAction = (Skill)data).requirement.isMet())
                Game.showMessage(Strings.readyMessage);
            else
                Game.showMessage(Strings.requirePrefix + skillAction.requiredLevel + Strings.requireMiddle + skillAction.requiredPoints + Strings.requireSuffix);
        }
        if (commandId == 10000)
        {
            Speech speech = (Speech)data;
            Network.getInstance().partyAction((byte)1, speech.owner.id);
            Game.menuScreen.close();
        }
        if (commandId == 10001)
        {
            Speech speech = (Speech)data;
            Network.getInstance().partyAction((byte) 2, speech.owner.id);
            Loading.show();
        }
        if (commandId == 10012)
        {
            if (dialog == null)
            {
                dialog = new Dialog();
                dialog.input.y = Game.screenHeight - 35 - Dialog.getInstance().input.height;
                dialog.init();
                // An open overlay panel takes precedence over the main panel as the listener.
                dialog.owner = Game.overlayPanel == null ? Game.menuScreen : Game.overlayPanel;
            }
            dialog.input.setInputMode(1);
            dialog.input.setText("");
            // A single-unit item gets the price prompt, and anything else gets a quantity prompt.
            // This branch titles it with exactly one trailing space, and 10013 uses two. onEvent
            // tells the two apart only by those spaces, so the titles must stay byte-for-byte as
            // set here.
            if (selectedItem.duration == 1)
            {
                dialog.title = Strings.priceTitle;
                dialog.input.label = Strings.priceLabel;
            }
            else
            {
                dialog.title = Strings.quantityLabel + " ";
                dialog.input.label = Strings.quantityLabel;
            }
            // Entry is limited to 10 characters here. 10013 sets no limit.
            dialog.input.setMaxLength(10);
            dialog.text = "";
            dialog.visible = true;
            dialog.input.setInputMode(1);
            if (Game.touchMode)
                dialog.input.openTextBox();
        }
        if (commandId == 10013)
        {
            if (dialog == null)
            {
                dialog = new Dialog();
                dialog.input.y = Game.screenHeight - 35 - Dialog.getInstance().input.height;
                dialog.init();
                dialog.owner = Game.overlayPanel == null ? Game.menuScreen : Game.overlayPanel;
            }
            dialog.input.setInputMode(1);
            dialog.input.setText("");
            if (selectedItem.duration == 1)
            {
                dialog.title = Strings.offerTitle;
                dialog.input.label = Strings.priceLabel;
            }
            else
            {
                dialog.title = Strings.quantityLabel + "  ";
                dialog.input.label = Strings.quantityLabel;
            }
            dialog.text = "";
            dialog.visible = true;
            dialog.input.setInputMode(1);
            if (Game.touchMode)
                dialog.input.openTextBox();
        }
        if (commandId == 10014)
        {
            Item item = (Item)data;
            Network.getInstance().marketAction((byte)1, item.level, (byte) -1, -1, -1);
            Loading.show();
        }
        if (commandId == 10015)
        {
            Item item = (Item)data;
            Network.getInstance().marketAction((byte)2, item.level, (byte) -1, -1, -1);
            Loading.show();
        }
        if (commandId == 10016)
        {
            Item item = (Item)data;
            Network.getInstance().marketAction((byte)3, item.level, (byte)0, item.weight, -1);
            Loading.show();
        }
        if (commandId == 10017)
        {
            Item item = (Item)data;
            Network.getInstance().marketAction((byte)3, item.level, (byte)1, item.sellPrice, -1);
            Loading.show();
        }
        if (commandId == 10018)
        {
            Item item = (Item)data;
            Network.getInstance().marketAction((byte)5, item.level, (byte) -1, -1, -1);
            Loading.show();
        }
        if (commandId == 10019)
        {
            Account.getInstance().reload();
            DataStore.putString("acc", "");
            DataStore.putString("pass", "");
            Game.loginScreen.accountField.setText("");
            Game.loginScreen.passwordField.setText("");
            Game.loginScreen.savePassword = false;
            Game.loginScreen.show();
            Game.closeDialog();
            resetAndRestore();
        }
        if (commandId == 10020)
        {
            Game.closeDialog();
        }
        if (commandId == 10030)
        {
            Network.getInstance().setOption((byte)1, (byte)selectedIndex);
            Game.menuScreen.close();
        }
        if (commandId == 10031)
        {
            Account.getInstance().reload();
        }
        if (commandId == 11000)
        {
            // 11000 always lists one unit, while 11001 uses the charges entered earlier.
            Network.getInstance().marketAction((byte)0, selectedItem.level, (byte)1, selectedItem.quantity, 1);
            Game.closeDialog();
        }
        if (commandId == 11001)
        {
            Network.getInstance().marketAction((byte)0, selectedItem.level, (byte)1, selectedItem.quantity, selectedItem.charges);
            Game.closeDialog();
        }
        if (commandId == 11002)
        {
            dialog.visible = false;
            Game.closeDialog();
        }
    }

    public final void onEvent(String s, String s2)
    {
        // Nothing is done unless both the typed text and s are non-empty. Otherwise control falls
        // to the final line, which only hides the dialog. Each branch below is picked by comparing
        // dialog.title with the title its opener set.
        if (dialog.input.getText() != null && !dialog.input.getText().equals("") && s != null && !s.equals(""))
        {
            if (dialog.title.equals(Strings.findPlayerTitle))
            {
                Loading.show();
                dialog.visible = false;
                Network.getInstance().findPlayer(s);
                return;
            }
            if (dialog.title.equals(Strings.findClanTitle))
            {
                Loading.show();
                dialog.visible = false;
                Network.getInstance().clanRequest(0, s, -1);
                return;
            }
            if (dialog.title.equals(Strings.createClanTitle))
            {
                if (dialog.input.getText() == "")
                {
                    GameScreen.messageBox.show(Strings.clanNameEmpty, 0);
                    return;
                }
                if (clanForm == null)
                    clanForm = new InventoryPanel();
                clanForm.pendingText = dialog.input.getText();
                clanForm.show();
                dialog.visible = false;
                return;
            }
            if (dialog.title.equals(Strings.clanMessageTitle))
            {
                if (dialog.input.getText() == "")
                {
                    GameScreen.messageBox.show(Strings.clanMessageEmpty, 0);
                    return;
                }
                Network.getInstance().clanMessage((byte) 4, (byte) (Player.getInstance().guild.id), dialog.input.getText());
                dialog.visible = false;
                return;
            }
            if (dialog.title.equals(Strings.nameInputTitle))
            {
                Network.getInstance().worldChat(dialog.input.getText());
                dialog.visible = false;
                return;
            }
            if (dialog.title.equals(Strings.codeTitle))
            {
                try
                {
                    // Parsing comes first, so non-numeric input ends in the invalidNumber message.
                    // The code must also be exactly six characters. For example, "012345" parses
                    // to 12345 and is sent, while "12345" is refused with codeLengthError.
                    int value = Integer.parseInt(dialog.input.getText());
                    dialog.visible = false;
                    dialog.input.setInputMode(0);
                    resetAndRestore();
                    if (dialog.input.getText().length() == 6 && !dialog.input.getText().equals(""))
                    {
                        Network network = Network.getInstance();
                        // send the entered six-digit code
                        PacketStream message = null;
                        try
                        {
                            (message = new PacketStream((byte) -104)).writer().writeInt(value);
                            network.session.send(message);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        finally
                        {
                            message.cleanup();
                        }
                        dialog.visible = false;
                        dialog.input.setInputMode(0);
                        resetAndRestore();
                        return;
                    }
                    Game.showMessage(Strings.codeLengthError);
                    return;
                }
                catch (Exception e)
                {
                    Game.showMessage(Strings.invalidNumber);
                    return;
                }
            }
            if (dialog.title.equals(Strings.redeemTitle))
            {
                if (!dialog.input.getText().equals(""))
                {
                    Network network = Network.getInstance();
                    String text = dialog.input.getText();
                    PacketStream message = null;
                    try
                    {
                        (message = new PacketStream((byte) -71)).writer().writeUTF(text);
                        network.session.send(message);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        message.cleanup();
                    }
                    dialog.visible = false;
                    resetAndRestore();
                }
                return;
            }
            else if (dialog.title.equals(Strings.chatTitle))
            {
                Speech box = null;
                dialog.visible = false;
                // List mode 8 reads chatEntries and mode 11 reads friends, both at listIndex.
                if (menuType == 8)
                    box = (Speech)this.chatEntries.elementAt(listIndex);
                else if (menuType == 11)
                    box = (Speech)this.friends.elementAt(listIndex);
                // No chat is sent when the entry belongs to the player.
                if (box.owner.id != Player.getInstance().id)
                    Network.getInstance().sendChat(s, box.owner.id);
            }
            else if (dialog.title.equals(Strings.tradeQuantityTitle))
            {
                int quantity;
                try
                {
                    quantity = Integer.parseInt(dialog.input.getText());
                }
                catch (Exception e)
                {
                    Game.showMessage(Strings.invalidQuantity);
                    dialog.visible = false;
                    dialog.input.setInputMode(0);
                    return;
                }
                // The quantity must lie in 1..selectedItem.duration. With a duration of 5, entries
                // 1 to 5 are accepted and 0 or 6 are rejected. An accepted entry adds a copy
                // carrying that quantity and sends it with trade action 2.
                if (quantity > 0 && quantity <= selectedItem.duration)
                {
                    selectedItem.selected = true;
                    Item item2;
                    (item2 = new Item()).template = selectedItem.template;
                    item2.duration = quantity;
                    item2.cooldown = selectedItem.cooldown;
                    item2.modifiers = selectedItem.modifiers;
                    Game.menuScreen.leftColumnItems.addElement(item2);
                    Network.getInstance().tradeAction((byte)2, -1, (byte)item2.cooldown, item2.duration);
                    dialog.visible = false;
                    dialog.input.setInputMode(0);
                    return;
                }
                Game.showMessage(Strings.invalidQuantity);
                dialog.visible = false;
                dialog.input.setInputMode(0);
            }
            else if (dialog.title == Strings.goldTitle)
            {
                int gold;
                try
                {
                    gold = Integer.parseInt(dialog.input.getText());
                }
                catch (Exception e)
                {
                    Game.showMessage(Strings.invalidGold);
                    dialog.visible = false;
                    dialog.input.setInputMode(0);
                    return;
                }
                // An amount above the player's gold is refused. An accepted amount is kept in
                // offeredGold and sent with slot byte -1.
                if (gold > Player.getInstance().gold)
                {
                    Game.showMessage(Strings.notEnoughGold);
                    dialog.visible = false;
                    dialog.input.setInputMode(0);
                    return;
                }
                offeredGold = gold;
                Network.getInstance().tradeAction((byte)2, -1, (byte) -1, gold);
                dialog.visible = false;
                dialog.input.setInputMode(0);
            }
            else if (dialog.title.equals(Strings.priceTitle))
            {
                // Non-numeric input throws NumberFormatException out of this method, because this
                // parse is not wrapped.
                Network.getInstance().marketAction((byte)0, selectedItem.level, (byte)0, Integer.parseInt(dialog.input.getText()), 1);
            }
            else if (dialog.title.equals(Strings.priceTitle + " "))
            {
                Network.getInstance().marketAction((byte)0, selectedItem.level, (byte)0, Integer.parseInt(dialog.input.getText()), selectedItem.charges);
            }
            else if (dialog.title.equals(Strings.offerTitle))
            {
                submitValue(0);
            }
            else if (dialog.title.equals(Strings.offerTitle + "  "))
            {
                submitValue(1);
            }
            else if (dialog.title.equals(Strings.quantityLabel + " "))
            {
                // charges is assigned before the range check, so a value that is too large stays
                // in selectedItem.charges after the message. The return also skips hiding the
                // dialog.
                selectedItem.charges = Integer.parseInt(dialog.input.getText());
                if (selectedItem.charges > selectedItem.duration)
                {
                    Game.showMessage(Strings.invalidQuantity);
                    return;
                }
                // The one-space quantity title sets countingDown, and the two-space title below
                // sets countingRetreat instead.
                countingDown = true;
            }
            else
            {
                // A title that matches none of the branches returns with the dialog still visible.
                if (!dialog.title.equals(Strings.quantityLabel + "  "))
                {
                    return;
                }
                selectedItem.charges = Integer.parseInt(dialog.input.getText());
                if (selectedItem.charges > selectedItem.duration)
                {
                    Game.showMessage(Strings.invalidQuantity);
                    return;
                }
                countingRetreat = true;
            }
        }
        // This line is reached for empty input and for every branch that has no return of its own.
        dialog.visible = false;
    }

    /**
     * Returns the input to mode 0, the mode chat uses. Numeric prompts here switch it to mode 1.
     */
    public final void reset()
    {
        dialog.input.setInputMode(0);
    }
}
