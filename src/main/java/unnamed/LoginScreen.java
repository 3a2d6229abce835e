package unnamed;

import javax.microedition.lcdui.Canvas;

import main.Game;
import main.GameMidlet;

/**
 * The first screen: account and password, "remember" and login. The account is kept in the RMS
 * records "acc" and "pass" (the password only when remembered). Logging in opens the connection to
 * the server (Network.login); the server answers with the character list or a refusal.
 */
public final class LoginScreen extends Screen implements Updatable {

    private static final int LOGIN = 1;
    private static final int REMEMBER = 2;
    private static final int EXIT = 3;

    public Language accountField;
    public Language passwordField;
    public boolean savePassword;
    // the account of the last login, used again when the connection comes back
    private String account;
    private String password;
    private int boxX;
    private int boxY;
    /**
     * The box is the screen width less 10 pixels on each side, capped at 260. A 320-wide screen
     * gives 260, with boxX 30.
     */
    private int boxWidth = Game.screenWidth - 20;
    private int boxHeight = 150;
    private int selectedIndex;

    public LoginScreen() {
        if (boxWidth > 260) {
            boxWidth = 260;
        }
        boxX = (Game.screenWidth - boxWidth) / 2;
        // The box is centred vertically, then raised 20 pixels.
        boxY = (Game.screenHeight - boxHeight) / 2 - 20;
        accountField = new Language();
        accountField.text = Strings.accLabel;
        accountField.label = Strings.account;
        accountField.x = boxX + 10;
        accountField.y = boxY + 40;
        accountField.width = boxWidth - 20;
        accountField.height = Screen.rowHeight + 2;
        accountField.setFocus(0);
        passwordField = new Language();
        passwordField.text = Strings.passwordLabel;
        passwordField.label = Strings.passwordLabel;
        passwordField.masked = true;
        passwordField.x = boxX + 10;
        passwordField.y = accountField.y + 35;
        passwordField.width = boxWidth - 20;
        passwordField.height = Screen.rowHeight + 2;
        passwordField.setFocus(0);
        super.middleButton = new MenuButton(Strings.login, this, LOGIN, null);
        super.leftButton = new MenuButton(rememberCaption(), this, REMEMBER, null);
        super.rightButton = new MenuButton(Strings.exit, this, EXIT, null);
        // In touch mode the three buttons sit in a row 8 pixels under the box: left edge, centre,
        // right edge.
        if (Game.touchMode) {
            super.leftButton.x = boxX + 4;
            super.middleButton.x = (Game.screenWidth - super.middleButton.width) / 2;
            super.rightButton.x = boxX + boxWidth - super.rightButton.width - 4;
            super.leftButton.y = super.middleButton.y = super.rightButton.y = boxY + boxHeight + 8;
        }
        select(0);
    }

    /** Shows the login screen with the saved account; any open connection is closed. */
    public void show() {
        // Any open connection is closed before the stored account is shown.
        Network.getInstance().closeSession();
        String acc = DataStore.loadString("acc");
        String pass = DataStore.loadString("pass");
        if (acc != null && acc.length() > 0) {
            accountField.setText(acc);
        }
        // A stored, non-empty password means it was remembered, so the box is ticked. Otherwise
        // savePassword keeps its previous value.
        if (pass != null && pass.length() > 0) {
            passwordField.setText(pass);
            savePassword = true;
        }
        super.leftButton.caption = rememberCaption();
        Game.nextScreen = this;
        Game.menuScreen.active = false;
        Game.menuScreen.activeDialog = null;
        Game.setScreen(this);
        // The account field gets the focus when it is empty or the password is already filled;
        // otherwise the password field does.
        select(accountField.getText().length() == 0 || passwordField.getText().length() > 0 ? 0 : 1);
    }

    private String rememberCaption() {
        return (savePassword ? "[x] " : "[ ] ") + Strings.remember;
    }

    /**
     * Only the selected field is enabled, so only one takes typing and owns the focus button.
     */
    private void select(int index) {
        selectedIndex = index;
        accountField.enabled = index == 0;
        passwordField.enabled = index == 1;
        super.focusedButton = index == 0 ? accountField.focusButton : passwordField.focusButton;
    }

    /** Sends the login of the last account again (the connection came back and gave its key). */
    public void login() {
        // Nothing is sent until a LOGIN command has stored an account.
        if (account != null) {
            Network.getInstance().login(account, password);
        }
    }

    /** Keeps the account, and the password when it is remembered, in the RMS. */
    public void saveAccount() {
        DataStore.putString("acc", account != null ? account : accountField.getText());
        // When the password is not remembered, an empty string is stored over it; show treats an
        // empty value as none.
        DataStore.putString("pass", savePassword && password != null ? password : "");
    }

    public String getUsername() {
        return account != null ? account : accountField.getText();
    }

    public String getName() {
        return getUsername();
    }

    public void onCommand(int actionId, Object data) {
        switch (actionId) {
        case LOGIN:
            // The account is trimmed but the password is not, so spaces in a password count.
            String acc = accountField.getText().trim();
            String pass = passwordField.getText();
            if (acc.length() == 0) {
                select(0);
                Game.showMessage(Strings.missingUserText);
                return;
            }
            if (pass.length() == 0) {
                select(1);
                Game.showMessage(Strings.passwordMissing);
                return;
            }
            account = acc;
            password = pass;
            // The account is saved before connecting, so it is kept even when the login fails.
            saveAccount();
            Game.waitForServer();
            // connecting and waiting for the key take a while: not on the frame thread
            new Thread() {
                public void run() {
                    login();
                    // This is checked after login returns; the alert shows only when no connection
                    // stands.
                    if (!PacketConnection.getInstance().isConnected()) {
                        Game.alert(Strings.connectFailed);
                    }
                }
            }.start();
            break;
        case REMEMBER:
            savePassword = !savePassword;
            super.leftButton.caption = rememberCaption();
            break;
        case EXIT:
            GameMidlet.instance.exit();
            break;
        }
    }

    /** Up and down move between the two fields; other keys type into the selected one. */
    public void handleKey(int key) {
        int action = 0;
        // Only negative key codes are mapped to game actions. Digit keys such as 2 and 8 are
        // therefore typed, not read as up and down.
        if (key < 0) {
            action = Game.canvas.getGameAction(key);
        }
        if (action == Canvas.UP || action == Canvas.DOWN) {
            select(selectedIndex == 0 ? 1 : 0);
        } else if (action != Canvas.FIRE && key != -6 && key != -7) {
            if (selectedIndex == 0) {
                accountField.handleKey(key);
            } else {
                passwordField.handleKey(key);
            }
        }
        // Every key also reaches the base screen.
        super.handleKey(key);
    }

    public void update() {
        if (Game.keyCode >= 32) {
            // the key was typed into a field (handleKey): it fires no button
            Game.clearKeys();
        }
        // Tapping inside a field selects it; taps elsewhere keep the current selection.
        if (Game.pointerPressed) {
            if (Game.isPointerIn(accountField.x, accountField.y, accountField.width, accountField.height)) {
                select(0);
            } else if (Game.isPointerIn(passwordField.x, passwordField.y, passwordField.width,
                    passwordField.height)) {
                select(1);
            }
        }
        accountField.update();
        passwordField.update();
        super.update();
    }

    public void paint(GameGraphics g) {
        Game.beginFrame(g);
        Painter.drawPanel(g, boxX, boxY, boxWidth, boxHeight, -1, true);
        Fonts.normal.draw(g, Strings.login, Game.screenWidth / 2, boxY + 12, 2);
        accountField.draw(g);
        passwordField.draw(g);
        // The server name line is drawn only when one is set.
        if (GameMidlet.serverName != null) {
            Fonts.normal.draw(g, GameMidlet.serverName, Game.screenWidth / 2, boxY + boxHeight - 22, 2);
        }
        super.paint(g);
    }
}
