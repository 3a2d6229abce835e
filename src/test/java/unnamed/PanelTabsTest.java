package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/** E1: the panel's main tabs, opened from the HUD button (action 11000). */
public class PanelTabsTest {

    /** Logs in as demo/demo and plays the first character, once per JVM; then the map is shown. */
    static void enterMap() throws Exception {
        Emu.boot();
        if (Game.currentScreen instanceof GameScreen) {
            return;
        }
        Game.loginScreen.accountField.setText("demo");
        Game.loginScreen.passwordField.setText("demo");
        Game.loginScreen.onCommand(1, null);
        Emu.waitUntil(() -> Game.currentScreen instanceof CharSelectScreen, 10000);
        CharSelectScreen chars = (CharSelectScreen) Game.currentScreen;
        java.lang.reflect.Field f = CharSelectScreen.class.getDeclaredField("selected");
        f.setAccessible(true);
        f.setInt(chars, 0);
        chars.onCommand(1, null);
        Emu.waitUntil(() -> Game.currentScreen instanceof GameScreen && Player.getInstance() != null
                && Player.getInstance().skills != null && GameScreen.chatList.size() > 0, 10000);
        Emu.frames(3);
    }

    /**
     * Picks the button with the action id in the pop-up the panel shows for a chosen row, with the
     * keys (right to it, then fire), as a player does.
     */
    static void choosePopup(int action) throws Exception {
        java.lang.reflect.Field f = ScrollMenu.class.getDeclaredField("entries");
        f.setAccessible(true);
        ItemList entries = (ItemList) f.get(Game.popupMenu);
        int index = -1;
        for (int i = 0; Game.popupMenu.active && i < entries.size(); i++) {
            if (((MenuButton) entries.elementAt(i)).action == action) {
                index = i;
            }
        }
        assertTrue("no button " + action, index >= 0);
        for (int i = 0; i < 10 && Game.popupMenu.selected != index; i++) {
            Emu.key(Game.popupMenu.selected < index ? '6' : '4');
        }
        assertEquals(index, Game.popupMenu.selected);
        Emu.key('5');
        Emu.waitUntil(() -> !Game.popupMenu.active, 5000);
    }

    /** Taps the tab's button on the panel's tab bar. */
    static void toTab(MenuScreen panel, int tab) throws Exception {
        java.lang.reflect.Field f = MenuScreen.class.getDeclaredField("columnWidth");
        f.setAccessible(true);
        int width = f.getInt(panel);
        Emu.tap(panel.listX + tab * width + width / 2, 60);
        Emu.frames(2);
        assertEquals(tab, panel.tabIndex);
    }

    /**
     * Moves the panel's selection to the row with the down key and presses fire, after the panel
     * had the time to slide in (it takes no close for its first 20 frames).
     */
    static void chooseRow(MenuScreen panel, int row) throws Exception {
        Emu.frames(22);
        for (int i = 0; i < 40 && panel.selectedIndex < row; i++) {
            Emu.key('8');
        }
        assertEquals(row, panel.selectedIndex);
        Emu.key('5');
        Emu.frames(4);
    }

    /** The HUD button's action (11000), which opens the panel on its main tabs. */
    static void openPanel() throws Exception {
        GameScreen.getInstance().onCommand(11000, null);
        Emu.waitUntil(() -> Game.menuScreen.active && Game.menuScreen.mode2 == 0, 5000);
    }

    static void closePanel() throws Exception {
        Game.menuScreen.resetAndRestore();
        Emu.waitUntil(() -> !Game.menuScreen.active, 5000);
    }

    /**
     * Moves the panel's selection to the row with the up and down keys and presses fire (once the
     * panel has slid in: see chooseRow).
     */
    static void toRow(MenuScreen panel, int row) throws Exception {
        for (int i = 0; i < 40 && panel.selectedIndex != row; i++) {
            Emu.key(panel.selectedIndex < row ? '8' : '2');
        }
        assertEquals(row, panel.selectedIndex);
        Emu.key('5');
        Emu.frames(4);
    }

    /** The bag slot holding the template, or -1. */
    static int bagSlot(String name) {
        Item[] bag = Player.getInstance().bag;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i].template.name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** The text of the message box on screen. */
    static String dialogText() throws Exception {
        java.lang.reflect.Field f = DialogScreen.class.getDeclaredField("lines");
        f.setAccessible(true);
        String[] lines = (String[]) f.get(Game.dialog);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(i == 0 ? "" : " ").append(lines[i]);
        }
        return text.toString();
    }

    @BeforeClass
    public static void setUp() throws Exception {
        enterMap();
    }

    @Test
    public void questTabDrawsTheServersQuest() throws Exception {
        Emu.waitUntil(() -> Player.getInstance().quest != null, 5000);
        openPanel();
        toTab(Game.menuScreen, 0);
        Player.Quest quest = Player.getInstance().quest;
        assertEquals("Slime hunt", quest.lines[0]);
        assertEquals("Defeat Slime", quest.names[0]);
        assertEquals(3, quest.counts[0]);
        assertEquals(0, quest.index);
        // what the tab drew: two title lines, two steps and the footer
        Emu.frames(3);
        java.lang.reflect.Field f = MenuScreen.class.getDeclaredField("lineCount");
        f.setAccessible(true);
        assertEquals(5, f.getInt(Game.menuScreen));
        Emu.frames(20);
        closePanel();
    }

    @Test
    public void inventoryTabWearsTakesOffAndDropsAShirt() throws Exception {
        // a shirt from the shop (its buy request), into the bag
        Network.getInstance().useItem((byte) 0, 3);
        Emu.waitUntil(() -> bagSlot("Cloth shirt") >= 0, 5000);
        openPanel();
        toTab(Game.menuScreen, 1);
        Emu.frames(22);
        // item rows start at 1: what is worn, then the bag
        toRow(Game.menuScreen, 1 + Player.getInstance().equipped.length + bagSlot("Cloth shirt"));
        choosePopup(2000);
        Emu.waitUntil(() -> Player.getInstance().equipped.length == 1 && bagSlot("Cloth shirt") < 0, 5000);
        assertEquals("Cloth shirt", Player.getInstance().equipped[0].template.name);

        toRow(Game.menuScreen, 1);
        choosePopup(2002);
        Emu.waitUntil(() -> Player.getInstance().equipped.length == 0 && bagSlot("Cloth shirt") >= 0, 5000);

        toRow(Game.menuScreen, 1 + bagSlot("Cloth shirt"));
        choosePopup(2003);
        Emu.waitUntil(() -> bagSlot("Cloth shirt") < 0, 5000);
        Emu.waitForServerLog("item drop from bag");
        closePanel();
    }

    @Test
    public void skillTabUpgradeAndLearnTellWhatTheyNeed() throws Exception {
        // the skill book: Punch and Ki blast learned at level 1 of 3, Whirl kick not learned
        Emu.waitUntil(() -> Player.getInstance().skillBook.items.length == 3, 5000);
        openPanel();
        toTab(Game.menuScreen, 2);
        Emu.frames(22);
        // row 6 is the first skill: Punch, whose level 2 asks for level 5 (Kaito is 12)
        toRow(Game.menuScreen, 6);
        choosePopup(9002);
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog, 3000);
        assertEquals(Strings.doneMessage, dialogText());
        Game.closeDialog();

        toRow(Game.menuScreen, 8);
        choosePopup(9004);
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog, 3000);
        assertEquals(Strings.requirePrefix + 15 + Strings.requireMiddle + 0 + Strings.requireSuffix, dialogText());
        Game.closeDialog();
        closePanel();
    }

    @Test
    public void inventoryTabUsesABean() throws Exception {
        openPanel();
        assertTrue(Game.menuScreen.active);
        assertEquals(0, Game.menuScreen.mode2);
        toTab(Game.menuScreen, 1);
        assertEquals("Magic bean", Player.getInstance().bag[0].template.name);
        assertEquals(5, Player.getInstance().bag[0].quantity);
        chooseRow(Game.menuScreen, 1);
        choosePopup(2001);
        Emu.waitUntil(() -> Player.getInstance().bag[0].quantity == 4, 5000);
        closePanel();
    }

    @Test
    public void skillTabRaisesAttackWithGold() throws Exception {
        openPanel();
        toTab(Game.menuScreen, 2);
        Emu.waitUntil(() -> Player.getInstance().thirdUpgradeLevel == 10, 5000);
        int gold = Player.getInstance().gold;
        chooseRow(Game.menuScreen, 2);
        choosePopup(9000);
        Emu.waitUntil(() -> Player.getInstance().thirdUpgradeLevel == 11, 5000);
        assertEquals(gold - 10, Player.getInstance().gold);
        // the wait box goes with the answer, or after its 5 s when the answer came before it
        Emu.waitUntil(() -> Game.currentScreen == GameScreen.getInstance(), 8000);
        closePanel();
    }
}
