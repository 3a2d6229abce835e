package unnamed;

/** CharacterEntry – bản ghi nhân vật (id/name/head/body/leg/level). */
public final class CharacterEntry {

    /**
     * head, body and leg are shorts, so values are limited to -32768..32767.
     */
    public String name;
    public short head;
    public short body;
    public short leg;
    public int id;
    public long level;

    /**
     * Stores the arguments as given. level is kept as a long with no conversion.
     */
    public CharacterEntry(int id, String name, short head, short body, short leg, long level) {
        // No argument is checked: a null name, negative part values or a negative level are stored
        // as given.
        this.id = id;
        this.name = name;
        this.head = head;
        this.body = body;
        this.leg = leg;
        this.level = level;
    }

}
