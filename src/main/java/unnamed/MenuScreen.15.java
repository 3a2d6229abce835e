package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import main.Game;
import main.GameMidlet;

public final class MenuScreen implements Updatable, Listener {
    public int touchStartX;
    public int touchStartY;
    private int rowHeight;
    private int cellWidth;
    public int scrollTarget;
    public int scrollY;
    private int lastTouchY;
    private int maxScroll;
    private int[] savedScroll;      // scroll position kept per tab
    private int dragDistance;
    public int scrollSpeed;
    private int boxX;
    private int boxY;
    private int boxWidth;
    public ItemList itemList = new ItemList("");
    public int selectedSlot;
    public Dialog messageDialog;
    public static String notice;
    public static short lastItemId;
    public static Image infoIcon;
    public static Image dummyImage;
    public static Image digitImage;
    public static Image alphaImage;
    private MenuButton defaultButton = new MenuButton(Strings.closeLabel, 0);
    public int menuType;
    public int currentTabIndex;
    public String[][] tabTitles;
    public String[] categoryName;
    public static String[] optionNames;
    private static String[] menuEntries;
    public int[] selectedLines;
    public int entryCount;
    private Item selectedItem;
    public static int costPerLevel;
    private int frameCounter = 0;
    public int listX;
    public int listY;
    public int listWidth;
    public int listHeight;
    public int selectedIndex;       // currently selected row, -1 when none
    private int currentPage;
    private int pageOffset;
    private int dragX;
    private int dragY;
    private boolean dragging;
    private int lastX;
    private int lastY;
    private int holdTime;
    public byte upgradeResult = -1; // 1 success, 0 failure, -1 none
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
    private boolean failEffectPending = false;
    public boolean effectDone = true;
    public short selectedItemId;
    private short materialItemId;
    private short[] itemIds;
    private static int[] glowSizes;
    private static int glowLayerCount;
    private static int[][] glowColors;
    private Image frameBase;
    private Image frameLayer1;
    private Image frameLayer2;
    private Image frameLayer3;
    private byte pageCount = 0;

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
            for (int i = 0; i < itemList.size(); i++) {
                Item item;
                if ((item = (Item) itemList.elementAt(i)) != null) {
                    if (item.template.type == 14) {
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
            for (int i = 0; i < itemList.size(); i++) {
                Item item;
                if ((item = (Item) itemList.elementAt(i)) != null) {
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
            for (int i = 0; i < itemList.size(); i++) {
                Item item;
                // The last non-null entry wins.
                if ((item = (Item) itemList.elementAt(i)) != null) {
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
            for (int i = 0; i < itemList.size(); i++) {
                Item item;
                if ((item = (Item) itemList.elementAt(i)) != null) {
                    selectedItemId = item.template.id;
                }
            }
        } else if (this.effectMode == 4) {
            orbCount = itemList.size();
            itemIds = new short[orbCount];
            baseAngle = 25;
            angle = 25;
            roundsLeft = 1;
            for (int i = 0; i < itemList.size(); i++) {
                Item item;
                if ((item = (Item) itemList.elementAt(i)) != null) {
                    // A null entry leaves id 0 in its slot.
                    itemIds[i] = item.template.id;
                }
            }
        }
        spinSpeed = 1;
        shrinking = true;
        effectDone = false;
        finished = false;
        // Every mode must leave orbCount above zero before this division, and mode 4 takes it from
        // itemList.size(), so the list needs at least one entry then. The division is
        // whole-number: 7 orbs get 51 degrees each and cover 357, so the last gap is 3 degrees
        // wider.
        angleStep = 360 / orbCount;
        orbDx = new int[orbCount];
        orbDy = new int[orbCount];
        orbX = new int[orbCount];
        orbY = new int[orbCount];
        updateOrbPositions();
        failEffectPending = true;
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
                        Effects.spawn(132, effectX, effectY);
                    }
                    Effects.spawn(114, effectX, effectY + 20);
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
                        radius = MathUtil.toInt(radius + 10);
                        // Starting from radius 0, this check is hit on the second tick, so the
                        // text goes out once. In mode 3 radius stays at 90 and never equals 20,
                        // and applyText does nothing in that mode anyway.
                        if (radius == 20) {
                            applyText(targetId, Strings.confirmed);
                        }
                    } else if (Game.tickCount % 20 == 0) {
                        // The help menu is reopened only while gold exceeds twice costPerLevel.
                        if (Game.gold > 2 * costPerLevel) {
                            Game.currentMenu = new MenuScreen();
                            Game.currentMenu.menuEntriesByType[7] = new String[][]{{""}};
                            Game.currentMenu.openHelpMenu();
                            Game.currentMenu.reset2();
                        }
                        // Setting upgradeResult back to -1 is what keeps the finished branch from
                        // running again next tick.
                        upgradeResult = -1;
                        effectDone = true;
                        if (effectMode == 4) {
                            Game.mainMenu.close();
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
                        failEffectPending = false;
                    }
                    // failEffectPending is set in startEffect and cleared on the first failure
                    // tick. The countdown from 10 to below -50 then takes 61 ticks before the
                    // close-out runs once.
                    if (!failEffectPending) {
                        finishTimer--;
                        if (finishTimer < -50) {
                            finishTimer = -50;
                            // On failure, the help menu only comes back for modes 0 to 2.
                            if (effectMode < 3 && Game.gold > 2 * costPerLevel) {
                                Game.currentMenu = new MenuScreen();
                                Game.currentMenu.menuEntriesByType[7] = new String[][]{{""}};
                                Game.currentMenu.openHelpMenu();
                                Game.currentMenu.reset2();
                            }
                            upgradeResult = -1;
                            effectDone = true;
                            if (effectMode == 4) {
                                Game.mainMenu.close();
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
            orbDy[i] = MathUtil.toInt(radius * MathUtil.sin(angle) / 1024);
            orbDx[i] = MathUtil.toInt(radius * MathUtil.cos(angle) / 1024);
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
            for (int i = 0; i < Contacts.playerList.size(); i++) {
                Callback mob = (Callback) Contacts.playerList.elementAt(i);
                Player pl = mob;
                if (mob.target.id == id) {
                    pl.setChat(text);
                }
            }
        }
    }

    private void setupList() {
        menuType = 19;
        setupMenu(0);
        Sfx.stopCurrentSfx();
        Sfx.playOpenSfx();
        entryCount = optionNames.length;
        rowHeight = 24;
        // Guests start with no row selected.
        selectedIndex = Game.guest ? -1 : 0;
        // For example, 6 rows of 24 pixels in a 100 pixel list give 44, and shorter lists clamp to
        // 0. The scroll saved for the tab is then clamped into 0..maxScroll.
        maxScroll = entryCount * rowHeight - listHeight;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        scrollY = scrollTarget = savedScroll[currentTabIndex];
        if (scrollY < 0) {
            scrollTarget = 0;
            scrollY = 0;
        }
        if (scrollY > maxScroll) {
            scrollY = scrollTarget = maxScroll;
        }
        dragDistance = 0;
        scrollSpeed = 0;
    }

    private void drawList(GameGraphics g) {
        g.setClip(listX, listY, listWidth, listHeight);
        // Rows are laid out unscrolled and shifted by the translate. The check below skips rows
        // outside the view, but keeps one row above the top so a partly visible row is still
        // drawn.
        g.translate(0, -scrollY);
        for (int i = 0; i < optionNames.length; i++) {
            int x = listX;
            int y = listY + i * rowHeight;
            int w = listWidth - 1;
            int h = rowHeight - 1;
            int dy = y - scrollY;
            int listBottom = listY + listHeight;
            int listTop = listY - rowHeight;
            if (dy <= listBottom && dy >= listTop) {
                g.setColor(i == selectedIndex ? 16383818 : 15196114);
                g.fillRect(x, y, w, h);
                Fonts.body.drawText(g, optionNames[i], listX + 25, y + 6, 0);
            }
        }
        drawScrollBar(g);
    }

    private void handleSelection() {
        if (selectedIndex >= 0) {
            switch (selectedIndex) {
                case 0:
                    Sfx.stopCurrentSfx();
                    Sfx.playBackSfx();
                    return;
                case 1:
                    Sfx.stopCurrentSfx();
                    Sfx.playErrorSound();
                    return;
                case 2:
                    return;
                case 3:
                    Sfx.stopCurrentSfx();
                    Sfx.playSelectSfx();
                    return;
                case 4:
                    Sfx.stopCurrentSfx();
                    Sfx.playConfirmSfx();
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
            menuEntries = new String[]{Strings.tabStatus, Strings.tabSkills, Strings.tabItems, Strings.tabSettings};
            if (Contacts.autoMoveEnabled) {
                menuEntries = new String[]{Strings.tabStatus, Strings.tabSkills, Strings.tabItems, Strings.tabSettings, Strings.tabAuto};
            }
        } else {
            menuEntries = new String[]{Strings.tabStatus, Strings.tabSkills, Strings.tabItems, Strings.tabSettings, Strings.tabSocial};
            if (Contacts.autoMoveEnabled) {
                menuEntries = new String[]{Strings.tabStatus, Strings.tabSkills, Strings.tabItems, Strings.tabSettings, Strings.tabSocial, Strings.tabAuto};
            }
            if ((ImageLoader2.platform == 2 || ImageLoader2.platform == 7) && Strings.region != 2) {
                menuEntries = new String[]{Strings.tabStatus, Strings.tabSkills, Strings.tabItems, Strings.tabSettings, Strings.tabSocial};
                if (Contacts.autoMoveEnabled) {
                    menuEntries = new String[]{Strings.tabStatus, Strings.tabSkills, Strings.tabItems, Strings.tabSettings, Strings.tabSocial, Strings.tabAuto};
                }
            }
        }
        entryCount = menuEntries.length;
        rowHeight = 24;
        selectedIndex = Game.guest ? -1 : 0;
        maxScroll = entryCount * rowHeight - listHeight;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        scrollY = scrollTarget = savedScroll[currentTabIndex];
        if (scrollY < 0) {
            scrollTarget = 0;
            scrollY = 0;
        }
        if (scrollY > maxScroll) {
            scrollY = scrollTarget = maxScroll;
        }
        dragDistance = 0;
        scrollSpeed = 0;
    }

    private void drawCategoryList(GameGraphics g) {
        g.setClip(listX, listY, listWidth, listHeight);
        g.translate(0, -scrollY);
        for (int i = 0; i < menuEntries.length; i++) {
            int x = listX;
            int y = listY + i * rowHeight;
            int w = listWidth - 1;
            int h = rowHeight - 1;
            int dy = y - scrollY;
            int listBottom = listY + listHeight;
            int listTop = listY - rowHeight;
            if (dy <= listBottom && dy >= listTop) {
                g.setColor(i == selectedIndex ? 16383818 : 15196114);
                g.fillRect(x, y, w, h);
                Fonts.body.drawText(g, menuEntries[i], listX + listWidth / 2, y + 6, 2);
            }
        }
        drawScrollBar(g);
    }

    private void activateSelected() {
        if (selectedIndex >= 0) {
            switch (selectedIndex) {
                case 0:
                    Game.refreshState();
                    if (messageDialog == null) {
                        messageDialog = new Dialog();
                        // The dialog is created once and then reused. It is placed 35 pixels in
                        // from the right edge, using the width of the shared Dialog instance.
                        messageDialog.panel.x = Game.screenWidth - 35 - Dialog.getInstance().panel.width;
                        messageDialog.open();
                        messageDialog.owner = Game.mainMenu;
                    }
                    messageDialog.panel.setText("");
                    messageDialog.title = Strings.dialogTitle;
                    messageDialog.panel.text = Strings.dialogTitle;
                    messageDialog.input = "";
                    messageDialog.active = true;
                    messageDialog.panel.editable = true;
                    messageDialog.panel.setInputMode(1);
                    // Guests submit the empty input at once.
                    if (Game.guest) {
                        messageDialog.panel.submit();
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
                    openExtraMenu();
                    if (messageDialog == null) {
                        messageDialog = new Dialog();
                        messageDialog.panel.x = Game.screenWidth - 35 - Dialog.getInstance().panel.width;
                        messageDialog.open();
                        messageDialog.owner = Game.mainMenu;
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
                            ((MIDlet) GameMidlet.instance).platformRequest(url);
                            return;
                        } catch (Exception e) {
                            e.toString();
                            return;
                        }
                    }
                    close();
                    // A wallet of 10 or less gets the info message instead of the link menu.
                    if (Player.getLocal().wallet.amount <= 10) {
                        Game.showMessage(Strings.infoText);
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

    public final void resetState() {
        menuType = 25;
        setupMenu(0);
        // setupPage runs with the tab index left from before; currentTabIndex is only zeroed
        // afterwards.
        setupPage();
        currentTabIndex = 0;
    }

    private void setupPage() {
        rowHeight = 24;
        entryCount = Player.getLocal().tabItems[currentTabIndex].length;
        maxScroll = entryCount * rowHeight - listHeight;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        scrollY = scrollTarget = savedScroll[currentTabIndex];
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
            selectedItem.quantity = Integer.parseInt(messageDialog.panel.getText());
        } catch (Exception e) {
            Game.showMessage(Strings.errorText);
            messageDialog.active = false;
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
    private static byte iconForType(int level) {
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
            byte colorRow = iconForType(level);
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
                                : 34 <= phaseY && phaseY < h + 34 ? phaseY % 34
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

    private static boolean isInFirstPage(int x, int y, Item[] items) {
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

    private static int getItemIndex(int x, int y) {
        return x - 1 + y * 20;
    }

    private static int getItemListSize(int x, int y, Item[] items) {
        // The result is negative while the slot lies inside items; for example, x 1, y 0 with 5
        // items gives -5.
        return x - 1 + y * 20 - items.length;
    }

    private boolean isHeader() {
        if (menuType == 0 && currentTabIndex == 1 || menuType == 7 && currentTabIndex == 0) {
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
                currentPage--;
                if (currentPage < 0) {
                    currentPage = 0;
                    if (Game.menuCloseRequested) {
                        Game.menuCloseRequested = false;
                        Game.mainMenu.selectedIndex = 0;
                        return;
                    }
                }
            } else if (Game.keysDown[6]) {
                currentPage++;
                if (currentPage > pageCount - 1) {
                    currentPage = pageCount - 1;
                    if (Game.currentMenu != null) {
                        Game.menuCloseRequested = true;
                        Game.currentMenu.selectedIndex = 0;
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
        if (currentPage > pages - 1) {
            currentPage = pages - 1;
        }
        if (count % 20 > 0 && currentPage == pages - 1) {
            onePageSize = count % 20;
        }
        onePageSize++;
        return onePageSize;
    }

    // picks the page from the touch position
    private void restorePosition(int count, boolean isRefresh) {
        int pages = count / 20 + (count % 20 > 0 ? 1 : 0);
        int x = this.listX;
        // For example, listX 10, cellWidth 40 and touchX 95 give page 2. cellWidth must be
        // non-zero here. A touch left of the list always picks page 0.
        currentPage = (Game.touchX - x) / cellWidth;
        if (currentPage > pages - 1) {
            currentPage = pages - 1;
        }
        if (Game.touchX < x) {
            currentPage = 0;
        }
        updateLayout(isRefresh);
    }
}
