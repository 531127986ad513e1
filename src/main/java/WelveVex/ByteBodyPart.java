package WelveVex;

/**
 * ByteBodyPart - Collects the raw bytes of a value while it is parsed.
 * <p>
 * Input is run through an inner parser; every parsed slice of the input is
 * appended to the collected bytes, which can later be written out unchanged.
 * </p>
 *
 * @see BerDecoder
 * @see AsnOutput
 */
class ByteBodyPart extends BerDecoder {

    /**
     * Accumulated byte data from all parsed chunks.
     */
    byte[] data2 = null;

    /**
     * The inner parser the input is run through.
     */
    RdnSequence buffer = new RdnSequence();


    /**
     * Creates a new empty memory storage.
     */
    public ByteBodyPart() {
        // Default constructor
    }

    /**
     * Writes the complete stored byte value to the specified output.
     *
     * @param out The output to write the buffer to. Must not be null.
     * @throws ApiException if writing fails.
     */
    @Override
    public void writeTo(AsnOutput out) throws ApiException
    {
        // The collected bytes are the exact input slices, so the output repeats the input byte for
        // byte.
        if (data2 != null)
        {
            out.write(data2);
        }
        else
        {
            //  Nothing collected yet: let the inner parser write its value.
            buffer.writeTo(out);
        }		
    }


	@Override
	public int parse(byte[] value, int index) throws ApiException {

        // If the value is already complete, consume nothing.
        if (this.done)
        {
            // After completion, later input is left unconsumed by returning the same index.
            return index;
        }
		
        //  Track where in the current buffer we are (so we can
        //  extract the chunk).
        int previous = index;

        //  Then run the input through the inner parser.
        int size = buffer.parse(value, index);

        //  If current storage is empty, copy the parsed slice of the input.
        if (data2 == null)
        {
            // Copies the slice, so later changes to the caller's array do not affect the stored
            // bytes.
            data2 = StringUtil.copySlice(value, previous, size - previous);
        }
        else
        {
            //  Create a new array large enough for existing content + new input.
            byte[] temp = new byte[data2.length + (size - previous)];
            //  Copy existing content into the new array.
            PlatformUtils.copyBytes(data2, 0, temp, 0, data2.length);
            //  Add the new input.
            PlatformUtils.copyBytes(value, previous, temp, data2.length, size - previous);
            //  The chunk is now this new array.
            data2 = temp;
        }
        //  Mark if we have a complete value.
        done = buffer.done;
        // Returns the inner parser's end index so the caller continues after the consumed bytes.
        return size;
	}
}
