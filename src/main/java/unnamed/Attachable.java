/*
 * Implemented by types that bind themselves to a PacketStream through attach.
 */
package unnamed;

public interface Attachable {

    void attach(PacketStream packetStream);
}
