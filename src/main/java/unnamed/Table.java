package unnamed;

import java.util.Vector;

/**
 * The clan emblems known so far, one entry per clan id (key). An entry is added with no icons
 * when a clan row is first drawn; iconIds is filled when the emblem arrives.
 */
public class Table {

    /**
     * Shared by every clan for the whole run. No method here removes an entry.
     */
    private static Vector entries = new Vector();

    public short key;
    public short[] iconIds;

    public static Table findEntry(short key) {
        for (int i = 0; i < entries.size(); i++) {
            Table entry = (Table) entries.elementAt(i);
            // A linear search: if a key was added twice, the first entry wins.
            if (entry.key == key) {
                return entry;
            }
        }
        return null;
    }

    public static boolean hasEntry(short key) {
        return findEntry(key) != null;
    }

    /**
     * Appends without checking the key; use hasEntry first to keep keys unique.
     */
    public static void addEntry(Table entry) {
        entries.addElement(entry);
    }
}
