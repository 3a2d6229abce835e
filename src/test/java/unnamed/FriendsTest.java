/*
 * Opens the friends and enemies lists through the category list shared with MessagesTest, checks
 * each list's names and online marks, then deletes one entry through its row's pop-up. Deletion is
 * answered asynchronously, so each test waits for the panel's list to shrink, then gives the panel
 * frames before reading itemCount.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/** E7: the friends (panel kind 11) and enemies (kind 16) lists, from the category list (kind 20). */
public class FriendsTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Emu.enterMap();
    }

    /**
     * Joins each entry's owner label with "+" when fading is set and "-" otherwise, separated by
     * spaces, e.g. Rin and Sora give "Rin+ Sora-"; trim drops the trailing space.
     */
    private static String names(ItemList list) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            Speech s = (Speech) list.elementAt(i);
            b.append(s.owner.label).append(s.fading ? "+" : "-").append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void friendsListShowsAndDeletingOneComesBack() throws Exception {
        MessagesTest.openCategoryList();
        // Row 1 of the category list asks for the friends list; row 2 asks for the enemies list.
        Emu.choosePanelRow(1);
        MenuScreen panel = Game.menuScreen;
        // The panel changes kind only when the answer arrives, so the kind is waited for rather
        // than read at once.
        Emu.waitUntil(() -> panel.menuType == 11, 5000);
        // Rin is on the map (online), Sora is not
        assertEquals("Rin+ Sora-", names(panel.friends));
        assertEquals(2, panel.itemCount);

        Emu.choosePanelRow(0);
        // Entry 8002 of row 0's pop-up deletes Rin, leaving one friend.
        Emu.choosePopupEntry(8002);
        Emu.waitUntil(() -> panel.friends.size() == 1, 5000);
        // Two frames let itemCount follow the shortened list.
        Emu.frames(2);
        assertEquals("Sora-", names(panel.friends));
        assertEquals(1, panel.itemCount);
        // After a deletion the panel stays on the friends list instead of going back to the
        // categories.
        assertEquals(11, panel.menuType);
    }

    @Test
    public void enemiesListShowsAndDeletingOneEmptiesIt() throws Exception {
        MessagesTest.openCategoryList();
        Emu.choosePanelRow(2);
        MenuScreen panel = Game.menuScreen;
        Emu.waitUntil(() -> panel.menuType == 16, 5000);
        assertEquals("Goro-", names(panel.enemies));

        Emu.choosePanelRow(0);
        // Entry 10001 deletes the only enemy, so the list must become empty.
        Emu.choosePopupEntry(10001);
        Emu.waitUntil(() -> panel.enemies.size() == 0, 5000);
        Emu.frames(2);
        assertEquals(0, panel.itemCount);
        // the wait box of the request is gone again
        assertEquals(true, Game.currentScreen instanceof GameScreen);
    }
}
