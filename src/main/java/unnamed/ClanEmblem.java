package unnamed;

/**
 * A clan emblem that can be chosen when a clan is made: its icon, name and price in gold
 * (quantity) or gems (altQuantity).
 */
public class ClanEmblem {

    public static ItemList items = new ItemList("emblems");

    public short id;
    public String name;
    public short[] icon;
    public int quantity;
    public int altQuantity;

    /**
     * Returns the emblem with this id, or null when the list has none.
     */
    public static ClanEmblem lookup(short id) {
        // Linear scan: with duplicate ids the first in the list wins. It also returns null when
        // the list is empty.
        for (int i = 0; i < items.size(); i++) {
            ClanEmblem info = (ClanEmblem) items.elementAt(i);
            if (info.id == id) {
                return info;
            }
        }
        return null;
    }
}
