/*
 * Mutable holder for one short value, set by the constructor.
 */
package unnamed;

public final class ShortBox {

	public short value;

	public ShortBox(short value) {
		this.value = value;
	}
}
