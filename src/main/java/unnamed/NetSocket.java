package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/** NetSocket – mở/đóng kết nối TCP tới server và cung cấp stream input/output (không phân tích gói). */
public final class NetSocket {

    /**
     * Stays null if opening fails. Every later method uses it without a check.
     */
    SocketConnection connection;

    /**
     * Xây dựng địa chỉ socket://host:port và mở kết nối.
     */
    public NetSocket(String host, int port) {
        try {
            connection = (SocketConnection) Connector.open(new StringBuffer("socket://").append(host).append(":")
                    .append(port).toString());
        } catch (IOException io) {
            // The failure is only printed, and the constructor still returns normally.
            io.printStackTrace();
        }
    }

    /** Đóng kết nối hiện tại. */
    public final void closeConnection() {
        // Close errors are printed and swallowed. The caller never learns of them.
        try {
            connection.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Mở DataOutputStream để gửi gói xuống server. */
    public final DataOutputStream openOutputStream() {
        // Returns null on IOException, so callers must check before writing.
        try {
            return connection.openDataOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Mở DataInputStream để đọc gói từ server. */
    public final DataInputStream openInputStream() {
        // Returns null on IOException, so callers must check before reading.
        try {
            return connection.openDataInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
