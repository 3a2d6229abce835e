package unnamed;

/**
 * One kind of mob, shared by every mob of that kind through Mob.mobTypes. The server sends the
 * table; the animation (payload) is loaded on first use by Mob.loadResources.
 */
public final class MobType {

    public String name;
    /**
     * Movement kind: 0 to 3 walk, 4 flies (bobs while frightened), 5 hovers.
     */
    public int moveKind;
    /**
     * Half-width in pixels of the patrol range around the spawn point.
     */
    public int patrolRange;
    /**
     * Step in pixels per patrol move.
     */
    public byte patrolStep;
    /**
     * Index into GameScreen.darts of the dart a ranged attack of this kind fires.
     */
    public int dartIndex;
    /**
     * HP a mob of this kind comes back with when it respawns.
     */
    public long respawnHp;
    /**
     * This stays null until the first use loads it through Mob.loadResources.
     */
    public Animation payload;
}
