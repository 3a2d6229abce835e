package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/** E2: talking to the shopkeeper (NPC 5) opens its shop in the panel; buying spends gold or gems and fills the bag. */
public class ShopTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Emu.enterMap();
    }

    /** The player reached the NPC with the id and talks to it (what walking up to it does). */
    static void talkTo(int npcId) {
        for (int i = 0; i < GameScreen.npcList.size(); i++) {
            Callback npc = (Callback) GameScreen.npcList.elementAt(i);
            if (npc.info.id == npcId) {
                Player.getInstance().targetNpc = npc;
            }
        }
        Player.getInstance().interact();
    }

    @Test
    public void buyingABeanWithGoldFillsTheBag() throws Exception {
        talkTo(5);
        Emu.waitUntil(() -> Game.menuScreen.active && Game.menuScreen.menuType == 1, 5000);
        // Tab 0 holds the shop's beans and tab 1 its shirt.
        Item[] beans = Player.getInstance().inventoryTabs[0];
        assertEquals("Magic bean", beans[0].template.name);
        assertEquals(50, beans[0].goldPrice);
        assertEquals("Cloth shirt", Player.getInstance().inventoryTabs[1][0].template.name);
        assertEquals(3, Game.menuScreen.menuEntriesByType[1].length);
        assertEquals(1000, Player.getInstance().gold);
        assertEquals(5, Player.getInstance().bag[0].quantity);

        Emu.choosePanelRowWithArrowKeysOnceSlidIn(Game.menuScreen, 0);
        // Entry 3000 pays in gold: 1000 - 50 = 950 gold, and 5 + 1 = 6 beans.
        Emu.choosePopupEntryWithArrowKeys(3000);
        Emu.waitUntil(() -> Player.getInstance().gold == 950 && Player.getInstance().bag[0].quantity == 6, 5000);
        assertTrue(Game.menuScreen.active);
    }

    /** The shirt also costs 5 gems: buying it so spends the account's gems and closes the panel. */
    @Test
    public void buyingTheShirtWithGemsSpendsGems() throws Exception {
        talkTo(5);
        MenuScreen panel = Game.menuScreen;
        Emu.waitUntil(() -> panel.active && panel.menuType == 1, 5000);
        assertEquals(20, Player.getInstance().gems);
        Item shirt = Player.getInstance().inventoryTabs[1][0];
        assertEquals(200, shirt.goldPrice);
        assertEquals(5, shirt.gemPrice);
        // what the detail header shows as its price
        assertEquals(200, shirt.template.price);
        // the panel slides in first
        Emu.frames(22);
        // Tab 1 holds the shirt.
        Emu.tapPanelTab(1);
        Emu.choosePanelRowWithArrowKeysOnceSlidIn(panel, 0);
        // Entry 3001 pays in gems: 20 - 5 = 15.
        Emu.choosePopupEntryWithArrowKeys(3001);
        Emu.waitUntil(() -> Player.getInstance().gems == 15, 5000);
        Emu.waitUntil(() -> Emu.lastMessageShown().equals("You bought Cloth shirt for 5 gems."), 5000);
        assertEquals(false, panel.active);
    }
}
