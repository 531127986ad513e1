/*
 * Decodes bits from one compressed chunk held in memory, as an LZMA-style range decoder. init
 * checks a leading zero byte, reads a four-byte starting code and buffers the rest. Every decode
 * call first runs normalize, which shifts in one buffered byte once the top byte of range is zero.
 * Callers own the probability arrays that decodeBit adapts in place.
 */
package WelveVex;

import java.io.DataInputStream;
import java.io.IOException;

public final class RangeDecoder extends LzmaUtil {
    private final byte[] buffer;
    private int bufferPos = 0;
    private int bufferLimit = 0;
    private int range = 0;
    private int code = 0;
    
    public RangeDecoder(int size) {
        // Five of the chunk's bytes are header read by init, so only the rest is buffered.
        buffer = new byte[size - 5];
    }
    
    public void init(DataInputStream stream, int size) throws IOException {
        if (size < 5) throw new CompressedDataException();
        if (stream.readUnsignedByte() != 0) throw new CompressedDataException();
        
        code = stream.readInt();
        range = -1;
        bufferPos = 0;
        bufferLimit = size - 5;
        
        stream.readFully(buffer, 0, bufferLimit);
    }
    
    public boolean hasMoreInput() {
        return bufferPos <= bufferLimit;
    }
    
    public boolean isFinished() {
        return bufferPos == bufferLimit && code == 0;
    }
    
    public void normalize() throws IOException {
        if ((range & ~0xffffff) == 0) {
            try {
                code = (code << 8) | (buffer[bufferPos++] & 0xff);
                range <<= 8;
            } catch (ArrayIndexOutOfBoundsException exception) {
                throw new CompressedDataException();
            }
        }
    }
    
    public int decodeBit(short[] probs, int index) throws IOException {
        normalize();
        
        final short prob = probs[index];
        // Probabilities are out of 2048, so prob 1024 splits range in half.
        final int bound = (range >>> 11) * prob;
        
        final int bit;
        // Unsigned comparison
        if ((code ^ 0x80000000) < (bound ^ 0x80000000)) {
            range = bound;
            // Moves prob 1/32 of the way toward 2048, so 1024 becomes 1056; the 1 branch lowers
            // 1024 to 992.
            probs[index] = (short)(prob + ((2048 - prob) >>> 5));
            bit = 0;
        } else {
            range -= bound;
            code -= bound;
            probs[index] = (short)(prob - (prob >>> 5));
            bit = 1;
        }
        return bit;
    }
    
    public int decodeBitTree(short[] probs) throws IOException {
        int symbol = 1;
        do {
            // With probs.length 8, three bits are read, symbol ends in 8..15 and 8 is subtracted.
            symbol = (symbol << 1) | decodeBit(probs, symbol);
        } while (symbol < probs.length);
        return symbol - probs.length;
    }
    
    public int decodeReverseBitTree(short[] probs) throws IOException {
        int bit, result = 0, symbol = 1, bitIndex = 0;
        do {
            bit = decodeBit(probs, symbol);
            symbol = symbol << 1 | bit;
            // The first decoded bit becomes the lowest bit of the result.
            result = result | bit << bitIndex++;
        } while ((symbol < probs.length));
        return result;
    }
    
    public int decodeDirectBits(int numBits) throws IOException {
        int bit, result = 0;
        do {
            normalize();
            range >>>= 1;
            bit = (code - range) >>> 31;
            code -= range & (bit - 1);
            result = (result << 1) | (1 - bit);
        } while (--numBits != 0);
        return result;
    }
}
