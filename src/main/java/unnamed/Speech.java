/*
 * One queued line of speech: a speech with secondsLeft 0 lasts duration update frames, otherwise
 * secondsLeft counts down once per wall-clock second.
 */
package unnamed;

public final class Speech {

    public int duration;
    public String text;
    public boolean fromPlayer;
    public Player owner;
    public int priority;
    public int secondsLeft;
    public boolean fading;
    public long lastSecondTime;
    public long currentTime;

    public Speech(String s) {
        duration = 70;
        text = s;
        duration = 20;
    }

    public Speech() {
    }
}
