package unnamed;

/**
 * A creature summoned by a player; Mob.getSummonAt finds it in the mob list.
 */
public class Summon extends Mob {

    /**
     * Adds nothing to Mob; only the type sets a summon apart.
     */
    public Summon() {
    }
}
