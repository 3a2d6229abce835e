package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Emu;
import main.Game;

/** B1: keys and taps move the player, a drag pans the camera, taps target and act on what they hit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WalkTest {

    /** Hand-ons to Emu, for the tests that reach these steps through this class. */
    static final ByteArrayOutputStream stubLog = Emu.serverLog;

    @BeforeClass
    public static void enterMap() throws Exception {
        Emu.enterMap();
    }

    static boolean stubSaw(String text) {
        return Emu.serverLogged(text);
    }

    static void waitForStub(final String text) throws Exception {
        Emu.waitForServerLog(text);
    }

    /** Taps the screen where the map point x, y is shown. */
    static void tapWorld(int x, int y) throws Exception {
        Emu.tap(x - GameScreen.cameraX, y - GameScreen.cameraY);
    }

    /** Waits until the player stands still and the camera is back on it. */
    static void settle() throws Exception {
        final Player me = Player.getInstance();
        Emu.waitUntil(() -> me.moveTarget == null && me.state == 1, 5000);
        int camera;
        do {
            camera = GameScreen.cameraX;
            Emu.frames(2);
        } while (camera != GameScreen.cameraX);
    }

    /** Walks by taps above the ground until the map point x is on the screen, 40 px in. */
    static void bringIntoView(int x) throws Exception {
        settle();
        for (int i = 0; i < 10 && (x < GameScreen.cameraX + 40 || x > GameScreen.cameraX + Game.screenWidth - 40); i++) {
            tapWorld(x < GameScreen.cameraX + 40 ? GameScreen.cameraX + 40 : GameScreen.cameraX + Game.screenWidth - 40, 100);
            Emu.frames(2);
            settle();
        }
    }

    @Test
    public void a_keysAndTapsMoveTheDragPansTheTapTargets() throws Exception {
        final Player me = Player.getInstance();
        int startX = me.x;
        // the right key held walks right; where the player stops is told to the server
        Emu.holdKeyDown(-4);
        Emu.frames(6);
        Emu.releaseKey(-4);
        Emu.waitUntil(() -> me.state == 1, 5000);
        assertTrue(me.x > startX);
        waitForStub("move -> " + me.x + "," + me.y);

        // a tap on the mob targets it (and walks to it); a tap above the ground walks there
        Mob mob = (Mob) GameScreen.projectileList.elementAt(0);
        tapWorld(mob.posX, mob.posY - 10);
        assertSame(mob, me.targetMob);
        settle();
        final int goal = GameScreen.cameraX + 40;
        tapWorld(goal, 100);
        Emu.waitUntil(() -> me.x == goal && me.moveTarget == null, 5000);
        waitForStub("move -> " + goal + "," + me.y);

        // dragging the finger left moves the camera right while the finger is down; it goes back
        // to the player afterwards
        settle();
        final int camera = GameScreen.cameraX;
        Emu.pressPointer(120, 60);
        for (int x = 110; x >= 60; x -= 10) {
            Emu.dragPointer(x, 60);
        }
        assertTrue(GameScreen.cameraX > camera + 30);
        Emu.releasePointer(60, 60);
        settle();
        assertEquals(camera, GameScreen.cameraX);
        assertEquals(goal, me.x);
    }

    @Test
    public void b_walkingToThePlayerOpensItsActionsToTheNpcTalks() throws Exception {
        Player me = Player.getInstance();
        // a double tap on the player (while a mob is the target, a single tap only walks) chooses
        // it and walks to it: its action entries are made and the server is asked what can be
        // done with it
        Player rin = (Player) GameScreen.unitList.elementAt(0);
        bringIntoView(rin.x);
        tapWorld(rin.x, rin.y - 35);
        tapWorld(rin.x, rin.y - 35);
        assertSame(rin, me.targetPlayer);
        waitForStub("reached " + rin.id + " -> ");
        assertTrue(Math.abs(me.x - rin.x) < 60);
        assertTrue(Game.menuScreen.entryList.size() > 0);
        // (should the stand-in's Rin invite the player: "No")
        Emu.frames(10);
        if (GameScreen.getInstance().activeCommand != null) {
            GameScreen.getInstance().onCommand(2009, rin);
        }
        // a tap on the target box (top left) opens her action panel, and her info is asked for
        Emu.tap(20, 20);
        Emu.waitUntil(() -> Game.menuScreen.active && Game.menuScreen.mode2 == 10 && Game.menuScreen.parentMenu == rin, 5000);
        waitForStub("player info " + rin.id + " -> ");
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog, 5000);
        Emu.tap(Game.dialog.middleButton.x + 5, Game.dialog.middleButton.y + 5);
        Emu.frames(25);
        Game.menuScreen.resetAndRestore();
        Emu.waitUntil(() -> !Game.menuScreen.active && Game.currentScreen == GameScreen.getInstance(), 5000);

        // a double tap on the drop chooses it
        Pickup drop = (Pickup) GameScreen.effectList.elementAt(0);
        bringIntoView(drop.x);
        tapWorld(drop.x, drop.y - 35);
        tapWorld(drop.x, drop.y - 35);
        assertSame(drop, me.pickupTarget);
        Emu.frames(40);

        // the same on the NPC talks to it
        Callback npc = (Callback) GameScreen.chatList.elementAt(0);
        bringIntoView(npc.x);
        tapWorld(npc.x, npc.y - 35);
        tapWorld(npc.x, npc.y - 35);
        waitForStub("talk to NPC " + npc.info.id);
        assertTrue(Math.abs(me.x - npc.x) < 60);
    }
}
