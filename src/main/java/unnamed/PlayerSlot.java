package unnamed;

import main.Game;

/**
 * One row of the clan message list: a chat message (type 0), a clan invitation (type 1) or a
 * request to answer (type 2). A row with choices shows one 40 px button per choice at its
 * right end; a row asking for beans has max != 0 and counts the beans given in current.
 */
public class PlayerSlot {

    /** The rows of the clan message list, newest first. */
    public static ItemList slots = new ItemList("slots");

    /**
     * 0 chat message, 1 clan invitation, 2 request to answer; id is read by type.
     */
    public int type;
    /** Clan id of an invitation, request id of a request. */
    public int id;
    /** Player who wrote the row. */
    public int ownerId;
    /** Player id the beans go to. */
    public int target;
    public String name;
    public String message;
    /** The message laid out in lines, made by update. */
    public String[] lines;
    /** Button captions, or null for a row without buttons. */
    public String[] choices;
    public int kind;
    public int cardId;
    /** 1 when the detail shows hp / maxHp. */
    public int mode;
    public int hp;
    public int maxHp;
    public int current;
    public int max;

    /**
     * Lays the message out in lines once, at the width of the detail popup.
     */
    public void update() {
        // Lays out only once: lines stays as it is after a later change to message, until lines is
        // set back to null.
        if (lines == null && message != null) {
            lines = Fonts.fontDetail.wrap(message, Game.screenWidth - 60);
        }
    }

    /**
     * Draws the row's text from its top left corner: the name (with the bean count when the row
     * asks for beans) and under it the first line of the message.
     */
    public void draw(GameGraphics g, int x, int y) {
        String title = name;
        // max 0 means the row asks for no beans, so the title stays the bare name.
        if (max != 0) {
            title = name + " " + current + "/" + max;
        }
        Fonts.fontAccent.drawString(g, title, x + 5, y, 0);
        if (lines != null && lines.length > 0) {
            // Only the first line shows in the row, 11 px under the name.
            Fonts.fontDetail.drawString(g, lines[0], x + 5, y + 11, 0);
        }
    }
}
