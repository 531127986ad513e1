package WelveVex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bzip2 data (zip compression method 12) read byte by byte from a stream. start() reads the
 * stream header ("BZh" and the block size digit); read() then returns the decoded bytes one at a
 * time, block after block, and -1 after the end of stream marker. Block and stream CRCs are
 * checked.
 */
class Bzip2Decoder {
	private static final int MAX_GROUPS = 6;
	private static final int GROUP_SIZE = 50;
	private static final int MAX_CODE_LENGTH = 20;
	private static final int MAX_ALPHA_SIZE = 258;
	private static final int[] CRC_TABLE = new int[256];

	static {
		// the bzip2 CRC is the CRC-32 polynomial taken most significant bit first
		for (int i = 0; i < 256; i++) {
			int c = i << 24;
			for (int k = 0; k < 8; k++) {
				c = (c & 0x80000000) != 0 ? (c << 1) ^ 0x04c11db7 : c << 1;
			}
			CRC_TABLE[i] = c;
		}
	}

	private InputStream in;

	private int bitBuffer = 0;
	private int bitCount = 0;

	private int blockSize100k = 9;

	// inverse BWT: low 8 bits hold the byte, the rest the index of the next one
	private int[] tt;
	private int blockLength = 0;
	private int blockPos = 0;
	private int tPos = 0;
	private boolean inBlock = false;
	private boolean endOfStream = false;

	// run-length state of the output: four equal bytes are followed by a repeat count
	private int previous = -1;
	private int runLength = 0;
	private int repeatsLeft = 0;

	private int blockCrc = -1;
	private int storedBlockCrc = 0;
	private int combinedCrc = 0;

	public Bzip2Decoder(InputStream in) {
		this.in = in;
	}

	private int readBits(int n) throws IOException {
		while (bitCount < n) {
			int b = in.read();
			if (b < 0) {
				throw new SqlException(130, "Out of input.");
			}
			bitBuffer = (bitBuffer << 8) | (b & 0xff);
			bitCount += 8;
		}
		bitCount -= n;
		return (bitBuffer >>> bitCount) & ((1 << n) - 1);
	}

	private int readBit() throws IOException {
		return readBits(1);
	}

	/**
	 * Reads the stream header.
	 */
	public void start() throws IOException {
		if (readBits(8) != 'B' || readBits(8) != 'Z' || readBits(8) != 'h') {
			throw new SqlException(101, "Invalid bzip2 header.");
		}
		int level = readBits(8);
		if (level < '1' || level > '9') {
			throw new SqlException(101, "Invalid bzip2 block size.");
		}
		blockSize100k = level - '0';
		tt = new int[blockSize100k * 100000];
	}

	/**
	 * Returns the next decoded byte, or -1 at the end of the stream.
	 */
	public int read() throws IOException {
		while (true) {
			if (repeatsLeft > 0) {
				repeatsLeft--;
				updateCrc(previous);
				return previous;
			}
			if (endOfStream) {
				return -1;
			}
			if (!inBlock) {
				if (!nextBlock()) {
					endOfStream = true;
					return -1;
				}
				continue;
			}
			if (blockPos == blockLength) {
				endBlock();
				continue;
			}
			tPos = tt[tPos];
			int ch = tPos & 0xff;
			tPos >>>= 8;
			blockPos++;
			if (runLength == 4) {
				// ch is the count of further repeats of the previous byte
				repeatsLeft = ch;
				runLength = 0;
				continue;
			}
			if (ch == previous) {
				runLength++;
			} else {
				previous = ch;
				runLength = 1;
			}
			updateCrc(ch);
			return ch;
		}
	}

	private void updateCrc(int b) {
		blockCrc = (blockCrc << 8) ^ CRC_TABLE[((blockCrc >>> 24) ^ b) & 0xff];
	}

	private void endBlock() {
		int crc = ~blockCrc;
		if (crc != storedBlockCrc) {
			throw new SqlException(127, "The bzip2 block CRC is incorrect.");
		}
		combinedCrc = ((combinedCrc << 1) | (combinedCrc >>> 31)) ^ crc;
		inBlock = false;
	}

	// reads the next block; false at the end of stream marker
	private boolean nextBlock() throws IOException {
		long magic = ((long)readBits(24) << 24) | readBits(24);
		if (magic == 0x177245385090L) {
			int stored = readBits(16) << 16 | readBits(16);
			if (stored != combinedCrc) {
				throw new SqlException(127, "The bzip2 stream CRC is incorrect.");
			}
			return false;
		}
		if (magic != 0x314159265359L) {
			throw new SqlException(101, "Invalid bzip2 block header.");
		}
		storedBlockCrc = readBits(16) << 16 | readBits(16);
		if (readBit() != 0) {
			throw new SqlException(101, "Randomized bzip2 blocks are not supported.");
		}
		int origPtr = readBits(24);
		decodeBlock();
		if (origPtr < 0 || origPtr >= Math.max(blockLength, 1)) {
			throw new SqlException(101, "Invalid bzip2 block origin.");
		}

		// counts of each byte give where its occurrences start in the sorted column
		int[] start = new int[257];
		for (int i = 0; i < blockLength; i++) {
			start[(tt[i] & 0xff) + 1]++;
		}
		for (int i = 1; i < 257; i++) {
			start[i] += start[i - 1];
		}
		for (int i = 0; i < blockLength; i++) {
			int b = tt[i] & 0xff;
			tt[start[b]++] |= i << 8;
		}
		tPos = blockLength > 0 ? tt[origPtr] >>> 8 : 0;
		blockPos = 0;
		blockCrc = -1;
		previous = -1;
		runLength = 0;
		repeatsLeft = 0;
		inBlock = true;
		return true;
	}

	// Huffman and move-to-front decoding of one block into tt
	private void decodeBlock() throws IOException {
		// the bytes used in the block
		int[] seqToUnseq = new int[256];
		int inUse = 0;
		int used16 = readBits(16);
		for (int i = 0; i < 16; i++) {
			if ((used16 & (0x8000 >>> i)) != 0) {
				int bits = readBits(16);
				for (int j = 0; j < 16; j++) {
					if ((bits & (0x8000 >>> j)) != 0) {
						seqToUnseq[inUse++] = i * 16 + j;
					}
				}
			}
		}
		if (inUse == 0) {
			throw new SqlException(101, "Invalid bzip2 block: no symbols.");
		}
		int alphaSize = inUse + 2;

		int groups = readBits(3);
		if (groups < 2 || groups > MAX_GROUPS) {
			throw new SqlException(101, "Invalid bzip2 block: bad number of tables.");
		}
		int selectorCount = readBits(15);
		if (selectorCount < 1) {
			throw new SqlException(101, "Invalid bzip2 block: no selectors.");
		}
		// selectors are move-to-front coded in unary
		int[] groupOrder = new int[MAX_GROUPS];
		for (int i = 0; i < groups; i++) {
			groupOrder[i] = i;
		}
		byte[] selectors = new byte[selectorCount];
		for (int i = 0; i < selectorCount; i++) {
			int j = 0;
			while (readBit() == 1) {
				j++;
				if (j >= groups) {
					throw new SqlException(101, "Invalid bzip2 block: bad selector.");
				}
			}
			int v = groupOrder[j];
			for (; j > 0; j--) {
				groupOrder[j] = groupOrder[j - 1];
			}
			groupOrder[0] = v;
			selectors[i] = (byte)v;
		}

		// code lengths of each table, delta coded
		int[][] limit = new int[groups][MAX_CODE_LENGTH + 2];
		int[][] base = new int[groups][MAX_CODE_LENGTH + 2];
		int[][] perm = new int[groups][MAX_ALPHA_SIZE];
		int[] minLength = new int[groups];
		for (int t = 0; t < groups; t++) {
			int[] lengths = new int[alphaSize];
			int current = readBits(5);
			for (int i = 0; i < alphaSize; i++) {
				while (true) {
					if (current < 1 || current > MAX_CODE_LENGTH) {
						throw new SqlException(101, "Invalid bzip2 block: bad code length.");
					}
					if (readBit() == 0) {
						break;
					}
					current += readBit() == 0 ? 1 : -1;
				}
				lengths[i] = current;
			}
			minLength[t] = buildTable(lengths, alphaSize, limit[t], base[t], perm[t]);
		}

		// symbols: RUNA (0) and RUNB (1) give runs of the front byte, the end of block is
		// alphaSize - 1, the others are move-to-front positions plus one
		int[] mtf = new int[256];
		for (int i = 0; i < 256; i++) {
			mtf[i] = i;
		}
		int capacity = blockSize100k * 100000;
		int count = 0;
		int runValue = 0;
		int runWeight = 1;
		int groupIndex = -1;
		int groupLeft = 0;
		int endOfBlock = alphaSize - 1;
		while (true) {
			if (groupLeft == 0) {
				groupIndex++;
				if (groupIndex >= selectorCount) {
					throw new SqlException(101, "Invalid bzip2 block: selectors exhausted.");
				}
				groupLeft = GROUP_SIZE;
			}
			groupLeft--;
			int t = selectors[groupIndex];
			int length = minLength[t];
			int code = readBits(length);
			while (length <= MAX_CODE_LENGTH && code > limit[t][length]) {
				length++;
				code = (code << 1) | readBit();
			}
			if (length > MAX_CODE_LENGTH) {
				throw new SqlException(101, "Invalid bzip2 block: bad code.");
			}
			int symbol = perm[t][code - base[t][length]];

			if (symbol == 0 || symbol == 1) {
				runValue += (symbol + 1) * runWeight;
				runWeight <<= 1;
				if (runValue > capacity) {
					throw new SqlException(101, "Invalid bzip2 block: run too long.");
				}
				continue;
			}
			if (runWeight > 1) {
				// end of a run of the byte at the front
				int b = seqToUnseq[mtf[0]];
				if (count + runValue > capacity) {
					throw new SqlException(101, "Invalid bzip2 block: block too long.");
				}
				for (int i = 0; i < runValue; i++) {
					tt[count++] = b;
				}
				runValue = 0;
				runWeight = 1;
			}
			if (symbol == endOfBlock) {
				break;
			}
			int position = symbol - 1;
			int v = mtf[position];
			System.arraycopy(mtf, 0, mtf, 1, position);
			mtf[0] = v;
			if (count >= capacity) {
				throw new SqlException(101, "Invalid bzip2 block: block too long.");
			}
			tt[count++] = seqToUnseq[v];
		}
		blockLength = count;
	}

	// canonical decoding tables from code lengths; returns the shortest length
	private static int buildTable(int[] lengths, int alphaSize, int[] limit, int[] base, int[] perm) {
		int minLen = 32;
		int maxLen = 0;
		for (int i = 0; i < alphaSize; i++) {
			minLen = Math.min(minLen, lengths[i]);
			maxLen = Math.max(maxLen, lengths[i]);
		}
		int p = 0;
		for (int len = minLen; len <= maxLen; len++) {
			for (int s = 0; s < alphaSize; s++) {
				if (lengths[s] == len) {
					perm[p++] = s;
				}
			}
		}
		int[] countOf = new int[MAX_CODE_LENGTH + 2];
		for (int i = 0; i < alphaSize; i++) {
			countOf[lengths[i]]++;
		}
		int code = 0;
		int index = 0;
		for (int len = 0; len <= MAX_CODE_LENGTH + 1; len++) {
			limit[len] = -1;
		}
		for (int len = minLen; len <= maxLen; len++) {
			// codes of this length run from code to code + countOf[len] - 1
			base[len] = code - index;
			code += countOf[len];
			index += countOf[len];
			limit[len] = code - 1;
			code <<= 1;
		}
		return minLen;
	}
}
