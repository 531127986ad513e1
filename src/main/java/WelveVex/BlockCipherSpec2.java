package WelveVex;

public class BlockCipherSpec2 extends SymmetricCipher
{
	public BlockCipherSpec2()
	{
		// One range from 128 to 192 bits in steps of 64, so 128 or 192.
		legalKeySizes = new KeySizeRange[] { new KeySizeRange(128,192,64) };
		keySize = 128;
		blockSize = 64;
		feedbackSize = 64;
	}
	
	@Override
	public StreamTransform2 createEncryptor(byte[] key, byte[] iv) throws CryptoException
    {
        return new TripleDesCipher(key, iv, cipherMode, paddingMode, feedbackSize);
    }
	@Override
	public StreamTransform2 createDecryptor(byte[] key, byte[] iv) throws CryptoException
    {
        return new TripleDesCipher2(key, iv, cipherMode, paddingMode, feedbackSize);
    }
	
    /** Sets the key, then applies setParity to each 8-byte part of it. */
    @Override
    public void setKey(byte[] value) throws CryptoException
    {
    	super.setKey(value);
    	
    	// The first two 8-byte parts always get parity set, so the key must be at least 16 bytes.
    	setParity(keyValue, 0);
    	setParity(keyValue, 8);
    	// Only a 24-byte key has a third part to adjust.
    	if (keyValue.length == 24)
    		setParity(keyValue, 16);
    }
}
