package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import main.GameMidlet;

/**
 * The connection to the game server: opens the socket, runs PacketReader on its own thread and
 * writes frames. A frame is the type byte, the length (two bytes, or three for the types in
 * CaptureData.longLengthTypes) and the body. Once the -27 handshake has given the key, every byte
 * is XORed with the chained key, one key byte after the other, in each direction on its own.
 */
public final class PacketConnection {

    private static PacketConnection instance;

    private NetSocket socket;
    DataInputStream input;
    private DataOutputStream output;
    private volatile boolean connected;
    volatile boolean encrypted;
    byte[] key;
    private int readIndex;
    private int writeIndex;
    // bytes read on this socket, and on the sockets before it
    int bytesRead;
    int baseBytes;
    String receivedText = "0.0Kb";
    PacketListener listener;
    // true while the connection should stay open; close() clears it
    boolean reconnect;
    // when the last frame was sent or the socket opened
    long lastSendTime;
    // true once the account has logged in: the handshake of a new socket logs in again
    boolean autoLogin;

    public static PacketConnection getInstance() {
        if (instance == null) {
            instance = new PacketConnection();
        }
        return instance;
    }

    public final boolean isConnected() {
        return connected;
    }

    /**
     * Opens the socket to the server set for this machine and starts the reader. Does nothing
     * while a connection is open. If the server cannot be reached, isConnected stays false.
     */
    public final synchronized void connect() {
        if (connected) {
            return;
        }
        socket = new NetSocket(GameMidlet.serverHost(), GameMidlet.serverPort());
        // An unreachable server leaves socket null and connected false.
        if (socket.connection == null) {
            socket = null;
            return;
        }
        input = socket.openInputStream();
        output = socket.openOutputStream();
        encrypted = false;
        key = null;
        readIndex = 0;
        writeIndex = 0;
        // The closed socket's count moves into baseBytes before the count restarts.
        baseBytes += bytesRead;
        bytesRead = 0;
        lastSendTime = System.currentTimeMillis();
        connected = true;
        reconnect = true;
        new Thread(new PacketReader(this)).start();
    }

    /** Closes the connection on purpose: the reader stops and no reconnect follows. */
    public final synchronized void close() {
        reconnect = false;
        // a login of another account follows: its handshake must not log in the old one again
        autoLogin = false;
        shutdown();
    }

    private void shutdown() {
        connected = false;
        encrypted = false;
        if (socket != null) {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket.closeConnection();
        }
        socket = null;
        input = null;
        output = null;
    }

    /** The input of the socket that the reader used, or null once it was closed on purpose. */
    static DataInputStream getStream(PacketConnection c) {
        return c.input;
    }

    /** Drops the broken socket and opens a new one; the handshake then logs in again when autoLogin. */
    static void reconnect(PacketConnection c) {
        // shutdown runs under the lock, then connect takes the lock itself to open the new socket.
        synchronized (c) {
            c.shutdown();
        }
        c.connect();
    }

    static byte decrypt(PacketConnection c, byte b) {
        if (c.key == null) {
            return b;
        }
        // The index wraps at the key length: with a 4-byte key, bytes use key[0] to key[3], then
        // key[0] again. Reading and writing keep separate indexes.
        int i = c.readIndex++;
        if (c.readIndex >= c.key.length) {
            c.readIndex %= c.key.length;
        }
        return (byte) (c.key[i] ^ b);
    }

    private static byte encrypt(PacketConnection c, byte b) {
        if (c.key == null) {
            return b;
        }
        int i = c.writeIndex++;
        if (c.writeIndex >= c.key.length) {
            c.writeIndex %= c.key.length;
        }
        return (byte) (c.key[i] ^ b);
    }

    /**
     * Writes the packet as one frame. Before the handshake has given the key, waits for it up to
     * three seconds, so the first request already goes out with the key applied.
     */
    public final void send(PacketStream packet) {
        // 150 waits of 20 ms make the three seconds. If the key has not come by then, the frame
        // goes out plain, since encrypt returns bytes unchanged while key is null.
        for (int i = 0; i < 150 && connected && !encrypted; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
        if (!connected) {
            return;
        }
        byte[] body = packet.toBytes();
        // One lock over the whole frame keeps frames from different threads from interleaving, and
        // keeps writeIndex in step with the bytes written.
        synchronized (this) {
            try {
                boolean longLength = false;
                for (int i = 0; i < CaptureData.longLengthTypes.length; i++) {
                    if (CaptureData.longLengthTypes[i] == packet.type) {
                        longLength = true;
                    }
                }
                output.writeByte(encrypt(this, packet.type));
                if (longLength) {
                    // Each of the three length bytes is stored minus 128, low byte first. A
                    // 300-byte body gives -84, -127, -128.
                    output.writeByte(encrypt(this, (byte) ((body.length & 0xff) - 128)));
                    output.writeByte(encrypt(this, (byte) (((body.length >> 8) & 0xff) - 128)));
                    output.writeByte(encrypt(this, (byte) (((body.length >> 16) & 0xff) - 128)));
                } else {
                    // Two bytes, high byte first, so a body of another type must stay under 65536
                    // bytes.
                    output.writeByte(encrypt(this, (byte) (body.length >> 8)));
                    output.writeByte(encrypt(this, (byte) body.length));
                }
                for (int i = 0; i < body.length; i++) {
                    // The body array is XORed in place.
                    body[i] = encrypt(this, body[i]);
                }
                output.write(body);
                output.flush();
                lastSendTime = System.currentTimeMillis();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final void sendData(PacketStream packet) {
        send(packet);
    }

    public final void sendMessage(PacketStream packet) {
        send(packet);
    }
}
