/*
 * Wraps a typed packet in Java data streams, either to build it or to parse it. The constructor
 * that takes only a type opens a growable buffer to write into, and toBytes copies out what was
 * written. The constructor that also takes data reads from that array instead. So the read methods
 * work only on parsed packets and the writer only on built ones, because the other stream stays
 * null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketStream {

    public byte type;
    private ByteArrayOutputStream outBuffer = null;
    private DataOutputStream writer = null;
    private DataInputStream reader = null;

    public PacketStream() {
    }

    public final long readLong()
            throws IOException {
        return reader.readLong();
    }

    // Reads a long and clamps it to the int range.
    public final int readInt()
            throws IOException {
        long l;
        if ((l = reader.readLong()) > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (l < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) l;
    }

    public final int readUByte()
            throws IOException {
        return reader.readUnsignedByte();
    }

    public final int readUShort()
            throws IOException {
        return reader.readUnsignedShort();
    }

    /**
     * The buffer starts at 1024 bytes and grows as needed.
     */
    public PacketStream(byte type) {
        this.type = type;
        outBuffer = new ByteArrayOutputStream(1024);
        writer = new DataOutputStream(outBuffer);
    }

    public PacketStream(byte type, byte[] data) {
        this.type = type;
        reader = new DataInputStream(new ByteArrayInputStream(data));
    }

    /**
     * Returns a new copy of every byte written so far.
     */
    public final byte[] toBytes() {
        return outBuffer.toByteArray();
    }

    public final DataInputStream getReader() {
        return reader;
    }

    public final DataOutputStream getWriter() {
        return writer;
    }

    public final DataOutputStream writer() {
        return writer;
    }

    /**
     * Closes whichever stream exists and only logs an IOException's message, so callers see no
     * IOException.
     */
    public final void close() {
        try {
            if (reader != null) {
                reader.close();
            }
            if (writer != null) {
                writer.close();
            }
        } catch (IOException e) {
            MathUtil.log(e.getMessage());
        }
    }

    public final void cleanup() {
        close();
    }
}
