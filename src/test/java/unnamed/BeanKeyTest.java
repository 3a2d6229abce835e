package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Emu;

/** B4: the bean key (* on a keypad, space on a full keyboard) eats within its rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BeanKeyTest {

    @BeforeClass
    public static void boot() throws Exception {
        Emu.enterMap();
    }

    /** When the last bean was eaten (GameScreen.sendPeriodicSync); the auto tests read it too. */
    static long lastBean() throws Exception {
        // The field is private, so it is read by reflection; it holds a boxed Long.
        return ((Long) Emu.readField(GameScreen.getInstance(), "lastCheckTime")).longValue();
    }

    /** Lets the 10 s between two beans pass. */
    static void tenSecondsLater() throws Exception {
        // Moving the stamp 10 000 ms back lets the next bean pass the gap without waiting.
        Emu.writeField(GameScreen.getInstance(), "lastCheckTime", new Long(lastBean() - 10000L));
    }

    @Test
    public void a_theBeanKeyEats() throws Exception {
        // Taken before the key press, so a stamp set inside the press is never smaller.
        long before = System.currentTimeMillis();
        final int beans = GameScreen.beanCount;
        Emu.key('*');
        assertTrue(lastBean() >= before);
        // eaten as the bag's "Use" eats it: the stand-in takes one from the bag
        Emu.waitUntil(() -> GameScreen.beanCount == beans - 1, 5000);
    }

    @Test
    public void b_onceInTenSecondsNotSittingAndNotWithoutMoney() throws Exception {
        Player me = Player.getInstance();
        // again at once (space on a full keyboard, known once a letter was typed): nothing
        long eaten = lastBean();
        // Typing a letter marks the keyboard as full, which makes space act as the bean key.
        Emu.key('q');
        Emu.key(' ');
        assertEquals(eaten, lastBean());
        // ten seconds on, but sitting: nothing either
        tenSecondsLater();
        eaten = lastBean();
        me.sitting = true;
        Emu.key(' ');
        assertEquals(eaten, lastBean());
        me.sitting = false;
        // without money: the "not enough" message, and nothing eaten
        me.gold = 0;
        me.money = 0;
        Emu.key(' ');
        assertEquals(Strings.notEnoughMoney, Emu.lastMessageShown());
        assertEquals(eaten, lastBean());
        me.gold = 1000;
        Emu.key(' ');
        assertTrue(lastBean() > eaten);
    }
}
