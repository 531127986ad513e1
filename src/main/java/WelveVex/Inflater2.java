package WelveVex;

/**
 * A streaming inflater for the deflate format. It decodes blocks into a 32 KB sliding window,
 * which callers drain with inflate.
 */
public class Inflater2 {
    protected static int[] LENGTH_BASE;
    protected static int[] LENGTH_EXTRA;
    protected static int[] DIST_BASE;
    protected static int[] DIST_EXTRA;

    static {
        // The sizes follow deflate: 29 length codes and 32 distance slots. Only 30 distance
        // entries are filled, and the last two stay 0.
        LENGTH_BASE = new int[29];
        LENGTH_EXTRA = new int[29];
        DIST_BASE = new int[32];
        DIST_EXTRA = new int[32];
    }
    
    // Current phase inside a Huffman-coded block.
    int blockPhase;

    // Temporarily stored codes.
    int extraBits = 0;
    int length = 0;
    int distance = 0;
    int storedLength = 0;

    // Decoder state, input bits and output window
    protected int state;
    protected InputBitBuffer input;
    private boolean lastBlock = false;
    protected SlidingWindow2 output;
    protected int totalIn, totalOut;

    private DynamicTreeReader dynamicDecoder;  // only for dynamic Huffman blocks
    private HuffmanTree literalCodes;
    private HuffmanTree distanceCodes;

    // Initialize the static tables used for huffman decoding.
    protected void initTables() {
        int indx = 0;
        // LENGTH_BASE
        LENGTH_BASE[indx++] = 3;
        LENGTH_BASE[indx++] = 4;
        LENGTH_BASE[indx++] = 5;
        LENGTH_BASE[indx++] = 6;
        LENGTH_BASE[indx++] = 7;
        LENGTH_BASE[indx++] = 8;
        LENGTH_BASE[indx++] = 9;
        LENGTH_BASE[indx++] = 10;
        LENGTH_BASE[indx++] = 11;
        LENGTH_BASE[indx++] = 13;
        LENGTH_BASE[indx++] = 15;
        LENGTH_BASE[indx++] = 17;
        LENGTH_BASE[indx++] = 19;
        LENGTH_BASE[indx++] = 23;
        LENGTH_BASE[indx++] = 27;
        LENGTH_BASE[indx++] = 31;
        LENGTH_BASE[indx++] = 35;
        LENGTH_BASE[indx++] = 43;
        LENGTH_BASE[indx++] = 51;
        LENGTH_BASE[indx++] = 59;
        LENGTH_BASE[indx++] = 67;
        LENGTH_BASE[indx++] = 83;
        LENGTH_BASE[indx++] = 99;
        LENGTH_BASE[indx++] = 115;
        LENGTH_BASE[indx++] = 131;
        LENGTH_BASE[indx++] = 163;
        LENGTH_BASE[indx++] = 195;
        LENGTH_BASE[indx++] = 227;
        LENGTH_BASE[indx++] = 258;

        // LENGTH_EXTRA
        indx = 0;
        LENGTH_EXTRA[indx++] = 0;
        LENGTH_EXTRA[indx++] = 0;
        LENGTH_EXTRA[indx++] = 0;
        LENGTH_EXTRA[indx++] = 0;
        LENGTH_EXTRA[indx++] = 0;
        LENGTH_EXTRA[indx++] = 0;
        LENGTH_EXTRA[indx++] = 0;
        LENGTH_EXTRA[indx++] = 0;
        LENGTH_EXTRA[indx++] = 1;
        LENGTH_EXTRA[indx++] = 1;
        LENGTH_EXTRA[indx++] = 1;
        LENGTH_EXTRA[indx++] = 1;
        LENGTH_EXTRA[indx++] = 2;
        LENGTH_EXTRA[indx++] = 2;
        LENGTH_EXTRA[indx++] = 2;
        LENGTH_EXTRA[indx++] = 2;
        LENGTH_EXTRA[indx++] = 3;
        LENGTH_EXTRA[indx++] = 3;
        LENGTH_EXTRA[indx++] = 3;
        LENGTH_EXTRA[indx++] = 3;
        LENGTH_EXTRA[indx++] = 4;
        LENGTH_EXTRA[indx++] = 4;
        LENGTH_EXTRA[indx++] = 4;
        LENGTH_EXTRA[indx++] = 4;
        LENGTH_EXTRA[indx++] = 5;
        LENGTH_EXTRA[indx++] = 5;
        LENGTH_EXTRA[indx++] = 5;
        LENGTH_EXTRA[indx++] = 5;
        LENGTH_EXTRA[indx++] = 0;

        // DIST_BASE
        indx = 0;
        // Distance code i gives DIST_BASE[i] plus DIST_EXTRA[i] extra bits. For example, code 4
        // gives 5 plus 1 bit, so 5 or 6.
        DIST_BASE[indx++] = 1;
        DIST_BASE[indx++] = 2;
        DIST_BASE[indx++] = 3;
        DIST_BASE[indx++] = 4;
        DIST_BASE[indx++] = 5;
        DIST_BASE[indx++] = 7;
        DIST_BASE[indx++] = 9;
        DIST_BASE[indx++] = 13;
        DIST_BASE[indx++] = 17;
        DIST_BASE[indx++] = 25;
        DIST_BASE[indx++] = 33;
        DIST_BASE[indx++] = 49;
        DIST_BASE[indx++] = 65;
        DIST_BASE[indx++] = 97;
        DIST_BASE[indx++] = 129;
        DIST_BASE[indx++] = 193;
        DIST_BASE[indx++] = 257;
        DIST_BASE[indx++] = 385;
        DIST_BASE[indx++] = 513;
        DIST_BASE[indx++] = 769;
        DIST_BASE[indx++] = 1025;
        DIST_BASE[indx++] = 1537;
        DIST_BASE[indx++] = 2049;
        DIST_BASE[indx++] = 3073;
        DIST_BASE[indx++] = 4097;
        DIST_BASE[indx++] = 6145;
        DIST_BASE[indx++] = 8193;
        DIST_BASE[indx++] = 12289;
        DIST_BASE[indx++] = 16385;
        DIST_BASE[indx++] = 24577;

        // DIST_EXTRA
        indx = 0;
        DIST_EXTRA[indx++] = 0;
        DIST_EXTRA[indx++] = 0;
        DIST_EXTRA[indx++] = 0;
        DIST_EXTRA[indx++] = 0;
        DIST_EXTRA[indx++] = 1;
        DIST_EXTRA[indx++] = 1;
        DIST_EXTRA[indx++] = 2;
        DIST_EXTRA[indx++] = 2;
        DIST_EXTRA[indx++] = 3;
        DIST_EXTRA[indx++] = 3;
        DIST_EXTRA[indx++] = 4;
        DIST_EXTRA[indx++] = 4;
        DIST_EXTRA[indx++] = 5;
        DIST_EXTRA[indx++] = 5;
        DIST_EXTRA[indx++] = 6;
        DIST_EXTRA[indx++] = 6;
        DIST_EXTRA[indx++] = 7;
        DIST_EXTRA[indx++] = 7;
        DIST_EXTRA[indx++] = 8;
        DIST_EXTRA[indx++] = 8;
        DIST_EXTRA[indx++] = 9;
        DIST_EXTRA[indx++] = 9;
        DIST_EXTRA[indx++] = 10;
        DIST_EXTRA[indx++] = 10;
        DIST_EXTRA[indx++] = 11;
        DIST_EXTRA[indx++] = 11;
        DIST_EXTRA[indx++] = 12;
        DIST_EXTRA[indx++] = 12;
        DIST_EXTRA[indx++] = 13;
        DIST_EXTRA[indx++] = 13;
    }

    public Inflater2() {
        initTables();
        totalIn = totalOut = 0;
        input = new InputBitBuffer();
        // 32768 bytes is the largest back-reference distance deflate allows, so the window must
        // hold at least that much.
        output = new SlidingWindow2(32768);
        state = 0;
    }

    /**
     * Returns true if the inflater has finished.
     */
    public boolean isFinished() {
        // Finished needs both the end state and a drained window; decoded bytes may still be
        // waiting after the last block.
        return state == 7 && output.getUsed() == 0;
    }

    /**
     * Returns the number of available bytes.
     */
    public int available() {
        return output.getUsed();
    }

    /**
     * Returns true, if one should call setInput on this inflater.
     */
    public boolean needsInput() {
        return input.needsInput();
    }

    /**
     * Decodes Huffman-coded symbols of the current block into the output window.
     * Phases: 10 literal/length code, 11 length extra bits, 12 distance code,
     * 13 distance extra bits and copy.
     *
     * @return false if more input is needed, true otherwise.
     */
    private boolean decodeHuffman() {
        int freeSpace = output.getFree();
        // 258 is the longest match, so each loop keeps room for one full copy before a symbol is
        // decoded.
        while (freeSpace >= 258) {
            int symbol;

            switch (blockPhase) {
                case 10:
                    // Symbols 0 to 255 are literal bytes. The loop stops at end of input (-1), end
                    // of block (256) or a length code.
                    while (((symbol = literalCodes.decodeSymbol(input)) & ~0xff) == 0) {
                        output.writeByte(symbol);
                        if (--freeSpace < 258)
                            return true;
                    }
                    if (symbol == -1)
                        return false;
                    if (symbol == 256) {
                        state = 0;
                        return true;
                    }

                    // Length symbols start at 257, so they are shifted to index 0.
                    length = LENGTH_BASE[symbol - 257];
                    extraBits = LENGTH_EXTRA[symbol - 257];
                    blockPhase = 11;
                    // fall through

                case 11:
                    if (extraBits > 0) {
                        // peekBits returns a negative value when too few bits are buffered.
                        // blockPhase stays the same so the next call resumes at this step.
                        int i = input.peekBits(extraBits);
                        if (i < 0)
                            return false;
                        length += i;
                        input.dropBits(extraBits);
                    }
                    blockPhase = 12;
                    // fall through

                case 12:
                    symbol = distanceCodes.decodeSymbol(input);
                    if (symbol == -1)
                        return false;

                    distance = DIST_BASE[symbol];
                    extraBits = DIST_EXTRA[symbol];

                    blockPhase = 13;
                    // fall through

                case 13:
                    // A match that does not fit returns early. blockPhase stays 13 with length
                    // kept, so the copy is retried after the window is drained.
                    if (length > freeSpace)
                        return true;
                    if (extraBits > 0) {
                        int i = input.peekBits(extraBits);
                        if (i < 0)
                            return false;

                        distance += i;
                        input.dropBits(extraBits);
                    }

                    output.copyMatch(length, distance);
                    freeSpace -= length;
                    blockPhase = 10;
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Decodes the next part of the deflate stream.
     * States: 0 block header, 1 and 2 stored block length, 3 stored data,
     * 6 dynamic tree header, 7 finished, 8 Huffman-coded data.
     *
     * @return false if more input is needed.
     * @throws SqlException if the data is invalid.
     */
    protected boolean decodeBlock() throws SqlException {
        try {
            switch (state) {
                case 0: {
                    // The previous block's final flag moves the decoder to state 7 before another
                    // header is read.
                    if (lastBlock) {
                        state = 7;
                        return false;
                    }

                    int symbol = input.getBits(3);
                    if (symbol == -1)
                        return false;
                    // The low bit is the last-block flag. The two bits above it give the block
                    // type: 0 stored, 1 fixed, 2 dynamic, 3 invalid.
                    lastBlock = (symbol & 1) == 1;
                    switch (symbol >> 1) {
                        case 0:
                            // Stored block: go to byte boundary
                            input.skipToByteBoundary();
                            state = 1;
                            return true;

                        case 1:
                            literalCodes = HuffmanTree.fixedLiteralTree();
                            distanceCodes = HuffmanTree.fixedDistanceTree();
                            blockPhase = 10;
                            state = 8;
                            return true;

                        case 2:
                            state = 6;
                            dynamicDecoder = new DynamicTreeReader();
                            return true;

                        default:
                            throw new SqlException(101,
                                    "Unknown block type.");
                    }
                }

                // This case falls through on purpose so both length fields are read in one call
                // when the input allows it.
                case 1: {
                    if ((storedLength = input.getBits(16)) == -1)
                        return false;
                    state = 2;
                }
                case 2: {
                    int nlen = input.getBits(16);
                    if (nlen == -1)
                        return false;
                    // A stored block's second length must be the one's complement of the first,
                    // for example 5 and 0xFFFA.
                    if (nlen != (storedLength ^ 0xffff)) {
                        throw new SqlException(101,
                                "Bad length.");
                    }
                    state = 3;
                    break;
                }
                case 3:
                    break;

                case 6:
                    if (!dynamicDecoder.decode(input))
                        return false;
                    literalCodes = dynamicDecoder.buildLiteralTree();
                    distanceCodes = dynamicDecoder.buildDistanceTree();

                    state = 8;
                    blockPhase = 10;
                    // fall through

                case 8:
                    return decodeHuffman();
                case 7:
                    return false;
                default:
                    throw new SqlException(199, "End of case statement!");
            }

            // Copy the stored (uncompressed) data
            int count = output.fillFrom(input, storedLength);
            storedLength -= count;
            if (0 == storedLength) {
                state = 0;
                return true;
            }
            return !input.needsInput();
        } catch (Exception ex) {
            throw new SqlException(101,
                    "Error decoding compressed data.");
        }
    }

    /**
     * Read the supplied data into an internal buffer/input pool.
     *
     * @param buf Buffer holding the compressed data.
     * @param off Offset of the first byte in buf.
     * @param len Number of bytes to add.
     * @throws SqlException if the input cannot be added.
     */
    public void setInput(byte[] buf, int off, int len) throws SqlException {
        input.setInput(buf, off, len);
        // totalIn counts the bytes given to the inflater, not the bytes it has used.
        totalIn += len;
    }

    /**
     * Inflate the (presumably) deflated data into the supplied buffer, starting at the
     * specified offset for the specified number of bytes.
     *
     * @param buf Buffer receiving the inflated data.
     * @param off Offset in buf to start writing at.
     * @param len Maximum number of bytes to write.
     * @return Number of inflated bytes, 0 if more input is required.
     * @throws SqlException Zero bytes asked for.
     */
    public int inflate(byte[] buf, int off, int len) throws SqlException {
        int count, bytesRead = 0;


        // A zero or negative length throws instead of returning 0, so 0 can mean only that more
        // input is needed.
        if (len <= 0)
            throw new SqlException(199, "Can't inflate <= 0 bytes of input!");

        do {
            // Try to inflate stuff...
            count = output.drainTo(buf, off, len);
            off += count;
            bytesRead += count;
            totalOut += count;
            len -= count;

            // All out? Keep decoding while the output window is empty.
            if (len == 0) {
                // After the buffer is full, decoding goes on until there is output or no progress,
                // so later calls find data waiting.
                while (output.getUsed() <= 0 && decodeBlock()) {
                }
                return bytesRead;
            }
        } while (decodeBlock() || output.getUsed() > 0);

        return bytesRead;
    }


    /**
     * Retrieves the amount of remaining input data. Returns the number of bytes.
     *
     * @return the available input.
     */
    public int getAvailableInput() {
        return input.getAvailableBytes();
    }

    /**
     * Retrieves the remaining input, for passing to another decoder.
     *
     * @return The remaining input.
     */
    public byte[] getRemainingBytes() {
        // The size is taken before skipToByteBoundary, which drops any partly read byte.
        byte[] b = new byte[input.getAvailableBytes()];
        input.skipToByteBoundary();
        input.copyBytes(b, 0, b.length);
        return b;
    }

    public byte[] getBytes(int _nbytes) {
        int i = _nbytes;
        // The count is capped at the bytes left, so it may return fewer bytes than asked for.
        if (i > getAvailableInput())
            i = getAvailableInput();
        byte[] b = new byte[i];
        input.skipToByteBoundary();
        input.copyBytes(b, 0, b.length);
        return b;
    }

    public void throwEarlyEnd() {
        // It is thrown without a declaration, which means SqlException is unchecked.
        throw new SqlException(150,
                "Deflated stream ends early.");
    }

}
