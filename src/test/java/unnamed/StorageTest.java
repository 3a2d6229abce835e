package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/** E3: talking to the storekeeper (NPC 6) opens the storage box; taking an item out moves it to the bag. */
public class StorageTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Emu.enterMap();
    }

    @Test
    public void takingTheShirtOutOfTheBoxPutsItInTheBag() throws Exception {
        // NPC 6 is the storekeeper.
        ShopTest.talkTo(6);
        Emu.waitUntil(() -> Game.menuScreen.active && Game.menuScreen.menuType == 2, 5000);
        assertEquals(0, Game.menuScreen.tabIndex);
        assertEquals(1, Player.getInstance().storage.length);
        // the header's count of the slots in use
        assertEquals(1, Game.menuScreen.currentPage);
        assertEquals("Cloth shirt", Player.getInstance().storage[0].template.name);
        // what the row's drawing reads (the row and those after it were blank without it)
        assertEquals(1, Player.getInstance().storage[0].modifiers.length);
        assertEquals(1, Player.getInstance().bag.length);

        // Row 1 is the box's one item.
        Emu.choosePanelRowWithArrowKeysOnceSlidIn(Game.menuScreen, 1);
        // Entry 1000 takes the item out of the box.
        Emu.choosePopupEntryWithArrowKeys(1000);
        Emu.waitUntil(() -> Player.getInstance().storage.length == 0 && Player.getInstance().bag.length == 2, 5000);
        assertEquals("Cloth shirt", Player.getInstance().bag[1].template.name);
        assertEquals(2, Game.menuScreen.menuType);

        // the empty box left the bag tab's rows answering: the shirt's row offers "Move"
        Emu.tapPanelTab(1);
        // Row 2 on the bag tab is the shirt, which is bag[1].
        Emu.choosePanelRowWithArrowKeys(Game.menuScreen, 2);
        // Entry 1001 moves the shirt back into the box.
        Emu.choosePopupEntryWithArrowKeys(1001);
        Emu.waitUntil(() -> Player.getInstance().storage.length == 1, 5000);
    }
}
