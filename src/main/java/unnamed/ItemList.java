package unnamed;

import java.util.Vector;

/**
 * A Vector with a name, used for the game's lists of entities, buttons and effects.
 */
public class ItemList extends Vector {

    public String name;

    /**
     * The name only labels the list; Vector's equals and hashCode ignore it.
     */
    public ItemList(String name) {
        this.name = name;
    }
}
