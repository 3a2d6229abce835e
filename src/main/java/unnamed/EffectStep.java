package unnamed;

/**
 * One step of a FrameSet: the effect to show and its frame range.
 */
public final class EffectStep {

    public short effectId;
    /**
     * Frame bounds are bytes, so they cannot go past 127.
     */
    public byte startFrame;
    public byte endFrame;
    public int width;
}
