package WelveVex;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Encodes bytes as bzip2 data (zip compression method 12). Bytes given to write are collected
 * into blocks of blockSize100k * 100000 bytes; each block is run-length coded, sorted with the
 * Burrows-Wheeler transform, move-to-front coded and Huffman coded. The output goes to the stream,
 * or when there is none to the sink, in pieces of at most bufferSize bytes. finish ends the
 * stream.
 */
class BlockEncoder {
	private static final int GROUP_SIZE = 50;
	private static final int MAX_CODE_LENGTH = 17;
	private static final int[] CRC_TABLE = new int[256];

	static {
		for (int i = 0; i < 256; i++) {
			int c = i << 24;
			for (int k = 0; k < 8; k++) {
				c = (c & 0x80000000) != 0 ? (c << 1) ^ 0x04c11db7 : c << 1;
			}
			CRC_TABLE[i] = c;
		}
	}

	private OutputStream out;

	private ArchiveInterface sink;

	private byte[] outBuffer;
	private int outCount = 0;

	private long bitBuffer = 0;
	private int bitCount = 0;

	private int blockSize100k;

	// the run-length coded block
	private byte[] block;
	private int blockLength = 0;
	private int blockCapacity;

	// the current run of equal input bytes
	private int runByte = -1;
	private int runLength = 0;

	private int blockCrc = -1;
	private int combinedCrc = 0;

	private boolean headerWritten = false;
	private boolean finished = false;

	public BlockEncoder(OutputStream out, int blockSize100k, ArchiveInterface sink, int bufferSize) {
		this.out = out;
		this.sink = sink;
		this.blockSize100k = Math.max(1, Math.min(9, blockSize100k));
		this.outBuffer = new byte[Math.max(1, bufferSize)];
		this.blockCapacity = this.blockSize100k * 100000 - 19;
		this.block = new byte[this.blockSize100k * 100000];
	}

	public void write(int b) throws IOException {
		if (finished) {
			throw new IOException("The bzip2 stream is finished.");
		}
		b &= 0xff;
		if (b == runByte && runLength < 255) {
			runLength++;
		} else {
			endRun();
			runByte = b;
			runLength = 1;
		}
	}

	// adds the current run to the block: up to four bytes as they are, then a count
	private void endRun() throws IOException {
		if (runLength == 0) {
			return;
		}
		if (blockLength + (runLength < 4 ? runLength : 5) > blockCapacity) {
			writeBlock();
		}
		for (int i = 0; i < runLength; i++) {
			blockCrc = (blockCrc << 8) ^ CRC_TABLE[((blockCrc >>> 24) ^ runByte) & 0xff];
		}
		if (runLength < 4) {
			for (int i = 0; i < runLength; i++) {
				block[blockLength++] = (byte)runByte;
			}
		} else {
			for (int i = 0; i < 4; i++) {
				block[blockLength++] = (byte)runByte;
			}
			block[blockLength++] = (byte)(runLength - 4);
		}
		runLength = 0;
	}

	/**
	 * Writes the last block and the end of stream marker, and hands on all output.
	 */
	public void finish() throws IOException {
		if (finished) {
			return;
		}
		endRun();
		if (blockLength > 0) {
			writeBlock();
		}
		writeHeader();
		writeBits(24, 0x177245);
		writeBits(24, 0x385090);
		writeBits(32, combinedCrc & 0xffffffffL);
		if (bitCount > 0) {
			writeBits(8 - bitCount, 0);
		}
		flushOutput();
		finished = true;
	}

	private void writeHeader() throws IOException {
		if (!headerWritten) {
			headerWritten = true;
			writeBits(8, 'B');
			writeBits(8, 'Z');
			writeBits(8, 'h');
			writeBits(8, '0' + blockSize100k);
		}
	}

	private void writeBits(int n, long value) throws IOException {
		bitBuffer = (bitBuffer << n) | (value & ((1L << n) - 1));
		bitCount += n;
		while (bitCount >= 8) {
			bitCount -= 8;
			if (outCount == outBuffer.length) {
				flushOutput();
			}
			outBuffer[outCount++] = (byte)(bitBuffer >>> bitCount);
		}
	}

	private void flushOutput() throws IOException {
		if (outCount > 0) {
			if (out != null) {
				out.write(outBuffer, 0, outCount);
			} else if (sink != null) {
				sink.write(outBuffer, 0, outCount);
			}
			outCount = 0;
		}
	}

	private void writeBlock() throws IOException {
		writeHeader();
		int n = blockLength;
		int crc = ~blockCrc;
		combinedCrc = ((combinedCrc << 1) | (combinedCrc >>> 31)) ^ crc;

		// Burrows-Wheeler transform
		int[] order = sortRotations(block, n);
		int origPtr = 0;
		byte[] last = new byte[n];
		for (int j = 0; j < n; j++) {
			int start = order[j];
			if (start == 0) {
				origPtr = j;
			}
			last[j] = block[start == 0 ? n - 1 : start - 1];
		}

		// bytes in use
		boolean[] inUse = new boolean[256];
		for (int i = 0; i < n; i++) {
			inUse[block[i] & 0xff] = true;
		}
		int[] unseqToSeq = new int[256];
		int inUseCount = 0;
		for (int i = 0; i < 256; i++) {
			if (inUse[i]) {
				unseqToSeq[i] = inUseCount++;
			}
		}
		int alphaSize = inUseCount + 2;
		int endOfBlock = alphaSize - 1;

		// move-to-front and run coding of zeros with RUNA (0) and RUNB (1)
		int[] symbols = new int[n * 2 + 2];
		int symbolCount = 0;
		int[] mtf = new int[256];
		for (int i = 0; i < inUseCount; i++) {
			mtf[i] = i;
		}
		int zeros = 0;
		for (int j = 0; j < n; j++) {
			int v = unseqToSeq[last[j] & 0xff];
			int position = 0;
			while (mtf[position] != v) {
				position++;
			}
			if (position == 0) {
				zeros++;
				continue;
			}
			symbolCount = writeRun(symbols, symbolCount, zeros);
			zeros = 0;
			System.arraycopy(mtf, 0, mtf, 1, position);
			mtf[0] = v;
			symbols[symbolCount++] = position + 1;
		}
		symbolCount = writeRun(symbols, symbolCount, zeros);
		symbols[symbolCount++] = endOfBlock;

		writeBits(24, 0x314159);
		writeBits(24, 0x265359);
		writeBits(32, crc & 0xffffffffL);
		writeBits(1, 0);
		writeBits(24, origPtr);

		int used16 = 0;
		for (int i = 0; i < 16; i++) {
			for (int j = 0; j < 16; j++) {
				if (inUse[i * 16 + j]) {
					used16 |= 0x8000 >>> i;
				}
			}
		}
		writeBits(16, used16);
		for (int i = 0; i < 16; i++) {
			if ((used16 & (0x8000 >>> i)) != 0) {
				int bits = 0;
				for (int j = 0; j < 16; j++) {
					if (inUse[i * 16 + j]) {
						bits |= 0x8000 >>> j;
					}
				}
				writeBits(16, bits);
			}
		}

		writeHuffman(symbols, symbolCount, alphaSize);

		blockLength = 0;
		blockCrc = -1;
	}

	// a run of zeros as the bijective base-2 digits RUNA (1) and RUNB (2), lowest first
	private static int writeRun(int[] symbols, int count, int zeros) {
		while (zeros > 0) {
			zeros--;
			symbols[count++] = zeros & 1;
			zeros >>= 1;
		}
		return count;
	}

	private void writeHuffman(int[] symbols, int symbolCount, int alphaSize) throws IOException {
		int groups = symbolCount < 200 ? 2 : symbolCount < 600 ? 3 : symbolCount < 1200 ? 4 : symbolCount < 2400 ? 5 : 6;
		int selectorCount = (symbolCount + GROUP_SIZE - 1) / GROUP_SIZE;
		int[][] lengths = new int[groups][alphaSize];

		// start: each table is cheap for a range of symbols of about equal total frequency
		int[] frequency = new int[alphaSize];
		for (int i = 0; i < symbolCount; i++) {
			frequency[symbols[i]]++;
		}
		int remaining = symbolCount;
		int low = 0;
		for (int t = groups; t > 0; t--) {
			int target = remaining / t;
			int high = low - 1;
			int sum = 0;
			while (sum < target && high < alphaSize - 1) {
				high++;
				sum += frequency[high];
			}
			for (int s = 0; s < alphaSize; s++) {
				lengths[groups - t][s] = (s >= low && s <= high) ? 0 : 15;
			}
			low = high + 1;
			remaining -= sum;
		}

		byte[] selectors = new byte[selectorCount];
		for (int iteration = 0; iteration < 4; iteration++) {
			int[][] counts = new int[groups][alphaSize];
			for (int g = 0; g < selectorCount; g++) {
				int from = g * GROUP_SIZE;
				int to = Math.min(from + GROUP_SIZE, symbolCount);
				int best = 0;
				int bestCost = Integer.MAX_VALUE;
				for (int t = 0; t < groups; t++) {
					int cost = 0;
					for (int i = from; i < to; i++) {
						cost += lengths[t][symbols[i]];
					}
					if (cost < bestCost) {
						bestCost = cost;
						best = t;
					}
				}
				selectors[g] = (byte)best;
				for (int i = from; i < to; i++) {
					counts[best][symbols[i]]++;
				}
			}
			for (int t = 0; t < groups; t++) {
				lengths[t] = codeLengths(counts[t]);
			}
		}

		writeBits(3, groups);
		writeBits(15, selectorCount);
		int[] groupOrder = new int[groups];
		for (int t = 0; t < groups; t++) {
			groupOrder[t] = t;
		}
		for (int g = 0; g < selectorCount; g++) {
			int v = selectors[g];
			int position = 0;
			while (groupOrder[position] != v) {
				position++;
			}
			System.arraycopy(groupOrder, 0, groupOrder, 1, position);
			groupOrder[0] = v;
			for (int i = 0; i < position; i++) {
				writeBits(1, 1);
			}
			writeBits(1, 0);
		}

		int[][] codes = new int[groups][];
		for (int t = 0; t < groups; t++) {
			int current = lengths[t][0];
			writeBits(5, current);
			for (int s = 0; s < alphaSize; s++) {
				while (current < lengths[t][s]) {
					writeBits(2, 2);
					current++;
				}
				while (current > lengths[t][s]) {
					writeBits(2, 3);
					current--;
				}
				writeBits(1, 0);
			}
			codes[t] = canonicalCodes(lengths[t]);
		}

		for (int g = 0; g < selectorCount; g++) {
			int t = selectors[g];
			int to = Math.min((g + 1) * GROUP_SIZE, symbolCount);
			for (int i = g * GROUP_SIZE; i < to; i++) {
				writeBits(lengths[t][symbols[i]], codes[t][symbols[i]]);
			}
		}
	}

	// Huffman code lengths of at most MAX_CODE_LENGTH bits for every symbol, used or not
	private static int[] codeLengths(int[] counts) {
		int n = counts.length;
		long[] weight = new long[n];
		for (int i = 0; i < n; i++) {
			weight[i] = Math.max(1, counts[i]);
		}
		int[] lengths = new int[n];
		while (true) {
			java.util.PriorityQueue<long[]> queue = new java.util.PriorityQueue<long[]>(Math.max(1, n),
					(a, b) -> a[0] != b[0] ? Long.compare(a[0], b[0]) : Long.compare(a[1], b[1]));
			int[] parent = new int[2 * n];
			for (int i = 0; i < n; i++) {
				queue.add(new long[] { weight[i], i });
			}
			int next = n;
			while (queue.size() > 1) {
				long[] a = queue.poll();
				long[] b = queue.poll();
				parent[(int)a[1]] = next;
				parent[(int)b[1]] = next;
				queue.add(new long[] { a[0] + b[0], next });
				next++;
			}
			int root = next - 1;
			boolean fits = true;
			for (int i = 0; i < n; i++) {
				int depth = 0;
				for (int node = i; node != root; node = parent[node]) {
					depth++;
				}
				lengths[i] = Math.max(1, depth);
				if (depth > MAX_CODE_LENGTH) {
					fits = false;
				}
			}
			if (fits) {
				return lengths;
			}
			for (int i = 0; i < n; i++) {
				weight[i] = (weight[i] >> 1) + 1;
			}
		}
	}

	// codes assigned in order of length, then symbol, as the decoder expects
	private static int[] canonicalCodes(int[] lengths) {
		int[] codes = new int[lengths.length];
		int code = 0;
		for (int len = 1; len <= MAX_CODE_LENGTH; len++) {
			for (int s = 0; s < lengths.length; s++) {
				if (lengths[s] == len) {
					codes[s] = code++;
				}
			}
			code <<= 1;
		}
		return codes;
	}

	// start positions of the rotations of data[0..n) in sorted order, by prefix doubling
	private static int[] sortRotations(byte[] data, int n) {
		int[] rank = new int[n];
		int[] order = new int[n];
		long[] keys = new long[n];
		for (int i = 0; i < n; i++) {
			rank[i] = data[i] & 0xff;
		}
		for (int k = 1; ; k <<= 1) {
			for (int i = 0; i < n; i++) {
				int second = rank[(int)((i + (long)k) % n)];
				keys[i] = ((long)rank[i] << 42) | ((long)second << 21) | i;
			}
			Arrays.sort(keys);
			int classes = 0;
			long previous = -1;
			int[] newRank = new int[n];
			for (int j = 0; j < n; j++) {
				long pair = keys[j] >>> 21;
				if (pair != previous) {
					classes++;
					previous = pair;
				}
				int index = (int)(keys[j] & 0x1fffff);
				order[j] = index;
				newRank[index] = classes - 1;
			}
			rank = newRank;
			if (classes == n || k >= n) {
				return order;
			}
		}
	}
}
