/*
 * Three public ints. The constructor sets only second and third, so first starts at 0.
 */
package unnamed;

public final class IntTriple {

	public int first;
	public int second;
	public int third;

	public IntTriple(int second, int third) {
		this.second = second;
		this.third = third;
	}
}
