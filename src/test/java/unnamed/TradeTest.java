package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/** E9: a trade with the stand-in's Rin (panel kind 13): her offer shows, ours goes out, both swap. */
public class TradeTest {

    /**
     * Every test enters the map once, through this setup.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        Emu.enterMap();
    }

    /** Answers the message box on screen with its left (yes / OK) button. */
    static void answerYes() throws Exception {
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog, 5000);
        Emu.frames(3);
        Emu.key(-6);
        Emu.frames(3);
    }

    /**
     * Starts a trade with Rin while the panel is up: she asks, a tap on OK accepts; the trade
     * panel slides in and her offer arrives.
     */
    static MenuScreen openTrade() throws Exception {
        Emu.openPanelWithHudButton();
        // StubServer answers a private chat to Rin (2001) that contains "trade" by asking for a
        // trade (53 op 0).
        Network.getInstance().sendChat("shall we trade?", 2001);
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog, 5000);
        Emu.frames(3);
        Emu.tapButton(Game.dialog.leftButton);
        MenuScreen panel = Game.menuScreen;
        // Waits for panel kind 13 holding Rin's single offered item, and for scrollX to come back
        // to 0.
        Emu.waitUntil(() -> panel.active && panel.menuType == 13 && panel.nameList.size() == 1 && panel.scrollX == 0, 5000);
        Emu.frames(25);
        Emu.tapPanelTab(0);
        return panel;
    }

    /** The text of the message box on screen, which its OK then closes. */
    static String takeMessage() throws Exception {
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog, 5000);
        String text = Emu.messageBoxText();
        Game.closeDialog();
        Emu.frames(2);
        return text;
    }

    @Test
    public void offersBeyondOnesStackOrGoldAreRefused() throws Exception {
        MenuScreen panel = openTrade();
        Emu.tapPanelRow(1);
        Emu.choosePopupEntry(7000);
        Dialog dialog = (Dialog) Emu.readField(panel, "dialog");
        // One more than the bag holds must be refused, and nothing may show as offered.
        dialog.input.setText(String.valueOf(CombineTest.inBag(1) + 1));
        dialog.submit();
        assertEquals(Strings.invalidQuantity, takeMessage());
        assertEquals(0, panel.leftColumnItems.size());

        // nothing offered: row 0 is the gold row
        Emu.tapPanelTab(1);
        Emu.tapPanelRow(0);
        assertTrue(dialog.visible);
        // The same rule applies to gold: one more than the player has is refused.
        dialog.input.setText(String.valueOf(Player.getInstance().gold + 1));
        dialog.submit();
        assertEquals(Strings.notEnoughGold, takeMessage());

        // closing the panel cancels the trade
        Emu.key(-7);
        // Waiting here keeps the next test from finding this trade's panel still open.
        Emu.waitUntil(() -> !panel.active, 5000);
    }

    @Test
    public void rinsOfferShowsAndTheAcceptedTradeSwaps() throws Exception {
        // Read before the trade. Afterwards gold must be gold + 150 (Rin's) - 50 (ours), and beans
        // must be 2 fewer.
        int gold = Player.getInstance().gold;
        int beans = CombineTest.inBag(1);
        // Rin asks for a trade when a private message speaks of one; OK accepts it
        MenuScreen panel = openTrade();
        assertEquals("Rin", panel.parentMenu.name);
        Item offered = (Item) panel.nameList.elementAt(0);
        assertEquals("Star stone", offered.template.name);
        // duration carries the quantity of Rin's offer, 2 stones.
        assertEquals(2, offered.duration);
        assertEquals(150, panel.partnerGold);

        // tab 0, our bag: offer 2 of the 5 beans (bag slot 0 is row 1)
        Emu.tapPanelRow(1);
        Emu.choosePopupEntry(7000);
        Dialog dialog = (Dialog) Emu.readField(panel, "dialog");
        assertTrue(dialog.visible);
        dialog.input.setText("2");
        dialog.submit();
        assertEquals(1, panel.leftColumnItems.size());

        // tab 1, our offer: 50 gold (row n-3), lock it (row n-2), then accept (row n-1) and confirm
        Emu.tapPanelTab(1);
        // With one bag item offered there are 4 rows: row 0 the beans, then gold at 1, lock at 2
        // and accept at 3 (n-3, n-2, n-1 with n = 4).
        assertEquals(4, panel.itemCount);
        Emu.tapPanelRow(1);
        assertTrue(dialog.visible);
        // the gold box opens empty, not with the quantity typed before
        assertEquals("", dialog.input.getText());
        dialog.input.setText("50");
        dialog.submit();
        assertEquals(false, dialog.visible);
        Emu.tapPanelRow(2);
        Emu.tapPanelRow(3);
        answerYes();
        Emu.waitUntil(() -> Player.getInstance().gold == gold + 150 - 50, 5000);
        // This expects exactly the 2 stones from Rin, so the bag must hold no star stones before
        // the trade.
        Emu.waitUntil(() -> CombineTest.inBag(2) == 2, 5000);
        assertEquals(beans - 2, CombineTest.inBag(1));
    }
}
