/*
 * A form drawn over the game screen, with wrapped text, a user field, a password field, and back
 * and OK buttons. openLink shows the form and asks the platform to open a web page chosen by
 * Strings.platform. Up and down keys or a tap move the selection between the two fields. Once
 * applied, the selection decides which field takes key input and, outside touch mode, which button
 * has focus. Back, or OK with both fields filled, resets the game screen and drops the singleton,
 * so the next getInstance builds a fresh form.
 */
package unnamed;

import main.Game;
import main.GameMidlet;

public final class WebLinksMenu extends Screen implements Updatable {

    public static WebLinksMenu instance;
    private Language userBox;
    private Language passwordBox;
    private int boxX;
    private int boxY;
    /**
     * 20 pixels narrower than the screen; the constructor caps it at 320.
     */
    private int boxWidth = Game.screenWidth - 20;
    private int boxHeight;
    private String[] labels;
    private int selectedIndex;

    public WebLinksMenu() {
        if (boxWidth > 320) {
            boxWidth = 320;
        }
        labels = Fonts.wrapFont.wrap(Strings.linkText, boxWidth - 20);
        boxX = (Game.screenWidth - boxWidth) / 2;
        // Each wrapped line past the first moves the box up 20 pixels and makes it 20 taller, so
        // its bottom always stays 40 pixels above the screen bottom. For example, 3 lines give
        // boxY = height - 190 and boxHeight 150.
        boxY = Game.screenHeight - 150 - ((labels.length - 1) * 20);
        boxHeight = 110 + ((labels.length - 1) * 20);
        userBox = new Language();
        userBox.text = Strings.userLabel;
        userBox.x = boxX + 10;
        // The user field sits 35 pixels below the text start plus the extra line space, and the
        // password field 35 pixels below that.
        userBox.y = boxY + 35 + ((labels.length - 1) * 20);
        userBox.width = boxWidth - 20;
        userBox.height = Screen.rowHeight + 2;
        // In touch mode neither field starts enabled. Otherwise the user field takes keys first
        // and its focus button becomes the screen's.
        if (Game.touchMode) {
            userBox.enabled = false;
        } else {
            userBox.enabled = true;
        }
        userBox.setFocus(0);
        if (!Game.touchMode) {
            super.focusedButton = userBox.focusButton;
        }
        passwordBox = new Language();
        passwordBox.text = Strings.passwordLabel;
        passwordBox.x = boxX + 10;
        passwordBox.y = userBox.y + 35;
        passwordBox.width = boxWidth - 20;
        passwordBox.height = Screen.rowHeight + 2;
        passwordBox.enabled = false;
        passwordBox.setFocus(0);


        // Ids 1 and 2 route back and OK presses to onCommand.
        super.leftButton = new MenuButton(Strings.backButton, this, 1, null);
        super.rightButton = new MenuButton(Strings.okButton, this, 2, null);
        if (Game.touchMode) {
            super.rightButton.x = (Game.screenWidth / 2) + 18;
            super.leftButton.x = (Game.screenWidth / 2) - 85;
            // In touch mode both buttons sit 5 pixels under the box, around the screen centre.
            super.rightButton.y = super.leftButton.y = boxY + boxHeight + 5;
        }
    }

    public static WebLinksMenu getInstance() {
        if (instance == null) {
            instance = new WebLinksMenu();
        }
        return instance;
    }

    public void openLink() {
        // The form is shown before the page request, and request exceptions are only printed.
        // Platform values 0, 1 and 2 each open one page, and any other value opens none.
        selectedIndex = 0;
        // the form shows over the game while the page opens, for the account made there
        Game.setScreen(this);
        try {
            if (Strings.platform == 0) {
                GameMidlet.instance.platformRequest("http://home.example/");
            }
            if (Strings.platform == 2) {
                GameMidlet.instance.platformRequest("http://partner.example/");

            }
            if (Strings.platform != 1) {
                return;
            }

            GameMidlet.instance.platformRequest("http://portal.example/games-page-0.html");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void paint(GameGraphics g) {
        GameScreen.getInstance().render(g);
        Painter.drawPanel(g, boxX, boxY, boxWidth, boxHeight, -1, true);
        for (int i = 0; i < labels.length; ++i) {
            Fonts.wrapFont.draw(g, labels[i], Game.screenWidth / 2, (boxY + 15) + (i * 20), 2);
		}
		userBox.draw(g);
		passwordBox.draw(g);
		super.paint(g);
	}

    @Override
    public void releaseMenus() {
        // Advances the game screen and both fields whenever it is called.
        GameScreen.getInstance().update();
        userBox.update();
        passwordBox.update();
    }

    @Override
    public void handleKey(int key) {
        // Keys go to whichever field is enabled, the user field first, and then to the base
        // screen.
        if (userBox.enabled) {
            userBox.handleKey(key);
        } else if (passwordBox.enabled) {
            passwordBox.handleKey(key);
        }
        super.handleKey(key);
    }

    @Override
    public void update() {
        // Keys 2 and 8 move the selection. Up from 0 wraps to 1, and down stops at 1.
        if (Game.keys[2]) {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = 1;
            }
        } else if (Game.keys[8]) {
            selectedIndex++;
            if (selectedIndex > 1) {
                selectedIndex = 1;
            }
        }
        // Enabled flags and focus follow selectedIndex only in this branch, so a tap below takes
        // effect at the next up or down press.
        if (Game.keys[2] || Game.keys[8]) {
            Game.clearKeys();
            if (selectedIndex == 1) {
                userBox.enabled = false;
                passwordBox.enabled = true;
                if (!Game.touchMode) {
                    super.focusedButton = passwordBox.focusButton;
                }
            } else if (selectedIndex == 0) {
                userBox.enabled = true;
                passwordBox.enabled = false;
                if (!Game.touchMode) {
                    super.focusedButton = userBox.focusButton;
                }
            } else {
                userBox.enabled = false;
                passwordBox.enabled = false;
            }
        }
        if (Game.pointerPressed) {
            if (Game.isPointerIn(userBox.x, userBox.y, userBox.width, userBox.height)) {
                selectedIndex = 0;
            } else {
                if (Game.isPointerIn(passwordBox.x, passwordBox.y, passwordBox.width, passwordBox.height)) {
                    selectedIndex = 1;
                }
            }
        }
        super.update();
        // Keys are cleared again after the base update, so no key state outlives this update.
        Game.clearKeys();
    }

    @Override
    public void onCommand(int actionId, Object data) {
        if (actionId == 1) {
            GameScreen.instance.resetState();
            instance = null;
        }
        if (actionId == 2) {
            // A null or empty field shows its message and leaves the form open; login runs only
            // with both fields filled.
            if (userBox.getText() == null || userBox.getText().equals("")) {
                Game.showMessage(Strings.missingUserText);
                return;
            }
            if (passwordBox.getText() == null || passwordBox.getText().equals("")) {
                Game.showMessage(Strings.missingPasswordText);
                return;
            }
            Network.getInstance().login(userBox.getText(), passwordBox.getText());
            GameScreen.instance.resetState();
            instance = null;
            return;
        }
    }
}
