package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuScreen implements Updatable, Listener {
    public boolean active;
    private int rowOffset;
    private int rowLimit;
    private int listOffset;
    public int listIndex;
    private int tickCounter;
    /**
     * This is loaded once at class initialisation, using the map number current at that time.
     */
    private static Image mapImage = ImageLoader.load("/img/map" + GameConstants.mapNumber + ".png");
    public ItemList titleText = new ItemList("");
    private boolean loaded;
    private boolean hasLeaderboardData;
    public Dialog pendingDialog;
    public static Image backgroundImage;
    public int rewardsTab;
    public int[] values;
    public int frameX;
    public int frameY;
    public int frameW;
    public int frameH;
    private int netOp = 0;
    public int selection;
    private boolean entered;
    private int dragStartX;
    private int dragStartY;
    private boolean dragging;
    private int rowCount;
    private int hoverIndex = -1;
    private int pressedIndex = -1;
    private ScrollController scrollCtrl;
    private int scrollTop;
    private int contentX;
    private int contentTop;
    private int lineCount;
    private int contentY = 0;
    public static boolean hintEnabled;
    private boolean busy2;
    private int lastKeyCode;
    private boolean skipReopen;
    private int pointerX;
    private int pointerY;

    private void drawPanel(GameGraphics g) {
        // Taller screens (over 300 px) move the hint button 20 px up from the frame bottom instead
        // of 15. The same offset shrinks the scroll viewport.
        int hintOffset = main.Game.screenHeight > 300 ? 20 : 15;
        if (hintEnabled) {
            GameScreen.getInstance();
            // The hint is hidden while leaderboard rewards or new-player content is showing.
            if (!GameScreen.hasLeaderboardRewardsContent()) {
                GameScreen.getInstance();
                if (!GameScreen.hasNewPlayerContent()) {
                    g.drawImage(hoverIndex == 1 ? GameScreen.imgBtnFocus : GameScreen.frameImage2,
                            frameX + this.frameW / 2, frameY + frameH - hintOffset, 3);
                    Fonts.body.drawText(g, Strings.hintText, frameX + this.frameW / 2,
                            frameY + frameH - (hintOffset + 5), 2);
                }
            }
        }
        this.contentX = frameX + 5;
        contentTop = frameY + 14;
        contentY = contentTop;
        // The fill covers the frame minus its bottom 35 px, which leaves the hint area unpainted.
        g.fillRect(frameX, frameY, this.frameW, frameH - 35);

        // scroll indicators
        if (scrollCtrl != null) {
            // The up arrow shows once the view is scrolled past the top. The down arrow shows
            // until the view reaches maxScroll.
            if (scrollCtrl.scrollTarget > 0) {
                g.drawRegion(Mob.defaultHealthBar, 0, 0, 9, 6, 1, frameX + this.frameW - 12, frameY + 3, 0);
            }
            if (scrollCtrl.scrollTarget < scrollCtrl.maxScroll) {
                g.drawRegion(Mob.defaultHealthBar, 0, 0, 9, 6, 0, frameX + this.frameW - 12, frameY + frameH - 45, 0);
            }
            // Everything drawn after this shift moves up by scrollTarget pixels. The fill and
            // arrows above stay fixed because they are drawn before the shift.
            g.translate(0, -scrollCtrl.scrollTarget);
        }

        lineCount = 0;
        // set once the first unfinished quest line has been drawn highlighted
        int highlighted = 0;
        if (Player.getInstance().quest != null) {
            // quest mode: header lines, "- name (progress)" rows, footer
            for (int n = 0; n < Player.getInstance().quest.lines.length; n++) {
                Fonts.header.drawText(g, Player.getInstance().quest.lines[n], frameX + this.frameW / 2,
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
                        // This early return also skips the scroll setup below, so scrollCtrl stays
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
            }
        }

        // init scroll controller on first draw
        if (scrollCtrl == null) {
            scrollCtrl = new ScrollController();
            scrollCtrl.init(lineCount, 12, frameX, frameY, this.frameW, frameH - hintOffset - 40);
        }
    }

    private void clearTitles() {
        // Each item is unmarked before the list is emptied.
        for (int n = 0; n < titleText.size(); n++) {
            ((Item) titleText.elementAt(n)).marked = false;
        }
        titleText.removeAllElements();
    }

    public final void resetState() {
        // While a network operation is in progress, only busy2 is cleared and no other state is
        // touched.
        if (netOp > 0) {
            busy2 = false;
            return;
        }
        if (isReady()) {
            Player.getInstance().clearPending();
        }
        if (pendingDialog != null && rewardsTab == 13 && pendingDialog.dismissed) {
            pendingDialog = null;
        }
        if (rewardsTab == 13 && !hasLeaderboardData) {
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
        entered = false;
        busy2 = true;
        clearTitles();
        MenuHelper.clear();
        main.Game.overlay = null;
        main.Game.rebuild();
        main.Game.clearInput();
        dragStartY = 0;
        dragStartX = 0;
        dragging = false;
        active = false;
        // A pending notice is raised when the timer has run out or the phase is 14 or 5. Zeroing
        // the timer keeps the notice from being raised again for the same timer.
        if ((Player.getInstance().timer <= 0L || Player.getInstance().phase == 14 || Player.getInstance().phase == 5)
                && Player.getInstance().hasPending) {
            Button notice = new Button(Strings.dialogTitles[0], 11038, GameScreen.getInstance());
            GameScreen.getInstance().pendingDialog = notice;
            Player.getInstance().timer = 0L;
        }
    }

    /**
     * This works like resetState, but it reopens the menu for the current tab instead of clearing
     * titles. It also skips MathUtil.reset and leaves active unchanged.
     */
    public final void resetAndRestore() {
        if (netOp > 0) {
            busy2 = false;
            return;
        }
        if (isReady()) {
            Player.getInstance().clearPending();
        }
        if (pendingDialog != null && rewardsTab == 13 && pendingDialog.dismissed) {
            pendingDialog = null;
        }
        if (rewardsTab == 13 && !hasLeaderboardData) {
            Network.getInstance().send((byte) 3, -1, (byte) -1, -1);
        }
        if (rewardsTab == 15) {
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
        entered = false;

        // reopen the menu that belongs to the current tab
        if (rewardsTab == 4) {
            openTabMenu();
            listOffset = 0;
            listIndex = 0;
        } else if (rewardsTab == 24) {
            initScrollList();
        } else if (rewardsTab == 23) {
            openTabMenu();
        } else if (rewardsTab == 3 || rewardsTab == 14) {
            // With skipReopen set, tabs 3 and 14 are only marked busy and are not reopened.
            if (skipReopen) {
                busy2 = true;
            } else {
                openTabMenu();
                listOffset = 0;
                listIndex = 0;
            }
        } else if (rewardsTab == 18 || rewardsTab == 19 || rewardsTab == 20 || rewardsTab == 21) {
            openTabMenu();
            listOffset = 0;
            listIndex = 0;
        } else if (rewardsTab == 8 || rewardsTab == 11 || rewardsTab == 16) {
            setupCategoryList();
            listOffset = 0;
            listIndex = 0;
        } else {
            // Any tab without a matching menu is only marked busy.
            busy2 = true;
        }

        MenuHelper.clear();
        main.Game.overlay = null;
        main.Game.rebuild();
        main.Game.clearInput();
        // The refresh flag is cleared here, unlike in resetState.
        main.Game.needsRefresh = false;
        dragStartY = 0;
        dragStartX = 0;
        dragging = false;
        if ((Player.getInstance().timer <= 0L || Player.getInstance().phase == 14 || Player.getInstance().phase == 5)
                && Player.getInstance().hasPending) {
            Button notice = new Button(Strings.dialogTitles[0], 11038, GameScreen.getInstance());
            GameScreen.getInstance().pendingDialog = notice;
            Player.getInstance().timer = 0L;
        }
    }
}
