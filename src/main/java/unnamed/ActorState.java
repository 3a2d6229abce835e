/*
 * Per-actor display state: visibility, a linked mob or player, and an index into frameSet whose
 * width getFrameWidth reads.
 */
package unnamed;

public final class ActorState {

    public int index;

    public Mob mob;

    public Player player;

    public FrameSet frameSet;

    public boolean visible;

    public final int getFrameWidth() {
        return this.frameSet.frames[this.index].width;
    }
}
