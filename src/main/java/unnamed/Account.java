package unnamed;

/**
 * The logged-in account.
 */
public class Account {

    private static Account instance;

    public static Account getInstance() {
        if (instance == null) {
            instance = new Account();
        }
        return instance;
    }

    /**
     * Ends the account's session with the server, so that the next login opens a new one.
     */
    public void reload() {
        Network.getInstance().closeSession();
    }
}
