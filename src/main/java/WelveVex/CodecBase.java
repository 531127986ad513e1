/*
 * Converts between chars and a byte encoding that mixes single bytes with double-byte runs
 * bracketed by shift-out (0x0E) and shift-in (0x0F). The constructor calls init, which runs the
 * subclass reset and then fills charTable and charTables from name and charsetNames and has
 * CharMapBuilder.buildRangeTable work on decodeTable and encodeTable. encodeTo maps each char
 * through lookupCode. decodeTo maps bytes through charTable in normal mode and through charTables
 * while shifted. Both conversions read and update the instance's mode field, and with a null
 * output array they only count.
 */
package WelveVex;

public abstract class CodecBase {
    final int maxCodeLength;
    final String name;
    /**
     * Also passed to buildRangeTable together with name, encodingName and description.
     */
    final String[] charsetNames;
    final String encodingName;
    final String description;

    /**
     * charTables rows are indexed by the lead byte in decodeTo, and each row by the trail byte
     * minus lowByteMin. charTable maps one byte to one char in normal mode.
     */
    protected char[][] charTables;
    char[] charTable;
    /**
     * Volatile so that the unlocked first test in ensureCharTables sees the write made under the
     * lock.
     */
    private volatile boolean initialized;
    
    /**
     * Together these two form a two-level lookup: encodeTable[high byte of a char] gives a base
     * offset into decodeTable, and the low byte is added to it.
     */
    protected char[] decodeTable;
    protected char[] encodeTable;
    
    /**
     * Guards ensureDecodeTable the same way initialized guards ensureCharTables.
     */
    protected volatile boolean tablesReady;


    /**
     * Emitted for each char that has no mapping. Only the first one or two entries are ever
     * written.
     */
    private byte[] replacementBytes = new byte[]{0x6F};
    /**
     * Inclusive range for a valid trail byte in decodeTo. A trail byte of 0x41 reads row index 1.
     */
    private int lowByteMin = 0x40;
    private int lowByteMax = 0xfe;    
    
    // Escape/shift in and out, if used
    static final int MODE_NORMAL = 0;
    static final int MODE_SHIFTED = 1;
    static final byte SHIFT_OUT = 0x0e;
    static final byte SHIFT_IN = 0x0f;
    // 1 if the text is currently in shifted mode, 0 otherwise
    protected int mode = MODE_NORMAL;
      
    
    public CodecBase(int maxCodeLength, String name, String[] charsetNames, String encodingName, String description){
        this.maxCodeLength = maxCodeLength;
        this.name = name;
        this.charsetNames = charsetNames;
        this.encodingName = encodingName;
        this.description = description;
        // init runs inside this constructor, before any subclass constructor body.
        init();
    }
    
    private void init() {
            // reset runs first. The two ensure methods lock on charTables and decodeTable, so both
            // arrays must be non-null once reset returns.
            reset();
            // Clearing both flags makes the two ensure calls below always fill the tables during
            // construction.
            initialized = false;
            tablesReady = false;
            ensureCharTables();
            ensureDecodeTable();
    }    
    
    protected abstract void reset();
    
    public int encode(char[] chars, int chStart, int length) {
        // A null byte array makes encodeTo only count the output bytes, shift bytes included,
        // which can be used to size the array before a real encode.
        return encodeTo(chars, chStart, length, null, 0);
    }
    
    public int encodeTo(char[] chars, int chStart, int length, byte[] bytes, int bStart){
        //
        // Note: The bytes array is allowed to be null.
        //
        int bTo = bStart;
        int chTo = chStart + length;

        while (chStart<chTo) {
            char ch = chars[chStart++];
            // The code falls into three cases: unmapped, at most byteMask (one byte), or above
            // byteMask (a double-byte pair).
            int bb = lookupCode(ch);
            if (bb == CharMapBuilder.unmapped) {
                // High surrogate skipping 
                //
                // If we meet a valid high-low surrogate pair, we should skip
                // the low surrogate piece too.
                //
                if (CharMapBuilder.isHighSurrogate(ch) 
                && chStart<chTo
                && CharMapBuilder.isLowSurrogate(chars[chStart])) {
                    chStart++;   // Skip the low surrogate
                }                
                // A replacement is written in whatever mode is current, without a shift. A valid
                // surrogate pair gets a single replacement.
                writeByte(bytes, bTo++, replacementBytes[0]);
                if (replacementBytes.length > 1) {
                    writeByte(bytes, bTo++, replacementBytes[1]);
                }                
            } else if (bb > CharMapBuilder.byteMask) {
                // Two-byte table                
                if (mode == MODE_NORMAL) {
                    writeByte(bytes, bTo++, SHIFT_OUT);
                    mode = MODE_SHIFTED;
                }
                // High byte first. For example, code 0x4281 writes 0x42 and then 0x81.
                writeByte(bytes, bTo++, (byte) (bb >> 8));
                writeByte(bytes, bTo++, (byte) bb);
            } else {
                // Single byte        
                if (mode == MODE_SHIFTED) {
                    writeByte(bytes, bTo++, SHIFT_IN);
                    mode = MODE_NORMAL;
                }
                writeByte(bytes, bTo++, (byte) bb);
            }            
        } // end of while loop
        
        // need to set as normal mode at end of data
        if (mode == MODE_SHIFTED) {
            // Closes a trailing double-byte run so that the output ends in normal mode. Two
            // double-byte chars give 0E hi lo hi lo 0F, a count of 6.
            writeByte(bytes, bTo++, SHIFT_IN);
            mode = MODE_NORMAL;
        }        
        return bTo - bStart;
    }
    
    private void writeByte(byte[] arr, int idx, byte value) {
        if (arr != null) {
            arr[idx] = value;
        }
    }    

    public int decode(byte[] bytes, int offset, int length) {
        // A null char array makes decodeTo only count the chars it would produce.
        return decodeTo(bytes, offset, length, null, 0);
    }

    public int decodeTo(byte[] bytes, int bStart, int bEnd, char[] chars, int cStart) {

        int sp = cStart;  // start position
        // bEnd arrives as a byte count and becomes an exclusive end index here. With bStart 10 and
        // bEnd 4, bytes 10 to 13 are read.
        bEnd += bStart;
        // Decoding always starts in normal mode, whatever mode an earlier call left behind.
        mode = MODE_NORMAL;
        int replacementChar = 0xFFFD;
        while (bStart < bEnd) {
            // Get one or two bytes and the corresponding character
            int b1 = bytes[bStart++] & 0xff;
            // Switch to the other table on shift in/out and continue
            if (b1 == SHIFT_OUT) {
                // A shift-out while already shifted, or a shift-in while normal, produces one
                // U+FFFD and leaves the mode unchanged.
                if (mode != MODE_NORMAL) {
                    writeChar(chars, sp++, (char)replacementChar); 
                } else {
                    mode = MODE_SHIFTED;
                }
                continue;
            } else if (b1 == SHIFT_IN) {
                if (mode != MODE_SHIFTED) {
                    writeChar(chars, sp++, (char)replacementChar); 
                } else {
                    mode = MODE_NORMAL;
                }
                continue;
            }

            // The character we'll decode
            char c = CharMapBuilder.skipChar;

            if (mode == MODE_NORMAL) {
                // In normal mode each byte gives one char, and entries equal to skipChar become
                // U+FFFD.
                c = charTable[b1];
                if (c == CharMapBuilder.skipChar) {
                    c = (char)replacementChar;
                }
            } else {
                // Double-byte character: b1 selects the table, the next byte the entry
                if (bEnd == bStart) {
                    c = (char)replacementChar;
                } else {
                    // The trail byte is consumed even when it turns out to be invalid.
                    int b2 = bytes[bStart++] & 0xff;
                    // For example, lead 0x42 with trail 0x81 reads charTables[0x42][0x41]. A trail
                    // byte below 0x40 or above 0xFE, or a skipChar entry, gives U+FFFD.
                    if (b2 < lowByteMin || b2 > lowByteMax 
                        || (c = charTables[b1][b2- lowByteMin])
                                == CharMapBuilder.skipChar)
                        c = (char)replacementChar;
                }                           
            }            
            writeChar(chars, sp++, c);
        }

        // Returns the number of chars produced, counted from cStart.
        return sp - cStart;
    }
    
    private void writeChar(char[] ca, int idx, char value) {
        if (ca != null) {
            ca[idx] = value;
        }
    }    

    public int timesFive(int value) {
        return value * 5;
    }
    
    public int identity(int value) {
        return value;
    }

    /**
     * For ch 0x3042 this returns decodeTable[encodeTable[0x30] + 0x42].
     */
    public int lookupCode(char ch){
        return decodeTable[encodeTable[ch >> 8]
                    + (ch & 0xff)];       
    }
    
    public char decodeChar(int code) {
        // code must lie within charTable, which is as long as name.
        return charTable[code];
    }
    
    /**
     * Ensure that the character maps are ready.
     * Synchronized on the charTables.
     */
    void ensureCharTables() {
        // Double-checked locking: the flag is tested once without the lock and again inside it, so
        // the tables are filled only once even under concurrent calls.
        if (!initialized) {
            synchronized (charTables) {
                if (!initialized) {
                    // A null charset name falls back to the shared CharMapBuilder.TABLE. charTables
                    // needs at least charsetNames.length slots.
                    for (int i = 0; i < charsetNames.length; i++) {
                        if (charsetNames[i] == null) {
                            charTables[i] = CharMapBuilder.TABLE;
                        } else {
                            charTables[i] = charsetNames[i].toCharArray();
                        }
                    }
                    // The single-byte table is the chars of name, so byte b decodes to
                    // name.charAt(b).
                    charTable = name.toCharArray();
                    initialized = true;
                }
            }
        }
    }

    /**
     * Ensure that the encoding map is ready.
     * Synchronized on the decodeTable.
     */
    protected void ensureDecodeTable() {
        if (!tablesReady) {
            synchronized (decodeTable) {
                if (!tablesReady) {
                    // The result is used only through the decodeTable and encodeTable arrays
                    // passed in, which lookupCode later reads. The trail-byte bounds are passed
                    // along as well.
                    CharMapBuilder.buildRangeTable(charsetNames,
                                               name,
                                               encodingName,
                                               description,
                                               lowByteMin,
                                               lowByteMax,
                                               decodeTable,
                                               encodeTable);
                    tablesReady = true;
                }
            }
        }
    }

}
