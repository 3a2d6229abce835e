/*
 * Parses a boss-appearance announcement in either of two phrasings into boss name, map name, that
 * map's index in GameConstants.mapNames and the local time of parsing, using its own replace and
 * split helpers.
 */
package unnamed;

import java.util.Vector;

public final class BossSpawnInfo {

    public String bossName;
    public String mapName;
    public int mapIndex;
    public long spawnTime;

    public BossSpawnInfo() {
    }

    /**
     * The prefix is removed and either phrase becomes "|"; e.g. "BOSS X appear at Y" becomes
     * "X|Y", giving name X and map Y. With fewer than two pieces every field keeps its default, so
     * mapIndex is 0 rather than -1.
     */
    public BossSpawnInfo(String message) {
        String[] parts;
        message = replace(message, "BOSS ", "");
        message = replace(message, " vừa xuất hiện tại ", "|");
        message = replace(message, " appear at ", "|");
        if ((parts = split(message, "|")).length >= 2) {
            this.bossName = parts[0].trim();
            this.mapName = parts[1].trim();
            this.mapIndex = indexOfMap(this.mapName);
            this.spawnTime = System.currentTimeMillis();
        }
    }

    /**
     * Exact, case-sensitive match on the first equal name; -1 when none matches.
     */
    private static int indexOfMap(String string) {
        for (int i = 0; i < GameConstants.mapNames.length; ++i) {
            if (!GameConstants.mapNames[i].equals(string)) {
                continue;
            }
            return i;
        }
        return -1;
    }

    /**
     * Replaces non-overlapping matches left to right, searching again after each replacement; a
     * null argument returns text unchanged.
     */
    private static String replace(String text, String target, String replacement) {
        if (text == null || target == null || replacement == null) {
            return text;
        }
        StringBuffer buffer = new StringBuffer();
        int start = 0;
        int found = text.indexOf(target);
        while (found != -1) {
            buffer.append(text.substring(start, found));
            buffer.append(replacement);
            start = found + target.length();
            found = text.indexOf(target, start);
        }
        buffer.append(text.substring(start));
        return buffer.toString();
    }

    /**
     * Cuts at each separator in turn and always adds the remainder, so "a|b|" yields "a", "b" and
     * "".
     */
    private static String[] split(String text, String separator) {
        Vector pieces = new Vector();
        int index;
        while ((index = text.indexOf(separator)) >= 0) {
            pieces.addElement(text.substring(0, index));
            text = text.substring(index + separator.length());
        }
        pieces.addElement(text);
        String[] result = new String[pieces.size()];
        for (int i = 0; i < pieces.size(); ++i) {
            result[i] = (String) pieces.elementAt(i);
        }
        return result;
    }
}
