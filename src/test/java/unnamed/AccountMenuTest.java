package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/**
 * E17: the account list (panel kind 20), opened from the options tab; its first row asks for a
 * six-digit code (the phone's numeric text box on a touch screen), which goes to the stand-in
 * (-104); a code of another length is refused with a message and not sent. Row 1 lists the
 * friends, whose "more" button asks the stand-in about one of them. The Function tab's gift
 * code row sends the code the player types (-71).
 */
public class AccountMenuTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // These tests have no fixed order and share one map and character, so each reads the gold
        // it needs instead of assuming a start value.
        Emu.enterMapWithCharacter(0);
    }

    /** Opens the account list and its code dialog, types the text and confirms it. */
    static Dialog enterCode(String text) throws Exception {
        Emu.openPanelOnTab(4);
        Emu.choosePanelRow(7);
        // Row 7 of tab 4 must open panel kind 20; if the rows of that tab move, this check fails
        // first.
        assertEquals(20, Game.menuScreen.menuType);
        Emu.choosePanelRow(0);
        Dialog dialog = Game.menuScreen.dialog;
        assertEquals(Strings.codeTitle, dialog.title);
        // a touch screen: the phone's text box takes the code
        Emu.typeInTextBoxAndConfirm(text);
        return dialog;
    }

    @Test
    public void sixDigitCodeGoesToTheServerAndItsGoldComesBack() throws Exception {
        // Gold is compared relative to this reading, so 1000 before must become 1200 after.
        int gold = Player.getInstance().gold;
        Dialog dialog = enterCode("123456");
        // The dialog closes on confirm, before the server has answered.
        assertEquals(false, dialog.visible);
        Emu.waitUntil(() -> Emu.serverLogged("code 123456 -> +200 gold"), 5000);
        Emu.waitUntil(() -> Player.getInstance().gold == gold + 200, 5000);
        Emu.waitUntil(() -> Emu.lastMessageShown().equals("Code accepted: you got 200 gold."), 5000);
    }

    @Test
    public void codeOfAnotherLengthIsRefusedHereAndNotSent() throws Exception {
        enterCode("12345");
        assertSame(Game.dialog, Game.currentScreen);
        assertEquals(Strings.codeLengthError, Emu.messageBoxText());
        Game.closeDialog();
        // Five frames give a send the time to happen. The trailing space in the check keeps it
        // from matching the logged line of the six-digit code, which starts with "code 12345".
        Emu.frames(5);
        assertEquals(false, Emu.serverLogged("code 12345 "));
    }

    /** The Function tab's gift code row (after the sound row) sends the code (-71): the stand-in takes GIFT100 once. */
    @Test
    public void giftCodeIsSentAndAnsweredAndAWrongOneRefused() throws Exception {
        int gold = Player.getInstance().gold;
        // The first pass sends GIFT100 and the second NOPE. Waiting for NOPE's line and then
        // checking GIFT100's without a wait assumes the server logs them in the order they were
        // sent.
        for (int i = 0; i < 2; i++) {
            Emu.openPanelOnTab(4);
            Emu.choosePanelRow(10);
            assertEquals(Strings.codeInputTitle, Game.menuScreen.dialog.title);
            Emu.typeInTextBoxAndConfirm(i == 0 ? "GIFT100" : "NOPE");
        }
        Emu.waitForServerLog("gift code \"NOPE\" -> refused");
        assertEquals(true, Emu.serverLogged("gift code \"GIFT100\" -> +100 gold"));
        Emu.waitUntil(() -> Player.getInstance().gold == gold + 100, 5000);
        // NOPE went last, so its refusal is the last message shown.
        Emu.waitUntil(() -> Emu.lastMessageShown().equals("That gift code is not valid."), 5000);
    }

    /** Row 1 lists the friends (17); a friend's "more" button (8004, 18 {int id}) tells where the friend is. */
    @Test
    public void friendsMoreButtonTellsWhereTheFriendIs() throws Exception {
        MessagesTest.openCategoryList();
        Emu.choosePanelRow(1);
        // Panel kind 11 shows only after the server answers, so this is a wait rather than a
        // check.
        Emu.waitUntil(() -> Game.menuScreen.menuType == 11, 5000);
        Emu.choosePanelRow(0);
        Emu.choosePopupEntry(8004);
        Emu.waitUntil(() -> Emu.serverLogged("friend details 2001 -> Rin on the map"), 5000);
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog, 5000);
        assertEquals("Rin is on Stand-in field, level 20.", Emu.messageBoxText());
        Game.closeDialog();
    }
}
