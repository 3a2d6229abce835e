package unnamed;

import java.util.Vector;

public final class BossSpawnInfo {

    public String bossName;
    public String mapName;
    public int mapIndex;
    public long spawnTime;

    public BossSpawnInfo() {
    }

    public BossSpawnInfo(String string) {
        String[] string2;
        string = replace(string, "BOSS ", "");
        string = replace(string, " vừa xuất hiện tại ", "|");
        string = replace(string, " appear at ", "|");
        if ((string2 = split(string, "|")).length >= 2) {
            this.bossName = string2[0].trim();
            this.mapName = string2[1].trim();
            this.mapIndex = indexOfMap(this.mapName);
            this.spawnTime = System.currentTimeMillis();
        }
    }

    private static int indexOfMap(String string) {
        for (int i = 0; i < GameConstants.mapNames.length; ++i) {
            if (!GameConstants.mapNames[i].equals(string)) {
                continue;
            }
            return i;
        }
        return -1;
    }

    private static String replace(String string, String string2, String string3) {
        if (string == null || string2 == null || string3 == null) {
            return string;
        }
        StringBuffer stringBuffer = new StringBuffer();
        int n = 0;
        int n2 = string.indexOf(string2);
        while (n2 != -1) {
            stringBuffer.append(string.substring(n, n2));
            stringBuffer.append(string3);
            n = n2 + string2.length();
            n2 = string.indexOf(string2, n);
        }
        stringBuffer.append(string.substring(n));
        return stringBuffer.toString();
    }

    private static String[] split(String string, String string2) {
        Vector vector = new Vector();
        int n;
        while ((n = string.indexOf(string2)) >= 0) {
            vector.addElement(string.substring(0, n));
            string = string.substring(n + string2.length());
        }
        vector.addElement(string);
        String[] stringArray = new String[vector.size()];
        for (int i = 0; i < vector.size(); ++i) {
            stringArray[i] = (String) vector.elementAt(i);
        }
        return stringArray;
    }
}
