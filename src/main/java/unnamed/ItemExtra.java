package unnamed;

/**
 * Extra data of an Item (Item.extra). Nothing reads or writes it yet.
 */
public class ItemExtra {
}
