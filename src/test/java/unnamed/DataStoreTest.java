package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Round trip of DataStore through MIDP RMS. RecordStore asks MicroEmulator's MIDletBridge for
 * its record store manager; when no emulator runs in this JVM yet, an in-memory one is set up.
 */
public class DataStoreTest {

    private static final String[] KEYS = {
        "DataStoreTestInt", "DataStoreTestString", "NRDataStoreTest", "DataStoreTestKept"
    };

    @BeforeClass
    public static void setUpRecordStores() {
        if (MIDletBridge.getMicroEmulator() != null) {
            return;
        }
        final RecordStoreManager manager = new MemoryRecordStoreManager();
        MicroEmulator emulator = new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return manager; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return null; }
            public InputStream getResourceAsStream(String name) { return null; }
            public void notifyDestroyed(MIDletContext context) { }
            public void destroyMIDletContext(MIDletContext context) { }
            public int checkPermission(String permission) { return 1; }
            public boolean platformRequest(String url) { return false; }
        };
        manager.init(emulator);
        MIDletBridge.setMicroEmulator(emulator);
    }

    @After
    public void deleteKeys() {
        for (int i = 0; i < KEYS.length; i++) {
            try {
                RecordStore.deleteRecordStore(KEYS[i]);
            } catch (Exception e) {
                // not created by this test
            }
        }
    }

    @Test
    public void intRoundTripUnderEveryName() {
        DataStore.saveInt("DataStoreTestInt", 42);
        assertEquals(42, DataStore.loadInt("DataStoreTestInt"));
        DataStore.putInt("DataStoreTestInt", 0);
        assertEquals(0, DataStore.getInt("DataStoreTestInt"));
        DataStore.save("DataStoreTestInt", 1);
        assertEquals(1, DataStore.getSetting("DataStoreTestInt"));
        // one record per key: overwriting does not add records
        assertEquals(4, DataStore.getBytes("DataStoreTestInt").length);
    }

    @Test
    public void stringRoundTrip() {
        DataStore.saveString("DataStoreTestString", "Đậu 12");
        assertEquals("Đậu 12", DataStore.loadString("DataStoreTestString"));
        DataStore.putString("DataStoreTestString", "");
        assertEquals("", DataStore.loadString("DataStoreTestString"));
    }

    @Test
    public void bytesRoundTrip() {
        byte[] data = {3, 0, -1, 127};
        DataStore.saveBytes("NRDataStoreTest", data);
        assertArrayEquals(data, DataStore.getBytes("NRDataStoreTest"));
        assertArrayEquals(data, DataStore.readBytes("NRDataStoreTest"));
    }

    @Test
    public void missingKeyGivesNothingSaved() {
        assertEquals(-1, DataStore.loadInt("DataStoreTestMissing"));
        assertEquals(-1, DataStore.getSetting("DataStoreTestMissing"));
        assertNull(DataStore.loadString("DataStoreTestMissing"));
        assertNull(DataStore.getBytes("DataStoreTestMissing"));
    }

    @Test
    public void openDropsOnlyDownloadedData() {
        DataStore.saveBytes("NRDataStoreTest", new byte[] {5});
        DataStore.saveInt("DataStoreTestKept", 9);
        DataStore.open();
        assertNull(DataStore.getBytes("NRDataStoreTest"));
        assertEquals(9, DataStore.loadInt("DataStoreTestKept"));
    }
}
