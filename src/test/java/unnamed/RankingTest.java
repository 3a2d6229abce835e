package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/** E11: the ranking (panel kind 15) of the stand-in's Herald: a ranking picked (-96) comes back. */
public class RankingTest {

    @BeforeClass
    public static void setUp() throws Exception {
        MessagesTest.enterMap();
    }

    private static String names(MenuScreen panel) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < panel.inviteList.size(); i++) {
            RankEntry e = (RankEntry) panel.inviteList.elementAt(i);
            b.append(e.rank).append('.').append(e.name).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void heraldsRankingsShowAndThePickedOneComesBack() throws Exception {
        CombineTest.talkTo("Herald");
        MenuScreen panel = Game.menuScreen;
        Emu.waitUntil(() -> panel.active && panel.mode2 == 15, 5000);
        Emu.frames(25);
        assertEquals("Rankings", panel.caption);
        assertEquals("1.Top level 2.Top gold", names(panel));

        MessagesTest.tapRow(0);
        Emu.waitUntil(() -> "Top level".equals(panel.caption), 5000);
        Emu.frames(2);
        assertEquals(15, panel.mode2);
        assertEquals("1.Rin 2.Kaito 3.Mira", names(panel));
        assertEquals("Level 12", ((RankEntry) panel.inviteList.elementAt(1)).levelText);
        assertEquals(3, panel.itemCount);
    }
}
