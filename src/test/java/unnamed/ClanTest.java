package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Emu;
import main.Game;

/**
 * E1, the clan tab: a player without a clan finds Rin's clan, sees its details and
 * members, joins it and leaves it; then makes a clan with an emblem, lets a wanderer in, ranks
 * him, writes to the clan, asks it for beans and gives it a new emblem. The steps build on each
 * other, so they run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClanTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Emu.enterMap();
    }

    /**
     * Taps a row of the clan tab where a touch player does: on row 0 the tab button, on a row
     * with buttons the button, elsewhere the row's middle.
     */
    static void tapRow(int row, int button) throws Exception {
        MenuScreen panel = Game.menuScreen;
        // x starts at the middle of the panel.
        int x = Emu.panelInt("originX") + Emu.panelInt("panelWidth") / 2;
        if (row == 0) {
            int columns = ((String[][]) Emu.readField(panel, "optionLabels")).length;
            int width = Emu.panelInt("columnWidth");
            // Tab buttons are centred, e.g. a centre of 120 with 4 columns 40 wide gives button 1
            // at 120 - 80 + 40 + 20 = 100.
            x = x - columns * width / 2 + button * width + width / 2;
        } else if (button >= 0) {
            // Slot rows begin at row 2 of the panel.
            PlayerSlot slot = (PlayerSlot) PlayerSlot.slots.elementAt(row - 2);
            // The row's buttons are 40 px wide and right-aligned with a 2 px margin, e.g. a right
            // edge of 240 with 2 buttons puts button 0 at 238 - 80 + 20 = 178.
            x = Emu.panelInt("originX") + Emu.panelInt("panelWidth") - 2 - slot.choices.length * 40 + button * 40 + 20;
        }
        // The row's middle, shifted up by scrollY when the list is scrolled.
        Emu.tap(x, Emu.panelInt("originY") + row * Emu.panelInt("rowHeight") + Emu.panelInt("rowHeight") / 2 - Emu.panelInt("scrollY"));
        // The next tap waits until the panel has finished its pending action.
        Emu.waitUntil(() -> Emu.panelInt("pendingAction") == 0, 3000);
        Emu.frames(1);
    }

    /** Opens the panel on the clan tab, unless it shows it already. */
    static void openClanTab() throws Exception {
        // Tab 3 is the clan tab.
        if (Game.menuScreen.active && Game.menuScreen.tabIndex == 3) {
            return;
        }
        // the HUD's panel button, then a tap on the clan tab
        Emu.openPanelWithHudButton();
        Emu.tapPanelTab(3);
        Emu.frames(20);
    }

    /** The lines of the details pop-up the panel shows. */
    static String popupText() {
        StringBuffer text = new StringBuffer();
        String[] lines = Game.menuScreen.activeDialog.lines;
        for (int i = 0; i < lines.length; i++) {
            // Every line ends in '\n', so a startsWith check can match a whole first line.
            text.append(lines[i]).append('\n');
        }
        return text.toString();
    }

    @Test
    public void a0_theFindDialogListsTheClansWhoseNamesHoldTheText() throws Exception {
        openClanTab();
        // Opening the tab searches with empty text first.
        Emu.waitForServerLog("clan search \"\" -> Stand-in guard, led by Rin");
        // The old array is kept so that its replacement can be detected.
        final ListEntry[] before = Game.menuScreen.cityGrid;
        // the second tab button opens the find dialog
        tapRow(0, 1);
        assertEquals(Strings.findClanTitle, Game.menuScreen.dialog.title);
        Emu.typeInTextBoxAndConfirm("GUARD");
        Emu.waitForServerLog("find clan \"GUARD\" -> Stand-in guard");
        // the found clans are listed, and the "please wait" box is gone
        Emu.waitUntil(() -> Game.menuScreen.cityGrid != before && Game.currentScreen == GameScreen.getInstance(), 5000);
        // The item count includes the two rows above the list, so one clan gives 3.
        assertEquals(3, Game.menuScreen.itemCount);
        assertEquals("Stand-in guard", Game.menuScreen.cityGrid[0].name);
    }

    @Test
    public void a_clanRowShowsItsDetailsWithEmblemAndItsMembers() throws Exception {
        openClanTab();
        Emu.waitUntil(() -> Game.menuScreen.itemCount == 3, 5000);
        ListEntry clan = Game.menuScreen.cityGrid[0];
        assertEquals("Stand-in guard", clan.name);
        assertEquals("Rin", clan.leader);
        assertEquals(10, clan.max);
        // the details (showMessage) get as far as the emblem: its first picture is shown
        tapRow(2, -1);
        assertTrue(popupText(), popupText().contains("Stand-in guard"));
        // The dialog's icon must be the first picture of the clan's emblem.
        assertEquals(ClanEmblem.lookup(clan.itemId).icon[0], Emu.panelInt("dialogIcon"));
        assertEquals(3, ClanEmblem.items.size());
        // the members button (4001) asks for them (-50) and lists them
        Emu.choosePopupEntryWithArrowKeys(4001);
        Emu.waitForServerLog("members of clan 1 -> 1");
        Emu.waitUntil(() -> Game.menuScreen.isCategoryMenu, 5000);
        assertEquals("Rin", ((LevelInfo) Game.menuScreen.headerText.elementAt(0)).title);
        assertEquals(3, Game.menuScreen.itemCount);
        // a member's card
        tapRow(2, -1);
        // No "null" anywhere means every field of the card was filled.
        assertTrue(popupText(), popupText().startsWith("|0|1|Rin\n") && !popupText().contains("null"));
        Emu.closePanel();
    }

    @Test
    public void b_askingToJoinRinsClanMakesOneAMemberWhoCanLeave() throws Exception {
        openClanTab();
        Emu.waitUntil(() -> Game.menuScreen.itemCount == 3 && Game.menuScreen.canAct, 5000);
        tapRow(2, -1);
        Emu.choosePopupEntryWithArrowKeys(4000);
        Emu.waitForServerLog("ask to join clan 1 -> sent to Rin");
        Emu.waitForServerLog("Rin lets Kaito in: Stand-in guard, 2 members");
        Emu.waitUntil(() -> Player.getInstance().guild != null && Game.menuScreen.isPressed, 5000);
        assertEquals("Stand-in guard", Player.getInstance().guild.name);
        assertEquals(2, Player.getInstance().clanRole);
        assertEquals("Welcome, Kaito!", ((PlayerSlot) PlayerSlot.slots.elementAt(0)).message);
        // the members tab (the third), then its leave tab (the second)
        tapRow(0, 2);
        assertTrue(Game.menuScreen.isCategoryMenu);
        // Two rows above the list plus two members gives 4.
        assertEquals(4, Game.menuScreen.itemCount);
        tapRow(0, 1);
        Emu.waitForServerLog("leave clan Stand-in guard -> 1 members left");
        Emu.waitUntil(() -> Player.getInstance().guild == null && Game.menuScreen.canAct, 5000);
    }

    @Test
    public void c_makingAClanTakesANameAndAnEmblem() throws Exception {
        openClanTab();
        // Leaving in the previous test brings the list back to one clan, which is 3 items.
        Emu.waitUntil(() -> Game.menuScreen.canAct && Game.menuScreen.itemCount == 3, 5000);
        tapRow(0, 0);
        assertEquals(Strings.createClanTitle, Game.menuScreen.dialog.title);
        Emu.typeInTextBoxAndConfirm("Kaito band");
        final InventoryPanel emblems = Game.menuScreen.clanForm;
        Emu.waitUntil(() -> emblems.visible, 2000);
        assertEquals(3, emblems.itemCount);
        // a tap on the second emblem, then its use button
        Emu.frames(10);
        int top = ((Integer) Emu.readField(emblems, "panelY")).intValue() + 50;
        // The list begins 50 px below panelY with rows 24 px high, so +24 +12 is the middle of the
        // second row.
        Emu.tap(emblems.panelX + emblems.panelWidth / 2, top + 24 + 12);
        Emu.frames(2);
        assertEquals(1, emblems.selectedIndex);
        Emu.tapButton(emblems.leftButton);
        Emu.waitForServerLog("make clan \"Kaito band\" emblem 1 -> clan 2, led by Kaito; Tam asks to join; 700 gold left");
        Emu.waitUntil(() -> Player.getInstance().guild != null, 5000);
        assertEquals("Kaito band", Player.getInstance().guild.name);
        assertEquals(1, Player.getInstance().guild.itemId);
        assertEquals(0, Player.getInstance().clanRole);
        // the emblem's price
        Emu.waitUntil(() -> Player.getInstance().gold == 700, 2000);
        Emu.waitUntil(() -> !emblems.visible, 2000);
    }

    @Test
    public void d_theLeaderLetsTamInRanksHimWritesToTheClanAndAsksItForBeans() throws Exception {
        openClanTab();
        Emu.waitUntil(() -> Game.menuScreen.isPressed && PlayerSlot.slots.size() == 1, 5000);
        PlayerSlot request = (PlayerSlot) PlayerSlot.slots.elementAt(0);
        assertEquals(2, request.type);
        assertEquals("Tam", request.name);
        // "Yes" on the request row
        tapRow(2, 0);
        Emu.waitForServerLog("answer request 2002 (Tam) yes -> 2 members");
        Emu.waitUntil(() -> Game.menuScreen.entries.size() == 2, 5000);
        assertEquals(2, Player.getInstance().guild.current);
        // members tab, Tam's row, "promote" (5002)
        tapRow(0, 2);
        assertTrue(Game.menuScreen.isCategoryMenu);
        assertTrue(((String) Emu.readField(Game.menuScreen, "footerText")).endsWith(" Kaito band"));
        // Row 2 is Kaito, so row 3 is Tam.
        tapRow(3, -1);
        Emu.choosePopupEntryWithArrowKeys(5002);
        Emu.waitForServerLog("clan rank step 1 on Tam -> rank 1");
        Emu.waitUntil(() -> ((LevelInfo) Game.menuScreen.entries.elementAt(1)).kind == 1, 5000);
        // back to the messages, then the clan chat tab
        tapRow(0, 0);
        assertTrue(Game.menuScreen.isPressed);
        // Tapping button 0 again, now on the messages tab, opens the clan chat box.
        tapRow(0, 0);
        assertEquals(Strings.clanMessageTitle, Game.menuScreen.dialog.title);
        Emu.typeInTextBoxAndConfirm("Welcome Tam");
        Emu.waitForServerLog("clan message \"Welcome Tam\" -> Kaito band, 2 rows");
        Emu.waitUntil(() -> ((PlayerSlot) PlayerSlot.slots.elementAt(0)).message.equals("Welcome Tam"), 5000);
        // the bean request tab: Tam gives one of the five asked
        tapRow(0, 1);
        Emu.waitForServerLog("ask clan Kaito band for beans -> 1 of 5 given");
        Emu.waitUntil(() -> ((PlayerSlot) PlayerSlot.slots.elementAt(0)).max == 5, 5000);
        assertEquals(1, ((PlayerSlot) PlayerSlot.slots.elementAt(0)).current);
    }

    @Test
    public void e_theLeadersIconButtonGivesTheClanANewEmblem() throws Exception {
        openClanTab();
        Emu.waitUntil(() -> Game.menuScreen.isPressed && Game.menuScreen.entries.size() == 2, 5000);
        // members tab, then its fourth button (icon)
        tapRow(0, 2);
        tapRow(0, 3);
        Emu.waitForServerLog("new emblem for Kaito band -> 3 to choose from");
        final InventoryPanel emblems = Game.menuScreen.clanForm;
        Emu.waitUntil(() -> emblems.visible, 2000);
        Emu.frames(6);
        int top = ((Integer) Emu.readField(emblems, "panelY")).intValue() + 50;
        // +12 is the middle of the first row.
        Emu.tap(emblems.panelX + emblems.panelWidth / 2, top + 12);
        Emu.frames(2);
        assertEquals(0, emblems.selectedIndex);
        Emu.tapButton(emblems.leftButton);
        Emu.waitForServerLog("clan emblem 0 (Bean) -> Kaito band");
        Emu.waitUntil(() -> Player.getInstance().guild.itemId == 0, 5000);
        assertEquals("Kaito band", Player.getInstance().guild.name);
        Emu.closePanel();
    }

    @Test
    public void f_theOpenEmblemPickerStillDrawsWhenTheServersNextListIsShorter() throws Exception {
        openClanTab();
        Emu.waitUntil(() -> Game.menuScreen.isPressed && Game.menuScreen.entries.size() == 2, 5000);
        tapRow(0, 2);
        tapRow(0, 3);
        final InventoryPanel emblems = Game.menuScreen.clanForm;
        Emu.waitUntil(() -> emblems.visible, 2000);
        Emu.frames(6);
        // the server's next emblem list is shorter; the open picker still draws
        ItemList shorter = new ItemList("emblems");
        shorter.addElement(ClanEmblem.items.elementAt(0));
        ClanEmblem.items = shorter;
        // An offscreen image lets draw run without going through the display.
        Image image = Image.createImage(Game.screenWidth, Game.screenHeight);
        Game.menuScreen.draw(new GameGraphics(image.getGraphics()));
        // The right button closes the picker without choosing.
        Emu.tapButton(emblems.rightButton);
        Emu.waitUntil(() -> !emblems.visible, 2000);
        Emu.closePanel();
    }
}
