package unnamed;

public final class EffectType {
	/**
	 * Compared against fixed ids such as 72 and 87 in Item.
	 */
	public int typeId;
	public String template; // text template; "#" is replaced with the effect value

	public EffectType() {

	}

}
