package main;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

/**
 * Test support: starts the stand-in game server (stubs/) on a free port of 127.0.0.1 and the client
 * headless in MicroEmulator, once per test JVM (each test class runs in its own JVM), and hands keys
 * and taps to the canvas the way the emulator does.
 */
public final class Emu {

    public static int port;

    private Emu() {
    }

    /** Starts the stand-in server and the MIDlet, and waits for the first frames. */
    public static synchronized void boot() throws Exception {
        if (GameMidlet.instance != null) {
            return;
        }
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        final String[] args = {String.valueOf(port)};
        Thread server = new Thread(() -> {
            try {
                Class.forName("StubServer").getMethod("main", String[].class).invoke(null, (Object) args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        server.setDaemon(true);
        server.start();
        System.setProperty("server", "127.0.0.1");
        System.setProperty("port", String.valueOf(port));
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "main.GameMidlet"});
        final int start = Game.frameCount;
        waitUntil(() -> GameMidlet.instance != null && Game.frameCount > start + 2, 10000);
    }

    /** Waits until the condition holds, failing after ms milliseconds. */
    public static void waitUntil(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Lets the frame loop run the given number of frames. */
    public static void frames(int n) throws Exception {
        final int end = Game.frameCount + n;
        waitUntil(() -> Game.frameCount >= end, 10000);
    }

    /** Presses and releases a key, as the emulator's keypad does, and lets two frames run. */
    public static void key(int code) throws Exception {
        Game.getInstance().keyPressed(code);
        frames(1);
        Game.getInstance().keyReleased(code);
        frames(1);
    }

    /** Taps the screen at x, y and lets two frames run. */
    public static void tap(int x, int y) throws Exception {
        Game.getInstance().pointerPressed(x, y);
        frames(1);
        Game.getInstance().pointerReleased(x, y);
        frames(1);
    }
}
