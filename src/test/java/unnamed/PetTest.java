package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Emu;
import main.Game;

/**
 * E14: the pet (disciple) panel (kind 21). The second character has a pet: the options tab then
 * has the pet row, which asks the stand-in; its answer opens the panel; a command row goes back;
 * the fuse row, confirmed, fuses the pet. Her account list's recharge row (E17) is here too, as
 * she is the character before story quest 10.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PetTest {

    /**
     * Name order: the team-up test, pet panel, recharge row, then fusion last.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        Emu.enterMapWithCharacter(1);
    }

    /**
     * B7: with a pet of level 14 or more (61 carries it), the action menu on a player offers the
     * team-up entry (2003), which asks the stand-in for a team with her.
     */
    @Test
    public void aTheActionMenuOnAPlayerOffersTheTeamUpWithAPetOfLevelFourteen() throws Exception {
        Emu.waitUntil(() -> Player.getInstance().pet != null, 5000);
        // 15 is at least 14, so the team-up entry is offered.
        assertEquals(15, Player.getInstance().pet.level);
        Player rin = (Player) GameScreen.unitList.elementAt(0);
        Emu.walkUntilMapPointIsInView(rin.x);
        Emu.tapMapPoint(rin.x, rin.y - 35);
        Emu.tapMapPoint(rin.x, rin.y - 35);
        Emu.waitForServerLog("reached " + rin.id + " -> ");
        MenuButton teamUp = null;
        // Keeps the last entry with action 2003; with none, teamUp stays null and the caption read
        // throws.
        for (int i = 0; i < Game.menuScreen.entryList.size(); i++) {
            MenuButton entry = (MenuButton) Game.menuScreen.entryList.elementAt(i);
            if (entry.action == 2003) {
                teamUp = entry;
            }
        }
        assertEquals(Strings.actionLabels[0], teamUp.caption);
        teamUp.activate();
        Emu.waitForServerLog("team request 0 (3) with " + rin.id);
        // she invites back, in a message box over the game: declined, so the game takes input again
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog, 5000);
        // The right button declines her invitation.
        Emu.tapButton(Game.dialog.rightButton);
        Emu.waitUntil(() -> Game.currentScreen != Game.dialog, 5000);
    }

    @Test
    public void petPanelShowsTheServersPetAndACommandComesBack() throws Exception {
        Emu.waitUntil(() -> Player.getInstance().pet != null, 5000);
        assertEquals(true, Player.getInstance().extendedMenu);
        Emu.openPanelOnTab(4);
        // the extended options layout: row 3 asks for the pet
        Emu.choosePanelRow(3);
        Emu.waitUntil(() -> Game.menuScreen.menuType == 21, 5000);
        MenuScreen panel = Game.menuScreen;
        Player pet = Player.secondary();
        assertSame(Player.getInstance().pet, pet);
        assertEquals("Disciple", pet.name);
        // tab 0: the pet's equipment (the cloth shirt), then its skill (Punch)
        assertEquals(0, panel.tabIndex);
        assertEquals(2, panel.itemCount);
        assertEquals("Cloth shirt", pet.equipped[0].template.name);
        assertEquals("Punch", pet.skills[0].info.name);
        // Integer division: 4 + 5 / 2 is 6.
        assertEquals(4 + 5 / 2, pet.defense);

        // Held three frames so the key is seen; 6 moves to the next tab.
        Emu.pressKeyForThreeFrames('6');
        assertEquals(1, panel.tabIndex);
        Emu.choosePanelRow(1);
        Emu.waitUntil(() -> Emu.serverLogged("pet mode 1 -> guards you"), 5000);
        Emu.waitUntil(() -> pet.jobIndex == 1, 5000);
        assertEquals(1, pet.combatMode);
        Emu.waitUntil(() -> Emu.lastMessageShown().equals("Disciple guards you."), 5000);
    }

    /**
     * Mira may fuse with her pet (78): its command tab has the sixth row; confirmed, it goes to the
     * stand-in (888351, 23 {int 5}), whose pet comes back fused (mode 5).
     */
    @Test
    public void thePetFusesForGoodAfterTheConfirm() throws Exception {
        Emu.waitUntil(() -> Player.getInstance().canFuse == 1 && Player.getInstance().pet != null, 5000);
        // The panel may still be open from an earlier test in this class.
        if (Game.menuScreen.active) {
            // back from the pet panel to the main tabs
            Game.menuScreen.resetAndRestore();
            Emu.frames(5);
        }
        Emu.openPanelOnTab(4);
        Emu.choosePanelRow(3);
        Emu.waitUntil(() -> Game.menuScreen.menuType == 21, 5000);
        MenuScreen panel = Game.menuScreen;
        // Stops once tab 1 is reached; there is no cap.
        while (panel.tabIndex < 1) {
            Emu.pressKeyForThreeFrames('6');
        }
        // The command tab has six rows here; the fuse row is the last, index 5.
        assertEquals(6, panel.itemCount);
        Emu.choosePanelRow(5);
        // The confirm box is already up right after the row is chosen.
        assertSame(Game.dialog, Game.currentScreen);
        Game.dialog.leftButton.activate();
        Emu.waitUntil(() -> Emu.serverLogged("pet fusion -> Disciple fused with Mira"), 5000);
        Emu.waitUntil(() -> Player.secondary().jobIndex == 5, 5000);
        Emu.waitUntil(() -> Emu.lastMessageShown().equals("Disciple fuses with you for good."), 5000);
    }

    /**
     * Mira is on story quest 3 (77): the account list's recharge row (row 8 of the options with a
     * pet, then row 4) tells her the quest to finish first and opens no page.
     */
    @Test
    public void rechargeRowBeforeStoryQuestTenNamesTheQuest() throws Exception {
        // Waits for this value before using the row the test expects to be refused.
        Emu.waitUntil(() -> Player.getInstance().wallet.amount == 3, 5000);
        if (Game.menuScreen.active) {
            Game.menuScreen.resetAndRestore();
            Emu.frames(5);
        }
        Emu.openPanelOnTab(4);
        // Row 8 of the pet layout opens the account list (kind 20); its row 4 is recharge.
        Emu.choosePanelRow(8);
        assertEquals(20, Game.menuScreen.menuType);
        Emu.choosePanelRow(4);
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog, 5000);
        assertEquals(Strings.rechargeQuestHint, Emu.messageBoxText());
        // The refusal must not open the links menu.
        assertEquals(false, Game.currentScreen instanceof WebLinksMenu);
        Game.closeDialog();
    }
}
