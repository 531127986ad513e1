/*
 * Computes a Poly1305 one-time authenticator. setKey loads the 32-byte key as r, which is clamped,
 * and s. update absorbs message bytes in 16-byte blocks. finish pads any partial block, fully
 * reduces the accumulator modulo 2^130-5, adds s and stores the 16-byte tag that getTag returns.
 * All arithmetic uses 32-bit limbs, with carries handled in longs. reset and clear zero every
 * field, key included, so calls go setKey, then update as often as needed, then finish and getTag.
 */
package WelveVex;

public class Poly1305Mac {
	/**
	 * The r half of the key, as four little-endian 32-bit words clamped by clampKey.
	 */
	private int[] key = new int[4];

	/**
	 * The s half of the key, added to the fully reduced accumulator in finishBlock.
	 */
	private int[] pad = new int[4];

	/**
	 * Five 32-bit limbs of the running 130-bit value; after each block's reduction, limb 4 keeps
	 * only its low bits.
	 */
	private int[] accumulator = new int[5];

	/**
	 * Number of bytes waiting in buffer, from 0 to 15 between calls.
	 */
	private int bufferLength = 0;

	private byte[] buffer = new byte[16];

	private byte[] tag = new byte[0];

	public Poly1305Mac() {
		// Initialize Poly1305.
		this.reset();
	}

	/**
	 * Zeroes the key as well as the message state, so setKey must run again before the next
	 * message.
	 */
	public void reset() {
		this.bufferLength = 0;

		// Reset the buffer/key.
		for (int i = 0; i < 16; i++) {
			this.buffer[i] = 0;
		}
		for (int i = 0; i < 4; i++) {
			this.key[i] = this.pad[i] = 0;
		}

		// Reset the algorithm.
		for (int i = 0; i < 5; i++) {
			this.accumulator[i] = 0;
		}

		this.tag = new byte[0];
	}

	public void clear() {
		this.reset();
	}

	/**
	 * Reads bytes 0 to 15 as r and bytes 16 to 31 as s, so key needs at least 32 bytes. The
	 * accumulator is left untouched and the return value is always 0.
	 */
	public int setKey(byte[] key) {
		this.readWords(key, 0, 16, this.key);
		this.readWords(key, 16, 16, this.pad);
		this.clampKey();

		return 0;
	}

	public void update(byte[] b, int off, int len) {
		this.updateWith(b, off, len, this);
	}

	public void finish() {
		this.tag = this.finishBlock(this);
	}

	public byte[] getTag() {
		return this.tag;
	}

	/**
	 * Completes a partly filled buffer first, then processes whole blocks straight from data, then
	 * buffers the tail. With 10 bytes buffered and len=40, 6 bytes complete the buffered block, 32
	 * go through as two blocks and 2 remain in the buffer.
	 */
	private void updateWith(byte[] data, int off, int len, Poly1305Mac state) {
		if (data == null) throw new NullParameterException("data");

		if (len == 0) return;

		if (state.bufferLength > 0) {
			int bNeeded = 16 - state.bufferLength;
			if (len < bNeeded) {
				// Not enough bytes for a buffered block.
				System.arraycopy(data, off, state.buffer, state.bufferLength, len);
				state.bufferLength += len;
				return;
			}
			else {
				System.arraycopy(data, off, state.buffer, state.bufferLength, bNeeded);
				// Full blocks pass hibit 1, which adds 2^128 to the block value as the marker bit
				// of a complete 16-byte block.
				processBlocks(state.buffer, 16, 0, 1, state);
				off += bNeeded;
				len -= bNeeded;
			}
		}

		int cntMod = len % 16;

		int cnt1 = len - cntMod;
		if (cnt1 >= 16) {
			// Process word blocks.
			processBlocks(data, cnt1, off, 1, state);
			off += cnt1;
		}

		// And now handle the rest of the message.
		if (cntMod > 0) {
			// There are left - over bytes that didn't make it into a block. Copy them to the state buffer.
			System.arraycopy(data, off, state.buffer, 0, cntMod);
		}

		// After a buffered block is completed, the leftover bytes were copied to index 0, so the
		// new count simply replaces the old one.
		state.bufferLength = cntMod;
	}

	private byte[] finishBlock(Poly1305Mac state) {
		// If there are bytes in the buffer, process everything.
		if (state.bufferLength > 0) {
			// A partial final block gets a 0x01 byte and zero fill and is processed with hibit 0,
			// because its marker bit is already in the data. For example, 5 leftover bytes put 1
			// at index 5 and zeros in 6 to 15.
			state.buffer[state.bufferLength++] = 1;
			int i = state.bufferLength;
			while (i < 16) {
				state.buffer[i] = 0;
				i++;
			}

			processBlocks(state.buffer, 16, 0, 0, state);
		}

		int[] temp = new int[5];

		// Computes h+5. If this carries into bit 130 (bit 2 of limb 4), then h was at least
		// 2^130-5, and the low 130 bits of h+5 equal h minus the modulus.
		long t0 = (state.accumulator[0] & 0xFFFFFFFFL) + 5;
		temp[0] = (int) t0;
		long t1 = (state.accumulator[1] & 0xFFFFFFFFL) + (t0 >> 32);
		temp[1] = (int) t1;
		long t2 = (state.accumulator[2] & 0xFFFFFFFFL) + (t1 >> 32);
		temp[2] = (int) t2;
		long t3 = (state.accumulator[3] & 0xFFFFFFFFL) + (t2 >> 32);
		temp[3] = (int) t3;
		temp[4] = state.accumulator[4] + (int) (t3 >> 32);

		// msw is all ones when h+5 reached 2^130 and zero otherwise, so the masks select either
		// the reduced value or the original limbs without a branch.
		int msw = 0 - (temp[4] >> 2);
		temp[0] = temp[0] & msw;
		temp[1] = temp[1] & msw;
		temp[2] = temp[2] & msw;
		temp[3] = temp[3] & msw;

		msw = ~msw;
		state.accumulator[0] = (state.accumulator[0] & msw) | temp[0];
		state.accumulator[1] = (state.accumulator[1] & msw) | temp[1];
		state.accumulator[2] = (state.accumulator[2] & msw) | temp[2];
		state.accumulator[3] = (state.accumulator[3] & msw) | temp[3];

		// Adds s modulo 2^128: the carry out of limb 3 is dropped and limb 4 is no longer used.
		long f0 = (state.accumulator[0] & 0xFFFFFFFFL) + (state.pad[0] & 0xFFFFFFFFL);
		state.accumulator[0] = (int) f0;
		long f1 = (state.accumulator[1] & 0xFFFFFFFFL) + (f0 >> 32) + (state.pad[1] & 0xFFFFFFFFL);
		state.accumulator[1] = (int) f1;
		long f2 = (state.accumulator[2] & 0xFFFFFFFFL) + (f1 >> 32) + (state.pad[2] & 0xFFFFFFFFL);
		state.accumulator[2] = (int) f2;
		long f3 = (state.accumulator[3] & 0xFFFFFFFFL) + (f2 >> 32) + (state.pad[3] & 0xFFFFFFFFL);
		state.accumulator[3] = (int) f3;

		// Serialises limbs 0 to 3 little-endian into the 16-byte tag.
		byte[] tag = toBytes(state.accumulator);
		state.tag = tag;

		return tag;
	}

	/**
	 * Uses only the first four entries of nums.
	 */
	private byte[] toBytes(int[] nums) {
		byte[] res = new byte[16];
		int i = 0;
		int resPtr = 0;

		while (resPtr < 16) {
			res[resPtr++] = (byte) (nums[i] & 0xff);
			res[resPtr++] = (byte) ((nums[i] >> 8) & 0xff);
			res[resPtr++] = (byte) ((nums[i] >> 16) & 0xff);
			res[resPtr++] = (byte) ((nums[i] >> 24) & 0xff);
			i++;
		}

		return res;
	}

	/**
	 * Builds little-endian words from four bytes each, so len must be a multiple of 4 and dest
	 * must hold len/4 words.
	 */
	private void readWords(byte[] src, int off, int len, int[] dest) {
		int boundary = off + len;
		int src_ptr = off;
		int dest_ptr = 0;
		while (src_ptr < boundary) {
			dest[dest_ptr++] = (((int) src[src_ptr++]) & 0xFF) | (((int) src[src_ptr++]) << 8 & 0xFF00) | (((int) src[src_ptr++]) << 16 & 0xFF0000) | (((int) src[src_ptr++]) << 24 & 0xFF000000);
		}
	}

	/**
	 * Clears the bits that Poly1305 requires to be zero in r: the top four bits of every word and
	 * the low two bits of words 1 to 3.
	 */
	private void clampKey() {
		this.key[0] &= 0x0fffffff;
		this.key[1] &= 0x0ffffffc;
		this.key[2] &= 0x0ffffffc;
		this.key[3] &= 0x0ffffffc;
	}

	/**
	 * Handles byteCount/16 blocks starting at offset. Each block is added to the accumulator along
	 * with hibit times 2^128, the sum is multiplied by r, and the result is partly reduced modulo
	 * 2^130-5.
	 */
	private void processBlocks(byte[] int8Message, int byteCount, int offset, int hibit, Poly1305Mac state) {
		// int8Message contains message in Little Endian

		// Precompute the key limbs multiplied by 5/4.
		int s1 = state.key[1] + (state.key[1] >>> 2);
		// Because the clamped words 1 to 3 have their low two bits clear, r+(r>>>2) is exactly
		// 5r/4. These s values weight the limb products that reach 2^128 or above, which fold back
		// down because 2^130 is congruent to 5.
		int s2 = state.key[2] + (state.key[2] >>> 2);
		int s3 = state.key[3] + (state.key[3] >>> 2);
		//loop through as many message blocks as possible
		while (byteCount >= 16) {
			// Read each little-endian word of the block and add it to the accumulator.
			long ac1 = state.accumulator[0];
			int m0 = int8Message[offset++] & 0xFF;
			m0 = m0 | ((int8Message[offset++] << 8) & 0xff00);
			m0 = m0 | ((int8Message[offset++] << 16) & 0xff0000);
			m0 = m0 | ((int8Message[offset++] << 24) & 0xff000000);
			ac1 = (ac1 & 0xFFFFFFFFL) + (m0 & 0xFFFFFFFFL);
			state.accumulator[0] = (int) ac1;

			long ac2 = state.accumulator[1];
			int m1 = int8Message[offset++] & 0xFF;
			m1 = m1 | ((int8Message[offset++] << 8) & 0xff00);
			m1 = m1 | ((int8Message[offset++] << 16) & 0xff0000);
			m1 = m1 | ((int8Message[offset++] << 24) & 0xff000000);
			ac2 = (ac2 & 0xFFFFFFFFL) + (ac1 >>> 32) + (m1 & 0xFFFFFFFFL);
			state.accumulator[1] = (int) ac2;

			long ac3 = state.accumulator[2];
			int m2 = int8Message[offset++] & 0xFF;
			m2 = m2 | ((int8Message[offset++] << 8) & 0xff00);
			m2 = m2 | ((int8Message[offset++] << 16) & 0xff0000);
			m2 = m2 | ((int8Message[offset++] << 24) & 0xff000000);
			ac3 = (ac3 & 0xFFFFFFFFL) + (ac2 >>> 32) + (m2 & 0xFFFFFFFFL);
			state.accumulator[2] = (int) ac3;

			long ac4 = state.accumulator[3];
			int m3 = int8Message[offset++] & 0xFF;
			m3 = m3 | ((int8Message[offset++] << 8) & 0xff00);
			m3 = m3 | ((int8Message[offset++] << 16) & 0xff0000);
			m3 = m3 | ((int8Message[offset++] << 24) & 0xff000000);
			ac4 = (ac4 & 0xFFFFFFFFL) + (ac3 >>> 32) + (m3 & 0xFFFFFFFFL);
			state.accumulator[3] = (int) ac4;

			state.accumulator[4] = state.accumulator[4] + (int) (ac4 >>> 32) + hibit;

			// Multiply the accumulator by the key.
			long p0 = ((state.accumulator[0] & 0xFFFFFFFFL) * state.key[0]);
			p0 += ((state.accumulator[1] & 0xFFFFFFFFL) * s3);
			p0 += ((state.accumulator[2] & 0xFFFFFFFFL) * s2);
			p0 += ((state.accumulator[3] & 0xFFFFFFFFL) * s1);

			// Each p sums the limb products whose weight lands on its own 32-bit position, using s
			// values for the products that wrap past 2^128.
			long p1 = ((state.accumulator[0] & 0xFFFFFFFFL) * state.key[1]);
			p1 += ((state.accumulator[1] & 0xFFFFFFFFL) * state.key[0]);
			p1 += ((state.accumulator[2] & 0xFFFFFFFFL) * s3);
			p1 += ((state.accumulator[3] & 0xFFFFFFFFL) * s2);
			p1 += (((long) state.accumulator[4]) * s1);

			long p2 = ((state.accumulator[0] & 0xFFFFFFFFL) * state.key[2]);
			p2 += ((state.accumulator[1] & 0xFFFFFFFFL) * state.key[1]);
			p2 += ((state.accumulator[2] & 0xFFFFFFFFL) * state.key[0]);
			p2 += ((state.accumulator[3] & 0xFFFFFFFFL) * s3);
			p2 += (((long) state.accumulator[4]) * s2);

			long p3 = ((state.accumulator[0] & 0xFFFFFFFFL) * state.key[3]);
			p3 += ((state.accumulator[1] & 0xFFFFFFFFL) * state.key[2]);
			p3 += ((state.accumulator[2] & 0xFFFFFFFFL) * state.key[1]);
			p3 += ((state.accumulator[3] & 0xFFFFFFFFL) * state.key[0]);
			p3 += (((long) state.accumulator[4]) * s3);

			long p4 = (long) (state.accumulator[4]) * state.key[0];

			state.accumulator[0] = (int) p0;
			p1 += (p0 >>> 32);

			state.accumulator[1] = (int) p1;
			p2 += (p1 >>> 32);

			state.accumulator[2] = (int) p2;
			p3 += (p2 >>> 32);

			state.accumulator[3] = (int) p3;
			p4 += (p3 >>> 32);

			state.accumulator[4] = (int) (p4);

			// Reduce modulo 2^130 - 5: the bits above 2^130 are folded back in multiplied by 5.
			int residual = (state.accumulator[4] >>> 2) + (state.accumulator[4] & ~3);

			// residual, computed just above, is 5 times the part of limb 4 above its low two bits,
			// so it equals 5*(h>>130). Masking limb 4 to two bits removes that part before
			// residual is added back into limb 0.
			state.accumulator[4] &= 3;

			state.accumulator[0] += residual;
			// Propagate the unsigned carry through the remaining limbs.
			int r = state.accumulator[0] ^ ((state.accumulator[0] ^ residual) | (((state.accumulator[0] - residual) ^ residual)));
			// The top bit of r is the unsigned carry from the addition just made; r>>>31 adds it
			// to the next limb, and the same test repeats up to limb 4.
			state.accumulator[1] += (r >>> 31);
			r = state.accumulator[1] ^ ((state.accumulator[1] ^ (r >>> 31)) | (((state.accumulator[1] - (r >>> 31)) ^ (r >>> 31))));
			state.accumulator[2] += (r >>> 31);
			r = state.accumulator[2] ^ ((state.accumulator[2] ^ (r >>> 31)) | (((state.accumulator[2] - (r >>> 31)) ^ (r >>> 31))));
			state.accumulator[3] += (r >>> 31);

			r = state.accumulator[3] ^ ((state.accumulator[3] ^ (r >>> 31)) | (((state.accumulator[3] - (r >>> 31)) ^ (r >>> 31))));
			state.accumulator[4] += (r >>> 31);

			byteCount -= 16;
		}
	}
}
