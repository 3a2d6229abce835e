package unnamed;

import main.Game;

/**
 * Lists the latest boss appearances from the chat (AutoHelper.recentBosses) at the left of the
 * screen: boss, map and minutes since it appeared.
 */
public final class ChatHelperLayer {

    /**
     * Lines start a third of the way down and step by the small font's height. Entries with no
     * boss name are skipped and leave no gap.
     */
    public static void drawChatList(GameGraphics g) {
        if (AutoHelper.recentBosses == null) {
            return;
        }
        int lineHeight = Fonts.fontSmall.lineHeight();
        int y = Game.screenHeight / 3;
        long now = System.currentTimeMillis();
        for (int i = 0; i < AutoHelper.recentBosses.size(); i++) {
            BossSpawnInfo boss = (BossSpawnInfo) AutoHelper.recentBosses.elementAt(i);
            if (boss.bossName == null) {
                continue;
            }
            // The age is in whole minutes, rounded down: 150000 ms gives 2. A null mapName prints
            // as "null".
            String line = new StringBuffer().append(boss.bossName).append(" - ").append(boss.mapName)
                    .append(" (").append((now - boss.spawnTime) / 60000L).append("')").toString();
            Fonts.fontSmall.drawString(g, line, 2, y, 0, Fonts.shadowColor);
            y += lineHeight;
        }
    }
}
