package unnamed;

/**
 * The help for new players: its lines go to the message box one after another.
 */
public final class Tutorial {

    private static final String[] LINES = {
            "Walk with the arrow keys, or tap the ground.",
            "Tap a monster to target it, then use a skill.",
            "Skills: keys 7 8 9 1 3, or q to p on a keyboard.",
            "Any other key opens the chat.",
            "Key a, or the chat word auto, opens the auto menu."
    };

    public void start() {
        // Clears both flags, so the help counts as not shown yet.
        MenuHelper.helpShown = false;
        MenuHelper.tutorialDone = false;
        // Every line is queued at once, in order.
        for (int i = 0; i < LINES.length; i++) {
            GameScreen.messageBox.show(LINES[i], 0);
        }
    }
}
