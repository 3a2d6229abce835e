package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/** E1: the panel's main tabs, opened from the HUD button (action 11000). */
public class PanelTabsTest {

    /** The bag slot holding the template, or -1. */
    static int bagSlot(String name) {
        // Every bag slot is expected to hold an item with a template.
        Item[] bag = Player.getInstance().bag;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i].template.name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @BeforeClass
    public static void setUp() throws Exception {
        Emu.enterMap();
    }

    @Test
    public void questTabDrawsTheServersQuest() throws Exception {
        Emu.waitUntil(() -> Player.getInstance().quest != null, 5000);
        Emu.openPanelWithHudButton();
        Emu.tapPanelTab(0);
        Player.Quest quest = Player.getInstance().quest;
        assertEquals("Slime hunt", quest.lines[0]);
        assertEquals("Defeat Slime", quest.names[0]);
        assertEquals(3, quest.counts[0]);
        assertEquals(0, quest.index);
        // what the tab drew: two title lines, two steps and the footer
        Emu.frames(3);
        assertEquals(5, Emu.panelInt("lineCount"));
        Emu.frames(20);
        Emu.closePanel();
    }

    @Test
    public void inventoryTabWearsTakesOffAndDropsAShirt() throws Exception {
        // a shirt from the shop (its buy request), into the bag
        Network.getInstance().useItem((byte) 0, 3);
        Emu.waitUntil(() -> bagSlot("Cloth shirt") >= 0, 5000);
        Emu.openPanelWithHudButton();
        Emu.tapPanelTab(1);
        Emu.frames(22);
        // item rows start at 1: what is worn, then the bag
        Emu.choosePanelRowWithArrowKeys(Game.menuScreen, 1 + Player.getInstance().equipped.length + bagSlot("Cloth shirt"));
        Emu.choosePopupEntryWithArrowKeys(2000);
        // Wearing moves the shirt out of the bag into the one worn slot.
        Emu.waitUntil(() -> Player.getInstance().equipped.length == 1 && bagSlot("Cloth shirt") < 0, 5000);
        assertEquals("Cloth shirt", Player.getInstance().equipped[0].template.name);

        Emu.choosePanelRowWithArrowKeys(Game.menuScreen, 1);
        Emu.choosePopupEntryWithArrowKeys(2002);
        Emu.waitUntil(() -> Player.getInstance().equipped.length == 0 && bagSlot("Cloth shirt") >= 0, 5000);

        // With nothing worn, bag slot n is row 1 + n.
        Emu.choosePanelRowWithArrowKeys(Game.menuScreen, 1 + bagSlot("Cloth shirt"));
        Emu.choosePopupEntryWithArrowKeys(2003);
        Emu.waitUntil(() -> bagSlot("Cloth shirt") < 0, 5000);
        Emu.waitForServerLog("item drop from bag");
        Emu.closePanel();
    }

    @Test
    public void skillTabUpgradeAndLearnTellWhatTheyNeed() throws Exception {
        // the skill book: Punch and Ki blast learned at level 1 of 3, Whirl kick not learned
        Emu.waitUntil(() -> Player.getInstance().skillBook.items.length == 3, 5000);
        Emu.openPanelWithHudButton();
        Emu.tapPanelTab(2);
        Emu.frames(22);
        // row 6 is the first skill: Punch, whose level 2 asks for level 5 (Kaito is 12)
        Emu.choosePanelRowWithArrowKeys(Game.menuScreen, 6);
        // its card is not that of a skill at its last level
        assertFalse(String.join("\n", Game.menuScreen.activeDialog.lines).contains(Strings.sameSkillText));
        Emu.choosePopupEntryWithArrowKeys(9002);
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog, 3000);
        assertEquals(Strings.doneMessage, Emu.messageBoxText());
        Game.closeDialog();

        Emu.choosePanelRowWithArrowKeys(Game.menuScreen, 8);
        Emu.choosePopupEntryWithArrowKeys(9004);
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog, 3000);
        // The refusal is assembled from the three parts with 15 and 0 between them.
        assertEquals(Strings.requirePrefix + 15 + Strings.requireMiddle + 0 + Strings.requireSuffix, Emu.messageBoxText());
        Game.closeDialog();
        Emu.closePanel();
    }

    @Test
    public void inventoryTabUsesABean() throws Exception {
        Emu.openPanelWithHudButton();
        assertTrue(Game.menuScreen.active);
        assertEquals(0, Game.menuScreen.menuType);
        Emu.tapPanelTab(1);
        assertEquals("Magic bean", Player.getInstance().bag[0].template.name);
        assertEquals(5, Player.getInstance().bag[0].quantity);
        // Row 1 is bag slot 0 only while nothing is worn.
        Emu.choosePanelRowWithArrowKeysOnceSlidIn(Game.menuScreen, 1);
        Emu.choosePopupEntryWithArrowKeys(2001);
        Emu.waitUntil(() -> Player.getInstance().bag[0].quantity == 4, 5000);
        Emu.closePanel();
    }

    @Test
    public void skillTabRaisesAttackWithGold() throws Exception {
        Emu.openPanelWithHudButton();
        Emu.tapPanelTab(2);
        // Waits for the level 10 to be known, so the gold read next is from before the upgrade;
        // the upgrade costs 10.
        Emu.waitUntil(() -> Player.getInstance().thirdUpgradeLevel == 10, 5000);
        int gold = Player.getInstance().gold;
        Emu.choosePanelRowWithArrowKeysOnceSlidIn(Game.menuScreen, 2);
        Emu.choosePopupEntryWithArrowKeys(9000);
        Emu.waitUntil(() -> Player.getInstance().thirdUpgradeLevel == 11, 5000);
        assertEquals(gold - 10, Player.getInstance().gold);
        // the wait box goes with the answer, or after its 5 s when the answer came before it
        Emu.waitUntil(() -> Game.currentScreen == GameScreen.getInstance(), 8000);
        Emu.closePanel();
    }
}
