package unnamed;

/**
 * Keeps the map's own effects (GameConstants.mapEffects) running: one update per game frame.
 */
public final class Effect3 {

    private static Effect3 instance;

    public static Effect3 getInstance() {
        if (instance == null) {
            instance = new Effect3();
        }
        return instance;
    }

    public final void update() {
        for (int i = 0; i < GameConstants.mapEffects.size(); i++) {
            Sprite effect = (Sprite) GameConstants.mapEffects.elementAt(i);
            if (effect != null) {
                effect.update();
            }
        }
    }
}
