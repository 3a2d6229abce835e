/*
 * Callback for name and value string events, plus a reset hook.
 */
package unnamed;

public interface Listener {

    void onEvent(String name, String value);

    void reset();
}
