package unnamed;

import javax.microedition.lcdui.Image;

import main.Game;
import main.GameMidlet;

/**
 * Turns numeric menu command ids into network requests and input dialogs. As the Listener, it also
 * receives the commands its own confirm buttons fire.
 */
public final class MenuScreen implements Updatable, Listener
{

    public int tabIndex;
    private int itemNameX;
    public int tabStartIndex;
    private int columnWidth;
    public InventoryPanel clanForm;
    private int itemIndex;
    private boolean busyFlag;
    private boolean tradeConfirmed;
    public Dialog dialog;
    public static Image iconImage;
    public int listMode;
    public int[] itemCounts;
    private static byte codeLevelUp;
    private static byte codeRaise;
    private static byte codeBuy;
    private static byte codeSell;
    private static byte codeTrade;
    private static byte codeGift;
    private static int[][] cachedItems;
    private Item selectedItem;
    private ItemList chatEntries = new ItemList("");
    public ItemList buyItems = new ItemList("");
    public int selectedIndex;
    private int columnOffset;
    public String statusText = "";
    private int idleTimer;
    private int listIndex;
    private boolean timerActive;
    private boolean isAnimating;
    private int animFrame;
    private int animTime;

    /**
     * Yes fires command 3003, which sends storeAction(1, code, slotIndex) and closes the dialog.
     * No fires 4005, which only closes the dialog.
     */
    public final void showConfirm(byte code, String s, short slotIndex)
    {
        EventDetail b;
        (b = new EventDetail()).kind = code;
        b.slot = slotIndex;
        Game.showConfirmDialog(s, new MenuButton(Strings.yes, this, 3003, b), new MenuButton(Strings.no, this, 4005, null));
    }

    /**
     * Each id is tested separately, and the ids are distinct, so one call runs only the block for
     * its id. What data holds depends on the id, and a block casts it to the type it expects.
     */
    public final void handleCommand(int commandId, Object data)
    {
        new StringBuffer("perform trong Panel:").append(commandId);
        MathUtil.debug();
        if (commandId == 9999)
        {
            ActionEntry entry = (ActionEntry)data;
            Network.getInstance().sendAction(entry.id);
        }
        if (commandId == 170391)
        {
            DataStore.open();
            // Whether screenLevel is above 1 is stored as 1 or 0 before the restart, so the stored
            // value outlasts it.
            if (GameGraphics.screenLevel > 1)
                DataStore.putInt("levelScreenKN", 1);
            else
                DataStore.putInt("levelScreenKN", 0);
            GameMidlet.instance.restart();
        }
        if (commandId == 6001)
        {
            Item item;
            (item = (Item)data).selected = false;
            Game.panel.titleText.removeElement(item);
            if (Game.panel.tabIndex == 0)
                Game.panel.openProfileMenu();
        }
        if (commandId == 6000)
        {
            Item item = (Item)data;
            for (int i = 0; i < Game.panel.titleText.size(); i++)
            {
                // Entries count as duplicates when their template ids match. A duplicate shows
                // alreadyAdded and returns before the item is marked selected.
                if (((Item)Game.panel.titleText.elementAt(i)).template.id == item.template.id)
                {
                    Game.showMessage(Strings.alreadyAdded);
                    return;
                }
            }
            item.selected = true;
            Game.panel.titleText.addElement(item);
            if (Game.panel.tabIndex == 0)
                Game.panel.openProfileMenu();
        }
        if (commandId == 7000)
        {
            // While busyFlag is set, no item can be offered.
            if (busyFlag)
            {
                Game.showMessage(Strings.tradeLocked);
                return;
            }
            Item item = (Item)data;
            for (int i = 0; i < Game.panel.leftColumnItems.size(); i++)
            {
                // Entries count as duplicates when their cooldown values match. That value is also
                // the slot byte sent to the server, so it must fit in a byte.
                if (((Item)Game.panel.leftColumnItems.elementAt(i)).cooldown == item.cooldown)
                {
                    Game.showMessage(Strings.alreadyAdded);
                    return;
                }
            }
            // A stack of more than one opens the quantity dialog and returns without adding
            // anything. The actual add happens in onEvent under tradeQuantityTitle, which reads
            // selectedItem rather than this data.
            if (item.duration > 1)
            {
                // The dialog is created once and reused. Its listener is set only at creation, so
                // later commands keep the first listener even when they would have chosen another.
                if (dialog == null)
                {
                    dialog = new Dialog();
                    // The dialog is placed 35 pixels above the bottom, less the height of the
                    // shared Dialog input. For example, a 320-high screen with a 30-high input
                    // gives y = 255.
                    dialog.input.y = Game.screenHeight - 35 - Dialog.getInstance().input.height;
                    dialog.init();
                    dialog.listener = Game.panel;
                }
                dialog.title = Strings.tradeQuantityTitle;
                dialog.input.label = Strings.quantityLabel;
                dialog.message = "";
                dialog.visible = true;
                dialog.input.setInputMode(1);
                if (Game.touchMode)
                    dialog.input.openTextBox();
                return;
            }
            item.selected = true;
            Item c;
            (c = new Item()).template = item.template;
            c.attributes = item.attributes;
            c.cooldown = item.cooldown;
            Game.panel.leftColumnItems.addElement(c);
            // The slot goes out as a byte, so a cooldown outside -128..127 wraps.
            Network.getInstance().tradeAction((byte)2, -1, (byte)c.cooldown, c.duration);
        }
        if (commandId == 7001)
        {
            Item item;
            (item = (Item)data).selected = false;
            Game.panel.leftColumnItems.removeElement(item);
            if (Game.panel.tabIndex == 1)
                Game.panel.setupLists(true);
            // Removal sends trade action 4 with quantity -1.
            Network.getInstance().tradeAction((byte)4, -1, (byte)item.cooldown, -1);
        }
        if (commandId == 7002)
        {
            // The flag is set before the dialog closes and the trade is confirmed with action 7.
            tradeConfirmed = true;
            Game.closeDialog();
            Network.getInstance().tradeAction((byte)7, -1, (byte) -1, -1);
            closeMenu();
        }
        if (commandId == 8003)
        {
            Speech speech = (Speech)data;
            Network.getInstance().friendAction((byte)1, speech.owner.id);
        }
        if (commandId == 8002)
        {
            Speech speech = (Speech)data;
            Network.getInstance().friendAction((byte)2, speech.owner.id);
        }
        if (commandId == 8004)
        {
            Speech speech = (Speech)data;
            Network network = Network.getInstance();
            int playerId = speech.owner.id;
            Message message = null;
            try
            {
                (message = new Message((byte)18)).writer().writeInt(playerId);
                network.session.send(message);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                message.cleanup();
            }
        }
        if (commandId == 8001)
        {
            MathUtil.debug();
            Speech speech = (Speech)data;
            if (dialog == null)
            {
                dialog = new Dialog();
                dialog.input.y = Game.screenHeight - 35 - Dialog.getInstance().input.height;
                dialog.init();
                dialog.listener = Game.panel;
            }
            dialog.title = Strings.chatTitle;
            dialog.input.label = Strings.chatTo + " " + speech.owner.name;
            dialog.message = "";
            dialog.visible = true;
            dialog.input.wideInput = true;
            dialog.input.setInputMode(0);
            if (Game.touchMode)
                dialog.input.openTextBox();
        }
        if (commandId == 1000)
            Network.getInstance().itemAction((byte)0, (byte)slotIndex(selectedIndex, columnOffset));
        if (commandId == 1001)
        {
            byte b = (byte)slotsAfter(selectedIndex, columnOffset, Player.getInstance().inventory);
            Network.getInstance().itemAction(codeLevelUp, b);
        }
        if (commandId == 1003)
        {
            closeMenu();
        }
        if (commandId == 1002)
        {
            Network.getInstance().itemAction(codeRaise, (byte)slotIndex(selectedIndex, columnOffset));
        }
        if (commandId == 2011)
            Network.getInstance().moveItem((byte)1, (byte)2, (byte)slotIndex(selectedIndex, columnOffset), (short) -1);
        if (commandId == 2010)
        {
            Network.getInstance().moveItem((byte)0, (byte)2, (byte)slotIndex(selectedIndex, columnOffset), (short) -1);
            Item item;
            // Only template ids 193 and 194 reset the panel state after the move.
            if ((item = (Item)data) != null && (item.template.id == 193 || item.template.id == 194))
                Game.panel.resetState();
        }
        if (commandId == 2000)
        {
            Item[] items = Player.getInstance().inventory;
            byte b = (byte)slotsAfter(selectedIndex, columnOffset, items);
            Network.getInstance().itemAction(codeBuy, b);
        }
        if (commandId == 2001)
        {
            MathUtil.debug();
            Item item = (Item)data;
            boolean tempB;
            byte b3;
            // If the chosen cell is empty, the slot comes from slotsAfter and the flag byte sent
            // is 1. If it is filled, the slot comes from slotIndex and the flag is 0.
            if (!(tempB = isSlotFilled(selectedIndex, columnOffset, Player.getInstance().inventory)))
                b3 = (byte)slotsAfter(selectedIndex, columnOffset, Player.getInstance().inventory);
            else
                b3 = (byte)slotIndex(selectedIndex, columnOffset);
            Network.getInstance().moveItem((byte)0, (byte)(tempB ? 0 : 1), b3, (short) -1);
            if (item.template.id == 193 || item.template.id == 194)
                Game.panel.resetState();
        }
        if (commandId == 2002)
            Network.getInstance().itemAction(codeSell, (byte)slotIndex(selectedIndex, columnOffset));
        if (commandId == 2003)
        {
            MathUtil.debug();
            boolean tempB;
            byte b3;
            if (!(tempB = isSlotFilled(selectedIndex, columnOffset, Player.getInstance().inventory)))
                b3 = (byte)slotsAfter(selectedIndex, columnOffset, Player.getInstance().inventory);
            else
                b3 = (byte)slotIndex(selectedIndex, columnOffset);
            Network.getInstance().moveItem((byte)1, (byte)(tempB ? 0 : 1), b3, (short) -1);
        }
        if (commandId == 2004)
        {
            Game.closeDialog();
            EventDetail b = (EventDetail)data;
            byte b2 = (byte)b.source;
            byte b3 = (byte)b.slot;

            // Kind 0 maps to move type 3, and any other kind maps to move type 2.
            Network.getInstance().moveItem((byte)(b.kind == 0 ? 3 : 2), b2, b3, (short) -1);
        }
        if (commandId == 2005)
        {
            byte b = (byte)slotsAfter(selectedIndex, columnOffset, Player.getInstance().inventory);
            Network.getInstance().itemAction(codeTrade, b);
        }
        if (commandId == 2006)
        {
            Player.resetTarget();
            // Unlike the other item commands, this one sends selectedIndex directly, without
            // mapping it to a slot.
            byte b = (byte)selectedIndex;
            Network.getInstance().itemAction(codeGift, b);
        }
        if (commandId == 30001)
        {
            MathUtil.debug();
            // Commands 30001 to 30003 pass selectedIndex. Commands 3000 to 3005 pass the item's
            // template id instead.
            Network.getInstance().useItem((byte)0, selectedIndex);
        }
        if (commandId == 30002)
        {
            MathUtil.debug();
            Network.getInstance().useItem((byte)1, selectedIndex);
        }
        if (commandId == 30003)
        {
            MathUtil.debug();
            Network.getInstance().useItem((byte)2, selectedIndex);
        }
        if (commandId == 3000)
        {
            MathUtil.debug();
            Item item = (Item)data;
            Network.getInstance().useItem((byte)0, item.template.id);
        }
        if (commandId == 3001)
        {
            Item item = (Item)data;
            Game.popup.close();
            Network.getInstance().useItem((byte)1, item.template.id);
        }
        if (commandId == 3002)
        {
            Game.closeDialog();
            boolean tempB;
            byte b3;
            if (!(tempB = isSlotFilled(selectedIndex, columnOffset, Player.getInstance().inventory)))
                b3 = (byte)slotsAfter(selectedIndex, columnOffset, Player.getInstance().inventory);
            else
                b3 = (byte)slotIndex(selectedIndex, columnOffset);
            Network.getInstance().storeAction((byte)0, (byte)(tempB ? 0 : 1), (short)b3);
        }
        if (commandId == 3003)
        {
            Game.closeDialog();
            EventDetail b = (EventDetail)data;
            Network.getInstance().storeAction((byte)1, (byte)b.kind, (short)b.slot);
        }
        if (commandId == 3004)
        {
            Item item = (Item)data;
            Network.getInstance().useItem((byte)3, item.template.id);
        }
        if (commandId == 3005)
        {
            MathUtil.debug();
            Item item = (Item)data;
            Network.getInstance().useItem((byte)3, item.template.id);
        }
        ErrorInfo errorInfo;
        // Both clan commands act only when data is non-null.
        if (commandId == 4000 && (errorInfo = (ErrorInfo)data) != null)
        {
            Game.closeDialog();
            Network.getInstance().clanRequest(2, null, errorInfo.id);
        }
        ErrorInfo info;
        if (commandId == 4001 && (info = (ErrorInfo)data) != null)
        {
            Loading.show();
            statusText = Strings.loading;
            Network network = Network.getInstance();
            int clanId = info.id;
            new StringBuffer("MEMBER CLAN ").append(clanId);
            MathUtil.debug();
            // request the member list of this clan
            Message message = null;
            try
            {
                (message = new Message((byte) -50)).writer().writeInt(clanId);
                network.session.send(message);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                message.cleanup();
            }
        }
        if (commandId == 4005)
        {
            Game.closeDialog();
        }
        if (commandId == 4007)
        {
            Game.closeDialog();
        }
        if (commandId == 4006)
        {
            RequestEntry request = (RequestEntry)data;
            Network.getInstance().acceptRequest(request.requestId);
        }
        if (commandId == 5001)
        {
            LevelInfo menuItem = (LevelInfo)data;
            Network.getInstance().levelAction(menuItem.id, (byte)0);
        }
        if (commandId == 5002)
        {
            LevelInfo menuItem = (LevelInfo)data;
            Network.getInstance().levelAction(menuItem.id, (byte)1);
        }
        if (commandId == 5003)
        {
            LevelInfo menuItem = (LevelInfo)data;
            Network.getInstance().levelAction(menuItem.id, (byte)2);
        }
        if (commandId == 5004)
        {
            LevelInfo menuItem = (LevelInfo)data;
            Network.getInstance().levelAction(menuItem.id, (byte) -1);
        }
        if (commandId == 9000)
        {
            // Commands 9000, 9006 and 9007 buy 1, 10 and 100 respectively.
            Network.getInstance().buyAmount(selectedIndex, 1);
            Game.closeDialog();
            Loading.show();
        }
        if (commandId == 9006)
        {
            Network.getInstance().buyAmount(selectedIndex, 10);
            Game.closeDialog();
            Loading.show();
        }
        if (commandId == 9007)
        {
            Network.getInstance().buyAmount(selectedIndex, 100);
            Game.closeDialog();
            Loading.show();
        }
        if (commandId == 9002)
        {
            Skill skillAction;
            // When the requirement is not met, the message names the required level and points.
            if ((skillAction = (Skill)data).requirement.isMet())
                Game.showMessage(Strings.doneMessage);
            else
                Game.showMessage(Strings.requirePrefix + skillAction.requiredLevel + Strings.requireMiddle + skillAction.requiredPoints + Strings.requireSuffix);
        }
        if (commandId == 9003)
        {
            if (Game.touchMode)
            {
                GameScreen.prepare();
                GameScreen.openTouch((ItemFilter)data);
            }
            else
            {
                GameScreen.prepare();
                GameScreen.open((ItemFilter)data);
            }
        }
        if (commandId == 9004)
        {
            Skill skillAction;
            if ((skillAction = (Skill)data).requirement.isMet())
                Game.showMessage(Strings.readyMessage);
            else
                Game.showMessage(Strings.requirePrefix + skillAction.requiredLevel + Strings.requireMiddle + skillAction.requiredPoints + Strings.requireSuffix);
        }
        if (commandId == 10000)
        {
            Speech speech = (Speech)data;
            Network.getInstance().partyAction((byte)1, speech.owner.id);
            Game.panel.refreshList();
        }
        if (commandId == 10001)
        {
            Speech speech = (Speech)data;
            Network.getInstance().partyAction((byte) 2, speech.owner.id);
            Loading.show();
        }
        if (commandId == 10012)
        {
            if (dialog == null)
            {
                dialog = new Dialog();
                dialog.input.y = Game.screenHeight - 35 - Dialog.getInstance().input.height;
                dialog.init();
                // An open overlay panel takes precedence over the main panel as the listener.
                dialog.listener = Game.overlayPanel == null ? Game.panel : Game.overlayPanel;
            }
            dialog.input.setInputMode(1);
            dialog.input.setText("");
            // A single-unit item gets the price prompt, and anything else gets a quantity prompt.
            // This branch titles it with exactly one trailing space, and 10013 uses two. onEvent
            // tells the two apart only by those spaces, so the titles must stay byte-for-byte as
            // set here.
            if (selectedItem.duration == 1)
            {
                dialog.title = Strings.priceTitle;
                dialog.input.label = Strings.priceLabel;
            }
            else
            {
                dialog.title = Strings.quantityLabel + " ";
                dialog.input.label = Strings.quantityLabel;
            }
            // Entry is limited to 10 characters here. 10013 sets no limit.
            dialog.input.setMaxLength(10);
            dialog.message = "";
            dialog.visible = true;
            dialog.input.setInputMode(1);
            if (Game.touchMode)
                dialog.input.openTextBox();
        }
        if (commandId == 10013)
        {
            if (dialog == null)
            {
                dialog = new Dialog();
                dialog.input.y = Game.screenHeight - 35 - Dialog.getInstance().input.height;
                dialog.init();
                dialog.listener = Game.overlayPanel == null ? Game.panel : Game.overlayPanel;
            }
            dialog.input.setInputMode(1);
            dialog.input.setText("");
            if (selectedItem.duration == 1)
            {
                dialog.title = Strings.offerTitle;
                dialog.input.label = Strings.priceLabel;
            }
            else
            {
                dialog.title = Strings.quantityLabel + "  ";
                dialog.input.label = Strings.quantityLabel;
            }
            dialog.message = "";
            dialog.visible = true;
            dialog.input.setInputMode(1);
            if (Game.touchMode)
                dialog.input.openTextBox();
        }
        if (commandId == 10014)
        {
            Item item = (Item)data;
            Network.getInstance().marketAction((byte)1, item.level, (byte) -1, -1, -1);
            Loading.show();
        }
        if (commandId == 10015)
        {
            Item item = (Item)data;
            Network.getInstance().marketAction((byte)2, item.level, (byte) -1, -1, -1);
            Loading.show();
        }
        if (commandId == 10016)
        {
            Item item = (Item)data;
            Network.getInstance().marketAction((byte)3, item.level, (byte)0, item.weight, -1);
            Loading.show();
        }
        if (commandId == 10017)
        {
            Item item = (Item)data;
            Network.getInstance().marketAction((byte)3, item.level, (byte)1, item.sellPrice, -1);
            Loading.show();
        }
        if (commandId == 10018)
        {
            Item item = (Item)data;
            Network.getInstance().marketAction((byte)5, item.level, (byte) -1, -1, -1);
            Loading.show();
        }
        if (commandId == 10019)
        {
            Account.getInstance().reload();
            DataStore.putString("acc", "");
            DataStore.putString("pass", "");
            Game.loginScreen.accountField.setText("");
            Game.loginScreen.passwordField.setText("");
            Game.loginScreen.savePassword = false;
            Game.loginScreen.show();
            Game.closeDialog();
            closeMenu();
        }
        if (commandId == 10020)
        {
            Game.closeDialog();
        }
        if (commandId == 10030)
        {
            Network.getInstance().setOption((byte)1, (byte)selectedIndex);
            Game.panel.refreshList();
        }
        if (commandId == 10031)
        {
            Account.getInstance().reload();
        }
        if (commandId == 11000)
        {
            // 11000 always lists one unit, while 11001 uses the charges entered earlier.
            Network.getInstance().marketAction((byte)0, selectedItem.level, (byte)1, selectedItem.quantity, 1);
            Game.closeDialog();
        }
        if (commandId == 11001)
        {
            Network.getInstance().marketAction((byte)0, selectedItem.level, (byte)1, selectedItem.quantity, selectedItem.charges);
            Game.closeDialog();
        }
        if (commandId == 11002)
        {
            dialog.visible = false;
            Game.closeDialog();
        }
    }

    public final void onEvent(String s, String s2)
    {
        // Nothing is done unless both the typed text and s are non-empty. Otherwise control falls
        // to the final line, which only hides the dialog. Each branch below is picked by comparing
        // dialog.title with the title its opener set.
        if (dialog.input.getText() != null && !dialog.input.getText().equals("") && s != null && !s.equals(""))
        {
            if (dialog.title.equals(Strings.findPlayerTitle))
            {
                Loading.show();
                dialog.visible = false;
                Network.getInstance().findPlayer(s);
                return;
            }
            if (dialog.title.equals(Strings.findClanTitle))
            {
                Loading.show();
                dialog.visible = false;
                Network.getInstance().clanRequest(0, s, -1);
                return;
            }
            if (dialog.title.equals(Strings.createClanTitle))
            {
                if (dialog.input.getText() == "")
                {
                    GameScreen.messageBox.show(Strings.clanNameEmpty, 0);
                    return;
                }
                if (clanForm == null)
                    clanForm = new InventoryPanel();
                clanForm.pendingText = dialog.input.getText();
                clanForm.open();
                dialog.visible = false;
                return;
            }
            if (dialog.title.equals(Strings.clanMessageTitle))
            {
                if (dialog.input.getText() == "")
                {
                    GameScreen.messageBox.show(Strings.clanMessageEmpty, 0);
                    return;
                }
                Network.getInstance().clanMessage((byte) 4, (byte) (Player.getInstance().clan.id), dialog.input.getText());
                dialog.visible = false;
                return;
            }
            if (dialog.title.equals(Strings.codeTitle))
            {
                try
                {
                    // Parsing comes first, so non-numeric input ends in the invalidNumber message.
                    // The code must also be exactly six characters. For example, "012345" parses
                    // to 12345 and is sent, while "12345" is refused with codeLengthError.
                    int value = Integer.parseInt(dialog.input.getText());
                    dialog.visible = false;
                    dialog.input.setInputMode(0);
                    closeMenu();
                    if (dialog.input.getText().length() == 6 && !dialog.input.getText().equals(""))
                    {
                        Network network = Network.getInstance();
                        // send the entered six-digit code
                        Message message = null;
                        try
                        {
                            (message = new Message((byte) -104)).writer().writeInt(value);
                            network.session.send(message);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        finally
                        {
                            message.cleanup();
                        }
                        dialog.visible = false;
                        dialog.input.setInputMode(0);
                        closeMenu();
                        return;
                    }
                    Game.showMessage(Strings.codeLengthError);
                    return;
                }
                catch (Exception e)
                {
                    Game.showMessage(Strings.invalidNumber);
                    return;
                }
            }
            if (dialog.title.equals(Strings.redeemTitle))
            {
                if (!dialog.input.getText().equals(""))
                {
                    Network network = Network.getInstance();
                    String text = dialog.input.getText();
                    Message message = null;
                    try
                    {
                        (message = new Message((byte) -71)).writer().writeUTF(text);
                        network.session.send(message);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        message.cleanup();
                    }
                    dialog.visible = false;
                    closeMenu();
                }
                return;
            }
            else if (dialog.title.equals(Strings.chatTitle))
            {
                Speech box = null;
                dialog.visible = false;
                // List mode 8 reads chatEntries and mode 11 reads buyItems, both at listIndex.
                if (listMode == 8)
                    box = (Speech)this.chatEntries.elementAt(listIndex);
                else if (listMode == 11)
                    box = (Speech)this.buyItems.elementAt(listIndex);
                // No chat is sent when the entry belongs to the player.
                if (box.owner.id != Player.getInstance().id)
                    Network.getInstance().sendChat(s, box.owner.id);
            }
            else if (dialog.title.equals(Strings.tradeQuantityTitle))
            {
                int tempInt;
                try
                {
                    tempInt = Integer.parseInt(dialog.input.getText());
                }
                catch (Exception e)
                {
                    Game.showMessage(Strings.invalidQuantity);
                    dialog.visible = false;
                    dialog.input.setInputMode(0);
                    return;
                }
                // The quantity must lie in 1..selectedItem.duration. With a duration of 5, entries
                // 1 to 5 are accepted and 0 or 6 are rejected. An accepted entry adds a copy
                // carrying that quantity and sends it with trade action 2.
                if (tempInt > 0 && tempInt <= selectedItem.duration)
                {
                    selectedItem.selected = true;
                    Item item2;
                    (item2 = new Item()).template = selectedItem.template;
                    item2.duration = tempInt;
                    item2.cooldown = selectedItem.cooldown;
                    item2.attributes = selectedItem.attributes;
                    Game.panel.leftColumnItems.addElement(item2);
                    Network.getInstance().tradeAction((byte)2, -1, (byte)item2.cooldown, item2.duration);
                    dialog.visible = false;
                    dialog.input.setInputMode(0);
                    return;
                }
                Game.showMessage(Strings.invalidQuantity);
                dialog.visible = false;
                dialog.input.setInputMode(0);
            }
            else if (dialog.title == Strings.goldTitle)
            {
                int i2;
                try
                {
                    i2 = Integer.parseInt(dialog.input.getText());
                }
                catch (Exception e)
                {
                    Game.showMessage(Strings.invalidGold);
                    dialog.visible = false;
                    dialog.input.setInputMode(0);
                    return;
                }
                // An amount above the player's gold is refused. An accepted amount is kept in
                // itemIndex and sent with slot byte -1.
                if (i2 > Player.getInstance().gold)
                {
                    Game.showMessage(Strings.notEnoughGold);
                    dialog.visible = false;
                    dialog.input.setInputMode(0);
                    return;
                }
                itemIndex = i2;
                Network.getInstance().tradeAction((byte)2, -1, (byte) -1, i2);
                dialog.visible = false;
                dialog.input.setInputMode(0);
            }
            else if (dialog.title.equals(Strings.priceTitle))
            {
                // Non-numeric input throws NumberFormatException out of this method, because this
                // parse is not wrapped.
                Network.getInstance().marketAction((byte)0, selectedItem.level, (byte)0, Integer.parseInt(dialog.input.getText()), 1);
            }
            else if (dialog.title.equals(Strings.priceTitle + " "))
            {
                Network.getInstance().marketAction((byte)0, selectedItem.level, (byte)0, Integer.parseInt(dialog.input.getText()), selectedItem.charges);
            }
            else if (dialog.title.equals(Strings.offerTitle))
            {
                submitValue(0);
            }
            else if (dialog.title.equals(Strings.offerTitle + "  "))
            {
                submitValue(1);
            }
            else if (dialog.title.equals(Strings.quantityLabel + " "))
            {
                // charges is assigned before the range check, so a value that is too large stays
                // in selectedItem.charges after the message. The return also skips hiding the
                // dialog.
                selectedItem.charges = Integer.parseInt(dialog.input.getText());
                if (selectedItem.charges > selectedItem.duration)
                {
                    Game.showMessage(Strings.invalidQuantity);
                    return;
                }
                // The one-space quantity title sets timerActive, and the two-space title below
                // sets isAnimating instead.
                timerActive = true;
            }
            else
            {
                // A title that matches none of the branches returns with the dialog still visible.
                if (!dialog.title.equals(Strings.quantityLabel + "  "))
                {
                    return;
                }
                selectedItem.charges = Integer.parseInt(dialog.input.getText());
                if (selectedItem.charges > selectedItem.duration)
                {
                    Game.showMessage(Strings.invalidQuantity);
                    return;
                }
                isAnimating = true;
            }
        }
        // This line is reached for empty input and for every branch that has no return of its own.
        dialog.visible = false;
    }

    /**
     * Returns the input to mode 0, the mode chat uses. Numeric prompts here switch it to mode 1.
     */
    public final void reset()
    {
        dialog.input.setInputMode(0);
    }
}
