/*
 * Steers the local player across maps toward a chosen target map. The static initializer builds
 * routeGraph, which maps each map id to a Vector of RecipeMatcher edges: an edge whose amount and
 * extra are both -1 is crossed by walking into a portal, and any other edge is crossed by sending
 * an action plus a slot choice. The menus (showMainMenu, then showMapList, then showRouteMenu)
 * call back into onCommand, which toggles settings stored through DataStore or sets targetMap and
 * moving. Each call to tick may pick up items or harvest, and on every twentieth game tick it
 * calls moveToMap. moveToMap runs findPath's depth-first search, may use a capsule item to jump
 * ahead, and then takes one step through takeRouteStep. The moveTo*Spot methods walk within the
 * current map.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import main.Game;

/**
 * The single instance from getInstance is the receiver of every MenuButton built here, and
 * onCommand dispatches on each button's number.
 */
public final class AutoRoute implements Updatable {
    private static AutoRoute instance;

    // Graph dùng để tìm kiếm đường đi giữa các map (qua các portal)
    private static Hashtable routeGraph = new Hashtable();

    // Danh sách các map route theo vùng sẽ hiển thị trong menu
    private static Hashtable mapRoutes = new Hashtable();

    // Các biến điều khiển auto map
    private static boolean moving;      // đang auto tới map đích hay không
    /**
     * On each tick this is compared with GameConstants.currentMap. Reaching it clears moving and
     * both capsule flags.
     */
    private static int targetMap;       // map đích người chơi muốn tới
    /**
     * leftSpot, midSpot and rightSpot are {x, y} pairs rebuilt on every moveToSpot call. A 0 in
     * either slot means no portal filled it, and a fallback position is used.
     */
    private static int[] leftSpot;
    private static int[] midSpot;
    private static int[] rightSpot;
    /**
     * These defaults hold only until loadSettings runs with saveSettings on. A stored -1 keeps
     * eatChicken and useCapsule on.
     */
    private static boolean eatChicken = true;  // tự ăn đùi gà
    private static boolean harvestPean; // tự thu đậu (để tạo action thu hoạch)
    private static boolean useCapsule = true;  // cho phép dùng capsule (CSB) khi đường đi dài

    // Dùng cho logic dùng capsule để dịch chuyển tới map trên đường đi
    private static boolean avoiding;      // đang trong quá trình dùng capsule
    /**
     * Set once a destination has been chosen from the capsule list, or once no map on the route
     * matched, so the list is searched only once per capsule use.
     */
    private static boolean avoidDone;     // đã chọn map từ capsule hay chưa (tránh lặp)
    /**
     * moveToMap reads the capsule list only after at least 500 ms have passed since this moment.
     */
    private static long avoidStartTime;   // thời điểm dùng capsule (để chờ danh sách map)

    private static boolean saveSettings;      // bật/tắt lưu cài đặt auto map ra RMS
    /**
     * While the player is idle, tick pushes this 1000 ms into the future. Pickup, harvest and
     * movement need gaps of 600, 500 and 1000 ms after it, so an idle player blocks all three.
     */
    private static long nextActionTime;       // mốc thời gian của hành động gần nhất (anti spam)

    // Các tuyến đường cố định theo từng vùng đất (theo id map)
    // namekRoute: map Namek; xaydaRoute: map Xayda; earthRoute: map Trái Đất,
    // futureRoute/coldRoute/fideRoute: các map đặc biệt khác
    private static int[] namekRoute = new int[]{43, 22, 7, 8, 9, 11, 12, 13, 10, 31, 32, 33, 34, 43, 25};
    /**
     * These region arrays only feed the menus through mapRoutes. futureRoute also tells tick
     * whether the target needs the NPC 38 check on maps 27 to 29.
     */
    private static int[] xaydaRoute = new int[]{44, 23, 14, 15, 16, 17, 18, 20, 19, 35, 36, 37, 38, 52, 44, 26, 84, 113, 127, 129};
    private static int[] earthRoute = new int[]{42, 21, 0, 1, 2, 3, 4, 5, 6, 27, 28, 29, 30, 47, 42, 24, 46, 45, 48, 53, 58, 59, 60, 61, 62, 55, 56, 54, 57};
    private static int[] futureRoute = new int[]{102, 92, 93, 94, 96, 97, 98, 99, 100, 103};
    private static int[] coldRoute = new int[]{109, 108, 107, 110, 106, 105};
    private static int[] fideRoute = new int[]{68, 69, 70, 71, 72, 64, 65, 63, 66, 67, 73, 74, 75, 76, 77, 81, 82, 83, 79, 80, 131, 132, 133};

    /**
     * Lấy instance duy nhất của AutoRoute (singleton).
     */
    private static AutoRoute getInstance() {
        // Created lazily on first use, when a menu builder first needs a button receiver.
        if (instance == null) {
            instance = new AutoRoute();
        }
        return instance;
    }

    /**
     * Khối static: khởi tạo route và các cạnh (edge) đặc biệt giữa các map.
     */
    static {
        // initRoutes runs first, so in each map's Vector the portal links come before these custom
        // edges. findPath and takeRouteStep both scan the Vector in order.
        initRoutes();
        // Each call adds one one-way edge (from, to, amount, extra), and takeRouteStep sends
        // amount through sendAction and extra through sendSlotAction. The reverse direction needs
        // its own call, as 19→68 and 68→19 show.
        addRouteEdge(19, 68, 12, 1);
        addRouteEdge(19, 109, 12, 0);
        addRouteEdge(24, 25, 10, 0);
        addRouteEdge(24, 26, 10, 1);
        addRouteEdge(24, 84, 10, 2);
        addRouteEdge(25, 24, 11, 0);
        addRouteEdge(25, 26, 11, 1);
        addRouteEdge(25, 84, 11, 2);
        addRouteEdge(26, 24, 12, 0);
        addRouteEdge(26, 25, 12, 1);
        addRouteEdge(26, 84, 12, 2);
        // The 38 used on the edges to 102 is the same id tick looks for with findNpcById before
        // routing through 27–29.
        addRouteEdge(27, 102, 38, 1);
        addRouteEdge(27, 53, 25, 0);
        addRouteEdge(28, 102, 38, 1);
        addRouteEdge(29, 102, 38, 1);
        addRouteEdge(45, 46, 19, 3);
        addRouteEdge(52, 127, 44, 0);
        addRouteEdge(52, 129, 23, 3);
        addRouteEdge(52, 113, 23, 2);
        addRouteEdge(68, 19, 12, 0);
        addRouteEdge(80, 131, 60, 0);
        addRouteEdge(102, 27, 38, 1);
        addRouteEdge(113, 52, 22, 4);
        addRouteEdge(127, 52, 44, 2);
        addRouteEdge(129, 52, 23, 3);
        addRouteEdge(131, 80, 60, 1);
        // The keys are menu labels. Hashtable enumeration does not follow insertion order, so
        // showMapList may list the regions in a different order.
        mapRoutes.put("Trái đất", earthRoute);
        mapRoutes.put("Namếc", namekRoute);
        mapRoutes.put("Xayda", xaydaRoute);
        mapRoutes.put("Fide", fideRoute);
        mapRoutes.put("Tương lai", futureRoute);
        mapRoutes.put("Cold", coldRoute);
        // Runs last, so stored values override the field defaults when the class loads.
        loadSettings();
    }

    /**
     * Kiểm tra trạng thái nhân vật để quyết định có đi tiếp hay không,
     * hoặc thực hiện thu đậu, ăn gà...
     */
    public static void tick() {
        if (Player.getLocalPlayer().idle) {
            // The later checks all require now minus nextActionTime to be positive, so this
            // postpones every action until one second after idling ends.
            nextActionTime = ImageLoader2.now() + 1000L;
        }
        // Checked first, so once the target is reached no pickup, harvest or movement runs.
        if (GameConstants.currentMap == targetMap) {
            moving = false;
            avoiding = false;
            avoidDone = false;
            return;
        }
        // Set when a matching pickup exists, even if throttled. Movement then waits until that
        // pickup is gone from pickupList.
        boolean found = false;
        // Pickup and harvest only run on maps 21, 22 and 23.
        if (GameConstants.currentMap == 21 || GameConstants.currentMap == 22 || GameConstants.currentMap == 23) {
            if (eatChicken) {
                for (int i = 0; i < GameScreen.pickupList.size(); i++) {
                    Pickup pickup = (Pickup) GameScreen.pickupList.elementAt(i);
                    // Matches pickups whose itemId equals the player's id or is -1 and whose
                    // template id is 74.
                    if ((pickup.itemId == Player.getLocalPlayer().id || pickup.itemId == -1) && pickup.template.id == 74) {
                        found = true;
                        Player.getLocalPlayer().pickupTarget = pickup;
                        // At most one pickup request is sent per 600 ms. While throttled, the loop
                        // goes on, and each later match overwrites pickupTarget, so the last match
                        // wins.
                        if (ImageLoader2.now() - nextActionTime > 600L) {
                            nextActionTime = ImageLoader2.now();
                            Network.getInstance().sendPickup(Player.getLocalPlayer().pickupTarget.type);
                            return;
                        }
                    }
                }
            }
            // Harvest only runs during an auto move, and only while beanCount is below 10 and
            // chatState.available is positive.
            if (moving && harvestPean && GameScreen.beanCount < 10 && GameScreen.getInstance().chatState.available > 0) {
                // Throttled to one attempt per 500 ms. Each attempt sends action 4 followed by
                // request (4, 0, 0).
                if (ImageLoader2.now() - nextActionTime > 500L) {
                    nextActionTime = ImageLoader2.now();
                    Network.getInstance().sendAction(4);
                    Network.getInstance().sendRequest(4, 0, 0);
                }
            }
        }
        // Movement needs four conditions: an active route, no pending pickup, more than 1000 ms
        // since the last action, and a tickCount that is a multiple of 20. For example, tick 40
        // passes and tick 41 does not.
        if (moving && !found && ImageLoader2.now() - nextActionTime > 1000L && Game.tickCount % 20 == 0) {
            boolean moveOn = true;
            boolean futureTarget = false;
            for (int i = 0; i < futureRoute.length; i++) {
                if (futureRoute[i] == targetMap) {
                    futureTarget = true;
                    break;
                }
            }
            if (futureTarget) {
                // With a target in futureRoute, the player shuffles among maps 27, 28 and 29 until
                // NPC 38 is present. From 27 or 29 it heads to 28.
                if (GameConstants.currentMap == 27) {
                    if (GameScreen.findNpcById((short) 38) == null) {
                        moveOn = false;
                        moveToMap(28);
                    }
                }
                if (moveOn && GameConstants.currentMap == 29) {
                    if (GameScreen.findNpcById((short) 38) == null) {
                        moveOn = false;
                        moveToMap(28);
                    }
                }
                if (moveOn && GameConstants.currentMap == 28) {
                    if (GameScreen.findNpcById((short) 38) == null) {
                        moveOn = false;
                        // For example, with mapWidth 1000 and targetX 300, the player heads to map
                        // 29, and with targetX 600 it heads to map 27.
                        if (Player.getLocalPlayer().targetX < GameConstants.mapWidth / 2) {
                            moveToMap(29);
                        } else {
                            moveToMap(27);
                        }
                    }
                }
            }
            // Reached only when no redirect was issued, for instance when NPC 38 is on the current
            // map. Only then can the 27/28/29→102 edges be used.
            if (moveOn) {
                moveToMap(targetMap);
            }
        }
    }

    /**
     * Xử lý sự kiện menu của AutoRoute (chọn load map, bật/tắt các tính năng).
     */
    public final void onCommand(int i, Object obj) {
        // Cases 2 to 4 write their flag only when saveSettings is on. Case 5 always writes its own
        // flag, and when turning it on it also writes all three current values. Any other value of
        // i does nothing.
        switch (i) {
            case 1:
                showMapList();
                break;
            case 2:
                eatChicken = !eatChicken;
                GameScreen.messageBox.show(new StringBuffer().append("Ăn Đùi Gà\n").append((eatChicken ? "[ON]" : "[OFF]")).toString(), 0);
                if (saveSettings) {
                    DataStore.saveInt("AutoMapIsEatChicken", eatChicken ? 1 : 0);
                }
                break;
            case 3:
                harvestPean = !harvestPean;
                GameScreen.messageBox.show(new StringBuffer().append("Thu Đậu\n").append((harvestPean ? "[ON]" : "[OFF]")).toString(), 0);
                if (saveSettings) {
                    DataStore.saveInt("AutoMapIsHarvestPean", harvestPean ? 1 : 0);
                }
                break;
            case 4:
                useCapsule = !useCapsule;
                GameScreen.messageBox.show(new StringBuffer().append("Sử Dụng Capsule\n").append((useCapsule ? "[ON]" : "[OFF]")).toString(), 0);
                if (saveSettings) {
                    DataStore.saveInt("AutoMapIsUseCsb", useCapsule ? 1 : 0);
                }
                break;
            case 5:
                saveSettings = !saveSettings;
                GameScreen.messageBox.show(new StringBuffer().append("Lưu Cài Đặt Auto Map\n").append((saveSettings ? "[ON]" : "[OFF]")).toString(), 0);
                DataStore.saveInt("AutoMapIsSaveRms", saveSettings ? 1 : 0);
                if (saveSettings) {
                    DataStore.saveInt("AutoMapIsEatChicken", eatChicken ? 1 : 0);
                    DataStore.saveInt("AutoMapIsHarvestPean", harvestPean ? 1 : 0);
                    DataStore.saveInt("AutoMapIsUseCsb", useCapsule ? 1 : 0);
                }
                break;
            case 6:
                // obj must be the int[] that showMapList attached to the button.
                showRouteMenu((int[]) obj);
                break;
            case 7:
                moving = true;
                // obj must be the Integer that showRouteMenu attached to the button, and it must
                // be a valid index into mapNames for the next line.
                targetMap = ((Integer) obj).intValue();
                GameScreen.messageBox.show(new StringBuffer().append("Go to ").append(GameConstants.mapNames[targetMap]).toString(), 0);
                break;
        }
    }

    /**
     * Hiển thị menu chính của AutoRoute (các tùy chọn lớn như bật/tắt tính năng).
     */
    public static void showMainMenu() {
        // Reloads stored values on each opening, so the labels match DataStore whenever saving is
        // on.
        loadSettings();
        ItemList menuItemList = new ItemList("");
        // The button numbers 1 to 5 match onCommand's cases.
        menuItemList.addElement(new MenuButton("Load Map", getInstance(), 1, null));
        menuItemList.addElement(new MenuButton(new StringBuffer().append("Ăn Đùi Gà\n").append((eatChicken ? "[ON]" : "[OFF]")).toString(), getInstance(), 2, null));
        menuItemList.addElement(new MenuButton(new StringBuffer().append("Thu Đậu\n").append((harvestPean ? "[ON]" : "[OFF]")).toString(), getInstance(), 3, null));
        menuItemList.addElement(new MenuButton(new StringBuffer().append("Sử Dụng Capsule\n").append((useCapsule ? "[ON]" : "[OFF]")).toString(), getInstance(), 4, null));
        menuItemList.addElement(new MenuButton(new StringBuffer().append("Lưu Cài Đặt\n").append((saveSettings ? "[ON]" : "[OFF]")).toString(), getInstance(), 5, null));
        Game.menuHost.showMenu(menuItemList);
    }

    /**
     * Hiển thị menu danh sách các vùng đất (Trái đất, Namek, Xayda, ...).
     */
    public static void showMapList() {
        Enumeration enumeration = null;
        ItemList menuItemList = new ItemList("");
        enumeration = mapRoutes.keys();
        while (enumeration.hasMoreElements()) {
            String str = (String) enumeration.nextElement();
            int[] routeArray = (int[]) mapRoutes.get(str);
            // Passes the region's map-id array, which onCommand case 6 hands to showRouteMenu.
            menuItemList.addElement(new MenuButton(str, getInstance(), 6, routeArray));
        }
        Game.menuHost.showMenu(menuItemList);
    }

    /**
     * Hiển thị menu chọn map trong 1 vùng cụ thể, lọc theo race của nhân vật.
     */
    private static void showRouteMenu(int[] routeArray) {
        ItemList menuItemList = new ItemList("");
        for (int i = 0; i < routeArray.length; i++) {
            // Hides the other races' home maps. Race 0 hides 22 and 23, race 1 hides 21 and 23,
            // and race 2 hides 21 and 22. Any other race value shows all three.
            if (Player.getLocalPlayer().race != 0 || routeArray[i] != 22 && routeArray[i] != 23) {
                if (Player.getLocalPlayer().race != 1 || routeArray[i] != 21 && routeArray[i] != 23) {
                    if (Player.getLocalPlayer().race != 2 || routeArray[i] != 21 && routeArray[i] != 22) {
                        int j = routeArray[i];
                        String str;
                        // Map 113 gets a fixed label and 129 gets its name followed by " 23".
                        // Every other label is the name and then the id in brackets.
                        if (j == 113) {
                            str = new StringBuffer().append("Siêu hạng\n[").append(j).append("]").toString();
                        } else if (j == 129) {
                            str = new StringBuffer().append(GameConstants.mapNames[j]).append(" 23\n[").append(j).append("]").toString();
                        } else {
                            str = new StringBuffer().append(GameConstants.mapNames[j]).append("\n[").append(j).append("]").toString();
                        }
                        // Each button carries the map id boxed as an Integer, for onCommand case
                        // 7.
                        menuItemList.addElement(new MenuButton(str, getInstance(), 7, new Integer(routeArray[i])));
                    }
                }
            }
        }
        Game.menuHost.showMenu(menuItemList);
    }

    /**
     * Thiết lập mục tiêu map cho auto route.
     */
    public static void goToMap(int mapId) {
        // Sets the same state as menu case 7 but shows no message.
        moving = true;
        targetMap = mapId;
    }

    /**
     * Tìm đường đi từ map hiện tại tới targetMap bằng đồ thị routeGraph,
     * sau đó thực hiện từng bước (take route step).
     */
    private static void moveToMap(int mapId) {
        // Map 84 luôn dẫn về nhà theo race của nhân vật
        Integer key = new Integer(84);
        // Map 84's edge list is rebuilt on every call and holds one edge to map 24 plus race,
        // using action 10 and slot 0. For example, race 2 leads to map 26.
        if (routeGraph.containsKey(key)) {
            routeGraph.remove(key);
        }
        Vector vector = new Vector();
        routeGraph.put(key, vector);
        vector.addElement(new RecipeMatcher(24 + Player.getLocalPlayer().race, 10, 0));

        // path[0] is the current map and the last element is mapId. A null result means no path
        // passed findPath's filters.
        int[] route = findPath(mapId, new int[]{GameConstants.currentMap});
        if (route == null) {
            GameScreen.messageBox.show("Không thể tìm thấy đường đi", 0);
            return;
        }
        if (useCapsule) {    // USE CSB
            int j;
            // Tried only for paths of more than three maps, such as current, A, B, target. The
            // first inventory item with template 194, or 193 with duration above 10, is used.
            if (!avoiding && route.length > 3) {
                for (j = 0; j < Player.getLocalPlayer().items.length; j++) {
                    Item item;
                    if ((item = Player.getLocalPlayer().items[j]) != null && (item.template.id == 194 || (item.template.id == 193 && item.duration > 10))) {
                        avoiding = true;
                        avoidDone = false;
                        avoidStartTime = ImageLoader2.now();
                        // Cleared so the next check can tell when a new list has arrived.
                        Game.clanState.clanList = null;
                        Network.getInstance().sendItemOp((byte) 0, (byte) 1, (byte) -1, item.template.id);
                        // Nothing moves this call, because the step waits on the capsule list.
                        return;
                    }
                }
            }
            // Keeps returning until the list exists and 500 ms have passed since the item was
            // used.
            if (avoiding && !avoidDone && (Game.clanState.clanList == null || ImageLoader2.now() - avoidStartTime < 500L)) {
                return;
            }
            if (avoiding && !avoidDone) {
                // Scans from the target back to route[2], so the farthest path map whose name
                // appears as a substring of a list entry is chosen. For example, with route
                // {3,27,28,29} the code checks 29 and then 28.
                for (j = route.length - 1; j >= 2; j--) {
                    for (int k = 0; k < Game.clanState.clanList.length; k++) {
                        if (Game.clanState.clanList[k].indexOf(GameConstants.mapNames[route[j]]) != -1) {
                            avoidDone = true;
                            Network.getInstance().sendSelectIndex(k);
                            return;
                        }
                    }
                }
                // With no match, the capsule attempt is finished and the normal step below
                // proceeds.
                avoidDone = true;
            }
        }
        // Steps only while still on route[0] and while neither Player.blocked nor FrameCache.busy
        // is set. Each call moves at most one map along the path.
        if (GameConstants.currentMap == route[0] && !Player.blocked && !FrameCache.busy) {
            takeRouteStep(route[1]);
        }
    }

    /**
     * Di chuyển nhân vật tới spot bên trái của map.
     */
    public static void moveToLeftSpot() {
        moveToSpot(0);
    }

    /**
     * Di chuyển nhân vật tới spot ở giữa map.
     */
    public static void moveToMiddleSpot() {
        // moveToSpot treats 2 as the middle and 1 as the right.
        moveToSpot(2);
    }

    /**
     * Di chuyển nhân vật tới spot bên phải của map.
     */
    public static void moveToRightSpot() {
        moveToSpot(1);
    }

    /**
     * Đọc lại các cấu hình lưu trong DataStore khi khởi tạo.
     */
    private static void loadSettings() {
        // When saving is off, the current field values are kept.
        saveSettings = DataStore.loadInt("AutoMapIsSaveRms") == 1;
        if (saveSettings) {
            eatChicken = DataStore.loadInt("AutoMapIsEatChicken") == -1 ? true : DataStore.loadInt("AutoMapIsEatChicken") == 1;
            useCapsule = DataStore.loadInt("AutoMapIsUseCsb") == -1 ? true : DataStore.loadInt("AutoMapIsUseCsb") == 1;
            // harvestPean is on only when the stored value is 1.
            harvestPean = DataStore.loadInt("AutoMapIsHarvestPean") == 1;
        }
    }

    /**
     * Khởi tạo toàn bộ routeGraph bằng các chuỗi map liên kết (1 - 1 portal, group gate).
     */
    private static void initRoutes() {
        // Each call links neighbouring ids in both directions, and a map listed in several calls
        // gathers edges from all of them. For example, 47 links to 1, 111 and 46.
        addRouteLinks(new int[]{0, 21});
        addRouteLinks(new int[]{1, 47});
        addRouteLinks(new int[]{47, 111});
        addRouteLinks(new int[]{2, 24});
        addRouteLinks(new int[]{5, 29});
        addRouteLinks(new int[]{7, 22});
        addRouteLinks(new int[]{9, 25});
        addRouteLinks(new int[]{13, 33});
        addRouteLinks(new int[]{14, 23});
        addRouteLinks(new int[]{16, 26});
        addRouteLinks(new int[]{20, 37});
        addRouteLinks(new int[]{39, 21});
        addRouteLinks(new int[]{40, 22});
        addRouteLinks(new int[]{41, 23});
        addRouteLinks(new int[]{109, 105});
        addRouteLinks(new int[]{109, 106});
        addRouteLinks(new int[]{106, 107});
        addRouteLinks(new int[]{108, 105});
        addRouteLinks(new int[]{80, 105});
        addRouteLinks(new int[]{3, 27, 28, 29, 30});
        addRouteLinks(new int[]{11, 31, 32, 33, 34});
        addRouteLinks(new int[]{17, 35, 36, 37, 38});
        addRouteLinks(new int[]{109, 108, 107, 110, 106});
        addRouteLinks(new int[]{47, 46, 45, 48});
        addRouteLinks(new int[]{131, 132, 133});
        addRouteLinks(new int[]{42, 0, 1, 2, 3, 4, 5, 6});
        addRouteLinks(new int[]{43, 7, 8, 9, 11, 12, 13, 10});
        addRouteLinks(new int[]{52, 44, 14, 15, 16, 17, 18, 20, 19});
        addRouteLinks(new int[]{53, 58, 59, 60, 61, 62, 55, 56, 54, 57});
        addRouteLinks(new int[]{68, 69, 70, 71, 72, 64, 65, 63, 66, 67, 73, 74, 75, 76, 77, 81, 82, 83, 79, 80});
        addRouteLinks(new int[]{102, 92, 93, 94, 96, 97, 98, 99, 100, 103});
    }

    /**
     * Thêm các liên kết (edges) giữa các map trong 1 chuỗi route (dùng RecipeMatcher như bản ghi portal).
     */
    private static void addRouteLinks(int[] routeArray) {
        // Every element gets edges to its predecessor and successor, marked -1/-1 as portal edges.
        // For example, with {3,27,28,29,30}, 27 links to 3 and 28, while 3 and 30 get one edge
        // each.
        for (int i = 0; i < routeArray.length; i++) {
            Integer key = new Integer(routeArray[i]);
            if (!routeGraph.containsKey(key)) {
                routeGraph.put(key, new Vector());
            }
            if (i != 0) {
                ((Vector) routeGraph.get(key)).addElement(new RecipeMatcher(routeArray[i - 1], -1, -1));
            }
            if (i != routeArray.length - 1) {
                ((Vector) routeGraph.get(key)).addElement(new RecipeMatcher(routeArray[i + 1], -1, -1));
            }
        }
    }

    /**
     * Thêm một cạnh custom (route đặc biệt) vào routeGraph.
     */
    private static void addRouteEdge(int from, int to, int amount, int extra) {
        // Creates the list if it is missing and appends to it. An existing edge to the same map is
        // not checked for.
        Integer key = new Integer(from);
        if (!routeGraph.containsKey(key)) {
            routeGraph.put(key, new Vector());
        }
        ((Vector) routeGraph.get(key)).addElement(new RecipeMatcher(to, amount, extra));
    }

    /** Thực hiện một bước di chuyển từ map hiện tại tới nextMap (ví dụ click portal hoặc gửi action). */
    private static void takeRouteStep(int targetMapId) {
        // Uses the first edge on the current map whose kind equals the next map.
        Integer currentMapKey = new Integer(GameConstants.currentMap);
        if (routeGraph.containsKey(currentMapKey)) {
            Vector edges = (Vector) routeGraph.get(currentMapKey);
            for (int i = 0; i < edges.size(); i++) {
                RecipeMatcher edge = (RecipeMatcher) edges.elementAt(i);
                if (edge.kind == targetMapId) {
                    if (edge.extra == -1 && edge.amount == -1) {
                        // A null portal ends the step with no message.
                        Portal portal = edge.findRecipe();
                        if (portal == null) {
                            return;
                        }
                        int targetX;
                        // A portal near the left edge (maxX below 60) is approached at x 15, and
                        // one near the right edge at mapWidth minus 15. Otherwise the portal's
                        // centre is used. For example, with mapWidth 1200, a portal spanning 500
                        // to 560 gives 530.
                        if (portal.maxX < 60) {
                            targetX = 15;
                        } else {
                            if (portal.minX <= GameConstants.mapWidth - 60) {
                                targetX = (portal.minX + portal.maxX) / 2;
                            } else {
                                targetX = GameConstants.mapWidth - 15;
                            }
                        }
                        short targetY = portal.y;
                        // A -1 in either coordinate aborts the step with an error message.
                        if (targetX == -1 || targetY == -1) {
                            GameScreen.messageBox.show("Có lỗi xảy ra", 0);
                            return;
                        }
                        // Same send sequence as sendMove: a single move with auto-move on,
                        // otherwise moves to y, then y+1, then y.
                        if (GameScreen.autoMoveEnabled) {
                            Player.getLocalPlayer().targetX = targetX;
                            Player.getLocalPlayer().targetY = targetY;
                            Network.getInstance().sendMoveToTarget();
                        } else {
                            Player.getLocalPlayer().targetX = targetX;
                            Player.getLocalPlayer().targetY = targetY;
                            Network.getInstance().sendMoveToTarget();
                            Player.getLocalPlayer().targetX = targetX;
                            Player.getLocalPlayer().targetY = targetY + 1;
                            Network.getInstance().sendMoveToTarget();
                            Player.getLocalPlayer().targetX = targetX;
                            Player.getLocalPlayer().targetY = targetY;
                            Network.getInstance().sendMoveToTarget();
                        }
                        // An unreached portal gets sendWalk, and a reached one gets sendConfirm.
                        if (!portal.reached) {
                            Network.getInstance().sendWalk();
                        } else {
                            Network.getInstance().sendConfirm();
                        }
                    } else {
                        // Non-portal edges act only when both amount and extra are set, and the
                        // method then returns either way.
                        if (edge.amount != -1 && edge.extra != -1) {
                            Network.getInstance().sendAction(edge.amount);
                            Network.getInstance().sendSlotAction((short) 0, (byte) edge.extra);
                        }
                    }
                    return;
                }
            }
        }
        // Shown when the current map has no edge list or no edge to targetMapId.
        GameScreen.messageBox.show("Không thể thực hiện", 0);
    }

    /**
     * Thuật toán tìm đường đi (đệ quy DFS) từ map hiện tại tới target, tránh vòng lặp.
     * Bỏ các đường có đoạn bị chặn, các đường qua vùng Cold khi level thấp, rồi chọn đường ngắn nhất.
     */
    private static int[] findPath(int target, int[] visited) {
        // visited is the path so far, and its last element is the map being expanded. The method
        // returns a full path from visited[0] to target, or null.
        Vector result = new Vector();
        Vector visitedIds = new Vector();
        for (int j = 0; j < visited.length; j++) {
            visitedIds.addElement(new Integer(visited[j]));
        }
        int current = visited[visited.length - 1];
        Vector edges;
        // A map with no edge list is a dead end.
        if ((edges = (Vector) routeGraph.get(new Integer(current))) == null) {
            return null;
        }
        int i = 0;
        while (true) {
            if (i >= edges.size()) {
                break;
            }
            RecipeMatcher edge=(RecipeMatcher)edges.elementAt(i);
            // A direct edge to the target returns at once. This level applies no filters to it;
            // only the caller that collects it does.
            if (target == edge.kind) {

                visitedIds.addElement(new Integer(target));
                int[] path = new int[visitedIds.size()];
                for (int j = 0; j < visitedIds.size(); j++) {
                    path[j] = ((Integer) visitedIds.elementAt(j)).intValue();
                }
                return path;
            }
            // A map already on the path is skipped, which keeps every explored path simple and
            // ends the recursion.
            boolean onPath = false;
            int j = 0;
            while (true) {
                if (j >= visitedIds.size()) {
                    break;
                }
                if (((Integer) visitedIds.elementAt(j)).intValue() == edge.kind) {
                    onPath = true;
                    break;
                }
                j++;
            }
            if (!onPath) {
                // Extends a copy of the path by one map, so sibling branches do not share arrays.
                int[] route = new int[visited.length + 1];
                System.arraycopy(visited, 0, route, 0, visited.length);
                route[visited.length] = edge.kind;

                int[] found;
                if ((found = findPath(target, route)) != null) {
                    result.addElement(found);
                }
            }
            i++;
        }
        // Among the surviving candidates, the one with the fewest maps wins, and on a tie the one
        // found first, in edge order, is kept.
        int shortestRoute = 9999;
        int[] shortPath = null;
        for (int j = 0; j < result.size(); j++) {
            int[] route = (int[]) result.elementAt(j);
            if (!hasBlockedSegment(route)) {
                // Players at level 30 or below skip any route through maps 105 to 110.
                if (Player.getLocalPlayer().stats.level <= 30 && passesDangerZone(route)) {
                    continue;
                }
                if (route.length < shortestRoute) {
                    shortestRoute = route.length;
                    shortPath = route;
                }
            }
        }
        return shortPath;
    }

    /**
     * Kiểm tra đường đi có chứa đoạn bị chặn hay không (27/28/29 -> 102 -> 24).
     */
    private static boolean hasBlockedSegment(int[] route) {
        // Looks for a 27, 28 or 29, then 102, then 24 triple. Starting at index 1 leaves room for
        // route[j-1]. For example, {5,27,102,24} is blocked.
        for (int j = 1; j < route.length - 1; j++) {
            if (route[j] == 102 && route[j + 1] == 24 && (route[j - 1] == 27 || route[j - 1] == 28 || route[j - 1] == 29)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Kiểm tra đường đi có đi qua vùng nguy hiểm cho level thấp (Cold).
     */
    private static boolean passesDangerZone(int[] routeArray) {
        for (int i = 0; i < routeArray.length; i++) {
            // The range 105 to 110 is inclusive.
            if (routeArray[i] >= 105 && routeArray[i] <= 110) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tìm y đầu tiên theo x thỏa isPassable, làm tròn theo bước 24.
     */
    private static int findSafeY(int targetX) {
        // Probes y = 74, 98, … up to 770, one step of 24 per try for up to 30 tries.
        int targetY = 50;
        int i = 0;
        while (i < 30) {
            i++;
            targetY += 24;
            if (GameConstants.isPassable(targetX, targetY, 2)) {
                // Rounds down to a multiple of 24. For example, 74 becomes 72. If no probe is
                // passable, the method returns 770 without rounding.
                if (targetY % 24 != 0) {
                    targetY -= targetY % 24;
                }
                break;
            }
        }
        return targetY;
    }

    /**
     * Gửi sự kiện walk tới (x, y) – nếu autoMove bật thì chỉ 1 lần, nếu không thì nhích qua lại.
     */
    private static void sendMove(int x, int y) {
        // With auto-move off, three moves are sent: y, then y+1, then y again.
        if (GameScreen.autoMoveEnabled) {
            Player.getLocalPlayer().targetX = x;
            Player.getLocalPlayer().targetY = y;
            Network.getInstance().sendMoveToTarget();
        } else {
            Player.getLocalPlayer().targetX = x;
            Player.getLocalPlayer().targetY = y;
            Network.getInstance().sendMoveToTarget();
            Player.getLocalPlayer().targetX = x;
            Player.getLocalPlayer().targetY = y + 1;
            Network.getInstance().sendMoveToTarget();
            Player.getLocalPlayer().targetX = x;
            Player.getLocalPlayer().targetY = y;
            Network.getInstance().sendMoveToTarget();
        }
    }

    /**
     * Di chuyển nhân vật tới spot trong map: 0=left, 1=right, 2=middle.
     */
    private static void moveToSpot(int spot) {

        int mapId;
        // On maps 85 to 91, spot positions come from fixed x values or NPCs instead of portals.
        // These branches return without the final sendWalk or sendConfirm.
        boolean isFrontField = (mapId = GameConstants.currentMap) >= 85 && mapId <= 91;
        if (isFrontField) {
            switch (spot) {
                case 0:
                    sendMove(60, findSafeY(60));
                    return;
                default:
                    if (spot != 2) {
                        sendMove(GameConstants.mapWidth - 60, findSafeY(GameConstants.mapWidth - 60));
                        return;
                    }
                    // Middle means the first NPC whose info.type is 30 to 36. It becomes
                    // targetCallback and is approached 3 pixels above its y. If there is none,
                    // nothing is sent.
                    for (int k = 0; k < GameScreen.npcList.size(); k++) {
                        Callback chatBubble;
                        if ((chatBubble = (Callback) GameScreen.npcList.elementAt(k)).info.type >= 30 && chatBubble.info.type <= 36) {
                            Player.getLocalPlayer().targetCallback = chatBubble;
                            sendMove(chatBubble.x, chatBubble.y - 3);
                            return;
                        }
                    }
                    return;
            }
        }
        // Fresh zero arrays on each call, so a spot no portal fills keeps 0 and falls back below.
        leftSpot = new int[2];
        midSpot = new int[2];
        rightSpot = new int[2];
        int portalCount;
        if ((portalCount = GameConstants.portals.size()) != 2) {
            // Each portal counts as left (maxX below 60), right (maxX above mapWidth minus 60) or
            // middle. A later portal of the same class overwrites an earlier one.
            for (int k = 0; k < portalCount; k++) {
                Portal portal;
                if ((portal = (Portal) GameConstants.portals.elementAt(k)).maxX < 60) {
                    leftSpot[0] = portal.minX + 15;
                    leftSpot[1] = portal.y;
                } else if (portal.maxX > GameConstants.mapWidth - 60) {
                    rightSpot[0] = portal.maxX - 15;
                    rightSpot[1] = portal.y;
                } else {
                    midSpot[0] = portal.minX + 15;
                    midSpot[1] = portal.y;
                }
            }
        } else {
            Portal second;
            Portal first = (Portal) GameConstants.portals.elementAt(0);
            second = (Portal) GameConstants.portals.elementAt(1);
            // With exactly two portals, both at the left edge or both at the right, the first
            // becomes left and the second right. Otherwise the one with the smaller maxX is left.
            // midSpot stays unset either way.
            if (first.maxX < 60 && second.maxX < 60 || (first.minX > GameConstants.mapWidth - 60 && second.minX > GameConstants.mapWidth - 60)) {
                leftSpot[0] = first.minX + 15;
                leftSpot[1] = first.y;
                rightSpot[0] = second.maxX - 15;
                rightSpot[1] = second.y;
            } else if (first.maxX < second.maxX) {
                leftSpot[0] = first.minX + 15;
                leftSpot[1] = first.y;
                rightSpot[0] = second.maxX - 15;
                rightSpot[1] = second.y;
            } else {
                leftSpot[0] = second.minX + 15;
                leftSpot[1] = second.y;
                rightSpot[0] = first.maxX - 15;
                rightSpot[1] = first.y;
            }
        }
        switch (spot) {
            case 0:
                // A zero coordinate falls back to x 60, mapWidth minus 60, or mapWidth/2 for left,
                // right and middle, with y taken from findSafeY.
                if (leftSpot[0] == 0 || leftSpot[1] == 0) {
                    sendMove(60, findSafeY(60));
                    break;
                } else {
                    sendMove(leftSpot[0], leftSpot[1]);
                    break;
                }
            case 1:
                if (rightSpot[0] == 0 || rightSpot[1] == 0) {
                    sendMove(GameConstants.mapWidth - 60, findSafeY(GameConstants.mapWidth - 60));
                    break;
                } else {
                    sendMove(rightSpot[0], rightSpot[1]);
                    break;
                }
            case 2:
                if (midSpot[0] == 0 || midSpot[1] == 0) {
                    sendMove(GameConstants.mapWidth / 2, findSafeY(GameConstants.mapWidth / 2));
                    break;
                } else {
                    sendMove(midSpot[0], midSpot[1]);
                    break;
                }
        }
        // Maps 7, 14 and 0 finish with sendConfirm, and all other maps with sendWalk.
        if (GameConstants.currentMap == 7 || GameConstants.currentMap == 14 || GameConstants.currentMap == 0) {
            Network.getInstance().sendConfirm();
        } else {
            Network.getInstance().sendWalk();
        }
    }
}
