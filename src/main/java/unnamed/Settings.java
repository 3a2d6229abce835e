package unnamed;

import main.Game;

public class Settings {

    public static boolean autoPlay;
    /**
     * Set by SoundManager.show and cleared by SoundManager.init. It is static, so it lasts for the
     * whole run.
     */
    public static boolean soundOn;

    /**
     * The options row that leaves this account: asks first, since a guest account is lost. Yes
     * (10019) logs out to the login screen, no (10020) closes the dialog; the panel handles
     * both.
     */
    public static void open() {
        Game.confirm(Strings.switchAccountWarning, new MenuButton(Strings.yesLabel, Game.panel, 10019, null),
                new MenuButton(Strings.noLabel, Game.panel, 10020, null));
    }
}
