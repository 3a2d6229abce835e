/*
 * Holds one level entry's stats, texts and icon path; kindName turns a kind code into its display
 * text.
 */
package unnamed;

public final class LevelInfo {

    public int id;
    public short level;
    public short parentId = -1;
    public short hp;
    public short cost;
    public String title;
    public byte kind;
    public String description;
    public int goldValue;
    public int count;
    public int cooldown;
    public int speed;
    public String iconPath;

    /**
     * Codes other than 0, 1 and 2 give an empty string.
     */
    public static String kindName(int kind) {
        if (kind == 0) {
            return Strings.KIND_0;
        }
        if (kind == 1) {
            return Strings.KIND_1;
        }
        if (kind == 2) {
            return Strings.KIND_2;
        }
        return "";
    }
}
