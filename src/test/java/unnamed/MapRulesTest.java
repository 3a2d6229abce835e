/*
 * Checks static map rules kept in GameConstants and the code that reads them. setTiles builds a
 * grid of tile ids plus a flags table indexed by id, and the lookups turn pixel coordinates into
 * cells of tileSize pixels. Player.update walks to a target over that grid, setMap fills the map
 * identity fields, RecipeMatcher picks a portal by its sign, and TrainingQueueItem.update moves
 * its counters and timer. Every test sets the shared static state it reads, such as tileSize,
 * tiles or recipes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;

/** The map rules under walking, routing and training (GameConstants, RecipeMatcher, TrainingQueueItem). */
public class MapRulesTest {

    @BeforeClass
    public static void boot() throws Exception {
        Emu.boot();
    }

    @Test
    public void tileFlagsDecideWhereOneStands() {
        GameConstants.tileSize = 24;
        // tile ids: 1 ground, 2 ground with a ceiling, 3 ground and left edge; 4 has no flags entry
        GameConstants.setTiles(4, 3, new int[] {0, 0, 0, 0, 0, 3, 0, 4, 1, 1, 2, 1}, new int[] {0, 2, 2 | 8192, 2 | 4});
        assertTrue(GameConstants.isReady());
        assertEquals(96, GameConstants.mapWidth);
        assertEquals(72, GameConstants.mapHeight);
        // The 4 by 3 grid is read row by row, so row 1 holds ids 3 and 4 in columns 1 and 3, and
        // row 2 is 1, 1, 2, 1. Pixel (30, 60) is column 1, row 2 (30/24, 60/24), which is id 1
        // with flags 2.
        assertTrue(GameConstants.isBlocked(30, 60, GameConstants.FLAG_GROUND));
        assertFalse(GameConstants.isBlocked(30, 10, GameConstants.FLAG_GROUND));     // empty cell
        assertTrue(GameConstants.isBlocked(30, 30, 6));                                // all bits of 2|4
        assertFalse(GameConstants.isBlocked(30, 60, 6));                               // only 2 there
        assertTrue(GameConstants.isFlagAt(50, 70, 8192));
        assertEquals(0, GameConstants.getTileFlags(80, 30));                           // id without flags
        assertEquals(0, GameConstants.getTileFlags(-1, 60));                           // off the map
        assertEquals(0, GameConstants.getTileFlags(100, 60));
        // x 96 is column 4, one past the last column; off the map a cell counts as not passable,
        // although its flags read as 0.
        assertFalse(GameConstants.isPassable(96, 60, GameConstants.FLAG_GROUND));
        // Aligning rounds down to a tile edge: 59 / 24 is 2, and 2 * 24 is 48.
        assertEquals(48, GameConstants.alignToTile(59));
    }

    @Test
    public void aWalkToATargetOnALedgeJumpsUpAndLandsOnIt() {
        GameConstants.tileSize = 24;
        int[] cells = new int[10 * 6];
        for (int col = 0; col < 10; col++) {
            cells[5 * 10 + col] = 1;                      // the ground: row 5, top at y 120
        }
        cells[3 * 10 + 6] = cells[3 * 10 + 7] = 1;       // a ledge: columns 6 and 7, top at y 72
        GameConstants.setTiles(10, 6, cells, new int[] {0, GameConstants.FLAG_GROUND});
        Player me = new Player();
        Player.setInstance(me);
        me.setPosition(30, 120);
        // (160, 72) lies in column 6 (pixels 144 to 167) on the ledge top, 48 pixels above the
        // start.
        me.moveTarget = new Position(160, 72);
        boolean jumped = false;
        // The loop ends once the target is cleared and state is back to 1; the 80-frame bound
        // makes a stuck walk fail instead of hanging.
        for (int frame = 0; frame < 80 && (me.moveTarget != null || me.state != 1); frame++) {
            me.update();
            jumped |= me.state == 3;
            assertTrue("sank into the ground at " + me.y, me.y <= 120);
        }
        assertTrue(jumped);
        assertEquals(160, me.x);
        assertEquals(72, me.y);
        assertEquals(1, me.state);
        // walking off the ledge's end: it falls back onto the ground
        me.moveTarget = new Position(200, 72);
        for (int frame = 0; frame < 80 && (me.moveTarget != null || me.state != 1); frame++) {
            me.update();
        }
        assertEquals(200, me.x);
        assertEquals(120, me.y);
        assertEquals(1, me.state);
    }

    @Test
    public void setMapKeepsEveryNameOfTheMapId() {
        GameConstants.mapNames = new String[] {"Village", "Forest", "Cave"};
        // Map id 2 goes into every id field checked below, 1 into currentMapId, mapSuffix and
        // mapIndex, and 3 into channel. The null title makes mapTitle come from mapNames[2].
        GameConstants.setMap(2, 1, 3, null);
        int[] ids = {GameConstants.mapId, GameConstants.currentMap,
            GameConstants.currentMapSlot, GameConstants.mapCode, GameConstants.sceneId};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(2, ids[i]);
        }
        assertEquals("Cave", GameConstants.mapTitle);
        assertEquals(1, GameConstants.currentMapId);
        assertEquals(1, GameConstants.mapSuffix);
        assertEquals(1, GameConstants.mapIndex);
        assertEquals(3, GameConstants.channel);
        assertFalse(GameConstants.isTown());
        // A title passed in replaces the lookup in mapNames, and id 22 is one that isTown accepts,
        // unlike 2.
        GameConstants.setMap(22, 0, 0, "Home");
        assertEquals("Home", GameConstants.mapTitle);
        assertTrue(GameConstants.isTown());
    }

    @Test
    public void routeEdgeFindsThePortalWhoseSignNamesTheDestination() {
        // AutoRoute's plain portal edge: new RecipeMatcher(destination map, -1, -1).findRecipe()
        Portal toForest = new Portal(0, 40, (short) 216, new Painter("Forest", 20, 200));
        Portal toDeepCave = new Portal(900, 960, (short) 216, new Painter(" Deep  Cave ", 930, 200));
        Portal second = new Portal(500, 560, (short) 216, new Painter("Forest", 530, 200));
        // findRecipe returns the first portal in list order whose trimmed sign equals
        // recipeKeys[destination], so the shared list is cleared before this order is built.
        SoundSystem.recipes.removeAllElements();
        SoundSystem.recipes.addElement(toForest);
        SoundSystem.recipes.addElement(toDeepCave);
        SoundSystem.recipes.addElement(second);
        SoundSystem.recipeKeys = new String[] {"Village", "Forest", "Deep  Cave", "Desert"};
        assertSame(toForest, new RecipeMatcher(1, -1, -1).findRecipe());   // the first match wins
        assertSame(toDeepCave, new RecipeMatcher(2, -1, -1).findRecipe()); // sign trimmed, inner spaces kept
        assertNull(new RecipeMatcher(3, -1, -1).findRecipe());
        assertNull(new RecipeMatcher(0, -1, -1).findRecipe());
    }

    @Test
    public void trainingCountersFollowEachUpdate() {
        TrainingQueueItem item = new TrainingQueueItem(100, 200, 30, 30, 7, 0);
        item.totalCount = 5;
        item.trainedCount = 2;
        item.secondsLeft = 10;
        item.lastTick = System.currentTimeMillis();
        // With 5 in total and 2 trained, one update sets available and currentCount to 2, pending
        // to 5 - 2 = 3, and maxCount to 5.
        item.update();
        assertEquals(2, item.available);
        assertEquals(2, item.currentCount);
        assertEquals(3, item.pending);
        assertEquals(5, item.maxCount);
        assertEquals(10, item.secondsLeft);                 // less than a second passed
        item.lastTick = System.currentTimeMillis() - 2500L;
        item.update();
        assertEquals(9, item.secondsLeft);                  // at most one second per update
        // a cancel takes one unit per update, down to stopCount
        item.offsetXs = new int[] {0, 5, 10};
        item.offsetYs = new int[] {0, 0, 0};
        item.trainedCount = 3;
        item.stopCount = 1;
        item.cancelRequested = true;
        // Starting from 3 with stopCount 1, the first update leaves 2 and keeps cancelRequested;
        // the second reaches 1 and clears it.
        item.update();
        assertEquals(2, item.trainedCount);
        assertTrue(item.cancelRequested);
        item.update();
        assertEquals(1, item.trainedCount);
        assertFalse(item.cancelRequested);
        // A plain update then recomputes from trainedCount 1: available 1 and pending 5 - 1 = 4.
        item.update();
        assertEquals(1, item.available);
        assertEquals(4, item.pending);
    }
}
