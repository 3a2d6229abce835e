/*
 * Attaches to a PacketStream and receives active, paused and locked flag changes.
 */
package unnamed;

public interface StateListener {

    void attach(PacketStream packetStream);

    void setActive(boolean active);

    void setPaused(boolean paused);

    void setLocked(boolean locked);
}
