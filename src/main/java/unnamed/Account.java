package unnamed;

/**
 * The logged-in account.
 */
public class Account {

    private static Account instance;

    /**
     * The account is made on the first call, and every caller shares that one object.
     */
    public static Account getInstance() {
        if (instance == null) {
            instance = new Account();
        }
        return instance;
    }

    /**
     * Called on logging out and on declining a flag. The account holds nothing to reload, and the
     * session is the login screen's to end (LoginScreen.show): a declined flag keeps the game
     * going.
     */
    public void reload() {
    }
}
