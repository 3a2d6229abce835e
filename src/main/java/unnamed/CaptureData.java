package unnamed;

/**
 * A holder of static packet tables. longLengthTypes is public and not final, so any caller can
 * replace or edit it.
 */
public final class CaptureData {

    /**
     * Packet types whose length takes three bytes instead of two: the large ones, a data record
     * (101) and a map (105).
     */
    public static byte[] longLengthTypes = new byte[] {
        101, 105
    };
}
