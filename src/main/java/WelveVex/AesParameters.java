package WelveVex;

public class AesParameters extends CipherSpecBase
{
	private int tagSize = 0;
	
	public AesParameters()
	{
		// Initialize the parameters
		keySizes = new KeySizeRange[1];
		keySizes[0] = new KeySizeRange(128, 128, 0);
		
		blockSizes = new KeySizeRange[1];
		blockSizes[0] = new KeySizeRange(64, 64, 0);
		
		// These are the defaults
		tagSize = blockSize = feedbackSize = 64;
		keySize = 128;
		mode = 1;
		padding = 1;
	}
	
	@Override
	public void initEncryption() throws ProviderException
	{
		// Generate a random key of the key size
		byte[] key = CryptoUtil2.randomBytes(keySize / 8);
		
		setKey(key);
	}
	
	@Override
	public void initDecryption() throws ProviderException
	{
		// Generate a random IV of the block size
		byte[] iv = CryptoUtil2.randomBytes(blockSize / 8);
		
		setIV(iv);
	}	
	
	/**
	 * Sets the tag size
	 * @param tagSize
	 */
	public void setTagSize(int tagSize)
	{
		this.tagSize = tagSize;
	}
	
	@Override
	public StreamTransform2 createEncryptor(byte[] key, byte[] nonce) throws ProviderException
	{
		return new XteaCipher(key, nonce, mode, padding, tagSize, feedbackSize);
	}
	
	@Override
	public StreamTransform2 createDecryptor(byte[] key, byte[] nonce) throws ProviderException
	{
		return new RoundCipher(key, nonce, mode, padding, tagSize, feedbackSize);
	}
}
