package unnamed;

/**
 * A non-player character standing on the map. It is a Mob that never fights, so Mob.isBoss
 * treats it like the other special mobs.
 */
public class Npc extends Mob {

    /**
     * Adds nothing to Mob; only its type tells an Npc apart.
     */
    public Npc() {
    }
}
