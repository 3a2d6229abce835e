package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.AutoMoverTest.choose;
import static unnamed.AutoMoverTest.enterMap;
import static unnamed.AutoMoverTest.lastMessage;
import static unnamed.AutoMoverTest.say;
import static unnamed.AutoMoverTest.typeAndConfirm;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;

/** D1: the bean menu of the auto hub: its settings are saved, its tick eats and asks for beans. */
public class AutoPeanTest {

    @BeforeClass
    public static void boot() throws Exception {
        enterMap();
    }

    /** When the bean button was last used (its 10 s recharge is drawn from it). */
    static long beanUsedAt() throws Exception {
        Field f = GameScreen.class.getDeclaredField("lastCheckTime");
        f.setAccessible(true);
        return f.getLong(GameScreen.getInstance());
    }

    @Test
    public void eatsABeanBelowTheSavedHpPercent() throws Exception {
        assertTrue(GameScreen.hintValue > 0);
        say("auto");
        choose("Auto Đậu");
        choose("Lưu Cài Đặt");
        assertTrue(lastMessage(), lastMessage().endsWith("[ON]"));
        assertEquals(1, DataStore.loadInt("AutoPeanIsSaveRms"));
        say("auto");
        choose("Auto Đậu");
        choose("Ăn Đậu Khi HP Dưới: 0%");
        typeAndConfirm("50");
        assertEquals("Auto pean khi HP dưới: 50%", lastMessage());
        assertEquals(50, DataStore.loadInt("AutoPeanPercentHP"));

        Emu.frames(25);
        assertEquals(0L, beanUsedAt());
        Player.getInstance().hp = 200;
        Emu.waitUntil(() -> beanUsedAt() != 0L, 5000);
    }

    @Test
    public void asksTheClanForBeans() throws Exception {
        int beans = GameScreen.hintValue;
        say("auto");
        choose("Auto Đậu");
        choose("Xin Đậu");
        Emu.waitUntil(() -> GameScreen.hintValue == beans + 1, 5000);
        say("auto");
        choose("Auto Đậu");
        assertTrue(AutoMoverTest.captions(), AutoMoverTest.captions().contains("| Xin Đậu [ON] |"));
    }
}
