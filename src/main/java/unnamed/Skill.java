package unnamed;

/**
 * A skill at one level: a learned skill of a character, or one level of a template
 * (ItemFilter.levels). template, info, data and skill all name its template.
 */
public final class Skill {

    /**
     * Copied from the template by setTemplate, and zero until a template is set.
     */
    public short id;
    public ItemFilter template;
    public ItemFilter info;
    public ItemFilter data;
    public ItemFilter skill;
    public ItemFilter definition;
    public int level;
    /**
     * Mp cost: flat, or percent of max mp when the template's costType is 1 (free when 2).
     * mpCost is the same value.
     */
    public long cost;
    public long mpCost;
    /**
     * Effect size (damage, heal ...) and the number the template's format shows.
     */
    public int amount;
    public int count;
    /**
     * Price to learn this level.
     */
    public long value;
    /**
     * Energy a cast takes (Player.cost holds the energy), and the items held that it needs.
     */
    public long energyCost;
    public int itemCount;
    public String title = "";
    /**
     * Milliseconds between casts, and when it was last cast (ImageLoader2.now()).
     */
    public long cooldown;
    public long lastUseTime;
    /**
     * Cast delay in milliseconds, and how long its effect lasts.
     */
    public int delay;
    public int duration;
    public double range;
    public int rangeX;
    public int rangeY;
    /**
     * Index into GameScreen.skills of its animation.
     */
    public int skillIndex;
    public int requiredLevel;
    public int requiredPoints;
    /**
     * Upgrade progress in tenths of a percent (0..1000).
     */
    public int progress;
    public int learnedCount;
    public boolean locked;
    public boolean busy;
    public boolean flashing;
    public boolean onCooldown;
    public boolean stale;
    /**
     * The requirement to learn this level and the upgrade running on it are the skill itself.
     */
    public Skill requirement = this;
    public Skill upgrade = this;

    public Skill() {
    }

    public Skill(ItemFilter template, int level) {
        setTemplate(template);
        this.level = level;
    }

    /**
     * Sets the template under all its names.
     */
    public final void setTemplate(ItemFilter t) {
        // A null t clears every name but leaves id and skillIndex as they were.
        template = info = data = skill = definition = t;
        if (t != null) {
            id = t.id;
            // the animations (GameScreen.skills, from NR_skill) are indexed by skill id
            skillIndex = id;
        }
    }

    /**
     * Sets the mp cost under both names.
     */
    public final void setCost(long mp) {
        cost = mpCost = mp;
    }

    /**
     * The mp a cast takes out of maxMp.
     */
    public final long getMpNeed(long maxMp) {
        // Free skills cost nothing, whatever cost holds.
        if (template != null && template.costType == 2) {
            return 0L;
        }
        // Multiplies before dividing and rounds down: cost 15 with maxMp 130 takes 15 * 130 / 100
        // = 19.
        if (template != null && template.costType == 1) {
            return cost * maxMp / 100L;
        }
        return cost;
    }

    /**
     * The seconds between casts, which the skill card shows on its calm line.
     */
    public final int getDurationSeconds() {
        // Whole seconds, rounded down: a cooldown of 2500 ms shows as 2.
        return (int) (cooldown / 1000L);
    }

    /**
     * The local player has the level and the points this level asks for.
     */
    public final boolean isMet() {
        Player me = Player.getInstance();
        // With no local player, the requirement counts as not met.
        return me != null && me.level >= requiredLevel && me.points >= requiredPoints;
    }

    /**
     * An upgrade has started and not finished.
     */
    public final boolean isRunning() {
        // Both ends are excluded: 0 has not started, and 1000 is finished.
        return progress > 0 && progress < 1000;
    }
}
