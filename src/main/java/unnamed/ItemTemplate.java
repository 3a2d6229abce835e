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
	}

}
