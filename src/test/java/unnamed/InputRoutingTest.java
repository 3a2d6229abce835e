/*
 * Checks which receiver gets keys: the test class itself implements Updatable so a pop-up strip's
 * buttons report their action id to it; with the panel open a skill key must leave the selected
 * skill unchanged; and a letter key must switch to a full keyboard and open the auto hub while
 * arrows open no chat. The tests change the static flags Game.touchMode and
 * Language.hasFullKeyboard, and touchMode is set back in a finally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/** Keys reach the pop-up strip, the panel and the auto hub, not the skill keys or the chat under them. */
public class InputRoutingTest implements Updatable {

    /**
     * -1 means no command yet; onCommand stores the id, and the first test waits for it to change.
     */
    private int action = -1;

    public void onCommand(int actionId, Object param) {
        action = actionId;
    }

    @BeforeClass
    public static void enterMap() throws Exception {
        Emu.enterMap();
    }

    @Test
    public void onAKeypadPhoneFireChoosesTheFirstEntryOfTheStripAtOnce() throws Exception {
        // Keypad mode is what makes fire choose the strip's first entry directly; finally restores
        // touch mode for the later tests.
        Game.touchMode = false;
        try {
            ItemList list = new ItemList("");
            list.addElement(new MenuButton("Auto A", this, 11, "a"));
            list.addElement(new MenuButton("Auto B", this, 12, "b"));
            Game.menu.open(list);
            // Twenty frames let the strip open before the key arrives.
            Emu.frames(20);
            Emu.key(-5);
            Emu.waitUntil(() -> action != -1, 5000);
            // 11 is the id given to "Auto A", so the first entry was chosen.
            assertEquals(11, action);
            Emu.waitUntil(() -> !Game.menu.active, 5000);
        } finally {
            Game.touchMode = true;
        }
    }

    @Test
    public void whileThePanelIsOpenTheSkillKeysUseNoSkill() throws Exception {
        // A full keyboard makes 'w' a skill key, so the check below is meaningful.
        Language.hasFullKeyboard = true;
        Skill before = Player.getInstance().selectedSkill;
        // Precondition: slot 1 holds a skill other than the selected one, else an unchanged
        // selection would prove nothing.
        assertTrue(GameScreen.skillSlots[1] != null && GameScreen.skillSlots[1] != before);
        Emu.openPanelWithHudButton();
        Emu.frames(22);                                  // the panel has slid in
        Emu.key('w');                                    // the second skill key
        Emu.frames(5);
        assertSame(before, Player.getInstance().selectedSkill);
        Emu.closePanel();
    }

    @Test
    public void aLetterTellsAFullKeyboardSoAOpensTheAutoHubAndArrowsOpenNoChat() throws Exception {
        // Starting without a full keyboard, only the letter key below can turn the flag on.
        Language.hasFullKeyboard = false;
        Emu.key(-4);                                     // an arrow walks, on either keyboard
        // The arrow must walk without bringing up the chat dialog.
        assertFalse(Dialog.getInstance().visible);
        Emu.key('a');
        Emu.waitUntil(() -> Game.menu.active, 5000);
        assertTrue(Language.hasFullKeyboard);
        Emu.frames(20);
        Emu.key(-7);                                     // right soft key: the hub closes
        Emu.waitUntil(() -> !Game.menu.active, 5000);
        // After the hub closes, an arrow still opens no chat even with the full keyboard now set.
        Emu.key(-3);
        assertFalse(Dialog.getInstance().visible);
    }
}
