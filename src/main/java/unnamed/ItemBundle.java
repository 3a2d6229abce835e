/*
 * Public holder for a count and an ItemFilter array.
 */
package unnamed;

public final class ItemBundle {
    public int count;
    public ItemFilter[] items;
}
