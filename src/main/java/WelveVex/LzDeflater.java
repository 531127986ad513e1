package WelveVex;

/**
 * This class implements compressing data using the deflate algorithm.  
 */
class LzDeflater extends DecodingInputStream
{
    /**
     * Chain search limits for levels 1 to 6, set in the constructor.
     */
    private int[] maxChainLengths = new int[6];

    /**
     * The current compression encoder
     */
    DeflateEncoder encoder;

    /**
     * The maximum number of hash chain entries searched for a match.
     */
    int maxChainLength = 80;

    /**
     * The maximum match length searched for.
     */
    int matchLimit;

    /**
     * The number of entries in the hash table.
     */
    public static int HASH_SIZE = 1 << 14;

    /**
     * The hash table
     */
    short[] hashHead;

    /**
     * Stores the position of the previous string with the same hash value.
     */
    short[] hashPrev;

    /**
     * The length of best match
     */
    int matchLength;

    /**
     * The start position of the best match
     */
    int matchStart;

    /**
     * Called from the subclasses to set the compression level.  If level is less than one, the level will be set
     * to one; if it is more than six, it will be set to six.
     * @param level
     */
    public void setLevel(int level)
    {
        // Ensure lower limit
        if (level < 1)
            level = 1;

        // Ensure upper limit
        if (level > 6)
            level = 6;

        // Set the maximum chain length associated with this level
        maxChainLength = maxChainLengths[level - 1];
    }

    /**
     * Compute the hash value of the three bytes starting at a position.
     * @param c0
     * @param c1
     * @param c2
     * @return the hash table index
     */
    private int hash(int c0, int c1, int c2)
    {
        // A three byte hash masked to 14 bits.
        return (c0 << 6 ^ c1 << 3 ^ c2) & 0x3FFF;
    }

    /**
     * Insert string s at the given position in the hash table.
     * @param c0
     * @param c1
     * @param c2
     * @param curPos
     */
    private void insertString(int c0, int c1, int c2, int curPos)
    {
        int hash = (c0 << 6 ^ c1 << 3 ^ c2) & 0x3FFF;
        short match = hashHead[hash];
        hashHead[hash] = (short) curPos;
        // Chains back to the previous position with the same hash.
        hashPrev[curPos] = match;
    }

    /**
     * Slide window by given number of bytes
     * @param moveAmt
     */
    private void slideWindow(int moveAmt)
    {
        // Prune hash table
        for (int idx = 0; idx < HASH_SIZE; idx++)
        {
            // Masked so positions up to 65534 read as unsigned.
            int match = hashHead[idx] & 0xFFFF;
            if (match == 0xFFFF)
                continue;

            // Positions behind the slide no longer exist in the window and are dropped.
            if (match < moveAmt)
            {
                hashHead[idx] = (short) - 1;
            }
            else
            {
                hashHead[idx] -= moveAmt;
            }
        }

        // Prune hash previous
        for (int curPos = moveAmt; curPos < scratchPos; curPos++)
        {
            int match = hashPrev[curPos] & 0xFFFF;
            if (match != 0xFFFF && match >= moveAmt)
                hashPrev[curPos - moveAmt] = (short) (match - moveAmt);
            else
                hashPrev[curPos - moveAmt] = (short) - 1;
        }
    }

    /**
     * Construct the deflater
     */
    public LzDeflater()
    {
        maxChainLengths[0] = 6;
        maxChainLengths[1] = 20;
        maxChainLengths[2] = 45;
        maxChainLengths[3] = 80;
        maxChainLengths[4] = 200;
        maxChainLengths[5] = 1000;

        encoder = new DeflateEncoder();
        codec = new BitWriter();

        this.state = 0;
        totalRead = 0;
        // 65535 bytes of window; positions must fit an unsigned short with 0xFFFF kept free as
        // empty.
        scratch = new byte[65535];
        scratchPos = 0;
        scratchLen = 0;

        // Initialize the records. 
        hashHead = new short[HASH_SIZE];
        for (int i = 0; i < HASH_SIZE; i++)
            hashHead[i] = (short) - 1;
        hashPrev = new short[65535];
        for (int i = 0; i < 65535; i++)
            hashPrev[i] = (short) - 1;

        // reset clears the tables again, so the loops above are repeated there.
        reset();
    }

    /**
     * Restart the compression stream, clearing the encoder and the hash tables.
     */
    @Override
    public void reset()
    {
        super.reset();

        encoder.reset();

        for (int i = 0; i < HASH_SIZE; i++)
            hashHead[i] = (short) - 1;
        for (int i = 0; i < 65535; i++)
            hashPrev[i] = (short) - 1;
    }

    /**
     * Process the dictionary to find the longest match for the string starting at scratchPos plus the given advance
     * @param hash
     * @param advance
     */
    private void longestMatch(int hash, int advance)
    {
        // Set max chain length
        int chainLength = maxChainLength;

        // Set current match
        int curMatch = hashHead[hash] & 0xFFFF;

        // Set limit
        int limit = scratchPos + advance - 32768;

        // Scan the hash chain for the longest match
        while (curMatch != 0xFFFF && curMatch >= limit && chainLength-- > 0)
        {
            // Only compare candidates that can beat the current best match
            if (scratch[curMatch + matchLength] == scratch[scratchPos + advance + matchLength])
            {
                int len;

                // Find the length of the current match
                for (len = 0; len < matchLimit && scratch[curMatch + len] == scratch[scratchPos + advance + len]; len++)
                {
                }

                // If this is longer than the longest match found, then mark it as the longest match
                if (len > matchLength)
                {
                    matchLength = len;
                    matchStart = curMatch;

                    // If this is the biggest match possible, then we're done
                    if (len == matchLimit)
                        return;
                }
            }

            // Cut the chain when the search limit is reached
            if (--chainLength == 0)
            {
                // Cuts the chain so later searches stop at this point.
                hashPrev[curMatch] = (short) - 1;
                return;
            }

            curMatch = hashPrev[curMatch] & 0xFFFF;
        }
    }

    /**
     * Compress the buffered bytes with lazy matching.
     * @param moreInput if true, stop at the lookahead limit; otherwise also compress the remaining bytes
     * @return true if the encoder is full or the remaining bytes were compressed
     */
    private boolean deflateLazy(boolean moreInput)
    {
        int searchDist = 0;
        // Keeps 259 bytes of lookahead so a 258 byte match plus the lazy step stay in the buffer.
        int lookahead = scratchLen - 257 - 2;

        // Set match limit
        matchLimit = 258;

        while (scratchPos < lookahead)
        {
            // Update the hash
            int hash = hash(scratch[scratchPos], scratch[scratchPos + 1], scratch[scratchPos + 2]);
            matchLength = 0;

            // Search for the longest match, from this position
            if (hashHead[hash] != -1)
                longestMatch(hash, searchDist);

            boolean full;

            // If this is a worthwhile match, invest in second lookahead
            if (matchLength > 2)
            {
                // Get the prior match length
                int prevLen = matchLength;

                // Do lazy look ahead
                int nextHash = hash(scratch[scratchPos + 1], scratch[scratchPos + 2], scratch[scratchPos + 3]);

                // Find the longest match for the next bytes
                if (hashHead[nextHash] != -1)
                {
                    longestMatch(nextHash, 1);

                    // A longer match starts at the next byte, so emit this byte as a literal
                    if (prevLen < matchLength)
                    {
                        insertString(scratch[scratchPos], scratch[scratchPos + 1], scratch[scratchPos + 2], scratchPos);
                        if (encoder.addLiteral(scratch[scratchPos++] & 0xFF))
                            return true;
                    }
                }

                insertString(scratch[scratchPos], scratch[scratchPos + 1], scratch[scratchPos + 2], scratchPos);

                // Distance is the back reference length, e.g. scratchPos 100 and matchStart 40
                // give 60.
                full = encoder.addMatch(matchLength, scratchPos - matchStart);

                // Add in the end of the matched entry
                int nEnd = scratchPos + matchLength;
                scratchPos++;

                if (full)
                {
                    // The rest of the match is consumed even though it is not hashed.
                    scratchPos = nEnd;
                    return true;
                }

                // Add the remaining positions of the match to the hash table
                while (scratchPos < nEnd)
                {
                    int idx = ((scratch[scratchPos] << 6 ^ scratch[scratchPos + 1] << 3 ^ scratch[scratchPos + 2]) & 0x3FFF);
                    short prev = hashHead[idx];
                    hashHead[idx] = ((short) scratchPos);
                    hashPrev[scratchPos] = prev;
                    scratchPos++;
                }
            }
            else
            {
                // Add the hash position for the string at this index
                int idx = ((scratch[scratchPos] << 6 ^ scratch[scratchPos + 1] << 3 ^ scratch[scratchPos + 2]) & 0x3FFF);
                short prev = hashHead[idx];
                hashHead[idx] = ((short) scratchPos);
                hashPrev[scratchPos] = prev;

                // Add a literal to the output
                full = encoder.addLiteral(scratch[scratchPos++] & 0xFF);
            }

            if (full)
                return true;
        }

        if (moreInput)
            return false;

        // Handle any final bytes in the stream
        deflateFinal();
        return true;
    }

    // Compress the remaining bytes at the end of the input.
    private void deflateFinal()
    {
        int search = 1;
        while (scratchPos < scratchLen - 2)
        {
            // Update the hash
            int searchIdx = hash(scratch[scratchPos], scratch[scratchPos + 1], scratch[scratchPos + 2]);
            matchLength = 0;

            if (hashHead[searchIdx] != -1)
            {
                // Limits the match to the bytes left so the compare cannot run past the data.
                matchLimit = ((scratchLen - scratchPos) < 258) ? (scratchLen - scratchPos) : 258;
                longestMatch(searchIdx, 0);
            }

            // Save the current position
            insertString(scratch[scratchPos], scratch[scratchPos + 1], scratch[scratchPos + 2], scratchPos);

            boolean full;

            // If there is a match, then emit that and advance the scratch position skipping the start.
            if (matchLength >= 3)
            {
                full = encoder.addMatch(matchLength, scratchPos - matchStart);

                // Compute the end of this match
                int scanEnd = scratchPos + matchLength;
                scratchPos++;

                // Skip the following bytes, just inserting the string instead of checking it
                while (scratchPos < scanEnd)
                {
                    // The last two bytes cannot start a three byte hash.
                    if (scratchPos < scratchLen - 2)
                        insertString(scratch[scratchPos], scratch[scratchPos + 1], scratch[scratchPos + 2], scratchPos);
                    scratchPos++;
                }
            }

            // otherwise, emit one of the literals
            else
            {
                full = encoder.addLiteral(scratch[scratchPos++] & 0xFF);
            }

            if (full)
                return;
        }

        // While there are bytes to be consumed
        while (scratchPos < scratchLen)
        {
            // Emit every remaining byte as a literal, stopping when the encoder is full
            if (encoder.addLiteral(scratch[scratchPos++] & 0xFF))
                return;
        }
    }

    /**
     * Fill the window
     */
    private void fillWindow()
    {
        // Slides when the new data would not fit, keeping the last 32768 bytes for back
        // references.
        if (scratchLen + sourceEnd - sourcePos >= 65535 && scratchPos > 32768)
        {
            // Needs scratchPos of at least 32768, or the offset is negative.
            int slideAmt = scratchPos - 32768;
            System.arraycopy(scratch, slideAmt, scratch, 0, scratchLen - slideAmt);
            slideWindow(slideAmt);
            scratchPos -= slideAmt;
            scratchLen -= slideAmt;
        }

        // Copies as much source as fits; the rest is taken on later calls.
        int more = Math.min(65535 - scratchLen, sourceEnd - sourcePos);
        System.arraycopy(source, sourcePos, scratch, scratchLen, more);
        scratchLen += more;
        sourcePos += more;
    }

    /**
     * Compress the pending input and return the produced bytes.
     * @param data
     * @param offset
     * @param length
     * @return number of bytes read
     * @throws SqlException
     */
    @Override
    public int decode(byte[] data, int offset, int length)
        throws SqlException
    {
        // Pending output is returned first.
        if (!codec.isEmpty())
            return readCounted(data, offset, length);

        if (sourcePos < sourceEnd)
            fillWindow();

        // Compress while enough lookahead is available; when the encoder fills, write the block.
        if (scratchPos + 257 <= scratchLen && deflateLazy(true))
        {
            // Write the output from the deflate
            encoder.writeBlock(codec, false);

            // Reset the encoder state.
            encoder.reset();
            return readCounted(data, offset, length);
        }

        // States: 0 running, 1 finishing, 2 finished, 3 flushing.
        if (state != 1 && state != 3)
        {
            if (state == 2)
                return readCounted(data, offset, length);

            // No more bytes to read
            return 0;
        }

        deflateLazy(false);
        // Bytes remain, so this block is written and finishing goes on in later calls.
        if (scratchPos != scratchLen)
        {
            // Write the output from the deflate
            encoder.writeBlock(codec, false);

            // Reset the encoder state.
            encoder.reset();
            return readCounted(data, offset, length);
        }

        // Write the output from the deflate
        encoder.writeBlock(codec, state == 1);

        // Reset the encoder state.
        encoder.reset();
        if (state == 1)
            codec.flushBits();

        // Finishing ends in state 2, while flushing returns to running.
        state = (state == 1 ? 2 : 0);
        return readCounted(data, offset, length);
    }
}
