/*
 * Static registry of Skill objects keyed by each skill's short id, boxed as a Short.
 */
package unnamed;

public final class DefinitionRegistry {

	public static SyncHashtable definitions = new SyncHashtable();

	public static void register(Skill skill) {
		definitions.put(new Short(skill.id), skill);
	}

	public static Skill lookup(short id) {
		return (Skill) definitions.get(new Short(id));
	}
}
