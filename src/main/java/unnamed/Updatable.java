package unnamed;

/**
 * Receives the command of a MenuButton: the button's action id and its data.
 */
public interface Updatable {

    /**
     * actionId is the button's action id. data may be null, as Settings.open passes.
     */
    void onCommand(int actionId, Object data);
}
