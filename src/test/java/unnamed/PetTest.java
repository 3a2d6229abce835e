package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;
import main.Game;

/**
 * E14: the pet (disciple) panel (kind 21). The second character has a pet: the options tab then
 * has the pet row, which asks the stand-in; its answer opens the panel; a command row goes back.
 */
public class PetTest {

    @BeforeClass
    public static void setUp() throws Exception {
        FlagsTest.enterMap(1);
    }

    @Test
    public void petPanelShowsTheServersPetAndACommandComesBack() throws Exception {
        Emu.waitUntil(() -> Player.getInstance().pet != null, 5000);
        assertEquals(true, Player.getInstance().extendedMenu);
        FlagsTest.openOptions();
        // the extended options layout: row 3 asks for the pet
        FlagsTest.choose(3);
        Emu.waitUntil(() -> Game.menuScreen.mode2 == 21, 5000);
        MenuScreen panel = Game.menuScreen;
        Player pet = Player.secondary();
        assertSame(Player.getInstance().pet, pet);
        assertEquals("Disciple", pet.name);
        // tab 0: the pet's equipment (the cloth shirt), then its skill (Punch)
        assertEquals(0, panel.tabIndex);
        assertEquals(2, panel.itemCount);
        assertEquals("Cloth shirt", pet.equipped[0].template.name);
        assertEquals("Punch", pet.skills[0].info.name);
        assertEquals(4 + 5 / 2, pet.defense);

        FlagsTest.press('6');
        assertEquals(1, panel.tabIndex);
        FlagsTest.choose(1);
        Emu.waitUntil(() -> FlagsTest.stubSaw("pet mode 1 -> guards you"), 5000);
        Emu.waitUntil(() -> pet.jobIndex == 1, 5000);
        assertEquals(1, pet.combatMode);
        Emu.waitUntil(() -> FlagsTest.shown().equals("Disciple guards you."), 5000);
    }
}
