package WelveVex;

/**
 * Record accessor over a position in a shared char buffer. Like MemoryRef it holds the buffer and
 * the offset of the record; reads and writes through it go to the same buffer.
 */
class RecordView
{
    /**
     * Buffer the record lives in.
     */
    OffsetCharBuffer buffer;

    /**
     * Offset of the record in the buffer.
     */
    int offset;

    public RecordView(OffsetCharBuffer buffer, int offset)
    {
        this.buffer = buffer;
        this.offset = offset;
    }
}
