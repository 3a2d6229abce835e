package unnamed;

/**
 * A clan, as the clan list rows, the clan header and the clan detail popup show it. The
 * player's own clan is Player.guild.
 */
public class ListEntry {

    /**
     * Every field is public and unchecked: each value is exactly what the code filling the entry
     * stored.
     */
    public short id;
    public String name;
    public String description;
    public String leader;
    public int level;
    public int points;
    /** Members, and the most members the clan can have. */
    public int current;
    public int max;
    public String status;
    public int code;
    public int extra;
    /** Age of the clan in seconds. */
    public long seconds;
    /** The clan's emblem, an id in ClanEmblem.items. */
    public short itemId;
}
