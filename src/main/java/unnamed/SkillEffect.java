package unnamed;

/**
 * One effect of a skill as stored in NR_skill: a type byte and 13 shorts whose meaning depends on
 * the type.
 */
public final class SkillEffect {

    /**
     * Selects how value1 to value13 are read. Each short holds -32768 to 32767.
     */
    public byte type;
    public short value1;
    public short value2;
    public short value3;
    public short value4;
    public short value5;
    public short value6;
    public short value7;
    public short value8;
    public short value9;
    public short value10;
    public short value11;
    public short value12;
    public short value13;
}
