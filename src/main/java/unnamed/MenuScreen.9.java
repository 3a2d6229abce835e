package unnamed;

import javax.microedition.lcdui.Image;

import main.Game;

/**
 * Paints the scrollable list panels of a menu. Each painter clips to the panel rectangle first and
 * then translates by the scroll offset, so the clip stays in screen space while rows use content
 * coordinates. Rows are rowHeight tall, with a 1 px gap left by the height - 1 fills.
 */
public final class MenuScreen implements Updatable, Listener {

    // Pixel dimensions for list rows and columns.
    private int rowHeight;
    private int columnWidth;
    public int scrollY;
    public int scrollX;

    
    public ItemList titleText = new ItemList("");
    public static String titleText2; 
    public static short cursorIconId;
    public static Image iconImage;

    public String[][] tabNames;
    public int itemCount;

    private static int[] costTable;
    public ListEntry[] cityGrid;

    public ItemList headerText;
    public ItemList entries;
    public ItemList entryList = new ItemList("");

    public ItemList buyItems = new ItemList("");

    public ItemList inviteEntries = new ItemList("");
    public ItemList bagItems = new ItemList("");

    public int originX;
    public int originY;
    public int panelWidth;
    public int panelHeight;
    public int selectedIndex;
    /**
     * Index of the focused column in the selected row: a tab in row 0, or a choice button in a
     * slot row.
     */
    private int hoverX;
    public boolean canAct;
    public boolean isPressed;
    public boolean isCategoryMenu;


    /**
     * A value of 1 puts focus on the action button row of the recipe list.
     */
    private int hoverState = -1;
    private String[][] optionLabels = {Strings.optionGroupA, Strings.optionGroupB};
    private String footerText = "";
    public String statusText = "";
    private int effectDuration;
    public String[] emptyMessage;
    private boolean busy2;
    private int animFrame;
    private int animTime;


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
                    Fonts.fontTitle.drawString(g2, item.template.title, iconX + 5, labelY + 1, 0);
                    String bonusDesc = "";
                    if (item.modifiers != null && item.modifiers.length > 0) {
                        // Only the first modifier is described, and template ids 102 and 107 are
                        // left out. The detail line and gold bubble are drawn only when the item
                        // has at least one modifier.
                        if (item.modifiers[0] != null && item.modifiers[0].template.id != 102 && item.modifiers[0].template.id != 107) {
                            bonusDesc = String.valueOf(String.valueOf(bonusDesc)) + item.modifiers[0].describe();
                        }
                        Fonts.fontDetail.drawString(g2, bonusDesc, iconX + 5, labelY + 11, 0);
                        BubbleRenderer.draw(g2, item.template.goldValue, highlightX + 12, highlightY + highlightHeight / 2, 0, 3);
                    }
                }
            }
        }
        drawScrollArrows(g2);
    }

    private void paintBuyList(GameGraphics g2) {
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
            if ((speech = (Speech) this.inviteEntries.elementAt(i)).owner.iconId != -1) {
                BubbleRenderer.draw(g2, speech.owner.iconId, highlightX, highlightY, 0, 0);
            } else {
                final DataStore effectSprite;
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

    private void paintSellList(GameGraphics g2) {
        g2.setClip(this.originX, this.originY, this.panelWidth, this.panelHeight);
        g2.translate(0, - this.scrollY);
        g2.setColor(0);
        if (this.itemCount == 0) {
            Fonts.fontTitle.drawString(g2, Strings.emptyListText, this.originX + this.panelWidth / 2, this.originY + this.panelHeight / 2 - Fonts.fontSmall.getHeight() / 2, 2);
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
            if ((speech = (Speech) this.buyItems.elementAt(i)).owner.iconId != -1) {
                BubbleRenderer.draw(g2, speech.owner.iconId, highlightX, highlightY, 0, 0);
            } else {
                final DataStore effectSprite;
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
            // Despite its name, this value is a horizontal start. It centres all tab columns in
            // the panel. Example: originX 0, panelWidth 176, two label groups, columnWidth 60
            // gives 88 - 60 = 28, so the tabs start at x 28 and 88.
            final int tabRowY = this.originX + this.panelWidth / 2 - this.optionLabels.length * this.columnWidth / 2;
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
            	int j = this.originX;
            	int k = this.originY + i * this.rowHeight;
            	int l = this.rowHeight - 1;
            	int centerY = this.originX + 24;
            	int y = this.originY + i * this.rowHeight;
            	int widthbtn = this.panelWidth - 24;
            	int heightbtn = this.rowHeight - 1;
                if (y - this.scrollY <= this.originY + this.panelHeight && y - this.scrollY >= this.originY - this.rowHeight) {
                    if (i == 0) {
                        for (int q = 0; q < this.optionLabels.length; ++q) {
                            // A tab is highlighted only when row 0 is the selected row and hoverX
                            // equals that tab's index.
                            g2.setColor((q == this.hoverX && i == this.selectedIndex) ? 16383818 : 15723751);
                            g2.fillRect(tabRowY + q * this.columnWidth, y, this.columnWidth - 1, 23);
                            for (int x = 0; x < this.optionLabels[q].length; ++x) {
                                // Tab label lines are laid out from originY, 11 px apart. This
                                // matches row 0, whose y equals originY.
                                Fonts.fontDim.drawString(g2, this.optionLabels[q][x], tabRowY + q * this.columnWidth + this.columnWidth / 2, this.originY + x * 11, 2);
                            }
                        }
                    } else if (i == 1) {
                        g2.setColor((i == this.selectedIndex) ? 16383818 : 15196114);
                        g2.fillRect(this.originX, y, this.panelWidth, heightbtn);
                        if (this.footerText != null) {
                            Fonts.fontBold.drawString(g2, this.footerText, this.originX + this.panelWidth / 2, y + 6, 2);
                        }
                    } else if (this.canAct) {
                        if (this.cityGrid != null && this.cityGrid.length != 0) {
                            g2.setColor((i == this.selectedIndex) ? 16383818 : 15196114);
                            g2.fillRect(centerY, y, widthbtn, heightbtn);
                            g2.setColor((i == this.selectedIndex) ? 9541120 : 9993045);
                            g2.fillRect(j, k, 24, l);
                            // The icon is drawn only when the table already knows this id and its
                            // iconIds is non-null, using the first icon.
                            if (Table.hasEntry(this.cityGrid[i - 2].id)) {
                                if (Table.findEntry((short) this.cityGrid[i - 2].id).iconIds != null) {
                                    BubbleRenderer.draw(g2, Table.findEntry((short) this.cityGrid[i - 2].id).iconIds[0], j + 12, k + l / 2, Anchor.anchorMiddle);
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
                            final String label = (this.cityGrid[i - 2].name.length() > 17) ? (String.valueOf(this.cityGrid[i - 2].name.substring(0, 17)) + "...") : this.cityGrid[i - 2].name;
                            
                            Fonts.fontAccent.drawString(g2, label, centerY + 5, y, 0);
                            Fonts.fontDetail.drawString(g2, this.cityGrid[i - 2].description, centerY + 5, y + 11, 0);
                            Fonts.fontTitle.drawString(g2, String.valueOf(this.cityGrid[i - 2].current) + "/" + this.cityGrid[i - 2].max, centerY + widthbtn - 5, y, 1);
                        }
                    } else if (this.isCategoryMenu) {
                        g2.setColor((i == this.selectedIndex) ? 16383818 : 15196114);
                        g2.fillRect(centerY, y, widthbtn, heightbtn);
                        g2.setColor((i == this.selectedIndex) ? 9541120 : 9993045);
                        g2.fillRect(j, k, 24, l);
                        final Card wallProgram;
                        // Cards come from headerText when it is set, otherwise from entries.
                        if ((wallProgram = (this.headerText != null) ? (Card) this.headerText.elementAt(i - 2) : (Card) this.entries.elementAt(i - 2)).parentId != -1) {
                            BubbleRenderer.draw(g2, wallProgram.parentId, j, k, 0, 0);
                        } else {
                            final DataStore effectSprite2;
                            final int spriteY2 = k + 3 + (effectSprite2 = GameScreen.effects[wallProgram.level]).frames[Player.iconFrameIndex[0][0][0]].offsetY;
                            BubbleRenderer.draw(g2, effectSprite2.frames[Player.iconFrameIndex[0][0][0]].image, j + effectSprite2.frames[Player.iconFrameIndex[0][0][0]].offsetX, spriteY2, 0, 0);
                        }
                        g2.setClip(this.originX, this.originY + this.scrollY, this.panelWidth, this.panelHeight);
                        Fonts fontForKind = Fonts.fontBold;
                        // Kinds 0, 1 and 2 each get their own title font, and any other kind keeps
                        // fontBold.
                        if (wallProgram.kind == 0) {
                            fontForKind = Fonts.fontAlt;
                        } else if (wallProgram.kind == 1) {
                            fontForKind = Fonts.fontHighlight;
                        } else if (wallProgram.kind == 2) {
                            fontForKind = Fonts.fontAccent;
                        }
                        fontForKind.drawString(g2, wallProgram.title, centerY + 5, y, 0);
                        Fonts.fontDetail.drawString(g2, String.valueOf(Strings.labelPrefix) + ": " + wallProgram.description, centerY + 5, y + 11, 0);
                        BubbleRenderer.draw(g2, 7223, centerY + widthbtn - 7, y + 12, 0, 3);
                        Fonts.fontTitle.drawString(g2, new StringBuffer().append(wallProgram.speed).toString(), centerY + widthbtn - 15, y + 6, 1);
                    } else if (this.isPressed && PlayerSlot.slots.size() != 0) {
                        final PlayerSlot playerSlot;
                        // Only slots without choices get the row highlight. Slots with choices
                        // show focus on the single button whose index equals hoverX.
                        final boolean highlight = (playerSlot = (PlayerSlot) PlayerSlot.slots.elementAt(i - 2)).choices == null;
                        g2.setColor((i == this.selectedIndex && highlight) ? 16383818 : 15196114);
                        g2.fillRect(j, k, widthbtn + 24, heightbtn);
                        playerSlot.draw(g2, j, k);
                        if (playerSlot.choices != null) {
                            // Choice buttons are 40 px wide and right-aligned with a 2 px margin.
                            // Example: originX 0, panelWidth 176, three choices start at 54, with
                            // button centres at 74, 114 and 154.
                            final int btnStartX = this.originX + this.panelWidth - 2 - playerSlot.choices.length * 40;
                            for (int choice = 0; choice < playerSlot.choices.length; ++choice) {
                                if (choice == this.hoverX && i == this.selectedIndex) {
                                    g2.drawImage(GameScreen.imgBtnFocus2, btnStartX + choice * 40 + 20, y + heightbtn / 2, Anchor.anchorMiddle);
                                    Fonts.fontAccent.drawString(g2, playerSlot.choices[choice], btnStartX + choice * 40 + 20, y + 6, 2);
                                } else {
                                    g2.drawImage(GameScreen.imgBtn2, btnStartX + choice * 40 + 20, y + heightbtn / 2, Anchor.anchorMiddle);
                                    Fonts.fontBold.drawString(g2, playerSlot.choices[choice], btnStartX + choice * 40 + 20, y + 6, 2);
                                }
                            }
                        }
                    }
                }
            }
            drawScrollArrows(g2);
        } catch (Exception e) {
            Exception rex;
            (rex = e).printStackTrace();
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
        	int j = this.originX;
        	int k = this.originY + i * this.rowHeight;
        	int l = this.panelWidth;
        	int i2 = this.rowHeight - 1;
            Option questOption = Player.getActiveList().options[i];
            // The selection colour is used only when visible and enabled agree, meaning both are
            // true or both are false.
            g2.setColor((i == this.selectedIndex && ((!questOption.visible && !questOption.enabled) || (questOption.visible && questOption.enabled))) ? 16383818 : 15196114);
            g2.fillRect(j, k, l, i2);
            if (questOption != null) {
                // Disabled options show their level on the right. Options that are enabled but not
                // visible show the action button. Options that are both enabled and visible show
                // name and description only.
                if (!questOption.enabled) {
                    Fonts.fontSmall.drawString(g2, questOption.name, j + 5, k, 0);
                    Fonts.fontNumber.drawString(g2, new StringBuffer(String.valueOf(questOption.level)).append(" ").append(Strings.unitSuffix).toString(), j + l - 5, k, 1);
                    Fonts.fontPlain.drawString(g2, questOption.description, j + 5, k + 11, 0);
                } else if (questOption.enabled && !questOption.visible) {
                    Fonts.fontSmall.drawString(g2, questOption.name, j + 5, k, 0);
                    Fonts.fontDetail.drawString(g2, String.valueOf(Strings.prefixText) + questOption.level + " " + Strings.unitSuffix, j + 5, k + 11, 0);
                    if (i == this.selectedIndex) {
                        Fonts.fontAccent.drawString(g2, Strings.actionLabel, j + l - 20, k + 6, 2);
                        Fonts.fontBold.drawString(g2, Strings.actionLabel, j + l - 20, k + 6, 2);
                    } else {
                        g2.drawImage(GameScreen.imgBtn2, j + l - 20, k + i2 / 2, Anchor.anchorMiddle);
                        Fonts.fontBold.drawString(g2, Strings.actionLabel, j + l - 20, k + 6, 2);
                    }
                } else if (questOption.enabled && questOption.visible) {
                    Fonts.fontNumber.drawString(g2, questOption.name, j + 5, k, 0);
                    Fonts.fontNumber.drawString(g2, questOption.description, j + 5, k + 11, 0);
                }
            }
        }
        drawScrollArrows(g2);
    }

    private void paintRecipeList(GameGraphics g2) {
        g2.setColor(16711680);
        g2.setClip(this.originX, this.originY, this.panelWidth, this.panelHeight);
        g2.translate(0, - this.scrollY);
        if (this.titleText.size() == 0) {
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
            for (int i = 0; i < this.titleText.size() + 1; ++i) {
            	final int centerX = this.originX + 36;
            	final int centerY = this.originY + i * this.rowHeight;
            	final int btnwidth = this.panelWidth - 36;
            	final int btnheight = this.rowHeight - 1;
            	final int j = this.originX;
            	final int k = this.originY + i * this.rowHeight;
            	final int l = this.rowHeight - 1;
                if (centerY - this.scrollY <= this.originY + this.panelHeight && centerY - this.scrollY >= this.originY - this.rowHeight) {
                    if (i == this.titleText.size()) {
                        if (this.titleText.size() <= 0) {
                            continue;
                        }
                        // The background highlight for the button row shows only while the cursor
                        // is visible. The focus image also appears when hoverState is 1, even with
                        // the cursor hidden.
                        if (!Game.cursorHidden && i == this.selectedIndex) {
                            g2.setColor(16383818);
                            g2.fillRect(j, centerY, this.panelWidth, btnheight + 2);
                        }
                        if ((i == this.selectedIndex && this.hoverState == 1) || (!Game.cursorHidden && i == this.selectedIndex)) {
                            g2.drawImage(GameScreen.imgBtnFocus, this.originX + this.panelWidth / 2, centerY + btnheight / 2 + 1, Anchor.anchorMiddle);
                            Fonts.fontAccent.drawString(g2, Strings.buttonLabel, this.originX + this.panelWidth / 2, centerY + btnheight / 2 - 4, 2);
                        } else {
                            g2.drawImage(GameScreen.frameImage2, this.originX + this.panelWidth / 2, centerY + btnheight / 2 + 1, Anchor.anchorMiddle);
                            Fonts.fontBold.drawString(g2, Strings.buttonLabel, this.originX + this.panelWidth / 2, centerY + btnheight / 2 - 4, 2);
                        }
                    } else {
                        g2.setColor(i == this.selectedIndex ? 16383818 : 15196114);
                        g2.fillRect(centerX, centerY, btnwidth, btnheight);
                        g2.setColor(i == this.selectedIndex ? 9541120 : 9993045);
                        
                        Item item;
                        if ((item = (Item) this.titleText.elementAt(i)) != null) {
                            // The icon cell colour defaults to the unselected or selected cell
                            // colour. Each template 72 modifier with a positive magnitude and a
                            // known colour replaces it, so the last such modifier wins.
                            for (int q = 0; q < item.modifiers.length; ++q) {
                                byte colorCode;
                                if (item.modifiers[q].template.id == 72 && item.modifiers[q].magnitude > 0
                                        && colorForIndex(colorCode = iconForType(item.modifiers[q].magnitude)) != -1) {
                                    g2.setColor(colorForIndex(colorCode));
                                }
                            }
                        }
                        // The icon cell is 34 px wide and labels start at originX + 36, which
                        // leaves a 2 px gap. The gold bubble at j + 17 is centred in the cell.
                        g2.fillRect(j, k, 34, l);
                        if (item != null) {
                            String bonusText = "";
                            Fonts titleFont = Fonts.fontTitle;
                            if (item.modifiers != null) {
                                for (int x = 0; x < item.modifiers.length; ++x) {
                                    // The last template 72 modifier decides the suffix, for
                                    // example magnitude 3 gives " [+3]". Template 41 magnitudes 1
                                    // to 4 select a title font, and any other magnitude keeps
                                    // fontTitle.
                                    if (item.modifiers[x].template.id == 72) {
                                        bonusText = " [+" + item.modifiers[x].magnitude + "]";
                                    }
                                    if (item.modifiers[x].template.id == 41) {
                                        if (item.modifiers[x].magnitude == 1) {
                                            titleFont = fontByIndex(0);
                                        } else if (item.modifiers[x].magnitude == 2) {
                                            titleFont = fontByIndex(2);
                                        } else if (item.modifiers[x].magnitude == 3) {
                                            titleFont = fontByIndex(8);
                                        } else if (item.modifiers[x].magnitude == 4) {
                                            titleFont = fontByIndex(7);
                                        }
                                    }
                                }
                            }
                            titleFont.drawString(g2, item.template.title + bonusText, centerX + 5, centerY + 1, 0);
                            String description = "";
                            if (item.modifiers != null) {
                                if (item.modifiers.length > 0 && item.modifiers[0] != null && item.modifiers[0].template.id != 102 && item.modifiers[0].template.id != 107) {
                                    description = String.valueOf(description) + item.modifiers[0].describe();
                                }
                                Fonts detailFont = Fonts.fontDetail;
                                // A negative hotkey combined with a template level other than 5
                                // switches the detail line to the plain font.
                                if (item.hotkey < 0 && item.template.level != 5) {
                                    detailFont = Fonts.fontPlain;
                                }
                                if (item.modifiers.length > 1) {
                                    // Further modifiers are appended comma-separated. Those with
                                    // template id 102 or 107 are left out, as they are for the
                                    // first modifier.
                                    for (int q = 1; q < item.modifiers.length; ++q) {
                                        if (item.modifiers[q] != null && item.modifiers[q].template.id != 102 && item.modifiers[q].template.id != 107) {
                                            description = String.valueOf(description) + "," + item.modifiers[q].describe();
                                        }
                                    }
                                }
                                detailFont.drawString(g2, description, centerX + 5, centerY + 11, 0);
                            }
                            BubbleRenderer.draw(g2, item.template.goldValue, j + 17, k + l / 2, 0, 3);
                            if (item.modifiers != null) {
                                for (int q = 0; q < item.modifiers.length; ++q) {
                                    // All bubbles are drawn before any wave, so waves always paint
                                    // over the bubbles of the same item.
                                    drawBubble(g2, item.modifiers[q].template.id, j, k, l);
                                }
                                for (int q = 0; q < item.modifiers.length; ++q) {
                                    drawWave(g2, item.modifiers[q].template.id, item.modifiers[q].magnitude, j, k, l);
                                }
                            }
                            // A count is shown only above 1, right-aligned at the bottom of the
                            // icon cell.
                            if (item.duration > 1) {
                                Fonts.fontCount.drawString(g2, new StringBuffer().append(item.duration).toString(), j + 34, k + l - Fonts.fontCount.getHeight(), 1);
                            }
                        }
                    }
                }
            }
            drawScrollArrows(g2);
        }
    }

    
}
