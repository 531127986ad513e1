/*
 * Range-codes bits into a fixed byte buffer using 11-bit adaptive probabilities. encodeBit narrows
 * range and low, moves the probability toward the coded bit, and renormalizes a byte at a time
 * through shiftLow, which holds back bytes a later carry could still change. Call finish before
 * writeTo.
 */
package WelveVex;

import java.io.IOException;
import java.io.OutputStream;

public final class RangeEncoder extends LzmaUtil {
	private final static int[] probPrices = new int[128];

	private long low;
	private int range;
	private int cacheSize;
	private byte cache;

	private final byte[] buffer;
	private int pos;

	// price table, one entry per 16 probability steps
	static {
		for (int i = 8; i < 2048; i += 16) {
			int w = i;
			int bitCount = 0;
			for (int j = 0; j < 4; j++) {
				w *= w;
				bitCount <<= 1;
				while ((w & 0xFFFF0000) != 0) {
					w >>>= 1;
					bitCount++;
				}
			}
			// Prices are sixteenths of a bit: for i = 1032, squaring four times gives bitCount
			// 145, so the price is 16, one bit.
			probPrices[i >> 4] = 161 - bitCount;
		}
	}

	public RangeEncoder(int bufferSize) {
		this.buffer = new byte[bufferSize];
		reset();
	}

	public void reset() {
		low = 0;
		range = -1;
		cache = 0;
		cacheSize = 1;
		pos = 0;
	}

	public int getProcessedSize() {
		// Counts the bytes written, the pending cache bytes and the four bytes still held in low.
		return this.pos + cacheSize + 5 - 1;
	}

	public int finish() {
		for (int i = 0; i < 5; i++) {
			shiftLow();
		}
		return this.pos;
	}

	public void writeTo(OutputStream os) throws IOException {
		os.write(buffer, 0, pos);
	}

	private void shiftLow() {
		int x = (int) (low >>> 32);
		// A carry out of bit 32, or a top byte below 0xFF, settles the pending bytes: cache gets
		// the carry added, and so does each pending 0xFF.
		if (x != 0 || low < ((long) 0xFF << 24)) {
			int temp = cache;
			do {
				buffer[pos++] = (byte) (temp + x);
				temp = 0xFF;
			} while (--cacheSize != 0);
			cache = (byte) (low >>> 24);
		}
		cacheSize++;
		low = (low & 0x00FFFFFF) << 8;
	}

	public void encodeBit(short[] probs, int index, int symbol) {
		int prob = probs[index];
		int newBound = (range >>> 11) * prob;
		if (symbol == 0) {
			range = newBound;
			probs[index] = (short) (prob + ((2048 - prob) >>> 5));
		} else {
			low += newBound & 0xFFFFFFFFL;
			range -= newBound;
			probs[index] = (short) (prob - (prob >>> 5));
		}
		if ((range & ~0xFFFFFF) == 0) {
			range <<= 8;
			shiftLow();
		}
	}

	public static int getPrice(int prob, int symbol) {
		assert (symbol == 0 || symbol == 1);
		// For symbol 1, the XOR with 0x7FF turns prob into 2047 - prob, the chance of a one.
		return probPrices[(((-symbol) & 0x7FF) ^ prob) >>> 4];
	}

	public void encodeBitTree(short[] probs, int symbol) {
		int i = 1;
		int offset = probs.length;
		do {
			offset >>>= 1;
			// bit holds the masked value rather than 0 or 1; encodeBit only tests it against zero.
			int bit = symbol & offset;
			encodeBit(probs, i, bit);
			i <<= 1;
			if (bit != 0) {
				i |= 1;
			}
		} while (offset != 1);
	}

	public static int getTreePrice(short[] probs, int s) {
		int symbol = s | probs.length;
		int price = 0;
		do {
			int bit = symbol & 1;
			symbol >>>= 1;
			price += getPrice(probs[symbol], bit);
		} while (symbol != 1);
		return price;
	}

	public void encodeReverseTree(short[] probs, int symbol0) {
		int i = 1;
		int symbol = symbol0 | probs.length;
		do {
			int bit = symbol & 1;
			symbol >>>= 1;
			encodeBit(probs, i, bit);
			i = (i << 1) | bit;
		} while (symbol != 1);
	}

	public void encodeDirectBits(int v, int numBits) {
		do {
			range >>>= 1;
			int i = (v >>> --numBits) & 1;
			low += range & (0 - i);
			if ((range & ~0xFFFFFF) == 0) {
				range <<= 8;
				shiftLow();
			}
		} while (numBits != 0);
	}

	public static int getReverseTreePrice(short[] probs, int s) {
		int price = 0;
		int symbol = s | probs.length;
		int m = 1;
		do {
			int bit = symbol & 1;
			symbol >>>= 1;
			price += RangeEncoder.getPrice(probs[m], bit);
			m = (m << 1) | bit;
		} while (symbol != 1);
		return price;
	}

	public static int bitsToPrice(int count) {
		return count << 4;
	}
}
