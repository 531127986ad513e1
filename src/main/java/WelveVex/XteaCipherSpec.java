package WelveVex;

public class XteaCipherSpec extends CipherSpecBase
{
	private int tagSize = 0;
	
	public XteaCipherSpec()
	{
		// Initialize the parameters
		keySizes = new KeySizeRange[1];
		keySizes[0] = new KeySizeRange(128, 128, 0);
		
		blockSizes = new KeySizeRange[1];
		blockSizes[0] = new KeySizeRange(64, 64, 0);
		
		// These are the defaults
		tagSize = blockSize = ivBits = 64;
		keyBits = 128;
		mode = 1;
		padding = 1;
	}
	
	@Override
	public void generateKey() throws ProviderException
	{
		// Generate a random key of the key size
		byte[] key = CryptoUtil2.randomBytes(keyBits / 8);
		
		setKey(key);
	}
	
	@Override
	public void generateIv() throws ProviderException
	{
		// Generate a random IV of the block size
		byte[] iv = CryptoUtil2.randomBytes(blockSize / 8);
		
		setIv(iv);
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
		return new XteaCipher(key, nonce, mode, padding, tagSize, ivBits);
	}
	
	@Override
	public StreamTransform2 createDecryptor(byte[] key, byte[] nonce) throws ProviderException
	{
		// The XTEA rounds (flag 1) of XteaCipher, run in the decrypting direction.
		return new TeaBlockMode(key, nonce, mode, padding, tagSize, 1, ivBits);
	}
}
