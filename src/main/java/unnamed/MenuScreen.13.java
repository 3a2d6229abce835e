package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A scrolling tabbed panel. Each selection handler turns the selected row into a popup of
 * MenuButtons, and most also show a report or info popup.
 */
public final class MenuScreen implements Tickable, Drawable {

    public int panelX;
    public int anchorIndex;
    public int boxWidth;
    private int rowHeight;
    public int scrollTarget;
    /**
     * scrollY is the current offset and scrollTarget the offset it moves toward. Both are kept
     * within 0..maxScroll when clamped.
     */
    public int scrollY;
    private int maxScroll;
    private int mapOffsetX;
    public InventoryPanel clanForm;
    public ItemList titleText = new ItemList("");
    private boolean busyFlag;
    public boolean closing;
    private boolean hasFooter;
    public String caption;
    public Dialog dialog;
    public static Image iconImage;
    public int mode2;
    public int tabIndex;
    public static String[] categoryNames2;
    public int[] itemCounts;
    public int itemCount;
    private static int[][] cachedItems;
    private Item selectedItem;
    private ItemList chatEntries = new ItemList("");
    public ItemList buyItems = new ItemList("");
    public ItemList inviteList = new ItemList("");
    public ItemList inviteEntries = new ItemList("");
    private int idleFrames = 0;
    private boolean isTabOpen;
    public int originX;
    public int originY;
    public int panelWidth;
    public int panelHeight;
    public Message activeDialog;
    private int dialogStep;
    private int[] dialogValues;
    private int cooldown = 0;
    public boolean extendedMode = false;
    public int selectedIndex;
    private int columnOffset;
    private int animStart;
    private int animTargetX;
    private int actionState = 0;
    private int baseX = main.GameCanvas.offsetX + mapOffsetX;
    private int baseY = main.GameCanvas.offsetY + mapOffsetY;
    private int hoverState = -1;
    private int hoverIndex = -1;
    private int dragStartX = -1;
    private int effectTimer;
    private int effectDuration;
    private int bannerTimer = 0;
    private int itemSlot;
    private int cost;
    private int armyCount;
    private int repeatCount = 0;
    private int lastTick;
    public static ItemList entryList2;
    public boolean chatVisible;
    private int listIndex;
    private Player attachedUnit;
    private boolean hasCharged;
    private int animFrame;
    private int animTime;

    private void showSelectedDetail() {
        // A value of -1 passes this check. In the tab branch it is sent as the byte index.
        if (this.selectedIndex >= -1) {
            if (isTabOpen) {
                Network network = Network.getInstance();
                String caption = this.caption;
                byte index = (byte) this.selectedIndex;
                PacketStream packet = null;
                try {
                    (packet = new PacketStream((byte) -96)).writer().writeUTF(caption);
                    packet.writer().writeByte(index);
                    network.connection.send(packet);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                finally {
                    packet.close();
                }
            }
            else {
                ItemList items;
                (items = new ItemList("")).addElement(new MenuButton(Strings.menuLabels[0], this, 9999, (RankEntry)inviteList.elementAt(this.selectedIndex)));
                main.GameCanvas.popupMenu.show(items, panelX, (this.selectedIndex + 1) * rowHeight - this.scrollY + originY);
                RankEntry entry = (RankEntry)inviteList.elementAt(this.selectedIndex);
                // Lines are separated by "\n", and each starts with its "|n|" prefix, which is
                // passed through to layoutPopup unchanged.
                String header = new StringBuffer("|0|1|").append(entry.name).toString();
                String topLine = new StringBuffer().append(header).append("\n|1|Top ").append(entry.rank).toString();
                String tierLine = new StringBuffer().append(topLine).append("\n|1|").append(entry.title).toString();
                String finalText = new StringBuffer().append(tierLine).append("\n|2|").append(entry.description).toString();
                this.activeDialog = new Message();
                this.layoutPopup(this.activeDialog, finalText);
                // The three entry values are kept next to the popup text in the order primary,
                // secondary, extra.
                this.dialogValues = new int[]{entry.primaryValue, entry.secondaryValue, entry.extraValue};
                this.selectedItem = null;
                this.attachedUnit = null;
            }
        }

    }

    private void activateSelection() {
        if (this.tabIndex == 0 && this.equals(main.GameCanvas.mainScreen)) {
            this.showItemMenu();
            return;
        }
        if (this.tabIndex == 0 && this.equals(main.GameCanvas.sideScreen) || this.tabIndex == 2) {
            if (this.equals(main.GameCanvas.sideScreen)) {
                this.selectedItem = (Item)main.GameCanvas.sideScreen.shownItems.elementAt(this.selectedIndex);
            }
            else {
                this.selectedItem = (Item)main.GameCanvas.mainScreen.shownItems.elementAt(this.selectedIndex);
            }
            new StringBuffer("toi day select= ").append(this.selectedIndex);
            MathUtil.trace();
            ItemList items;
            (items = new ItemList("")).addElement(new MenuButton(Strings.viewLabel, this, 8000, this.selectedItem));
            if (this.selectedItem != null) {
                // The popup is anchored at the bottom edge of the selected row in screen space.
                // For example, with rowHeight 24, row 2, scrollY 30 and originY 40, the anchor is
                // 3*24-30+40 = 82.
                main.GameCanvas.popupMenu.show(items, this.panelX, (this.selectedIndex + 1) * this.rowHeight - this.scrollY + this.originY);
                this.showReport(this.selectedItem);
            }
            else {
                this.activeDialog = null;
            }
        }
        if (this.tabIndex == 1) {
            // The last three rows of tab 1 are fixed action rows. Row itemCount-3 opens text
            // input, itemCount-2 toggles busyFlag, and itemCount-1 asks for confirmation. Every
            // row above them indexes offeredItems directly.
            if (this.selectedIndex == this.itemCount - 3) {
                if (this.busyFlag) {
                    return;
                }
                if (this.dialog == null) {
                    this.dialog = new Dialog();
                    this.dialog.textField.y = main.GameCanvas.screenHeight - 35 - Dialog.getInstance().textField.height;
                    this.dialog.init();
                    this.dialog.owner = main.GameCanvas.mainScreen;
                }
                this.dialog.title = Strings.inputTitle;
                this.dialog.textField.label = Strings.inputPrompt;
                this.dialog.text = "";
                this.dialog.visible = true;
                this.dialog.textField.setMode(1);
                this.dialog.textField.setMaxLength(10);
                if (main.GameCanvas.touchMode) {
                    this.dialog.textField.open();
                }
            }
            else if (this.selectedIndex == this.itemCount - 2) {
                // When hasFooter is set, this row only clears it and sends nothing. The next press
                // does the toggle.
                if (!this.hasFooter) {
                    // While busyFlag is set, the input row and the item rows return early. Turning
                    // it on sends trade code 5. Turning it off resets the panel first, then sends
                    // code 3.
                    this.busyFlag = !this.busyFlag;
                    if (this.busyFlag) {
                        Network.getInstance().sendTrade((byte)5, -1, (byte)-1, -1);
                    }
                    else {
                        this.resetAndRestore();
                        MenuHelper.reset();
                        Network.getInstance().sendTrade((byte)3, -1, (byte)-1, -1);
                    }
                }
                else {
                    this.hasFooter = false;
                }
            }
            else if (this.selectedIndex == this.itemCount - 1) {
                // The confirm prompt appears only when all three flags agree. Otherwise this row
                // does nothing.
                if (this.busyFlag && !this.hasFooter && this.closing) {
                    main.GameCanvas.showConfirm(Strings.confirmPrompt, new MenuButton(Strings.yesLabel, this, 7002, null), new MenuButton(Strings.noLabel, this, 4005, null));
                }
            }
            else {
                if (this.busyFlag) {
                    return;
                }
                this.selectedItem = (Item)main.GameCanvas.mainScreen.offeredItems.elementAt(this.selectedIndex);
                ItemList items;
                (items = new ItemList("")).addElement(new MenuButton(Strings.viewLabel, this, 8000, this.selectedItem));
                if (this.selectedItem != null) {
                    main.GameCanvas.popupMenu.show(items, this.panelX, (this.selectedIndex + 1) * this.rowHeight - this.scrollY + this.originY);
                    this.showReport(this.selectedItem);
                }
                else {
                    this.activeDialog = null;
                }
            }
        }
        // In touch mode the selection is cleared after each tap, so no row stays highlighted and
        // the next tap selects afresh.
        if (main.GameCanvas.touchMode) {
            this.selectedIndex = -1;
        }

    }

    private void handleAction() {
        if (this.tabIndex == 0) {
            // The guards run in this order: no selection, empty list, the extra send row, then any
            // index past the end.
            if (this.selectedIndex == -1) {
                return;
            }
            if (this.titleText.size() == 0) {
                return;
            }
            // The index equal to titleText.size() is an extra row after the last item. Selecting
            // it sends packet -81 with the byte 1, the item count and then each item id in list
            // order.
            if (this.selectedIndex == this.titleText.size()) {
                this.hoverState = -1;
                // The selection goes back to the first row for key input and to none for touch
                // input. initScrollList does the same.
                this.selectedIndex = main.GameCanvas.touchMode ? -1 : 0;
                MenuHelper.reset();
                Network network = Network.getInstance();
                Vector list = this.titleText;
                MathUtil.trace();
                PacketStream packet = null;
                try {
                    (packet = new PacketStream((byte)-81)).writer().writeByte(1);
                    packet.writer().writeByte(list.size());
                    for (int index = 0; index < list.size(); ++index) {
                        packet.writer().writeByte(((Item)list.elementAt(index)).id);
                        new StringBuffer("gui id ").append(((Item)list.elementAt(index)).id);
                        MathUtil.trace();
                    }
                    network.connection.send(packet);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
                finally {
                    packet.close();
                }
                return;
            }
            if (this.selectedIndex > this.titleText.size() - 1) {
                return;
            }
            this.selectedItem = (Item)main.GameCanvas.mainScreen.titleText.elementAt(this.selectedIndex);
            ItemList items;
            (items = new ItemList("")).addElement(new MenuButton(Strings.chooseLabel, this, 6001, this.selectedItem));
            if (this.selectedItem != null) {
                main.GameCanvas.popupMenu.show(items, this.panelX, (this.selectedIndex + 1) * this.rowHeight - this.scrollY + this.originY);
                this.showReport(this.selectedItem);
            }
            else {
                this.activeDialog = null;
            }
        }
        if (this.tabIndex == 1) {
            this.showItemMenu();
        }

    }

    private void useQuickSlot() {
        if (this.selectedIndex >= 0 && Player.getInstance().quickSlots[this.selectedIndex].enabled) {
            // Locked slots ignore the action even when enabled.
            if (Player.getInstance().quickSlots[this.selectedIndex].locked) {
                return;
            }
            if (!main.GameCanvas.touchMode) {
                Network.getInstance().useSlot(this.selectedIndex);
                return;
            }
            // In touch mode a slot is used only when the tap lands in the rightmost 40 pixels of
            // the panel. With keys, selecting the slot is enough.
            if (main.GameCanvas.pointerX > this.originX + this.panelWidth - 40) {
                Network.getInstance().useSlot(this.selectedIndex);
                return;
            }
        }

    }

    private void showItemMenu() {
        MathUtil.trace();
        if (Player.getInstance().state == 14) {
            main.GameCanvas.showMessage(Strings.blockedMessage);
            return;
        }
        if (this.selectedIndex != -1) {
            // Row 0 is not an item. It calls restorePosition with the combined equipped and bag
            // slot count, so item rows start at 1.
            if (this.selectedIndex == 0) {
                this.restorePosition(Player.getInstance().equipped.length + Player.getInstance().bag.length, false);
                return;
            }
            Item item;
            this.selectedItem = null;
            ItemList items = new ItemList("");
            // Rows that isSlotFilled rejects map into bag through slotsAfter. All other rows map
            // into equipped through slotIndex. Both use columnOffset, so that value must match the
            // one used when the list was drawn.
            if (!isSlotFilled(this.selectedIndex, this.columnOffset, Player.getInstance().equipped)) {
                if ((item = Player.getInstance().bag[slotsAfter(this.selectedIndex, this.columnOffset, Player.getInstance().equipped)]) != null) {
                    this.selectedItem = item;
                    // The mode2 of the main screen picks the action: 12 offers deposit, 13 offers
                    // the offer action, and any other value offers the use actions plus the auto
                    // toggle.
                    if (main.GameCanvas.mainScreen.mode2 == 12) {
                        items.addElement(new MenuButton(Strings.depositLabel, this, 6000, this.selectedItem));
                    }
                    else if (main.GameCanvas.mainScreen.mode2 == 13) {
                        items.addElement(new MenuButton(Strings.offerLabel, this, 7000, this.selectedItem));
                    }
                    else if (item.isSpecial()) {
                        items.addElement(new MenuButton(Strings.useLabel, this, 2000, this.selectedItem));
                        if (Player.getInstance().extendedMenu) {
                            items.addElement(new MenuButton(Strings.extraUseLabel, this, 2005, this.selectedItem));
                        }
                    }
                    else {
                        items.addElement(new MenuButton(Strings.useLabel, this, 2001, this.selectedItem));
                        // No auto-use toggle is offered for template 457.
                        if (this.selectedItem.template.id != 457) {
                            // The button shows stop or start depending on whether AutoJobs already
                            // runs this template.
                            if (AutoJobs.isActive(this.selectedItem.template.id)) {
                                items.addElement(new MenuButton("Ngưng Auto\nSử Dụng", AutoJobs.getInstance(), 2, new Integer(this.selectedItem.template.id)));
                            }
                            else {
                                items.addElement(new MenuButton("Auto\nSử Dụng", AutoJobs.getInstance(), 1, new MenuHelper(this.selectedItem.template.id, this.selectedItem.template.kind)));
                            }
                        }
                    }
                }
            }
            else if ((item = Player.getInstance().equipped[slotIndex(this.selectedIndex, this.columnOffset)]) != null) {
                this.selectedItem = item;
                items.addElement(new MenuButton(Strings.chooseLabel, this, 2002, this.selectedItem));
            }
            // If nothing is found at the row, activeDialog is cleared so no stale report stays on
            // screen.
            if (this.selectedItem != null) {
                Player.getInstance().compareStats(this.selectedItem.attack, this.selectedItem.defense, this.selectedItem.health, this.selectedItem.speed);
                // The drop and return buttons are added only outside modes 12 and 13. idleFrames 0
                // gives drop and 1 gives return.
                if (main.GameCanvas.mainScreen.mode2 != 12 && main.GameCanvas.mainScreen.mode2 != 13) {
                    if (this.idleFrames == 0) {
                        items.addElement(new MenuButton(Strings.dropLabel, this, 2003, this.selectedItem));
                    }
                    if (this.idleFrames == 1) {
                        items.addElement(new MenuButton(Strings.returnLabel, this, 3002, this.selectedItem));
                    }
                }
                main.GameCanvas.popupMenu.show(items, this.panelX, (this.selectedIndex + 1) * this.rowHeight - this.scrollY + this.originY);
                this.showReport(this.selectedItem);
            }
            else {
                this.activeDialog = null;
            }
        }

    }

    private void exitPanel() {
        this.resetAndRestore();
        // The list is requested only when none is held. The screen opens either way and shows
        // whatever entries it has.
        if (ListScreen.entries == null || ListScreen.entries.size() == 0) {
            Network.getInstance().requestList(0, -1);
        }
        ListScreen.getInstance().open();
    }

    private void handleToolKey() {
        new StringBuffer("selected doFireTool trong Panel:").append(this.selectedIndex);
        MathUtil.trace();
        if (this.selectedIndex >= 0) {
            // This is checked before either layout switch, so when SoundManager.active is set, the
            // last category row sends packet 69 instead of whichever case shares that index.
            if (SoundManager.active && this.selectedIndex == categoryNames2.length - 1) {
                Network network = Network.getInstance();
                PacketStream packet = new PacketStream((byte)69);
                try {
                    network.connection.send(packet);
                }
                catch (Exception ex) {
                    return;
                }
                finally {
                    packet.close();
                }
                return;
            }
            if (!Player.getInstance().extendedMenu) {
                // Without extendedMenu this is the short layout. The extended layout below adds an
                // entry at index 3, so every later case there sits one index higher.
                switch(this.selectedIndex) {
                case 0:
                    this.exitPanel();
                    return;
                case 1:
                    Network.getInstance().sendCommand(54);
                    return;
                case 2:
                    this.initScrollList();
                    return;
                case 3:
                    Network.getInstance().sendOption((byte)0, (byte)-1);
                    MenuHelper.reset();
                    return;
                case 4:
                    if (Player.getInstance().state == 14) {
                        main.GameCanvas.showMessage(Strings.blockedMessage);
                        return;
                    }
                    Network.getInstance().sendRequest();
                    return;
                case 5:
                    main.GameCanvas.hidePopup();
                    // hidePopup runs before the level check, so the menu closes even when the
                    // message blocks the action.
                    if (Player.getInstance().getLevel() < 5) {
                        main.GameCanvas.showMessage(Strings.requirementMessage);
                        return;
                    }
                    // The dialog is created on first use. Its field sits 35 pixels above the
                    // screen bottom, measured with the shared Dialog instance's field height.
                    if (this.dialog == null) {
                        this.dialog = new Dialog();
                        this.dialog.textField.y = main.GameCanvas.screenHeight - 35 - Dialog.getInstance().textField.height;
                        this.dialog.init();
                        this.dialog.owner = main.GameCanvas.mainScreen;
                    }
                    this.dialog.title = Strings.nameInputTitle;
                    this.dialog.textField.label = Strings.messageLabel;
                    this.dialog.text = "";
                    this.dialog.visible = true;
                    this.dialog.textField.setMode(0);
                    // In touch mode the field opens straight away. With keys, the dialog is only
                    // made visible.
                    if (main.GameCanvas.touchMode) {
                        this.dialog.textField.open();
                        return;
                    }
                    break;
                case 6:
                    this.setupList();
                    return;
                case 7:
                    this.setupCategoryList();
                    return;
                case 8:
                    Settings.open();
                    return;
                case 9:
                    // When config is disabled this row does nothing.
                    if (main.GameCanvas.config.enabled) {
                        SoundManager.init();
                        SoundManager.show();
                        return;
                    }
                    break;
                default:
                    return;
                }
            }
            else {
                switch(this.selectedIndex) {
                case 0:
                    this.exitPanel();
                    return;
                case 1:
                    Network.getInstance().sendCommand(54);
                    return;
                case 2:
                    this.initScrollList();
                    return;
                case 3: {
                    MenuHelper.reset();
                    Network network = Network.getInstance();
                    PacketStream packet = null;
                    try {
                        packet = new PacketStream((byte)-107);
                        network.connection.send(packet);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    finally {
                        packet.close();
                    }
                    // After packet -107 is sent, cooldown is set to 20.
                    this.cooldown = 20;
                    return;
                }
                case 4:
                    Network.getInstance().sendOption((byte)0, (byte)-1);
                    MenuHelper.reset();
                    return;
                case 5:
                    if (Player.getInstance().state == 14) {
                        main.GameCanvas.showMessage(Strings.blockedMessage);
                        return;
                    }
                    Network.getInstance().sendRequest();
                    return;
                case 6:
                    main.GameCanvas.hidePopup();
                    if (Player.getInstance().getLevel() < 5) {
                        main.GameCanvas.showMessage(Strings.requirementMessage);
                        return;
                    }
                    if (this.dialog == null) {
                        this.dialog = new Dialog();
                        this.dialog.textField.y = main.GameCanvas.screenHeight - 35 - Dialog.getInstance().textField.height;
                        this.dialog.init();
                        this.dialog.owner = main.GameCanvas.mainScreen;
                    }
                    this.dialog.title = Strings.nameInputTitle;
                    this.dialog.textField.label = Strings.messageLabel;
                    this.dialog.text = "";
                    this.dialog.visible = true;
                    this.dialog.textField.setMode(0);
                    if (main.GameCanvas.touchMode) {
                        this.dialog.textField.open();
                        return;
                    }
                    break;
                case 7:
                    this.setupList();
                    return;
                case 8:
                    this.setupCategoryList();
                    return;
                case 9:
                    Settings.open();
                    return;
                case 10:
                    if (main.GameCanvas.config.enabled) {
                        SoundManager.init();
                        SoundManager.show();
                        return;
                    }
                    break;
                default:
                    return;
                }
            }

        }

    }

    private void initScrollList() {
        this.itemCount = entryList2.size();
        this.rowHeight = 24;
        this.selectedIndex = main.GameCanvas.touchMode ? -1 : 0;
        // This is the furthest the list can scroll. For example, 10 entries * 24 - 200 panel
        // height = 40. When the list fits, the value is clamped to 0.
        this.maxScroll = this.itemCount * this.rowHeight - this.panelHeight;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }

        // scrollY and scrollTarget are set together, so the scroll does not animate back out of
        // range. maxScroll must be computed before this clamp.
        if (this.scrollY < 0) {
            this.scrollY = this.scrollTarget = 0;
        }

        if (this.scrollY > this.maxScroll) {
            this.scrollY = this.scrollTarget = this.maxScroll;
        }

        // mode2 must be set before setupMenu, which is called with it already in place.
        this.mode2 = 23;
        this.setupMenu(0);
    }

    private void showConfirmDialog() {
        // This reuses an existing dialog and turns on masked input. dialog must already be
        // non-null.
        this.dialog.title = Strings.codeInputTitle;
        this.dialog.textField.label = Strings.codeInputTitle;
        this.dialog.text = "";
        this.dialog.visible = true;
        this.dialog.textField.masked = true;
        this.dialog.textField.setMode(0);
        if (main.GameCanvas.touchMode) {
            this.dialog.textField.open();
        }

    }

    public final void closePopup() {
        if (this.clanForm == null) {
            this.clanForm = new InventoryPanel();
        }

        // The dialog's current text is handed to clanForm, which is created on first use, before
        // the dialog is hidden. dialog must already exist.
        this.clanForm.pendingText = this.dialog.textField.getText();
        this.clanForm.show();
        this.dialog.visible = false;
    }

    private void showRequestInfo(Speech speech) {
        String header = new StringBuffer("|0|1|").append(speech.owner.name).toString();
        String body = new StringBuffer().append(header).append("\n").toString();
        String tier;
        if (speech.fading) {
            tier = new StringBuffer().append(body).append("|4|1|").append(Strings.stateOnLabel).toString();
        }
        else {
            tier = new StringBuffer().append(body).append("|3|1|").append(Strings.stateOffLabel).toString();
        }
        String withDash = new StringBuffer().append(tier).append("\n--").toString();
        String finalText = new StringBuffer().append(withDash).append("\n|5|").append(Strings.messageTitle).append(": ").append(speech.text).toString();
        this.activeDialog = new Message();
        this.layoutPopup(this.activeDialog, finalText);
        this.attachedUnit = speech.owner;
        this.selectedItem = null;
    }

    private void openInviteMenu() {
        if (this.selectedIndex >= 0) {
            if (this.inviteEntries.size() == 0) {
                return;
            }
            ItemList items = new ItemList("");
            // listIndex records the row the buttons were built for, so a later action reads the
            // same entry.
            this.listIndex = this.selectedIndex;
            items.addElement(new MenuButton(Strings.acceptLabel, this, 10000, (Speech)this.inviteEntries.elementAt(this.listIndex)));
            items.addElement(new MenuButton(Strings.deleteLabel, this, 10001, (Speech)this.inviteEntries.elementAt(this.listIndex)));
            main.GameCanvas.popupMenu.show(items, this.panelX, (this.selectedIndex + 1) * this.rowHeight - this.scrollY + this.originY);
            this.showRequestInfo((Speech)this.inviteEntries.elementAt(this.selectedIndex));
        }

    }

    private void openFriendMenu() {
        if (this.selectedIndex >= 0) {
            if (this.buyItems.size() == 0) {
                return;
            }
            ItemList items = new ItemList("");
            this.listIndex = this.selectedIndex;
            items.addElement(new MenuButton(Strings.messageLabel, this, 8001, (Speech)this.buyItems.elementAt(this.listIndex)));
            items.addElement(new MenuButton(Strings.deleteLabel, this, 8002, (Speech)this.buyItems.elementAt(this.listIndex)));
            items.addElement(new MenuButton(Strings.moreLabel, this, 8004, (Speech)this.buyItems.elementAt(this.listIndex)));
            main.GameCanvas.popupMenu.show(items, this.panelX, (this.selectedIndex + 1) * this.rowHeight - this.scrollY + this.originY);
            this.showRequestInfo((Speech)this.buyItems.elementAt(this.selectedIndex));
        }

    }

    private void openDefaultMenu() {
        if (this.selectedIndex >= 0) {
            ItemList items = new ItemList("");
            this.listIndex = this.selectedIndex;
            items.addElement(new MenuButton(Strings.acceptChoiceLabel, this, 10030, null));
            items.addElement(new MenuButton(Strings.declineChoiceLabel, this, 10031, null));
            main.GameCanvas.popupMenu.show(items, this.panelX, (this.selectedIndex + 1) * this.rowHeight - this.scrollY + this.originY);
        }

    }

    private void handleChatSelect() {
        if (this.selectedIndex == 0) {
            this.chatVisible = !this.chatVisible;
            // The toggle is stored under the key "viewchat" as 1 or 0.
            DataStore.saveInt("viewchat", this.chatVisible ? 1 : 0);
            if (main.GameCanvas.touchMode) {
                this.selectedIndex = -1;
                return;
            }
        }
        else if (this.selectedIndex >= 0) {
            if (this.chatEntries.size() == 0) {
                return;
            }
            ItemList items = new ItemList("");
            // Row 0 is the chat visibility toggle, so chat entries start at row 1 and are read at
            // selectedIndex - 1.
            this.listIndex = this.selectedIndex - 1;
            items.addElement(new MenuButton(Strings.messageLabel, this, 8001, (Speech)this.chatEntries.elementAt(this.listIndex)));
            items.addElement(new MenuButton(Strings.replyLabel, this, 8003, (Speech)this.chatEntries.elementAt(this.listIndex)));
            main.GameCanvas.popupMenu.show(items, this.panelX, (this.selectedIndex + 1) * this.rowHeight - this.scrollY + this.originY);
            Speech speech = (Speech)this.chatEntries.elementAt(this.selectedIndex - 1);
            String header = new StringBuffer("|0|1|").append(speech.owner.name).toString();
            String body = new StringBuffer().append(header).append("\n").toString();
            String withDash = new StringBuffer().append(body).append("\n--").toString();
            // The message text is split on "|", and the third part is shown. The text must
            // therefore contain at least two "|" separators.
            String finalText = new StringBuffer().append(withDash).append("\n|5|").append(MathUtil.split(speech.text, "|", 0)[2]).toString();
            this.activeDialog = new Message();
            this.layoutPopup(this.activeDialog, finalText);
            // attachedUnit is set and selectedItem cleared, so the popup refers to the speaker
            // rather than an item.
            this.attachedUnit = speech.owner;
            this.selectedItem = null;
        }

    }

    private void showStatsInfo(int index) {
        String text = "";
        int value = 0;
        if (this.selectedIndex == 0) {
            value = Player.getInstance().attackLevel + 1000;
        }

        if (this.selectedIndex == 1) {
            value = Player.getInstance().defenseLevel + 1000;
        }

        if (this.selectedIndex == 2) {
            // For example, 5 members at a cost of 2000 give 10000.
            value = Player.getInstance().memberCount * Player.getInstance().memberCost;
        }

        // The cost grows by 100000 per expand level. For example, expandLevel 2 gives 500000 +
        // 200000 = 700000.
        if (this.selectedIndex == 3) {
            value = 500000 + Player.getInstance().expandLevel * 100000;
        }

        // The cost depends on selectedIndex, while the hint line depends on the index argument.
        // Rows above 3 show a cost of 0.
        String body = new StringBuffer().append(text).append("|5|2|").append(Strings.useLabel).append(" ").append(value).append(" ").append(Strings.currencyLabel).toString();
        if (index == 0) {
            body = new StringBuffer().append(body).append("\n|5|2|").append(Strings.firstStatHint).toString();
        }

        if (index == 1) {
            body = new StringBuffer().append(body).append("\n|5|2|").append(Strings.secondStatHint).toString();
        }

        if (index == 2) {
            body = new StringBuffer().append(body).append("\n|5|2|").append(Strings.thirdStatHint).toString();
        }

        if (index == 3) {
            body = new StringBuffer().append(body).append("\n|5|2|").append(Strings.thirdStatHint).toString();
        }

        // Item, values, unit and step are cleared, so the popup carries no attached data beyond
        // its text.
        this.selectedItem = null;
        this.dialogValues = null;
        this.attachedUnit = null;
        this.dialogStep = -1;
        this.activeDialog = new Message();
        this.layoutPopup(this.activeDialog, body);
    }

    private void requestRefresh() {
        if (this.selectedIndex != -1) {
            MathUtil.trace();
            // hasCharged is set before the main screen's resetAndRestore runs.
            this.hasCharged = true;
            main.GameCanvas.mainScreen.resetAndRestore();
        }

    }

    public final void setFooterCounts(int current, int total) {
        // This overwrites the last line of activeDialog with "label current/total", for example
        // "label 3/10". activeDialog must be non-null and have at least one line.
        this.activeDialog.lines[this.activeDialog.lines.length - 1] = new StringBuffer().append(Strings.progressLabel).append(" ").append(current).append("/").append(total).toString();
    }

    private void showItemDetail() {
        if (this.selectedIndex >= 0) {
            this.selectedItem = null;
            ItemList items = new ItemList("");
            // The two blocks are exclusive. Tab 0 on any screen other than sideScreen lists
            // storage, and row 0 calls restorePosition with the storage length. Tab 1, or
            // sideScreen, lists equipped then bag, and row 0 passes true instead.
            if (this.tabIndex == 0 && !this.equals(main.GameCanvas.sideScreen)) {
                if (this.selectedIndex == 0) {
                    this.restorePosition(Player.getInstance().storage.length, false);
                }
                else {
                    byte slot = (byte)slotIndex(this.selectedIndex, this.columnOffset);
                    Item item;
                    if ((item = Player.getInstance().storage[slot]) != null) {
                        if (this.extendedMode) {
                            items.addElement(new MenuButton(Strings.chooseLabel, this, 1000, item));
                            items.addElement(new MenuButton(Strings.useLabel, this, 2010, item));
                        }
                        else if (item.isSpecial()) {
                            items.addElement(new MenuButton(Strings.chooseLabel, this, 1000, item));
                        }
                        else {
                            items.addElement(new MenuButton(Strings.chooseLabel, this, 1000, item));
                        }
                        this.selectedItem = item;
                    }
                }
            }
            if (this.tabIndex == 1 || this.equals(main.GameCanvas.sideScreen)) {
                if (this.selectedIndex == 0) {
                    this.restorePosition(Player.getInstance().equipped.length + Player.getInstance().bag.length, true);
                }
                else {
                    Item[] slotItems = Player.getInstance().equipped;
                    Item item;
                    if (!isSlotFilled(this.selectedIndex, this.columnOffset, slotItems)) {
                        byte slot = (byte)slotsAfter(this.selectedIndex, this.columnOffset, slotItems);
                        if ((item = Player.getInstance().bag[slot]) != null) {
                            items.addElement(new MenuButton(Strings.moveLabel, this, 1001, item));
                            if (item.isSpecial()) {
                                items.addElement(new MenuButton(Strings.useLabel, this, 2000, item));
                            }
                            else {
                                items.addElement(new MenuButton(Strings.useLabel, this, 2001, item));
                            }
                            this.selectedItem = item;
                        }
                    }
                    else {
                        if ((item = Player.getInstance().equipped[slotIndex(this.selectedIndex, this.columnOffset)]) != null) {
                            items.addElement(new MenuButton(Strings.takeLabel, this, 1002, item));
                            this.selectedItem = item;
                        }
                    }
                }
            }
            if (this.selectedItem != null) {
                Player.getInstance().compareStats(this.selectedItem.attack, this.selectedItem.defense, this.selectedItem.health, this.selectedItem.speed);
                // In extendedMode the drop action is added after the per-slot buttons, so it is
                // always the last entry.
                if (this.extendedMode) {
                    items.addElement(new MenuButton(Strings.dropLabel, this, 2011, this.selectedItem));
                }
                main.GameCanvas.popupMenu.show(items, this.panelX, (this.selectedIndex + 1) * this.rowHeight - this.scrollY + this.originY);
                this.showReport(this.selectedItem);
            }
            else {
                this.activeDialog = null;
            }
            this.maxScroll = this.itemCount * this.rowHeight - this.panelHeight;
        }

    }

    public final void confirmAction(byte kind, String prompt, byte index, byte value) {
        // The open popup is hidden before the confirm prompt. The yes button carries kind, value
        // and index in an EventDetail.
        main.GameCanvas.hidePopup();
        EventDetail detail;
        (detail = new EventDetail()).kind = kind;
        detail.value = value;
        detail.index = index;
        // Cancel uses code 4005, the same no-button code that activateSelection uses.
        main.GameCanvas.showConfirm(prompt, new MenuButton(Strings.yesLabel, this, 2004, detail), new MenuButton(Strings.noLabel, this, 4005, null));
    }

}
