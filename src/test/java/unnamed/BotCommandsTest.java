/*
 * Checks the chat commands by typing each one on a map entered once, then comparing the shown
 * message by prefix and reading the static settings and lists that the command changed. A per-test
 * reset empties every list, reloads the default auto-skill list, zeroes both bean thresholds and
 * clears the player's targets, so no test depends on another. Covered are the on/off switches, the
 * forms that take a number, the forms that act on the selected mob, drop or skill, the reset
 * commands and the "ts" menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/**
 * C1: the chat commands, typed into the chat window on the map; each family shows its message
 * and changes its setting.
 */
public class BotCommandsTest {

    @BeforeClass
    public static void enterMap() throws Exception {
        Emu.enterMap();
    }

    /** Every test starts from the default lists, no target and the bean thresholds off. */
    @Before
    public void defaults() throws Exception {
        BotCommands.mobIds.removeAllElements();
        BotCommands.mobTypeIds.removeAllElements();
        BotCommands.autoPickupItemIds.removeAllElements();
        BotCommands.autoPickupItemTypes.removeAllElements();
        BotCommands.blockedItemTypes.removeAllElements();
        BotCommands.blockedItemIds.removeAllElements();
        BotCommands.autoSkillIds.removeAllElements();
        byte[] skills = {0, 2, 17, 4, 13};
        for (int i = 0; i < skills.length; i++) {
            BotCommands.autoSkillIds.addElement(new Byte(skills[i]));
        }
        BotCommands.hpThreshold = BotCommands.mpThreshold = 0;
        Player me = Player.getInstance();
        me.targetMob = me.target = null;
        me.targetPickup = me.pickupTarget = null;
    }

    private static void check(String command, String message) throws Exception {
        Emu.sayInChat(command);
        // Matching by prefix lets the expected text leave off any tail, such as a setting's new
        // state.
        assertTrue(command + " -> " + Emu.lastMessageShown(), Emu.lastMessageShown().startsWith(message));
    }

    @Test
    public void switchesToggle() throws Exception {
        // Each row holds the command, the message prefix and a Callable that reads the flag. The
        // "sln" prefix embeds pickupLimit as it stands when the rows are built.
        Object[][] rows = {
            {"anhat", "Auto nhặt của tàn sát: ", (Callable<Boolean>) () -> BotCommands.autoPickup},
            {"itm", "Lọc không nhặt vật phẩm của người khác: ", (Callable<Boolean>) () -> BotCommands.filterOthersItems},
            {"sln", "Giới hạn số lần nhặt là " + BotCommands.pickupLimit + ": ", (Callable<Boolean>) () -> BotCommands.pickupLimitEnabled},
            {"nsq", "Tàn sát né siêu quái: ", (Callable<Boolean>) () -> BotCommands.dodgeSuperMonster},
            {"vdh", "Tự động đánh quái vượt địa hình: ", (Callable<Boolean>) () -> BotCommands.attackAcrossTerrain},
        };
        for (Object[] row : rows) {
            Callable<Boolean> setting = (Callable<Boolean>) row[2];
            boolean before = setting.call();
            // The message names the new state: a flag that was on expects "Tắt" (off), and one
            // that was off expects "Bật" (on).
            check((String) row[0], row[1] + (before ? "Tắt" : "Bật"));
            assertEquals((String) row[0], !before, setting.call());
        }
    }

    @Test
    public void numberFormsSetValuesAndLists() throws Exception {
        // The boxed type must match what each list stores, because Vector.contains compares with
        // equals and a Short 3 is not equal to an Integer 3.
        Object[][] rows = {
            // command, message, list (or null), value in it
            {"sln7", "Số lần nhặt giới hạn là: 7", null, null},
            {"addi3", "Đã thêm vào danh sách chỉ tự động nhặt item: Cloth shirt[3]", BotCommands.autoPickupItemIds, new Short((short) 3)},
            {"blocki1", "Đã thêm vào danh sách không tự động nhặt item: Magic bean[1]", BotCommands.blockedItemIds, new Short((short) 1)},
            {"addti6", "Đã thêm vào danh sách chỉ tự động nhặt loại item: 6", BotCommands.autoPickupItemTypes, new Byte((byte) 6)},
            {"blockti12", "Đã thêm vào danh sách không tự động nhặt loại item: 12", BotCommands.blockedItemTypes, new Byte((byte) 12)},
            {"addm3", "Đã thêm mob: 3", BotCommands.mobIds, new Integer(3)},
            {"addtm1", "Đã thêm loại mob: Wolf[1]", BotCommands.mobTypeIds, new Integer(1)},
            {"skillid9", "Đã thêm vào danh sách skill sử dụng tự động đánh quái skill: 9", BotCommands.autoSkillIds, new Byte((byte) 9)},
            {"skill2", "Đã thêm vào danh sách skill sử dụng tự động đánh quái skill: Ki blast[1]", BotCommands.autoSkillIds, new Byte((byte) 1)},
        };
        for (Object[] row : rows) {
            check((String) row[0], (String) row[1]);
            // A null list, as in the "sln7" row, means only the message is checked. The limit
            // itself is checked after the loop.
            if (row[2] != null) {
                assertTrue((String) row[0], ((Vector) row[2]).contains(row[3]));
            }
        }
        assertEquals(7, BotCommands.pickupLimit);

        // abf: two numbers set HP and MP, one sets HP only, none turns it off while on, else on at 20/20
        check("abf 30 40", "Tự động sử dụng đậu thần khi HP dưới 30%, MP dưới 40%");
        assertEquals(40, BotCommands.mpThreshold);
        check("abf 25", "Tự động sử dụng đậu thần khi HP dưới 25%");
        assertEquals(25, BotCommands.hpThreshold);
        // A single number clears the MP threshold to 0 rather than keeping the earlier 40.
        assertEquals(0, BotCommands.mpThreshold);
        check("abf", "Tự động sử dụng đậu thần: Tắt");
        assertEquals(0, BotCommands.hpThreshold);
        assertEquals(0, BotCommands.mpThreshold);
        // Because the previous bare "abf" left both thresholds at 0, this one switches them on at
        // 20 and 20.
        check("abf", "Tự động sử dụng đậu thần khi HP dưới 20%, MP dưới 20%");
        assertEquals(20, BotCommands.hpThreshold);
        assertEquals(20, BotCommands.mpThreshold);
    }

    @Test
    public void targetFormsUseWhatThePlayerPointsAt() throws Exception {
        Player me = Player.getInstance();
        // The mob at index 2 is a wolf. The messages show its id 2 and its type 1.
        Mob wolf = (Mob) GameScreen.mobList.elementAt(2);
        Pickup drop = (Pickup) GameScreen.pickupList.elementAt(0);
        check("add", "Cần trỏ vào quái hay vật phẩm cần thêm vào danh sách");

        me.selectTarget(wolf);
        check("add", "Đã thêm mob: 2");
        assertTrue(BotCommands.mobIds.contains(new Integer(2)));
        check("addd", "Đã thêm loại mob: Wolf[1]");
        assertTrue(BotCommands.mobTypeIds.contains(new Integer(1)));

        me.selectTarget(drop);
        check("add", "Đã thêm vào danh sách chỉ tự động nhặt item: Star stone[2]");
        assertTrue(BotCommands.autoPickupItemIds.contains(new Short((short) 2)));
        // The prefix has no space after the colon, unlike the item-id form.
        check("addd", "Đã thêm vào danh sách chỉ tự động nhặt loại item:12");
        assertTrue(BotCommands.autoPickupItemTypes.contains(new Byte((byte) 12)));
        check("blocki", "Đã thêm vào danh sách không tự động nhặt item: Star stone[2]");
        assertTrue(BotCommands.blockedItemIds.contains(new Short((short) 2)));

        // the selected skill (Punch, id 0) is in the default list: "skill" takes it out
        check("skill", "Đã xoá khỏi danh sách skill sử dụng tự động đánh quái skill: Punch[0]");
        assertEquals(false, BotCommands.autoSkillIds.contains(new Byte((byte) 0)));
    }

    @Test
    public void resetsAndMenu() throws Exception {
        // Non-default values are planted first, so each reset has something visible to undo.
        BotCommands.mobIds.addElement(new Integer(1));
        BotCommands.autoSkillIds.removeAllElements();
        BotCommands.autoPickupItemTypes.addElement(new Byte((byte) 6));
        check("clri", "Danh sách lọc item đã được đặt lại mặc định");
        assertEquals(0, BotCommands.autoPickupItemTypes.size());
        // After "clri", the blocked-item list holds 10 ids again, although the per-test reset had
        // emptied it.
        assertEquals(10, BotCommands.blockedItemIds.size());
        check("cnn", "Đã cài đặt chỉ nhặt ngọc (của tàn sát)");
        // "cnn" replaces the pickup-id list with exactly these two ids.
        assertEquals("[77, 861]", BotCommands.autoPickupItemIds.toString());
        check("clrm", "Đã xoá danh sách đánh quái");
        assertEquals(0, BotCommands.mobIds.size() + BotCommands.mobTypeIds.size());
        check("clrs", "Đã đặt danh sách skill sử dụng tự động đánh quái về mặc định");
        assertEquals("[0, 2, 17, 4, 13]", BotCommands.autoSkillIds.toString());

        // "ts" opens the mob-killing menu: one entry per mob type on the map, and more
        Emu.sayInChat("ts");
        assertEquals(true, Game.menu.active);
        // The menu is closed and two frames are run, so the open menu does not capture input in
        // later tests.
        Game.closeMenu();
        Emu.frames(2);
    }
}
