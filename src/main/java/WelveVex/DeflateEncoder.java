/*
 * Collects LZ77 output as literal and match symbols and writes them as one dynamic-Huffman Deflate
 * block. addLiteral and addMatch store each symbol in parallel arrays and count its Huffman symbol
 * frequencies; both return true once the 16384-entry buffer is full. writeBlock builds the
 * literal/length, distance and code-length trees from those counts, writes the block header and
 * tree descriptions, then encodes each stored symbol with its extra bits and ends with symbol 256.
 * reset starts over with fresh trees and an empty buffer.
 */
package WelveVex;

public class DeflateEncoder {

    /**
     * The standard Deflate order in which the 19 code-length code lengths are transmitted, so
     * trailing zeros can be dropped.
     */
    byte[] codeLengthOrder = new byte[19];
    RunLengthEncoder literalTree;
    RunLengthEncoder distanceTree;
    CompressorBase codeLengthTree;

    /**
     * For each symbol, literals holds the byte or the match length minus 3, and a distance of 0
     * marks a literal.
     */
    byte[] literals;
    short[] distances;
    int symbolCount;

    public DeflateEncoder () {
        codeLengthOrder[0x00] = 16;
        codeLengthOrder[0x01] = 17;
        codeLengthOrder[0x02] = 18;
        codeLengthOrder[0x03] =  0;
        codeLengthOrder[0x04] =  8;
        codeLengthOrder[0x05] =  7;
        codeLengthOrder[0x06] =  9;
        codeLengthOrder[0x07] =  6;
        codeLengthOrder[0x08] = 10;
        codeLengthOrder[0x09] =  5;
        codeLengthOrder[0x0A] = 11;
        codeLengthOrder[0x0B] =  4;
        codeLengthOrder[0x0C] = 12;
        codeLengthOrder[0x0D] =  3;
        codeLengthOrder[0x0E] = 13;
        codeLengthOrder[0x0F] =  2;
        codeLengthOrder[0x10] = 14;
        codeLengthOrder[0x11] =  1;
        codeLengthOrder[0x12] = 15;

        literalTree = new RunLengthEncoder(286, 15);
        distanceTree = new RunLengthEncoder(30, 15);
        codeLengthTree = new CompressorBase(19, 7);
        literals = new byte[16384];
        distances = new short[16384];
        symbolCount = 0;
    }

    public void reset() {
        literalTree = new RunLengthEncoder(286, 15);
        distanceTree = new RunLengthEncoder(30, 15);
        codeLengthTree = new CompressorBase(19, 7);
        for (int i = 0; i < 16384; i++) {
            literals[i] = 0;
            distances[i] = 0;
        }
        symbolCount = 0;
    }

    /**
     * Takes the match length minus 3 (0 to 255). Example: match length 13 gives 10, one halving
     * gives code 261 and length 5, so the result is 266; 255 (length 258) maps directly to 285.
     */
    private int lengthCode(int length) {
        if (length == 255) {
            return 285;
        }
        int code = 257;
        while (length >= 8) {
            code += 4;
            length >>= 1;
        }
        return code + length;
    }

    /**
     * Example: distance 5 becomes 4, which exceeds 3, giving code 2 plus 4>>1 = 4; distance 1000
     * becomes 999, giving 16 plus 999>>8 = 19.
     */
    private int distanceCode(int distance) {
        distance--;
        int code = 0;
        if (distance > 511) {
            code += 16;
            distance >>= 8;
        }
        if (distance > 31) {
            code += 8;
            distance >>= 4;
        }
        if (distance > 7) {
            code += 4;
            distance >>= 2;
        }
        if (distance > 3) {
            code += 2;
            distance >>= 1;
        }
        return code + distance;
    }

    public boolean addLiteral(int literal) {
        literals[symbolCount] = (byte) literal;
        distances[symbolCount] = 0;
        symbolCount++;
        literalTree.frequencies[literal]++;
        return (symbolCount == 16384);
    }

    public boolean addMatch(int matchLength, int distance) {
        // Storing length minus 3 lets lengths 3 to 258 fit in a byte; the short distance is masked
        // back to unsigned when written.
        literals[symbolCount] = (byte) (matchLength - 3);
        distances[symbolCount] = (short) distance;
        symbolCount++;
        int lengthSymbol = lengthCode(matchLength - 3);
        literalTree.frequencies[lengthSymbol]++;
        int distanceSymbol = distanceCode(distance);
        distanceTree.frequencies[distanceSymbol]++;
        return (symbolCount == 16384);
    }

    public void writeBlock(BitWriter bitBuffer, boolean lastBlock) throws SqlException {
        // End-of-block is counted once here so the literal tree gives symbol 256 a code.
        literalTree.frequencies[256]++;
        literalTree.reset();
        distanceTree.reset();
        literalTree.encode();
        distanceTree.encode();
        literalTree.countFrequencies(codeLengthTree);
        distanceTree.countFrequencies(codeLengthTree);
        codeLengthTree.reset();
        // Finds the highest position in codeLengthOrder with a non-zero length and sends lengths
        // up to it, but never fewer than 4.
        int order = 4;
        int codeIndex = 18;
        while (codeIndex > order) {
            if (codeLengthTree.codeLengths[codeLengthOrder[codeIndex]] != 0) {
                order = codeIndex + 1;
            }
            codeIndex--;
        }

        // Block header: final flag, block type 2 (dynamic Huffman), then the literal, distance and
        // code-length counts with their offsets removed.
        bitBuffer.writeBits(lastBlock ? 1 : 0, 1);
        bitBuffer.writeBits(2 /* Compressed Block Type */, 2);
        bitBuffer.writeBits(literalTree.usedCount() - 257, 5);
        bitBuffer.writeBits(distanceTree.usedCount() - 1, 5);
        bitBuffer.writeBits(order - 4, 4);

        codeIndex = 0;
        while (codeIndex < order) {
            bitBuffer.writeBits(codeLengthTree.codeLengths[codeLengthOrder[codeIndex]], 3);
            codeIndex++;
        }
        literalTree.writeTo(bitBuffer, codeLengthTree);
        distanceTree.writeTo(bitBuffer, codeLengthTree);
        literalTree.start(bitBuffer);
        distanceTree.start(bitBuffer);

        int symbolIndex = 0;
        while (symbolIndex < symbolCount) {
            if (this.distances[symbolIndex] == 0) {
                literalTree.writeSymbol(this.literals[symbolIndex] & 0xFF);
            }
            else {
                int matchLength = this.literals[symbolIndex] & 0xFF;
                int distance = this.distances[symbolIndex] & 0xFFFF;
                int lengthSymbol = lengthCode(matchLength);
                int distanceSymbol = distanceCode(distance);
                literalTree.writeSymbol(lengthSymbol);
                // Example: code 266 has (266-261)/4 = 1 extra bit, the low bit of the stored
                // length 10, which is 0, giving length 13.
                if (lengthSymbol >= 261 && lengthSymbol <= 284) {
                    int extraBits = ((lengthSymbol - 261) / 4);
                    int extra = matchLength & ((1 << extraBits) - 1);
                    bitBuffer.writeBits(extra, extraBits);
                }
                distanceTree.writeSymbol(distanceSymbol);
                // Example: distance 5 gives code 4, with (4-2)/2 = 1 extra bit taken from
                // distance-1 = 4, which is 0.
                if (distanceSymbol >= 4) {
                    int extraBits = ((distanceSymbol - 2) / 2);
                    int extra = (distance - 1) & ((1 << extraBits) - 1);
                    bitBuffer.writeBits(extra, extraBits);
                }
            }
            symbolIndex++;
        }

        literalTree.writeSymbol(256);
    }
}
