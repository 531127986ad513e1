/*
 * Block mode over 8-byte blocks that turns the byte key into four int words and applies TeaCipher
 * to the feedback buffer for the given number of rounds.
 */
package WelveVex;

class XteaCipher extends CipherModeBase
{
	private int[] key = new int[4];
	private int rounds = 32;

	XteaCipher(byte[] key, byte[] vector, int mode, int keySize, int rounds, int dataSize)
	{
		super(vector, 8, 8, mode, keySize, dataSize);

		TeaCipher.toKey(key, this.key);
    this.rounds = rounds;

		ivInitialized = keyInitialized = true;
	}

	@Override
	protected void encryptBlock() throws Exception
	{
		// Modes 3 and 4 decrypt; all other modes encrypt.
		if (mode != 4 && mode != 3)
			TeaCipher.encrypt(feedbackBuffer, key, rounds, 1);
		else
			TeaCipher.decrypt(feedbackBuffer, key, rounds, 1);
	}
}
