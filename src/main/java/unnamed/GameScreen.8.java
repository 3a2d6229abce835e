package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import main.Game;
import main.GameMidlet;

public final class GameScreen extends BaseScreen implements Listener {
    private long lastUpdateTime;
    private long nextUpdateTime;
    public static boolean hudHidden = false;
    public static boolean chatOpen = false;
    public static int screenWidth;
    public static int centerX;
    private static int centerY;
    public static int cameraStartX;
    public static int cameraStartY;
    public static int maxCameraX;
    public static DartData[] darts;
    private static CardList menuList;
    public static CardList eventQueue;
    public static ItemBundle[] monsterDefs;
    public Placeholder[] exSlots;
    public int[] itemIds;
    public int[] itemLevels;
    public int[] itemCounts;
    public int[] itemSlots;
    public int[] itemValues;
    public int[] itemExtras;
    public String[] itemNames;
    public String[] descriptions;
    public static int[] expTable;
    public static int[] expTable2;
    public static Image backgroundImage2;
    public static SpeechBubbleManager messageBox;
    public static SpeechBubbleManager focusedEntity;
    public static Image cursorImage2;
    private int selectedIndex;
    public static Skill[] skillSlots;
    public static Skill[] barB;
    private int pageIndex;
    private int activeId = -1;
    private static long animStartTime;
    public static int bannerMode;
    private static int[] arrowX;
    private static int[] arrowY;
    private static int[] chargePhases;
    private static int[] chargeFrames;
    private static int[] chargeSpeeds;
    private static Image[] effectImages;
    public static int panelY;
    public static int chatScroll;
    public static int panelWidth;
    public static int panelHeight;
    public static boolean showPing;
    public ChatPanel activeCommand;
    private static Vector chatLines;
    public boolean autoMode;
    private int[] digits;
    private int[] digitOffsets;
    private int[] digitScales;
    private int[] digitColors;
    private int[] digitAlphas;
    private int scrollPos;
    private String caption;
    private int displayHeight;
    private int maxWidth;
    private int scrollWidth;
    private boolean scrolling;
    private String footerText;
    private String[] footerLines;
    public static ItemStore bannerInfo;
    private static FrameStrip bannerSegment;
    private static FrameStrip bannerBar;
    private static Image bannerCap;
    private static Image imgCharLife;
    private static Image borderImage;

    /**
     * Two effect slots exist, and -1 in chargePhases marks a free slot. Slot 0 is taken when free,
     * otherwise slot 1. Returns false and changes nothing when both are busy.
     */
    public static final boolean tryAddEffect(int x, int y, int speed) {
        int slot;
        if ( chargePhases[0] == -1) slot=0;
        else slot=1;

        if( chargePhases[slot] == -1 ){
        	chargePhases[slot] = 0;
        	chargeSpeeds[slot] = speed;
        	arrowX[slot] = x;
        	arrowY[slot] = y;
        	return true;
        }
        return false;
    }

    private static void drawEffects(GameGraphics graphics) {
        for (int i = 0; i < 2; i++) {
        	if (chargePhases[i] == -1)
        		continue;
            // Speed 1 draws the frame as is. Any other speed draws it through drawRegion with
            // transform 2, the MIDP mirror transform, centred on the arrow point (anchor 3).
            if ( chargeSpeeds[i] == 1 )
            	graphics.drawImage(effectImages[chargeFrames[i]], arrowX[i], arrowY[i], 3);
            else
                graphics.drawRegion(effectImages[chargeFrames[i]], 0, 0, GameGraphics.getWidth(effectImages[chargeFrames[i]]), GameGraphics.getHeight(effectImages[chargeFrames[i]]), 2, arrowX[i], arrowY[i], 3);        
        }
    }

    private static boolean isInputBlocked() {
        if ((!Game.paused && Game.currentScreen == GameScreen.getInstance())
                || !Game.loggedIn
                || Dialog.getInstance().open) 
            return true;
        
        if (MenuHelper.busy) 
            return true;
        
        if (( Game.popup != null || DialogManager.activeDialog !=null))
            return true;
        
        if (( Game.menuPanel.active || Game.menuScreen.active))
            return true;
        
        return false;
    }

    public static void layoutPanel(int width, int height) {
        // Screens 128 px wide or at most 208 px tall always get a 126x160 panel, whatever size is
        // requested. chatScroll holds the panel's left x.
        if (Game.width == 128 || Game.height <= 208) {
            width = 126;
            height = 160;
        }
        panelWidth = width;
        panelHeight = height;
        chatScroll = centerX - width / 2;
        panelY = centerY - height / 2;

        if (Game.loggedIn) {
            if (Game.height <= 240)
                panelY = panelY - 10;
            
            // While in game with no menu open, the panel widens to 310 and is recentred on the
            // full screen width, not on centerX.
            if (Game.loggedIn && !Game.menuOpen && Game.currentScreen instanceof GameScreen) {
                panelWidth = 310;
                chatScroll = screenWidth / 2 - panelWidth / 2;
            }
        }

        // The top is clamped to at least -10 in general, at least 0 above 208 px height, and at
        // least 10 at exactly 208 px. Example: centerY 120 and height 160 give 40, or 30 when
        // logged in on a screen at most 240 px tall.
        if (panelY < -10)
            panelY = -10;
        
        if (Game.height > 208 && panelY < 0)
            panelY = 0;
        
        if (Game.height == 208 && panelY < 10)
            panelY = 10;
    }

    public static void reloadData() {
        GameConstants.init();
    }

    public static int getSelectedItemIndex() {
        int ret;
        if (Player.getInstance().selectedItem == null) {
            ret = -1;
        } else {
            // Returns -1 with no selection. Otherwise the item index must lie within expTable2.
            ret = expTable2[(Player.getInstance()).selectedItem.index];
        }
        return ret;
    }

    public static byte getSelectedItemCode() {
        byte ret = 0;
        if (Player.getInstance().selectedItem == null) {
            // -1 means no selection. 0 is returned when the index lies past expTable. Table values
            // are truncated to a byte.
            ret = -1;
        } else {
            int cnt = GameScreen.expTable.length;
            if ((Player.getInstance()).selectedItem.index <= cnt - 1) {
                ret = (byte) GameScreen.expTable[(Player.getInstance()).selectedItem.index];
            }
        }
        return ret;
    }

    public final void onEvent(String evtType, String data) {
        Dialog.getInstance().open = false;

        // Text entered on the global channel goes out as a whisper to the focused entity's talker,
        // never to the player itself, and does not fall through to the command and chat handling
        // below.
        if (data.equals(Strings.globalChannel)) {
            if (GameScreen.focusedEntity.talkerId != Player.getInstance().id) {
                Network.getInstance().sendWhisper(evtType, GameScreen.focusedEntity.talkerId);
            }
            return;
        }

        // Empty text is ignored. The dialog has already been closed above, so cancelling with no
        // text still closes it.
        if (!evtType.equals("")) {
            if (evtType.equals("pingABCD")) {
                Network.getInstance().closeSession();
                Network.getInstance().openSession();
                showPing = !showPing;
            }
            if (evtType.equals("icon")) {
                MathUtil.showIcons = !MathUtil.showIcons;
            }
            if (evtType.equals("big")) {
                MathUtil.largeText = !MathUtil.largeText;
            }
            Network network = Network.getInstance();
            String chatStr = evtType;

            // Short-circuit rule: BotCommands is asked only after AutoHelper returns true, and
            // packet 44 is sent unless both handlers claim the text. Toggle words such as "icon"
            // or "big" are therefore still sent as chat when neither handler claims them.
            if (!AutoHelper.handleChatCommand(chatStr)
                    || !BotCommands.handleCommand(chatStr)) {
                PacketStream outPacket = null;
                try {
                    new StringBuffer("Send chat ").append(chatStr);
                    MathUtil.trace();
                    outPacket = new PacketStream((byte) 44);
                    outPacket.getWriter().writeUTF(chatStr);
                    network.connection.sendData(outPacket);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    outPacket.close();
                }
            }
        }
    }

    public final void reset() {
    }

    public final void readItemList(PacketStream stream) {
        MenuHelper.beginLoading();
        try {
            // The count is read as a signed byte and sizes all eight arrays. The wire order per
            // entry is id, level, count, slot, flag, then name, value, description and extra only
            // when flag is 1. Otherwise those entries stay null or 0.
            int cnt = stream.getReader().readByte();
            itemIds = new int[cnt];
            itemLevels = new int[itemIds.length];
            itemCounts = new int[itemIds.length];
            itemSlots = new int[itemIds.length];
            itemValues = new int[itemIds.length];
            itemNames = new String[itemIds.length];
            itemExtras = new int[itemIds.length];
            descriptions = new String[itemIds.length];

            for (int i = 0; i < itemIds.length; i++) {
                itemIds[i] = stream.getReader().readByte();
                itemLevels[i] = stream.getReader().readByte(); 
                itemCounts[i] = stream.getReader().readByte();
                itemSlots[i] = stream.getReader().readByte();
                int flag = stream.getReader().readByte();
                if (flag == 1) {
                    itemNames[i] = stream.getReader().readUTF();
                    itemValues[i] = stream.getReader().readInt();
                    descriptions[i] = stream.getReader().readUTF();
                    itemExtras[i] = stream.getReader().readInt();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Game.menuScreen.openCreditsMenu();
        Game.menuScreen.reset2();
    }

    private void showDialog(String msg, MenuButton btn1, MenuButton btn2) {
        activeCommand = new ChatPanel();
        activeCommand.show(msg, btn1, btn2);
    }

    /**
     * Type 3 confirms with action 2000 and type 4 with 2005. "No" maps to 2009, which only drops
     * the dialog. Other types and unknown ids show nothing.
     */
    public final void onMenuAction(int reason, String name, byte type) {
        Player player;
        if ((player = findMonsterById(reason)) != null) {
            if (type == 3) {
                showDialog(name, new MenuButton(Strings.yesText, 2000, player),
                        new MenuButton(Strings.noText, 2009, player));
            }
            if (type == 4) {
                showDialog(name, new MenuButton(Strings.yesText, 2005, player),
                        new MenuButton(Strings.noText, 2009, player));
            }
        }
    }
    
    /**
     * "OK" routes to action 11114 and "Cancel" to 2009, both carrying the player.
     */
    public final void showConfirm(int monsterId) {
        Player player;
        if ((player = findMonsterById(monsterId)) != null) {
            showDialog(new StringBuffer().append(player.name).append(Strings.suffix).toString(), new MenuButton(
                            Strings.okText, 11114, player),
                    new MenuButton(Strings.cancelText, 2009, player));
        }
    }

    /**
     * With an empty queue, the slot is always sent as command 2. Otherwise, when the player (local
     * or found by id) can use the slot, its pendingValue is taken from queue pairs whose byte
     * matches the slot; the last match wins. Unknown ids do nothing.
     */
    public static void assignSkillSlot(int playerId, byte slotIndex) {
        if (GameScreen.eventQueue.size() == 0) {
            Network.getInstance().sendCommand((byte) 2, slotIndex);
            MathUtil.trace();
        } else if (playerId == (Player.getInstance()).id) {
            MathUtil.trace();
            if (Player.getInstance().canUseSkillSlot(slotIndex)) {
                MathUtil.trace();
                for (int n = 0; n < GameScreen.eventQueue.size(); n++) {
                    ByteIntPair itemPair = null;
                    
                    itemPair = (ByteIntPair) GameScreen.eventQueue.elementAt(n);

                    if (itemPair != null) {
                        if (itemPair.byteValue == slotIndex) {
                            MathUtil.trace();
                            (Player.getInstance()).pendingValue = itemPair.intValue;
                        }
                    }
                }
            } else if (!(Player.getInstance()).canUseSkillSlot(
                    slotIndex)) {
                MathUtil.trace();
                Network.getInstance().sendCommand((byte) 2, slotIndex);
            }
        } else {
            MathUtil.trace();
            if (findMonsterById(playerId) != null) {
                if ((findMonsterById(playerId))
                        .canUseSkillSlot(slotIndex)) {
                    MathUtil.trace();
                    for (int n = 0; n < GameScreen.eventQueue.size(); n++) {
                        ByteIntPair itemPair = null;
                        
                        itemPair = (ByteIntPair) GameScreen.eventQueue.elementAt(n);
                        if (itemPair != null) {
                            if (itemPair.byteValue == slotIndex) {
                                MathUtil.trace();
                                (findMonsterById(playerId)).pendingValue = itemPair.intValue;
                            }
                        }
                    }
                } else if (!(findMonsterById(playerId))
                        .canUseSkillSlot(slotIndex)) {
                    MathUtil.trace();
                    Network.getInstance().sendCommand((byte) 2, slotIndex);
                }
            }
        }
    }

    public final void performAction(int action, Object data) {
        (new StringBuffer()).append("PERFORM WITH ID GameScr = ").append(action);
        MathUtil.trace();
        switch (action) {
        case 1:
            Game.closeMenu();
            return;
        case 2:
            Game.menuPanel.active = false;
            return;
        case 2000:
            // Unlike 2005, this path does not close the menu, and it refreshes the list only when
            // a player was given.
            activeCommand = null;
            if ((Player) data == null) {
                Network.getInstance().sendRequest((byte) 1, (byte) 3, -1);
            } else {
                Network.getInstance().sendRequest((byte) 1, (byte) 3,
                        ((Player) data).id);
                Network.getInstance().refreshList();
            }
            return;
        case 2005:
            Game.closeMenu();
            activeCommand = null;
            if ((Player) data == null) {
                Network.getInstance().sendRequest((byte) 1, (byte) 4, -1);
            } else {
                Network.getInstance().sendRequest((byte) 1, (byte) 4,
                        ((Player) data).id);
            }
            return;
        case 2006:
            Game.closeMenu();
            Network.getInstance().sendRequest((byte) 2, (byte) 4,
                    Player.getInstance().target.id);
            return;
        case 2009:
            activeCommand = null;
            return;
        case 12006:
            break;
        case 110391:
            Network.getInstance().sendPosition((byte) 0,
                    Player.getInstance().target.id, -1, -1);
            return;
        case 11002:
            Game.menuScreen.resetAndRestore();
            return;
        case 110001:
        case 11000:
            Game.menuScreen.openTabMenu();
            Game.menuScreen.reset2();
            return;
        case 110004:
            Game.menuPanel.active = false;
            return;
        case 12001:
            Game.closeMenu();
            return;
        case 2007:
            Game.closeMenu();
            break;
        case 110382:
            Network.getInstance().confirm();
            return;
        case 110383:
            Network.getInstance().cancel();
            return;
        case 11001:
            Player.getInstance().clearSelectedItem();
            return;
        case 2001:
            Game.closeMenu();
            return;
        case 12000:
            Network.getInstance().sendRequest((byte) 1, 
                    (byte) - 1,
                    null);
            return;
        case 2003:
            Game.closeMenu();
            MenuHelper.hideMenu();
            Network.getInstance().sendRequest((byte) 0, (byte) 3,
                    Player.getInstance().target.id);
            return;
        case 2004:
            Game.closeMenu();
            Network.getInstance().sendRequest((byte) 0, (byte) 4,
                    Player.getInstance().target.id);
            return;

        case 11113:
            {
                Player p;
                if ((p = (Player) data) != null) {
                    Network.getInstance().sendPosition((byte) 0,  p.id, (byte) -1, -1);
                }
                return;
            }

        case 888351:
            Network.getInstance().sendAction((byte) 5);
            Game.closeMenu();
        	return;

        case 11112:
            Network.getInstance().sendRequest((byte) 1,
                    ((Player) data).id);
            return;

        case 11059:
            // activeId starts at -1, so this action needs activeId to have been set to a valid
            // barB index first.
            trySkillDeferred(barB[this.activeId],
                    false);
            pendingMenu = null;
            return;
        case 8002:
            updateMovement(true);
            Game.refreshView();
            Game.refreshHud();
            return;

        case 11067:
            if (GameConstants.mode != 0) {
                Network.getInstance().sendSelection(0);
                MenuHelper.hideMenu();
            } else {
                messageBox.showText(Strings.noItemText, 0);
            }
            return;
        case 12003:
            Pair pair = (Pair) data;
            Game.closeMenu();
            Network.getInstance().sendPosition((byte) 2, -1, pair.x, pair.y);
            activeCommand = null;
            return;
        case 11111:
            if (Player.getInstance().target == null) {
                return;
            }
            MenuHelper.hideMenu();
            // The target menu is built only once, when targetItems is still empty.
            if (Game.menuScreen.targetItems.size() <= 0) {
                Player.getInstance();
                prepareTargetMenu();
            }
            Game.menuScreen.showPlayerInfo(Player.getInstance().target);
            Game.menuScreen.reset2();
            Network.getInstance().requestPlayerInfo(Player.getInstance().target.id);
            Network.getInstance().requestPlayerStats(Player.getInstance().target.id);
            return;
        case 11115:
            {
                if (Player.getInstance().target == null) {
                    return;
                }

                MenuHelper.hideMenu();

                Network network = Network.getInstance();
                int targetId = Player.getInstance().target.id;
                short targetLevel = (short) Player.getInstance().target.level;
                PacketStream outPacket = null;
                try {
                    (outPacket = new PacketStream((byte) -30)).getWriter().writeByte(64);
                    outPacket.getWriter().writeInt(targetId);
                    outPacket.getWriter().writeShort(targetLevel);
                    network.connection.sendData(outPacket);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    outPacket.close();
                }
                return;
            }
        case 12002:
            Game.closeMenu();
            Pair pair2 = (Pair) data;
            Network.getInstance().sendPosition((byte) 1, -1, pair2.x, 
                    pair2.y);
            activeCommand = null;
            return;
        case 12004:
            Skill skill2 = (Skill) data;
            trySkillDeferred(skill2, true);
            Player.getInstance();
            return;
        case 11057:
            EffectTypes.effect2Out.removeAllElements();
            EffectTypes.effect2.removeAllElements();
            Callback mi;
            // Action code 0 requests the item by id for the current tab. Any other code is used
            // directly, but only on tab 0.
            if ((mi = (Callback) data).actionCode == 0) {
                Network.getInstance().sendItemRequest(
                        (short) mi.item.itemId,
                        (byte) Game.menuPanel.selectedTab);
            } else if (Game.menuPanel.selectedTab == 0) {
                Network.getInstance().sendUse(mi.actionCode);
            }
            return;
        case 12005:
            if (Game.tutorial == null) {
                Game.tutorial = new Tutorial();
            }
            Game.tutorial.start();
            Game.closeMenu();
            return;
        case 11121:
            {
                Object[] objects;
                // data is {Skill, slot index as String}. The skill is first removed from every
                // slot, so it appears on the bar at most once. The index must lie within the bar.
                Skill ms = (Skill) (objects = (Object[]) data)[0];
                int pos = Integer.parseInt((String) objects[1]);
                for (int i = 0; i < skillSlots.length; i++) {
                    if (skillSlots[i] == ms)
                        skillSlots[i] = null;
                }
                skillSlots[pos] = ms;
                saveBarA();
                return;
            }
        case 11120:
            {
                Object[] obj;
                Skill ms = (Skill) (obj = (Object[]) data)[0];

                int pos = Integer.parseInt((String) obj[1]);
                for (int i = 0; i < barB.length; i++)
                    if (barB[i] == ms)
                        barB[i] = null;
                barB[pos] = ms;
                saveBarB();
                return;
            }
        case 11038:
            CardList list;
            (list = new CardList("")).addElement(new MenuButton(
                    Strings.menuLabels[1], 110381));
            list.addElement(new MenuButton(Strings.menuLabels[2], 110382));
            list.addElement(new MenuButton(Strings.menuLabels[3], 110383));
            Game.menuPanel.showList(list);
            return;
        case 11114:
            activeCommand = null;
            Player player = (Player) data;
            if (player == null) {
                return;
            }

            Network.getInstance().sendPosition((byte) 1, player.id, (byte) -1, -1);
            return;
        default:
            return;
        }
        // Codes 12006 and 2007 leave the switch with break instead of return, so they are the only
        // actions that reach this exit call; 2007 closes the menu first.
        GameMidlet.instance.exit();
    }

    public final void setDigits(String life, String id) {
        digits = new int[life.length()];
        digitOffsets = new int[life.length()];
        digitScales = new int[life.length()];
        digitColors = new int[life.length()];
        digitAlphas = new int[life.length()];

        // Every character of life must be a decimal digit, or parsing throws. Each digit gets a
        // random offset, scale 1 and alpha 0, and colours stay 0. The animation clock restarts
        // here.
        for (int n = 0; n < life.length(); n++) {
            digits[n] = Short.parseShort(life.substring(n, n + 1));
            digitOffsets[n] = MathUtil.randomInt(0, 11);
            digitScales[n] = 1;
            digitAlphas[n] = 0;
        }

        displayHeight = 100;
        scrollPos = 0;
        caption = id;
        animStartTime = ImageLoader2.now();
    }

    public final void addChatLine(String text) {
        // The scroll width is measured from the first line that arrives while not scrolling; later
        // lines do not change it.
        if (!scrolling) {
            scrollWidth = Fonts.smallFont.stringWidth(text);
            maxWidth = Game.width;
            scrolling = true;
        }
        // A leading "!" is stripped and switches autoMode on; nothing here switches it off.
        if (text.startsWith("!")) {
            text = text.substring(1, text.length());
            autoMode = true;
        }

        // Checked after the "!" is stripped. Only the five newest BOSS lines are kept.
        if (text.startsWith("BOSS")) {
            AutoHelper.recentChats.addElement(new BossSpawnInfo(text));
            if (AutoHelper.recentChats.size() > 5) {
                AutoHelper.recentChats.removeElementAt(0);
            }
        }

        chatLines.addElement(text);
    }

    public final void setMessage(String msg) {
        footerText = msg;
        // Wraps the footer at 500 px, regardless of the screen width.
        footerLines = Fonts.wrapFont.wrap(footerText, 500);
    }

    private static boolean canShowBanner() {
        // A banner is shown only while flag is 0.
        return (GameConstants.isEnabled() && bannerInfo.flag == 0);
    }

    private static void drawBanner(GameGraphics graphics, int x, int width) {
        if (bannerInfo == null || hudHidden 
                || bannerMode != 1 || Game.menuScreen.active 
                || !canShowBanner())
            return;

        // The banner is never narrower than the centre bar plus four segment tiles, and x is
        // clamped so that it fits between the border image (plus a 10 px gap) and the right screen
        // edge.
        if (width < (bannerBar.width + (bannerSegment.width << 2)))
            width = bannerBar.width + (bannerSegment.width << 2);
        
        if (x > Game.width - width / 2)
            x = Game.width - width / 2;
        
        if (x < (GameGraphics.getWidth(borderImage) + width / 2 + 10))
            x = GameGraphics.getWidth(borderImage) + width / 2 + 10;

        int borderHeight = bannerSegment.frameHeight;
        int bannerY = borderHeight + GameGraphics.getHeight(imgCharLife) / 2 + 2;
        
        int otherLength = bannerBar.width;

        // Each half is len wide: the left half runs from startX to the bar's left edge, the right
        // half from midX outward. Example: width 200, bar 40, tile 10 gives len 80, edgeWidth 70,
        // edgeCount 7, startX x-100 and midX x+20.
        int len = width / 2 - otherLength / 2;
        int startX = x - width / 2;
        int midX = x + otherLength / 2;
        int edgeWidth = len - bannerSegment.width;
        int edgeCount = edgeWidth / bannerSegment.width;

        // A partial tile counts as a whole one. The last tile is placed at startX + edgeWidth
        // rather than on the grid, so it ends flush with the bar and overlaps its neighbour
        // instead of leaving a gap.
        if (edgeWidth % bannerSegment.width > 0)
            edgeCount++;
        
        for (int i = 0; i < edgeCount; i++) {
            if (i < edgeCount - 1) {
                bannerSegment.drawFrame(1, 
                        startX + bannerSegment.width + i * bannerSegment.width, 
                        3, 0, 0, graphics);
            } else {
                bannerSegment.drawFrame(1, startX + edgeWidth, 3, 0, 0, graphics);
            }
            if (i < edgeCount - 1) {
                bannerSegment.drawFrame(1, 
                        midX + i * bannerSegment.width, 3, 0, 0, graphics);
            } else {
                bannerSegment.drawFrame(1, 
                        midX + edgeWidth - bannerSegment.width, 3, 0, 0, graphics);
            }
        }

        bannerSegment.drawFrame(0, startX, 3, 2, 0, graphics);
        
        bannerSegment.drawFrame(0, midX + edgeWidth, 3, 0, 0, graphics);

        int smax;
        int maxFill;
        int startFrame;
        int endFrame;
        
        if (bannerInfo.current > 0) {
            startFrame = 2;
            endFrame = 3;

            // Icon style 4 switches the fill tiles from frames 2/3 to frames 4/5, independently
            // for each side.
            if (bannerInfo.leftIcon == 4) {
                startFrame = 4;
                endFrame = 5;
            }

            // bannerInfo.max must be non-zero whenever current or secondary is positive. The fill
            // is clamped to 0..len. Example: current 30, max 120, len 80 gives 20 px.
            if ((maxFill = bannerInfo.current * len / bannerInfo.max) < 0)
                maxFill = 0;

            if (maxFill > len)
                maxFill = len;

            // The left fill grows from the centre bar outward, so it starts at startX + len -
            // maxFill. The right fill below starts at midX and grows to the right.
            graphics.fillBar(startX + len - maxFill, 
                    3, maxFill, borderHeight);

            for (int i = 0; i < edgeCount; i++) {
                if (i < edgeCount - 1) {
                    bannerSegment.drawFrame(endFrame, 
                            startX + bannerSegment.width + i * bannerSegment.width, 
                            3, 0, 0, graphics);
                } else {
                    bannerSegment.drawFrame(endFrame, 
                            startX + edgeWidth, 3, 0, 0, graphics);
                }
            }

            bannerSegment.drawFrame(startFrame, startX, 3, 2, 0, graphics);

            Game.drawOverlay(graphics);
        }

        if (bannerInfo.secondary > 0) {
            startFrame = 2;
            endFrame = 3;

            if (bannerInfo.rightIcon == 4) {
                startFrame = 4;
                endFrame = 5;
            }

            if ((smax = bannerInfo.secondary * len  / bannerInfo.max) < 0) 
                smax = 0;

            if (smax > len) 
                smax = len;

            graphics.fillBar(midX, 3, smax, borderHeight);

            for (int i = 0; i < edgeCount; i++) {
                if (i < edgeCount - 1) {
                    bannerSegment.drawFrame(endFrame, 
                            midX + i * bannerSegment.width, 3, 0, 0, graphics);
                } else {
                    bannerSegment.drawFrame(endFrame, 
                            midX + edgeWidth - bannerSegment.width, 3, 0, 0, graphics);
                }
            }

            bannerSegment.drawFrame(startFrame, 
                    midX + edgeWidth, 3, 0, 0, graphics);

            Game.drawOverlay(graphics);
        }

        bannerBar.drawFrame(0, x - otherLength / 2, 0, 0, 0, graphics);
        String levelText = ImageLoader2.formatValue(bannerInfo.leftValue, bannerInfo.rightValue);
        Fonts.bodyFont.drawString(graphics, levelText, x + 1, 
                0 + bannerBar.frameHeight / 2 
                - Fonts.lineFont.getHeight() / 2, 2);

        MenuScreen.fontByStyle(bannerInfo.leftIcon).drawLabel(graphics, bannerInfo.leftLabel, x - 5, 
                bannerY + 5, 1, Fonts.labelFont);
        
        MenuScreen.fontByStyle(bannerInfo.rightIcon).drawLabel(graphics, bannerInfo.rightLabel, x + 5, 
                bannerY + 5, 0, Fonts.labelFont);

        if (bannerInfo.flag != 0) {
            int offset = 0 + borderHeight / 2 - 2;

            Fonts.countFont.drawString(graphics, new StringBuffer().append(bannerInfo.current).toString(), 
                    startX + len / 2, offset, 2);

            Fonts.countFont.drawString(graphics, new StringBuffer().append(bannerInfo.secondary).toString(), 
                    midX + len / 2, offset, 2);
        }

        graphics.drawImage(bannerCap, x, 0 + bannerBar.frameHeight + 2, 3);

        if (bannerInfo.flag == 0)
            drawBannerTicks(graphics, bannerInfo.segments, 
                    bannerInfo.filledLeft, x - 13, bannerInfo.filledRight, x + 13, bannerY);
    }

    private static void drawBannerTicks(GameGraphics graphics, int tickCount, int leftFill, int bottomLeftX, int rightFill,
            int bottomRightX, int tickSize) {
        if (imgCharLife != null) {
            int frameHeight;
            // imgCharLife holds two stacked frames, each half its height. Frame 1 marks a filled
            // tick. Ticks are spaced one frame height plus 1 px apart, leftward from bottomLeftX
            // and rightward from bottomRightX. tickSize is used as the y coordinate.
            int n6 = (frameHeight = GameGraphics.getHeight(imgCharLife) / 2) + 1;

            int i;
            for (i = 0; i < tickCount; ++i) {
                int x = (i < leftFill) ? 1 : 0;
                graphics.drawRegion(imgCharLife, 0, x * frameHeight,
                        GameGraphics.getWidth(imgCharLife), frameHeight, 0, 
                        bottomLeftX - i * n6, 
                        tickSize, 3);
            }

            for (i = 0; i < tickCount; ++i) {
                int y = (i < rightFill) ? 1 : 0;
                graphics.drawRegion(imgCharLife, 0, y * frameHeight, 
                        GameGraphics.getWidth(imgCharLife), frameHeight, 0, 
                        bottomRightX + i * n6, tickSize, 3);
            }
        }
    }

    public static void queueEffect(int id, int x, int y, int a, int b, int c, int d, short delay, EffectFrame[] frame) {
        EffectEvent event = new EffectEvent(id, x, y, a, b, c, d, delay, frame);
        dispatchEffect(event);
    }

    public static void queueUnitEffect(int id, int x, int y, Player player, EffectFrame frame, int terrain, short delay, short d3) {
        // player must not be null; its height is passed to the event.
        EffectEvent event = new EffectEvent(id, x, y, player.getHeight(), frame, terrain, delay, d3);
        dispatchEffect(event);
    }

    private static void dispatchEffect(EffectEvent event) {
        // Layer 0 goes to the high list, 1 and 2 to the two mid lists, and any other value to the
        // low list.
        if (event.layer == 0) {
            SpriteLayer.addToHigh(event);
        } else if (event.layer == 1) {
            SpriteLayer.addToMid(event);
        } else if (event.layer == 2) {
            SpriteLayer.addToMid2(event);
        } else {
            SpriteLayer.addToLow(event);
        }
    }

    private static void drawHealthBar(GameGraphics graphics) {
        graphics.setColor(8421504); // #808080

        graphics.fillRect(0, Game.height - 2, Game.width, 2);
        // hpRatio is in ten-thousandths of full. Example: 5000 on a 240 px screen fills 120 px.
        int x = (int) (Player.getInstance().hpRatio * Game.width / 10000L);
        graphics.setColor(16777215); // #FFFFFF
        graphics.fillRect(0, Game.height - 2, x, 2);
        graphics.setColor(0); // #000000

        int segmentSize = Game.width / 10;

        // Nine 1 px dividers at multiples of width/10. On a 128 px screen the step is 12, so the
        // last divider is at 108.
        for (int n = 1; n < 10; n++) {
            graphics.fillRect(n * segmentSize, Game.height - 2, 1, 2);
        }
    }
}
