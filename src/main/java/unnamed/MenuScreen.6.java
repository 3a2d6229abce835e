package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One menu panel. mode2 picks the menu kind and tabIndex the tab. Draw lays out a header, a footer
 * with three player values, and content for each mode. While the active menu's animState is not
 * -1, that menu shows the world around its owner instead.
 */
public final class MenuScreen implements Updatable, Listener {
    public boolean active;
    public int panelX;              // X position of panel
    public int boxWidth;            // Width of menu box
    public int boxHeight;           // Height of menu box
    private int rowHeight;          // Line height for wrapped text
    private int columnWidth;
    public int scrollY;
    private int cursorRow;
    private int maxScroll;
    private int[] savedScrolls;
    private int cursorIndex;
    public int scrollX;             // Horizontal panel offset
    private int mapOffsetX;
    private int mapOffsetY;
    private int mapMaxX;
    private int colWidth;
    private int listOffset;
    public static Image arrowImage;
    private static Image mapImage = ImageLoader2.load("/img/map" + GameConstants.mapSuffix + ".png");
    public InventoryPanel clanForm;
    public ItemList titleText = new ItemList("");
    public int hoverIndex2;
    private boolean busyFlag;
    public boolean closing;
    private boolean hasFooter;
    public String caption;          // Menu heading/caption
    public Dialog dialog;
    public static String titleText2;
    public static short cursorIconId;
    public static Image backgroundImage;
    public static Image gemImage;
    public static Image badgeImage;
    public static Image cursorImage;
    public static Image arrowImage2;      // Footer icon next to the first value
    public static Image tabIcon;
    public static Image backgroundImage2; // Footer icon next to the second value
    public static Image iconImage;        // Footer icon next to the third value
    private static Image buffPositiveIcon;       // Shown next to a positive item value
    private static Image buffNegativeIcon;       // Shown next to a negative item value
    public int mode2;               // Current menu kind
    public int tabIndex;            // Current tab within the menu kind
    public int listX;
    private int[] savedSelections;
    private String[][] tabLabels;
    public String[][] tabNames;
    public static String[] categoryNames2;
    public int[] itemCounts;
    public int[] counts;
    private static String[][] extraEntries;
    private static byte codeSell;
    public int currentPage;
    public int itemCount;
    private static int[] iconCodes;
    private static int[] costTable;
    private Item selectedItem;
    private ListEntry currentItem;
    public ListEntry[] cityGrid;
    public MenuButton backButton;
    public Player parentMenu;
    /**
     * Distinct from mode2. In draw only the value 2 matters: it adds a page line to the item
     * header.
     */
    private int mode = -1;
    public int originY;
    public int panelWidth;
    public int panelHeight;
    public DialogManager activeDialog;
    private int dialogStep;         // Icon drawn in the dialog when no unit is attached, -1 for none
    private int[] dialogValues;     // Three effect indices drawn as a layered figure in the dialog
    public int selectedIndex;
    public boolean canAct;
    public boolean isCategoryMenu;
    private int[] cursorOffsets = new int[3];
    private boolean awaitingChoice;
    private ScrollController activeEffect;
    /**
     * Indexed by jobIndex, so there are six classes, 0 to 5.
     */
    private String[] menuEntries = {Strings.firstClass, Strings.secondClass, Strings.thirdClass, Strings.fourthClass, Strings.fifthClass, Strings.sixthClass};
    public String[] descriptions;
    public static String lastMessage;
    private boolean busy2;
    private static String[] defaultNames;
    private Player attachedUnit;
    /**
     * -1 means not animating. Any other value on the active menu makes every menu skip its panel
     * in draw.
     */
    public byte animState = -1;
    public int ownerId;
    public int anchorX;          // Menu pivot X
    public int anchorY;          // Menu pivot Y
    private int animFrame;
    private int animTime;
    private int[] itemIds;
    private int[] posX;
    private int[] heights;
    private int gridRows;
    private boolean isSoundOn = false;
    public short backIcon;
    private short overlayIcon;
    public short mainIcon;
    /**
     * Parallel to posX and heights for the gridRows 4 layout.
     */
    private short[] iconIds;

    // Draws the menu panel, or the world scene around the owner while the active menu is animating
    public final void draw(GameGraphics g) {
        // The translation is rebuilt from the origin so earlier shifts on g do not accumulate.
        // Panel content is then drawn offset by panelX - scrollX.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.translate(-scrollX, 0);
        g.translate(panelX, 0);
        // While the active menu animates, only that menu draws, and it draws the world around its
        // owner instead of the panel. Every other menu returns at once and shows nothing.
        if(main.game.activeMenu.animState != -1) {
            if(this.equals(main.game.activeMenu)) {
                GameGraphics g2 = g;
                MenuScreen menu = this;

                GameScreen.getInstance();
                GameScreen.drawBackground(g);

                GameGraphics g3 = g;
                MenuScreen menu2 = this;
                // From here on, all drawing in this branch uses world coordinates, including the
                // icons below. The returns that follow skip the closing reset, so the caller gets
                // the graphics back still offset by the camera.
                g.translate(-GameScreen.cameraX, -GameScreen.cameraY);
                // gridRows 3 and 4 draw no units. Lower values draw the owner's units, with their
                // bubbles lifted above each unit by its height plus main.game.offsetY.
                if(gridRows < 3) {
                    Callback callback;
                    for(int i = 0; i < GameScreen.chatList.size(); i++) {
                        if((callback = (Callback)GameScreen.chatList.elementAt(i)).owner.id == menu2.ownerId) {
                            callback.draw(g3);
                            if(callback.bubble != null) {
                                callback.bubble.draw(g3, callback.posX, callback.posY - callback.height - main.game.offsetY, callback.facing);
                            }
                        }
                    }
                }

                main.game.paintScene(g3);
                // Flares blink, appearing only on every fourth tick.
                if(main.game.tick % 4 == 0) {
                    g3.drawImage(Pickup.flareImage, menu2.anchorX - 5, menu2.anchorY + 15, 33);
                    g3.drawImage(Pickup.flareImage, menu2.anchorX + 5, menu2.anchorY + 15, 33);
                    g3.drawImage(Pickup.flareImage, menu2.anchorX, menu2.anchorY + 15, 33);
                }

                for(int j = 0; j < EffectTypes.effect3.size(); j++) {
                    ((EffectTypes)EffectTypes.effect3.elementAt(j)).draw(g3);
                }

                if(main.game.tick % 4 == 0) {
                    // Drawn after the effects, so on flare ticks the centre flare also sits over
                    // them.
                    g.drawImage(Pickup.flareImage, anchorX, anchorY + 15, 33);
                }

                // Each gridRows value from 0 to 4 picks its own icon layout; any other value draws
                // nothing after the effects. isSoundOn switches between the single mainIcon at the
                // anchor and the icons placed at posX and heights.
                if(gridRows == 0) {
                    // When isSoundOn is set, posX and heights need at least itemIds.length
                    // entries. An empty itemIds draws nothing.
                    for(int j = 0; j < menu.itemIds.length; j++) {
                        BubbleRenderer.drawIcon(g2, menu.backIcon, menu.anchorX, menu.anchorY, 0, 3);
                        if(!menu.isSoundOn) {
                            continue;
                        }

                        BubbleRenderer.drawIcon(g2, menu.overlayIcon, menu.posX[j], menu.heights[j], 0, 3);
                    }

                    return;
                }

                if(gridRows == 1) {
                    if(!isSoundOn) {
                        BubbleRenderer.drawIcon(g, mainIcon, anchorX, anchorY, 0, 3);
                    } else {
                        // Needs at least two entries in posX and heights, and draws nothing when
                        // itemIds is empty.
                        for(int j = 0; j < menu.itemIds.length; j++) {
                            BubbleRenderer.drawIcon(g2, menu.backIcon, menu.posX[0], menu.heights[0], 0, 3);
                            BubbleRenderer.drawIcon(g2, menu.overlayIcon, menu.posX[1], menu.heights[1], 0, 3);
                        }
                    }

                    return;
                }
                if(gridRows == 2) {
                    if(!isSoundOn) {
                        BubbleRenderer.drawIcon(g, mainIcon, anchorX, anchorY, 0, 3);
                    } else {
                        for(int j = 0; j < menu.itemIds.length; j++) {
                            BubbleRenderer.drawIcon(g2, menu.backIcon, menu.posX[j], menu.heights[j], 0, 3);
                        }
                    }

                    return;
                }
                if(gridRows == 3) {
                    if(!isSoundOn) {
                        BubbleRenderer.drawIcon(g, mainIcon, anchorX, anchorY, 0, 3);
                        return;
                    }

                    BubbleRenderer.drawIcon(g, backIcon, anchorX, anchorY, 0, 3);
                    return;
                }
                if(gridRows != 4) {
                    return;
                }

                if(isSoundOn) {
                    // posX and heights need at least iconIds.length entries.
                    for(int j = 0; j < menu.iconIds.length; j++) {
                        BubbleRenderer.drawIcon(g2, menu.iconIds[j], menu.posX[j], menu.heights[j], 0, 3);
                    }

                    return;
                }

                // -1 means there is no main icon.
                if(mainIcon == -1) {
                    return;
                }

                BubbleRenderer.drawIcon(g, mainIcon, anchorX, anchorY, 0, 3);
                return;
            }
            return;
        }

        Metrics.drawFrame(panelX, 0, boxWidth, boxHeight, g);
        MenuScreen menu = this;
        g.fillRect(panelX + 1, 0, boxWidth - 2, originY - 2);
        g.setColor(9993045);
        g.drawRect(panelX, 0, boxWidth - 2, 50);
        switch(mode2) { /* Header bar: type icon + label for each mode2 */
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
                    // Text is centred to the right of the 45-pixel icon column. With boxWidth 176
                    // the centre is panelX + 45 + 63 = panelX + 108.
                    Fonts.large.draw(g, new StringBuffer("Top ").append(Player.getSelf().rank).toString(), panelX + 45 + (boxWidth - 50) / 2, 2, 2);
                    Fonts.normal.draw(g, Strings.rankingTitle, panelX + 45 + (boxWidth - 50) / 2, 14, 2);
                    // For ticks 11 to 19 of every 20, x gains tick % 4 / 2, which is 0 or 1 pixel,
                    // so the times jitter. Tick 14 gives 14 % 4 / 2 = 1; tick 13 gives 0.
                    Fonts.large.draw(g, TimeFormat.format(Player.getSelf().rankTime), panelX + (main.game.tick % 20 > 10 ? main.game.tick % 4 / 2 : 0) + 45 + (boxWidth - 50) / 2, 26, 2);
                    Fonts.normal.draw(g, (new StringBuffer()).append(Strings.recordLabel).append(": ").append(TimeFormat.format(Player.getSelf().recordTime)).toString(), panelX + (main.game.tick % 20 > 10 ? main.game.tick % 4 / 2 : 0) + 45 + (boxWidth - 50) / 2, 38, 2);
                }

                if(tabIndex == 3) {
                    // Tab 3 depends on tabNames.length. With 5 tabs it gets the guild header here
                    // and paintTabbedPanel below. With 4 tabs it gets the title bar here and
                    // drawEquipment below. This check and the one below must change together.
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
                            Fonts.normal.draw(g, (new StringBuffer()).append(Strings.membersLabel).append(": ").append(item.memberCount).append("/").append(item.memberLimit).toString(), 60, 16, 0, Fonts.normalColor);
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
                if(tabIndex == tabLabels.length - 1 && main.game.secondaryMenu == null) {
                    BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
                } else if(Player.getSelf().pet != null) {
                    int iconX = panelX + 25;
                    BubbleRenderer.drawIcon(g, Player.getSelf().pet.iconId, iconX, 50, 0, 33);
                }

                if(tabIndex == tabLabels.length - 1 && main.game.secondaryMenu == null) {
                    drawPlayerPanel(g);
                } else {
                    // A negative selectedIndex means nothing is selected. When mode is 2 (the
                    // private field, not mode2), the two lines move up 9 pixels to make room for a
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
                    if(tabIndex >= 0 && tabIndex <= Player.getSelf().inventory.length - 1 && selectedIndex >= 0 && selectedIndex <= Player.getSelf().inventory[tabIndex].length - 1 && (item = Player.getSelf().inventory[tabIndex][selectedIndex]) != null) {
                        // The page line appears only on the active menu, in mode 2, for tabs 0 to
                        // 3.
                        if(this.equals(main.game.activeMenu) && tabIndex <= 3 && mode == 2) {
                            Fonts.title.draw(g, (new StringBuffer()).append(Strings.pageLabel).append(" ").append(counts[tabIndex] + 1).append("/").append(itemCounts[tabIndex]).toString(), panelX + 55, 4, 0);
                        }

                        Fonts.title.draw(g, item.template.name, panelX + 55, 24, 0);
                        String text = (new StringBuffer()).append(Strings.priceLabel).append(" ").append(MathUtil.formatNumber((long)item.template.price)).toString();
                        // Affordable items, whose price is not above the player's money, use the
                        // highlight font.
                        if(item.template.price > Player.getSelf().money) {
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
                    String text = (new StringBuffer()).append(Strings.slotsLabel).append(": ").append(currentPage).append("/").append(Player.getSelf().slots.length).append(" ").append(Strings.slotsSuffix).toString();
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
            drawPanel(g);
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
                // Scans every unit on screen. The last one owned by ownerId wins, and 1410 stays
                // when none matches.
                for(int j = 0; j < GameScreen.chatList.size(); j++) {
                    Callback callback = (Callback)GameScreen.chatList.elementAt(j);
                    Player unit = callback;
                    if(callback.owner.id == menu.ownerId) {
                        iconId = unit.iconId;
                    }
                }
                BubbleRenderer.drawIcon(g, iconId, menu.panelX + 25, 50, 0, 33);
                GameGraphics g2 = g;
                MenuScreen menu2 = menu;
                if(menu.descriptions != null) {
                    for(int j = 0; j < menu2.descriptions.length; j++) {
                        Fonts.large.draw(g2, menu2.descriptions[j], menu2.panelX + 45 + (menu2.boxWidth - 50) / 2, 5 + j * 14, 2);
                    }
                }
            }
            if(menu.tabIndex == 1) {
                BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), menu.panelX + 25, 50, 0, 33);
                menu.drawPlayerPanel(g);
            }
                break;
            }

        case 13: {
            if(tabIndex == 0 || tabIndex == 1) {
                if(this.equals(main.game.activeMenu)) {
                    BubbleRenderer.drawIcon(g, Player.getSelf().getPortraitId(), panelX + 25, 50, 0, 33);
                    Fonts.normal.draw(g, Strings.groupHeader, 60, 4, 0, Fonts.normalColor);
                    Fonts.normal.draw(g, Strings.groupHintTop, 60, 16, 0, Fonts.normalColor);
                    Fonts.normal.draw(g, Strings.groupHintMiddle, 60, 27, 0, Fonts.normalColor);
                    Fonts.normal.draw(g, Strings.groupHintBottom, 60, 38, 0, Fonts.normalColor);
                }

                if(this.equals(main.game.secondaryMenu) && parentMenu != null) {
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
            drawPanel(g);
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
                    g.fillRect(panelX + 100, 41, barWidth, 20);
                    g.drawImage(GameScreen.imgMpBar, panelX + 100, 41, 0);
                }

                g.fillRect(0, 0, main.game.screenWidth, main.game.screenHeight);
            }

            if(tabIndex == 1) {
                BubbleRenderer.drawIcon(g, Player.secondary().getPortraitId(), panelX + 25, 50, 0, 33);
                Fonts.title.draw(g, (new StringBuffer("HP: ")).append(Player.secondary().hp).append("/").append(Player.secondary().maxHp).toString(), panelX + 60, 4, 0, Fonts.titleColor);
                Fonts.title.draw(g, (new StringBuffer("MP: ")).append(Player.secondary().mp).append("/").append(Player.secondary().maxMp).toString(), panelX + 60, 16, 0, Fonts.titleColor);
                Fonts.normal.draw(g, (new StringBuffer()).append(Strings.attackLabel).append(": ").append(Player.secondary().attack).append("   ").append(Strings.defenseLabel).append(": ").append(((Player)Player.secondary()).defense).toString(), panelX + 60, 27, 0, Fonts.normalColor);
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
        if(mode2 != 13 || tabIndex != 2 && !this.equals(main.game.secondaryMenu)) {
            g.fillRect(0, 0, main.game.screenWidth, main.game.screenHeight);
            g.setColor(11837316);
            g.drawRect(panelX + 1, boxHeight - 15, boxWidth - 2, 14);
            g.setColor(13524492);
            g.drawRect(panelX + 1, boxHeight - 15, boxWidth - 2, 1);
            g.drawImage(arrowImage2, panelX + 11, boxHeight - 7, 3);
            g.drawImage(backgroundImage2, panelX + 75, boxHeight - 8, 3);
            Fonts.normal.draw(g, Player.getSelf().goldText, panelX + 24, boxHeight - 13, 0, Fonts.normalColor);
            Fonts.normal.draw(g, ((Player)Player.getSelf()).gemText, panelX + 85, boxHeight - 13, 0, Fonts.normalColor);
            g.drawImage(MenuScreen.iconImage, panelX + 130, boxHeight - 8, 3);
            Fonts.normal.draw(g, ((Player)Player.getSelf()).ticketText, panelX + 140, boxHeight - 13, 0, Fonts.normalColor);
        }

        drawActionBar(g);
        switch(mode2) { /* Content dispatch by mode2 */
            case 0: {
                if(tabIndex == 0) {
                    drawOverview(g);
                }

                if(tabIndex == 1) {
                    drawStats(g);
                }

                if(tabIndex == 2) {
                    drawStringList(g);
                }

                if(tabIndex == 3) {
                    // Must agree with the tabNames.length == 5 check in the header. Any other
                    // length falls to paintTabbedPanel.
                    if(tabNames.length == 4) {
                        drawEquipment(g);
                    } else {
                        paintTabbedPanel(g);
                    }
                }

                if(tabIndex == 4) {
                    drawEquipment(g);
                }
                break;
            }

            case 1: {
                drawItems(g);
                break;
            }

            case 2: {
                if(tabIndex == 0) {
                    drawBuildings(g);
                }

                if(tabIndex == 1) {
                    drawStats(g);
                }
                break;
            }

            case 3: {
                drawRanks(g);
                break;
            }

            case 4: {
                drawMapView(g);
                break;
            }

            case 7: {
                drawStats(g);
                break;
            }

            case 8: {
                paintQuestList(g);
                break;
            }

            case 9: {
                paintRecipeList(g);
                break;
            }

            case 10: {
                paintTextLines(g);
                break;
            }

            case 11: {
                paintSellList(g);
                break;
            }

            case 12: {
                if(tabIndex == 0) {
                    paintRows(g);
                }

                if(tabIndex == 1) {
                    drawStats(g);
                }
                break;
            }

            case 13: {
                if(tabIndex == 0) {
                    // In mode2 13, tab 0, the active menu shows stats and any other menu shows the
                    // item list.
                    if(this.equals(main.game.activeMenu)) {
                        drawStats(g);
                    } else {
                        drawItemList(g, false);
                    }
                }

                if(tabIndex == 1) {
                    drawItemList(g, true);
                }

                if(tabIndex == 2) {
                    drawItemList(g, false);
                }
                break;
            }

            case 14: {
                drawRowNames(g);
                break;
            }

            case 15: {
                paintBuyList(g);
                break;
            }

            case 16: {
                paintInventoryGrid(g);
                break;
            }

            case 17: {
                drawItems(g);
                break;
            }

            case 18: {
                drawCellPairs(g);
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
                    drawEntries(g);
                }

                if(tabIndex == 1) {
                    drawMenuOptions(g);
                }

                if(tabIndex == 2) {
                    drawStats(g);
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
                drawPartyPanel(g);
                break;
            }
        }

        // The overlay goes under the dialog drawn next.
        GameScreen.drawOverlay(g);
        if(activeDialog != null && activeDialog.text != null) {
            activeDialog.draw(g);
            // The figure anchor sits 13,11 inside the dialog, shifted further for mode2 15 and for
            // tab 3 of mode2 0.
            int bx = activeDialog.x + 13;
            int by = activeDialog.y + 11;
            if(mode2 == 15) {
                bx += 5;
                by += 26;
            }

            if(mode2 == 0 && tabIndex == 3) {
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
                DataStore firstLayer = GameScreen.effects[this.dialogValues[0]];
                DataStore secondLayer = GameScreen.effects[this.dialogValues[1]];
                DataStore thirdLayer = GameScreen.effects[this.dialogValues[2]];
                BubbleRenderer.drawIcon(g, firstLayer.frames[Player.partOffsets[0][0][0]].imageId, bx + Player.partOffsets[0][0][1] + firstLayer.frames[Player.partOffsets[0][0][0]].offsetX, by - Player.partOffsets[0][0][2] + firstLayer.frames[Player.partOffsets[0][0][0]].offsetY, 0, 0);
                BubbleRenderer.drawIcon(g, secondLayer.frames[Player.partOffsets[0][1][0]].imageId, bx + Player.partOffsets[0][1][1] + secondLayer.frames[Player.partOffsets[0][1][0]].offsetX, by - Player.partOffsets[0][1][2] + secondLayer.frames[Player.partOffsets[0][1][0]].offsetY, 0, 0);
                BubbleRenderer.drawIcon(g, thirdLayer.frames[Player.partOffsets[0][2][0]].imageId, bx + Player.partOffsets[0][2][1] + thirdLayer.frames[Player.partOffsets[0][2][0]].offsetX, by - Player.partOffsets[0][2][2] + thirdLayer.frames[Player.partOffsets[0][2][0]].offsetY, 0, 0);
            } else {
                // The dialogStep icon is drawn only as a fallback when no unit is attached.
                if(attachedUnit == null) {
                    if(dialogStep != -1) {
                        BubbleRenderer.drawIcon(g, dialogStep, bx, by, 0, 3);
                    }
                }

                if(this.attachedUnit != null) {
                    this.attachedUnit.drawAt(g, bx + 5, by + 25, 1, 0, true);
                }
            }

            // Type 5 items get no value badge. A hotkey above zero shows the positive icon and one
            // below zero the negative icon, except -1, which like 0 shows nothing. The number is
            // printed without its sign, so -3 shows as 3 next to the negative icon.
            if(selectedItem != null && selectedItem.template.type != 5) {
                if(selectedItem.hotkey > 0) {
                    g.drawImage(buffPositiveIcon, bx - 7, by + 13, 3);
                    Fonts.positive.draw(g, String.valueOf(MathUtil.abs(selectedItem.hotkey)), bx + 1, by + 8, 0);
                } else if(selectedItem.hotkey < 0 && selectedItem.hotkey != -1) {
                    g.drawImage(buffNegativeIcon, bx - 7, by + 13, 3);
                    Fonts.negative.draw(g, String.valueOf(MathUtil.abs(selectedItem.hotkey)), bx + 1, by + 8, 0);
                }
            }
        }

        // The back button is painted only when scrollX equals cursorIndex.
        if(scrollX == cursorIndex) {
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
}
