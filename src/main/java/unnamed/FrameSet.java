/*
 * Holds the EffectStep array that ActorState indexes to read frame widths.
 */
package unnamed;

public final class FrameSet {

    public EffectStep[] frames;

}
