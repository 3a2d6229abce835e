package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Emu;
import main.Game;

/** B1: keys and taps move the player, a drag pans the camera, taps target and act on what they hit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WalkTest {

    /**
     * The tests run in name order (a_keys…, a_walking…, b_…, c_…) and share one player and map, so
     * each starts where the one before left off.
     */
    @BeforeClass
    public static void enterMap() throws Exception {
        Emu.enterMap();
    }

    @Test
    public void a_keysAndTapsMoveTheDragPansTheTapTargets() throws Exception {
        final Player me = Player.getInstance();
        int startX = me.x;
        // the right key held walks right; where the player stops is told to the server
        Emu.holdKeyDown(-4);
        Emu.frames(6);
        Emu.releaseKey(-4);
        // Waits until the player has stopped, so x is final and matches the position the server
        // logged.
        Emu.waitUntil(() -> me.state == 1, 5000);
        assertTrue(me.x > startX);
        Emu.waitForServerLog("move -> " + me.x + "," + me.y);

        // a tap on the mob targets it (and walks to it); a tap above the ground walks there
        Mob mob = (Mob) GameScreen.mobList.elementAt(0);
        Emu.tapMapPoint(mob.posX, mob.posY - 10);
        assertSame(mob, me.targetMob);
        Emu.waitUntilPlayerStandsAndCameraRests();
        // 40 pixels right of the camera's left edge, so the goal is surely on screen.
        final int goal = GameScreen.cameraX + 40;
        Emu.tapMapPoint(goal, 100);
        // A null moveTarget means the walk to the tap has finished.
        Emu.waitUntil(() -> me.x == goal && me.moveTarget == null, 5000);
        Emu.waitForServerLog("move -> " + goal + "," + me.y);

        // dragging the finger left moves the camera right while the finger is down; it goes back
        // to the player afterwards
        Emu.waitUntilPlayerStandsAndCameraRests();
        final int camera = GameScreen.cameraX;
        Emu.pressPointer(120, 60);
        // The finger moves 60 pixels left in steps of 10. The camera must follow by more than 30
        // while the finger is still down.
        for (int x = 110; x >= 60; x -= 10) {
            Emu.dragPointer(x, 60);
        }
        assertTrue(GameScreen.cameraX > camera + 30);
        Emu.releasePointer(60, 60);
        Emu.waitUntilPlayerStandsAndCameraRests();
        // The player did not move during the drag, so the camera must come back exactly to where
        // it was.
        assertEquals(camera, GameScreen.cameraX);
        assertEquals(goal, me.x);

        // the bottom-left corner walks too: this layout shows no stick there
        final int corner = GameScreen.cameraX + 40;
        Emu.tap(40, Game.screenHeight - 82);
        // A tolerance of 3 pixels is allowed here, unlike the exact match for the tap above.
        Emu.waitUntil(() -> Math.abs(me.x - corner) < 3 && me.moveTarget == null, 5000);
    }

    @Test
    public void a_walkingIntoAPortalGoesThroughAMapsEdgeHolds() throws Exception {
        final Player me = Player.getInstance();
        // the right key held walks into the portal at the map's right edge: through it, and on to
        // the next map's right edge (no portal there), where the player stays on the ground, in
        // the camera's view
        Emu.holdKeyDown(-4);
        // The long wait covers walking the whole map and then a second one.
        Emu.waitUntil(() -> GameConstants.currentMap == 2 && me.x > GameConstants.mapWidth - 60, 30000);
        Emu.frames(20);
        Emu.releaseKey(-4);
        assertTrue(Emu.serverLogged("walk on through the portal -> map 2"));
        // 216 is the ground line StubServer sends: ground row 9 times tile size 24.
        Emu.waitForServerLog("move -> " + me.x + ",216");
        Emu.waitUntilPlayerStandsAndCameraRests();
        // The player's right half must end inside the screen's right edge.
        assertTrue(me.x + " by " + GameScreen.cameraX, me.x + me.width / 2 < GameScreen.cameraX + GameScreen.screenWidth);
        // and back by the left key, through that map's portal at its left edge, and on to this
        // map's left edge, in view too
        Emu.holdKeyDown(-3);
        Emu.waitUntil(() -> GameConstants.currentMap == 1 && me.x < 60, 30000);
        Emu.frames(20);
        Emu.releaseKey(-3);
        Emu.waitUntilPlayerStandsAndCameraRests();
        // The player's left half must start at or after the camera's left edge.
        assertTrue(me.x + " by " + GameScreen.cameraX, me.x - me.width / 2 >= GameScreen.cameraX);
    }

    @Test
    public void b_walkingToThePlayerOpensItsActionsToTheNpcTalks() throws Exception {
        Player me = Player.getInstance();
        // a double tap on the player (while a mob is the target, a single tap only walks) chooses
        // it and walks to it: its action entries are made and the server is asked what can be
        // done with it
        Player rin = (Player) GameScreen.unitList.elementAt(0);
        Emu.walkUntilMapPointIsInView(rin.x);
        // Two taps: the first chooses the player, the second walks to it. They land 35 pixels
        // above its position.
        Emu.tapMapPoint(rin.x, rin.y - 35);
        Emu.tapMapPoint(rin.x, rin.y - 35);
        assertSame(rin, me.targetPlayer);
        // StubServer logs "reached <id> ->" when it receives request 9.
        Emu.waitForServerLog("reached " + rin.id + " -> ");
        assertTrue(Math.abs(me.x - rin.x) < 60);
        assertTrue(Game.menuScreen.entryList.size() > 0);
        // (should the stand-in's Rin invite the player: "No")
        Emu.frames(10);
        if (GameScreen.getInstance().activeCommand != null) {
            GameScreen.getInstance().onCommand(2009, rin);
        }
        // a tap on the target box (top left) opens her action panel, and her info is asked for
        Emu.tap(20, 20);
        Emu.waitUntil(() -> Game.menuScreen.active && Game.menuScreen.menuType == 10 && Game.menuScreen.parentMenu == rin, 5000);
        Emu.waitForServerLog("player info " + rin.id + " -> ");
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog, 5000);
        // The tap lands 5 pixels inside the middle button's top-left corner.
        Emu.tap(Game.dialog.middleButton.x + 5, Game.dialog.middleButton.y + 5);
        Emu.frames(25);
        Game.menuScreen.resetAndRestore();
        Emu.waitUntil(() -> !Game.menuScreen.active && Game.currentScreen == GameScreen.getInstance(), 5000);

        // a double tap on the drop chooses it, walks to it and picks it up
        Pickup drop = (Pickup) GameScreen.pickupList.elementAt(0);
        Emu.walkUntilMapPointIsInView(drop.x);
        Emu.tapMapPoint(drop.x, drop.y - 35);
        Emu.tapMapPoint(drop.x, drop.y - 35);
        Emu.waitForServerLog("pick up drop " + drop.type);

        // the same on the NPC talks to it
        Callback npc = (Callback) GameScreen.npcList.elementAt(0);
        Emu.walkUntilMapPointIsInView(npc.x);
        Emu.tapMapPoint(npc.x, npc.y - 35);
        Emu.tapMapPoint(npc.x, npc.y - 35);
        Emu.waitForServerLog("talk to NPC " + npc.info.id);
        assertTrue(Math.abs(me.x - npc.x) < 60);
    }

    @Test
    public void c_theCameraLaidOutOnAPointCentresItAsOnThePlayer() throws Exception {
        Player me = Player.getActive();
        // Held so that no frame lays the screen out between this layout and the read of cameraX.
        synchronized (Game.FRAME_LOCK) {
            // a point in the middle of the map is put at the screen's middle, led by a cell the
            // way the player faces, as the player's own position is
            GameScreen.layoutScreen(500, me.posY);
            // The camera's left edge is 500 minus centerX, moved one cell further in the sign of
            // dirX.
            assertEquals(500 - GameScreen.centerX + GameScreen.cellWidth * me.dirX, GameScreen.cameraX);
            // Put back inside the lock, so no frame draws with the test's point.
            GameScreen.layoutScreen(-1, -1);
        }
    }
}
