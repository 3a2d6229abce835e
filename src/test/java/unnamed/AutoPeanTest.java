package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static main.Emu.chooseMenuEntryStartingWith;
import static main.Emu.lastMessageShown;
import static main.Emu.menuCaptions;
import static main.Emu.sayInChat;
import static main.Emu.typeInTextBoxAndConfirm;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Emu;

/** D1: the bean menu of the auto hub: its settings are saved, its tick eats and asks for beans. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AutoPeanTest {

    @BeforeClass
    public static void boot() throws Exception {
        Emu.enterMap();
    }

    @Test
    public void eatsABeanBelowTheSavedHpPercent() throws Exception {
        // At least one bean is needed, since one is eaten below.
        assertTrue(GameScreen.beanCount > 0);
        sayInChat("auto");
        chooseMenuEntryStartingWith("Auto Đậu");
        chooseMenuEntryStartingWith("Lưu Cài Đặt");
        assertTrue(lastMessageShown(), lastMessageShown().endsWith("[ON]"));
        assertEquals(1, DataStore.loadInt("AutoPeanIsSaveRms"));
        sayInChat("auto");
        chooseMenuEntryStartingWith("Auto Đậu");
        // By name order this runs after asksTheClanForBeans with the percent still at 0. The next
        // test relies on the 99 % set here.
        chooseMenuEntryStartingWith("Ăn Đậu Khi HP Dưới: 0%");
        typeInTextBoxAndConfirm("99");
        assertEquals("Auto pean khi HP dưới: 99%", lastMessageShown());
        assertEquals(99, DataStore.loadInt("AutoPeanPercentHP"));

        Emu.frames(25);
        // Before any blow no bean is eaten, so lastBean is still 0.
        assertEquals(0L, BeanKeyTest.lastBean());
        // a blow on a slime, which hits back: below 99 % hp a bean is eaten, the stand-in heals
        final int beans = GameScreen.beanCount;
        ItemList mobs = new ItemList("");
        mobs.addElement(GameScreen.mobList.elementAt(0));
        // The blow goes straight through Network with one mob and no players; the slime's hit back
        // takes hp below 99 %.
        Network.getInstance().sendRequest(mobs, new ItemList(""), 0);
        // the stand-in sends the bag before the healed hp
        Emu.waitUntil(() -> GameScreen.beanCount == beans - 1 && Player.getInstance().hp == 500L, 5000);
    }

    @Test
    public void asksTheClanForBeans() throws Exception {
        int beans = GameScreen.beanCount;
        sayInChat("auto");
        chooseMenuEntryStartingWith("Auto Đậu");
        chooseMenuEntryStartingWith("Xin Đậu");
        Emu.waitUntil(() -> GameScreen.beanCount == beans + 1, 5000);
        sayInChat("auto");
        chooseMenuEntryStartingWith("Auto Đậu");
        // After the request the switch shows [ON] and stays on.
        assertTrue(menuCaptions(), menuCaptions().contains("| Xin Đậu [ON] |"));
    }

    @Test
    public void eatsBelowTheHpAndMpSetInPoints() throws Exception {
        // the percent of hp set before is turned off; 500 hp is set instead
        sayInChat("auto");
        chooseMenuEntryStartingWith("Auto Đậu");
        // Choosing an entry that already has a value turns it off instead of asking for a new one.
        chooseMenuEntryStartingWith("Ăn Đậu Khi HP Dưới: 99%");
        assertEquals("Auto đậu: 0% HP", lastMessageShown());
        sayInChat("auto");
        chooseMenuEntryStartingWith("Auto Đậu");
        chooseMenuEntryStartingWith("Ăn Đậu Khi HP Dưới: 0HP");
        typeInTextBoxAndConfirm("500");
        assertEquals("Auto pean khi HP dưới: 500HP", lastMessageShown());
        BeanKeyTest.tenSecondsLater();
        // a blow on a slime, which hits back: below 500 hp a bean is eaten
        final int beans = GameScreen.beanCount;
        ItemList mobs = new ItemList("");
        mobs.addElement(GameScreen.mobList.elementAt(0));
        Network.getInstance().sendRequest(mobs, new ItemList(""), 0);
        Emu.waitUntil(() -> GameScreen.beanCount == beans - 1, 5000);

        // hp off, 200 mp set: a Ki blast (10 mp) on the slime, and a bean is eaten
        sayInChat("auto");
        chooseMenuEntryStartingWith("Auto Đậu");
        chooseMenuEntryStartingWith("Ăn Đậu Khi HP Dưới: 500HP");
        assertEquals("Auto đậu: 0HP", lastMessageShown());
        sayInChat("auto");
        chooseMenuEntryStartingWith("Auto Đậu");
        chooseMenuEntryStartingWith("Ăn Đậu Khi MP Dưới: 0MP");
        typeInTextBoxAndConfirm("200");
        assertEquals("Auto pean khi MP dưới: 200MP", lastMessageShown());
        // The key selects skill slot 1, Ki blast, whose 10 mp per blow brings mp under 200.
        Emu.key('w');
        Emu.waitForServerLog("select skill 1 -> Ki blast");
        BeanKeyTest.tenSecondsLater();
        final int left = GameScreen.beanCount;
        // The one-mob list from the hp step is reused.
        Network.getInstance().sendRequest(mobs, new ItemList(""), 0);
        Emu.waitUntil(() -> GameScreen.beanCount == left - 1 && Player.getInstance().mp == 200L, 5000);
    }
}
