package WelveVex;

/**
 * Base of the block cipher modes: the chaining state (vector, feedback buffer, the tail held back
 * for cipher text stealing, the counter position) and the dispatch from the mode code to the mode
 * loop of the subclass. BlockCipherMode holds the encrypting loops and CipherModeBase the
 * decrypting ones; each subclass of those supplies the single-block step.
 *
 * Mode codes: 1 CBC, 2 ECB, 3 OFB, 4 CFB, 5 CTS, 6 8-bit OFB, 7 GCM, 8 8-bit CFB, 9 CTR, 10 XTS.
 * Padding codes: 1 none, 2 PKCS#5, 3 zeros, 4 ANSI X.923, 5 ISO 10126.
 *
 * encodeBlock transforms the data as it comes; the last (or only) piece goes through the final
 * step, which pads or unpads: encrypt for an encryptor, decodeBlock for a decryptor.
 */
abstract class AbstractBlockMode implements StreamTransform2 {

	/** The chaining vector, or the counter in CTR mode; the mode loops update it in place. */
	protected byte[] initVector;
	/** The block the single-block step works on in place. */
	protected byte[] feedbackBuffer;
	/** The input block size in bytes. */
	protected int blockSize;
	protected int outputBlockSize;
	protected int mode;
	protected int padding;
	/** The feedback size in bits that the subclass was given. */
	protected int feedbackSize;
	/**
	 * Whether the whole input goes to the single-block step at once (a stream cipher, or a mode
	 * such as GCM that the subclass runs itself), with no splitting or padding.
	 */
	protected boolean buffered;
	/** Set by a subclass once its key schedule is built from the key. */
	protected boolean keyInitialized;
	/** Set by a subclass once its vector is in place. */
	protected boolean ivInitialized;

	/** The tail held back for cipher text stealing: up to two blocks. */
	protected byte[] pendingBlock;
	protected int pendingLength;
	/** How far into the current CTR keystream block the next byte is. */
	protected int counterOffset;

	protected AbstractBlockMode(byte[] iv, int inputBlockSize, int outputBlockSize, int mode, int padding, int feedbackSize) {
		this.blockSize = inputBlockSize;
		this.outputBlockSize = outputBlockSize;
		this.mode = mode;
		this.padding = padding;
		this.feedbackSize = feedbackSize;
		this.initVector = new byte[inputBlockSize];
		if (iv != null) {
			System.arraycopy(iv, 0, initVector, 0, Math.min(iv.length, inputBlockSize));
		}
		this.feedbackBuffer = new byte[inputBlockSize];
		this.pendingBlock = new byte[2 * inputBlockSize];
	}

	protected abstract void processEcbBlocks(byte[] src, int offset, int len, byte[] dest, int destPos) throws Exception;

	protected abstract void processCbcBlocks(byte[] src, int offset, int len, byte[] dest, int destPos) throws Exception;

	protected abstract void processCfbBlocks(byte[] src, int offset, int len, byte[] dest, int destPos) throws Exception;

	protected abstract void processCfb8Blocks(byte[] src, int offset, int len, byte[] dest, int destPos) throws Exception;

	protected abstract void processOfbBlocks(byte[] src, int offset, int len, byte[] dest, int destPos) throws Exception;

	protected abstract void processOfb8Blocks(byte[] src, int offset, int len, byte[] dest, int destPos) throws Exception;

	/** Hands the whole input to the single-block step at once. */
	protected abstract void processCtrBlocks(byte[] src, int offset, int len, byte[] dest, int destPos) throws Exception;

	/** The counter mode loop. */
	protected abstract void processPaddedBlocks(byte[] src, int offset, int len, byte[] dest, int destPos) throws Exception;

	/**
	 * Runs the loop of the mode over len bytes; the block modes (CBC, ECB, CTS) need whole blocks.
	 */
	protected void processBlocks(byte[] src, int offset, int len, byte[] dest, int destPos) throws Exception {
		switch (mode) {
		case 1:
		case 5:
			processCbcBlocks(src, offset, len, dest, destPos);
			break;
		case 2:
			processEcbBlocks(src, offset, len, dest, destPos);
			break;
		case 3:
			processOfbBlocks(src, offset, len, dest, destPos);
			break;
		case 4:
			processCfbBlocks(src, offset, len, dest, destPos);
			break;
		case 6:
			processOfb8Blocks(src, offset, len, dest, destPos);
			break;
		case 8:
			processCfb8Blocks(src, offset, len, dest, destPos);
			break;
		case 9:
			processPaddedBlocks(src, offset, len, dest, destPos);
			break;
		default:
			throw new Exception("The cipher mode " + mode + " is not supported by this cipher.");
		}
	}

	/**
	 * Cipher text stealing: runs the mode over the held-back tail and the input, except the last
	 * bytes, which are held back again: more than one block and at most two, as long as there are
	 * that many. Returns the number of bytes written to dest.
	 */
	protected int processBuffered(byte[] src, int offset, int len, byte[] dest, int destPos) throws Exception {
		int total = pendingLength + len;
		int count = total > blockSize ? (total - blockSize - 1) / blockSize * blockSize : 0;
		byte[] all = new byte[total];
		System.arraycopy(pendingBlock, 0, all, 0, pendingLength);
		System.arraycopy(src, offset, all, pendingLength, len);
		if (count > 0) {
			processBlocks(all, 0, count, dest, destPos);
		}
		pendingLength = total - count;
		System.arraycopy(all, count, pendingBlock, 0, pendingLength);
		return count;
	}

	/**
	 * Adds one to the counter, read as a big-endian number.
	 */
	protected static void incrementCounter(byte[] counter) {
		for (int i = counter.length - 1; i >= 0; i--) {
			if (++counter[i] != 0) {
				break;
			}
		}
	}

	@Override
	public boolean isStreaming() {
		return buffered;
	}

	@Override
	public int getInputBlockSize() {
		return blockSize;
	}

	@Override
	public int getOutputBlockSize() {
		return outputBlockSize;
	}

	/**
	 * Transforms the data as it comes, with no padding: in CTS mode the tail is held back for the
	 * final step, the block modes CBC and ECB take the whole blocks of len, and the other modes
	 * take all of it. Returns the number of bytes written to dest.
	 */
	@Override
	public int encodeBlock(byte[] src, int offset, int len, byte[] dest, int destPos) throws Exception {
		if (buffered) {
			processCtrBlocks(src, offset, len, dest, destPos);
			return len;
		}
		if (mode == 5) {
			return processBuffered(src, offset, len, dest, destPos);
		}
		if (mode == 1 || mode == 2) {
			len = len / blockSize * blockSize;
		}
		processBlocks(src, offset, len, dest, destPos);
		return len;
	}

	/**
	 * The final step of an encryptor, which BlockCipherMode gives.
	 */
	public byte[] encrypt(byte[] input, int start, int length) throws Exception {
		return decodeBlock(input, start, length);
	}

	/**
	 * The final step of a decryptor, which CipherModeBase gives; for an encryptor it is encrypt.
	 */
	@Override
	public byte[] decodeBlock(byte[] input, int offset, int length) throws Exception {
		return encrypt(input, offset, length);
	}
}
