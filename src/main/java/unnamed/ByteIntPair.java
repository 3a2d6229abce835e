/*
 * Plain holder pairing one byte value with one int value.
 */
package unnamed;

public final class ByteIntPair {

	public byte byteValue;
	public int intValue;
}
