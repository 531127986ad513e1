package WelveVex;

public class TripleDesCore extends TripleDesCipherSpec
{
	
	
	/**
	 * Encrypts a block of data
	 * @param work The 8-byte block, overwritten with the output
	 * @param key1 The first key schedule
	 * @param key2 The second key schedule
	 * @param key3 The third key schedule
	 */
	static void encryptBlock(byte[] work, int[] key1, int[] key2, int[] key3)
	{
		int[] z = new int[2];
		int i = 0;
		
		// Works with 64-bit input blocks
		z[0] = (work[i++] & 0xff) | ((work[i++] << 8) & 0xff00) |
				((work[i++] << 16) & 0xff0000) | ((work[i++] << 24) & 0xff000000);
		z[1] = (work[i++] & 0xff) | ((work[i++] << 8) & 0xff00) |
				((work[i++] << 16) & 0xff0000) | ((work[i++] << 24) & 0xff000000);
		
		// Encrypt it
		BlockRounds.encrypt(z, key1);
		BlockRounds.decrypt(z, key2);
		BlockRounds.encrypt(z, key3);
		
		// Re-write the modified bytes
		int o = 0;
		
		// Write back the first four bytes
		work[o++] = (byte) z[0];
		work[o++] = (byte) (z[0] >>> 8);
		work[o++] = (byte) (z[0] >>> 16);
		work[o++] = (byte) (z[0] >>> 24);
		
		// Write back the second four bytes
		work[o++] = (byte) z[1];
		work[o++] = (byte) (z[1] >>> 8);
		work[o++] = (byte) (z[1] >>> 16);
		work[o++] = (byte) (z[1] >>> 24);

	}
	
	/**
	 * Decrypts a block of data
	 * @param work The 8-byte block, overwritten with the output
	 * @param key1 The first key schedule
	 * @param key2 The second key schedule
	 * @param key3 The third key schedule
	 */
	
	static void decryptBlock(byte[] work, int[] key1, int[] key2, int[] key3)
	{
		int[] z = new int[2];
		int i = 0;
		
		// Works with 64-bit input blocks
		z[0] = (work[i++] & 0xff) | ((work[i++] << 8) & 0xff00) |
				((work[i++] << 16) & 0xff0000) | ((work[i++] << 24) & 0xff000000);
		z[1] = (work[i++] & 0xff) | ((work[i++] << 8) & 0xff00) |
				((work[i++] << 16) & 0xff0000) | ((work[i++] << 24) & 0xff000000);

		// Decrypt it
		BlockRounds.decrypt(z, key3);
		BlockRounds.encrypt(z, key2);
		BlockRounds.decrypt(z, key1);
		
		// Re-write the modified bytes
		int o = 0;
		
		// Write back the first four bytes
		work[o++] = (byte) z[0];
		work[o++] = (byte) (z[0] >>> 8);
		work[o++] = (byte) (z[0] >>> 16);
		work[o++] = (byte) (z[0] >>> 24);
		
		// Write back the second four bytes
		work[o++] = (byte) z[1];
		work[o++] = (byte) (z[1] >>> 8);
		work[o++] = (byte) (z[1] >>> 16);
		work[o++] = (byte) (z[1] >>> 24);
	}
}
