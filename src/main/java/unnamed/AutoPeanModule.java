package unnamed;

import main.Game;

/**
 * Every setting lives in a static field, so all callers share one state. The single lazily created
 * instance only serves as the listener for the menu buttons and the input dialog. The static
 * initializer loads the stored settings when the class is first used.
 */
public final class AutoPeanModule implements Updatable, Listener {
    private static AutoPeanModule instance;
    private static boolean autoRequest;
    private static long lastRequestTime;
    private static boolean autoSend;
    private static boolean autoHarvest;
    private static int percentHpThreshold;
    private static int percentMpThreshold;
    private static int hpThreshold;
    private static int mpThreshold;
    private static boolean saveSettings;
    private static String[] percentHpPrompts;
    private static String[] percentMpPrompts;
    private static String[] hpPrompts;
    private static String[] mpPrompts;

    private static AutoPeanModule getInstance() {
        if (instance == null) {
            instance = new AutoPeanModule();
        }
        return instance;
    }

    /**
     * Four independent checks run on each call. Most are gated on Game.tickCount being a multiple
     * of 20, 100 or 200, so each fires at most once in that many ticks.
     */
    public static void update() {
        int index;
        // 301000 ms is 301 seconds between requests. lastRequestTime starts at 0, so the first
        // request goes out on the first call after the feature is switched on.
        if (autoRequest && System.currentTimeMillis() - lastRequestTime >= 301000L) {
            lastRequestTime = System.currentTimeMillis();
            Network.getInstance().sendRequest(1, "", -1);
        }
        if (autoSend && Game.tickCount % 20 == 0) {
            int i = 0;
            // Sends to the first slot with a non-zero max whose name differs from the player's and
            // whose current differs from max. At most one send happens per qualifying tick.
            while (true) {
                if (i >= PlayerSlot.slots.size()) {
                    break;
                }
                PlayerSlot playerSlot;
                if ((playerSlot = (PlayerSlot) PlayerSlot.slots.elementAt(i)).max != 0 && !playerSlot.name.equals(Player.getPlayer().name) && playerSlot.current != playerSlot.max) {
                    Network.getInstance().sendTo(playerSlot.target);
                    break;
                }
                i++;
            }
        }
        int map;
        if (autoHarvest && ((map = GameConstants.currentMap) == 21 || map == 22 || map == 23)) {
            int beans = 0;
            Item[] items = Player.getPlayer().bag;
            // The count adds up the duration of every bag item of template type 6, so it is a
            // summed quantity, not a number of stacks.
            for (index = 0; index < items.length; ++index) {
                if (items[index] != null && items[index].template.type == 6) {
                    beans += items[index].duration;
                }
            }
            // Below 20 of that quantity, every 100th tick uses the first matching storage item.
            // The index is cast to byte, so storage slots above 127 would wrap to negative values.
            if (beans < 20 && Game.tickCount % 100 == 0) {
                items = Player.getPlayer().storage;
                for (index = 0; index < items.length; ++index) {
                    if (items[index] != null && items[index].template.type == 6) {
                        Network.getInstance().useItem((byte) 1, (byte) index);
                        break;
                    }
                }
            }
            // Both conditions gate on the same tick counter, so when 100 divides the tick and 200
            // divides it too, both calls can fire in the same update.
            if (GameScreen.getInstance().chatState.pending > 0 && (GameScreen.beanCount < 10 || beans < 20) && Game.tickCount % 200 == 0) {
                Network.getInstance().useItemType(4);
                Network.getInstance().sendAction(4, 0, 0);
            }
        }
        
        // The HP and MP checks run only when the player is not busy, beanCount is positive and the
        // tick is a multiple of 20.
        if (!Player.getPlayer().busy && GameScreen.beanCount > 0 && Game.tickCount % 20 == 0) {
            if (percentHpThreshold != 0 || hpThreshold != 0) {
                // -1 switches off the percent test: the computed ratio is never negative while hp
                // is positive, so only the absolute threshold can trigger. With the absolute
                // threshold at 0, "hp < 0" never holds either.
                final int percent = percentHpThreshold != 0 ? percentHpThreshold : -1;
                // This is integer percent of max. For example, hp 250 of maxHp 1000 gives 25,
                // which triggers at a threshold of 25 or more. maxHp must be non-zero whenever
                // this line runs.
                if (Player.getPlayer().hp > 0L && ((int) (Player.getPlayer().hp * 100L / Player.getPlayer().maxHp) <= percent || Player.getPlayer().hp < hpThreshold)) {
                    GameScreen.getInstance().sendPeriodicSync();
                    // Returning here means the MP check is skipped on a call where the HP check
                    // already sent a sync. At most one sync goes out per call.
                    return;
                }
            }
            if (percentMpThreshold != 0 || mpThreshold != 0) {
                final int percent = percentMpThreshold != 0 ? percentMpThreshold : -1;
                if (Player.getPlayer().hp > 0L && ((int) (Player.getPlayer().mp * 100L / Player.getPlayer().maxMp) <= percent || Player.getPlayer().mp < mpThreshold)) {
                    GameScreen.getInstance().sendPeriodicSync();
                }
            }
        }
    }

    /**
     * The dialog title decides which threshold the input sets, so the four prompt titles must stay
     * distinct. Empty input or an empty s closes the dialog without changing anything. A parse
     * failure shows a message and leaves the old value in place.
     */
    public final void onEvent(final String s, final String s2) {
        final boolean empty = Dialog.getInstance().input.getText() == null || Dialog.getInstance().input.getText().equals("");
        if (empty || s == null || s.equals("")) {
            Dialog.getInstance().visible = false;
            AutoHelper.initChatWindow();
            return;
        }

        final String title = Dialog.getInstance().title;
        if (!title.equals(AutoPeanModule.percentHpPrompts[0])) {
            if (!title.equals(AutoPeanModule.percentMpPrompts[0])) {
                if (title.equals(AutoPeanModule.hpPrompts[0])) {
                    try {
                        // Absolute thresholds are taken as typed with no clamping, and negative
                        // values are accepted. They are persisted as strings; loadSettings parses
                        // them back.
                        AutoPeanModule.hpThreshold = Integer.parseInt(Dialog.getInstance().input.getText());
                        if (AutoPeanModule.saveSettings) {
                            DataStore.saveString("AutoPeanHP", String.valueOf(AutoPeanModule.hpThreshold));
                        }
                        GameScreen.messageBox.showMessage("Auto pean khi HP dưới: " + TimeFormat.format(AutoPeanModule.hpThreshold) + "HP", 0);
                    }
                    catch (Exception ex2) {
                        GameScreen.messageBox.showMessage("HP không hợp lệ, vui lòng nhập lại", 0);
                    }
                    AutoHelper.initChatWindow();
                }
                else if (title.equals(AutoPeanModule.mpPrompts[0])) {
                    try {
                        AutoPeanModule.mpThreshold = Integer.parseInt(Dialog.getInstance().input.getText());
                        if (AutoPeanModule.saveSettings) {
                            DataStore.saveString("AutoPeanMP", String.valueOf(AutoPeanModule.mpThreshold));
                        }
                        GameScreen.messageBox.showMessage("Auto pean khi MP dưới: " + TimeFormat.format(AutoPeanModule.mpThreshold) + "MP", 0);
                    }
                    catch (Exception ex3) {
                        GameScreen.messageBox.showMessage("MP không hợp lệ, vui lòng nhập lại", 0);
                    }
                    AutoHelper.initChatWindow();
                }
            }
            else {
                try {
                    int percentMpThreshold;
                    // Percent input is clamped to 1..99, so 150 becomes 99 and -5 becomes 1. The
                    // dialog can therefore never set 0, which means "off"; only the menu command
                    // clears it.
                    if ((percentMpThreshold = Integer.parseInt(Dialog.getInstance().input.getText())) >= 100) {
                        percentMpThreshold = 99;
                    }
                    if (percentMpThreshold <= 0) {
                        percentMpThreshold = 1;
                    }
                    AutoPeanModule.percentMpThreshold = percentMpThreshold;
                    GameScreen.messageBox.showMessage("Auto pean khi MP dưới: " + percentMpThreshold + "%", 0);
                    // Percent values are stored with saveInt and absolute values with saveString.
                    // loadSettings reads each key the same way, so the two sides must stay paired.
                    if (AutoPeanModule.saveSettings) {
                        DataStore.saveInt("AutoPeanPercentMP", AutoPeanModule.percentMpThreshold);
                    }
                }
                catch (Exception ex) {
                    GameScreen.messageBox.showMessage("%MP không hợp lệ, vui lòng nhập lại", 0);
                }
                AutoHelper.initChatWindow();
            }
        }
        else {
            try {
                int percentHpThreshold;
                if ((percentHpThreshold = Integer.parseInt(Dialog.getInstance().input.getText())) >= 100) {
                    percentHpThreshold = 99;
                }
                if (percentHpThreshold <= 0) {
                    percentHpThreshold = 1;
                }
                AutoPeanModule.percentHpThreshold = percentHpThreshold;
                GameScreen.messageBox.showMessage("Auto pean khi HP dưới: " + percentHpThreshold + "%", 0);
                if (AutoPeanModule.saveSettings) {
                    DataStore.saveInt("AutoPeanPercentHP", AutoPeanModule.percentHpThreshold);
                }
            }
            catch (Exception ex4) {
                GameScreen.messageBox.showMessage("%HP không hợp lệ, vui lòng nhập lại", 0);
            }
            AutoHelper.initChatWindow();
        }
    }

    public final void reset() {
    }

    /**
     * The command codes 1..8 match the button ids created in showMenu. Toggles reach the store
     * only while saveSettings is on.
     */
    public final void onCommand(final int n, final Object o) {
        switch (n) {
            case 1: {
                AutoPeanModule.autoRequest = !AutoPeanModule.autoRequest;
                GameScreen.messageBox.showMessage("Xin Đậu\n" + (AutoPeanModule.autoRequest ? "[ON]" : "[OFF]"), 0);
                if (AutoPeanModule.saveSettings) {
                    DataStore.saveInt("AutoPeanIsAutoRequestPean", AutoPeanModule.autoRequest ? 1 : 0);
                    break;
                }
                break;
            }
            case 2: {
                AutoPeanModule.autoSend = !AutoPeanModule.autoSend;
                GameScreen.messageBox.showMessage("Cho Đậu\n" + (AutoPeanModule.autoSend ? "[ON]" : "[OFF]"), 0);
                if (AutoPeanModule.saveSettings) {
                    DataStore.saveInt("AutoPeanIsAutoSendPean", AutoPeanModule.autoSend ? 1 : 0);
                    break;
                }
                break;
            }
            case 3: {
                AutoPeanModule.autoHarvest = !AutoPeanModule.autoHarvest;
                GameScreen.messageBox.showMessage("Thu Đậu\n" + (AutoPeanModule.autoHarvest ? "[ON]" : "[OFF]"), 0);
                if (AutoPeanModule.saveSettings) {
                    DataStore.saveInt("AutoPeanIsAutoHarvestPean", AutoPeanModule.autoHarvest ? 1 : 0);
                    break;
                }
                break;
            }
            case 4: {
                // When a threshold is set, its button clears it to 0; when it is zero, the button
                // opens the input dialog. Changing one non-zero value to another therefore takes
                // two presses.
                if (AutoPeanModule.hpThreshold != 0) {
                    AutoPeanModule.hpThreshold = 0;
                    GameScreen.messageBox.showMessage("Auto đậu: 0HP", 0);
                    if (AutoPeanModule.saveSettings) {
                        DataStore.saveString("AutoPeanHP", "0");
                    }
                    break;
                }
                // instance is non-null here because the button that delivers this command was
                // built with getInstance().
                AutoHelper.openChat(instance, AutoPeanModule.hpPrompts[0], AutoPeanModule.hpPrompts[1]);
                break;
            }
            case 5: {
                if (AutoPeanModule.percentHpThreshold != 0) {
                    AutoPeanModule.percentHpThreshold = 0;
                    GameScreen.messageBox.showMessage("Auto đậu: 0% HP", 0);
                    if (AutoPeanModule.saveSettings) {
                        DataStore.saveInt("AutoPeanPercentHP", 0);
                    }
                    break;
                }
                AutoHelper.openChat(instance, AutoPeanModule.percentHpPrompts[0], AutoPeanModule.percentHpPrompts[1]);
                break;
            }
            case 6: {
                if (AutoPeanModule.mpThreshold != 0) {
                    AutoPeanModule.mpThreshold = 0;
                    GameScreen.messageBox.showMessage("Auto đậu: 0MP", 0);
                    if (AutoPeanModule.saveSettings) {
                        DataStore.saveString("AutoPeanMP", "0");
                    }
                    break;
                }
                AutoHelper.openChat(instance, AutoPeanModule.mpPrompts[0], AutoPeanModule.mpPrompts[1]);
                break;
            }
            case 7: {
                if (AutoPeanModule.percentMpThreshold != 0) {
                    AutoPeanModule.percentMpThreshold = 0;
                    GameScreen.messageBox.showMessage("Auto đậu: 0% MP", 0);
                    if (AutoPeanModule.saveSettings) {
                        DataStore.saveInt("AutoPeanPercentMP", 0);
                    }
                    break;
                }
                AutoHelper.openChat(instance, AutoPeanModule.percentMpPrompts[0], AutoPeanModule.percentMpPrompts[1]);
                break;
            }
            case 8: {
                // Switching saving on writes every current value, so the store matches memory.
                // Switching it off writes only the flag; the old values stay stored but are not
                // loaded while the flag is 0.
                AutoPeanModule.saveSettings = !AutoPeanModule.saveSettings;
                GameScreen.messageBox.showMessage("Lưu Cài Đặt\n" + (AutoPeanModule.saveSettings ? "[ON]" : "[OFF]"), 0);
                DataStore.saveInt("AutoPeanIsSaveRms", AutoPeanModule.saveSettings ? 1 : 0);
                if (AutoPeanModule.saveSettings) {
                    DataStore.saveInt("AutoPeanIsAutoRequestPean", AutoPeanModule.autoRequest ? 1 : 0);
                    DataStore.saveInt("AutoPeanIsAutoSendPean", AutoPeanModule.autoSend ? 1 : 0);
                    DataStore.saveInt("AutoPeanIsAutoHarvestPean", AutoPeanModule.autoHarvest ? 1 : 0);
                    DataStore.saveString("AutoPeanHP", String.valueOf(AutoPeanModule.hpThreshold));
                    DataStore.saveInt("AutoPeanPercentHP", AutoPeanModule.percentHpThreshold);
                    DataStore.saveString("AutoPeanMP", String.valueOf(AutoPeanModule.mpThreshold));
                    DataStore.saveInt("AutoPeanPercentMP", AutoPeanModule.percentMpThreshold);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Settings are reloaded before the menu is built. With saving on, stored values replace the
     * in-memory ones. With saving off, only saveSettings is reset and the other values stay as
     * they are.
     */
    public static void showMenu() {
        loadSettings();
        final ItemList list = new ItemList("");
        list.addElement(new MenuButton("Xin Đậu\n" + (AutoPeanModule.autoRequest ? "[ON]" : "[OFF]"), getInstance(), 1, null));
        list.addElement(new MenuButton("Cho Đậu\n" + (AutoPeanModule.autoSend ? "[ON]" : "[OFF]"), getInstance(), 2, null));
        list.addElement(new MenuButton("Thu Đậu\n" + (AutoPeanModule.autoHarvest ? "[ON]" : "[OFF]"), getInstance(), 3, null));
        list.addElement(new MenuButton("Ăn Đậu Khi HP Dưới: " + TimeFormat.format(AutoPeanModule.hpThreshold) + "HP", getInstance(), 4, null));
        list.addElement(new MenuButton("Ăn Đậu Khi HP Dưới: " + AutoPeanModule.percentHpThreshold + "%", getInstance(), 5, null));
        list.addElement(new MenuButton("Ăn Đậu Khi MP Dưới: " + TimeFormat.format(AutoPeanModule.mpThreshold) + "MP", getInstance(), 6, null));
        list.addElement(new MenuButton("Ăn Đậu Khi MP Dưới: " + AutoPeanModule.percentMpThreshold + "%", getInstance(), 7, null));
        list.addElement(new MenuButton("Lưu Cài Đặt\n" + (AutoPeanModule.saveSettings ? "[ON]" : "[OFF]"), getInstance(), 8, null));
        Game.menu.open(list);
    }

    private static void loadSettings() {
        // The assignment inside the condition sets saveSettings from the stored flag. The other
        // values are read only when that flag equals 1.
        if (AutoPeanModule.saveSettings = (DataStore.loadInt("AutoPeanIsSaveRms") == 1)) {
            AutoPeanModule.autoRequest = (DataStore.loadInt("AutoPeanIsAutoRequestPean") == 1);
            AutoPeanModule.autoSend = (DataStore.loadInt("AutoPeanIsAutoSendPean") == 1);
            AutoPeanModule.autoHarvest = (DataStore.loadInt("AutoPeanIsAutoHarvestPean") == 1);
            final int storedPercentHp;
            // -1 from loadInt is treated as "absent" and becomes 0, which means off.
            AutoPeanModule.percentHpThreshold = (((storedPercentHp = DataStore.loadInt("AutoPeanPercentHP")) == -1) ? 0 : storedPercentHp);
            final int storedPercentMp;
            AutoPeanModule.percentMpThreshold = (((storedPercentMp = DataStore.loadInt("AutoPeanPercentMP")) == -1) ? 0 : storedPercentMp);
            final String storedHp;
            // A missing string gives 0. A present string must hold a parseable integer, or
            // parseInt throws out of loadSettings.
            AutoPeanModule.hpThreshold = (((storedHp = DataStore.loadString("AutoPeanHP")) == null) ? 0 : Integer.parseInt(storedHp));
            final String storedMp;
            AutoPeanModule.mpThreshold = (((storedMp = DataStore.loadString("AutoPeanMP")) == null) ? 0 : Integer.parseInt(storedMp));
        }
    }

    static {
        // Index 0 is the dialog title, which onEvent also matches to route the input. Index 1 is
        // the input hint.
        AutoPeanModule.percentHpPrompts = new String[] { "Nhập %HP Pean", "%HP" };
        AutoPeanModule.percentMpPrompts = new String[] { "Nhập %MP Pean", "%MP" };
        AutoPeanModule.hpPrompts = new String[] { "Nhập HP Pean", "HP" };
        AutoPeanModule.mpPrompts = new String[] { "Nhập MP Pean", "MP" };
        loadSettings();
    }
}
