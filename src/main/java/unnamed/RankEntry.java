package unnamed;

/**
 * A row of the ranking list (MenuScreen.inviteList): the player's id, name and look (an icon,
 * or an effect sprite when itemId is -1), the row's two texts, and what the detail popup
 * shows.
 */
public class RankEntry {

    public int id;
    public String name;
    /**
     * -1 means the look is an effect sprite, not an icon.
     */
    public int itemId;
    public int spriteIndex;
    public String levelText;
    public String valueText;
    public int rank;
    public String title;
    public String description;
    public int primaryValue;
    public int secondaryValue;
    public int extraValue;
}
