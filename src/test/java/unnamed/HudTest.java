package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/**
 * B8: the HUD from what the stand-in sends: the ticker with its boss notice (kept for the auto
 * menu), the countdown of a killed mob's return, the rolling lucky digits, the wish dragon and
 * the fireworks of a granted wish.
 */
public class HudTest {

    @BeforeClass
    public static void enterMap() throws Exception {
        Emu.enterMap();
    }

    /**
     * Reads a GameScreen field by reflection; the caller casts the result.
     */
    static Object field(String name) throws Exception {
        return Emu.readField(GameScreen.getInstance(), name);
    }

    @Test
    public void tickerKeepsTheBossNotice() throws Exception {
        Emu.waitUntil(() -> AutoHelper.recentBosses.size() > 0, 5000);
        // The newest notice is the last element.
        BossSpawnInfo boss = (BossSpawnInfo) AutoHelper.recentBosses.lastElement();
        assertEquals("Wolf", boss.bossName);
        assertEquals("Stand-in field", boss.mapName);
        // the ticker shows the line
        assertEquals(true, GameScreen.hasMessage);
        assertTrue(((Vector) field("chatLines")).contains("BOSS Wolf appear at Stand-in field"));
    }

    @Test
    public void killShowsTickerAndReturnCountdown() throws Exception {
        // three punches (what a skill on the mob sends) kill the slime of seed 1
        ItemList mobs = new ItemList("");
        mobs.addElement(GameScreen.mobList.elementAt(1));
        for (int i = 0; i < 3; i++) {
            Network.getInstance().sendRequest(mobs, new ItemList(""), 0);
        }
        Emu.waitUntil(() -> Countdown.hasGlobalTimerOf(1), 5000);
        Countdown timer = Countdown.findGlobalTimer(1);
        assertTrue(GameScreen.menuItems.contains(timer));
        assertEquals(0, timer.minutes);
        // 8 to 10 seconds allows for time spent before the check.
        assertTrue(timer.seconds <= 10 && timer.seconds >= 8);
        Emu.waitUntil(() -> ((Vector) field("chatLines")).contains("Kaito defeated Slime."), 5000);
    }

    @Test
    public void starStoneDrawsLuckyDigits() throws Exception {
        // the map's star stone (drop 1) picked up
        Network.getInstance().pickup(1);
        Emu.waitUntil(() -> field("caption") != null, 5000);
        String caption = (String) field("caption");
        assertTrue(caption, caption.startsWith("Lucky number "));
        // "Lucky number " is 13 characters long, so characters 13 to 15 are the three digits.
        String number = caption.substring(13, 16);
        assertTrue(Emu.serverLogged("lucky draw " + number));
        int[] digits = (int[]) field("digits");
        // Concatenated as text, e.g. 0, 4, 7 give "047", keeping any leading zero.
        assertEquals(number, "" + digits[0] + digits[1] + digits[2]);
    }

    /**
     * The fields are static, so get takes null.
     */
    static Object fireworkField(String name) throws Exception {
        Field f = FireworkEffect.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void wishCallsTheDragonAndItsGrantIsCelebrated() throws Exception {
        final GameScreen screen = GameScreen.getInstance();
        Emu.sayInChat("wish");
        Emu.waitForServerLog("the dragon comes to " + Player.getInstance().x);
        Emu.waitUntil(() -> Emu.lastMessageShown().equals("The dragon has come. Say your wish."), 5000);
        // the screen flashes white, then the dragon shows above the player: the scene darkens
        // behind it and, while it stays, a pop-up menu cannot be left
        Emu.waitUntil(() -> screen.dragonShown, 8000);
        assertTrue(screen.isDragonStaying());
        assertEquals(Player.getInstance().x, screen.dragonX);
        // the next chat line is the wish: granted, the dragon goes and fireworks go up
        Emu.sayInChat("beans");
        Emu.waitUntil(() -> Game.fireworks, 5000);
        assertFalse(screen.isDragonStaying());
        Emu.waitUntil(() -> !screen.dragonShown, 8000);
        // drawn over the map: a rocket rises, frame by frame
        Emu.waitUntil(() -> (Integer) fireworkField("speed") > 2, 5000);
        assertEquals(true, fireworkField("active"));
    }
}
