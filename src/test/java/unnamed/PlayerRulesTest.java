package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;

/** The rules of Player the jobs rest on (ground and walking, skill readiness, hits and death). */
public class PlayerRulesTest {

    /**
     * Every test here starts on the map with the same player.
     */
    @BeforeClass
    public static void enterMap() throws Exception {
        Emu.enterMap();
    }

    @Test
    public void fallsOntoTheGroundWalksToTheTargetAndReportsWhereItRests() throws Exception {
        final Player me = Player.getInstance();
        final int ground = 9 * 24;                       // the stand-in's ground row
        assertEquals(ground, me.y);
        final int x0 = me.x + 30;
        me.x = x0;
        me.y = ground - 70;                              // in the air: it falls
        // The landing counts only once the player is on the ground row and in state 1, the state
        // the walk below also ends in.
        Emu.waitUntil(() -> me.y == ground && me.state == 1, 5000);
        Emu.waitForServerLog("move -> " + x0 + "," + ground);
        // The log length before the walk, so the searches below look only at what was sent after
        // the tap.
        final int mark = Emu.serverLog.toString().length();
        me.moveTarget = new Position(x0 + 60, ground);   // a tap on the ground there
        // The target is cleared on arrival, so waiting for null as well as x means the walk is
        // over, not just passing x0 + 60.
        Emu.waitUntil(() -> me.x == x0 + 60 && me.state == 1 && me.moveTarget == null, 5000);
        Emu.waitUntil(() -> Emu.serverLog.toString().indexOf("move -> " + (x0 + 60) + "," + ground, mark) >= 0, 5000);
        // on the way it was not at rest: no position in between went out
        String sent = Emu.serverLog.toString().substring(mark);
        // The 59 positions strictly between start and end: none of them may appear in the log.
        for (int x = x0 + 1; x < x0 + 60; x++) {
            assertFalse(sent, sent.contains("move -> " + x + ","));
        }
    }

    @Test
    public void skillIsReadyOnlyOffCooldownPaidForAndInRange() {
        Player p = new Player();
        p.x = 200;
        p.hp = p.maxHp = 100;
        p.maxMp = 200;
        p.mp = 50;
        Skill skill = new Skill(new ItemFilter(3, "Ki blast", (short) 0), 1);
        skill.setCost(40);
        skill.cooldown = 1000;
        skill.rangeX = 100;
        p.selectedSkill = skill;
        assertFalse(p.isReadyToCast());                  // an attack with no target
        Player foe = new Player();
        foe.x = 300;
        p.targetPlayer = foe;
        // The distance of 100 equals rangeX, so the bound is inclusive; 101 is not.
        assertTrue(p.isReadyToCast());
        foe.x = 301;
        assertFalse(p.isReadyToCast());                  // out of range
        skill.rangeX = 0;                                // no range given: 60
        foe.x = 260;
        // 260 - 200 = 60, the default range, is still in; 261 is out.
        assertTrue(p.isReadyToCast());
        foe.x = 261;
        assertFalse(p.isReadyToCast());
        foe.x = 250;
        skill.lastUseTime = System.currentTimeMillis();
        assertFalse(p.isReadyToCast());                  // cooling down
        // 1001 ms ago is just past the 1000 ms cooldown.
        skill.lastUseTime = System.currentTimeMillis() - 1001;
        assertTrue(p.isReadyToCast());
        p.mp = 39;
        assertFalse(p.isReadyToCast());                  // flat cost 40
        skill.template.costType = 1;                     // 40 % of 200
        p.mp = 79;
        assertFalse(p.isReadyToCast());
        // 40 % of maxMp 200 is 80, so 79 is one short and 80 is enough.
        p.mp = 80;
        assertTrue(p.isReadyToCast());
        skill.template.costType = 2;                     // free
        p.mp = 0;
        assertTrue(p.isReadyToCast());
        p.targetPlayer = null;
        skill.template.type = 2;                         // a buff on oneself needs no target
        assertTrue(p.isReadyToCast());
        p.stunned = true;
        assertFalse(p.isReadyToCast());
    }

    @Test
    public void hitsTakeHpAndMpAndZeroHpEndsDead() {
        Player p = new Player();
        p.maxHp = 1000;
        p.hp = p.displayHp = 300;
        p.maxMp = 100;
        p.mp = 50;
        p.update();
        // 300 of 1000 is 30 %; 50 of 100 is 50 %.
        assertEquals(30, p.hpPercent);
        assertEquals(50, p.mpPercent);
        // 80 mp taken from the 50 held is held at 0.
        p.hit(100, 80, true, false);
        assertEquals(200, p.hp);
        assertEquals(0, p.mp);                           // not below 0
        p.update();
        assertEquals(20, p.hpPercent);
        assertEquals(0, p.mpPercent);
        // 300 - (300 - 200) / 4 = 275 after one update.
        assertEquals(275, p.displayHp);                  // the bar drops a quarter of the gap per frame
        assertTrue(p.isAlive());
        p.hit(500, 0, false, false);
        assertEquals(0, p.hp);
        assertFalse(p.isAlive());
        // Enough updates for the death to play out before isDead and state 14 are checked.
        for (int i = 0; i < 25; i++) {
            p.update();
        }
        assertTrue(p.isDead());
        assertEquals(14, p.state);
        assertEquals(14, p.kind);
        assertEquals(0, p.alive);
        assertNull(p.moveTarget);
    }
}
