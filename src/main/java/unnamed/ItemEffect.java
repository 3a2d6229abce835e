/*
 * Pairs a value with its EffectType from GameScreen's statBars; types 22 and 23 become 6 and 7
 * with the value times 1000, and describe fills the template's "#".
 */
package unnamed;

public final class ItemEffect {
	
	public EffectType type;
	public int value;
	
	public ItemEffect() {}
	
	public ItemEffect(int typeId, int value) {
        if (typeId == 22){
            typeId = 6;
            value *= 1000;
        } else if (typeId == 23){
        	typeId = 7;
            value *= 1000;
        }
        this.value = value;
        this.type = GameScreen.getInstance().statBars[typeId];
    }
	
	public final String describe() {
		return TimeFormat.replace(type.template, "#", String.valueOf(value));
	}
	
}
