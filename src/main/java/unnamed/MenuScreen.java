package unnamed;

import javax.microedition.lcdui.Image;
import main.Game;

public final class MenuScreen implements Updatable, Listener {

    public boolean active;
    public int panelX;
    public int anchorIndex;
    public int boxWidth;
    private int rowHeight;
    private int columnWidth;
    private int cellWidth;
    public int scrollTarget;
    public int scrollY;
    private int listOffsetX;
    private int cursorRow;
    private int maxScroll;
    private int[] savedScrolls;
    private int cursorIndex;
    public int scrollX;
    private int mapOffsetX;
    private int mapOffsetY;
    private int mapMaxX;
    private int colWidth;
    private int listOffset;
    public static Image arrowImage = ImageLoader2.load("/mainImage/myTexture2dbantay.png");

    static {
        // loaded here, the returned image is not kept
        ImageLoader2.load("/mainImage/myTexture2dbtX.png");
    }

    private static Image mapImage = ImageLoader2.load("/img/map" + GameConstants.currentMapId + ".png");
    public InventoryPanel clanForm;
    public ItemList titleText = new ItemList("");
    private int itemIndex;
    public int hoverIndex2;
    private boolean busyFlag;
    public boolean closing;
    private boolean hasFooter;
    public String caption;
    public Dialog dialog;
    public static String titleText2;
    public static short cursorIconId;
    public static Image backgroundImage = ImageLoader2.load("/mainImage/star.png");
    public static Image gemImage = ImageLoader2.load("/mainImage/starE.png");
    public static Image badgeImage = ImageLoader2.load("/mainImage/star8.png");
    public static Image cursorImage = ImageLoader2.load("/mainImage/new.png");
    public static Image arrowImage2 = ImageLoader2.load("/mainImage/myTexture2dimgMoney.png");
    public static Image backgroundImage2 = ImageLoader2.load("/mainImage/myTexture2dimgDiamond.png");
    public static Image iconImage = ImageLoader2.load("/mainImage/luongkhoa.png");
    private static Image buffPositiveIcon = ImageLoader2.load("/mainImage/myTexture2dup.png");
    private static Image buffNegativeIcon = ImageLoader2.load("/mainImage/myTexture2ddown.png");
    public static Image animTick = ImageLoader2.load("/mainImage/ticket12.png");
    private MenuButton buttonPanel = new MenuButton(Strings.backLabel, 0);
    public int mode2;
    public int tabIndex;
    public int listX;
    private int[] savedSelections;
    private String[][] tabLabels;
    private int[] labelWidths;
    public String[][] tabNames;
    public String[] categoryNames;
    public String[] entryNames;
    public static String[] categoryNames2 = {Strings.categoryLabel0, Strings.categoryLabel1, Strings.categoryLabel2,
            Strings.categoryLabel3, Strings.categoryLabel4, Strings.categoryLabel5, Strings.categoryLabel6};
    public static String[] itemNames = {Game.altLabelMode ? Strings.altLabelOn : Strings.altLabelOff,
            Strings.itemLabel0, Strings.itemLabel1,
            (Device.deviceLevel > 1 ? Strings.largeLabel : Strings.smallLabel)};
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
     * Indexed by mode2; setupMenu reads the row at mode2 as the tab labels, so its length sets the
     * tab count. This initializer reads the static arrays at construction time, so a new
     * MenuScreen picks up whatever openPlayMenu, openPlayMenuWithLimit or openMailMenu last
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
    private int[] optionValues;
    private static int[] mapIdsA = {21, 0, 1, 2, 24, 3, 4, 5, 6, 27, 28, 29, 30, 42, 47, 46};
    private static int[] mapXsA = {39, 42, 105, 93, 61, 93, 142, 165, 210, 100, 165, 220, 233, 10, 125, 125};
    private static int[] mapYsA = {28, 60, 48, 96, 88, 131, 136, 95, 32, 200, 189, 167, 120, 110, 20, 20};
    private static int[] mapIdsB = {22, 7, 8, 9, 25, 11, 12, 13, 10, 31, 32, 33, 34, 43};
    private static int[] mapXsB = {55, 30, 93, 80, 24, 149, 219, 220, 233, 170, 148, 195, 148, 10};
    private static int[] mapYsB = {136, 84, 69, 34, 25, 42, 32, 110, 192, 70, 106, 156, 210, 57};
    private static int[] indexMap = {23, 14, 15, 16, 26, 17, 18, 20, 19, 35, 36, 37, 38, 44};
    private static int[] iconCodes = {90, 95, 144, 234, 231, 122, 176, 158, 205, 54, 105, 159, 231, 27};
    private static int[] costTable = {10, 43, 20, 36, 69, 87, 112, 167, 160, 151, 173, 207, 194, 29};
    /**
     * The three tables are parallel and indexed by GameConstants.currentMapId, so that id must be
     * 0, 1 or 2. Within a row, column i of mapIdTable gives a map id, mapXTable its x and temp3
     * its y. Rows must keep equal lengths (16, 14, 14) and matching order.
     */
    private static int[][] mapIdTable = new int[][]{mapIdsA, mapIdsB, indexMap};
    private static int[][] mapXTable = new int[][]{mapXsA, mapXsB, iconCodes};
    private static int[][] temp3 = new int[][]{mapYsA, mapYsB, costTable};
    public static int costPerLevel = 240;
    private Item selectedItem;
    private ListEntry currentItem;
    private PlayerSlot currentBundle;
    private LevelInfo currentShop;
    public ListEntry[] cityGrid;
    public ItemList headerText;
    public ItemList entries;
    private ItemList chatEntries = new ItemList("");
    public ItemList entryList = new ItemList("");
    public ItemList buyItems = new ItemList("");
    public ItemList leftColumnItems = new ItemList("");
    public ItemList nameList = new ItemList("");
    public ItemList inviteList = new ItemList("");
    public ItemList inviteEntries = new ItemList("");
    public ItemList bagItems = new ItemList("");
    public ItemList achievementList = new ItemList("");
    public MenuButton backButton;
    private int idleFrames = 0;
    public Player parentMenu;
    private boolean isTabOpen;
    private int mode = -1;
    public static boolean debugMode;
    public int originX;
    public int originY;
    public int panelWidth;
    public int panelHeight;
    public DialogManager activeDialog;
    private int dialogStep;
    private int[] dialogValues;
    private int cooldown = 0;
    public boolean extendedMode = false;
    public int selectedIndex;
    private int hoverX;
    private int columnOffset;
    private boolean busy;
    public boolean canAct;
    public boolean isPressed;
    public boolean isCategoryMenu;
    private int cursorX;
    private int cursorY;
    private int[] cursorOffsets = new int[3];
    private boolean dragging;
    private boolean isLoading;
    private int rowOffset;
    private int animStart;
    private int animTargetX;
    private int actionState = 0;
    private boolean dragStarted = false;
    /**
     * mapOffsetX and mapOffsetY are still 0 here; init() recomputes both sums.
     */
    private int baseX = Game.screenOffsetX + mapOffsetX;
    private int baseY = Game.screenOffsetY + mapOffsetY;
    private int hoverState = -1;
    private int hoverIndex = -1;
    private boolean awaitingChoice;
    private int dragStartX = -1;
    private String[][] optionLabels = {Strings.tabNameA, Strings.tabNameB};
    private String footerText = "";
    public String statusText = "";
    private ScrollController activeEffect;
    private int effectTimer;
    private int effectDuration;
    private boolean effectDone;
    private String[] menuEntries = {Strings.menuLabel0, Strings.menuLabel1, Strings.menuLabel2, Strings.menuLabel3, Strings.menuLabel4, Strings.menuLabel5};
    private int bannerTimer = 0;
    /**
     * Values past 2147483647 need the L suffix and a long array; the first three would still fit
     * in an int.
     */
    private static long[] costThresholds = {50000000, 250000000, 1250000000, 5000000000L, 15000000000L, 30000000000L, 45000000000L, 60000000000L, 75000000000L, 90000000000L, 110000000000L, 130000000000L, 150000000000L, 170000000000L};
    private int[] colorPalette = {0x00AA00, 0xE0F812, 0xD80000};
    public String[] emptyMessage;
    public String[] descriptions;
    public static String lastMessage = "";
    private int itemSlot;
    private int cost;
    private int armyCount;
    private int repeatCount = 0;
    private int popupX;
    private int popupY;
    private int cursorX2;
    private int columnCount;
    public static boolean mapLoaded = true;
    private boolean busy2;
    private int lastTick;
    public static ItemList entryList2 = new ItemList("");
    private static String[] defaultNames;
    public boolean chatVisible;
    private int listIndex;
    private Player attachedUnit;
    private boolean hasCharged;
    private boolean countingDown;
    private boolean countingRetreat;
    private int countdownTicks;
    public byte animState = -1;
    public int ownerId;
    public int anchorX;
    public int anchorY;
    private int fadeStep;
    private int angle;
    private int baseAngle;
    private int angleStep;
    private int animFrame;
    private int animTime;
    private int[] offsetX;
    private int[] itemIds;
    private int[] posX;
    private int[] heights;
    private int actionsLeft;
    private int gridRows;
    private int gridSpacing;
    private int gridStart;
    private int gridEnd;
    private boolean isGridVisible;
    private boolean finished = true;
    private boolean isSoundOn = false;
    public boolean inputEnabled = true;
    public short backIcon;
    private short footerLines;
    public short mainIcon;
    private short[] iconIds;
    public String[][] textRows;
    private static int[] buttonCounts = new int[]{2, 1, 1};
    private static int frameCounter = 1;
    /**
     * Seven rows of six RGB values each, in decreasing order within every row.
     */
    private static int[][] gradientColors = new int[][]{{16777215, 15000805, 13487823, 11711155, 9671828, 7895160},
            {61952, 58624, 52224, 45824, 39168, 32768}, {13500671, 12058853, 10682572, 9371827, 7995545, 6684800},
            {16744192, 15037184, 13395456, 11753728, 10046464, 8404992}, {37119, 33509, 28108, 24499, 21145, 17536},
            {16776192, 15063040, 12635136, 11776256, 10063872, 8290304},
            {16711680, 15007744, 13369344, 11730944, 10027008, 8388608}};
    private Image bubbleTop;
    private Image bubbleMid;
    private Image bubbleLeft;
    private Image bubbleRight;
    private byte errorState = 0;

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
     * savedSelections gets one slot per entry type so setupMenu can index it by mode2. Every slot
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
    private static int getMaxTiles() {
        for (int i = 0; i < mapIdTable[GameConstants.currentMapId].length; i++) {
            if (GameConstants.currentMapSlot == mapIdTable[GameConstants.currentMapId][i]) {
                return mapXTable[GameConstants.currentMapId][i];
            }
        }
        return -1;
    }

    /**
     * Same search as getMaxTiles, but returns the y from temp3.
     */
    private static int getMapStartY() {
        for (int i = 0; i < mapIdTable[GameConstants.currentMapId].length; i++) {
            if (GameConstants.currentMapSlot == mapIdTable[GameConstants.currentMapId][i]) {
                return temp3[GameConstants.currentMapId][i];
            }
        }
        return -1;
    }

    /**
     * Looks up the map id given by the equipped item's type through GameScreen.expTable2. Returns
     * -1 when nothing is equipped or no entry matches.
     */
    private static int updateSelectedMap() {
        if (Player.getInstance().equippedItem == null) return -1;
        for (int i = 0; i < mapIdTable[GameConstants.currentMapId].length; i++) {
            if (GameScreen.expTable2[Player.getInstance().equippedItem.typeId] == mapIdTable[GameConstants.currentMapId][i]) {
                return mapXTable[GameConstants.currentMapId][i];
            }
        }
        return -1;
    }

    private static int updateSelectedMapY() {
        if (Player.getInstance().equippedItem == null) return -1;
        for (int i = 0; i < mapIdTable[GameConstants.currentMapId].length; i++) {
            if (GameScreen.expTable2[Player.getInstance().equippedItem.typeId] == mapIdTable[GameConstants.currentMapId][i]) {
                return temp3[GameConstants.currentMapId][i];
            }
        }
        return -1;
    }

    /**
     * Resets mode to -1, so callers that need a mode assign it after this call. Layout 0 docks the
     * panel left and layout 1 docks it right. Any other layout (openMailMenu passes 2) leaves
     * originX, originY, panelWidth and panelHeight as the previous call set them.
     */
    private void setupMenu(int layout) {
        mode = -1;
        anchorIndex = costPerLevel;
        boxWidth = Game.screenHeight;
        panelX = 0;
        rowHeight = 24;
        idleFrames = layout;
        if (layout == 0) {
            originX = 2;
            originY = 80;
            panelWidth = anchorIndex - 4;
            panelHeight = boxWidth - 96;
            scrollX = panelWidth;
            cursorIndex = 0;
            panelX = 0;
        } else if (layout == 1) {
            panelWidth = anchorIndex - 4;
            // Right-aligned layout: with costPerLevel 240, panelWidth is 236, so a 320-wide screen
            // gives originX 84, panelX 82 and cursorIndex 80.
            originX = Game.screenWidth - panelWidth;
            originY = 80;
            panelHeight = boxWidth - 96;
            panelX = originX - 2;
            scrollX = -(Game.screenWidth + anchorIndex);
            cursorIndex = Game.screenWidth - anchorIndex;
        }

        // With costPerLevel 240 this is 47, or 52 after the bump below when there are fewer than
        // five tabs.
        columnWidth = anchorIndex / 5 - 1;
        tabIndex = 0;
        tabLabels = menuEntriesByType[mode2];
        if (tabLabels.length < 5) {
            columnWidth += 5;
        }
        // Centres the tab row on the panel. Layout 0 with two tabs gives 2 + 118 - 2 * 52 / 2 =
        // 68.
        listX = originX + panelWidth / 2 - tabLabels.length * columnWidth / 2;

        optionValues = new int[tabLabels.length];
        // Reallocated on every call, so each savedScrolls[tabIndex] read after setupMenu starts at
        // 0.
        savedScrolls = new int[tabLabels.length];
        for (int i1 = 0; i1 < tabLabels.length; i1++) {
            optionValues[i1] = Game.smallScreenMode ? -1 : 0;
        }

        // -1 in savedSelections means no tab was saved for this mode. A saved index is clamped
        // into the current tab count, because the label rows can be swapped for shorter ones.
        if (savedSelections[mode2] != -1) {
            tabIndex = savedSelections[mode2];
        }
        if (tabIndex < 0) {
            tabIndex = 0;
        }
        if (tabIndex > tabLabels.length - 1) {
            tabIndex = tabLabels.length - 1;
        }
        activeEffect = null;

    }

    public final void openMainMenu() {
        mode2 = 14;
        setupMenu(0);
        rowHeight = 24;

        itemCount = categoryNames.length;

        // Scroll range is the list height minus the panel height. With 10 rows of 24 and a
        // 320-high screen (panelHeight 224), maxScroll is 16. Callers clamp it to 0 when the list
        // fits.
        maxScroll = itemCount * rowHeight - panelHeight;
        scrollTarget = 0;
        scrollY = 0;
        selectedIndex = Game.smallScreenMode ? -1 : 0;

        cursorIndex = 0;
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

            mode2 = 4;
            tabLabels = menuEntriesByType[mode2];
            listX = originX + panelWidth / 2 - tabLabels.length * columnWidth / 2;
            cursorIndex = 0;
            scrollX = 0;
            if (mapLoaded) {
                if (GameConstants.loadedMapId != GameConstants.currentMapId) {
                    MathUtil.clearCache();
                    // On the lowest device level the bubble cache is dropped and gc is requested
                    // before the new map image is loaded uncached.
                    if (Device.deviceLevel == 1) {
                        BubbleRenderer.cache = null;
                        GameScreen.gameActive = false;
                        System.gc();
                    }
                    mapImage = ImageLoader2.loadUncached("/img/map" + GameConstants.currentMapId + ".png");
                    GameConstants.loadedMapId = GameConstants.currentMapId;
                }
                // Centres the view on the current slot. x 105 with panelWidth 236 gives -13. The y
                // expression reduces to slotY - panelHeight / 2.
                mapOffsetX = getMaxTiles() - panelWidth / 2;
                mapOffsetY = getMapStartY() + originY - (originY + panelHeight / 2);
                animTargetX = mapOffsetX;
                actionState = mapOffsetY;
                // Scroll limits are 250 - panelWidth and 220 - panelHeight, floored at 0. A
                // 236-wide panel gives 14, and a 224-high panel gives 0.
                mapMaxX = 250 - panelWidth;
                colWidth = 220 - panelHeight;
                if (mapMaxX < 0) {
                    mapMaxX = 0;
                }
                if (colWidth < 0) {
                    colWidth = 0;
                }
                for (int i = 0; i < mapIdTable[GameConstants.currentMapId].length; i++) {
                    if (GameConstants.currentMapSlot == mapIdTable[GameConstants.currentMapId][i]) {
                        // Marker position in screen coordinates, with y pushed down 5 pixels. If
                        // no entry matches the slot, the previous values stay.
                        cursorX2 = mapXTable[GameConstants.currentMapId][i] + originX;
                        columnCount = temp3[GameConstants.currentMapId][i] + originY + 5;
                        break;
                    }
                }

                // getMaxTiles and getMapStartY return -1 when the slot is not in the current map's
                // row, which puts the popup one pixel left of or above the panel origin.
                popupX = getMaxTiles() + originX;
                popupY = getMapStartY() + originY;

                updateSelectedMap();
                updateSelectedMapY();
            }
        }
    }

    public final void openShopMenu() {
        itemCount = Player.getInstance().ownedItems.length;

        setupMenu(0);
        mode2 = 9;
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
    public final void openSettingsMenu() {
        mode2 = 17;
        setupMenu(1);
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
        mode2 = 7;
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
        mode2 = 18;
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

        cursorIndex = 0;
        scrollX = 0;
    }

    public final void openSubMenu(Player parent) {
        mode2 = 10;
        setupMenu(0);
        openMessageList();

        this.parentMenu = parent;
    }

    /**
     * rowHeight is set before openFriendList, which uses it to compute maxScroll.
     */
    public final void handleInput() {
        mode2 = 11;
        setupMenu(0);
        rowHeight = 24;

        selectedIndex = Game.smallScreenMode ? -1 : 0;
        openFriendList();
    }

    public final void openInviteList() {
        mode2 = 16;
        setupMenu(0);
        rowHeight = 24;
        selectedIndex = Game.smallScreenMode ? -1 : 0;

        itemCount = inviteEntries.size();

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
        cursorIndex = 0;
        scrollX = 0;
    }

    public final void openTabByMode(byte value) {
        mode2 = 15;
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
        cursorIndex = 0;
        scrollX = 0;
        // Any non-zero value marks the tab as open.
        isTabOpen = value != 0;
        return;
    }

    public final void openFriendList() {
        itemCount = buyItems.size();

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
        cursorIndex = 0;
        scrollX = 0;
    }

    public final void openExtraMenu() {
        mode2 = 8;
        setupMenu(0);
        rowHeight = 24;

        resetForOwnedList();

        selectedIndex = Game.smallScreenMode ? -1 : 0;
        tabIndex = 0;
    }

    public final void openActionMenu(int i) {
        this.mode2 = 1;
        setupMenu(0);

        resetForSlots();

        tabIndex = 0;
        // Assigned after setupMenu, which would otherwise overwrite it with -1.
        mode = i;
    }

    public final void openPlayMenu() {
        mode2 = 2;
        // On screens wider than 480 (twice costPerLevel) this menu keeps one tab, and a second
        // MenuScreen showing the help menu becomes Game.activeMenuScreen instead. Narrower screens
        // keep both tabs here.
        if (Game.screenWidth > 2 * costPerLevel) {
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
            resetForBuffs();
        }
        if (tabIndex == 1) {
            updateLayout(true);
        }
        if (Game.screenWidth > 2 * costPerLevel) {
            Game.activeMenuScreen = new MenuScreen();
            Game.activeMenuScreen.menuEntriesByType[7] = new String[][]{{""}};
            Game.activeMenuScreen.openHelpMenu();
            Game.activeMenuScreen.reset2();
        }
    }

    public final void openPlayMenuWithLimit() {
        mode2 = 12;
        if (Game.screenWidth > 2 * costPerLevel) {
            playMenuEntries = new String[][]{
                    Strings.playEntryA};
        } else {
            playMenuEntries = new String[][]{
                    Strings.playEntryA,
                    Strings.commonEntry};
        }
        menuEntriesByType[mode2] = playMenuEntries;
        setupMenu(0);
        if (tabIndex == 0) {
            openProfileMenu();
        }
        if (tabIndex == 1) {
            updateLayout(true);
        }

        if (Game.screenWidth > 2 * costPerLevel) {
            Game.activeMenuScreen = new MenuScreen();
            Game.activeMenuScreen.menuEntriesByType[7] = new String[][]{{""}};
            Game.activeMenuScreen.openHelpMenu();
            Game.activeMenuScreen.reset2();
        }

        animState = -1;
        inputEnabled = true;
    }


    public final void openProfileMenu() {

        // Holds one more row than titleText has entries.
        itemCount = titleText.size() + 1;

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
        mode2 = 22;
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
        cursorIndex = 0;
        scrollX = 0;
    }

    public final void openMailMenu() {
        mode2 = 21;

        // The label set depends on whether a second MenuScreen is already active. The sixth menu
        // label appears only when teams is 1.
        if (Game.activeMenuScreen != null) {
            extraEntries = Strings.extraEntryAlt;
        } else {
            extraEntries = Strings.extraEntriesAll;
        }

        menuEntriesByType[21] = extraEntries;
        if (Player.getInstance().teams == 1) {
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
            resetForBundles();
        }

        if (tabIndex == 1) {
            resetForTabs();
        }
        if (tabIndex == 2) {
            updateLayout(true);
        }
    }

    public final void openTabMenu() {
        mode2 = 0;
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

    public final void openCreditsMenu() {
        mode2 = 3;
        setupMenu(0);
        resetForStore();

        cursorIndex = 0;
        scrollX = 0;
    }
}
