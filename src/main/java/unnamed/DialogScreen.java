/*
 * A full-screen message box. setText or setTextWithButtons wraps text to the box width and sizes
 * the box. paint draws it with centred lines and then the inherited buttons. update goes back a
 * screen once a timeout passes. onShow shows the waiting text with no buttons and arms a
 * five-second timeout.
 */
package unnamed;

import main.Game;

public final class DialogScreen extends Screen {
	private String[] lines;
	private int textHeight;
	private int margin = 35;
    public boolean showCursor;
    private long autoCloseTime = -1L;

    public DialogScreen() {
        // Side margin is 10 pixels up to width 176, 80 above width 320, and 35 otherwise.
        if (Game.screenWidth <= 176) {
            margin = 10;
        }
        if (Game.screenWidth > 320) {
            margin = 80;
        }
    }

    public void onShow() {
        setTextWithButtons(Strings.waitingText, null, null, null);
        Game.currentScreen = this;
        // This must follow setTextWithButtons, which resets the timer to -1.
        autoCloseTime = ImageLoader2.nowMillis() + 5000L;
    }

    public void onHide() {
        Game.currentScreen = this;
        autoCloseTime = -1L;
    }

    public void setText(String txt) {
        // The wrap width leaves out both margins plus 20 pixels. For example, width 240 gives 240
        // - 90 = 150.
        lines = Fonts.dialogFont.wrap(txt, Game.screenWidth - ((margin << 1) + 20));
        // Height stays 80 for up to four lines. Five or more lines set it to line count times line
        // height plus 20.
        textHeight = 80;
        if (lines.length >= 5) {
            textHeight = (lines.length * Fonts.dialogFont.lineHeight()) + 20;
        }
    }

    public void setTextWithButtons(String text, MenuButton left, MenuButton center, MenuButton right) {
        lines = Fonts.dialogFont.wrap(text, Game.screenWidth - ((margin << 1) + 20));
        leftButton = left;
        middleButton = center;
        rightButton = right;
        textHeight = 80;
        if (lines.length >= 5) {
            textHeight = (lines.length * Fonts.dialogFont.lineHeight()) + 20;
        }
        // In touch mode, buttons sit 50 pixels above the bottom: left starts 73 pixels left of
        // centre, right starts 5 pixels right of it, and the middle one starts 35 pixels left of
        // it.
        if (Game.touchMode) {
            if (left != null) {
                leftButton.x = (Game.screenWidth / 2) - 68 - 5;
                leftButton.y = Game.screenHeight - 50;
            }
            if (right != null) {
                rightButton.x = (Game.screenWidth / 2) + 5;
                rightButton.y = Game.screenHeight - 50;
            }
            if (center != null) {
                middleButton.x = (Game.screenWidth / 2) - 35;
                middleButton.y = Game.screenHeight - 50;
            }
        }
        showCursor = false;
        autoCloseTime = -1L;
    }

    public void paint(GameGraphics g) {
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        // The box sits 38 pixels above the bottom, with the text block centred vertically in it
        // and moved 2 pixels up.
        int boxY = ((Game.screenHeight - textHeight) - 38);
        int boxWidth = Game.screenWidth - (margin << 1);
        Metrics.drawBox(margin, boxY, boxWidth, textHeight, g);
        int textY = (boxY + ((textHeight - (lines.length * Fonts.dialogFont.lineHeight())) / 2)) - 2;
        // With the cursor shown, the text moves 8 pixels down and the icon is drawn 12 pixels
        // above the first line.
        if (showCursor) {
            textY += 8;
            Game.drawIcon(Game.centerX, textY - 12, g);
        }
        for (int i = 0; i < lines.length; i++) {
            Fonts.labelFont.draw(g, lines[i], Game.centerX, textY, 2);
            textY += Fonts.dialogFont.lineHeight();
        }
        super.paint(g);
    }

    public void update() {
        super.update();
        // -1 means no timeout.
        if (autoCloseTime != -1 && ImageLoader2.nowMillis() > autoCloseTime) {
            Game.goBack();
        }
    }
}
