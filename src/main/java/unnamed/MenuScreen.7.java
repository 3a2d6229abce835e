package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuScreen implements Updatable, Listener {
    public boolean active;
    public int hoverIndex2;
    public int panelX;
    public int anchorIndex;
    private int rowHeight;
    private int columnWidth;
    public int boxWidth;
    public int scrollY;
    private int cursorRow;
    private int maxScroll;
    public int scrollTarget;
    public static Image backgroundImage;
    /**
     * Built and loaded once when the class is initialised, with the path formed from
     * Config.mapSuffix.
     */
    private static Image mapImage = ImageLoader.load(new StringBuffer("/img/map").append(Config.mapSuffix).append(".png").toString());
    public InventoryPanel clanForm;
    public ItemList titleText = new ItemList("");
    public int scrollX;
    public String caption;
    public Dialog dialog;
    public static String titleText2;
    public static short lastCategoryId;
    public static Image arrowImage;
    public static Image cursorImage;
    public static Image arrowImage2;
    public static Image animTick;
    public static Image backgroundImage2;
    public static Image iconImage;
    public int mode2;
    public int tabIndex;
    private String[][] tabLabels;
    public String[][] tabNames;
    public static String[] categoryNames2;
    public static int lastTabIndex;
    public int[] itemCounts;
    public int itemCount;
    private static int[] costTable;
    private static int[] levelTable;
    private static int[][] cachedItems;
    private LevelInfo currentShop;
    public ListEntry[] cityGrid;
    /**
     * Starts at -1, which matches none of the mode 2 checks in these drawing methods.
     */
    private int mode = -1;
    public int originX;
    public int originY;
    public int panelWidth;
    public int panelHeight;
    public int selectedIndex;
    /**
     * Row order here is what selectedIndex indexes into.
     */
    private String[] menuEntries = {Strings.optionView, Strings.optionUse, Strings.optionMove, Strings.optionTrade,
            Strings.optionGift, Strings.optionBack};
    // progress marker printed when drawing the item list fails
    private int bannerTimer = 0;
    public static ItemList entryList2;
    private static String[] defaultNames;
    private int lastPointerX;
    private int lastPointerY;

    /**
     * Draws the current inventory tab as a scrolling list, or hands off to drawItemGrid. Any
     * exception is printed with bannerTimer. A value of 7 means at least one row was drawn, 8
     * means the row loop finished, and 9 means the arrows were drawn too.
     */
    private void drawItems(GameGraphics graphics) {
        try {
            // The grid replaces the list only on the last tab in mode2 1, when no secondary menu
            // is open and mode is not 2.
            if (this.mode2 == 1 && tabIndex == this.tabLabels.length - 1 && main.game.secondaryMenu == null && this.mode != 2) {
                this.drawItemGrid(graphics);
            } else {
                graphics.setColor(16711680);
                graphics.setClip(this.originX, originY, this.panelWidth, panelHeight);
                if (this.mode == 2 && this.equals(main.game.activeMenu)) {
                    if (tabIndex <= 3 && main.game.pagingEnabled) {
                        // In paging mode, pulling past either end triggers a staged response. Up
                        // to 50 px beyond the end shows a hint, and more shows the loading
                        // indicator. With maxScroll 120, scrollY 150 shows the bottom hint and 171
                        // shows loading. The bottom checks are skipped while maxScroll is
                        // negative.
                        if (this.scrollY < -50) {
                            main.game.drawLoading(this.originX + this.panelWidth / 2, originY + 30, graphics);
                        } else if (this.scrollY < 0) {
                            Fonts.hint.drawString(graphics, Strings.scrollTopHint, this.originX + this.panelWidth / 2, originY + 15, 2);
                        } else if (this.maxScroll >= 0) {
                            if (this.scrollY > this.maxScroll + 50) {
                                main.game.drawLoading(this.originX + this.panelWidth / 2, originY + panelHeight - 30, graphics);
                            } else if (this.scrollY > this.maxScroll) {
                                Fonts.hint.drawString(graphics, Strings.scrollBottomHint, this.originX + this.panelWidth / 2, originY + panelHeight - 25, 2);
                            }
                        }
                    }

                    // An empty tab returns before any translate, so no scroll arrows are drawn.
                    // mode2 17 is exempt because it reads tab 4 below rather than the current tab.
                    if (Player.getPlayer().inventoryTabs[tabIndex].length == 0 && mode2 != 17) {
                        Fonts.hint.drawString(graphics, Strings.emptyListText, this.originX + this.panelWidth / 2, originY + panelHeight / 2 - 10, 2);
                        return;
                    }
                }

                // Rows are laid out in content coordinates from here on; drawScrollArrows undoes
                // this translation.
                graphics.translate(0, -this.scrollY);
                Item[] items = Player.getPlayer().inventoryTabs[tabIndex];
                // In mode 2, tab 4 and mode2 17 both show the contents of tab 4 whatever tabIndex
                // is.
                if (this.mode == 2 && (tabIndex == 4 || this.mode2 == 17)) {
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
                            if (item.tier != 0 && this.mode == 2 && tabIndex <= 3 && !this.equals(main.game.secondaryMenu)) {
                                nameFont = Fonts.highlight;
                            }

                            // A later attribute overrides an earlier one. The last type-72
                            // attribute sets the " [+n]" suffix. Type-41 values 1 to 4 pick fonts
                            // 0, 2, 8 and 7, and any other value keeps the current font.
                            if (item.attributes != null) {
                                for (int k = 0; k < item.attributes.length; k++) {
                                    if (item.attributes[k].type.id == 72) {
                                        suffix = " [+" + item.attributes[k].value + "]";
                                    }

                                    if (item.attributes[k].type.id == 41) {
                                        if (item.attributes[k].value == 1) {
                                            nameFont = fontByIndex(0);
                                        } else if (item.attributes[k].value == 2) {
                                            nameFont = fontByIndex(2);
                                        } else if (item.attributes[k].value == 3) {
                                            nameFont = fontByIndex(8);
                                        } else if (item.attributes[k].value == 4) {
                                            nameFont = fontByIndex(7);
                                        }
                                    }
                                }
                            }

                            nameFont.drawString(graphics, item.template.name + suffix, textX + 5, rowY + 1, 0);
                            String statText = "";
                            if (item.attributes != null && item.attributes.length > 0) {
                                // Only the first attribute is described here, and types 102 and
                                // 107 leave the stat line empty.
                                if (item.attributes[0] != null && item.attributes[0].type.id != 102 && item.attributes[0].type.id != 107) {
                                    statText = statText + item.attributes[0].describe();
                                }

                                Fonts statFont = Fonts.stat;
                                // Negative durability switches to negativeStat, except for
                                // category 5 templates.
                                if (item.durability < 0 && item.template.category != 5) {
                                    statFont = Fonts.negativeStat;
                                }

                                if (this.mode == 2 && item.attributes.length > 1 && item.tradeState != -1) {}

                                // Outside mode 2 the stat line always draws; in mode 2 it draws
                                // only while tradeState is 0 or 1 (or negative).
                                if (this.mode != 2 || this.mode == 2 && item.tradeState <= 1) {
                                    statFont.drawString(graphics, statText, textX + 5, rowY + 11, 0);
                                }
                            }

                            if (item.extraPrice > 0) {
                                BubbleRenderer.drawIcon(graphics, item.extraPriceIcon, textX + textWidth - 7, rowY + 9, 0, 3);
                                Fonts.info.drawString(graphics, MathUtil.format((long) item.extraPrice), textX + textWidth - 15, rowY + 1, 1);
                            }

                            // Outside mode 2, prices appear only for items with expiry 0. With
                            // both prices positive, gold sits on the first line and gems 11 px
                            // lower; otherwise the single price takes the first line.
                            if (item.goldPrice != 0 || item.gemPrice != 0) {
                                if (this.mode != 2 && item.expiry == 0L) {
                                    if (item.goldPrice > 0 && item.gemPrice > 0) {
                                        if (item.goldPrice > 0) {
                                            graphics.drawImage(arrowImage2, textX + textWidth - 7, rowY + 7, 3);
                                            Fonts.price.drawString(graphics, MathUtil.format((long) item.goldPrice),
                                                              textX + textWidth - 15, rowY + 1, 1);
                                        }

                                        if (item.gemPrice > 0) {
                                            graphics.drawImage(backgroundImage2, textX + textWidth - 7, rowY + 7 + 11, 3);
                                            Fonts.highlight.drawString(graphics, MathUtil.format((long) item.gemPrice), textX + textWidth - 15, rowY + 12, 1);
                                        }
                                    } else {
                                        if (item.goldPrice > 0) {
                                            graphics.drawImage(arrowImage2, textX + textWidth - 7, rowY + 7, 3);
                                            Fonts.price.drawString(graphics, MathUtil.format((long) item.goldPrice), textX + textWidth - 15, rowY + 1, 1);
                                        }

                                        if (item.gemPrice > 0) {
                                            graphics.drawImage(backgroundImage2, textX + textWidth - 7, rowY + 7, 3);
                                            Fonts.highlight.drawString(graphics, MathUtil.format((long) item.gemPrice), textX + textWidth - 15, rowY + 1, 1);
                                        }
                                    }
                                }

                                // In mode 2 on tabs 0 to 3, prices use the compact format. Each
                                // turns to the warning font when the player holds less gold or
                                // fewer gems than it asks.
                                if (this.mode == 2 && tabIndex <= 3 && !this.equals(main.game.secondaryMenu)) {
                                    Fonts priceFont;
                                    if (item.goldPrice > 0 && item.gemPrice > 0) {
                                        if (item.goldPrice > 0) {
                                            graphics.drawImage(arrowImage2, textX + textWidth - 7, rowY + 7, 3);
                                            priceFont = Fonts.price;

                                            if (Player.getPlayer().gold < item.goldPrice) {
                                                priceFont = Fonts.warning;
                                            }

                                            priceFont.drawString(graphics, MathUtil.formatCompact((long) item.goldPrice),
                                                              textX + textWidth - 15, rowY + 1, 1);
                                        }

                                        if (item.gemPrice > 0) {
                                            graphics.drawImage(backgroundImage2, textX + textWidth - 7, rowY + 7 + 11, 3);
                                            priceFont = Fonts.highlight;

                                            if (Player.getPlayer().gems < item.gemPrice) {
                                                priceFont = Fonts.warning;
                                            }

                                            priceFont.drawString(graphics, MathUtil.formatCompact((long) item.gemPrice), textX + textWidth - 15, rowY + 12, 1);
                                        }
                                    } else {
                                        if (item.goldPrice > 0) {
                                            graphics.drawImage(arrowImage2, textX + textWidth - 7, rowY + 7, 3);
                                            priceFont = Fonts.price;

                                            if (Player.getPlayer().gold < item.goldPrice) {
                                                priceFont = Fonts.warning;
                                            }

                                            priceFont.drawString(graphics, MathUtil.formatCompact((long) item.goldPrice),
                                                              textX + textWidth - 15, rowY + 1, 1);
                                        }

                                        if (item.gemPrice > 0) {
                                            graphics.drawImage(backgroundImage2, textX + textWidth - 7, rowY + 7, 3);
                                            priceFont = Fonts.highlight;

                                            if (Player.getPlayer().gems < item.gemPrice) {
                                                priceFont = Fonts.warning;
                                            }

                                            priceFont.drawString(graphics, MathUtil.formatCompact((long) item.gemPrice), textX + textWidth - 15, rowY + 1, 1);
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
                            if (item.isNew && main.game.tick % 10 > 5) {
                                graphics.drawImage(cursorImage, iconX + 12, rowY + 19, 3);
                            }
                        }

                        // tradeState 1 and 2 each get a label plus one price. Gold is shown unless
                        // it is -1, and the gem price is used only when gold is -1.
                        if (this.mode == 2 && (this.equals(main.game.secondaryMenu) || tabIndex == 4) && item.tradeState != 0) {
                            if (item.tradeState == 1) {
                                Fonts.status.drawString(graphics, Strings.tradeOfferedLabel, textX + textWidth - 5, rowY + 1, 1);
                                if (item.goldPrice != -1) {
                                    graphics.drawImage(arrowImage2, textX + textWidth - 7, rowY + 19, 3);
                                    Fonts.price.drawString(graphics, MathUtil.formatCompact((long) item.goldPrice), textX + textWidth - 15, rowY + 13, 1);
                                } else if (item.gemPrice != -1) {
                                    graphics.drawImage(iconImage, textX + textWidth - 7, rowY + 17, 3);
                                    Fonts.warning.drawString(graphics, MathUtil.formatCompact((long) item.gemPrice), textX + textWidth - 15, rowY + 11, 1);
                                }
                            } else if (item.tradeState == 2) {
                                Fonts.info.drawString(graphics, Strings.tradeAcceptedLabel, textX + textWidth - 5, rowY + 1, 1);
                                if (item.goldPrice != -1) {
                                    graphics.drawImage(arrowImage2, textX + textWidth - 7, rowY + 17, 3);
                                    Fonts.price.drawString(graphics, MathUtil.formatCompact((long) item.goldPrice), textX + textWidth - 15, rowY + 11, 1);
                                } else if (item.gemPrice != -1) {
                                    graphics.drawImage(iconImage, textX + textWidth - 7, rowY + 17, 3);
                                    Fonts.warning.drawString(graphics, MathUtil.formatCompact((long) item.gemPrice), textX + textWidth - 15, rowY + 11, 1);
                                }
                            }
                        }

                        // Progress markers read by the catch block below.
                        this.bannerTimer = 7;
                    }
                }

                this.bannerTimer = 8;
                this.drawScrollArrows(graphics);
                this.bannerTimer = 9;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("tt >>:" + this.bannerTimer);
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
    private void drawEntries(GameGraphics graphics) {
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
                    for (int attr = 0; attr < item.attributes.length; attr++) {
                        // Only positive type-72 values tint. A -1 from colorForIndex keeps the
                        // default box colour, and the last matching attribute wins.
                        if (item.attributes[attr].type.id == 72) {
                            if (item.attributes[attr].value > 0) {
                                byte level = iconForType(item.attributes[attr].value);
                                if (colorForIndex(level) != -1) {
                                    graphics.setColor(colorForIndex(level));
                                }
                            }
                        }
                    }
                }
                graphics.fillRect(iconX, iconY, 34, iconHeight);
                // Equipped items are repainted with a fixed colour when the active menu's mode2 is
                // 12, covering any upgrade tint.
                if (item != null && item.equipped && main.game.activeMenu.mode2 == 12) {
                    graphics.setColor(row == this.selectedIndex ? 7040779 : 6047789);
                    graphics.fillRect(iconX, iconY, 34, iconHeight);
                }

                // A null slot among the items leaves just the empty boxes.
                if (item == null) {
                    if (!isItem) {
                        Skill skill = skills[skillIndex];
                        graphics.drawImage(GameScreen.backgroundImage2, iconX + 17, iconY + iconHeight / 2, 3);
                        // A skill without info shows only its title, with the icon of akSlots[98]
                        // variant 0.
                        if (skill.info != null) {
                            Fonts.stat.drawString(graphics, skill.info.name, textX + 5, rowY + 1, 0);
                            Fonts.normal.drawString(graphics, Strings.levelLabel + ": " + skill.level, textX + 5, rowY + 11, 0);
                            BubbleRenderer.drawIcon(graphics, skill.info.iconId, iconX + 17, iconY + iconHeight / 2, 0, 3);
                        } else {
                            Fonts.normal.drawString(graphics, skill.title, textX + 5, rowY + 5, 0);
                            BubbleRenderer.drawIcon(graphics, GameScreen.akSlots[98].variants[0].iconId, iconX + 17, iconY + iconHeight / 2, 0, 3);
                        }
                    }
                } else {
                    String suffix = "";
                    Fonts nameFont = Fonts.normal;
                    if (item.attributes != null) {
                        for (int k = 0; k < item.attributes.length; k++) {
                            if (item.attributes[k].type.id == 72) {
                                suffix = " [+" + item.attributes[k].value + "]";
                            }

                            if (item.attributes[k].type.id == 41) {
                                if (item.attributes[k].value == 1) {
                                    nameFont = fontByIndex(0);
                                } else if (item.attributes[k].value == 2) {
                                    nameFont = fontByIndex(2);
                                } else if (item.attributes[k].value == 3) {
                                    nameFont = fontByIndex(8);
                                } else if (item.attributes[k].value == 4) {
                                    nameFont = fontByIndex(7);
                                }
                            }
                        }
                    }

                    nameFont.drawString(graphics, item.template.name + suffix, textX + 5, rowY + 1, 0);
                    String statText = "";
                    if (item.attributes != null) {
                        if (item.attributes.length > 0 && item.attributes[0] != null && item.attributes[0].type.id != 102
                                && item.attributes[0].type.id != 107) {
                            statText = statText + item.attributes[0].describe();
                        }

                        Fonts statFont = Fonts.stat;
                        if (item.durability < 0 && item.template.category != 5) {
                            statFont = Fonts.negativeStat;
                        }

                        // Only the second attribute is appended, so the stat line holds at most
                        // two descriptions joined by a comma.
                        if (item.attributes.length > 1) {
                            for (int k = 1; k < 2; ++k) {
                                if (item.attributes[k] != null && item.attributes[k].type.id != 102
                                        && item.attributes[k].type.id != 107) {
                                    statText = statText + "," + item.attributes[k].describe();
                                }
                            }
                        }

                        statFont.drawString(graphics, statText, textX + 5, rowY + 11, 0);
                    }
                    BubbleRenderer.drawIcon(graphics, item.template.iconId, iconX + 17, iconY + iconHeight / 2, 0, 3);
                    if(item.attributes != null) {
                    	// All bubbles are drawn before any wave, so waves always layer over
                    	// bubbles.
                    	for (int k = 0; k < item.attributes.length; k++) {
                    		drawBubble(graphics, item.attributes[k].type.id, iconX, iconY, iconHeight);
                    	}
                    	
                    	for (int k = 0; k < item.attributes.length; k++) {
                    		drawWave(graphics, item.attributes[k].type.id, item.attributes[k].value, iconX, iconY, iconHeight);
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
        if (this.scrollY > 24 && this.itemCount > 0 || this.equals(main.game.activeMenu) && this.mode == 2 && this.itemCounts[tabIndex] > 1) {
        	// This is the 9x6 region at the top-left of Mob.defaultHealthBar drawn with transform
        	// 1, a vertical flip, so the two arrows mirror each other. It sits 3 px inside the
        	// right edge, at originX + panelWidth - 12.
        	graphics.drawRegion(Mob.defaultHealthBar, 0, 0, 9, 6, 1, this.originX + this.panelWidth - 9 - 3, originY + 3, 0);
        }

        // The down arrow follows the same rules, but tests scrollY against maxScroll instead of
        // 24.
        if (this.scrollY < this.maxScroll && this.itemCount > 0 || this.equals(main.game.activeMenu) && this.mode == 2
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

        for (int index = 0; index < categoryNames2.length; index++) {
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
                Fonts.menu.drawString(graphics, categoryNames2[index], this.originX + this.panelWidth / 2, rowY + 6, 2);
                // The mail category blinks on ticks 11 to 19 of every 20 while any entry is
                // unseen. The scan stops at the first unseen entry.
                if (categoryNames2[index].equals(Strings.mailCategory)) {
                    // blink a marker while any entry is still unseen
                    for (int k = 0; k < entryList2.size(); k++) {
                        ItemInfo entry;
                        if (!(entry = (ItemInfo) entryList2.elementAt(k)).visible) {
                            if (main.game.tick % 20 > 10) {
                                graphics.drawImage(cursorImage, rowX + 10, rowY + 10, 3);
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
     * One button per entry in entryList2. Each unseen entry blinks its own marker on ticks 11 to
     * 19 of every 20.
     */
    private void drawEntryList(GameGraphics graphics) {
        graphics.setClip(this.originX, originY, this.panelWidth, this.panelHeight);
        graphics.translate(0, -this.scrollY);

        for (int index = 0; index < entryList2.size(); index++) {
            ItemInfo entry = (ItemInfo) entryList2.elementAt(index);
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
                if (!entry.visible && main.game.tick % 20 > 10) {
                    graphics.drawImage(cursorImage, rowX + 10, rowY + 10, 3);
                }
            }
        }

        this.drawScrollArrows(graphics);
    }
}
