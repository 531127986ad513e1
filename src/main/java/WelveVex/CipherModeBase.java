/*
 * Chaining-mode routines around a single-block transform: each loads bytes into the shared
 * feedbackBuffer, calls the subclass's encryptBlock to transform it in place, and XORs or copies
 * the result to the output. initVector carries chaining state, so routines that save the register
 * back into it let the next call continue the stream. decodeBlock dispatches: the buffered flag
 * goes to processCtrBlocks, mode 5 to ciphertext stealing, and the rest to processBlocks plus
 * padding removal.
 */
package WelveVex;

/**
 * Base class for a block cipher mode.
 *
 */
abstract class CipherModeBase extends AbstractBlockMode {
	protected CipherModeBase(byte[] initVector, int blockSize, int mode, int hashMode, int keySize,
			int extra) {
		super(initVector, blockSize, mode, hashMode, keySize, extra);
	}

	/**
	 * Blocks are independent; each pass copies a full blockSize, so len should be a multiple of
	 * it.
	 */
	protected void processEcbBlocks(byte[] src, int offset, int len, byte[] dest, int destPos) throws Exception {
		while (len > 0) {
			System.arraycopy(src, offset, this.feedbackBuffer, 0, this.blockSize);
			offset += this.blockSize;
			encryptBlock();
			System.arraycopy(this.feedbackBuffer, 0, dest, destPos, this.blockSize);
			destPos += this.blockSize;
			len -= this.blockSize;
		}
	}

	/**
	 * Output equals transform(input block) XOR the previous input block, starting from initVector,
	 * which ends holding the last input block; the XOR must come before initVector[i] is
	 * overwritten.
	 */
	protected void processCbcBlocks(byte[] src, int offset, int len, byte[] dest, int destPos) throws Exception {
		while (len > 0) {
			System.arraycopy(src, offset, this.feedbackBuffer, 0, this.blockSize);
			encryptBlock();
			for (int i = 0; i < this.blockSize; ++i) {
				this.feedbackBuffer[i] ^= this.initVector[i];
				initVector[i] = src[offset++];
			}
			System.arraycopy(this.feedbackBuffer, 0, dest, destPos, this.blockSize);
			destPos += this.blockSize;
			len -= this.blockSize;
		}
	}

	/**
	 * The register is transformed repeatedly from initVector with no input fed back; len 20 with
	 * blockSize 16 uses 16 and then 4 keystream bytes.
	 */
	protected void processCfbBlocks(byte[] src, int offset, int len, byte[] dest, int destPos) throws Exception {
		System.arraycopy(this.initVector, 0, this.feedbackBuffer, 0, this.blockSize);
		while (len > 0) {
			this.encryptBlock();
			for (int count = Math.min(len, this.blockSize), i = 0; i < count; ++i, --len) {
				dest[destPos++] = (byte)(this.feedbackBuffer[i] ^ src[offset++]);
			}
		}
		System.arraycopy(this.feedbackBuffer, 0, this.initVector, 0, this.blockSize);
	}

	/**
	 * Per byte: the output is the first transformed byte XOR the input, then the register shifts
	 * left one byte from the pre-transform copy, with that transformed byte appended.
	 */
	protected void processCfb8Blocks(byte[] src, int offset, int len, byte[] dest, int destPos) throws Exception {
		System.arraycopy(this.initVector, 0, this.feedbackBuffer, 0, this.blockSize);
		final byte[] savedBuffer = new byte[this.blockSize];
		while (len > 0) {
			System.arraycopy(this.feedbackBuffer, 0, savedBuffer, 0, this.blockSize);
			this.encryptBlock();
			dest[destPos++] = (byte)(this.feedbackBuffer[0] ^ src[offset++]);
			--len;
			this.feedbackBuffer[this.blockSize - 1] = this.feedbackBuffer[0];
			System.arraycopy(savedBuffer, 1, this.feedbackBuffer, 0, this.blockSize - 1);
		}
		System.arraycopy(this.feedbackBuffer, 0, this.initVector, 0, this.blockSize);
	}

	/**
	 * Like processCfb8Blocks, but the byte appended to the register is the input byte.
	 */
	protected void processOfb8Blocks(byte[] src, int offset, int len, byte[] dest, int destPos) throws Exception {
		System.arraycopy(this.initVector, 0, this.feedbackBuffer, 0, this.blockSize);
		final byte[] savedBuffer = new byte[this.blockSize];
		while (len > 0) {
			System.arraycopy(this.feedbackBuffer, 0, savedBuffer, 0, this.blockSize);
			this.encryptBlock();
			final byte b = (byte)(this.feedbackBuffer[0] ^ src[offset]);
			this.feedbackBuffer[this.blockSize - 1] = src[offset++];
			dest[destPos++] = b;
			--len;
			System.arraycopy(savedBuffer, 1, this.feedbackBuffer, 0, this.blockSize - 1);
		}
		System.arraycopy(this.feedbackBuffer, 0, this.initVector, 0, this.blockSize);
	}

	/**
	 * Each register byte becomes the input byte after use, so the next transform runs on the
	 * previous input block; after a partial block the untouched tail keeps transformed bytes.
	 */
	protected void processOfbBlocks(byte[] src, int offset, int len, byte[] dest, int destPos) throws Exception {
		System.arraycopy(this.initVector, 0, this.feedbackBuffer, 0, this.blockSize);
		while (len > 0) {
			this.encryptBlock();
			for (int count = Math.min(len, this.blockSize), i = 0; i < count; ++i, --len) {
				final byte b = (byte)(this.feedbackBuffer[i] ^ src[offset]);
				this.feedbackBuffer[i] = src[offset++];
				dest[destPos++] = b;
			}
		}
		System.arraycopy(this.feedbackBuffer, 0, this.initVector, 0, this.blockSize);
	}

	protected void processCtrBlocks(byte[] src, final int offset, final int len, final byte[] dest, final int destPos) throws Exception {
		// The buffer is resized to exactly len so encryptBlock covers the whole span in one call.
		if (this.feedbackBuffer == null || this.feedbackBuffer.length != len) {
			this.feedbackBuffer = new byte[len];
		}
		System.arraycopy(src, offset, this.feedbackBuffer, 0, len);
		this.encryptBlock();
		System.arraycopy(this.feedbackBuffer, 0, dest, destPos, len);
	}

	/**
	 * processBuffered writes the bulk and leaves the tail in pendingBlock, which must exceed one
	 * block. With blockSize 16 and pendingLength 20, initVector becomes the 4 tail bytes plus 12
	 * zeros, the first pending block yields lastCipherBlock, and the tail plus
	 * lastCipherBlock[4..16) forms stolenBlock. The output then ends with stolenBlock's 16
	 * transformed bytes followed by lastCipherBlock[0..4).
	 */
	protected byte[] cryptCtsEncrypt(final byte[] input, final int offset, final int len) throws Exception {
		byte[] result = new byte[len + this.pendingLength];
		int length = this.processBuffered(input, offset, len, result, 0);
		if (this.pendingLength <= this.blockSize) {
			throw new Exception("CTS require the cipher text to be longer than one block.");
		}
		final byte[] savedVector = new byte[this.blockSize];
		System.arraycopy(this.initVector, 0, savedVector, 0, this.blockSize);
		System.arraycopy(this.pendingBlock, this.blockSize, this.initVector, 0, this.pendingLength - this.blockSize);
		for (int k = this.pendingLength - this.blockSize; k < this.blockSize; ++k) {
			this.initVector[k] = 0;
		}
		final byte[] lastCipherBlock = new byte[this.blockSize];
		this.processCbcBlocks(this.pendingBlock, 0, this.blockSize, lastCipherBlock, 0);
		// processCbcBlocks replaced initVector, so the original is restored before the second
		// step.
		System.arraycopy(savedVector, 0, this.initVector, 0, this.blockSize);
		final byte[] stolenBlock = new byte[this.blockSize];
		System.arraycopy(this.pendingBlock, this.blockSize, stolenBlock, 0, this.pendingLength - this.blockSize);
		System.arraycopy(lastCipherBlock, this.pendingLength - this.blockSize, stolenBlock, this.pendingLength - this.blockSize, 2 * this.blockSize - this.pendingLength);
		final byte[] finalCipherBlock = new byte[this.blockSize];
		this.processCbcBlocks(stolenBlock, 0, this.blockSize, finalCipherBlock, 0);
		final byte[] combined = new byte[length + this.pendingLength];
		System.arraycopy(result, 0, combined, 0, length);
		System.arraycopy(finalCipherBlock, 0, combined, length, finalCipherBlock.length);
		System.arraycopy(lastCipherBlock, 0, combined, length + finalCipherBlock.length, this.pendingLength - this.blockSize);
		result = combined;
		return result;
	}

	/**
	 * Counter style: a copy of initVector is transformed and XORed with up to blockSize input
	 * bytes, then initVector is incremented, even after a partial block.
	 */
	protected void processPaddedBlocks(byte[] src, int offset, int len, byte[] dest, int destPos) throws Exception {
		while (len > 0) {
			System.arraycopy(this.initVector, 0, this.feedbackBuffer, 0, this.blockSize);
			this.encryptBlock();
			int length = this.blockSize;
			if (len < this.blockSize) {
				length = len;
			}
			for (int j = 0; j < length; ++j) {
				dest[destPos++] = (byte)(this.feedbackBuffer[j] ^ src[offset++]);
			}
			len -= length;
			incrementCounter(this.initVector);
		}
	}

	protected abstract void encryptBlock() throws Exception;

	public void validate(final byte[] firstBytes, final byte[] secondBytes, final byte[] thirdBytes, final int count) throws ProviderException {
	}

	@Override
	public byte[] decodeBlock(byte[] input, final int offset, final int length) throws Exception {
		if (offset + length > input.length) {
			throw new Exception("Offset and length combination goes beyond bounds of array.");
		}
		if (buffered) {
			final byte[] output = new byte[length];
			processCtrBlocks(input, offset, length, output, 0);
			return output;
		}
		if (this.mode == 5) {
			input = this.cryptCtsEncrypt(input, offset, length);
			return input;
		}
		// Lengths that are not a multiple of blockSize pass only for mode 3, or for mode 4 with
		// padding 1; mode 3 also skips padding removal.
		if (this.mode == 3 || (this.mode == 4 && this.padding == 1) || length % blockSize == 0) {
			final byte[] decrypted = new byte[length];
			processBlocks(input, offset, length, decrypted, 0);
			byte[] result = decrypted;
			if (this.mode != 3) {
				int trailingBytes = 0;
				// Padding 2, 4 and 5 drop as many bytes as the last byte says (0x04 trims 16 bytes
				// to 12); padding 3 drops trailing zeros; other values drop none. The byte is
				// signed, so a value of 0x80 or above gives a negative count and throws below.
				switch (padding) {
				case 2:
				case 4:
				case 5:
					trailingBytes = decrypted[decrypted.length-1];
					break;
				case 3:
					trailingBytes = 0;
					while (decrypted.length > trailingBytes && decrypted[decrypted.length - (1 + trailingBytes)] == 0) {
						++trailingBytes;
					}

					break;
				}
				if (trailingBytes < 0 || trailingBytes > decrypted.length) {
					throw new ProviderException("Invalid padding. This may be an indication that the key is incorrect.");
				}
				result = decrypted;
				if (trailingBytes > 0) {
					final byte[] trimmed = new byte[decrypted.length - trailingBytes];
					System.arraycopy(decrypted, 0, trimmed, 0, trimmed.length);
					result = trimmed;
				}
			}
			return result;
		}
		throw new Exception("Length must be a multiple of InputBlockSize.");
	}
}
