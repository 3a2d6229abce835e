/*
 * Plain holder for a short width plus a byte count and level.
 */
package unnamed;

public final class PointData {

	public short width;
	public byte count;
	public byte level;
}
