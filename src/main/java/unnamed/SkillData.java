package unnamed;

/**
 * A skill's animation as loaded from NR_skill by GameScreen.loadSkills: its id, its reach in
 * pixels and the effects played on the caster and on the target.
 */
public final class SkillData {

    /**
     * Matches Skill.skillIndex, which setTemplate takes from the skill id.
     */
    public short id;
    public int range;
    public SkillEffect[] effects;
    public SkillEffect[] secondaryEffects;
}
