package unnamed;

import javax.microedition.lcdui.Image;
import main.Game;

public final class MenuScreen implements Updatable, Listener {
    public int mode;
    private int entryHeight;
    private int margin;
    private int itemWidth;
    public int scrollY;
    public int screen;

    public static Image rightScrollArrow;

    /**
     * Background map image
     */
    private static Image mapImage = ImageLoader2.load("/img/map" + GameConstants.mapId + ".png");

    public InventoryPanel background;
    public ItemList text = new ItemList("");
    private boolean expanded;
    private boolean loaded;

    public static String questTitle;
    public static short icon;
    public static Image scheduleIcon;

    private MenuButton button = new MenuButton(Strings.buttonLabel, 0);

    public int section;
    public String[][] categoryValues;
    public String[] star;
    public String[] scrollX;
    public int[] internalScroll;
    public int[] scrollI2;
    public int itemCount;
    private static int[] sectionAnchor;
    private static int[] sectionHeight;
    private PlayerSlot bundle;
    public ListEntry[] gridCells;

    public ItemList textLines;
    public ItemList cards;
    private ItemList log = new ItemList("");

    public int lineIndex;
    public int sectionY;
    public int paragraphIndex;
    public int sectionH;
    public int selected;
    private int focus;
    private static long[] proficiency;
    private int[] barColor = new int[]{43520, 14743570, 14155776};
    public boolean showText;
    private int auxState;
    private int auxValue;


    private void drawStats(GameGraphics g) {
        g.setColor(0xff0000);
        g.setClip(this.lineIndex, sectionY, paragraphIndex, sectionH);

        g.translate(0, -this.scrollY);
        int length = Player.getInstance().skillBook.skills.length;
        // five fixed upgrade rows, the quest row, then one row per skill
        for (int i = 0; i < length + 6; ++i) {

            int rowX = lineIndex + 0x1e, rowY = this.sectionY + i * this.entryHeight;
            int rowWidth = paragraphIndex - 0x1e;
            int rowHeight = entryHeight - 1;

            int iconX = lineIndex;
            int iconY = this.sectionY + i * this.entryHeight;

            if (rowY - this.scrollY <= this.sectionY + sectionH && rowY - this.scrollY >= this.sectionY - this.entryHeight) {

                g.setColor(i == this.selected ? 0xf9ff4a : 0xe7dfd2);
                if (i == 5) {
                    g.setColor(i == this.selected ? 0xfffb84 : 0xffd084);
                }
                g.fillRect(rowX, rowY, rowWidth, rowHeight);

                g.drawImage(GameScreen.backgroundImage2, iconX, iconY, 0);

                if (i == 0) {
                    BubbleRenderer.drawIcon(g, 567, iconX + 4, iconY + 4, 0, 0);
                    String label = Strings.firstUpgradeName + " " + Strings.levelLabel + ": " + TimeFormat.format((long) Player.getInstance().firstUpgradeLevel);
                    Fonts.titleFont.drawString(g, label, rowX + 5, rowY + 3, 0);

                    Fonts.bodyFont.drawString(g, TimeFormat.format(Player.getInstance().firstUpgradeLevel + 1000) + " " + Strings.currencyName + ": " + Strings.requirementLabel + " " +
                            Player.getInstance().firstUpgradeRequirement, rowX + 5, rowY + 15, 0);
                }

                if (i == 1) {
                    BubbleRenderer.drawIcon(g, 569, iconX + 4, iconY + 4, 0, 0);
                    String label = Strings.secondUpgradeName + " " + Strings.levelLabel + ": " + TimeFormat.format((long) Player.getInstance().secondUpgradeLevel);
                    Fonts.titleFont.drawString(g, label, rowX + 5, rowY + 3, 0);

                    Fonts.bodyFont.drawString(g, TimeFormat.format(Player.getInstance().secondUpgradeLevel + 1000) + " " + Strings.currencyName + ": " + Strings.requirementLabel + " " +
                            Player.getInstance().secondUpgradeRequirement, rowX + 5, rowY + 15, 0);
                }
                if (i == 2) {
                    BubbleRenderer.drawIcon(g, 568, iconX + 4, iconY + 4, 0, 0);
                    String label = Strings.thirdUpgradeName + " " + Strings.levelLabel + ": " + TimeFormat.format((long) Player.getInstance().thirdUpgradeLevel);
                    Fonts.titleFont.drawString(g, label, rowX + 5, rowY + 3, 0);

                    Fonts.bodyFont.drawString(g, TimeFormat.format(Player.getInstance().thirdUpgradeLevel * 100) + " " + Strings.currencyName + ": " + Strings.requirementLabel +
                            " " + Player.getInstance().thirdUpgradeRequirement, rowX + 5, rowY + 15, 0);
                }
                if (i == 3) {
                    BubbleRenderer.drawIcon(g, 721, iconX + 4, iconY + 4, 0, 0);
                    String label = Strings.fourthUpgradeName + " " + Strings.levelLabel + ": " + TimeFormat.format((long) Player.getInstance().fourthUpgradeLevel);
                    Fonts.titleFont.drawString(g, label, rowX + 5, rowY + 3, 0);

                    Fonts.bodyFont.drawString(g, TimeFormat.format(500000 + Player.getInstance().fourthUpgradeLevel * 100000) + " " + Strings.currencyName + ": " + Strings.requirementLabel +
                            " " + Player.getInstance().fourthUpgradeRequirement, rowX + 5, rowY + 15, 0);

                }
                if (i == 4) {
                    BubbleRenderer.drawIcon(g, 719, iconX + 4, iconY + 4, 0, 0);

                    String label = Strings.fifthUpgradeName + " " + Strings.levelLabel + ": " + Player.getInstance().fifthUpgradeLevel + "%";
                    int t = 0;
                    // the cost table ends at its last entry
                    if ((t = Player.getInstance().fifthUpgradeLevel) > proficiency.length - 1) {
                        t = proficiency.length - 1;
                    }
                    long l = proficiency[t];
                    Fonts.titleFont.drawString(g, label, rowX + 5, rowY + 3, 0);

                    Fonts.bodyFont.drawString(g, MathUtil.formatAmount(l) + " " + Strings.currencyName + ": "
                            + Strings.requirementLabel + " " +
                            Player.getInstance().fifthUpgradeRequirement, rowX + 5, rowY + 15, 0);

                }

                if (i == 5) {
                    if (MenuScreen.questTitle != null) {
                        BubbleRenderer.drawIcon(g, MenuScreen.icon, iconX + 4, iconY + 4, 0, 0);

                        String[] t = Fonts.mediumFont.wrap(MenuScreen.questTitle, 120);
                        for (int k = 0; k < t.length; ++k) {
                            Fonts.bodyFont.drawString(g, t[k], rowX + 5, rowY + 3 + 0xc * k, 0);
                        }
                    } else {
                        Fonts.bodyFont.drawString(g, "", rowX + 5, rowY + 9, 0);
                    }
                }

                if (i >= 6) {
                    ItemFilter skill = Player.getInstance().skillBook.skills[i - 6];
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
        g.setClip(this.lineIndex, this.sectionY, paragraphIndex, sectionH);

        g.translate(0, -this.scrollY);
        for (int i = 0; i < this.star.length; ++i) {

            int rowY = this.sectionY + i * this.entryHeight;

            if (rowY - this.scrollY <= this.sectionY + sectionH && rowY - this.scrollY >= this.sectionY - this.entryHeight) {

                g.setColor(i == this.selected ? 0xf9ff4a : 0xe7dfd2);
                g.fillRect(this.lineIndex, rowY, paragraphIndex, this.entryHeight - 1);

                Fonts.titleFont.drawString(g, this.star[i], 5, rowY + 1, 0);
                Fonts.smallFont.drawString(g, this.scrollX[i], 5, rowY + 11, 0);
            }
        }

        this.drawScrollArrows(g);
    }

    private void drawCellPairs(GameGraphics g) {

        g.setColor(0xff0000);
        g.setClip(this.lineIndex, this.sectionY, paragraphIndex, sectionH);

        g.translate(0, -this.scrollY);
        String[] names = RechargeData.packageNames;
        String[] prices = RechargeData.packagePrices;

        for (int i = 0; i < prices.length; ++i) {
            int ix = this.lineIndex;
            int iy = this.sectionY + i * this.entryHeight;
            int iw = paragraphIndex;
            int ih = this.entryHeight - 1;
            int ixx = this.lineIndex;

            if (iy - this.scrollY <= this.sectionY + sectionH && iy - this.scrollY >= this.sectionY - this.entryHeight) {

                g.setColor(i == this.selected ? 0xf9ff4a : 0xe7dfd2);
                g.drawBox(ix, iy, iw, ih);

                Fonts.smallFont.drawString(g, names[i], ixx + 5, iy + 6, 0);
                Fonts.smallFont.drawString(g, prices[i], ix + iw - 2, iy + 6, 1);
            }
        }

        this.drawScrollArrows(g);
    }

    private void drawRanks(GameGraphics g) {

        g.setColor(0xff0000);
        g.setClip(this.lineIndex, this.sectionY, paragraphIndex, sectionH);

        g.translate(0, -this.scrollY);

        int[] ids = GameScreen.getInstance().itemIds;
        int[] level = GameScreen.getInstance().itemLevels;


        for (int i = 0; i < level.length; ++i) {
            int ix = this.lineIndex + 36;
            int iy = this.sectionY + i * this.entryHeight;
            int iw = paragraphIndex - 36;
            int ih = this.entryHeight - 1;
            int ixx = this.lineIndex;
            int iyy = this.sectionY + i * this.entryHeight;
            int ihh = this.sectionY + i * this.entryHeight;
            int ihhh = this.entryHeight - 1;

            if (iy - this.scrollY <= this.sectionY + sectionH && iy - this.scrollY >= this.sectionY - this.entryHeight) {

                g.setColor(i == this.selected ? 0xf9ff4a : 0xe7dfd2);

                g.drawBox(ix, iy, iw, ih);

                g.setColor(this.barColor[level[i]]);
                g.drawBox(ixx, iyy, 34, ihh + ihhh - iyy);

                if (ids[i] != -1) {

                    if (level[i] != 1) {
                        Fonts.numberFont.drawString(g, String.valueOf(ids[i]), ixx + 17, iy + 6, 2);
                    } else {
                        Fonts.smallFont.drawString(g, String.valueOf(ids[i]), ixx + 17, iy + 6, 2);

                    }

                    Fonts.bodyFont.drawString(g,
                            GameScreen.getInstance().itemCounts[i] + "/" +
                                    GameScreen.getInstance().itemSlots[i], ix + 5, iy + 6, 0);

                }

                if (null != GameScreen.getInstance().itemNames[i]) {
                    Fonts.smallFont.drawString(g,
                            GameScreen.getInstance().itemNames[i] + "(Top " + GameScreen.getInstance().itemValues[i] + ")",
                            ix + iw - 2, iy + 1, 1);

                    Fonts.smallFont.drawString(g,
                            GameScreen.getInstance().descriptions[i] +
                                    "(Top " + GameScreen.getInstance().itemExtras[i] + ")", ix + iw - 2, iy + 11, 1);
                }
            }
        }

        this.drawScrollArrows(g);
    }


    private void drawTimeline(GameGraphics g) {
        g.setClip(this.lineIndex, this.sectionY, paragraphIndex, sectionH);

        g.translate(0, -this.scrollY);

        g.setColor(0);

        if (this.itemCount != 0) {

            // 总共可以显示的行数
            int linesPerPage = this.sectionH / 24 + 1;
            int slen = this.scrollY / 24;
            int elen = (this.scrollY + sectionH) / 24 + 1;
            if (elen < linesPerPage) elen = linesPerPage;
            if (elen > this.itemCount) elen = this.itemCount;
            if (slen >= elen) slen = elen - 1;
            if (slen < 0) slen = 0;

            for (int i = slen; i < elen; ++i) {

                int iconX = this.lineIndex;
                int iconY = this.sectionY + i * this.entryHeight;
                int iconHeight = this.entryHeight - 1;

                int rowX = this.lineIndex + 24;
                int rowY = this.sectionY + i * this.entryHeight;
                int rowWidth = paragraphIndex - 24;
                int rowHeight = this.entryHeight - 1;

                g.setColor(i == this.selected ? 0xf9ff4a : 0xe7dfd2);
                g.drawBox(rowX, rowY, rowWidth, rowHeight);

                g.setColor(i == this.selected ? 0x919600 : 0x987b55);
                g.drawBox(iconX, iconY, 24, iconHeight);

                BubbleRenderer.drawIcon(g, Player.getInstance().entryIcons[this.section][i], iconX + 12, iconY + iconHeight / 2, 0, 3);

                String[] lines = Fonts.smallFont.wrap(Player.getInstance().entryTexts[this.section][i], 140);
                for (int k = 0; k < lines.length; ++k) {
                    Fonts.smallFont.drawString(g, lines[k], rowX + 5, rowY + 1 + k * 11, 0);
                }
            }

            this.drawScrollArrows(g);
        }
    }

    private void drawBuildings(GameGraphics g) {

        g.setColor(0xff0000);
        g.setClip(this.lineIndex, this.sectionY, paragraphIndex, sectionH);
        g.translate(0, -this.scrollY);

        try {

            Item[] items = Player.getInstance().items;
            itemCount = this.computePages(items.length);

            // one tab per page of 20 items
            int columnCount = items.length / 20 + (items.length % 20 > 0 ? 1 : 0);
            this.itemWidth = paragraphIndex / columnCount;

            for (int i = 0; i < this.itemCount; ++i) {

                int rowX = this.lineIndex + 36;
                int rowY = this.sectionY + i * this.entryHeight;
                int rowWidth = paragraphIndex - 36;
                int rowHeight = this.entryHeight - 1;

                int iconX = this.lineIndex;
                int iconY = this.sectionY + i * this.entryHeight;
                int iconHeight = this.entryHeight - 1;

                if (rowY - this.scrollY <= this.sectionY + sectionH && rowY - this.scrollY >= this.sectionY - this.entryHeight) {

                    if (i == 0) {

                        for (int x = 0; x < columnCount; ++x) {
                            int ry = 0;
                            // the focused tab bobs while the tab row is selected
                            if (x == this.focus && this.selected == 0) {
                                ry = (Game.frameCount % 10 >= 7 ? 0 : -1);
                            }

                            g.setColor(x == this.focus ? 0xf9ff4a : 0xefece7);
                            g.fillRect(this.lineIndex + x * this.itemWidth, rowY + 9 + ry, this.itemWidth - 1, 0xe);
                            Fonts.smallFont.drawString(g, x + "", this.lineIndex + x * this.itemWidth + this.itemWidth / 2, this.sectionY + 11 + ry, 2);
                        }
                    } else {

                        g.setColor(i == this.selected ? 0xf9ff4a : 0xe7dfd2);
                        g.fillRect(rowX, rowY, rowWidth, rowHeight);

                        g.setColor(i == this.selected ? 0x919600 : 0x987b55);

                        Item item = items[slotIndex(i, this.focus)];
                        if (null != item) {
                            for (int j = 0; j < item.attributes.length; ++j) {
                                if (item.attributes[j].kind.id == 72) {

                                    if (item.attributes[j].value > 0) {
                                        byte ie = iconForType(item.attributes[j].value);
                                        if (colorForIndex(ie) != -1) {
                                            g.setColor(colorForIndex(ie));
                                        }
                                    }
                                }
                            }

                        }

                        g.drawBox(iconX, iconY, 34, iconHeight);
                        if (null != item) {

                            String label = "";
                            Fonts font = Fonts.bodyFont;
                            if (null != item.attributes) {
                                for (int j = 0; j < item.attributes.length; ++j) {
                                    if (item.attributes[j].kind.id == 72) {
                                        label = " [+" + item.attributes[j].describe() + "]";
                                    }
                                    if (item.attributes[j].kind.id == 41) {
                                        if (item.attributes[j].value == 1) {
                                            font = fontByIndex(0);
                                        } else if (item.attributes[j].value == 2) {
                                            font = fontByIndex(2);
                                        } else if (item.attributes[j].value == 3) {
                                            font = fontByIndex(8);
                                        } else if (item.attributes[j].value == 4) {
                                            font = fontByIndex(7);
                                        }
                                    }
                                }
                            }
                            font.drawString(g, item.template.name + label, rowX + 5, rowY + 1, 0);
                            String details = "";
                            if (null != item.attributes) {
                                if (item.attributes.length > 0) {
                                    if (null != item.attributes[0]) {
                                        details += item.attributes[0].describe();
                                    }

                                }

                                Fonts detailFont = Fonts.valueFont;
                                if (item.durability < 0 && item.template.category != 5) {
                                    detailFont = Fonts.alertFont;
                                }

                                if (item.attributes.length > 1) {
                                    for (int j = 1; j < item.attributes.length; ++j) {
                                        if (null != item.attributes[j] && item.attributes[j].kind.id != 102 && item.attributes[j].kind.id != 107) {
                                            details += "," + item.attributes[j].describe();
                                        }
                                    }
                                }
                                detailFont.drawString(g, details, rowX + 5, rowY + 11, 0);
                            }

                            BubbleRenderer.drawIcon(g, item.template.icon, iconX + 17, iconY + iconHeight / 2, 0, 3);

                            if (null != item.attributes) {
                                for (int j = 0; j < item.attributes.length; ++j) {
                                    this.drawBubble(g, item.attributes[j].kind.id, iconX, iconY, iconHeight);
                                }

                                for (int j = 0; j < item.attributes.length; ++j) {
                                    this.drawWave(g, item.attributes[j].kind.id, item.attributes[j].value, iconX, iconY, iconHeight);
                                }
                            }

                            if (item.count > 1) {
                                Fonts.numberFont.drawString(g, item.count + "", iconX + 34, iconY + iconHeight - Fonts.numberFont.getHeight(), 1);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }

        this.drawScrollArrows(g);
    }


    private Card getSelectedItem() {
        if (this.selected < 2) {
            return null;
        } else if (this.selected > (null != this.textLines ? this.textLines.size() : this.cards.size()) + 1) {
            return null;
        } else {
            return null != this.textLines ? (Card) this.textLines.elementAt(this.selected - 2) : (Card) this.cards.elementAt(this.selected - 2);
        }
    }

    private PlayerSlot getSelectedEntry() {
        if (this.selected < 2) {
            return null;
        } else if (this.selected > PlayerSlot.slots.size() + 1) {
            return null;
        } else {
            return (PlayerSlot) PlayerSlot.slots.elementAt(this.selected - 2);
        }
    }

    private ListEntry getSelectedSlot() {
        if (this.selected < 2) {
            return null;
        } else if (this.selected > gridCells.length + 1) {
            return null;
        } else {
            return gridCells[this.selected - 2];
        }
    }

    private void drawEquipment(GameGraphics g) {
        g.setClip(this.lineIndex, this.sectionY, paragraphIndex, sectionH);
        g.translate(0, -this.scrollY);

        g.setColor(0);


        if (this.log.size() == 0) {
            String emptyText = Strings.emptyListText;
            int textX = this.lineIndex + paragraphIndex / 2;
            int textY = this.sectionY + sectionH / 2 - Fonts.mediumFont.getHeight() / 2;
            textY += 24;

            Fonts.bodyFont.drawString(g, emptyText, textX, textY, 2);
        }

        for (int i = 0; i < this.itemCount; ++i) {


            int iconX = this.lineIndex;
            int iconY = this.sectionY + i * this.entryHeight;
            int iconHeight = this.entryHeight - 1;

            int rowX = this.lineIndex + 0x18;
            int rowY = this.sectionY + i * this.entryHeight;
            int rowWidth = paragraphIndex - 0x18;
            int rowHeight = this.entryHeight - 1;

            // the first row is the toggle button
            if (i == 0) {

                g.setColor(0xe7dfd2);
                g.drawBox(iconX, iconY, paragraphIndex, iconHeight);

                g.drawImage(i == this.selected ? GameScreen.imgBtnFocus1 : GameScreen.imgBtn, this.lineIndex + paragraphIndex - 5, iconY + 2, Anchor.right);


                (i == this.selected ? Fonts.highlightFont : Fonts.buttonFont).drawString(g, this.showText ? Strings.buttonTextOn : Strings.buttonTextOff,
                        this.lineIndex + paragraphIndex - 0x16, iconY + 7, 2);

                Fonts.smallFont.drawString(g, this.showText ? Strings.descriptionOn : Strings.descriptionOff, this.lineIndex + 5, iconY + iconHeight / 2 - 4, 0);

            } else {
                g.setColor(i == this.selected ? 0xf9ff4a : 0xe7dfd2);
                g.drawBox(rowX, rowY, rowWidth, rowHeight);

                g.setColor(i == this.selected ? 0x919600 : 0x987b55);
                g.drawBox(iconX, iconY, 24, iconHeight);

                Speech log = (Speech) this.log.elementAt(i - 1);

                if (log.owner.portraitIcon != (-1)) {
                    BubbleRenderer.drawIcon(g, log.owner.portraitIcon, iconX, iconY, 0, 0);
                } else {
                    DataStore sts = GameScreen.effects[log.owner.effectIndex];
                    BubbleRenderer.drawIcon(g, sts.frames[Player.partIndices[0][0][0]].icon,
                            iconX + sts.frames[Player.partIndices[0][0][0]].offsetX,
                            iconY + sts.frames[Player.partIndices[0][0][0]].offsetY, 0, 0);
                }
                g.setClip(this.lineIndex, this.sectionY + this.scrollY, paragraphIndex, sectionH);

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

}
