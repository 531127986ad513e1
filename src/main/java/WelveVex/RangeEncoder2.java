/*
 * Binary range coder that writes bits to an OutputStream using adaptive 11-bit probabilities or
 * fixed halves, with a static price table for estimating bit costs. Call setOutputStream and init
 * before encoding and flush afterwards. low holds carry bits above bit 31, which shiftLow resolves
 * using a cached byte and a run of pending 0xFF bytes.
 */
package WelveVex;

import java.io.IOException;
import java.io.OutputStream;

public class RangeEncoder2 {
    OutputStream out;
    long low;
    int range;
    int cacheSize;
    int cache;
    long processedSize;

    private static int[] priceTable = new int[512];

    static {
        // Prices are in 1/64-bit units indexed by probability/4: getPrice0(1024) reads entry 256,
        // which is 64, one bit for a 50% event.
        int kNumBits = 9;
        for (int i = kNumBits - 1; i >= 0; i--) {
            int start = 1 << kNumBits - i - 1;
            int end = 1 << kNumBits - i;
            for (int j = start; j < end; j++)
                priceTable[j] = (i << 6) +
                    (end - j << 6 >>> kNumBits - i - 1);
        }
    }

    public void setOutputStream(OutputStream osb) {
        out = osb;
    }

    public void releaseStream() {
        out = null;
    }

    public void init() {
        processedSize = 0;
        low = 0;
        range = -1;
        cacheSize = 1;
        cache = 0;
    }

    public void flush() throws IOException {
        for (int i = 0; i < 5; i++) {
            shiftLow();
        }
    }
    public void flushStream() throws IOException{
    	out.flush();
    }

    public void shiftLow() throws IOException {
        int low32 = (int) (low >>> 32);
        // A byte can be written once a carry is known (bit 32 set) or ruled out (top byte below
        // 0xFF). The cached byte plus the carry and the pending 0xFF bytes are then written, and a
        // carry turns each 0xFF into 0x00 because write keeps only the low 8 bits.
        if (low32 != 0 || low < 0xFF000000L) {
            processedSize += cacheSize;
            int temp = cache;
            do {
                out.write(temp + low32);
                temp = 0xFF;
            }
            while (--cacheSize != 0);
            cache = (int) (low) >>> 24;
        }
        cacheSize++;
        low = (low & 0xFFFFFF) << 8;
    }


    public void encodeDirectBits(int v, int numTotalBits) throws IOException {
        for (int i = numTotalBits - 1; i >= 0; i--) {
            range >>>= 1;
            if (((v >>> i) & 1) == 1) {
                low += range;
            }
            if ((range & 0xFF000000) == 0) {
                range <<= 8;
                shiftLow();
            }
        }
    }

    public long getProcessedSize() {
        // Counts the bytes already written plus the pending cache bytes and the 4 bytes still held
        // in low.
        return processedSize + cacheSize + 4;
    }

    static final int kNumBitModelTotalBits = 11;
    static final int kBitModelTotal = (1 << kNumBitModelTotalBits);
    static final int kNumMoveBits = 5;

    public static void initProbs(short[] p) {
        for (int i = 0; i < p.length; i++) {
            p[i] = kBitModelTotal >>> 1;
        }
    }

    public void encodeBit(short[] p, int index, int symbol)
        throws IOException {
        short prob = p[index];
        // Example: range 0xFFFFFFFF and prob 1024 give bound 0x7FFFFC00; a 0 keeps the lower part
        // and raises prob by 32 to 1056.
        int newBound = (range >>> kNumBitModelTotalBits) * prob;
        if (symbol == 0) {
            range = newBound;
            p[index] = (short) (prob + ((kBitModelTotal - prob) >>> kNumMoveBits));
        } else {
            low += (newBound & 0xFFFFFFFFL);
            range -= newBound;
            p[index] = (short) (prob - (prob >>> kNumMoveBits));
        }
        if ((range & 0xFF000000) == 0) {
            range <<= 8;
            shiftLow();
        }
    }

    public static int getPriceMatched(int prob, int symbol) {
        // XOR with -symbol maps symbol 1 to 2048 - prob, matching getPrice1 without a branch.
        return priceTable[((((prob - symbol) ^ (-symbol)) & (kBitModelTotal - 1)) >>> 2)];
    }

    public static int getPrice0(int prob) {
        return priceTable[prob >>> 2];
    }

    public static int getPrice1(int prob) {
        return priceTable[(kBitModelTotal - prob) >>> 2];
    }
}
