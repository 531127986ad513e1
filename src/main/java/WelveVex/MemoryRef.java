package WelveVex;

/**
 * Reference to memory position. Holds buffer and current 
 * offset of reference. Operations are local to offset.  
 *
 */
class MemoryRef
{

    /**
     * Buffer of the memory reference.
     */
    public OffsetCharBuffer buffer;
    
    /**
     * Offset of the memory reference from the buffer start.
     */
    public int offset;

    /**
     * Creates memory reference on memory pointer
     */
    public MemoryRef(OffsetCharBuffer buffer, int offset)
    {
        this.buffer = buffer;
        this.offset = offset;
    }

    /**
     * Gets current memory reference offset
     */
    public int getOffset()
    {
        return offset;
    }

    /**
     * Sets the offset of the reference
     */
    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    /**
     * Shifts the reference position
     */
    public void advance(int delta)
    {
        // The offset is not bounds-checked. A negative delta moves the reference back.
        offset += delta;
    }

    public char currentChar()
    {
        return buffer.readChar(offset);
    }

    /**
     * Replaces current character
     */
    public void writeChar(char ch)
    {
        buffer.writeChar(offset, ch);
    }
    
    /**
     * Creates new memory ref with the same parameters
     */
    public MemoryRef copy()
    {
        return new MemoryRef(
            buffer,
            offset);
    }
    
    /**
     * Converts memory ref into pointer one
     */
    public static PageCursor toPageCursor(MemoryRef memoryRef)
    {
        // Unlike toRecordView, this conversion throws on a null reference.
        return new PageCursor(
            memoryRef.buffer,
            memoryRef.offset);
    }

    /**
     * Converts memory ref into record accessor one
     */
    public static RecordView toRecordView(MemoryRef memoryRef)
    {
        if (memoryRef == null)
            return null;

        return new RecordView(
            memoryRef.buffer,
            memoryRef.offset);
    }

    /**
     * Converter from memory ref into memory pointer
     */
    public static MemoryPointer toMemoryPointer(MemoryRef memoryRef)
    {
        // A null input throws here as well, because no null check is made.
        return new MemoryPointer(
            memoryRef.buffer, 
            memoryRef.offset);
    }
}
