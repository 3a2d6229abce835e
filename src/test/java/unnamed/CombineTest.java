package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/** E8: the combine panel (kind 12) of the stand-in's Smith; its combine row sends -81. */
public class CombineTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Emu.enterMap();
    }

    /** Talks to the NPC of this name, as the fire key does with that NPC targeted. */
    static void talkTo(String name) throws Exception {
        // The last NPC with this label wins. With no match npc stays null, and reading npc.info
        // below throws.
        Callback npc = null;
        for (int i = 0; i < GameScreen.npcList.size(); i++) {
            Callback c = (Callback) GameScreen.npcList.elementAt(i);
            if (name.equals(c.label)) {
                npc = c;
            }
        }
        // The target is set before the talk request, as the fire key leaves it.
        Player.getInstance().targetNpc = npc;
        Network.getInstance().talkToNpc(npc.info.level);
    }

    /** Talks to the NPC of this name and waits for its panel of this kind, which slides in before it takes keys. */
    static MenuScreen talkToAndWaitForPanel(String name, int kind) throws Exception {
        talkTo(name);
        // The panel is taken once, so the wait checks kind and activity on that same object.
        MenuScreen panel = Game.menuScreen;
        Emu.waitUntil(() -> panel.active && panel.menuType == kind, 5000);
        // 25 frames let the slide-in finish; a tap during it is not taken.
        Emu.frames(25);
        return panel;
    }

    /**
     * Quantity of the first bag slot holding this template, or 0 when no slot does.
     */
    static int inBag(int template) {
        Item[] bag = Player.getInstance().bag;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i].template.id == template) {
                return bag[i].quantity;
            }
        }
        return 0;
    }

    @Test
    public void smithMeltsTheBeanPutIn() throws Exception {
        MenuScreen panel = talkToAndWaitForPanel("Smith", 12);
        assertEquals("Smith: put in what I should melt together.", panel.descriptions[0]);
        // the words and the two recipes, shown while nothing is put in
        assertEquals(3, panel.emptyMessage.length);
        assertEquals("Magic bean = Star stone", panel.emptyMessage[1]);
        assertEquals(0, panel.combineItems.size());

        // tab 1, the bag: the bean (bag slot 0 is row 1) is put in
        Emu.tapPanelTab(1);
        Emu.tapPanelRow(1);
        Emu.choosePopupEntry(6000);
        Emu.frames(10);
        assertEquals(1, panel.combineItems.size());

        // tab 0: the row after the items combines them
        Emu.tapPanelTab(0);
        assertEquals(2, panel.itemCount);
        // Counted before the combine row is tapped, so the loss of exactly one bean can be
        // checked.
        int beans = inBag(1);
        Emu.tapPanelRow(1);
        // The new stone and the emptied combine list may arrive apart, so each is waited for.
        Emu.waitUntil(() -> inBag(2) > 0, 5000);
        Emu.waitUntil(() -> panel.combineItems.size() == 0, 5000);
        assertEquals(beans - 1, inBag(1));
        assertEquals("Smith: your Star stone is ready. More?", panel.descriptions[0]);
    }
}
