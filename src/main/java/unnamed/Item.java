/*
 * Holds one inventory item: its ItemTemplate, ItemEffect modifiers, prices, stats, slot and screen
 * bounds. describe builds the item's text from the template and modifiers, hasTimedEffect and
 * isSpecial classify it, and recalculateValue stores MenuScreen's upgrade cost in value.
 */
package unnamed;

public final class Item {

	public int itemId;
	public int quantity;
	public boolean flagged;
	public int nextDelay;
	public int maxDurability; 
	public int durability;
	public int weight;
	public int price;
	public int sellPrice;
	public int rarity;
	public int slot;
	public int stackSize;
	public boolean isStackable;
	public boolean isConsumable = false;
	public String description = "";
	public int value;
	public byte tier;
	public boolean isBound;
	public short iconIndex = -1;
	/**
	 * gridIndex, iconIndex and the bounds stay -1 until assigned; setBounds fills the bounds.
	 */
	public byte gridIndex = -1;
	public int minX=-1,minY=-1,maxX=-1,maxY=-1;
	public String label="";
	public ItemTemplate template;
	public ItemEffect[] modifiers;
	public ItemExtra extra;
	public boolean equipped;
	public int cooldown;
	public int duration;
	public long expiryTime;
	public int level;
	public int charges;
	/**
	 * Shop prices in gold and in gems, and an extra price in another currency with its icon.
	 */
	public int goldPrice;
	public int gemPrice;
	public int extraPrice;
	public short extraPriceIcon;
	/**
	 * The worn item's kind: its index into GameScreen.expTable2.
	 */
	public int typeId;
	/**
	 * What a currency item (the wallet) holds.
	 */
	public int amount;
	/**
	 * Trade state in the trade panel: -1 = not offered.
	 */
	public int tradeState = -1;
	public String ownerName = "";
	/**
	 * Stats the item gives, compared with the character's by Player.compareStats.
	 */
	public int attack;
	public int defense;
	public int health;
	public int speed;
	public boolean selected;
	public boolean highlighted;
	public boolean marked;
	public boolean isNew;

	public Item ()
	{
	}
	
	public final void recalculateValue() {
        this.value = MenuScreen.getUpgradeCost(this);
    }

    /**
     * Requires modifiers to be non-null; null entries are skipped, and any entry of effect type 87
     * counts.
     */
    public final boolean hasTimedEffect() {
        for (int i = 0; i < this.modifiers.length; ++i) {
        	final ItemEffect modifier = this.modifiers[i];
            if (modifier != null && modifier.type.typeId == 87) {
                return true;
            }
        }
        return false;
    }
    
    public final boolean isSpecial()
	{
		// Categories 0 to 5, 11, 23, 32 and 35 count as special.
		if( (template.category >= 0 && template.category < 6)
				|| template.category == 0x20 || template.category == 0x23
				|| template.category == 0xB || template.category == 0x17)
		{
			return true;
		}
		return false;
	}
    
    /**
     * Joins lines with newlines: the name, with the first type-72 modifier's value appended, e.g.
     * "Sword [+3]"; one line per other modifier; a durability line when the template's exceeds 1;
     * then the description. Every modifier entry must be non-null here.
     */
    public final String describe() {
		String value = this.template.name;
		if (modifiers != null) {
			for (int i = 0; i < modifiers.length; ++i) {
				if (modifiers[i].type.typeId == 72) {
					value = new StringBuffer().append(value).append(" [+").append(modifiers[i].value).append("]").toString();
					break;
				}
			}
		}
		if (modifiers != null) {
			for (int i = 0; i < modifiers.length; ++i) {
				// Templates starting with $ are flags: the text without the $ is added only for
				// value 0 or 1. Other modifiers use ItemEffect.describe, skipping empty text and
				// type 72, already shown after the name.
				if (modifiers[i].type.template.startsWith("$")) {
					String buff = TimeFormat.replace(modifiers[i].type.template, "$", "");
					if (modifiers[i].value == 1 || modifiers[i].value == 0) {
						value = new StringBuffer().append(value).append("\n").append(buff).toString();
					}
				} else {
					final String name = modifiers[i].describe();
					if (!name.equals("") && modifiers[i].type.typeId != 72) {
						value = new StringBuffer().append(value).append("\n").append(name).toString();
					}
				}
			}
		}
		if (template.durability > 1) {
			value = new StringBuffer().append(value).append("\n").append(Strings.durabilityLabel).append(": ").append(template.durability).toString();
		}
		value = new StringBuffer().append(value).append("\n").append(template.description).toString();
		return value;
	}
    
    /**
     * The last two arguments are stored as maxX and maxY unchanged, not added to x and y.
     */
    public final void setBounds(int x,int y, int w,int h)
	{
		minX = x;minY = y;
		maxX = w;maxY = h;
	}
}
