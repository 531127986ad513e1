package WelveVex;

/**
 * ByteBlock - Holder for two byte segments and a count.
 */
class ByteBlock
{
    /**
     * The first data segment.
     */
    public byte[] first;

    /**
     * The second data segment.
     */
    public byte[] second;

    /**
     * The count belonging to the segments.
     */
    public int count;
}
