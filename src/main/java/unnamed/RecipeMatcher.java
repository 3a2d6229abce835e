/*
 * Holds kind, amount and extra. findRecipe scans SoundSystem.recipes in order and returns the
 * first Portal whose pattern cells, joined by spaces, equal the key at recipeKeys[kind], or null
 * when none match.
 */
package unnamed;

public final class RecipeMatcher {

	public int kind;
	public int amount;
	public int extra;

	public RecipeMatcher(int kind, int amount, int extra) {
		this.kind = kind;
		this.amount = amount;
		this.extra = extra;
	}

	/**
	 * Finds the recipe whose pattern signature matches this matcher's kind.
	 */
	public final Portal findRecipe() {
		for (int i = 0; i < SoundSystem.recipes.size(); i++) {
			Portal recipe = (Portal) SoundSystem.recipes.elementAt(i);
			String key = SoundSystem.recipeKeys[kind];
			Painter pattern = recipe.pattern;
			// Cells 3, 0 and 7 build "3 0 7 ", which trim turns into "3 0 7" for the comparison.
			StringBuffer buffer = new StringBuffer();
			for (int j = 0; j < pattern.cells.length; j++) {
				buffer.append(pattern.cells[j]);
				buffer.append(" ");
			}
			if (key.equals(buffer.toString().trim())) {
				return recipe;
			}
		}
		return null;
	}
}
