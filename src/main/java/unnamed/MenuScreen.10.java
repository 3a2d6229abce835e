package unnamed;

import javax.microedition.lcdui.Image;
import main.Game;

public final class MenuScreen implements Updatable, Listener {
    public int tabIndex;
    public int listX;
    public int originY;
    public int originX;
    public int panelHeight;
    public int scrollX;
    public int mode;
    private static int cachedItems[][];
    private static int mapXTable[][];
    public static Image arrowImage;
    private int rowHeight;
    private int columnWidth;
    public static String titleText2;
    public static short statusCode;
    public int scrollY;
    private int maxScroll;
    public int selectedIndex;
    public int itemCount;
    private int columnCount;
    private int cellWidth;
    private String tabLabels[][];
    public String[][] tabNames;
    public int[] tabValues;
    private int cursorRow;
    private int cursorIndex;
    private MenuButton buttonPanel = new MenuButton(Strings.menuButtonLabel, 0);
    public int panelX;
    public int panelWidth;
    private int columnOffset;
    public static Image iconImage;
    private static Image mapImage = ImageLoader.load("/img/map" + GameConstants.mapIndex + ".png");
    private static int mapIdTable[][];
    public String caption;
    private int cursorX2;
    private int cursorIconId;
    private boolean dragStarted = false;
    private int mapOffsetX;
    private int mapOffsetY;
    private int baseX = Game.pointerX + mapOffsetX;
    private int baseY = Game.pointerY + mapOffsetY;
    private int dragStartX = -1;
    private int popupX;
    private int popupY;
    private int duration;
    private PlayerSlot currentBundle;
    public int anchorIndex; 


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
            for (int a = 0; a < item.modifiers.length; a++) {
              if (item.modifiers[a].type.code == 72) {
                if (item.modifiers[a].value > 0) {
                  byte rarity = iconForType(item.modifiers[a].value);
                  if(colorForIndex(rarity) != -1) {
                    g.setColor(colorForIndex(rarity));
                  }
                }
              }
            }
          }
          
          g.drawRect(cx, cy, 34, ch);
          
          if (item != null) {
            if (item.highlighted && Game.screen.mode == 12) {
              g.setColor(i == selectedIndex ? 0x6b6f0b : 0x5c482d);
              g.drawRect(cx, cy, 34, ch);
            }
          }
          
          if (item != null) {
            String amount = "";
            Fonts useFont = Fonts.hilite;
            if (item.modifiers != null) {
              for (int a = 0; a < item.modifiers.length; a++) {
                if (item.modifiers[a].type.code == 72) {
                  amount = " [+" + item.modifiers[a].value + "]";
                }
                // Values 1 to 4 of a code-41 modifier pick the name font; any other value keeps
                // Fonts.hilite. The last code-41 modifier decides.
                if (item.modifiers[a].type.code == 41) {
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
            useFont.drawText(g, item.template.name + amount, px + 5, py + 1, 0);
            
            // The second line describes at most the first two modifiers, skipping codes 102 and
            // 107, joined by a comma.
            String amount2 = "";
            if (item.modifiers != null) {
              if (item.modifiers.length > 0) {
                if (item.modifiers[0] != null) {
                  if (item.modifiers[0].type.code != 102 && item.modifiers[0].type.code != 107) {
                    amount2 += item.modifiers[0].describe();
                  }
                }
              }
              Fonts ember = Fonts.info;
              // A negative hotkey greys out the detail line, except for template kind 5.
              if (item.hotkey < 0) {
                if (item.template.kind != 5) {
                  ember = Fonts.disabled;
                }
              }
              if (item.modifiers.length > 1) {
                for (int a = 1; a < 2; a++) {
                  if (item.modifiers[a] != null) {
                    if (item.modifiers[a].type.code != 102 && item.modifiers[a].type.code != 107) {
                      amount2 += "," + item.modifiers[a].describe();
                    }
                  }
                }
              }
              ember.drawText(g, amount2, px + 5, py + 11, 0);
            }
            
            BubbleRenderer.drawIcon(g, item.template.iconId, cx + 17, cy + ch / 2, 0, 3);
            
            if (item.modifiers != null) {
              for (int a = 0; a < item.modifiers.length; a++) {
                drawBubble(g, item.modifiers[a].type.code, cx, cy, ch);
              }
              for (int a = 0; a < item.modifiers.length; a++) {
                drawWave(g, item.modifiers[a].type.code, item.modifiers[a].value, cx, cy, ch);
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
     * the first match wins. Modes 12 and 2 need a non-null Game.selectedName. Modes 3, 26, 14, 4,
     * 7, 17, 8 and 10 centre the title over the first tab column rather than the panel.
     */
    private void drawActionBar(GameGraphics g) {
      if (mode == 23 || mode == 24) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, anchorIndex - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode23, originX + (panelWidth / 2), 59, 2);
        return;
      }
      
      if (mode == 20) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, anchorIndex - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode20, originX + (panelWidth / 2), 59, 2);
        return;
      }
      
      if (mode == 22) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, anchorIndex - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode22, originX + (panelWidth / 2), 59, 2);
        return;
      }
      
      if (mode == 19) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, anchorIndex - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode19, originX + (panelWidth / 2), 59, 2);
        return;
      }
      
      if (mode == 18) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, anchorIndex - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode18, originX + (panelWidth / 2), 59, 2);
        return;
      }
      
      if (mode == 13 && equals(Game.selectedName)) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, anchorIndex - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode13, originX + (panelWidth / 2), 59, 2);
        return;
      }
      
      if (mode == 12 && Game.selectedName != null) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, anchorIndex - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode12, originX + (panelWidth / 2), 59, 2);
        return;
      }
      
      if (mode == 11) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, anchorIndex - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode11, originX + (panelWidth / 2), 59, 2);
        return;
      }
      
      if (mode == 16) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, anchorIndex - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode16, originX + (panelWidth / 2), 59, 2);
        return;
      }
      
      if (mode == 15) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, anchorIndex - 2, 1);
        Fonts.fHeader.drawText(g, caption, originX + (panelWidth / 2), 59, 2);
        return;
      }
      
      if (mode == 2 && Game.selectedName != null) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, anchorIndex - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode2, originX + (panelWidth / 2), 59, 2);
        return;
      }
      
      if (mode == 9) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, anchorIndex - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode9, originX + (panelWidth / 2), 59, 2);
        return;
      }
      
      if (mode == 3) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, anchorIndex - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode3, listX + (columnWidth / 2), 59, 2);
        return;
      }
      
      if (mode == 26) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, anchorIndex - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode26, listX + (columnWidth / 2), 59, 2);
        return;
      }
      
      if (mode == 14) {
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, anchorIndex - 2, 1);
        Fonts.fHeader.drawText(g, Strings.msgMode14, listX + (columnWidth / 2), 59, 2);
        return;
      }
      
      if (mode == 4) {
        Fonts.fHeader.drawText(g, Strings.msgMode4, listX + (columnWidth / 2), 59, 2);
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, anchorIndex - 2, 1);
        return;
      }
      
      if (mode == 7) {
        Fonts.fHeader.drawText(g, Strings.msgMode7, listX + (columnWidth / 2), 59, 2);
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, anchorIndex - 2, 1);
        return;
      }
      
      if (mode == 17) {
        Fonts.fHeader.drawText(g, Strings.msgMode17, listX + (columnWidth / 2), 59, 2);
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, anchorIndex - 2, 1);
        return;
      }
      
      
      if (mode == 8) {
        Fonts.fHeader.drawText(g, Strings.msgMode8, listX + (columnWidth / 2), 59, 2);
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, anchorIndex - 2, 1);
        return;
      }
      
      if (mode == 10) {
        Fonts.fHeader.drawText(g, Strings.msgMode10, listX + (columnWidth / 2), 59, 2);
        g.setColor(0xce5e0c);
        g.fillRect(panelX + 1, 78, anchorIndex - 2, 1);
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
        
        // dragStartX is compared against tab indexes, so its initial -1 marks no tab.
        if (i == dragStartX) {
          g.drawImage(Pickup.flareImage, listX + (i * columnWidth) + columnWidth / 2, 62, 3);
        }
        
        Fonts ember = (i == tabIndex) ? Fonts.hilite : Fonts.plain;
        
        // An empty second label puts the first one alone at the vertical middle, y 59; otherwise
        // the two lines go at y 53 and 64.
        if (!tabLabels[i][1].equals("")) {
          ember.drawText(g, tabLabels[i][0], listX + (i * columnWidth) + columnWidth / 2, 53, 2);
          ember.drawText(g, tabLabels[i][1], listX + (i * columnWidth) + columnWidth / 2, 64, 2);
        } else {
          ember.drawText(g, tabLabels[i][0], listX + (i * columnWidth) + columnWidth / 2, 59, 2);
        }
        
        
        if(mode == 0 && tabLabels.length == 5 && GameScreen.showHint) {
          if(Game.tickCounter % 4 == 0) {
            g.drawImage(Pickup.flareImage, listX + (3 * columnWidth) + columnWidth / 2, 77, 33);
          }
        }
        
      }
      g.setColor(0xce5e0c);
      // This underline starts at x 1, while the early-return branches start theirs at panelX + 1.
      g.fillRect(1, 78, anchorIndex - 2, 1);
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
        g.drawImage(GameScreen.barFill, panelX + 95, 19 + 0, 0);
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
      if (effect.type.code == 22) {
        effect.type = GameScreen.getInstance().statBars[6];
        effect.value *= 1000;
      }
      if (effect.type.code == 23) {
        effect.type = GameScreen.getInstance().statBars[7];
        effect.value *= 1000;
      }
      
      Item found = null;
      for (int i = 0; i < Player.getActive().bagItems.length; i++) {
        Item item = Player.getActive().bagItems[i];
        
        if (effect.type.code == 22) {
          effect.type = GameScreen.getInstance().statBars[6];
          effect.value *= 1000;
        }
        if (effect.type.code == 23) {
          effect.type = GameScreen.getInstance().statBars[7];
          effect.value *= 1000;
        }
        
        if (item != null) {
          if (item.modifiers != null) {
            // Matching uses template kind only, and the first hit wins. If e itself sits in the
            // bag, it can match itself and the cost comes out as 0.
            if (item.template.kind == e.template.kind) {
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
      int vv;
      if (found != null && found.modifiers != null) {
        vv = effect.value - found.modifiers[0].value;
      } else {
        vv = effect.value;
      }
      return vv;
    }
    
    private static void drawLocationInfo(GameGraphics g) {
      Fonts.largeFont.drawText(g, Strings.mapNames[GameConstants.mapIndex], 60, 4, 0);
      String suf = "";
      // Only map codes 135 to 138 carry the numbered suffix.
      if (GameConstants.mapCode >= 135 && GameConstants.mapCode <= 138) {
        suf = " " + Strings.labelMapSuffix + GameConstants.mapSuffix;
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
      Fonts.tiny.drawText(g, Strings.labelGold + ": " + ((Player) Player.getActive()).points + ", " + Strings.labelStamina + ": " + Player.getActive().progress + "%", panelX + 60, 38, 0, Fonts.plain);
    }
    
    /**
     * Draws the map scrolled by mapOffsetX and mapOffsetY, the player icon at popupX, popupY, and
     * node labels. Label alignment switches from centre (2) to left (0) or right (1) near the
     * panel edges so the text stays in view.
     */
    private void drawMapView(GameGraphics g) {
      g.setClip(originX, originY, panelWidth, panelHeight);
      g.translate(-mapOffsetX, -mapOffsetY);
      
      g.drawImage(mapImage, originX, originY, 0);
      
      int mobIdx = Player.getActive().mapId;
      BubbleRenderer.drawIcon(g, GameScreen.effects[mobIdx].frames[Player.frameIndexes[0][0][0]].iconIndex, popupX, popupY + 5, 0, 3);
      
      int labelAlign = 2;
      if (popupX <= 40) {
        labelAlign = 0;
      }
      if (popupX >= 220) {
        labelAlign = 1;
      }
      Fonts.label.drawText(g, GameConstants.mapTitle, popupX, popupY - 12, labelAlign, Fonts.plain);
      
      int found = -1;
      if (GameScreen.getSelectedItemIndex() != -1) {
        // found is the column of the selected map in this map's table. The flare over it blinks on
        // for 3 of every 4 ticks.
        for (int i = 0; i < mapIdTable[GameConstants.mapIndex].length; i++) {
          if (mapIdTable[GameConstants.mapIndex][i] == GameScreen.getSelectedItemIndex()) {
            found = i;
            break;
          } else {
            found = 0x4;
          }
        }
        if (Game.tickCounter % 4 > 0) {
          g.drawImage(Pickup.flareImage, originX + mapXTable[GameConstants.mapIndex][found], originY + cachedItems[GameConstants.mapIndex][found], 3);
        }
      }
      
      // Without touch, the label is shown for the first node whose 30 px box holds the cursor.
      // With touch, the pointer position is used, and only while no drag has started.
      if (!Game.touchMode) {
        g.drawImage(arrowImage, cursorX2, cursorIconId, Anchor.right);
        for (int i = 0; i < mapXTable[GameConstants.mapIndex].length; i++) {
          int px = mapXTable[GameConstants.mapIndex][i] + originX;
          int py = cachedItems[GameConstants.mapIndex][i] + originY;
          
          if (MathUtil.inRect(px - 15, py - 15, 30, 30, cursorX2, cursorIconId)) {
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
            int py = cachedItems[GameConstants.mapIndex][i] + originY;
            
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
        
        if (cachedItems[GameConstants.mapIndex][found] < mapOffsetY) {
          g.drawRegion(Mob.defaultHealthBar, 0, 0, 9, 6, 1, originX + (panelWidth / 2), originY + (5), Anchor.top);
        }
        if (cachedItems[GameConstants.mapIndex][found] > mapOffsetY + panelHeight) {
          g.drawRegion(Mob.defaultHealthBar, 0, 0, 9, 6, 0, originX + (panelWidth / 2), originY + (panelHeight - 5), Anchor.bottom);
          
        }
      }
    }
}
