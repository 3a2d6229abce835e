package unnamed;

/**
 * A block beside the player (Player.findLeftBlock / findRightBlock). GameScreen runs the
 * skill of its hit target.
 */
public class Action {

    public Target hitTarget;

    /**
     * What a block triggers: skillRunner runs its skill.
     */
    public static class Target {

        public Runnable skillRunner;
    }
}
