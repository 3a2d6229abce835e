package unnamed;

/**
 * Starts effects the game or the server asks for at a point, on a player or on a mob. They play
 * in front of the characters.
 */
public final class EffectSpawner {

    /**
     * The layer passed to every Particle made here, so all these effects share it.
     */
    private static final int FRONT = 3;

    public static void spawn(int effectId, int x, int y, int loops) {
        ParticleManager.add(new Particle(effectId, x, y, FRONT, loops, 1));
    }

    public static void spawn(int effectId, int x, int y) {
        spawn(effectId, x, y, 1);
    }

    public static void spawn(int effectId, Player player, int loops) {
        // A null player is ignored. A null mob in spawnEffect throws instead.
        if (player != null) {
            spawn(effectId, player.x, player.y, loops);
        }
    }

    public static void spawnEffect(int effectId, Mob mob) {
        spawn(effectId, mob.posX, mob.posY, 1);
    }

    public static void spawnEffect(int effectId, int x, int y, int loops) {
        spawn(effectId, x, y, loops);
    }
}
