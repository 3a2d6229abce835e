package unnamed;

/**
 * A skill template: the skill's id, names, icon, cost rules and its levels. A blank one with only
 * kind set serves as a filter for Player.findSkill (kind = the wanted template id).
 */
public final class ItemFilter {

    public byte id;
    public byte skillId;
    /**
     * In a blank filter: the template id Player.findSkill looks for.
     */
    public byte kind;
    /**
     * The name under the names its callers use.
     */
    public String name = "";
    public String skillName = "";
    public String label = "";
    public String title = "";
    public String displayName = "";
    public short icon;
    public short iconId;
    /**
     * Description lines, and the text a level's count is put into (at '#').
     */
    public String[] lines = new String[0];
    public String format = "#";
    /**
     * 0 = flat mp cost, 1 = percent of max mp, 2 = free.
     */
    public int costType;
    /**
     * 1 = the amount is a percentage.
     */
    public int unitFlag;
    /**
     * 0 attack, 1 passive, 2 buff on self, 3 other support, 4 special.
     */
    public int type;
    /**
     * 2 = cast on players, 3 = not for auto attacks.
     */
    public int category;
    public int code;
    /**
     * Item needed to cast (0 = none).
     */
    public int itemType;
    public long cooldown;
    public boolean channeled;
    public int maxLevel;
    public Skill[] levels = new Skill[0];

    public ItemFilter() {
    }

    public ItemFilter(int id, String name, short icon) {
        // Ids are stored as bytes, so values over 127 wrap: 200 becomes -56.
        this.id = (byte) id;
        skillId = (byte) id;
        setName(name);
        // icon and iconId always hold the same value here.
        this.icon = iconId = icon;
    }

    public final void setName(String text) {
        // All five names share one string; set them through setName to keep them equal.
        name = skillName = label = title = displayName = text;
    }

    public final boolean isPassive() {
        return type == 1;
    }

    /**
     * Held while cast (the cast lasts while the key is down).
     */
    public final boolean isChanneled() {
        return channeled;
    }

    /**
     * The local player has learned this skill.
     */
    public final boolean isKnown() {
        Player me = Player.getInstance();
        // With no local player, no skill counts as known.
        return me != null && me.findSkill(this) != null;
    }

    /**
     * Offered in the pet menu: an active skill the local player can use (not passive).
     */
    public final boolean matches() {
        // Passive is tested first, so findSkill runs only for skills that are not passive.
        return !isPassive() && isKnown();
    }
}
