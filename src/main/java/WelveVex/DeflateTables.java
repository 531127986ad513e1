/*
 * Sets up an inflater whose code tables reach lengths up to 65538 and distances up to 65536,
 * matching the 65536-byte sliding window it allocates. The constructor fills the four tables
 * through initTables, zeroes both byte counters, and creates a fresh bit reader and output window;
 * decoding then starts from state 0. Each table entry pairs a base value with a count of extra
 * bits, so an entry with base b and n extra bits covers b through b + 2^n − 1.
 */
package WelveVex;

public class DeflateTables extends Inflater2
{
    /**
     * initTables runs first so the tables are filled before any input or output object exists; the
     * window size 65536 equals the largest distance the distance table can express, 49153 + 2^14 −
     * 1.
     */
    public  DeflateTables()
    {
        initTables();
        totalIn = 0;
        totalOut = 0;
        input = new InputBitBuffer();
        output = new SlidingWindow2(65536);
        state = 0;

    }

    /**
     * Fills entries 0–28 of the two length arrays and 0–31 of the two distance arrays, so the
     * arrays inherited from Inflater2 must hold at least that many slots. Within each table the
     * next base equals this base plus 2 to the power of its extra bits, so the ranges join without
     * gaps: length entry 8 is base 11 with 1 extra bit, covering 11–12, and entry 9 starts at 13.
     */
    @Override
    protected void initTables()
    {
        // length and distance base values with their extra-bit counts
        int idx;
        idx=0; LENGTH_BASE[idx] =  3; idx++;
        LENGTH_BASE[idx] =  4; idx++; LENGTH_BASE[idx] =  5; idx++;
        LENGTH_BASE[idx] =  6; idx++; LENGTH_BASE[idx] =  7; idx++;
        LENGTH_BASE[idx] =  8; idx++; LENGTH_BASE[idx] =  9; idx++;
        LENGTH_BASE[idx] = 10; idx++; LENGTH_BASE[idx] = 11; idx++;
        LENGTH_BASE[idx] = 13; idx++; LENGTH_BASE[idx] = 15; idx++;
        LENGTH_BASE[idx] = 17; idx++; LENGTH_BASE[idx] = 19; idx++;
        LENGTH_BASE[idx] = 23; idx++; LENGTH_BASE[idx] = 27; idx++;
        LENGTH_BASE[idx] = 31; idx++; LENGTH_BASE[idx] = 35; idx++;
        LENGTH_BASE[idx] = 43; idx++; LENGTH_BASE[idx] = 51; idx++;
        LENGTH_BASE[idx] = 59; idx++; LENGTH_BASE[idx] = 67; idx++;
        LENGTH_BASE[idx] = 83; idx++; LENGTH_BASE[idx] = 99; idx++;
        LENGTH_BASE[idx] =115; idx++; LENGTH_BASE[idx] =131; idx++;
        LENGTH_BASE[idx] =163; idx++; LENGTH_BASE[idx] =195; idx++;
        // Entry 28 falls back to base 3 and, below, gets 16 extra bits, so it covers 3 through
        // 65538 instead of continuing after entry 27, whose range is 227–258.
        LENGTH_BASE[idx] =227; idx++; LENGTH_BASE[idx] =  3; idx++;

        idx=0; LENGTH_EXTRA[idx]= 0; idx++; LENGTH_EXTRA[idx]= 0; idx++;
        LENGTH_EXTRA[idx]= 0; idx++; LENGTH_EXTRA[idx]= 0; idx++;
        LENGTH_EXTRA[idx]= 0; idx++; LENGTH_EXTRA[idx]= 0; idx++;
        LENGTH_EXTRA[idx]= 0; idx++; LENGTH_EXTRA[idx]= 0; idx++;
        LENGTH_EXTRA[idx]= 1; idx++; LENGTH_EXTRA[idx]= 1; idx++;
        LENGTH_EXTRA[idx]= 1; idx++; LENGTH_EXTRA[idx]= 1; idx++;
        LENGTH_EXTRA[idx]= 2; idx++; LENGTH_EXTRA[idx]= 2; idx++;
        LENGTH_EXTRA[idx]= 2; idx++; LENGTH_EXTRA[idx]= 2; idx++;
        LENGTH_EXTRA[idx]= 3; idx++; LENGTH_EXTRA[idx]= 3; idx++;
        LENGTH_EXTRA[idx]= 3; idx++; LENGTH_EXTRA[idx]= 3; idx++;
        LENGTH_EXTRA[idx]= 4; idx++; LENGTH_EXTRA[idx]= 4; idx++;
        LENGTH_EXTRA[idx]= 4; idx++; LENGTH_EXTRA[idx]= 4; idx++;
        LENGTH_EXTRA[idx]= 5; idx++; LENGTH_EXTRA[idx]= 5; idx++;
        LENGTH_EXTRA[idx]= 5; idx++; LENGTH_EXTRA[idx]= 5; idx++;
        LENGTH_EXTRA[idx]=16; idx++;

        idx=0; DIST_BASE[idx] =    1; idx++; DIST_BASE[idx] =    2; idx++;
        DIST_BASE[idx] =    3; idx++; DIST_BASE[idx] =    4; idx++;
        DIST_BASE[idx] =    5; idx++; DIST_BASE[idx] =    7; idx++;
        DIST_BASE[idx] =    9; idx++; DIST_BASE[idx] =   13; idx++;
        DIST_BASE[idx] =   17; idx++; DIST_BASE[idx] =   25; idx++;
        DIST_BASE[idx] =   33; idx++; DIST_BASE[idx] =   49; idx++;
        DIST_BASE[idx] =   65; idx++; DIST_BASE[idx] =   97; idx++;
        DIST_BASE[idx] =  129; idx++; DIST_BASE[idx] =  193; idx++;
        DIST_BASE[idx] =  257; idx++; DIST_BASE[idx] =  385; idx++;
        DIST_BASE[idx] =  513; idx++; DIST_BASE[idx] =  769; idx++;
        DIST_BASE[idx] = 1025; idx++; DIST_BASE[idx] = 1537; idx++;
        DIST_BASE[idx] = 2049; idx++; DIST_BASE[idx] = 3073; idx++;
        DIST_BASE[idx] = 4097; idx++; DIST_BASE[idx] = 6145; idx++;
        DIST_BASE[idx] = 8193; idx++; DIST_BASE[idx] = 12289; idx++;
        DIST_BASE[idx] =16385; idx++; DIST_BASE[idx] = 24577; idx++;
        // The last two distance entries, 32769 and 49153 with 14 extra bits each, carry the range
        // up to 65536.
        DIST_BASE[idx] =32769; idx++; DIST_BASE[idx] = 49153; idx++;

        // After the first four entries the extra-bit count rises by one every two entries, e.g.
        // entry 4 (base 5, 1 bit) covers 5–6 and entry 5 starts at 7.
        idx=0; DIST_EXTRA[idx]= 0; idx++; DIST_EXTRA[idx]= 0; idx++;
        DIST_EXTRA[idx]= 0; idx++; DIST_EXTRA[idx]= 0; idx++;
        DIST_EXTRA[idx]= 1; idx++; DIST_EXTRA[idx]= 1; idx++;
        DIST_EXTRA[idx]= 2; idx++; DIST_EXTRA[idx]= 2; idx++;
        DIST_EXTRA[idx]= 3; idx++; DIST_EXTRA[idx]= 3; idx++;
        DIST_EXTRA[idx]= 4; idx++; DIST_EXTRA[idx]= 4; idx++;
        DIST_EXTRA[idx]= 5; idx++; DIST_EXTRA[idx]= 5; idx++;
        DIST_EXTRA[idx]= 6; idx++; DIST_EXTRA[idx]= 6; idx++;
        DIST_EXTRA[idx]= 7; idx++; DIST_EXTRA[idx]= 7; idx++;
        DIST_EXTRA[idx]= 8; idx++; DIST_EXTRA[idx]= 8; idx++;
        DIST_EXTRA[idx]= 9; idx++; DIST_EXTRA[idx]= 9; idx++;
        DIST_EXTRA[idx]=10; idx++; DIST_EXTRA[idx]=10; idx++;
        DIST_EXTRA[idx]=11; idx++; DIST_EXTRA[idx]=11; idx++;
        DIST_EXTRA[idx]=12; idx++; DIST_EXTRA[idx]=12; idx++;
        DIST_EXTRA[idx]=13; idx++; DIST_EXTRA[idx]=13; idx++;
        DIST_EXTRA[idx]=14; idx++; DIST_EXTRA[idx]=14; idx++;
    }
}
