package WelveVex;

/**
 * Block mode with 8-byte blocks; each block step runs Rc2Core.cryptFeedbackBlock on the
 * feedback buffer with the words expanded from the first constructor argument.
 */
class Rc2Encryptor extends BlockCipherMode
{
	private int[] expandedKey;
	
	/**
	 * keyIndex is decoded once here; the base class is set up with 8-byte blocks.
	 */
	Rc2Encryptor(byte[] keyIndex, byte[] data, int blocks, int blockSize, int feedbackSize)
	{
		super(data, 8, 8, blocks, blockSize, feedbackSize);
		
		expandedKey = Rc2Core.expandKey(keyIndex);
		// Both flags are set after the base constructor so they replace whatever it set.
		keyInitialized = true;
		ivInitialized = true;
	}
	
	@Override
	protected void encryptBlock() throws Exception
	{
		Rc2Core.cryptFeedbackBlock(feedbackBuffer, expandedKey);
	}
}
