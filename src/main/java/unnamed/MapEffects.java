package unnamed;

/**
 * Keeps the map's own effects (GameConstants.mapEffects) running: one update per game frame.
 */
public final class MapEffects {

    private static MapEffects instance;

    public static MapEffects getInstance() {
        if (instance == null) {
            instance = new MapEffects();
        }
        return instance;
    }

    /**
     * size() is read on every pass, so effects added during an update still run in the same frame.
     */
    public final void update() {
        for (int i = 0; i < GameConstants.mapEffects.size(); i++) {
            Sprite effect = (Sprite) GameConstants.mapEffects.elementAt(i);
            // Null slots in the list are skipped.
            if (effect != null) {
                effect.update();
            }
        }
    }
}
