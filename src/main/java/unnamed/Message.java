/*
 * Public data holder for one message, with its text, timing and icon.
 */
package unnamed;

public final class Message {
    public long timestamp;
    public String text;
    public byte type;
    public byte iconType;
    public byte scope;
    public Animation icon;
    public byte status;
}
