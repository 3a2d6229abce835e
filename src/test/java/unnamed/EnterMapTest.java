package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/** A4: entering the map fills the player, the map, the lists of GameScreen and the data records. */
public class EnterMapTest {

    @BeforeClass
    public static void enter() throws Exception {
        Emu.boot();
        CharSelectScreen screen = LoginTest.logInAsDemo();
        // the first character is selected; "Vào game" (the command its button sends)
        screen.onCommand(1, null);
        // the screen comes with the selected skill, which its first frame draws by (skillInfo)
        Emu.waitUntil(() -> {
            boolean shown = Game.currentScreen == GameScreen.getInstance();
            shownWith = shown ? Player.getInstance().skillInfo : null;
            return shown;
        }, 5000);
        Emu.frames(5);
    }

    /**
     * Null unless the wait above saw the game screen.
     */
    static Skill shownWith;

    @Test
    public void theServersDataFillsThePlayerTheMapAndTheLists() throws Exception {
        Player me = Player.getInstance();
        assertEquals("Kaito", me.name);
        assertEquals(100, me.x);
        assertEquals(1, GameConstants.mapId);
        assertEquals(40, GameConstants.columns);
        assertEquals(12, GameConstants.rows);

        assertEquals(4, GameScreen.mobList.size());
        for (int i = 0; i < GameScreen.mobList.size(); i++) {
            Mob mob = (Mob) GameScreen.mobList.elementAt(i);
            // Each mob's seed equals its list index, and lookup by that id returns the same mob.
            assertEquals(i, mob.seed);
            assertSame(mob, GameScreen.findMobById(i));
        }
        assertEquals(1, GameScreen.pickupList.size());
        assertTrue(GameScreen.pickupList.elementAt(0) instanceof Pickup);
        StringBuffer npcs = new StringBuffer();
        for (int i = 0; i < GameScreen.npcList.size(); i++) {
            npcs.append(((Callback) GameScreen.npcList.elementAt(i)).label).append(';');
        }
        // On failure the message shows the whole NPC list.
        assertTrue(npcs.toString(), npcs.toString().startsWith("Shopkeeper;"));
        Player other = (Player) GameScreen.unitList.elementAt(0);
        assertEquals("Rin", other.name);
        assertSame(other, GameScreen.findUnitById(other.id));
    }

    @Test
    public void theDataRecordsAreStoredAndRead() throws Exception {
        assertNotNull(DataStore.getBytes("NR_part"));
        // NR_part of the stand-in: 3 parts of 4 points each; part p, point i is icon 100 + p * 4 + i
        assertEquals(3, GameScreen.effects.length);
        assertEquals(4, GameScreen.effects[2].frames.length);
        assertEquals(108, GameScreen.effects[2].frames[0].image);
        // the others hold no entries in the stand-in's world
        assertEquals(0, GameScreen.frameSets.length);
        assertEquals(0, GameScreen.arrows.length);
        assertEquals(0, GameScreen.darts.length);
        // NR_skill: an animation per skill, by skill id (Punch reaches 40 px, Ki blast 150)
        assertEquals(40, GameScreen.skills[0].range);
        assertEquals(150, GameScreen.skills[1].range);
        // The same Skill object the first frame drew by.
        assertSame(Player.getInstance().selectedSkill, shownWith);
    }

    @Test
    public void theMapIsDrawnWithItsEntities() throws Exception {
        // a "please wait" box that its answer closes before the next frame hides the other
        // players no longer
        Loading.show();
        Game.closeDialog();
        Emu.frames(2);
        assertEquals(false, Game.netSession.isBusy());
        Image image = Image.createImage(Game.screenWidth, Game.screenHeight);
        // Painted into an offscreen image, so the frame loop need not be stopped to read it.
        GameScreen.getInstance().paint(new GameGraphics(image.getGraphics()));
        int[] row = new int[Game.screenWidth];
        Player me = Player.getInstance();
        // the player's body, a little above his feet, in screen coordinates
        int y = me.y - 10 - GameScreen.cameraY;
        image.getRGB(row, 0, row.length, 0, y, row.length, 1);
        assertEquals(0x2060e0, row[me.x - GameScreen.cameraX] & 0xffffff);
        // the ground under him is not covered either
        image.getRGB(row, 0, row.length, 0, me.y + 10 - GameScreen.cameraY, row.length, 1);
        assertEquals(0x6b4a2b, row[me.x - GameScreen.cameraX] & 0xffffff);
        // the drop: its icon (sent by the stand-in) stands on the ground instead of the sky
        Pickup drop = (Pickup) GameScreen.pickupList.elementAt(0);
        image.getRGB(row, 0, row.length, 0, drop.y - 4 - GameScreen.cameraY, row.length, 1);
        // The sky colour must not show at the drop's position.
        assertTrue(0x78a8d8 != (row[drop.x - GameScreen.cameraX] & 0xffffff));
    }
}
