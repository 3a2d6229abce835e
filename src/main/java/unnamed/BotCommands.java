/*
 * Turns typed text commands into changes to the auto-hunt and auto-pickup settings kept in the
 * public static fields, and shows each result in GameScreen.messageBox. handleCommand tries the
 * command forms in a fixed order, and the first match changes its list or flag and returns true.
 * Most list commands toggle: a present value is removed and an absent one is added, so these paths
 * never add duplicates. Each list holds one boxed type (Integer, Short or Byte), and the
 * contains/remove helpers cast to that type. updateMobState, updateObjectState and resetMobCounter
 * keep a per-mob counter that runs from 0 to 10.
 */
package unnamed;

import java.util.Vector;

public final class BotCommands {

    public static boolean enabled = true;

    // 默认自动打怪技能
    private static final byte[] defaultSkillIds = new byte[]{0, 2, 17, 4, 13};
    // 默认不自动拾取的物品 ID
    private static short[] defaultItemIds = new short[]{
            225, 353, 354, 355, 356, 357, 358, 359, 360, 362 // mã vật phẩm
    };

    public static boolean trainerActive = false;

    // 屠杀时避开超级怪
    public static boolean dodgeSuperMonster = false;

    // 越过地形打怪
    public static boolean attackAcrossTerrain = true;
    /**
     * Holds Integer mob seeds. "add" fills it from the targeted mob and "addm<n>" from a typed
     * number.
     */
    public static Vector mobIds = new Vector();
    /**
     * Holds Integer mob type indexes, filled by "addd" and "addtm<n>".
     */
    public static Vector mobTypeIds = new Vector();
    /**
     * Holds Byte skill ids. The static block fills it from defaultSkillIds, and "clrs" restores
     * those defaults.
     */
    public static Vector autoSkillIds = new Vector();
    // 拾取物品
    public static boolean autoPickup = true;
    public static boolean filterOthersItems = true;
    public static boolean pickupLimitEnabled = true;
    /**
     * Default is 10. "sln<n>" replaces it, and bare "sln" only turns the limit on or off.
     */
    public static int pickupLimit = 10;
    /**
     * Holds Short item template ids for the only-pickup list. "clri" and "cnn" empty it.
     */
    public static Vector autoPickupItemIds = new Vector();
    /**
     * Holds Short item ids not to pick up. It starts with defaultItemIds, and "clri" and "cnn"
     * refill it with them.
     */
    public static Vector blockedItemIds = new Vector();
    /**
     * Holds Byte item categories for the only-pickup list.
     */
    public static Vector autoPickupItemTypes = new Vector();
    /**
     * Holds Byte item categories not to pick up.
     */
    public static Vector blockedItemTypes = new Vector();

    // 自动使用仙豆的 HP/MP 阈值
    public static int hpThreshold = 0;
    /**
     * Both thresholds are percentages. "abf" treats both at zero as off.
     */
    public static int mpThreshold = 0;

    static {
        // Seeds the lists when the class loads, so the defaults exist before any command runs.
        for (int j = 0; j < defaultSkillIds.length; j++) {
            autoSkillIds.addElement(new Byte(defaultSkillIds[j]));
        }
        for (int j = 0; j < defaultItemIds.length; j++) {
            blockedItemIds.addElement(new Short(defaultItemIds[j]));
        }
    }

    /**
     * Returns true when the text matched a command and false otherwise. The tests run top to
     * bottom and the first match wins, so an exact form such as "sln" is checked before its
     * numbered form "sln<n>". name must not be null, because equals is called on it.
     */
    public static boolean handleCommand(String name) {
        if (name.equals("add")) {
            // The targeted mob wins over the targeted pickup when both are set.
            Mob target = Player.getInstance().targetMob;
            Pickup pickItem = Player.getInstance().targetPickup;
            if (target != null) {
                // Toggle: if the seed is already listed it is removed, otherwise it is appended.
                // Running "add" twice on the same mob leaves the list as it was.
                if (containsInt(mobIds, target.seed)) {
                    removeInt(mobIds, target.seed);
                    GameScreen.messageBox.show("Đã xoá mob: " + target.seed, 0);
                } else {
                    mobIds.addElement(new Integer(target.seed));
                    GameScreen.messageBox.show("Đã thêm mob: " + target.seed, 0);
                }
            } else if (pickItem != null) {
                // On an item, "add" uses the only-pickup id list, not the blocked list.
                if (containsShort(autoPickupItemIds, pickItem.template.id)) {
                    removeShort(autoPickupItemIds, pickItem.template.id);
                    GameScreen.messageBox.show("Đã xoá khỏi danh sách chỉ tự động nhặt item: " + pickItem.template.name + "[" + pickItem.template.id + "]", 0);
                } else {
                    autoPickupItemIds.addElement(new Short(pickItem.template.id));
                    GameScreen.messageBox.show("Đã thêm vào danh sách chỉ tự động nhặt item: " + pickItem.template.name + "[" + pickItem.template.id + "]", 0);
                }
            } else {
                GameScreen.messageBox.show("Cần trỏ vào quái hay vật phẩm cần thêm vào danh sách", 0);
            }
            return true;
        }
        if (name.equals("addd")) {
            Mob target = Player.getInstance().targetMob;
            Pickup pickItem = Player.getInstance().targetPickup;
            if (target != null) {
                // "addd" works on whole groups: mob type for a mob, template category for an item.
                if (containsInt(mobTypeIds, target.mobType)) {
                    removeInt(mobTypeIds, target.mobType);
                    GameScreen.messageBox.show("Đã xoá loại mob: " + target.getMobType().name + "[" + target.mobType + "]", 0);
                } else {
                    mobTypeIds.addElement(new Integer(target.mobType));
                    GameScreen.messageBox.show("Đã thêm loại mob: " + target.getMobType().name + "[" + target.mobType + "]", 0);
                }
            } else if (pickItem != null) {
                if (containsByte(autoPickupItemTypes, pickItem.template.category)) {
                    removeByte(autoPickupItemTypes, pickItem.template.category);
                    GameScreen.messageBox.show("Đã xoá khỏi danh sách chỉ tự động nhặt loại item:" + pickItem.template.category, 0);
                } else {
                    autoPickupItemTypes.addElement(new Byte(pickItem.template.category));
                    GameScreen.messageBox.show("Đã thêm vào danh sách chỉ tự động nhặt loại item:" + pickItem.template.category, 0);
                }
            } else {
                GameScreen.messageBox.show("Cần trỏ vào quái hay vật phẩm cần thêm vào danh sách", 0);
            }
            return true;
        }
        if (name.equals("anhat")) {
            autoPickup = !autoPickup;
            GameScreen.messageBox.show("Auto nhặt của tàn sát: " + (autoPickup ? "Bật" : "Tắt"), 0);
            return true;
        }
        if (name.equals("itm")) {
            filterOthersItems = !filterOthersItems;
            GameScreen.messageBox.show("Lọc không nhặt vật phẩm của người khác: " + (filterOthersItems ? "Bật" : "Tắt"), 0);
            return true;
        }
        if (name.equals("sln")) {
            pickupLimitEnabled = !pickupLimitEnabled;
            GameScreen.messageBox.show("Giới hạn số lần nhặt là " + pickupLimit + (pickupLimitEnabled ? ": Bật" : ": Tắt"), 0);
            return true;
        }
        // The number may follow the prefix with or without spaces, because the rest is trimmed:
        // "sln 15" sets the limit to 15. Negative numbers are accepted as typed.
        if (hasIntArg(name, "sln")) {
            pickupLimit = parseIntArg(name, "sln");
            GameScreen.messageBox.show("Số lần nhặt giới hạn là: " + pickupLimit, 0);
            return true;
        }
        // Only numbers in short range match. "addi40000" fails hasShortArg, nothing changes, and
        // the method goes on to return false.
        if (hasShortArg(name, "addi")) {
            short id = parseShortArg(name, "addi");
            if (containsShort(autoPickupItemIds, id)) {
                removeShort(autoPickupItemIds, id);
                GameScreen.messageBox.show("Đã xoá khỏi danh sách chỉ tự động nhặt item: " + ItemRegistry.find(id).name + "[" + id + "]", 0);
            } else {
                autoPickupItemIds.addElement(new Short(id));
                GameScreen.messageBox.show("Đã thêm vào danh sách chỉ tự động nhặt item: " + ItemRegistry.find(id).name + "[" + id + "]", 0);
            }
            return true;
        }
        // Bare "blocki" uses the targeted pickup, while "blocki<id>" below takes a typed id.
        if (name.equals("blocki")) {
            Pickup pickItem = Player.getInstance().targetPickup;
            if (pickItem != null) {
                if (containsShort(blockedItemIds, pickItem.template.id)) {
                    removeShort(blockedItemIds, pickItem.template.id);
                    GameScreen.messageBox.show("Đã xoá khỏi danh sách không tự động nhặt item: " + pickItem.template.name + "[" + pickItem.template.id + "]", 0);
                } else {
                    blockedItemIds.addElement(new Short(pickItem.template.id));
                    GameScreen.messageBox.show("Đã thêm vào danh sách không tự động nhặt item: " + pickItem.template.name + "[" + pickItem.template.id + "]", 0);
                }
            } else {
                GameScreen.messageBox.show("Cần trỏ vào vật phẩm cần chặn khi auto nhặt", 0);
            }
            return true;
        }
        if (hasShortArg(name, "blocki")) {
            short id = parseShortArg(name, "blocki");
            if (containsShort(blockedItemIds, id)) {
                removeShort(blockedItemIds, id);
                GameScreen.messageBox.show("Đã xoá khỏi danh sách không tự động nhặt item: " + ItemRegistry.find(id).name + "[" + id + "]", 0);
            } else {
                blockedItemIds.addElement(new Short(id));
                GameScreen.messageBox.show("Đã thêm vào danh sách không tự động nhặt item: " + ItemRegistry.find(id).name + "[" + id + "]", 0);
            }
            return true;
        }
        // Categories are bytes, so only -128..127 match. "addti200" is not taken as a command.
        if (hasByteArg(name, "addti")) {
            byte type = parseByteArg(name, "addti");
            if (containsByte(autoPickupItemTypes, type)) {
                removeByte(autoPickupItemTypes, type);
                GameScreen.messageBox.show("Đã xoá khỏi danh sách chỉ tự động nhặt loại item: " + type, 0);
            } else {
                autoPickupItemTypes.addElement(new Byte(type));
                GameScreen.messageBox.show("Đã thêm vào danh sách chỉ tự động nhặt loại item: " + type, 0);
            }
            return true;
        }
        if (hasByteArg(name, "blockti")) {
            byte type = parseByteArg(name, "blockti");
            if (containsByte(blockedItemTypes, type)) {
                removeByte(blockedItemTypes, type);
                GameScreen.messageBox.show("Đã xoá khỏi danh sách không tự động nhặt loại item: " + type, 0);
            } else {
                blockedItemTypes.addElement(new Byte(type));
                GameScreen.messageBox.show("Đã thêm vào danh sách không tự động nhặt loại item: " + type, 0);
            }
            return true;
        }
        // Restores the item filters: all four lists are emptied, and the blocked id list gets the
        // defaults back.
        if (name.equals("clri")) {
            autoPickupItemIds.removeAllElements();
            autoPickupItemTypes.removeAllElements();
            blockedItemTypes.removeAllElements();
            blockedItemIds.removeAllElements();
            for (int j = 0; j < defaultItemIds.length; j++) {
                blockedItemIds.addElement(new Short(defaultItemIds[j]));
            }
            GameScreen.messageBox.show("Danh sách lọc item đã được đặt lại mặc định", 0);
            return true;
        }
        // Applies the same reset as "clri", then puts the two fixed ids on the only-pickup list.
        if (name.equals("cnn")) {
            autoPickupItemIds.removeAllElements();
            autoPickupItemTypes.removeAllElements();
            blockedItemTypes.removeAllElements();
            blockedItemIds.removeAllElements();
            for (int j = 0; j < defaultItemIds.length; j++) {
                blockedItemIds.addElement(new Short(defaultItemIds[j]));
            }
            autoPickupItemIds.addElement(new Short((short) 77));
            autoPickupItemIds.addElement(new Short((short) 861));
            GameScreen.messageBox.show("Đã cài đặt chỉ nhặt ngọc (của tàn sát)", 0);
            return true;
        }
        // "ts" opens the AutoTrainer menu and "auto" below opens the AutoHelper menu.
        if (name.equals("ts")) {
            AutoTrainer.showMenu();
            return true;
        }
        if (name.equals("auto")) {
            AutoHelper.showMenu();
            return true;
        }
        if (name.equals("nsq")) {
            dodgeSuperMonster = !dodgeSuperMonster;
            GameScreen.messageBox.show("Tàn sát né siêu quái: " + (dodgeSuperMonster ? "Bật" : "Tắt"), 0);
            return true;
        }
        if (hasIntArg(name, "addm")) {
            int mobId = parseIntArg(name, "addm");
            if (containsInt(mobIds, mobId)) {
                removeInt(mobIds, mobId);
                GameScreen.messageBox.show("Đã xoá mob: " + mobId, 0);
            } else {
                mobIds.addElement(new Integer(mobId));
                GameScreen.messageBox.show("Đã thêm mob: " + mobId, 0);
            }
            return true;
        }
        if (hasIntArg(name, "addtm")) {
            int type = parseIntArg(name, "addtm");
            // An index outside Mob.mobTypes returns false before the list is touched.
            if (type < 0 || type >= Mob.mobTypes.length) {
                return false;
            }
            if (containsInt(mobTypeIds, type)) {
                removeInt(mobTypeIds, type);
                // The type must be a valid index into Mob.mobTypes, or this line throws after the
                // list has been changed; the check above keeps it in range.
                GameScreen.messageBox.show("Đã xoá loại mob: " + Mob.mobTypes[type].name + "[" + type + "]", 0);
            } else {
                mobTypeIds.addElement(new Integer(type));
                GameScreen.messageBox.show("Đã thêm loại mob: " + Mob.mobTypes[type].name + "[" + type + "]", 0);
            }
            return true;
        }
        if (name.equals("clrm")) {
            mobIds.removeAllElements();
            mobTypeIds.removeAllElements();
            GameScreen.messageBox.show("Đã xoá danh sách đánh quái", 0);
            return true;
        }
        if (name.equals("skill")) {
            // Uses the player's currently selected skill, which must not be null here.
            ItemFilter skill = Player.getInstance().selectedSkill.template;
            if (containsByte(autoSkillIds, skill.skillId)) {
                removeByte(autoSkillIds, skill.skillId);
                GameScreen.messageBox.show("Đã xoá khỏi danh sách skill sử dụng tự động đánh quái skill: " + skill.skillName + "[" + skill.skillId + "]", 0);
            } else {
                autoSkillIds.addElement(new Byte(skill.skillId));
                GameScreen.messageBox.show("Đã thêm vào danh sách skill sử dụng tự động đánh quái skill: " + skill.skillName + "[" + skill.skillId + "]", 0);
            }
            return true;
        }
        // "skillid5" also starts with "skill", but its rest "id5" does not parse as an int, so it
        // falls through to the "skillid" branch below.
        if (hasIntArg(name, "skill")) {
            // The argument counts from 1, so "skill1" means skills[0]. Zero or a number beyond the
            // book's length is no command, and the text goes out as chat.
            int skillNum = parseIntArg(name, "skill") - 1;
            if (skillNum < 0 || skillNum >= Player.getInstance().skillBook.items.length) {
                return false;
            }
            ItemFilter skill = Player.getInstance().skillBook.items[skillNum];
            if (containsByte(autoSkillIds, skill.skillId)) {
                removeByte(autoSkillIds, skill.skillId);
                GameScreen.messageBox.show("Đã xoá khỏi danh sách skill sử dụng tự động đánh quái skill: " + skill.skillName + "[" + skill.skillId + "]", 0);
            } else {
                autoSkillIds.addElement(new Byte(skill.skillId));
                GameScreen.messageBox.show("Đã thêm vào danh sách skill sử dụng tự động đánh quái skill: " + skill.skillName + "[" + skill.skillId + "]", 0);
            }
            return true;
        }
        // Takes a raw skill id rather than a position in the skill book.
        if (hasByteArg(name, "skillid")) {
            byte id = parseByteArg(name, "skillid");
            if (containsByte(autoSkillIds, id)) {
                removeByte(autoSkillIds, id);
                GameScreen.messageBox.show("Đã xoá khỏi danh sách skill sử dụng tự động đánh quái skill: " + id, 0);
            } else {
                autoSkillIds.addElement(new Byte(id));
                GameScreen.messageBox.show("Đã thêm vào danh sách skill sử dụng tự động đánh quái skill: " + id, 0);
            }
            return true;
        }
        if (name.equals("clrs")) {
            autoSkillIds.removeAllElements();
            for (int j = 0; j < defaultSkillIds.length; j++) {
                autoSkillIds.addElement(new Byte(defaultSkillIds[j]));
            }
            GameScreen.messageBox.show("Đã đặt danh sách skill sử dụng tự động đánh quái về mặc định", 0);
            return true;
        }
        // Acts as a switch. If either threshold is non-zero, both become 0 (off); otherwise both
        // become 20. Example: hp 30, mp 0 turns off.
        if (name.equals("abf")) {
            if (hpThreshold != 0 || mpThreshold != 0) {
                hpThreshold = 0;
                mpThreshold = 0;
                GameScreen.messageBox.show("Tự động sử dụng đậu thần: Tắt", 0);
                return true;
            }
            hpThreshold = 20;
            mpThreshold = 20;
            GameScreen.messageBox.show("Tự động sử dụng đậu thần khi HP dưới " + hpThreshold + "%, MP dưới " + mpThreshold + "%", 0);
            return true;
        }
        // "abf 30 40" splits on single spaces into ["30","40"], giving hp 30 and mp 40. Parts
        // after the second are ignored.
        if (hasIntPairArg(name, "abf", 2)) {
            int[] thresholds = parseIntPairArg(name, "abf", 2);
            hpThreshold = thresholds[0];
            mpThreshold = thresholds[1];
            GameScreen.messageBox.show("Tự động sử dụng đậu thần khi HP dưới " + hpThreshold + "%, MP dưới " + mpThreshold + "%", 0);
            return true;
        }
        // "abf25" sets hp to 25 and clears mp to 0. This runs after the pair form has already been
        // tried.
        if (hasIntArg(name, "abf")) {
            hpThreshold = parseIntArg(name, "abf");
            mpThreshold = 0;
            GameScreen.messageBox.show("Tự động sử dụng đậu thần khi HP dưới " + hpThreshold + "%", 0);
            return true;
        }
        if (name.equals("vdh")) {
            attackAcrossTerrain = !attackAcrossTerrain;
            GameScreen.messageBox.show("Tự động đánh quái vượt địa hình: " + (attackAcrossTerrain ? "Bật" : "Tắt"), 0);
            return true;
        }
        // Reached when no command form matched, so the caller keeps the text.
        return false;
    }

    public static void update() {
        // All per-call work is passed to AutoMover.tick.
        AutoMover.tick();
    }

    /**
     * arg must be a Mob or the cast throws. Mobs in state 0 or 1 are left as they are. For any
     * other state the last-seen time is stamped and level steps through 0..10: from 10 it goes to
     * 11 and is reset to 0.
     */
    public static void updateMobState(Object arg) {
        Mob mob = (Mob) arg;
        if (mob.state == 1) {
            return;
        }
        if (mob.state == 0) {
            return;
        }
        mob.lastSeenMillis = ImageLoader2.currentTime();
        mob.level++;
        if (mob.level > 10) {
            mob.level = 0;
        }
    }

    /**
     * Runs when a mob is knocked out (Mob.knockOut): its counter starts again.
     */
    public static void updateObjectState(Mob mob) {
        resetMobCounter(mob);
    }

    /**
     * Only mobs with a non-zero tier have their counter reset to 0. Tier-0 mobs keep their level.
     */
    public static void resetMobCounter(Mob mob) {
        if (mob.tier != 0) {
            mob.level = 0;
        }
    }

    /**
     * Tests the prefix, then trial-parses the trimmed rest. A bare prefix leaves an empty string,
     * which Integer.parseInt rejects, so "sln" alone never matches here. Example: "addm 7" gives
     * true.
     */
    private static boolean hasIntArg(String s, String prefix) {
        if (!s.startsWith(prefix)) {
            return false;
        }
        try {
            Integer.parseInt(s.substring(prefix.length()).trim());
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Assumes hasIntArg already passed. On other input it throws NumberFormatException.
     */
    private static int parseIntArg(String s, String prefix) {
        return Integer.parseInt(s.substring(prefix.length()).trim());
    }

    /**
     * The parse also checks the range: any value outside -32768..32767 makes this false.
     */
    private static boolean hasShortArg(String s, String prefix) {
        if (!s.startsWith(prefix)) {
            return false;
        }
        try {
            Short.parseShort(s.substring(prefix.length()).trim());
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Assumes hasShortArg already passed for the same prefix.
     */
    private static short parseShortArg(String s, String prefix) {
        return Short.parseShort(s.substring(prefix.length()).trim());
    }

    /**
     * Matches only values in -128..127, because Byte.parseByte rejects anything wider.
     */
    private static boolean hasByteArg(String s, String prefix) {
        if (!s.startsWith(prefix)) {
            return false;
        }
        try {
            Byte.parseByte(s.substring(prefix.length()).trim());
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Assumes hasByteArg already passed for the same prefix.
     */
    private static byte parseByteArg(String s, String prefix) {
        return Byte.parseByte(s.substring(prefix.length()).trim());
    }

    /**
     * Needs at least two space-separated parts after the prefix, and the first two must parse as
     * ints. Example: "abf 30  40" splits into ["30","","40"], and the empty part fails, so this
     * gives false.
     */
    private static boolean hasIntPairArg(String s, String prefix, int count) {
        if (!s.startsWith(prefix)) {
            return false;
        }
        try {
            String[] parts = splitString(s.substring(prefix.length()).trim(), " ");
            if (parts.length < 2) {
                return false;
            }
            for (int j = 0; j < 2; j++) {
                Integer.parseInt(parts[j]);
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Assumes hasIntPairArg passed. It reads only parts 0 and 1.
     */
    private static int[] parseIntPairArg(String s, String prefix, int count) {
        int[] result = new int[2];
        String[] parts = splitString(s.substring(prefix.length()).trim(), " ");
        for (int j = 0; j < 2; j++) {
            result[j] = Integer.parseInt(parts[j]);
        }
        return result;
    }

    /**
     * Linear scan that casts each element to Integer. Any other element type in the list throws
     * ClassCastException.
     */
    private static boolean containsInt(Vector list, int value) {
        for (int j = 0; j < list.size(); j++) {
            if (((Integer) list.elementAt(j)).intValue() == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first match and stops. The toggles never add duplicates, so one removal
     * empties the value out.
     */
    private static void removeInt(Vector list, int value) {
        for (int j = 0; j < list.size(); j++) {
            if (((Integer) list.elementAt(j)).intValue() == value) {
                list.removeElementAt(j);
                return;
            }
        }
    }

    /**
     * Same scan as containsInt, for lists that hold Short.
     */
    private static boolean containsShort(Vector list, short value) {
        for (int j = 0; j < list.size(); j++) {
            if (((Short) list.elementAt(j)).shortValue() == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first Short equal to value. If none is equal, it does nothing.
     */
    private static void removeShort(Vector list, short value) {
        for (int j = 0; j < list.size(); j++) {
            if (((Short) list.elementAt(j)).shortValue() == value) {
                list.removeElementAt(j);
                return;
            }
        }
    }

    /**
     * Same scan as containsInt, for lists that hold Byte.
     */
    private static boolean containsByte(Vector list, byte value) {
        for (int j = 0; j < list.size(); j++) {
            if (((Byte) list.elementAt(j)).byteValue() == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first Byte equal to value. If none is equal, it does nothing.
     */
    private static void removeByte(Vector list, byte value) {
        for (int j = 0; j < list.size(); j++) {
            if (((Byte) list.elementAt(j)).byteValue() == value) {
                list.removeElementAt(j);
                return;
            }
        }
    }

    /**
     * Splits on each occurrence of separator and keeps empty pieces: "30 40" gives ["30","40"],
     * "30" gives ["30"], and "a  b" gives ["a","","b"]. The separator must not be empty, since
     * indexOf("") returns 0 and the loop would never shrink rest.
     */
    private static String[] splitString(String original, String separator) {
        Vector nodes = new Vector();
        String rest = original;
        int index = rest.indexOf(separator);
        while (index >= 0) {
            nodes.addElement(rest.substring(0, index));
            rest = rest.substring(index + separator.length());
            index = rest.indexOf(separator);
        }
        // Whatever follows the last separator is always added, so the result has at least one
        // element.
        nodes.addElement(rest);
        String[] result = new String[nodes.size()];
        for (int j = 0; j < nodes.size(); j++) {
            result[j] = (String) nodes.elementAt(j);
        }
        return result;
    }
}
