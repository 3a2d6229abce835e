package unnamed;

import main.Game;

/**
 * The hub of the auto modules. GameScreen.update runs them every frame (runAutoTasks); the
 * auto menu (key 'a' on a full keyboard, or the chat word "auto") opens the menu of each
 * module, switches the teleporting auto-fight and lists the last bosses of the ticker. The
 * modules ask for numbers through the chat window (openChat), and put it back afterwards
 * (initChatWindow).
 */
public final class AutoHelper implements Updatable {

    /**
     * The last five "BOSS ..." lines of the ticker as BossSpawnInfo, oldest first
     * (GameScreen.addChatLine keeps the count).
     */
    public static ItemList recentBosses = new ItemList("recentBosses");
    // 'a' opens the auto menu.
    private static final int MENU_KEY = 97;
    private static AutoHelper instance;

    /**
     * The one instance is made on first use. It is the listener of every auto menu button.
     */
    private static AutoHelper getInstance() {
        if (instance == null) {
            instance = new AutoHelper();
        }
        return instance;
    }

    /**
     * Each module checks its own switches and timing.
     */
    public static void runAutoTasks() {
        AutoPeanModule.update();
        AutoPickupModule.update();
        AutoSkill.tick();
        // The trainer is off while the teleporting auto-fight runs without it (no mobs chosen
        // for it): its tick would take that fight for a massacre of an empty list.
        if (!GameScreen.autoFightEnabled || !GameScreen.autoMoveEnabled || AutoTrainer.autoTrain || AutoTrainer.trainTargets.size() > 0) {
            AutoTrainer.tick();
        }
        AutoRoute.tick();
        BotCommands.update();
    }

    /**
     * Returns true when the key was the auto menu key; GameScreen then opens no chat for it.
     */
    public static boolean handleKeyPress(int keyCode) {
        // Only the menu key is consumed; every other key goes on to chat.
        if (keyCode == MENU_KEY) {
            showMenu();
            return true;
        }
        return false;
    }

    /**
     * Chat text passes here first (GameScreen.onEvent). Returns true when the text may be a
     * chat command: commands are on (BotCommands.enabled) and the text is a word of small
     * letters, optionally followed by numbers and spaces. GameScreen then asks
     * BotCommands.handleCommand and sends the text as chat only if that does not know it. False
     * sends the text as chat at once.
     */
    public static boolean handleChatCommand(String s) {
        // Empty text, or text starting with anything but a small letter, goes straight to chat.
        // The rest may also hold digits, spaces and '-': "hp 30" passes, "Hp 30" does not.
        if (!BotCommands.enabled || s.length() == 0 || s.charAt(0) < 'a' || s.charAt(0) > 'z') {
            return false;
        }
        // One character outside these sets anywhere after the first makes the whole text plain
        // chat.
        for (int i = 1; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c < 'a' || c > 'z') && (c < '0' || c > '9') && c != ' ' && c != '-') {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the chat window as a prompt for a number: the listener's onEvent gets the text, with
     * the title to tell its prompts apart.
     */
    public static void openChat(Listener listener, String title, String label) {
        Dialog dialog = Dialog.getInstance();
        dialog.owner = listener;
        dialog.title = title;
        dialog.text = "";
        dialog.input.label = label;
        dialog.input.text = label;
        dialog.input.setText("");
        // Mode 1 is the prompt's input mode; initChatWindow puts it back to 0.
        dialog.input.setMode(1);
        dialog.visible = true;
        dialog.layout();
        // On a touch screen the input is opened at once; with keys it is not.
        if (Game.touchMode) {
            dialog.input.open();
        }
    }

    /**
     * Closes the chat window and makes it the game screen's chat again.
     */
    public static void initChatWindow() {
        Dialog dialog = Dialog.getInstance();
        dialog.visible = false;
        // The owner goes back to GameScreen so that later chat text reaches GameScreen.onEvent
        // instead of the module's listener.
        dialog.owner = GameScreen.getInstance();
        dialog.title = "";
        dialog.text = "";
        dialog.input.label = "";
        dialog.input.text = "";
        dialog.input.setText("");
        dialog.input.setMode(0);
    }

    public static void showMenu() {
        // The action ids 1 to 7 are the cases of onCommand; a '\n' in a label makes a two-line
        // button.
        ItemList list = new ItemList("");
        list.addElement(new MenuButton("Auto Đậu", getInstance(), 1, null));
        list.addElement(new MenuButton("Auto Nhặt", getInstance(), 2, null));
        list.addElement(new MenuButton("Auto Skill", getInstance(), 3, null));
        list.addElement(new MenuButton("Tàn Sát", getInstance(), 4, null));
        list.addElement(new MenuButton("Auto Map", getInstance(), 5, null));
        // The label shows the state when the menu opens; it is not redrawn when the switch
        // changes.
        list.addElement(new MenuButton("Dịch Chuyển\n" + (GameScreen.autoMoveEnabled ? "[ON]" : "[OFF]"), getInstance(), 6, null));
        list.addElement(new MenuButton("Boss\n[" + recentBosses.size() + "]", getInstance(), 7, null));
        Game.menu.open(list);
    }

    /**
     * One entry per boss notice, newest first, with the minutes since it was seen; choosing one
     * travels to its map with AutoRoute.
     */
    private static void showBossMenu() {
        if (recentBosses.size() == 0) {
            GameScreen.messageBox.show("Chưa Có Thông Báo Boss!", 0);
            return;
        }
        ItemList list = new ItemList("");
        // recentBosses keeps the oldest first, so walking it backwards lists the newest first.
        for (int i = recentBosses.size() - 1; i >= 0; i--) {
            BossSpawnInfo boss = (BossSpawnInfo) recentBosses.elementAt(i);
            // Minutes are rounded down: a notice seen 150 s ago shows "2 phút".
            long minutes = (System.currentTimeMillis() - boss.spawnTime) / 60000L;
            list.addElement(new MenuButton(boss.bossName + "\n" + boss.mapName + "\n" + minutes + " phút", getInstance(), 8, boss));
        }
        Game.menu.open(list);
    }

    public final void onCommand(int actionId, Object data) {
        switch (actionId) {
            case 1:
                AutoPeanModule.showMenu();
                break;
            case 2:
                AutoPickupModule.showMenu();
                break;
            case 3:
                AutoSkill.showMenu();
                break;
            case 4:
                AutoTrainer.showMenu();
                break;
            case 5:
                AutoRoute.showMainMenu();
                break;
            case 6:
                // Only the flag flips; the fight reads it every frame.
                GameScreen.autoMoveEnabled = !GameScreen.autoMoveEnabled;
                GameScreen.messageBox.show("Dịch Chuyển\n" + (GameScreen.autoMoveEnabled ? "[ON]" : "[OFF]"), 0);
                break;
            case 7:
                showBossMenu();
                break;
            case 8: {
                BossSpawnInfo boss = (BossSpawnInfo) data;
                // A negative mapIndex is reported by its map name, and no travel starts.
                if (boss.mapIndex < 0) {
                    GameScreen.messageBox.show("Không Tìm Thấy Map: " + boss.mapName, 0);
                    break;
                }
                AutoRoute.goToMap(boss.mapIndex);
                GameScreen.messageBox.show("Go to " + boss.mapName, 0);
                break;
            }
        }
    }
}
