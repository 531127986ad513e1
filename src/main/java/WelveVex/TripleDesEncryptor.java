/*
 * Triple-DES block mode over 8-byte blocks; encryptBlock runs TripleDesCore on the feedback buffer
 * with three key schedules built once here.
 */
package WelveVex;

class TripleDesEncryptor extends BlockCipherMode
{
	private int[] keyA = new int[32];
	private int[] keyB = new int[32];
	private int[] keyC = new int[32];

	TripleDesEncryptor(byte[] key, byte[] vector, int mode, int keySize, int rounds)
	{
		super(vector, 8, 8, mode, keySize, rounds);

		DesKeySchedule.expandKey(key, 0, keyA);
		DesKeySchedule.expandKey(key, 8, keyB);
		// A 24-byte key gives three schedules; any other length reuses the first, so 16 bytes give
		// A, B, A.
		if (key.length == 24)
		{
			keyC = new int[32];
			DesKeySchedule.expandKey(key, 16, keyC);
		}
		else
			keyC = keyA;

		ivInitialized = keyInitialized = true;
	}

	@Override
	protected void encryptBlock() throws Exception
	{
		TripleDesCore.encryptBlock(feedbackBuffer, keyA, keyB, keyC);
	}
}
