package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/** E5: the world map, opened from the quest tab of the panel, marks the map the player is on. */
public class WorldMapTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // The map is entered once for the class.
        Emu.enterMap();
    }

    @Test
    public void theQuestTabOpensTheMapWithTheMarkerOnThisMap() throws Exception {
        Emu.openPanelWithHudButton();
        assertEquals(0, Game.menuScreen.tabIndex);
        Emu.frames(22);
        Emu.key('5');
        Emu.waitUntil(() -> Game.menuScreen.menuType == 4, 5000);
        // the frame that switched the kind goes on to load the picture and place the marker
        Emu.frames(2);
        // map 1 of region 0 sits at (105, 48) of the region picture
        assertEquals(1, GameConstants.currentMapSlot);
        // With origin (0, 0) the marker would sit at (105, 53): the region point, with y moved 5
        // lower.
        assertEquals(105 + Game.menuScreen.originX, Emu.readField(Game.menuScreen, "mapCursorX"));
        assertEquals(48 + Game.menuScreen.originY + 5, Emu.readField(Game.menuScreen, "mapCursorY"));
        Emu.frames(5);
        // the back key leads to the tabs again
        Emu.key(-7);
        // menuType 0 is the tab view again.
        Emu.waitUntil(() -> Game.menuScreen.menuType == 0, 5000);
    }
}
