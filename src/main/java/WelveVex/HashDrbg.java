/*
 * Hash-based random bit generator fed through the byte-sink interface, built on the digest from
 * CryptoUtil2.createMac("sha256"). A write with non-empty data lazily seeds the state V and Key
 * from SecureRandom bytes the first time. updateState optionally mixes additional input into V,
 * then overwrites the written array in place with output derived by hashing V. It then advances V
 * with a hash, the Key and the counter. All methods share the mutable V, Key and counter, and they
 * share the one digest object.
 */
package WelveVex;

import java.security.SecureRandom;

class HashDrbg extends ByteSink10
{
   private static final byte[] zeroByte = {0x00};
   private static final byte[] oneByte = {0x01};

   private SecureRandom random = null;
   private AbstractDigest digest = null;
   /**
    * Seed length in bits; 440 bits gives the 55-byte V and Key produced by hashDf.
    */
   private int seedLength = 440;
   /**
    * Number of SecureRandom bytes drawn per seeding or reseeding.
    */
   private int blockLength = 32;
   private byte[] personalization = null;
   private byte[] nonce = null;
   boolean reseedRequired = false;
   private byte[] stateV;
   private byte[] stateKey;
   private long reseedCounter = 0;
	
	public HashDrbg()
		throws ProviderException
	{
		digest = CryptoUtil2.createMac("sha256");
	}
	
	@Override
	public void write(byte[] data)
	{
		addData(data);
	}
	
	
	
	/**
	 * Add data
	 * 
	 */
	public void addData(byte[] p_Data)
	{
		feed( p_Data,null );
	}
	
	/**
	 * Empty input does nothing; any failure, including the length check, is rethrown as
	 * SqlException carrying only the message.
	 */
	public void feed(byte[] entropy, byte[] additionalInput)
	{
		if (entropy.length != 0)
		{
			try
			{
				// State is created on first use, so a fresh instance needs no explicit setup call.
				if (random == null)
					instantiate();

				updateState(entropy, additionalInput);
			}
			catch (Exception e)
			{
				throw new SqlException(e.getMessage());
			}
		}
	}

	private void instantiate()
		throws ProviderException
	{
		random = new SecureRandom();
		byte[] entropy = randomBytes();
		byte[] personalization = this.personalization;
		byte[] nonce = this.nonce;
		byte[] additionalInput = null;
		setupState(entropy, personalization, nonce, additionalInput);
	}

	/**
	 * Reseeding rebuilds V and Key from a 0x01 byte, the current V, fresh random bytes and the
	 * given input.
	 */
	private void updateWithSeed(byte[] entropy)
		throws ProviderException
	{
		byte[] pieces = randomBytes();
		setupState(oneByte, stateV, pieces, entropy);
	}

	private void updateState(byte[] entropy, byte[] additionalInput)
		throws ProviderException
	{
		// Inputs longer than 65536 bytes (524288 bits) are rejected before any state changes.
		if (entropy.length * 8 > 524288)
			throw new ProviderException("Invalid data length");

		// Reseeds once the counter passes 2^48 or when the reseedRequired flag has been set.
		if (reseedCounter > 281474976710656L || reseedRequired)
			updateWithSeed( additionalInput );

		byte[] temp = new byte[1];
		byte[] func;
		byte prefix;
		/*
		 * If Additional Input exists, use it in adding to V, otherwise,
		 * use original PRNG value.
		 */
		if (additionalInput != null)
		{
			prefix = 2;
			temp[0] = prefix;
			digest.reset();
			digest.encodeBlock( temp, 0, 1, null, 0 );

			digest.encodeBlock( stateV, 0, stateV.length, null, 0 );
			digest.decodeBlock( additionalInput, 0, additionalInput.length );
			CryptoUtil2.finishMac( digest );
			func = CryptoUtil2.finishMac( digest );
			addBytes(stateV, func);
		}

		// The caller's array receives the generated bytes, replacing whatever data it held.
		generateBits( entropy );
		prefix = 3;
		temp[0] = prefix;
		digest.reset();

		digest.encodeBlock( temp, 0, 1, null, 0 );
		digest.decodeBlock( stateV, 0, stateV.length );
		// Only the low 32 bits of the counter, big-endian, are added into V.
		byte[] counter = new byte[]
		{
			(byte) (reseedCounter >> 24),
				(byte) (reseedCounter >> 16),
				(byte) (reseedCounter >> 8),
				(byte) reseedCounter
		};

		func = CryptoUtil2.finishMac( digest );
		/*
		 * V = (V + H) + Key + Counter
		 */
		addBytes(stateV, func);
		addBytes(stateV, stateKey);
		addBytes(stateV, counter);
		// Counter advances once per generate call and drives the reseed check above.
		reseedCounter++;
	}

	private void setupState(byte[] entropy, byte[] personalization, byte[] nonce, byte[] additionalInput)
		throws ProviderException
	{
		stateV = hashDf(entropy, personalization, nonce, additionalInput);
		// Key is derived from a single 0x00 byte followed by the new V.
		stateKey = hashDf(zeroByte, stateV, null, null);
		// Counter restarts at 1 after every (re)seeding.
		reseedCounter = 1;
	}

	private byte[] randomBytes()
	{
		int numBytes = this.blockLength;
		byte[] pieces = new byte[numBytes];
		random.nextBytes(pieces);
		return pieces;
	}

	private void generateBits(byte[] returnedBits)
		throws ProviderException
	{
		int returnedBytes = returnedBits.length;
		int macBytes = CryptoUtil2.getMacSize( digest) / 8;
		// Number of digest blocks needed to cover the output; with a 32-byte digest, a 40-byte
		// array needs (40+31)/32 = 2.
		int removeLastBytes = (returnedBytes + macBytes - 1) / macBytes;
		byte[] intermediate = new byte[stateV.length];
		System.arraycopy(stateV, 0, intermediate, 0, stateV.length);
		digest.reset();

		int offset = 0;
		byte[] func;
		for (int i = 0; i <= removeLastBytes; i++)
		{
			// Each round copies a full digest or only the bytes still missing, then increments the
			// working copy of V by one.
			int copyBytes = ( offset + macBytes > returnedBytes) ? (returnedBytes - offset) : macBytes;
			func = digest.digestAll(intermediate);
			System.arraycopy(func, 0, returnedBits, offset, copyBytes);
			offset += copyBytes;
			addBytes(intermediate, oneByte);
		}
	}

	private byte[] hashDf(byte[] input0, byte[] input1, byte[] input2, byte[] input3)
		throws ProviderException
	{
		int macBytes = CryptoUtil2.getMacSize( digest) / 8;
		// With a 32-byte digest, 55 bytes need (55+31)/32 = 2 rounds, copying 32 then 23 bytes.
		int removeLastBytes = (seedLength / 8 + macBytes - 1) / macBytes;
		byte prefix = 1;
		int offset = 0;
		// Each round hashes a counter byte starting at 1 and the seed length in bits as 4
		// big-endian bytes, then each non-null input in order.
		byte[] prefixStream = new byte[1 + 4];
		byte[] returnedBits = new byte[seedLength / 8];
		for (int i = 1; i <= removeLastBytes; i++)
		{
			prefixStream[0] = prefix;
			prefixStream[1] = (byte) (seedLength >> 24);
			prefixStream[2] = (byte) (seedLength >> 16);
			prefixStream[3] = (byte) (seedLength >> 8);
			prefixStream[4] = (byte) seedLength;

			digest.reset();
			digest.encodeBlock( prefixStream, 0, 1 + 4, null, 0 );

			if (input0 != null)
			{
				digest.encodeBlock( input0, 0, input0.length, null, 0 );
			}
			if (input1 != null)
			{
				digest.encodeBlock( input1, 0, input1.length, null, 0 );
			}
			if (input2 != null)
			{
				digest.encodeBlock( input2, 0, input2.length, null, 0 );
			}
			if (input3 != null)
			{
				digest.encodeBlock( input3, 0, input3.length, null, 0 );
			}

			int copyBytes = (offset + macBytes > returnedBits.length) ? (returnedBits.length - offset) : macBytes;
			digest.decodeBlock( CryptoConstants.EMPTY_BYTES, 0, 0 );
			System.arraycopy(CryptoUtil2.finishMac(digest), 0, returnedBits, offset, copyBytes);
			offset += copyBytes;
			prefix++;
		}
		return returnedBits;
	}

	private void addBytes(byte[] array1, byte[] array2)
	{
		/*
		 * This is a simple operation of adding bytes
		 * from array2 into array1 from the end to the front.
		 * We do this rather than create a byte array that is equal to
		 * the size of array1.
		 */
		int carry = 0;
		// array2 must be no longer than array1; for example, {0x00,0xFF} plus {0x01} gives
		// {0x01,0x00}, and a carry out of the first byte is dropped.
		int i = 1;
		while (i <= array2.length)
		{
			int sum = (((int) array1[array1.length - i]) & 0x000000FF) + (((int) array2[array2.length - i]) & 0x000000FF) + carry;
			carry = (sum > 0x00FF) ? 1 : 0;
			array1[array1.length - i] = (byte) sum;
			i++;
		}
		while (i <= array1.length)
		{
			int sum = ((int) array1[array1.length - i] & 0x000000FF) + carry;
			carry = (sum > 0x00FF) ? 1 : 0;
			array1[array1.length - i] = (byte) sum;
			i++;
		}
	}
}
