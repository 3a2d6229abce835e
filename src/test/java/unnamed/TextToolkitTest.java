/*
 * Checks the text and drawing helpers after booting the emulator once for the whole class. The
 * helpers cover number formatting with grouped digits and compact suffixes, word wrapping to a
 * pixel width, the fallback for missing art, and the pixels of a framed panel. The drawing tests
 * paint into an off-screen Image through GameGraphics and read single pixels back with pixel().
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;

/** What the player reads and sees drawn by the toolkit (numbers, wrapped text, art). */
public class TextToolkitTest {

    @BeforeClass
    public static void boot() throws Exception {
        Emu.boot();
    }

    @Test
    public void goldAndHpAreShownWithGroupedDigits() {
        assertEquals("1.234.567", TimeFormat.format(1234567L));
        assertEquals("0", TimeFormat.format(0L));
        assertEquals("999", MathUtil.formatNumber(999L));
        assertEquals("1.000", MathUtil.formatNumber(1000L));
        assertEquals("-12.500", MathUtil.formatNumber(-12500L));
        // the shop's narrow price column
        assertEquals("950", MathUtil.formatCompact(950L));
        // The compact form uses a comma as its decimal mark, unlike the dots used for grouping, so
        // 1500 shows as one and a half thousand.
        assertEquals("1,5k", MathUtil.formatCompact(1500L));
        assertEquals("2M", MathUtil.formatCompact(2000000L));
    }

    @Test
    public void textWrapsToTheWidthKeepingEveryWord() {
        Fonts font = Fonts.small;
        String text = "the quick brown fox jumps over the lazy dog";
        // The width is exactly the pixel width of "quick brown", so no line can hold more than
        // those two words, and the sentence must wrap into more than two lines.
        int width = font.stringWidth("quick brown");
        String[] lines = font.wrap(text, width);
        assertTrue(lines.length > 2);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue("line too wide: " + lines[i], font.stringWidth(lines[i]) <= width);
            // Rejoining the lines with single spaces must rebuild the text exactly, so wrapping
            // may drop only the spaces where it breaks.
            joined.append(i > 0 ? " " : "").append(lines[i]);
        }
        assertEquals(text, joined.toString());
        // a line break always breaks; a word wider than a line is cut into pieces that fit
        assertArrayEquals(new String[] {"a", "b"}, font.wrap("a\nb", 500));
        String[] cut = font.wrap("wwwwwwwwwwwwwwwwwwww", font.stringWidth("wwww"));
        StringBuffer pieces = new StringBuffer();
        for (int i = 0; i < cut.length; i++) {
            assertTrue(font.stringWidth(cut[i]) <= font.stringWidth("wwww"));
            pieces.append(cut[i]);
        }
        assertEquals("wwwwwwwwwwwwwwwwwwww", pieces.toString());
    }

    @Test
    public void missingArtGivesTheBlankPlaceholderAndDrawsNothing() {
        assertNull(ImageLoader.loadImage("/no/such/picture.png"));
        Image missing = ImageLoader2.load("/no/such/picture.png");
        // Unlike ImageLoader, which returns null, ImageLoader2 hands back the one shared blank
        // image for any path it cannot load.
        assertSame(ImageLoader2.blankImage(), missing);
        assertEquals(1, missing.getWidth());
        assertEquals(1, missing.getHeight());
        Image canvas = Image.createImage(10, 10);
        GameGraphics g = new GameGraphics(canvas.getGraphics());
        g.fillRect(0, 0, 10, 10, 0x123456);
        g.drawImage(missing, 5, 5, 0);
        g.drawImage(missing, 10, 10);
        // Both draws, one at the middle and one at the corner, must leave the fill colour
        // untouched.
        assertEquals(0x123456, pixel(canvas, 5, 5));
    }

    @Test
    public void framedPanelHasShadowFillAndBorder() {
        Image canvas = Image.createImage(40, 40);
        GameGraphics g = new GameGraphics(canvas.getGraphics());
        g.fillRect(0, 0, 40, 40, 0x000000);
        // The panel at (5, 5), 20 wide and high, covers pixels 5 to 24, so 26 lies only under the
        // shadow and 30 lies outside everything.
        Painter.drawPanel(g, 5, 5, 20, 20, 0xffffff, true);
        assertEquals(0x6b4a2b, pixel(canvas, 5, 5));    // outer border
        assertEquals(0x6b4a2b, pixel(canvas, 7, 7));    // inner border of a framed panel
        assertEquals(0xffffff, pixel(canvas, 15, 15));  // fill
        assertEquals(0x3b2a17, pixel(canvas, 26, 26));  // shadow, two pixels down and right
        assertEquals(0x000000, pixel(canvas, 30, 30));  // nothing beyond it
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB returns ARGB, so the mask drops alpha and the checks compare plain 0xRRGGBB
        // values.
        return rgb[0] & 0xffffff;
    }
}
