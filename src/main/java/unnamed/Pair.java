package unnamed;

/**
 * Plain holder for two ints, both starting at zero.
 */
public final class Pair {

	public int x;
	public int y;
}
