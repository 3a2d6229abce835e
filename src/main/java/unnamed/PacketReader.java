/*
 * A background loop that reads framed packets from a PacketConnection and hands them to its
 * listener. Each frame is a type byte, a length and a body. After the handshake packet (type -27)
 * sets the key, bytes pass through PacketConnection.decrypt. The loop stops when the connection
 * closes, when its input is replaced, or when reading throws. Then, if reconnect is set and the
 * stream is still this reader's, it notifies the listener and reconnects.
 */
package unnamed;

import java.io.IOException;

import main.Game;
import main.GameMidlet;

final class PacketReader implements Runnable {

    private PacketConnection connection;
    // the input of the socket this reader was started for
    private java.io.DataInputStream stream;

    PacketReader(PacketConnection connection) {
        this.connection = connection;
        stream = connection.input;
    }

    public final void run() {
        try {
            // Comparing against stream makes this reader stop once the connection has opened a
            // different input.
            while (connection.isConnected() && connection.input == stream) {
                byte typeKey = connection.input.readByte();
                // The type byte is decrypted only once the handshake has turned encryption on.
                final byte type = connection.encrypted ? PacketConnection.decrypt(connection, typeKey) : typeKey;
                PacketStream packet;
                int len;

                byte[] body;
                // listed types carry a three-byte length, all others a two-byte one
                boolean shortLength = true;
                for (int i = 0; i < CaptureData.longLengthTypes.length; i++) {
                	if (CaptureData.longLengthTypes[i] == type) {
                		shortLength = false;
                		break;
                	}
                }
                if(shortLength){
                	// Two-byte big-endian length. For example, bytes 0x01 0x2C give 300.
                	len = connection.encrypted ? ((PacketConnection.decrypt(connection,connection.input.readByte()) & 0xff) << 8) | (PacketConnection.decrypt(connection,connection.input.readByte()) & 0xff) : connection.input.readUnsignedShort();
                	body = new byte[len];
                	
                	int result = 0;
                	int totalRead = 0;
                	// Adds 5 to bytesRead for the header before the body is counted.
                	connection.bytesRead += 5;

                	// read may return fewer bytes than asked for, so it loops until len bytes
                	// arrive or read returns -1.
                	while(result != -1 && totalRead < len) {
                		result = connection.input.read(body, totalRead, len - totalRead);
                		if (result > 0) {
                			totalRead += result;
                			connection.bytesRead += result;

                			final int n = PacketConnection.getInstance().bytesRead + PacketConnection.getInstance().baseBytes ;
                			
                			// Total traffic in kilobytes with tenths from n % 1024 / 102. For
                			// example, 2560 bytes gives 2 and 512 / 102 = 5, so the text is
                			// "2.5Kb".
                			connection.receivedText = new StringBuffer().append(n / 1024).append('.').append(n % 1024 / 102).append("Kb").toString();
                		}
                	}
                	
                	
                	// The body is decrypted byte by byte in order, after the header bytes.
                	if (connection.encrypted) {
                		for (int i = 0; i < body.length; i++)
                			body[i] = PacketConnection.decrypt(connection, body[i]);
                	}

                	packet = new PacketStream(type, body);
                }else{

                	// Read Header
                	final int lenSub1 = PacketConnection.decrypt(connection, connection.input.readByte()) + 128;
                	final int lenSub2 = PacketConnection.decrypt(connection, connection.input.readByte()) + 128;
                	final int lenSub3 = PacketConnection.decrypt(connection, connection.input.readByte()) + 128;
                	// Three length bytes, each decrypted and raised by 128, are combined low byte
                	// first. For example, decrypted values -128, -127 and -128 give 0 + 256 + 0 =
                	// 256.
                	len = lenSub1 + (lenSub2 << 8) + (lenSub3 << 16);

                	// Read Body
                	body = new byte[len];
                	int result = 0;
                	int totalRead = 0;
                	connection.bytesRead += 5;

                	while(result != -1 && totalRead < len) {
                		result = connection.input.read(body, totalRead, len - totalRead);
                		if (result > 0) {
                			totalRead += result;
                			connection.bytesRead += result;

                			final int n = PacketConnection.getInstance().bytesRead + PacketConnection.getInstance().baseBytes ;
                			connection.receivedText = new StringBuffer().append(n / 1024).append('.').append(n % 1024 / 102).append("Kb").toString();
                		}
                	}

                	if (connection.encrypted) {
                		for (int i = 0; i < body.length; i++)
                			body[i] = PacketConnection.decrypt(connection, body[i]);
                	}

                	packet = new PacketStream(type, body);
                	
                }
                

                // Handler exceptions are printed and swallowed, so one failing packet does not end
                // the loop.
                try {
                    if (packet.type == -27)
                        handleHandshake(packet);
                    else
                        connection.listener.onPacket(packet);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
        // Reached after the loop ends or a read throws. Nothing more happens if reconnect is off
        // or the connection holds another stream, so an old reader cannot trigger a reconnect.
        if (!connection.reconnect || PacketConnection.getStream(connection) != stream)   return;
        
        if (connection.listener != null) {
            // More than 500 ms since the last send reports a timeout, otherwise a reconnect; both
            // pass autoLogin.
            if (System.currentTimeMillis() - connection.lastSendTime > 500L)
                connection.listener.onTimeout(connection.autoLogin);
            else
                connection.listener.onReconnect(connection.autoLogin);

        }
        if (PacketConnection.getStream(connection) != null)
        	PacketConnection.reconnect(connection);

    }
    /**
     * Reads a length byte and that many key bytes, then turns the key into running XORs. For
     * example, raw bytes 1, 2, 4 become 1, 3, 7. Setting encrypted makes every later byte go
     * through decrypt. If autoLogin is set and the server reports connected, the login is
     * repeated.
     */
    private void handleHandshake(PacketStream packet) throws IOException {    	
    	byte len = packet.getReader().readByte();
        connection.key = new byte[len];
        for (int i = 0; i < len; i++)
            connection.key[i] = packet.getReader().readByte();
        
        for (int i = 0; i < connection.key.length - 1; i++) {
        	connection.key[i + 1] = (byte) (connection.key[i] ^ connection.key[i + 1]);
        }
        connection.encrypted = true;
        GameMidlet.serverName = packet.getReader().readUTF();
		GameMidlet.serverId = packet.getReader().readInt();
		GameMidlet.connected = packet.getReader().readByte()!=0;
		System.out.println("is connectt 2= " + GameMidlet.connected);
		if (connection.autoLogin && GameMidlet.connected) {
			Game.loginAgain();
		}
        
        
    }
}
