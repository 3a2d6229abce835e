package unnamed;

import java.util.Vector;
import main.Game;

/**
 * Settings are static and shared. The lazily created instance acts as listener for the menu and
 * the input dialog. Nothing here is persisted, so the item id list and range return to their
 * defaults on each class load.
 */
public final class AutoPickupModule implements Updatable, Listener {
    private static AutoPickupModule instance;
    public static boolean enabled;
    private static long lastPickupTime;
    private static int pickupRange;
    private static boolean moveToItem;
    private static boolean pickupAll;
    private static int pickupMode;
    private static Vector itemIds;
    private static String[] rangeTexts;
    private static String[] idTexts;

    private static AutoPickupModule getInstance() {
        if (instance == null) {
            instance = new AutoPickupModule();
        }
        return instance;
    }

    public static void update() {
        // Pickup is skipped while auto fight runs together with auto move or auto train, and while
        // the module is disabled.
        if (GameScreen.autoFightEnabled && (GameScreen.autoMoveEnabled || AutoTrainer.autoTrain) || !AutoPickupModule.enabled) {
            return;
        }
        int index;
        // Maps 85..91 use a separate rule: only template ids 372..378 qualify, within 60
        // horizontally, owned as in mode 0, and at most one pickup per 550 ms. The branch below is
        // the exact complement, so each call uses one rule or the other.
        if (isInIdRange(GameConstants.currentMap)) {
            try {
                index = 0;
                while (index < GameScreen.pickupList.size()) {
                    final Pickup pickup = (Pickup) GameScreen.pickupList.elementAt(index);
                    final int dx = Math.abs(Player.getPlayer().x - pickup.x);
                    boolean allowed = pickup.itemId == Player.getPlayer().mapId || pickup.itemId == -1;
                    if (allowed && dx <= 60 && pickup != null) {
                        // This 550 ms spacing shares lastPickupTime with moveToTarget.
                        allowed = (ImageLoader2.now() - AutoPickupModule.lastPickupTime > 550L);
                        boolean wantedId;
                        if (pickup.template.id >= 372 && pickup.template.id <= 378) {
                            wantedId = true;
                        }
                        else {
                            wantedId = false;
                        }
                        if (wantedId && allowed) {
                            Network.getInstance().pickup(pickup.type);
                            AutoPickupModule.lastPickupTime = ImageLoader2.now();
                            break;
                        }
                    }
                    ++index;
                }
            }
            catch (Exception ex) {}
        }
        if (!isInIdRange(GameConstants.currentMap)) {
            findTarget();
            if (Player.getPlayer().pickupTarget != null) {
                moveToTarget();
            }
        }
    }

    /**
     * Unlike the bean module, empty input only hides the dialog.
     */
    public final void onEvent(final String s, final String s2) {
        final boolean empty = Dialog.getInstance().input.getText() == null || Dialog.getInstance().input.getText().equals("");
        if (empty || s == null || s.equals("")) {
            Dialog.getInstance().visible = false;
        }
        else {
            if (Dialog.getInstance().title.equals(AutoPickupModule.rangeTexts[0])) {
                try {
                    // Any integer is accepted as the range. A negative value makes findTarget
                    // match nothing, because an absolute distance is never below zero.
                    final int rangeValue = Integer.parseInt(Dialog.getInstance().input.getText());
                    AutoPickupModule.pickupRange = rangeValue;
                    GameScreen.messageBox.showMessage("Khoảng Cách Nhặt: " + rangeValue, 0);
                }
                catch (Exception ex) {
                    GameScreen.messageBox.showMessage("Số Không Hợp Lệ, Vui Lòng Nhập Lại!", 0);
                }
                AutoHelper.initChatWindow();
            }
            else if (Dialog.getInstance().title.equals(AutoPickupModule.idTexts[0])) {
                try {
                    final int itemId = Integer.parseInt(Dialog.getInstance().input.getText());
                    // Duplicate ids are allowed; they only make the membership scan in findTarget
                    // longer.
                    AutoPickupModule.itemIds.addElement(new Integer(itemId));
                    GameScreen.messageBox.showMessage("Đã Thêm Item " + itemId, 0);
                }
                catch (Exception ex2) {
                    GameScreen.messageBox.showMessage("Số Không Hợp Lệ, Vui Lòng Nhập Lại!", 0);
                }
                AutoHelper.initChatWindow();
            }
        }
    }

    public final void reset() {
    }

    public final void onCommand(final int n, final Object o) {
        switch (n) {
            case 1: {
                // Pressing a mode's button while the other mode is active switches modes and turns
                // pickup on. Pressing it for the active mode toggles on and off. For example,
                // enabled in mode 1, pressing button 1 gives enabled in mode 0.
                AutoPickupModule.enabled = !AutoPickupModule.enabled || AutoPickupModule.pickupMode != 0;
                AutoPickupModule.pickupMode = 0;
                GameScreen.messageBox.showMessage("Auto Nhặt\n" + (AutoPickupModule.enabled ? "[ON]" : "[OFF]"), 0);
                break;
            }
            case 2: {
                // pickupAll bypasses both mode filters in findTarget, including the ownership
                // test.
                AutoPickupModule.pickupAll = !AutoPickupModule.pickupAll;
                GameScreen.messageBox.showMessage("Nhặt Tất Cả\n" + (AutoPickupModule.pickupAll ? "[ON]" : "[OFF]"), 0);
                break;
            }
            case 3: {
                AutoPickupModule.enabled = !AutoPickupModule.enabled || AutoPickupModule.pickupMode != 1;
                AutoPickupModule.pickupMode = 1;
                GameScreen.messageBox.showMessage("Nhặt Theo Danh Sách\n" + (AutoPickupModule.enabled ? "[ON]" : "[OFF]"), 0);
                break;
            }
            case 4: {
                AutoPickupModule.moveToItem = !AutoPickupModule.moveToItem;
                GameScreen.messageBox.showMessage("Dịch Đến Item\n" + (AutoPickupModule.moveToItem ? "[ON]" : "[OFF]"), 0);
                break;
            }
            case 5: {
                AutoHelper.openChat(instance, AutoPickupModule.rangeTexts[0], AutoPickupModule.rangeTexts[1]);
                break;
            }
            case 6: {
                if (AutoPickupModule.itemIds.size() == 0) {
                    GameScreen.messageBox.showMessage("Danh Sách Trống!", 0);
                }
                if (AutoPickupModule.itemIds.size() > 0) {
                    String s = "";
                    for (int i = 0; i < AutoPickupModule.itemIds.size(); ++i) {
                        s = s + ((Integer) AutoPickupModule.itemIds.elementAt(i)).intValue() + " ";
                    }
                    GameScreen.messageBox.showMessage(s, 0);
                    break;
                }
                break;
            }
            case 7: {
                AutoPickupModule.itemIds.removeAllElements();
                GameScreen.messageBox.showMessage("Đã Clear Danh Sách Nhặt!", 0);
                break;
            }
            case 8: {
                AutoHelper.openChat(instance, AutoPickupModule.idTexts[0], AutoPickupModule.idTexts[1]);
                break;
            }
            case 9: {
                // Requires pickupTarget to be non-null when the command arrives. showMenu checks
                // this only at the moment it builds the button.
                AutoPickupModule.itemIds.addElement(new Integer(Player.getPlayer().pickupTarget.template.id));
                GameScreen.messageBox.showMessage("Đã thêm " + Player.getPlayer().pickupTarget.template.name + " [" + Player.getPlayer().pickupTarget.template.id + "]", 0);
                break;
            }
            default: {
                break;
            }
        }
    }

    public static void showMenu() {
        final ItemList list = new ItemList("");
        list.addElement(new MenuButton("Auto Nhặt\n" + (AutoPickupModule.enabled && AutoPickupModule.pickupMode == 0 ? "[ON]" : "[OFF]"), getInstance(), 1, null));
        list.addElement(new MenuButton("Nhặt Tất Cả\n" + (AutoPickupModule.pickupAll ? "[ON]" : "[OFF]"), getInstance(), 2, null));
        list.addElement(new MenuButton("Nhặt Theo Danh Sách\n" + (AutoPickupModule.enabled && AutoPickupModule.pickupMode == 1 ? "[ON]" : "[OFF]"), getInstance(), 3, null));
        list.addElement(new MenuButton("Dịch Đến Item\n" + (AutoPickupModule.moveToItem ? "[ON]" : "[OFF]"), getInstance(), 4, null));
        list.addElement(new MenuButton("Khoảng Cách Nhặt\n[" + AutoPickupModule.pickupRange + "]", getInstance(), 5, null));
        list.addElement(new MenuButton("Xem Danh Sách Nhặt", getInstance(), 6, null));
        list.addElement(new MenuButton("Clear Danh Sách Nhặt", getInstance(), 7, null));
        list.addElement(new MenuButton("Thêm ItemID", getInstance(), 8, null));
        if (Player.getPlayer().pickupTarget != null) {
            list.addElement(new MenuButton("Thêm: " + Player.getPlayer().pickupTarget.template.name + " [" + Player.getPlayer().pickupTarget.template.id + "] ", getInstance(), 9, null));
        }
        Game.menu.open(list);
    }

    /**
     * An existing target is kept. Otherwise the first listed item within pickupRange on both axes
     * that passes the filters becomes the target. Template id 673 is never chosen. The outer loop
     * always runs exactly once.
     */
    public static void findTarget() {
        if (Player.getPlayer().pickupTarget != null) {
            return;
        }
        int index = 0;
        while (true) {
            while (index < GameScreen.pickupList.size()) {
                final Pickup pickupTarget = (Pickup) GameScreen.pickupList.elementAt(index);
                if (Math.abs(Player.getPlayer().x - pickupTarget.x) <= AutoPickupModule.pickupRange && Math.abs(Player.getPlayer().y - pickupTarget.y) <= AutoPickupModule.pickupRange) {
                    boolean wanted = true;
                    if (!AutoPickupModule.pickupAll) {
                        if (AutoPickupModule.pickupMode == 0) {
                            // Mode 0 takes only items whose itemId equals the player's mapId or is
                            // -1.
                            wanted = (pickupTarget.itemId == Player.getPlayer().mapId || pickupTarget.itemId == -1);
                        }
                        else if (AutoPickupModule.pickupMode == 1) {
                            boolean listed = false;
                            // This is a linear search of the id list, comparing the short template
                            // id with each stored int.
                            for (short id = pickupTarget.template.id, n = 0; n < AutoPickupModule.itemIds.size(); ++n) {
                                if (((Integer) AutoPickupModule.itemIds.elementAt(n)).intValue() == id) {
                                    listed = true;
                                    break;
                                }
                            }
                            // Mode 1 needs both list membership and the same ownership test as
                            // mode 0.
                            wanted = (listed && (pickupTarget.itemId == Player.getPlayer().mapId || pickupTarget.itemId == -1));
                        }
                        else {
                            wanted = false;
                        }
                    }
                    if (wanted && pickupTarget.template.id != 673) {
                        Player.getPlayer().pickupTarget = pickupTarget;
                        break;
                    }
                    ++index;
                }
                else {
                    ++index;
                }
            }
            return;
        }
    }

    /**
     * At most one move or pickup per 550 ms, with the timer shared with the pickup in update.
     */
    public static void moveToTarget() {
        if (ImageLoader2.now() - AutoPickupModule.lastPickupTime < 550L || Player.getPlayer().pickupTarget == null) {
            return;
        }
        if (AutoPickupModule.moveToItem && !Player.blocked) {
            // Jump onto the item by sending the position, one step below it, then the position again
            final int x = Player.getPlayer().pickupTarget.x;
            final int y = Player.getPlayer().pickupTarget.y;
            // The player's local position is overwritten before each sendMove, so after the three
            // moves it equals the item's position.
            Player.getPlayer().x = x;
            Player.getPlayer().y = y;
            Network.getInstance().sendMove();
            Player.getPlayer().x = x;
            Player.getPlayer().y = y + 1;
            Network.getInstance().sendMove();
            Player.getPlayer().x = x;
            Player.getPlayer().y = y;
            Network.getInstance().sendMove();
            Game.resetPath();
            Game.clearTarget();
            // Id 673 can still reach here when it was targeted some other way, so the pickup
            // itself is guarded too.
            if (Player.getPlayer().pickupTarget.template.id != 673) {
                Network.getInstance().pickup(Player.getPlayer().pickupTarget.type);
                AutoPickupModule.lastPickupTime = ImageLoader2.now();
            }
        }
        else {
            if (Player.getPlayer().x < Player.getPlayer().pickupTarget.x) {
                Player.getPlayer().direction = 1;
            }
            else {
                Player.getPlayer().direction = -1;
            }
            final int dx = Math.abs(Player.getPlayer().x - Player.getPlayer().pickupTarget.x);
            final int dy = Math.abs(Player.getPlayer().y - Player.getPlayer().pickupTarget.y);
            // Within 40 horizontally and less than 40 vertically, the item is picked up in place.
            // pickupTarget is not reset in this class, so findTarget keeps returning early while
            // it stays set.
            if (dx <= 40 && dy < 40) {
                Game.resetPath();
                Game.clearTarget();
                if (Player.getPlayer().pickupTarget.template.id != 673) {
                    Network.getInstance().pickup(Player.getPlayer().pickupTarget.type);
                    AutoPickupModule.lastPickupTime = ImageLoader2.now();
                }
            }
            else {
                // Too far away: walk towards the item
                Player.getPlayer().moveTarget = new Position(Player.getPlayer().pickupTarget.x, Player.getPlayer().pickupTarget.y);
                Player.getPlayer().pendingButton = new MenuButton(null, null, 8002, null);
                Game.resetPath();
                Game.clearTarget();
            }
        }
    }

    private static boolean isInIdRange(final int n) {
        // Both bounds are inclusive: 85 and 91 are in range.
        return n >= 85 && n <= 91;
    }

    static {
        // The default range is 50, applied to each axis separately in findTarget.
        AutoPickupModule.pickupRange = 50;
        AutoPickupModule.itemIds = new Vector();
        AutoPickupModule.rangeTexts = new String[] { "Nhập khoảng cách nhặt", "khoảng cách (>50)" };
        AutoPickupModule.idTexts = new String[] { "Nhập ID của item", "ID" };
    }
}
