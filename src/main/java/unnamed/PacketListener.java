package unnamed;

/**
 * Receives what PacketReader reads: every packet except the -27 handshake, on the reader thread,
 * and the end of a connection that should have stayed open.
 */
public interface PacketListener {

    /**
     * Runs on the reader thread, so any state it shares needs synchronising.
     */
    void onPacket(PacketStream packet);

    /** The connection ended more than 500 ms after the last activity. */
    void onTimeout(boolean autoLogin);

    /** The connection ended within 500 ms of the last activity. */
    void onReconnect(boolean autoLogin);
}
