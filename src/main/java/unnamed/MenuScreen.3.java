package unnamed;

import javax.microedition.lcdui.Image;
import main.Game;

/*
Tabbed menu screen: tab bar, scrolling lists and map view
*/
public final class MenuScreen implements Updatable, Listener {

    public boolean active;
    public int panelX;
    public int anchorIndex;
    public int boxWidth;
    private int rowHeight;
    private int columnWidth;
    public int scrollTarget;
    public int scrollY;
    private int maxScroll;
    private int[] savedScrolls;
    private int cursorIndex;
    public int scrollX;
    private int mapOffsetX;
    private int mapOffsetY;
    private int mapMaxX;
    private int colWidth;
    private int listOffset;

    public static Image arrowImage;
    private static Image mapImage = Images.load(new StringBuffer("/img/map").append(Config.mapVariant).append(".png").toString());

    public InventoryPanel clanForm;
    public ItemList titleText = new ItemList("");

    private int hoverIndex2;
    public int itemCount;
    private boolean busyFlag;
    public boolean closing;
    private boolean hasFooter;

    public Dialog dialog;

    public static String titleText2;

    public static Image backgroundImage;
    public static Image cursorImage;
    public static Image backgroundImage2;
    public static Image iconImage;
    public static Image arrowImage2;
    private static Image buffPositiveIcon;

    private MenuButton buttonPanel = new MenuButton(Strings.buttonLabels, 0);

    public int mode2;
    public int tabIndex;
    public int listX;
    private int[] savedSelections;
    private String[][] tabLabels;
    private int[] labelWidths;
    public String[][] tabNames;
    private static String[][] defaultItems;
    public int rowCount;
    private int[] optionValues;
    private static int[] indexMap;
    private static int[] iconCodes;
    private Bundle currentBundle;
    public ItemList leftColumnItems = new ItemList("");
    public ItemList nameList = new ItemList("");
    public MenuButton backButton;
    public static int costPerLevel;
    private int dialogStep = 0;
    public Player parentMenu;
    private int mode = -1;
    public int originX;
    public int originY;
    public int panelWidth;
    public int panelHeight;
    private int cooldown;
    private int itemCount2 = 0;
    public int selectedIndex;
    private int hoverX;
    private int fadeStep;
    private boolean busy;
    public boolean isPressed;
    private int animTime;
    private boolean dragging;
    private int pendingAction;
    private int animStart;
    private int animTargetX;
    private int actionState = 0;
    private boolean dragStarted = false;
    /**
     * Field initializers run in declaration order, so mapOffsetX and mapOffsetY are still 0 here
     * and baseX and baseY start equal to the current drag origin.
     */
    private int baseX = Game.dragOriginX + mapOffsetX;
    private int baseY = Game.dragOriginY + mapOffsetY;
    private int hoverState = -1;
    private int hoverIndex = -1;
    private int dragStartX = -1;
    private Scroller activeEffect;
    private int armyCount;
    private int cursorX2;
    private int columnCount;
    public static boolean mapLoaded;
    private boolean busy2;
    private int animFrame;
    private int idleFrames;
    private int angle;
    private int cursorX;
    private int footerIndex;
    public boolean inputEnabled = true;
    private byte errorState2 = 0;

    public final void update() {
        // No input is handled while a dialog is open or while the main menu blocks input.
        if (this.dialog != null && this.dialog.showing) return;
        if (!Game.mainMenu.inputEnabled || MenuHelper.blocking) return;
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
                panel.unusedH = InventoryPanel.scroller.selectedIndex;
            }
            // The up and down keys wrap the panel selection. The flag is cleared so that one press
            // moves one row. With 5 items, moving up from 0 gives 4; with no items, the index
            // stays -1.
            if (Game.keyPressed[2]) {
                Game.keyPressed[2] = false;
                panel.unusedH--;
                if (panel.unusedH < 0) {
                    panel.unusedH = panel.itemCount - 1;
                }
                // This centers the scroller on the pixel offset of the selected row: index times
                // row size.
                InventoryPanel.scroller.centerOn(panel.unusedH * InventoryPanel.scroller.itemSize);
            }
            if (Game.keyPressed[8]) {
                Game.keyPressed[8] = false;
                panel.unusedH++;
                if (panel.unusedH > panel.itemCount - 1) {
                    panel.unusedH = 0;
                }
                InventoryPanel.scroller.centerOn(panel.unusedH * InventoryPanel.scroller.itemSize);
            }
            // -1 means no row is chosen, so the previous selectedIndex is kept.
            if (panel.unusedH != -1) {
                panel.selectedIndex = panel.unusedH;
            }
            Game.processInput();
            Game.requestRedraw();
            return;
        }
        if (this.busy2) return;
        if (!active) return;
        if (backButton.checkTouch()) {
            backButton.activate();
            return;
        }
        // Outside the map mode (4), this key closes the menu. In map mode, it reopens the tab menu
        // with the cursor and horizontal scroll reset.
        if (Game.keyPressed[13]) {
            if (this.mode2 != 4) {
                resetAndRestore();
                return;
            }
            openTabMenu();
            cursorIndex = 0;
            scrollX = 0;
        }
        if (Game.keyPressed[12] || Game.keyPressed[5]) {
            // A positive button action sends its counts to the footer; otherwise action 2 is
            // queued.
            if (buttonPanel.action > 0) {
                setFooterCounts(buttonPanel.action, buttonPanel.data);
            } else {
                pendingAction = 2;
            }
        }
        // A tap outside the panel rectangle on the main menu closes it, but only when no sub menu
        // exists. A tap that ends a map drag is excluded so that releasing the map does not close
        // the menu.
        if (this.equals(Game.mainMenu) && Game.subMenu == null && Game.pointerTapped && !Game.isTouchIn(panelX, 0, anchorIndex, boxWidth) && !dragging) {
            resetAndRestore();
            return;
        }
        // Tab switching is suspended while busy or while any drag is in progress, so a drag cannot
        // change tabs.
        boolean skip = false;
        if (this.busy) skip = true;
        if (this.activeEffect != null && this.activeEffect.dragging) skip = true;
        if (this.dragging) skip = true;
        if (!skip) {
            final int prevTab = this.tabIndex;
            boolean consumed = false;
            // While errorState2 is set, left and right tab keys are ignored when the selection
            // sits on row 0 of a multi-tab menu, or on any row of a single-tab menu.
            if (this.errorState2 > 0) {
                if (this.tabLabels.length > 1) {
                    if (selectedIndex == 0) consumed = true;
                } else {
                    if (selectedIndex >= 0) consumed = true;
                }
            }
            if (!consumed) {
                if (Game.keyPressed[6]) {
                    if (canConfirm()) {
                        if (selectedIndex >= 0) {
                            confirmSelection();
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
                            selectedIndex = this.optionValues[tabIndex];
                            // savedSelections is indexed by mode, not tab, and holds the tab to
                            // reopen for that mode.
                            this.savedSelections[this.mode2] = this.tabIndex;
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
                        selectedIndex = this.optionValues[tabIndex];
                        this.savedSelections[this.mode2] = this.tabIndex;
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
                    this.selectedIndex = this.optionValues[tabIndex];
                    this.savedSelections[this.mode2] = this.tabIndex;
                }
            }
            // Touch input on the tab bar
            this.dragStartX = -1;
            for (int ci = 0; ci < this.tabLabels.length; ci++) {
                if (Game.isTouchIn(this.listX + ci * this.columnWidth, 52, this.columnWidth - 1, 25)) {
                    this.dragStartX = ci;
                    if (Game.pointerTapped) {
                        this.tabIndex = ci;
                        this.savedSelections[this.mode2] = ci;
                        Game.pointerTapped = false;
                        this.selectedIndex = this.optionValues[tabIndex];
                        // Tapping the tab that is already active, with no animation running,
                        // scrolls it back to the top and clears the highlight in touch mode.
                        if (prevTab == this.tabIndex && this.animStart == 0) {
                            this.scrollTarget = 0;
                            this.selectedIndex = Game.touchMode ? -1 : 0;
                        }
                        break;
                    }
                }
            }
            if (prevTab != this.tabIndex) {
                this.errorState2 = 0;
                SoundManager.playClick();
                switch (this.mode2) {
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
                            this.resetForBuffs();
                        }
                        if (this.tabIndex == 1) {
                            this.updateLayout(true);
                            break;
                        }
                        break;
                    case 3:
                        this.resetForStore();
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
                            if (this.equals(Game.mainMenu)) {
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
                            this.resetForBundles();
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
                selectedIndex = this.optionValues[tabIndex];
            }
        }
        switch (this.mode2) {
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
                    int maxListOffset = this.armyCount * 12 - (this.panelHeight - 60);
                    if (maxListOffset < 0) {
                        maxListOffset = 0;
                    }
                    if (this.listOffset > maxListOffset) {
                        this.listOffset = maxListOffset;
                    }
                    if (this.activeEffect != null) {
                        // With keys, the scroller follows listOffset. In touch mode, the scroller
                        // is left to track the finger itself.
                        if (!Game.touchMode) this.activeEffect.scrollTarget = this.listOffset;
                        this.activeEffect.update();
                    }
                    final int mapBtnX = this.originX + this.panelWidth / 2 - 35;
                    // The map button is 70x30 and horizontally centered. Its top sits 35 px above
                    // the panel bottom on screens wider than 300 px, and 30 px above otherwise.
                    final int mapBtnY = this.originY + this.panelHeight - 15 - (Game.screenWidth > 300 ? 20 : 15);
                    final int mpx = Game.pointerX;
                    final int mpy = Game.pointerY;
                    hoverIndex = -1;
                    final boolean mapFlag = mapLoaded;
                    if (mapFlag) {
                        GameScreen.refresh();
                        // The bounds are inclusive on all edges. The button ignores the pointer
                        // while the list is being dragged, so a scroll gesture cannot press it.
                        if (!GameScreen.isFirstTier() && mpx >= mapBtnX && mpx <= mapBtnX + 70 && mpy >= mapBtnY && mpy <= mapBtnY + 30 && (this.activeEffect == null || (!this.activeEffect.dragging))) {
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
                        // On row 0, hoverX wraps across labelWidths. On rows past 1, while
                        // pressed, it wraps across the selected bundle's entries.
                        if (labelWidths != null) {
                            if (Game.keyPressed[4]) {
                                this.currentBundle = getSelectedEntry();
                                this.hoverX--;
                                if (selectedIndex == 0 && this.hoverX < 0) {
                                    this.hoverX = this.labelWidths.length - 1;
                                }
                                if (selectedIndex > 1 && isPressed && this.currentBundle.entries != null && this.hoverX < 0) {
                                    this.hoverX = this.currentBundle.entries.length - 1;
                                }
                            } else if (Game.keyPressed[6]) {
                                this.currentBundle = getSelectedEntry();
                                this.hoverX++;
                                if (selectedIndex == 0 && this.hoverX > this.labelWidths.length - 1) {
                                    this.hoverX = 0;
                                }
                                if (selectedIndex > 1 && isPressed && this.currentBundle.entries != null && this.hoverX > this.currentBundle.entries.length - 1) {
                                    this.hoverX = 0;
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
                if (this.tabIndex < this.tabLabels.length - (Game.subMenu != null ? 0 : 1) && this.mode2 != 17) {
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
                    this.columnCount -= 5;
                    // The map cursor moves 5 px per frame. Vertically it is kept between originY
                    // and originY + 200; horizontally (cursorX2) it is kept between 16 and 250.
                    // The view offset keeps the cursor centered in the panel.
                    this.mapOffsetY = this.columnCount - (this.originY + this.panelHeight / 2);
                    if (this.columnCount < this.originY) {
                        this.columnCount = this.originY;
                    }
                }
                if (Game.keyHeld[8]) {
                    this.columnCount += 5;
                    this.mapOffsetY = this.columnCount - (this.originY + this.panelHeight / 2);
                    if (this.columnCount > this.originY + 200) {
                        this.columnCount = this.originY + 200;
                    }
                }
                if (Game.keyHeld[4]) {
                    this.cursorX2 -= 5;
                    this.mapOffsetX = this.cursorX2 - this.panelWidth / 2;
                    if (this.cursorX2 < 16) {
                        this.cursorX2 = 16;
                    }
                }
                if (Game.keyHeld[6]) {
                    this.cursorX2 += 5;
                    this.mapOffsetX = this.cursorX2 - this.panelWidth / 2;
                    if (this.cursorX2 > 250) {
                        this.cursorX2 = 250;
                    }
                }
                if (Game.pointerDown) {
                    this.dragging = true;
                    // The offsets are captured only on the first frame of a drag, so later frames
                    // measure travel from the same start point.
                    if (!this.dragStarted) {
                        this.animTargetX = this.mapOffsetX;
                        this.actionState = this.mapOffsetY;
                        this.dragStarted = true;
                    }
                    // The drag offset is the offset captured at drag start plus the pointer
                    // travel, reversed so the map follows the finger. For example, start offset
                    // 40, origin 100 and pointer 70 give 40 + 30 = 70.
                    this.mapOffsetX = this.animTargetX + (Game.dragOriginX - Game.pointerX);
                    this.mapOffsetY = this.actionState + (Game.dragOriginY - Game.pointerY);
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
                // view past 0..mapMaxX horizontally or 0..colWidth vertically.
                if (this.mapOffsetX < 0) {
                    this.mapOffsetX = 0;
                }
                if (this.mapOffsetX > this.mapMaxX) {
                    this.mapOffsetX = this.mapMaxX;
                }
                if (this.mapOffsetY < 0) {
                    this.mapOffsetY = 0;
                }
                if (this.mapOffsetY > this.colWidth) {
                    this.mapOffsetY = this.colWidth;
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
                    if (selectedIndex == this.titleText.size() && Game.pointerReleased) {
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
                    if (this.equals(Game.mainMenu)) {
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
            rowCount = leftColumnItems.size() + 3;
        } else {
            rowCount = nameList.size() + 3;
        }
        rowHeight = 24;
        
        // In touch mode nothing starts highlighted; with keys, the first row does.
        selectedIndex = Game.touchMode ? -1 : 0;

        maxScroll = rowCount * rowHeight - this.panelHeight;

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
        
        mode2 = 13;
        menuEntriesByType[mode2] = defaultItems;

        hasFooter = false;
        busyFlag = false;
        closing = false;

        leftColumnItems.removeAllElements();
        nameList.removeAllElements();

        hoverIndex2 = 0;
        itemCount = 0;

        // A sub menu is built only when points exceed twice costPerLevel. For example, a cost of
        // 50 needs at least 101 points. Each such call replaces Game.subMenu with a new one.
        if (Game.points > costPerLevel * 2) {
            Game.subMenu = new MenuScreen();
            Game.subMenu.mode2 = 13;
            Game.subMenu.menuEntriesByType[this.mode2] = new String[][] {
                Strings.singleTabLabels
            };
            
            Game.subMenu.setupMenu(1);
            Game.subMenu.setupLists(false);               
            
            // The two-tab layout is written to Game.mainMenu, which may be a different object from
            // this one; mode2 is already 13 here.
            Game.mainMenu.menuEntriesByType[this.mode2] = new String[][] {
                Strings.firstTabLabels,
                Strings.secondTabLabels
            };
            
            Game.subMenu.reset2();
            Game.subMenu.parentMenu = parent;
        }

        // The main layout is set up only when this screen is the main menu.
        if (this.equals(Game.mainMenu)) {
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
}
