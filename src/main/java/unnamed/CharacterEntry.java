package unnamed;

/** CharacterEntry – bản ghi nhân vật (id/name/level/count/price/expireTime). */
public final class CharacterEntry {

    /**
     * level, count and price are shorts, so values are limited to -32768..32767.
     */
    public String name;
    public short level;
    public short count;
    public short price;
    public int id;
    public long expireTime;

    /**
     * Stores the arguments as given. expireTime is kept as a long with no conversion.
     */
    public CharacterEntry(int id, String name, short level, short count, short price, long expireTime) {
        this.id = id;
        this.name = name;
        this.level = level;
        this.count = count;
        this.price = price;
        this.expireTime = expireTime;
    }

}
