/*
 * Keeps every registered ItemTemplate in one static table keyed by its id as a Short, so find
 * matches register's keys.
 */
package unnamed;

public final class ItemRegistry {
	public static SyncHashtable registry;

	static {
		ItemRegistry.registry = new SyncHashtable();
	}

	public static void register(ItemTemplate it) {
		registry.put(new Short(it.id), it);
	}

	public static ItemTemplate find(short id) {
		return (ItemTemplate) ItemRegistry.registry.get(new Short(id));
	}

}
