package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/** E4: the zone list (GameScreen.readItemList), asked for from the Function tab, shows the stand-in's zones; picking one moves the player there. */
public class ZoneListTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Emu.enterMap();
    }

    @Test
    public void pickingAZoneEntersTheMapInThatZone() throws Exception {
        // Preconditions: the map is entered in mode 3 and zone 0.
        assertEquals(3, GameConstants.mode);
        assertEquals(0, GameConstants.channel);
        // the Function tab's zone row ("Ubah zona", after the sound and gift code rows) asks for the list
        Emu.openPanelOnTab(4);
        assertEquals(Strings.changeZone, MenuScreen.toolRowNames[11]);
        Emu.choosePanelRow(11);
        Emu.waitUntil(() -> Game.menuScreen.active && Game.menuScreen.menuType == 3, 5000);
        GameScreen screen = GameScreen.getInstance();
        // StubServer has zones {3, 0, 7} players out of 8. Zone 2 holds 7 of 8, and 7 is at least
        // 8 / 2, so its crowding is 1.
        assertEquals(3, screen.itemIds.length);
        assertEquals(7, screen.itemCounts[2]);
        assertEquals(8, screen.itemSlots[2]);
        assertEquals(1, screen.itemLevels[2]);
        assertEquals(3, Game.menuScreen.itemCount);

        Emu.choosePanelRowWithArrowKeysOnceSlidIn(Game.menuScreen, 2);
        // Zone 2 has room, since 7 < 8. After the move it holds 8 and is full, so a second pick of
        // it would be refused.
        Emu.waitUntil(() -> GameConstants.channel == 2, 5000);
        Emu.waitUntil(() -> !Game.menuScreen.active && Game.currentScreen == GameScreen.getInstance(), 5000);
        // the map came anew: its boss is not told of (and listed on the HUD) a second time
        assertEquals(1, AutoHelper.recentBosses.size());
    }

    /** The three zones fit in the panel: a drag up and let go leaves the list at its top. */
    @Test
    public void aShortZoneListDraggedUpSettlesAtItsTop() throws Exception {
        Emu.openPanelOnTab(4);
        Emu.choosePanelRow(11);
        MenuScreen panel = Game.menuScreen;
        Emu.waitUntil(() -> panel.active && panel.menuType == 3, 5000);
        Emu.frames(22);
        Emu.dragPanelListUpAndLetGo(panel);
        assertEquals(0, Emu.panelInt("scrollTarget"));
        assertEquals(0, Emu.panelInt("scrollY"));
        // closing the list goes back to the Function tab, closing that ends the panel
        panel.resetAndRestore();
        // menuType 0 means back on the Function tab.
        Emu.waitUntil(() -> panel.menuType == 0, 5000);
        Emu.closePanel();
    }
}
