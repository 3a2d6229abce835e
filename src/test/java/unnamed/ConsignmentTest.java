package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;

import main.Emu;
import main.Game;

/**
 * E12: the consignment market (panel kind 17) of the stand-in's Clerk: claiming a sale pays its
 * gold; a stack put up for gold asks its quantity, then its price, and goes to the stand-in.
 */
public class ConsignmentTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Emu.enterMap();
    }

    /** The screen the player sees, from x, y, w by h pixels, read while the frame loop stands still. */
    static int[] screen(int x, int y, int w, int h) throws Exception {
        // The frame loop is stopped and its thread joined, so nothing draws into the display image
        // while it is read.
        Game.getInstance().stop();
        ((Thread) Emu.readField(Game.getInstance(), "thread")).join();
        int[] rgb = new int[w * h];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, w, x, y, w, h);
        Game.getInstance().start();
        // Alpha is dropped so pixels compare with plain 0xRRGGBB colours.
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xffffff;
        }
        return rgb;
    }

    @Test
    public void claimingTheSoldOnePaysAndAStackPutUpIsListed() throws Exception {
        // Read before talking, so the claim must add exactly 300.
        int gold = Player.getInstance().gold;
        MenuScreen panel = CombineTest.talkToAndWaitForPanel("Clerk", 17);
        Item[] rows = Player.getInstance().inventoryTabs[4];
        // the bag's beans (state 0), the sold shirt (2), the beans on sale (1)
        assertEquals(3, rows.length);
        assertEquals(3, panel.itemCount);
        assertEquals("Cloth shirt", rows[1].template.name);
        assertEquals(2, rows[1].gridIndex);
        assertEquals(300, rows[1].weight);
        // the sold shirt's row (row 1) ends in its label, drawn right of where a price ends
        assertEquals(2, rows[1].tradeState);
        assertEquals(300, rows[1].goldPrice);
        // 22 frames let the panel finish sliding in before its pixels are read.
        Emu.frames(22);
        // An 8 by 10 block 11 pixels from the right edge, 26 pixels below the panel's top.
        int[] rowEnd = screen(Game.screenWidth - 11, Emu.panelInt("originY") + 26, 8, 10);
        // Any pixel other than the row background means the label is drawn there.
        assertTrue(Arrays.stream(rowEnd).anyMatch(p -> p != 0xe7dfd2));

        Emu.tapPanelRow(1);
        Emu.choosePopupEntry(10015);
        // Gold and the shrunk tab may arrive apart, so both are waited for before counting rows.
        Emu.waitUntil(() -> Player.getInstance().gold == gold + 300, 5000);
        Emu.waitUntil(() -> Player.getInstance().inventoryTabs[4].length == 2, 5000);
        Emu.frames(2);
        assertEquals(2, panel.itemCount);
        assertEquals(true, Game.currentScreen instanceof GameScreen);
        // the stand-in's answer shows over the panel, in its details box
        assertTrue(String.join(" ", panel.activeDialog.lines).startsWith("You get 300 gold"));

        // the bag's beans (row 0) for gold: two of them, then the price
        Emu.tapPanelRow(0);
        Emu.choosePopupEntry(10012);
        Dialog dialog = (Dialog) Emu.readField(panel, "dialog");
        assertEquals(Strings.quantityLabel + " ", dialog.title);
        // more than the stack holds: refused, and the prompt stays up over the market to type again
        Emu.typeInTextBoxAndConfirm("99");
        // The refusal comes as its own dialog screen; closing it returns to the prompt.
        Emu.waitUntil(() -> Game.currentScreen == Game.dialog, 3000);
        Game.closeDialog();
        Emu.frames(2);
        // White just inside the input's right edge shows the text box is still drawn.
        assertEquals(0xffffff, screen(dialog.input.x + dialog.input.width - 4, dialog.input.y + 4, 1, 1)[0]);
        dialog.input.setText("2");
        dialog.submit();
        // After the quantity is taken, the same dialog opens again for the price.
        Emu.waitUntil(() -> dialog.visible, 5000);
        dialog.input.setText("50");
        dialog.submit();
        // Two of template 1 at 50 gold.
        Emu.waitForServerLog("listed 2 x 1 for 50");

        // the close key slides the market out, and it closes
        Emu.key(-7);
        Emu.waitUntil(() -> !panel.active, 5000);
        // the notice and details shown over it went with it
        assertNull(panel.activeDialog);
    }
}
