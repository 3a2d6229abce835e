package unnamed;

/**
 * What a confirm dialog's yes button carries to MenuScreen.handleCommand: the kind of move and
 * the slot it acts on (3003), and for an item move (2004) also the source.
 */
public class EventDetail {

    /**
     * kind and source are bytes, limited to -128..127.
     */
    public byte kind;
    public byte source;
    public short slot;
}
