package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Emu;
import main.Game;

/** B2: the skill keys and the touch skill bar use skills on the target; binding a skill saves the bar. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SkillTest {

    @BeforeClass
    public static void boot() throws Exception {
        Emu.enterMap();
    }

    /** Taps a slot of the lower row of the touch skill bar. */
    static void tapBarSlot(int slot) throws Exception {
        GameScreen screen = GameScreen.getInstance();
        // The private layout fields are read by reflection. The +12 and +5 aim inside the slot,
        // not at its edge.
        int x = ((Integer) Emu.readField(screen, "listStartX")).intValue() + ((int[]) Emu.readField(screen, "itemX"))[slot] + 12;
        Emu.tap(x, ((int[]) Emu.readField(screen, "itemY"))[0] + 5);
    }

    /** Walks up to the mob and chooses it with a double tap (the second tap hits it). */
    static Mob target(int seed) throws Exception {
        // seed is the mob's index in mobList.
        Mob mob = (Mob) GameScreen.mobList.elementAt(seed);
        Emu.walkUntilMapPointIsInView(mob.posX);
        // Both taps aim 35 pixels above posY.
        Emu.tapMapPoint(mob.posX, mob.posY - 35);
        Emu.tapMapPoint(mob.posX, mob.posY - 35);
        // Waits for the walk and the camera to stop before the target is checked.
        Emu.waitUntilPlayerStandsAndCameraRests();
        assertSame(mob, Player.getInstance().targetMob);
        return mob;
    }

    /** Walks up to the mob and chooses it with one tap, without hitting it. */
    static Mob pick(int seed) throws Exception {
        Mob mob = (Mob) GameScreen.mobList.elementAt(seed);
        Emu.walkUntilMapPointIsInView(mob.posX);
        Emu.tapMapPoint(mob.posX, mob.posY - 35);
        Emu.waitUntilPlayerStandsAndCameraRests();
        assertSame(mob, Player.getInstance().targetMob);
        return mob;
    }

    /**
     * Method names set the run order, a_ to e_. Later tests use mobs left by earlier ones, and e_
     * logs out, so it comes last.
     */
    @Test
    public void a_barAndKeysHitAndKillTheMob() throws Exception {
        final Mob mob = pick(0);
        // a tap on the second slot of the touch bar picks Ki blast, a second one uses it
        tapBarSlot(1);
        Emu.waitForServerLog("select skill 1 -> Ki blast");
        assertEquals(1, Player.getInstance().selectedSkill.template.id);
        // the bar stays up after the pick and after the use (the player is alive)
        assertTrue(GameScreen.menuOpen);
        tapBarSlot(1);
        // 100 - 49 = 51.
        Emu.waitForServerLog("skill on 1 mobs, 0 players -> mob 0: -49 hp, 51 left");
        Emu.waitUntil(() -> mob.hp == 51, 5000);
        assertTrue(GameScreen.menuOpen);
        // w: the second skill of bar A, Ki blast (already picked), once its second has passed
        Thread.sleep(1000);
        Emu.key('w');
        // 51 - 49 = 2.
        Emu.waitForServerLog("mob 0: -49 hp, 2 left");
        // q picks Punch; w picks Ki blast again, and the next w finishes the mob
        Emu.key('q');
        Emu.waitForServerLog("select skill 0 -> Punch");
        Thread.sleep(1000);
        Emu.key('w');
        Emu.key('w');
        // Only the 2 hp left are taken.
        Emu.waitForServerLog("mob 0: -2 hp, killed");
        Emu.waitUntil(() -> mob.state == 0, 5000);
    }

    @Test
    public void b_bindingASkillToASlotSavesTheBar() throws Exception {
        // Index 1 of the skill list is Ki blast.
        Skill ki = (Skill) Player.getInstance().skillList.elementAt(1);
        // the skills panel's "use" button on a touch screen: a menu of the bar's slots
        GameScreen.openTouch(ki.template);
        Emu.waitUntil(() -> Game.menu.active, 5000);
        // the third slot: right three times (nothing is chosen at first), then fire
        Emu.frames(20);
        Emu.key(-4);
        Emu.key(-4);
        Emu.key(-4);
        Emu.key(-5);
        // Bar B after binding: slot 0 holds skill 0, slot 2 holds skill 1 (Ki blast), and -1 marks
        // an empty slot.
        Emu.waitForServerLog("skill bar -> kept 0,-1,1,-1");
        assertSame(ki, GameScreen.barB[2]);
        assertEquals(null, GameScreen.barB[1]);
    }

    @Test
    public void c_aSkillWaitsForItsCooldownAndNeedsItsMp() throws Exception {
        pick(1);
        Player me = Player.getInstance();
        // The prefix counts only casts on mob 1.
        String cast = "skill on 1 mobs, 0 players -> mob 1: -";
        // Ki blast twice at once: the second is within its second of cooldown
        Emu.key('w');
        Emu.key('w');
        Emu.waitUntil(() -> Emu.countInServerLog(cast) >= 1, 5000);
        // Ten frames for a second cast to show, had it gone out.
        Emu.frames(10);
        assertEquals(1, Emu.countInServerLog(cast));
        // with less mp than its cost of 10 it is not used either
        Thread.sleep(1000);
        me.mp = 5;
        Emu.key('w');
        Emu.frames(10);
        assertEquals(1, Emu.countInServerLog(cast));
        me.mp = 200;
        Emu.key('w');
        Emu.waitUntil(() -> Emu.countInServerLog(cast) >= 2, 5000);
    }

    @Test
    public void c_bAStruckMobOfAKindPast65LeavesItsStunAndFallsWhenItsHpIsGone() throws Exception {
        final Mob mob = pick(2);
        // the server's kinds run to 66, and mob 2 is of kind 66
        MobType[] served = Mob.mobTypes;
        // 67 kinds, so index 66 exists. Kinds the server did not send copy the mob's own kind.
        MobType[] kinds = new MobType[67];
        for (int i = 0; i < kinds.length; i++) {
            kinds[i] = served[i < served.length ? i : mob.mobType];
        }
        int kind = mob.mobType;
        Mob.mobTypes = kinds;
        mob.mobType = 66;
        // System.err is swapped below and put back in finally.
        PrintStream console = System.err;
        final ByteArrayOutputStream errors = new ByteArrayOutputStream();
        try {
            Thread.sleep(1000);
            Emu.key('w');
            // State 7 is entered when struck; the second wait lets it end before the next strike.
            Emu.waitUntil(() -> mob.state == 7, 5000);
            Emu.waitUntil(() -> mob.state != 7, 3000);
            // struck again, and its hp gone while it is stunned: it falls, and the frame goes on
            System.setErr(new PrintStream(errors, true));
            Thread.sleep(1000);
            Emu.key('w');
            Emu.waitUntil(() -> mob.state == 7, 5000);
            mob.hp = 0;
            Emu.waitUntil(() -> mob.state == 1, 3000);
            Emu.frames(2);
            // Nothing may be printed to the error stream while the mob falls.
            assertEquals("", errors.toString());
        } finally {
            // Restored even on failure, so later tests see the server's kinds.
            System.setErr(console);
            Mob.mobTypes = served;
            mob.mobType = kind;
        }
        // the server brings it back at its place
        Emu.waitUntil(() -> mob.state == 0, 5000);
        // Back at its spawn with hp 52, unstunned and in state 2, because d_ picks mob 2 again.
        mob.posX = mob.spawnX;
        mob.posY = mob.spawnY;
        mob.hp = 52;
        mob.stunned = false;
        mob.state = 2;
    }

    @Test
    public void c_cADropOfCategory22ThatFallsFromAKilledMobIsDrawn() throws Exception {
        final Mob mob = pick(1);
        // the server's template of the Slime's drop is of category 22
        final ItemTemplate template = ItemRegistry.find((short) 2);
        byte category = template.category;
        template.category = 22;
        try {
            // The count of pickups before the kill, so the new drop shows as growth.
            final int drops = GameScreen.pickupList.size();
            Thread.sleep(1000);
            Emu.key('w');
            Emu.waitForServerLog("mob 1: -2 hp, killed");
            Emu.waitUntil(() -> GameScreen.pickupList.size() > drops, 5000);
            Image image = Image.createImage(Game.screenWidth, Game.screenHeight);
            // Painting a frame with the drop on the map must not throw.
            GameScreen.getInstance().paint(new GameGraphics(image.getGraphics()));
        } finally {
            template.category = category;
        }
    }

    @Test
    public void d_oneTapOnAnotherMobInAFightSwitchesTheTarget() throws Exception {
        // the fight on mob 3 goes on (struck, it fights back) when one tap chooses mob 2, once
        // the taps that started it are done with
        final Mob fought = target(3);
        Emu.waitForServerLog("mob 3: -");
        Emu.waitUntil(() -> fought.state > 1 && GameScreen.getInstance().clickStartMillis == 0L, 5000);
        Mob other = (Mob) GameScreen.mobList.elementAt(2);
        // the finger stays down for a few frames, so that the press and the lift come in frames of their own
        int x = other.posX - GameScreen.cameraX;
        int y = other.posY - 35 - GameScreen.cameraY;
        Emu.pressPointer(x, y);
        Emu.frames(2);
        Emu.releasePointer(x, y);
        Emu.frames(2);
        assertSame(other, Player.getInstance().targetMob);
    }

    @Test
    public void e_theNextCharacterHasASkillAndTheBarWhenTheFirstSlotIsEmpty() throws Exception {
        // Punch bound to the fifth slot: the saved bar's first slot is empty
        GameScreen.getInstance().onCommand(11120, new Object[] {Player.getInstance().skillList.elementAt(0), "4"});
        Emu.waitForServerLog("skill bar -> kept -1,");
        // logged out, and in again with the second character
        Game.menuScreen.onCommand(10019, null);
        LoginTest.logInAsDemo();
        Emu.playCharacter(1);
        // With the saved bar's first slot empty, the first learned skill is still the selected
        // one.
        assertSame(Player.getInstance().skillList.elementAt(0), Player.getInstance().selectedSkill);
        // the bar is drawn, with the bean button beside it (its lowest row is white)
        Image image = Image.createImage(Game.screenWidth, Game.screenHeight);
        GameScreen.getInstance().paint(new GameGraphics(image.getGraphics()));
        int[] pixel = new int[1];
        // The pixel 10 right of the list and 28 below its top. The mask ignores alpha.
        image.getRGB(pixel, 0, 1, GameScreen.listWidth + 10, GameScreen.listY + 28, 1, 1);
        assertEquals(0xffffff, pixel[0] & 0xffffff);
    }
}
