package unnamed;

/**
 * A request that the player can accept (command 4006).
 */
public class RequestEntry {

    /**
     * The id command 4006 accepts.
     */
    public int requestId;
}
