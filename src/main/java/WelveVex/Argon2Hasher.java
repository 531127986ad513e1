/*
 * Derives a fixed-length tag from a password and salt with a memory-hard Blake2b construction. The
 * setters store the cost parameters, and hash reads them without changing them: it builds a
 * primary digest, seeds two 1024-byte blocks per lane, fills the rest of one interleaved block
 * array pass by pass and slice by slice, then hashes the XOR of every lane's last block into the
 * tag. fillBlock, built on roundPermute and gRound, compresses both memory blocks and address
 * blocks. initHash and extractBytes wrap one reused Blake2b object to give outputs longer than 64
 * bytes.
 */
package WelveVex;

public class Argon2Hasher {
	
	/**
	 * Hashed as a 4-byte word into the primary input and as a long into address input blocks.
	 */
	private int variant = ARGON2_VARIANT_D;
	private int iterations = 0;
	/**
	 * Requested number of 1024-byte blocks, rounded down in hash to a multiple of 4 * parallelism.
	 */
	private int memory = 0;
	private int parallelism = 0;
	/**
	 * Tag length in bytes; it has no setter and is also hashed into the primary input.
	 */
	private int tagLength = 80;
	private byte[] salt = null;

	private static final int ARGON2_VERSION = 0x13;
	
	/**
	 * Slices per lane; all lanes finish one slice before any lane starts the next.
	 */
	private static final int ARGON2_SYNC_POINTS = 4;
	
	//Argon2 variants types, used for pseudo-random data generation, vary by access patterns.
	private static final int ARGON2_VARIANT_D = 0;
	private static final int ARGON2_VARIANT_I = 1;
	private static final int ARGON2_VARIANT_ID = 2;
	
	//Initial hash size of Argon2.
	private static final int ARGON2_HASH_SIZE = 64;
	
	/**
	 * 128 eight-byte words, which is why one address block holds 128 addresses.
	 */
	private static final int ARGON2_BLOCK_SIZE = 1024;
	
	// Largest output produced by a single Blake2b operation.
	private static final int ARGON2_MT_MAX_OUTLEN = 64;

	
	public Argon2Hasher() {		
	}
	
	public void setIterations(int iterations) {
		this.iterations = iterations;
	}
	
	public void setMemory(int memory) {
		this.memory = memory;
	}
	
	public void setParallelism(int parallelism) {
		this.parallelism = parallelism;
	}
	
	public void setSalt(byte[] salt) {
		this.salt = salt;
	}
	
	/**
	 * A name matching none of the three leaves the variant unchanged.
	 */
	public void setVariant(String variant) {
		if (StringUtil.equalsIgnoreCaseStr(variant, "Argon2d"))
			this.variant = ARGON2_VARIANT_D;
		else if (StringUtil.equalsIgnoreCaseStr(variant, "Argon2i"))
			this.variant = ARGON2_VARIANT_I;
		else if (StringUtil.equalsIgnoreCaseStr(variant, "Argon2id"))
			this.variant = ARGON2_VARIANT_ID;
	}
	
	/**
	 * Reads pwd from pwdOff for pwdLen bytes. salt must be non-null and parallelism non-zero.
	 * memory should be at least 4 * parallelism; with less, the block array is empty and seeding
	 * the first blocks fails.
	 */
	public byte[] hash(byte[] pwd, int pwdOff, int pwdLen) throws ProviderException {
		// This single Blake2b object serves every digest below, and initHash resets it each time.
		Blake2bHash blake2b = (Blake2bHash) CryptoFactory.createMac("blake2B"); // Blake2b

		// Create the primary input.		
        blake2b.update(intToBytes(parallelism), 0, 4, null, 0);
        blake2b.update(intToBytes(tagLength), 0, 4, null, 0);
        blake2b.update(intToBytes(memory), 0, 4, null, 0);
        blake2b.update(intToBytes(iterations), 0, 4, null, 0);
        blake2b.update(intToBytes(ARGON2_VERSION), 0, 4, null, 0);
        blake2b.update(intToBytes(variant), 0, 4, null, 0);
        blake2b.update(intToBytes(pwdLen), 0, 4, null, 0);
        // pwdLen and salt.length are hashed ahead of their bytes, so the same bytes split
        // differently between password and salt give different digests.
        blake2b.update(pwd, pwdOff, pwdLen, null, 0);
        blake2b.update(intToBytes(salt.length), 0, 4, null, 0);
        blake2b.update(salt, 0, salt.length, null, 0);
        blake2b.update(intToBytes(0), 0, 4, null, 0);
        // updateFinal closes the input after two zero words; of the digest finishMac returns, the
        // first 64 bytes are used below.
        blake2b.updateFinal(intToBytes(0), 0, 4);

        byte[] primaryInput = CryptoUtil2.finishMac(blake2b);
        
        // Example: memory 70 and parallelism 2 give segmentLength 70 / 8 = 8, laneLength 32 and
        // memBlocks 64, so 6 blocks are dropped.
        int segmentLength = memory / (parallelism * ARGON2_SYNC_POINTS);
        int laneLength = segmentLength * ARGON2_SYNC_POINTS;
        
        int memBlocks = parallelism * laneLength; // Memory blocks
        // Blocks are interleaved: block n of a lane is at index lane + parallelism * n.
        byte[] blocks = new byte[memBlocks * ARGON2_BLOCK_SIZE]; // Memory
        
        //initialy hash 2 blocks for each lane
        for (int lane = 0; lane < parallelism; lane++) {
            blake2b = initHash(blake2b, ARGON2_BLOCK_SIZE);
            blake2b.update(primaryInput, 0, ARGON2_HASH_SIZE, null, 0);
            blake2b.update(intToBytes(0), 0, 4, null, 0);
            blake2b.updateFinal(intToBytes(lane), 0, 4);
            
            // lane * 1024 is index lane + parallelism * 0, block 0 of the lane.
            extractBytes(blake2b, ARGON2_BLOCK_SIZE, blocks, lane * ARGON2_BLOCK_SIZE);
         }

        for (int lane = 0; lane < parallelism; lane++) {
            blake2b = initHash(blake2b, ARGON2_BLOCK_SIZE);
            blake2b.update(primaryInput, 0, ARGON2_HASH_SIZE, null, 0);
            blake2b.update(intToBytes(1), 0, 4, null, 0);
            blake2b.updateFinal(intToBytes(lane), 0, 4);
            
            // (lane + parallelism) is index lane + parallelism * 1, block 1 of the lane.
            extractBytes(blake2b, ARGON2_BLOCK_SIZE, blocks, (lane + parallelism) * ARGON2_BLOCK_SIZE);
         }
        
        // When non-zero, reference addresses are taken from the previous block.
        int data_independent_addressing = (variant == ARGON2_VARIANT_D) ? 1 : 0;
        // Blocks 0 and 1 already exist, so only the first slice of the first pass starts at n 2;
        // this falls to 0 after that slice.
        int startingIndex = 2;
        
        byte[] addressBlock = new byte[ARGON2_BLOCK_SIZE];
        // Fill the remaining blocks, pass by pass and slice by slice.
        for (int pass = 0; pass < iterations; pass++) {
        	for (int slice = 0; slice < ARGON2_SYNC_POINTS; slice++) {
	        	if (pass == 0 && slice == 2 && variant == ARGON2_VARIANT_ID) {
	        		// Argon2id takes addresses from the previous block from the middle of the first pass on.
	        		data_independent_addressing = 1;
	        	}

		        for (int lane = 0; lane < parallelism; lane++) {
			        for (int n = startingIndex; n < segmentLength; n++) {
			        	// Generate pseudo-random reference address.
			            int curr_offset = slice * segmentLength + n;
			            int jRand = 0;
			            int lRand = 0;
			            // curr_offset is below laneLength, so the wrap fires only at offset 0 from
			            // pass 1 on; the predecessor is then the lane's last block, e.g. 31 for
			            // laneLength 32.
			            int prev_offset = (curr_offset % laneLength == 0) ? curr_offset + laneLength - 1 : curr_offset - 1;
			            
			            if (data_independent_addressing != 0) {
			            	// jRand is bytes 0-3 and lRand bytes 4-7 of the previous block, read
			            	// little-endian.
			            	jRand = readInt(blocks, (lane + parallelism * prev_offset) * ARGON2_BLOCK_SIZE);
			            	lRand = readInt(blocks, (lane + parallelism * prev_offset) * ARGON2_BLOCK_SIZE + 4);
			            } else {
				            // The address block is rebuilt at the start of each segment and
				            // whenever n reaches a multiple of 128.
				            if (n == startingIndex || n % (ARGON2_BLOCK_SIZE / 8) == 0) {
				            	byte[] inputBlock = new byte[ARGON2_BLOCK_SIZE];
				        		writeLong(inputBlock, 0, pass);
				        		writeLong(inputBlock, 8, lane);
				        		writeLong(inputBlock, 16, slice);
				        		writeLong(inputBlock, 24, memBlocks);
				        		writeLong(inputBlock, 32, iterations);
				        		writeLong(inputBlock, 40, variant);
				        		// Counter of address blocks in the segment: n 0 to 127 gives 1, n
				        		// 128 gives 2.
				        		writeLong(inputBlock, 48, n / (ARGON2_BLOCK_SIZE / 8) + 1);				        		
				        		
				        		byte[] zero_block = new byte[ARGON2_BLOCK_SIZE];
				        		// Destination and reference are both zero, so zero_block becomes
				        		// the compression of inputBlock alone.
				        		fillBlock(zero_block, 0, zero_block, 0, inputBlock, 0);
				        		
				        		addressBlock = new byte[ARGON2_BLOCK_SIZE];
				            	// A second compression, of that result against a fresh zero block,
				            	// gives the address block.
				            	fillBlock(addressBlock, 0, addressBlock, 0, zero_block, 0);
				            }
				            
				        	// Address n sits at byte 8 * (n % 128); e.g. n 130 reads bytes 16-23.
				        	jRand = readInt(addressBlock, 8 * (n % (ARGON2_BLOCK_SIZE / 8)));
			        		lRand = readInt(addressBlock, 8 * (n % (ARGON2_BLOCK_SIZE / 8)) + 4);
			            }
		            	
			            // In the first slice of the first pass only the own lane is referenced.
			            // Otherwise lRand is read unsigned, e.g. -1 becomes 4294967295, which mod
			            // 2 picks lane 1.
			            int ref_lane = (pass == 0 && slice == 0) ? lane : (int) ((lRand & 0xffffffffL) % parallelism);
			            int ref_index = 0;
			            int lane_block_count;
			            
			            if (pass == 0) {
			            	ref_index = 0;// start_position = 0
			            } else {
			            	// From pass 1 on, the window starts after the current slice and wraps;
			            	// with segmentLength 8, slice 3 starts at 0 and slice 1 at 16.
			            	ref_index = ((slice + 1) % ARGON2_SYNC_POINTS) * segmentLength; // start of the next slice
			            }	            
			            
			            if (ref_lane == lane) {
			            	// In its own lane the window ends just before the previous block.
			            	lane_block_count = prev_offset;
			            } else {
				            // Other lanes offer only blocks of completed slices, and one fewer
				            // when n is 0, which leaves out the last of those blocks.
				            lane_block_count = segmentLength * slice;
				            if (n == 0) {
				            	lane_block_count = (lane_block_count + laneLength - 1) % laneLength;
				            }
			            }
			            
			            // Window size counted from ref_index. Example: pass 1, slice 1,
			            // segmentLength 8, laneLength 32, own lane, n 3 gives prev_offset 10,
			            // start 16 and size (10 + 32 - 16) % 32 = 26.
			            int mod_lane_block_count = (lane_block_count + laneLength - ref_index) % laneLength;
			            
			            // The high 32 bits of jRand squared skew j1 toward small values. Since j1
			            // < 2^32, j2 is below the size, so index lies in 0 to size - 1 and leans
			            // toward the newest blocks. Example: jRand 0x80000000 gives j1 2^30; with
			            // size 4, j2 is 1 and index 2.
			            int j1 = (int) ((jRand & 0xffffffffL) * (jRand & 0xffffffffL) >> 32);
		                int j2 = (int) (((mod_lane_block_count & 0xffffffffL) * (j1 & 0xffffffffL)) >> 32);
		                int index = mod_lane_block_count - 1 - j2;
	            		
			            // Continuing the example above, 16 plus index 0 to 25, mod 32, covers
			            // blocks 16-31 and 0-9.
			            ref_index = (ref_index + index) % laneLength;
			            // The compression of previous XOR reference is XORed into the block
			            // already there, which is still zero in pass 0 and holds the old content
			            // in later passes.
			            fillBlock(blocks, (lane + parallelism * curr_offset) * ARGON2_BLOCK_SIZE, blocks, (lane + parallelism * prev_offset) * ARGON2_BLOCK_SIZE, blocks, (ref_lane + parallelism * ref_index) * ARGON2_BLOCK_SIZE);
				    }
		        }
		        
		        startingIndex = 0;
        	}
        }

        //Finalization.
        byte[] blockhash = new byte[ARGON2_BLOCK_SIZE];
        // Lane 0's last block is at index 0 + parallelism * (laneLength - 1).
        System.arraycopy(blocks, (laneLength - 1) * ARGON2_BLOCK_SIZE * parallelism, blockhash, 0, ARGON2_BLOCK_SIZE);
        
        for (int l = 1; l < parallelism; l++) {
        	// z and x are the same array here, which works because each byte is read before it is
        	// written.
        	xorInto(blockhash, 0, blockhash, 0, blocks, ((l + parallelism * (laneLength - 1)) * ARGON2_BLOCK_SIZE), ARGON2_BLOCK_SIZE);
        }
       
        byte[] tag = new byte[tagLength];
        
        // The tag uses the same length-prefixed Blake2b as the seeded blocks, over the 1024-byte
        // XOR.
        blake2b = initHash(blake2b, tagLength);
        blake2b.updateFinal(blockhash, 0, ARGON2_BLOCK_SIZE);
        
        extractBytes(blake2b, tagLength, tag, 0);
        
		return tag;
	}
	
	/**
	 * Little-endian: 0x13 becomes 13 00 00 00.
	 */
	private byte[] intToBytes(int value) {
		  byte[] result = new byte[4];
		  result[0] = (byte) (value & 0xFF);
		  result[1] = (byte) ((value >> 8) & 0xFF);
		  result[2] = (byte) ((value >> 16) & 0xFF);
		  result[3] = (byte) ((value >> 24) & 0xFF);
		  return result;
	}
	
	/**
	 * Writes z = x XOR y in 16-byte chunks; length must be a multiple of 16, as the 1024 passed
	 * here is.
	 */
	private void xorInto(byte[] z, int zOff, byte[] x, int xOff, byte[] y, int yOff, int length) {
		int count = length;	    
	    	
	    // Process with 128-bit (16-byte) chunks
	    if ((count & 0xf) == 0) {	    	
	        while (count >= (128 / 8)) {
	            count -= (128 / 8);
	            for (int i = 0; i < (128 / 8); i++) {
	                z[zOff++] = (byte) (x[xOff++] ^ y[yOff++]);
	            }
	        }
	    }
	}
	
	/**
	 * Little-endian bytes to a signed int; callers mask with 0xffffffffL when they need it
	 * unsigned.
	 */
	private int readInt(byte[] buf, int offset) {
		return ((buf[offset + 0] & 0xFF)
	            | ((buf[offset + 1] & 0xFF) << 8)
	            | ((buf[offset + 2] & 0xFF) << 16)
	            | ((buf[offset + 3] & 0xFF) << 24));
	}
	
	/**
     * Encode the given integer value as 4 bytes in little endian order, into the provided <code>array</code>, starting
     * from <code>offset</code> inclusive.
     *
     * @param value the integer value to encode as little endian. This is interpreted as an unsigned 32-bit int.
     * @param array the array to write to.
     * @param offset the offset in <code>array</code> to start writing the encoded bytes.
     */
    private void writeInt(byte[] array, int offset, int value) {
        array[offset + 0] = (byte)value;
        array[offset + 1] = (byte)(value >> 8);
        array[offset + 2] = (byte)(value >> 16);
        array[offset + 3] = (byte)(value >> 24);
    }
    
    /**
     * Encode the given long value as 8 bytes in little endian order, into the provided <code>array</code>, starting
     * from <code>offset</code> inclusive.
     *
     * @param value the long value to encode as little endian. This is interpreted as an unsigned 64-bit long.
     * @param array the array to write to.
     * @param offset the offset in <code>array</code> to start writing the encoded bytes.
     */
    private void writeLong(byte[] array, int offset, long value) {
        array[offset + 0] = (byte)value;
        array[offset + 1] = (byte)(value >> 8);
        array[offset + 2] = (byte)(value >> 16);
        array[offset + 3] = (byte)(value >> 24);
        array[offset + 4] = (byte)(value >> 32);
        array[offset + 5] = (byte)(value >> 40);
        array[offset + 6] = (byte)(value >> 48);
        array[offset + 7] = (byte)(value >> 56);
    }
	
	/**
	 * One Blake2b output holds at most 64 bytes, but the prefix carries the full length, e.g.
	 * 1024. Callers then add input, call updateFinal and pass the object to extractBytes.
	 */
	private Blake2bHash initHash(Blake2bHash hash, int outLen) throws ProviderException {		
		hash.reset();
        hash.setOutputLength(outLen > 64 ? 64 : outLen);
        hash.update(intToBytes(outLen), 0, 4, null, 0);
        return hash;
	}

	/**
	 * Each loop round keeps 32 bytes of a 64-byte digest and rehashes all 64; the last digest,
	 * sized to what remains, is copied whole. 1024 bytes take 30 rounds (960 bytes) plus a final
	 * 64; 80 bytes take one round plus a 48-byte digest.
	 */
	private Blake2bHash extractBytes(Blake2bHash hash, int outLen, byte[] outBuffer, int offset) throws ProviderException {
		int pos = offset;
        byte[] shortOutBuffer = null;

        while (outLen > ARGON2_MT_MAX_OUTLEN) {
        	shortOutBuffer = CryptoUtil2.finishMac(hash);
            System.arraycopy(shortOutBuffer, 0, outBuffer, pos, ARGON2_MT_MAX_OUTLEN / 2);
            pos += ARGON2_MT_MAX_OUTLEN / 2;
            outLen -= ARGON2_MT_MAX_OUTLEN / 2;
            
            hash.reset();
            hash.setOutputLength(outLen > 64 ? 64 : outLen);
            hash.updateFinal(shortOutBuffer, 0, ARGON2_HASH_SIZE);
        }
        shortOutBuffer = CryptoUtil2.finishMac(hash);
        System.arraycopy(shortOutBuffer, 0, outBuffer, pos, outLen);
        
        return hash;
	}
	
	/**
	 * High 32 bits of the unsigned product of a and b, built from four 16-bit partial products;
	 * upcarry is the carry from the middle 16-bit column into the high word.
	 */
	private int mulHigh(int a, int b) {
		int ahigh = (a >> 16) & 0xffff;
		int alow = a & 0xffff;
		int bhigh = (b >> 16) & 0xffff;
		int blow = b & 0xffff;
		
		int ahbl = (ahigh * blow);
		int albh = (alow * bhigh);

		int upcarry = (((ahbl + albh) & 0xffff) + ((alow * blow >> 16) & 0xffff)) >> 16;

		return ahigh * bhigh + ((int) (((ahbl & 0xffffffffL) + (albh & 0xffffffffL)) >> 16) & 0xfffff) + upcarry;
	}
	
	/**
	 * Low 32 bits of the same product; only the low 16 bits of the middle terms reach the low
	 * word.
	 */
	private int mulLow(int a, int b) {
		int ahigh = (a >> 16) & 0xffff;
		int alow = a & 0xffff;
		int bhigh = (b >> 16) & 0xffff;
		int blow = b & 0xffff;
		
		int ahbl = (ahigh * blow);
		int albh = (alow * bhigh);
		
		return (((ahbl + albh) & 0xffff) << 16) + alow * blow;
	}

	// Blake2b-style G function with multiplication; each 64-bit word is held as a pair of ints.
	private void gRound(int[] v, int a, int b, int c, int d) {
		int mulHighRes, mulLowRes;
		int carry1;
		long addRes;
		// v[x] is the high and v[x + 1] the low half of a 64-bit word. This computes a + b + 2 *
		// lo(a) * lo(b), taking the product from the low halves.
		mulHighRes = mulHigh(v[a + 1], v[b + 1]);
		mulLowRes = mulLow(v[a + 1], v[b + 1]);
		// Doubling the product: high word shifted left by one plus the top bit of the low word,
		// e.g. mulLowRes 0x80000000 adds 1.
		carry1 = (mulHighRes << 1) + (((mulLowRes >> 24) & 0xff) >> 7);
		// Three unsigned 32-bit terms fit in a long; bits above 32, at most 2, carry into the high
		// word.
		addRes = (v[a + 1] & 0xffffffffL) + (v[b + 1] & 0xffffffffL) + ((mulLowRes << 1) & 0xffffffffL);
		v[a] += v[b] + carry1 + (int) ((addRes >> 32));
		v[a + 1] = (int) (addRes & (~0L));
		
		v[d] = v[d] ^ v[a];
		v[d + 1] = v[d + 1] ^ v[a + 1];

		// Rotating a 64-bit word by 32 bits swaps its halves.
		int tmpInt = v[d];
		v[d] = v[d + 1];
		v[d + 1] = tmpInt;

		mulHighRes = mulHigh(v[c + 1], v[d + 1]);
		mulLowRes  = mulLow(v[c + 1], v[d + 1]);
		carry1 = (mulHighRes << 1) + (((mulLowRes >> 24) & 0xff) >> 7);
		addRes = (v[c + 1] & 0xffffffffL) + (v[d + 1] & 0xffffffffL) + ((mulLowRes << 1) & 0xffffffffL);
		v[c] += v[d] + carry1 + (int) ((addRes >> 32));
		v[c + 1] = (int) (addRes & (~0L));

		// right rotation by 24 bits
		int tmpInt1 = v[b] ^ v[c];
		int tmpInt2 = v[b + 1] ^ v[c + 1];
		v[b] = (tmpInt2 << 8) ^ ((tmpInt1 >> 24) & 0xff);
		v[b + 1] = (tmpInt1 << 8) ^ ((tmpInt2 >> 24) & 0xff);

		mulHighRes = mulHigh(v[a + 1], v[b + 1]);
		mulLowRes = mulLow(v[a + 1], v[b + 1]);
		carry1 = (mulHighRes << 1) + (((mulLowRes >> 24) & 0xff) >> 7);
		addRes = (v[a + 1] & 0xffffffffL) + (v[b + 1] & 0xffffffffL) + ((mulLowRes << 1) & 0xffffffffL);
		v[a] += v[b] + carry1 + (int) ((addRes >> 32));
		v[a + 1] = (int) (addRes & (~0L));

		v[d] = v[d] ^ v[a];
		v[d + 1] = v[d + 1] ^ v[a + 1];

		// right rotation by 16 bits
		tmpInt1 = v[d];
		tmpInt2 = v[d + 1];
		v[d] = ((tmpInt2 << 16) ^ ((tmpInt1 >> 16) & 0xffff));
		v[d + 1] = ((tmpInt1 << 16) ^ ((tmpInt2 >> 16) & 0xffff));

		mulHighRes = mulHigh(v[c + 1], v[d + 1]);
		mulLowRes = mulLow(v[c + 1], v[d + 1]);
		carry1 = (mulHighRes << 1) + (((mulLowRes >> 24) & 0xff) >> 7);
		addRes = (v[c + 1] & 0xffffffffL) + (v[d + 1] & 0xffffffffL) + ((mulLowRes << 1) & 0xffffffffL);
		v[c] += v[d] + carry1 + (int) ((addRes >> 32));
		v[c + 1] = (int) (addRes & (~0L));

		// right rotation by 63 bits
		tmpInt1 = v[b] ^ v[c];
		tmpInt2 = v[b + 1] ^ v[c + 1];
		v[b] = ((tmpInt1 << 1) ^ ((tmpInt2 >> 24) & 0xff) >> 7);
		v[b + 1] = ((tmpInt2 << 1) ^ ((tmpInt1 >> 24) & 0xff) >> 7);
	}

	// one round of Blake2b on 128 bytes
	private void roundPermute(int[] v, int v_offset, int step, int[] val, int v4_offset, int off_step) {
		// State word k (0-15) is copied to 64-bit index v_offset + (k / 2) * step + k % 2; each
		// pass copies two adjacent words as four ints.
		for (int i = 0; i < 8; i++) {
			v[(v_offset + i * step) * 2] = val[(v4_offset + i * off_step) * 2];
			v[(v_offset + i * step) * 2 + 1] = val[(v4_offset + i * off_step) * 2 + 1];
			v[(v_offset + i * step) * 2 + 2] = val[(v4_offset + i * off_step) * 2 + 2];
			v[(v_offset + i * step) * 2 + 3] = val[(v4_offset + i * off_step) * 2 + 3];
		}
		// Apply G on columns
		gRound(v, ((v_offset + 0 * step + 0) * 2), ((v_offset + 2 * step + 0) * 2), ((v_offset + 4 * step + 0) * 2),
				((v_offset + 6 * step + 0) * 2));
		// In terms of k, the columns are (0,4,8,12) to (3,7,11,15) and the diagonals are
		// (0,5,10,15), (1,6,11,12), (2,7,8,13), (3,4,9,14).
		gRound(v, ((v_offset + 0 * step + 1) * 2), ((v_offset + 2 * step + 1) * 2), ((v_offset + 4 * step + 1) * 2),
				((v_offset + 6 * step + 1) * 2));
		gRound(v, ((v_offset + 1 * step + 0) * 2), ((v_offset + 3 * step + 0) * 2), ((v_offset + 5 * step + 0) * 2),
				((v_offset + 7 * step + 0) * 2));
		gRound(v, ((v_offset + 1 * step + 1) * 2), ((v_offset + 3 * step + 1) * 2), ((v_offset + 5 * step + 1) * 2),
				((v_offset + 7 * step + 1) * 2));
		// Apply G on diagonals
		gRound(v, ((v_offset + 0 * step + 0) * 2), ((v_offset + 2 * step + 1) * 2), ((v_offset + 5 * step + 0) * 2),
				((v_offset + 7 * step + 1) * 2));
		gRound(v, ((v_offset + 0 * step + 1) * 2), ((v_offset + 3 * step + 0) * 2), ((v_offset + 5 * step + 1) * 2),
				((v_offset + 6 * step + 0) * 2));
		gRound(v, ((v_offset + 1 * step + 0) * 2), ((v_offset + 3 * step + 1) * 2), ((v_offset + 4 * step + 0) * 2),
				((v_offset + 6 * step + 1) * 2));
		gRound(v, ((v_offset + 1 * step + 1) * 2), ((v_offset + 2 * step + 0) * 2), ((v_offset + 4 * step + 1) * 2),
				((v_offset + 7 * step + 0) * 2));
	}

	//	Generate 1kb block
	private void fillBlock(byte[] result, int resultOffset, byte[] ref_block, int refOff, byte[] next_block, int nextOff) {
		// 256 ints hold 128 64-bit words as high/low pairs.
		int block_constant_length = ARGON2_BLOCK_SIZE / 4;
		int[] R = new int[block_constant_length];
		
		int[] Z = new int[block_constant_length];
        int[] buf = new int[block_constant_length];
        
        // The int at byte i*4 is the low half and goes to R[i + 1]. R must stay unchanged for the
        // final XOR, so the rounds write into buf and Z.
        for (int i = 0; i < block_constant_length; i = i + 2) {
        	R[i+1] = readInt(ref_block, refOff + i * 4) ^ readInt(next_block, nextOff + i * 4);
        	R[i] = readInt(ref_block, refOff + (i * 4 + 4)) ^ readInt(next_block, nextOff + (i * 4 + 4));
        }
		
        // Apply row wise Blake2b round
        int row_len = 16;
        for (int i = 0; i < 8; i++) {
        	// With step 2, the 16 words of row i are contiguous from word 16 * i.
        	roundPermute(buf, i*row_len, 2, R, i*row_len, 2);
        }
        
        // Apply column wise Blake2b round
        for (int i = 0; i < 8; i++) {
        	// With offset 2 * i and step 16, each of the 8 rows gives words 2i and 2i + 1.
        	roundPermute(Z, i * 2, row_len, buf, i * 2, row_len);
        }
        
        for (int i = 0; i < block_constant_length; i = i + 2) {
        	// R was complete before any write and result is read before it is written, so result
        	// may be the same array as ref_block.
        	writeInt(result, resultOffset + (i * 4), readInt(result, resultOffset + (i * 4)) ^ R[i + 1] ^ Z[i + 1]);
        	writeInt(result, resultOffset + (i * 4 + 4), readInt(result, resultOffset + (i * 4 + 4)) ^ R[i] ^ Z[i]);
        }
	}

}
