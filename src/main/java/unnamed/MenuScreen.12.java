package unnamed;

import javax.microedition.lcdui.Image;
import main.Game;

/**
 * Full-screen menu that reacts to the delayed selection of a row. The tab, mode2 and mode fields
 * pick which list is shown and which actions its popup offers.
 */
public final class MenuScreen implements Updatable, Listener {
  public boolean enabled;
  public int panelX;
  public int panelY;
  public int margin;
  private int rowHeight;
  public int scrollTarget;
  public int scrollY;
  private int maxScroll;
  private int[] rowOffsets;
  private int cursorIndex;
  public int scrollX;
  private int frameCounter;
  private int frameTimer;
  public static Image arrowImage;

  /**
   * Loaded once when the class initialises, from the map id current at that time. Case 4 of update
   * releases it.
   */
  private static Image mapImage =
      ImageLoader2.load(new StringBuffer().append("/img/map").append(GameConstants.mapId).append(".png").toString());

  public InventoryPanel clanForm;
  public ItemList titleText = new ItemList("");
  public int hoverIndex2;
  private boolean loaded;
  public boolean locked;
  private boolean scrolling;
  public String title;
  public InputDialog dialog;
  public static String titleText2;
  public static short cursorIconId;
  public static Image backgroundImage;
  public static Image badgeImage;
  public static Image backgroundImage2;
  public static Image iconImage;
  private MenuButton buttonPanel = new MenuButton(Strings.closeLabel, 0);
  public int mode2;
  public int tabIndex;
  private String[][] tabLabels;
  public String[][] tabNames;
  public int[] itemCounts;
  public int itemCount;
  private int[] optionValues;
  private static int[] colorTable;
  private static int[][] gridOffsets;
  private Item selectedItem;
  private ListEntry currentItem;
  private PlayerSlot currentBundle;
  private LevelInfo currentShop;
  public ListEntry[] cityGrid;
  public ItemList headerText;
  public ItemList entries;
  public ItemList nameList = new ItemList("");
  public ItemList inviteList = new ItemList("");
  public ItemList bagItems = new ItemList("");
  public ItemList achievementList = new ItemList("");
  /**
   * -1 matches none of the 0, 4 and 8 checks in the item menu. It falls into the branch for modes
   * other than 2.
   */
  private int mode = -1;
  public int originY;
  public int panelWidth;
  public int panelHeight;
  public InfoBox activeDialog;
  private int[] dialogValues;
  public int selectedIndex;
  private int hoverX;
  private int columnOffset;
  public boolean canAct;
  public boolean isPressed;
  public boolean isCategoryMenu;
  private int dragStartY;
  private int actionDelay;
  private int touchX;
  private int touchY;
  private int pressTime = 0;
  /**
   * Fixed when the screen is constructed. Later changes to the centre or the offsets do not move
   * it.
   */
  private int baseX = Game.centerX + mapOffsetX;
  private int baseY = Game.centerY + mapOffsetY;
  private int lastKey = -1;
  private ScrollController activeEffect;
  private int pageStart;
  private int pageEnd;
  private boolean effectDone;
  private int bannerTimer = 0;
  private static long[] costThresholds;
  public String[] descriptions;
  private int scrollStep;
  private int scrollSpeed;
  private int scrollAccum;
  private int repeatCount = 0;
  private int columnCount;
  private boolean busy2;
  private int lastTick;
  public static ItemList entryList2;
  private static String[] defaultNames;
  private int listIndex;
  private Player attachedUnit;
  private boolean countingDown;
  private boolean countingRetreat;
  private int countdownTicks;
  private int animFrame;
  private int animTime;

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
      if (activeEffect != null) {
        activeEffect.applyMomentum();
      }
      if (clanForm != null && clanForm.visible) {
        InventoryPanel panel = clanForm;

        if (InventoryPanel.scroller != null) InventoryPanel.scroller.applyMomentum();
        // Eases scrollX toward scrollTarget: the gap is scaled by 4 into an accumulator and one
        // eighth of the accumulator is applied, so each frame covers about half the remaining gap.
        // For example, a gap of 100 from an empty accumulator gives 400, moves scrollX by 50 and
        // leaves 400 & 15 = 0 carried over.
        if (panel.scrollX != panel.scrollTarget) {
          panel.unusedF = panel.scrollTarget - panel.scrollX << 2;
          panel.unusedG += panel.unusedF;
          panel.scrollX += panel.unusedG >> 3;
          panel.unusedG &= 15;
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
        if (actionDelay > 0 && --actionDelay == 0) {
          optionValues[tabIndex] = selectedIndex;
          switch (this.mode2) {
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
                                .append(MathUtil.formatNumber((long) (base1 + 1000)))
                                .toString(),
                            menu, 9000, null));

                        list.addElement(new MenuButton(
                            new StringBuffer()
                                .append(Strings.buyLabel)
                                .append("\n")
                                .append(10 * Player.current().firstUpgradeStep)
                                .append(Strings.firstStatSuffix)
                                .append("\n-")
                                .append(MathUtil.formatNumber((long) (10 * (2 * (base1 + 1000) + 180) / 2)))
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
                                .append(MathUtil.formatNumber((long) (base1 + 1000)))
                                .toString(),
                            menu, 9000, null));

                        list.addElement(new MenuButton(
                            new StringBuffer()
                                .append(Strings.buyLabel)
                                .append("\n")
                                .append(10 * Player.current().firstUpgradeStep)
                                .append(Strings.firstStatSuffix)
                                .append("\n-")
                                .append(MathUtil.formatNumber((long) (10 * (2 * (base1 + 1000) + 180) / 2)))
                                .toString(),
                            menu, 9006, null));

                        list.addElement(new MenuButton(
                            new StringBuffer()
                                .append(Strings.buyLabel)
                                .append("\n")
                                .append(100 * Player.current().firstUpgradeStep)
                                .append(Strings.firstStatSuffix)
                                .append("\n-")
                                .append(MathUtil.formatNumber((long) (100 * (2 * (base1 + 1000) + 1980) / 2)))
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
                                .append(MathUtil.formatNumber((long) (base2 + 1000)))
                                .toString(),
                            menu, 9000, null));

                        list.addElement(new MenuButton(
                            new StringBuffer()
                                .append(Strings.buyLabel)
                                .append("\n")
                                .append(10 * Player.current().secondUpgradeStep)
                                .append(Strings.secondStatSuffix)
                                .append("\n-")
                                .append(MathUtil.formatNumber((long) (10 * (2 * (base2 + 1000) + 180) / 2)))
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
                                .append(MathUtil.formatNumber((long) (base2 + 1000)))
                                .toString(),
                            menu, 9000, null));

                        list.addElement(new MenuButton(
                            new StringBuffer()
                                .append(Strings.buyLabel)
                                .append("\n")
                                .append(10 * Player.current().secondUpgradeStep)
                                .append(Strings.secondStatSuffix)
                                .append("\n-")
                                .append(MathUtil.formatNumber((long) (10 * (2 * (base2 + 1000) + 180) / 2)))
                                .toString(),
                            menu, 9006, null));

                        list.addElement(new MenuButton(
                            new StringBuffer()
                                .append(Strings.buyLabel)
                                .append("\n")
                                .append(100 * Player.current().secondUpgradeStep)
                                .append(Strings.secondStatSuffix)
                                .append("\n-")
                                .append(MathUtil.formatNumber((long) (100 * (2 * (base2 + 1000) + 1980) / 2)))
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
                                                           .append(MathUtil.formatNumber((long) (bound * 100)))
                                                           .toString(),
                                                       menu, 9000, null));

                        list.addElement(new MenuButton(new StringBuffer()
                                                           .append(Strings.buyLabel)
                                                           .append("\n")
                                                           .append(10 * Player.current().thirdUpgradeStep)
                                                           .append("\n")
                                                           .append(Strings.thirdStatSuffix)
                                                           .append("\n-")
                                                           .append(MathUtil.formatNumber((long) (10 *
                                                                                      ((bound << 1)
                     + 9
                       )
                                                         / 2 * Player.current().priceFactor)))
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
                                                           .append(MathUtil.formatNumber((long) (bound * 100)))
                                                           .toString(),
                                                       menu, 9000, null));

                        list.addElement(new MenuButton(new StringBuffer()
                                                           .append(Strings.buyLabel)
                                                           .append("\n")
                                                           .append(10 * Player.current().thirdUpgradeStep)
                                                           .append("\n")
                                                           .append(Strings.thirdStatSuffix)
                                                           .append("\n-")
                                                           .append(MathUtil.formatNumber((long) (10 *
                                                                                      ((bound << 1)
                     + 9
                       )
                                                         / 2 * Player.current().priceFactor)))
                                                           .toString(),
                                                       menu, 9006, null));

                        list.addElement(new MenuButton(new StringBuffer()
                                                           .append(Strings.buyLabel)
                                                           .append("\n")
                                                           .append(100 * Player.current().thirdUpgradeStep)
                                                           .append("\n")
                                                           .append(Strings.thirdStatSuffix)
                                                           .append("\n-")
                                                           .append(MathUtil.formatNumber((long) (100 *
                                                                                      ((bound << 1)
                     + 99
                       )
                                                         / 2 * Player.current().priceFactor)))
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
                                   .append(TimeFormat.format((long) (50000 + Player.current().upgradeRank * 1000)))
                                   .toString());
                      } else {
                        // Rank prices in long arithmetic. One rank costs (rank + 5) * 100000. Ten
                        // ranks cost 10 * (2 * (rank + 5) + 9) / 2 * 100000, which is 9500000 at
                        // rank 0. A hundred ranks cost 100 * (2 * (rank + 5) + 99) / 2 * 100000,
                        // which is 545000000 at rank 0. In int these would exceed the int range.
                        long price = 1L * (2 * (rank + 5)) / 2L * 100000L;
                        long price10 = 10L * (2 * (rank + 5) + 9) / 2L * 100000L;
                        long price100 = 100L * (2 * (rank + 5) + 99) / 2L * 100000L;
                        Strings.priceText = Strings.buyLabel;
                        ItemList list = new ItemList("");
                        list.addElement(new MenuButton(new StringBuffer()
                                                           .append(Strings.priceText)
                                                           .append("\n1 ")
                                                           .append(Strings.rankSuffix)
                                                           .append("\n")
                                                           .append(MathUtil.formatNumber(price))
                                                           .toString(),
                                                       menu, 9000, null));

                        list.addElement(new MenuButton(new StringBuffer()
                                                           .append(Strings.priceText)
                                                           .append("\n10 ")
                                                           .append(Strings.rankSuffix)
                                                           .append("\n")
                                                           .append(MathUtil.formatNumber(price10))
                                                           .toString(),
                                                       menu, 9006, null));

                        list.addElement(new MenuButton(new StringBuffer()
                                                           .append(Strings.priceText)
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
                    ItemFilter filter = Player.current().skills.entries[index];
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
                      menu.hoverX = -1;
                    } else {
                      if (Player.current().clan == null) {
                        if (menu.selectedIndex == 0) {
                          // Without a clan, row 0 splits by hoverX. 0 opens a mandatory clan name
                          // entry, and 1 opens the search entry and sends a clan request of type 1
                          // in the same step.
                          if (menu.hoverX == 0) {
                            menu.dialog.title = Strings.clanNameTitle;
                            menu.dialog.input.label = Strings.clanNameLabel;
                            menu.dialog.text = "";
                            menu.dialog.visible = true;
                            menu.dialog.input.mandatory = true;
                            menu.dialog.input.setMode(0);
                            if (Game.touchMode) {
                              menu.dialog.input.open();
                            }
                          } else if (menu.hoverX == 1) {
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
                            menu.currentShop = menu.getSelectedItem();
                            if (menu.currentShop != null) {
                              ItemList list = new ItemList("");
                              list.addElement(new MenuButton(Strings.infoLabel, menu, 8000, menu.currentItem));
                              Game.contextMenu.show(list, menu.panelX,
                                         (menu.selectedIndex + 1) * menu.rowHeight - menu.scrollY +
                                             menu.originY);
                              Game.contextMenu.show(list, 0,
                                         (menu.selectedIndex + 1) * menu.rowHeight - menu.scrollY +
                                             menu.originY);
                              menu.showCard(menu.currentShop);
                            }
                          }
                        }
                      } else if (menu.selectedIndex == 0) {
                        if (menu.isPressed) {
                          if (menu.hoverX == 0) {
                            // The notice can be edited only when there is more than one entry.
                            // Otherwise this button switches to the category list, sized as the
                            // entries plus 2 fixed rows.
                            if (menu.entries.size() > 1) {
                              menu.dialog.title = Strings.clanNoticeTitle;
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
                          if (menu.hoverX == 1) {
                            Network.get().requestClanList(1, null, -1);
                          }
                          // Also switches to the category list, but initSelection then resets the
                          // cursor for the new list.
                          if (menu.hoverX == 2) {
                            menu.headerText = null;
                            menu.canAct = false;
                            menu.isCategoryMenu = true;
                            menu.isPressed = false;
                            menu.itemCount = (menu.entries.size() + 2);
                            menu.refreshOptions();
                            menu.initSelection();
                          }
                        } else if (menu.isCategoryMenu) {
                          if (menu.hoverX == 0) {
                            menu.canAct = false;
                            menu.isCategoryMenu = false;
                            menu.isPressed = true;
                            // Switches back to the slot view, sized as every PlayerSlot plus 2
                            // fixed rows.
                            menu.itemCount = (PlayerSlot.all.size() + 2);
                            menu.refreshOptions();
                          }
                          if (menu.hoverX == 1) {
                            // With one entry or fewer, hoverX 1 and 2 swap roles: 1 shows the
                            // selected detail and 2 sends request type 3.
                            if (menu.entries.size() > 1) {
                              Network.get().requestClanMembers();
                            } else {
                              menu.showSelectedDetail();
                            }
                          }
                          if (menu.hoverX == 2) {
                            if (menu.entries.size() > 1) {
                              menu.showSelectedDetail();
                            } else {
                              Network.get().sendClanRequest((byte) 3, (byte) -1, null);
                            }
                          }
                          if (menu.hoverX == 3) {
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
                        menu.currentShop = menu.getSelectedItem();
                        if (menu.currentShop != null) {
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
                            if (Player.current().id == menu.currentShop.id || Player.current().clanRole == 2) {
                              list.addElement(new MenuButton(Strings.infoLabel, menu, 8000, menu.currentShop));
                            }
                            if (Player.current().clanRole < 2 && Player.current().id != menu.currentShop.id) {
                              MathUtil.trace();

                              if (menu.currentShop.kind == 0 || menu.currentShop.kind == 1) {
                                list.addElement(new MenuButton(Strings.infoLabel, menu, 8000, menu.currentShop));
                              }

                              if (menu.currentShop.kind == 2) {
                                list.addElement(new MenuButton(Strings.promoteLabel, menu, 5002, menu.currentShop));
                              }
                              if (Player.current().clanRole == 0) {
                                list.addElement(new MenuButton(Strings.expelLabel, menu, 5001, menu.currentShop));
                                if (menu.currentShop.kind == 1) {
                                  list.addElement(new MenuButton(Strings.demoteLabel, menu, 5003, menu.currentShop));
                                }
                              }
                            }
                            // Report is offered only when the viewer's role number is below the
                            // target's kind.
                            if (Player.current().clanRole < menu.currentShop.kind) {
                              list.addElement(new MenuButton(Strings.reportLabel, menu, 5004, menu.currentShop));
                            }
                          }

                          Game.contextMenu.show(list, menu.panelX,
                                     (menu.selectedIndex + 1) * menu.rowHeight - menu.scrollY +
                                         menu.originY);

                          menu.showCard(menu.currentShop);
                        }
                      } else if (menu.isPressed) {
                        menu.currentBundle = menu.getSelectedEntry();
                        if (menu.currentBundle != null) {
                          if (menu.currentBundle.type == 0) {
                            ItemList list = new ItemList("");
                            list.addElement(new MenuButton(Strings.infoLabel, menu, 8000, menu.currentBundle));
                            Game.contextMenu.show(list, menu.panelX,
                                       (menu.selectedIndex + 1) * menu.rowHeight - menu.scrollY +
                                           menu.originY);
                            menu.showDetail(menu.currentBundle);
                          } else if (menu.currentBundle.type == 1) {
                            // A join request is not sent for one's own entry, or when no button is
                            // hovered.
                            if (menu.currentBundle.ownerId != Player.current().id && menu.hoverX != -1) {
                              Network.get().requestJoin(menu.currentBundle.id);
                            }
                          } else if (menu.currentBundle.type == 2) {
                            if (menu.currentBundle.message != null) {
                              // Request answers: hoverX 0 sends 1, hoverX 1 sends 0, and any other
                              // position sends nothing.
                              if (menu.hoverX == 0) {
                                Network.get().answerRequest(menu.currentBundle.id, (byte) 1);
                              } else if (menu.hoverX == 1) {
                                Network.get().answerRequest(menu.currentBundle.id, (byte) 0);
                              }
                            }
                          }
                        }
                      }
                      // In touch mode the row and button selection is cleared after each action,
                      // so the next tap starts with nothing selected.
                      if (Game.touchMode) {
                        menu.hoverX = -1;
                        menu.selectedIndex = -1;
                      }
                    }
                  }
                }
                if (menu.tabIndex == 4) {
                  menu.handleToolKey();
                }
              } catch (Exception e) {
                Exception error = e;
                e.printStackTrace();
              }
              break;
            case 1: case 17:
              selectedItem = null;
              if (selectedIndex >= 0) {
                ItemList list = new ItemList("");
                // When there is no side menu the last tab is left out of the grid lookup. Mode 17
                // always takes the later branch, which reads row 4 of cityGrid.
                if (tabIndex < tabLabels.length - (Game.sideMenu != null ? 0 : 1) &&
                        this.mode2 != 17) {
                  selectedItem = Player.current().cityGrid[tabIndex][selectedIndex];
                  if (selectedItem != null)
                    if (selectedItem.isConsumable)
                    {
                      // Consumables offer a single button, and only while stackSize is above 0.
                      if (selectedItem.stackSize > 0)
                      {
                        list.addElement(new MenuButton(new StringBuffer().append(Strings.priceLabel).append("\n").append(MathUtil.formatNumber((long) selectedItem.stackSize)).toString(), this, 3005, selectedItem));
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
                        list.addElement(new MenuButton(new StringBuffer().append(Strings.priceLabel).append("\n").append(MathUtil.formatNumber((long) selectedItem.weight)).append("\n").append(Strings.goldUnit).toString(), this, 30001, selectedItem));

                      }

                      if (selectedItem.sellPrice > 0) {
                        list.addElement(new MenuButton(new StringBuffer().append(Strings.priceLabel).append("\n").append(MathUtil.formatNumber((long) selectedItem.sellPrice)).append("\n").append(Strings.gemUnit).toString(), this, 30002, selectedItem));

                      }

                    }
                    else if (mode != 2)
                    {
                      if (selectedItem.weight > 0) {
                        list.addElement(new MenuButton(new StringBuffer().append(Strings.priceLabel).append("\n").append(MathUtil.formatNumber((long) selectedItem.weight)).append("\n").append(Strings.goldUnit).toString(), this, 3000, selectedItem));

                      }

                      if (selectedItem.sellPrice > 0) {
                        list.addElement(new MenuButton(new StringBuffer().append(Strings.priceLabel).append("\n").append(MathUtil.formatNumber((long) selectedItem.sellPrice)).append("\n").append(Strings.gemUnit).toString(), this, 3001, selectedItem));

                      }

                    }
                    else
                    {
                      if (selectedItem.weight != -1) {
                        list.addElement(new MenuButton(new StringBuffer().append(Strings.priceLabel).append("\n").append(MathUtil.formatNumber((long) selectedItem.weight)).append("\n").append(Strings.goldUnit).toString(), this, 10016, selectedItem));

                      }

                      if (selectedItem.sellPrice != -1) {
                        list.addElement(new MenuButton(new StringBuffer().append(Strings.priceLabel).append("\n").append(MathUtil.formatNumber((long) selectedItem.sellPrice)).append("\n").append(Strings.gemUnit).toString(), this, 10017, selectedItem));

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
                  if (this.mode2 == 17) {
                    selectedItem = Player.current().cityGrid[4][selectedIndex];
                  } else {
                    selectedItem = Player.current().cityGrid[tabIndex][selectedIndex];
                  }
                  // gridIndex picks the actions. 0 toggles between start and stop depending on
                  // whether a timed effect is running, 1 offers collect and speed-up, and 2 offers
                  // claim.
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
              cursorIndex = 0;
              scrollX = 0;
              break;
            case 7:
              if ((equals(Game.sideMenu)) && (Game.currentMenu.mode2 == 2)) {
                showItemDetail();
                // This return also skips the PlayerSlot updates and updateAnimation for this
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
                effectDone = true;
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
              handleListSelect();
              break;
            case 16:
              openInviteMenu();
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
                lastTick = selectedIndex;

                ((ItemInfo)entryList2.elementAt(lastTick)).visible = true;
                // Marks the entry as seen, both in memory and in DataStore under its item code
                // with value 1.
                DataStore.save(String.valueOf(((ItemInfo)entryList2.elementAt(lastTick)).itemCode), 1);

                String desc = ((ItemInfo)entryList2.elementAt(lastTick)).description;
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
                // Switches to the text view (mode2 24) with the rows just built.
                this.mode2 = 24;
                setupMenu(0);
              }
              break;
            case 26:
              if (selectedIndex != -1) {
                // The reset goes to the current menu, which need not be this one.
                Game.currentMenu.resetAndRestore();
              }

              break;
            default:
              break;
          }
        }
        // Slots are updated only on frames where no dialog, countdown or sliding clan panel took
        // the update. The index-based loop assumes update does not remove entries from
        // PlayerSlot.all.
        for (int i = 0; i < PlayerSlot.all.size(); i++) {
          ((PlayerSlot)PlayerSlot.all.elementAt(i)).update();
        }
        updateAnimation();
      }
    }
  }
}
