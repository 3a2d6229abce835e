package unnamed;

public final class ItemTemplate {
	public short id;
	public byte category;
	public byte grade;
	public String name;
	public String description;
	public short iconId;
	public short weight;
	public boolean stackable;
	public int durability;

	/**
	 * The name under the name the HUD uses.
	 */
	public String displayName;
	/**
	 * The item's type (category) under the names other screens use: 5 and 14 are special kinds,
	 * 6 is a bean (restores hp and mp).
	 */
	public int type;
	public int kind;
	/**
	 * The level a character needs to use it (shown when above 1).
	 */
	public int requiredLevel;
	/**
	 * The race that may use it (0, 1, 2), -1 for all.
	 */
	public int race = -1;
	/**
	 * Shop price in gold.
	 */
	public long price;

	/**
	 * Name and description are passed through Utils.normalizeText before being kept. Note that
	 * durability comes before iconId and weight in the parameter list.
	 */
	public ItemTemplate(short id, byte category, byte grade, String name, String description, int durability, short iconId, short weight, boolean stackable) {
		this.id = id;
		this.category = category;
		this.grade = grade;
		this.name = name;
		this.name = MathUtil.normalizeText(this.name);
		this.description = description;
		this.description = MathUtil.normalizeText(this.description);
		this.durability = durability;
		this.iconId = iconId;
		this.weight = weight;
		this.stackable = stackable;
		displayName = this.name;
		type = kind = category;
	}

}
