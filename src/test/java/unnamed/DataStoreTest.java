/*
 * Tests DataStore's save and load of ints, strings and byte arrays through the record stores after
 * a boot, what a key never saved gives, that GameScreen's data loaders run with no downloaded
 * record, and that clearDownloads removes the NR key while keeping the other.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;

/** DataStore's round trip through MIDP RMS, on MicroEmulator's record stores. */
public class DataStoreTest {

    @BeforeClass
    public static void boot() throws Exception {
        Emu.boot();
    }

    @Test
    public void valuesComeBackAsSaved() {
        DataStore.saveInt("TestInt", 42);
        // Saving the same key again replaces its value, so the load gives 7, not 42.
        DataStore.saveInt("TestInt", 7);
        assertEquals(7, DataStore.loadInt("TestInt"));
        // An int is kept as four bytes, which getBytes returns raw.
        assertEquals(4, DataStore.getBytes("TestInt").length);
        // Non-ASCII letters check that the string's encoding survives the round trip.
        DataStore.saveString("TestString", "Đậu 12");
        assertEquals("Đậu 12", DataStore.loadString("TestString"));
        // Zero and negative bytes must come back unchanged, not trimmed or sign-altered.
        byte[] data = {3, 0, -1, 127};
        DataStore.saveBytes("NRTest", data);
        assertArrayEquals(data, DataStore.readBytes("NRTest"));
    }

    @Test
    public void missingKeyGivesNothingSaved() {
        assertEquals(-1, DataStore.loadInt("TestMissing"));
        assertNull(DataStore.loadString("TestMissing"));
        assertNull(DataStore.getBytes("TestMissing"));
    }

    @Test
    public void theDataLoadersPassOverARecordNotYetDownloaded() {
        // before logging in no data record has come from the server
        assertNull(DataStore.getBytes("NR_part"));
        // Each loader must return without throwing when its record is absent; the test has no
        // assertion beyond that.
        GameScreen.loadParts();
        GameScreen.loadEffects();
        GameScreen.loadArrows();
        GameScreen.loadDarts();
        GameScreen.loadSkills();
    }

    @Test
    public void clearDownloadsDropsOnlyDownloadedData() {
        DataStore.saveBytes("NRTestDropped", new byte[] {5});
        DataStore.saveInt("TestKept", 9);
        DataStore.clearDownloads();
        assertNull(DataStore.getBytes("NRTestDropped"));
        assertEquals(9, DataStore.loadInt("TestKept"));
    }
}
