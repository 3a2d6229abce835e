/*
 * One animation frame: parallel arrays of point offsets and their region bytes.
 */
package unnamed;

public final class Frame {

    public short[] xs;

    public short[] ys;

    public byte[] regionIndices;
}
