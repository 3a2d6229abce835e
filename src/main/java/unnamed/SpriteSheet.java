package unnamed;

/**
 * A part of a character's look (skin, hair, hat ...): its frames, indexed by the pose tables in
 * Player. GameScreen.effects holds one per part id.
 */
public final class SpriteSheet {

    // The sparkle frames drawn by ParticleEmitter, stacked vertically in one image.
    public static FrameStrip particleSheet = new FrameStrip(ImageLoader2.load("/e/particle.png"), 16, 16);

    /**
     * Indexed by the frame numbers of Player's pose tables.
     */
    public EffectFrame[] frames;

    /**
     * Every slot starts null until a frame is put there.
     */
    public SpriteSheet(int frameCount) {
        this.frames = new EffectFrame[frameCount];
    }
}
