package unnamed;

/**
 * The two-sided bar at the top of the screen (GameScreen.bannerInfo): the left side fills with
 * current, the right side with secondary, both out of max. While flag is 0 the ticks under the
 * bar show filledLeft and filledRight of segments.
 */
public class ItemStore {

    public int flag;
    public int current;
    public int secondary;
    public int max;
    public int leftIcon;
    public int rightIcon;
    public String leftLabel;
    public String rightLabel;
    public int leftValue;
    public int rightValue;
    public int segments;
    public int filledLeft;
    public int filledRight;
}
