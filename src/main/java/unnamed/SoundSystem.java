package unnamed;

/**
 * The route recipes that RecipeMatcher searches, and the pattern key of each recipe kind.
 */
public class SoundSystem {

    /**
     * A named list, created once when the class loads.
     */
    public static ItemList recipes = new ItemList("recipes");
    /**
     * Null until assigned.
     */
    public static String[] recipeKeys;
}
