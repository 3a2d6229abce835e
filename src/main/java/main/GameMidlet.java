package main;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.ImageLoader2;
import unnamed.PacketConnection;
import unnamed.TextLoader;

/**
 * The MIDlet. It keeps itself in instance so that the static setting helpers can read its
 * application properties.
 */
public class GameMidlet extends MIDlet {

    public static GameMidlet instance;
    // Written by the -27 handshake (PacketReader).
    public static String serverName;
    public static int serverId;
    public static boolean connected;

    private static final String DEFAULT_HOST = "127.0.0.1";
    private static final int DEFAULT_PORT = 14445;

    private Game game;

    public GameMidlet() {
        // Before this constructor runs, setting() can see only system properties.
        instance = this;
    }

    /**
     * The game server's host: the application property "server" (JAD/manifest), else the system
     * property "server", else 127.0.0.1.
     */
    public static String serverHost() {
        String host = setting("server");
        return host != null ? host : DEFAULT_HOST;
    }

    /** The game server's port: the property "port" as for serverHost, else 14445. */
    public static int serverPort() {
        String port = setting("port");
        if (port != null) {
            try {
                // A port that is not a number falls back to 14445, the same as no port at all.
                return Integer.parseInt(port);
            } catch (NumberFormatException e) {
            }
        }
        return DEFAULT_PORT;
    }

    private static String setting(String name) {
        String value = null;
        if (instance != null) {
            value = instance.getAppProperty(name);
        }
        // An empty application property counts as missing, so the system property is tried next.
        if (value == null || value.length() == 0) {
            value = System.getProperty(name);
        }
        if (value == null || value.length() == 0) {
            return null;
        }
        return value.trim();
    }

    /** Loads an image by path (a blank placeholder where there is none). */
    public static Image loadImage(String path) {
        return ImageLoader2.loadImage(path);
    }

    protected void startApp() {
        // startApp runs again after every pause. Only the first call loads the strings and builds
        // the game; later calls show the game again and unpause it.
        if (game == null) {
            TextLoader.loadStrings();
            game = new Game();
            Display.getDisplay(this).setCurrent(game);
            game.start();
            Game.loginScreen.show();
        } else {
            Display.getDisplay(this).setCurrent(game);
            Game.paused = false;
        }
    }

    protected void pauseApp() {
        Game.paused = true;
    }

    protected void destroyApp(boolean unconditional) {
        if (game != null) {
            game.stop();
        }
        // The connection is closed even when no game was ever built.
        PacketConnection.getInstance().close();
    }

    /** Leaves the program. */
    public void exit() {
        // The game is stopped and the connection closed before the platform is told that the
        // MIDlet is destroyed.
        destroyApp(true);
        notifyDestroyed();
    }

    /** Starts over from the login screen (which drops the connection). */
    public void restart() {
        Game.closeMenu();
        Game.loginScreen.show();
    }
}
