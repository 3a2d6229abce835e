package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Values kept on the phone between runs. Each key is its own record store, which holds one
 * record: the bytes, an int (4 bytes) or a UTF string.
 */
public class DataStore {

    /**
     * Stores data under key, replacing what the key held before.
     */
    public static void saveBytes(String key, byte[] data) {
        // Errors are printed and swallowed. A failed save leaves the old value, or nothing, and
        // the caller is not told.
        RecordStore store = null;
        try {
            // true creates the store on the first save under a key.
            store = RecordStore.openRecordStore(key, true);
            int recordId = firstRecordId(store);
            // Only the first record is ever read or replaced, so each key keeps a single record.
            if (recordId == -1) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(recordId, data, 0, data.length);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Closed in finally, so every open is matched even after a failure.
            close(store);
        }
    }

    /**
     * Returns the bytes stored under key, or null when nothing was saved.
     */
    public static byte[] getBytes(String key) {
        RecordStore store = null;
        try {
            // false: reading never creates a store. A missing store throws and lands in the catch.
            store = RecordStore.openRecordStore(key, false);
            int recordId = firstRecordId(store);
            if (recordId == -1) {
                return null;
            }
            return store.getRecord(recordId);
        }
        catch (Exception e) {
            // No store by that name: nothing was saved.
            return null;
        }
        finally {
            close(store);
        }
    }

    public static byte[] readBytes(String key) {
        return getBytes(key);
    }

    public static void saveInt(String key, int value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(value);
            out.close();
            saveBytes(key, bytes.toByteArray());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * putInt, save and saveInt all write the same 4-byte record.
     */
    public static void putInt(String key, int value) {
        saveInt(key, value);
    }

    public static void save(String key, int value) {
        saveInt(key, value);
    }

    /**
     * Returns the int stored under key, or -1 when nothing was saved.
     */
    public static int loadInt(String key) {
        // -1 also comes back for a stored -1 and for a record too short for an int. Callers cannot
        // tell those apart from a missing key.
        byte[] data = getBytes(key);
        if (data == null) {
            return -1;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int value = in.readInt();
            in.close();
            return value;
        }
        catch (Exception e) {
            return -1;
        }
    }

    public static int getInt(String key) {
        return loadInt(key);
    }

    public static int getSetting(String key) {
        return loadInt(key);
    }

    public static void saveString(String key, String value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // writeUTF throws for a null value and for strings over 65535 encoded bytes. Either is
            // printed and nothing is saved.
            out.writeUTF(value);
            out.close();
            saveBytes(key, bytes.toByteArray());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putString(String key, String value) {
        saveString(key, value);
    }

    /**
     * Returns the string stored under key, or null when nothing was saved.
     */
    public static String loadString(String key) {
        byte[] data = getBytes(key);
        if (data == null) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            String value = in.readUTF();
            in.close();
            return value;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Called before the game restarts with another screen level. The downloaded data records
     * ("NR" keys: NR_part, NR_effect, NR_arrow, NR_dart, NR_skill and the NR*Version bytes) were
     * made for the old level, like the /x<level> images, so they are deleted and the restarted
     * game loads them again. Settings and the account stay.
     */
    public static void clearDownloads() {
        try {
            // listRecordStores gives null when the application has no stores at all.
            String[] names = RecordStore.listRecordStores();
            if (names == null) {
                return;
            }
            for (int i = 0; i < names.length; i++) {
                // Every store whose name begins with "NR" is deleted, whatever follows the prefix.
                if (names[i].startsWith("NR")) {
                    RecordStore.deleteRecordStore(names[i]);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the id of the one record in store, or -1 when the store is empty.
     */
    private static int firstRecordId(RecordStore store) throws Exception {
        // Checked first because nextRecordId throws on an empty enumeration.
        if (store.getNumRecords() == 0) {
            return -1;
        }
        // The order does not matter: with one record per store, its id is the one returned.
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        try {
            return records.nextRecordId();
        }
        finally {
            // destroy frees the enumeration even when nextRecordId throws.
            records.destroy();
        }
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                // Close failures are ignored: by then the record was already read or written.
                store.closeRecordStore();
            }
            catch (Exception e) {
            }
        }
    }
}
