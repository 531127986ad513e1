/*
 * Steps through a fixed-layout byte header in chunks, using a state number to remember which field
 * comes next and setLength to ask for the size of the next chunk. A flags byte read early decides
 * which optional fields follow and in which order: a length-prefixed block, two zero-terminated
 * fields and a two-byte field.
 */
package WelveVex;

//========================================================================
class FlagStateDecoder extends BlockCopier {
    
    /**
     * The flags byte read in state 110; its bits pick the optional fields in states 130 to 160.
     */
    int flags = 0;
    /**
     * Current field: 100 header, 110 flags, 120 fixed block, 130/131 length-prefixed block,
     * 140/150 zero-terminated fields, 160 trailing two bytes.
     */
    int state = 100;

    TextBuffer buffer3 = new TextBuffer();

    public FlagStateDecoder() {
        // The first chunk requested is the 3-byte header.
        setLength(3);
        state = 100;
    }
    
    //======================================================================
    @Override
    public void onChunk(byte[] input, int offset, int length) {
        switch(state) {
        case 100: //header
            state = 110;
            setLength(1);
            break;
        case 110: //flags
            flags = input[offset];
            state = 120;
            setLength(6);
            break;
        case 120: //directory
            // After the fixed 6-byte block, the first set flag among 0x04, 0x08, 0x10 and 0x02, in
            // that order, picks the next field; with none set the length becomes zero.
            if ((flags & 0x04) != 0) {
                state = 130; 
                setLength(2); 
            }
            else if ((flags & 0x08) != 0) {
                state = 140; 
                setLength(1); 
            }
            else if ((flags & 0x10) != 0) {
                state = 150; 
                setLength(1); 
            }
            else if ((flags & 0x02) != 0) {
                state = 160; 
                setLength(2); 
            }
            else {
                setLength(0);
            }
            break;
        case 130: //len1
        {
            // Little-endian 16-bit length, for example bytes 0x05, 0x01 give 5 + (1 << 8) = 261
            // bytes to read next.
            int len1 = (input[offset] & 0x0ff) + ((input[offset + 1] & 0x0ff) << 8);
            if (len1 > 0) {
                state = 131;
                setLength(len1);
            }
            else {
                if ((flags & 0x08) != 0) {
                    state = 140; 
                    setLength(1); 
                }
                else if ((flags & 0x10) != 0) {
                    state = 150; 
                    setLength(1); 
                }
                else if ((flags & 0x02) != 0) {
                    state = 160; 
                    setLength(2); 
                }
                else {
                    setLength(0);
                }
            }
            break;
        }
        case 131: //buffer1
            setLength(0);
            if ((flags & 0x08) != 0) {
                state = 140; 
                setLength(1); 
            }
            else if ((flags & 0x10) != 0) {
                state = 150; 
                setLength(1); 
            }
            else if ((flags & 0x02) != 0) {
                state = 160; 
                setLength(2); 
            }
            else {
                setLength(0);
            }
            break;
        case 140: //name2
            // These fields are read one byte at a time; a nonzero byte leaves the state and length
            // at 1, so the next byte is read, and only the terminating zero moves on.
            if ((byte) (input[offset] & 0x0FF) == 0) {
                if ((flags & 0x10) != 0) {
                    state = 150; 
                    setLength(1); 
                }
                else if ((flags & 0x02) != 0) {
                    state = 160; 
                    setLength(2); 
                }
                else {
                    setLength(0);
                }
            }
            break;
        case 150: //name3
            if ((byte) (input[offset] & 0x0FF) == 0) {
                if ((flags & 0x02) != 0) {
                    state = 160; 
                    setLength(2); 
                }
                else {
                    setLength(0);
                }
            }
            break;
        case 160: //bits
            // The two-byte field is the last one; a length of zero is requested after it.
            setLength(0);
            break;
        }
    }
}
