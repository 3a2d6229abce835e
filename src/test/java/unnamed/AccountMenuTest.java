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
 * friends, whose "more" button asks the stand-in about one of them.
 */
public class AccountMenuTest {

    @BeforeClass
    public static void setUp() throws Exception {
        FlagsTest.enterMap(0);
    }

    /** Opens the account list and its code dialog, types the text and confirms it. */
    static Dialog enterCode(String text) throws Exception {
        FlagsTest.openOptions();
        FlagsTest.choose(7);
        assertEquals(20, Game.menuScreen.mode2);
        FlagsTest.choose(0);
        Dialog dialog = Game.menuScreen.dialog;
        assertEquals(Strings.codeTitle, dialog.title);
        // a touch screen: the phone's text box takes the code
        FlagsTest.typeInTextBox(text);
        return dialog;
    }

    static String message() throws Exception {
        StringBuffer text = new StringBuffer();
        String[] lines = (String[]) FlagsTest.get(Game.dialog, "lines");
        for (int i = 0; i < lines.length; i++) {
            text.append(i == 0 ? "" : " ").append(lines[i]);
        }
        return text.toString();
    }

    @Test
    public void sixDigitCodeGoesToTheServerAndItsGoldComesBack() throws Exception {
        int gold = Player.getInstance().gold;
        Dialog dialog = enterCode("123456");
        assertEquals(false, dialog.visible);
        Emu.waitUntil(() -> FlagsTest.stubSaw("code 123456 -> +200 gold"), 5000);
        Emu.waitUntil(() -> Player.getInstance().gold == gold + 200, 5000);
        Emu.waitUntil(() -> FlagsTest.shown().equals("Code accepted: you got 200 gold."), 5000);
    }

    @Test
    public void codeOfAnotherLengthIsRefusedHereAndNotSent() throws Exception {
        enterCode("12345");
        assertSame(Game.dialog, Game.currentScreen);
        assertEquals(Strings.codeLengthError, message());
        Game.closeDialog();
        Emu.frames(5);
        assertEquals(false, FlagsTest.stubSaw("code 12345 "));
    }

    /** Row 1 lists the friends (17); a friend's "more" button (8004, 18 {int id}) tells where the friend is. */
    @Test
    public void friendsMoreButtonTellsWhereTheFriendIs() throws Exception {
        MessagesTest.openCategoryList();
        FlagsTest.choose(1);
        Emu.waitUntil(() -> Game.menuScreen.mode2 == 11, 5000);
        FlagsTest.choose(0);
        Emu.choosePopupEntry(8004);
        Emu.waitUntil(() -> FlagsTest.stubSaw("friend details 2001 -> Rin on the map"), 5000);
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog, 5000);
        assertEquals("Rin is on Stand-in field, level 20.", message());
        Game.closeDialog();
    }
}
