package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sound effects, played from /sound/&lt;name&gt;.wav through the MIDP media API. One effect plays
 * at a time: a new one stops the one before. A missing sound file is silent, like missing art.
 */
public final class SoundManager {

    // True while an effect is playing.
    public static boolean playing = false;

    /**
     * The one effect held, or null. Only playSound sets it, and stop clears it.
     */
    private static Player current;

    /**
     * Stops what is playing and turns the sound off (Settings.soundOn, which GameScreen.resetState
     * also clears).
     */
    public static void init() {
        stop();
        Settings.soundOn = false;
    }

    /** Turns the sound on: the options tab's sound row (MenuScreen.handleToolKey reads it). */
    public static void show() {
        Settings.soundOn = true;
    }

    private static void playSound(String name) {
        // Stopped first so two effects never overlap, even when the new file turns out to be
        // missing.
        stop();
        // The path is absolute from the class path root; the string literal only supplies a Class
        // to look it up from.
        InputStream stream = "".getClass().getResourceAsStream("/sound/" + name + ".wav");
        if (stream == null) {
            return;
        }
        try {
            current = Manager.createPlayer(stream, "audio/x-wav");
            // The player is realized and prefetched before start. Any exception leaves nothing
            // held and playing false.
            current.realize();
            current.prefetch();
            current.start();
            playing = true;
        } catch (Exception e) {
            current = null;
            playing = false;
        }
    }

    public static void stop() {
        if (current != null) {
            try {
                // A failing stop is ignored, so the player is still closed and dropped.
                current.stop();
            } catch (Exception e) {
            }
            current.close();
            current = null;
        }
        // Cleared even when nothing was held.
        playing = false;
    }

    /**
     * Only one effect is ever held, so this and stopCurrentSfx are the same as stop.
     */
    public static void stopAll() {
        stop();
    }

    public static void play() {
        playSound("hit");
    }

    public static void playDefault() {
        playSound("default");
    }

    public static void playClick() {
        playSound("click");
    }

    public static void playBackSfx() {
        playSound("back");
    }

    public static void playConfirmSfx() {
        playSound("confirm");
    }

    public static void playErrorSound() {
        playSound("error");
    }

    public static void playOpenSfx() {
        playSound("open");
    }

    public static void playSelectSfx() {
        playSound("select");
    }

    public static void stopCurrentSfx() {
        stop();
    }
}
