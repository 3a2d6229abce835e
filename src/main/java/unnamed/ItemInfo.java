/*
 * Plain data holder for an item's code, visibility flag, name and description.
 */
package unnamed;

public final class ItemInfo {
    public short itemCode;
    public boolean visible;
    public String name;
    public String description;
}
