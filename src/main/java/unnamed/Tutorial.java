package unnamed;

/**
 * The help for new players: its lines go to the message box one after another.
 */
public final class Tutorial {

    public void start() {
        MenuHelper.helpShown = false;
        MenuHelper.tutorialDone = false;
        for (int i = 0; i < Strings.helpLines.length; i++) {
            GameScreen.messageBox.show(Strings.helpLines[i], 0);
        }
    }
}
