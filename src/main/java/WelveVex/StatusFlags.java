package WelveVex;

/**
 * A flag set describing the status of a connection object.
 */
public class StatusFlags extends BaseFlags {

    /**
     * A public mutable static; any change applies to every user.
     */
    public static int DEFAULT_LIMIT = 0xFE;
    private short flags;
    private short extFlags;

    /**
     * Updates the values of this set.
     */
    public int setFlags(short originalFlags, short newExtFlags) {

        flags = originalFlags;
        extFlags = newExtFlags;
        return 0;
    }

    public short getFlags() {
        return flags;
    }

    public short getExtFlags() {
        return extFlags;
    }

    public boolean hasFlag(short flag) {
        // Only the extended flags are tested. The result is a signed comparison, so a flag mask
        // whose high bit 0x8000 is set gives a negative short and never reports true.
        return (extFlags & flag) > 0;
    }


    //---------------------------------------------------------------------------
}
