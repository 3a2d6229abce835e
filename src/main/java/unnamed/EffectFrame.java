package unnamed;

/**
 * One picture of an effect or a body part: the small image id (see BubbleRenderer) and where it
 * sits relative to the point it is drawn at.
 */
public final class EffectFrame {

    public short image;
    public int offsetX;
    public int offsetY;

    /**
     * Stores the values as given. image is a short, so ids stop at 32767.
     */
    public EffectFrame(short image, int offsetX, int offsetY) {
        this.image = image;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
