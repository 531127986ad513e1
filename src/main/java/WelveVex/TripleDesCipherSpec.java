/*
 * Describes a Triple DES cipher with keys of 128 or 192 bits and a 64-bit block. Generated keys
 * and keys passed to setKey get odd parity in every byte. The factory methods pass the key, the IV
 * and the inherited mode and padding to the encryptor and decryptor.
 */
package WelveVex;

public class TripleDesCipherSpec extends CipherSpecBase
{
	public TripleDesCipherSpec()
	{
		// A range from 128 to 192 in steps of 64 allows only 16-byte or 24-byte keys.
		keySizes = new KeySizeRange[] { new KeySizeRange(128,192,64) };
		blockSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
		keyBits = 128;
		blockSize = 64;
		ivBits = 64;
	}

	@Override
	public void generateKey() throws ProviderException
	{
		setKey(CryptoUtil2.randomBytes(keyBits / 8));
	}

	@Override
	public void generateIv() throws ProviderException
	{
		// The IV is one block long: 64 / 8 = 8 bytes.
		setIv(CryptoUtil2.randomBytes(blockSize / 8));
	}
	
	@Override
	public StreamTransform2 createEncryptor(byte[] key, byte[] iv) throws CryptoException
    {
        return new TripleDesEncryptor(key, iv, mode, padding, blockSize);
    }
	@Override
	public StreamTransform2 createDecryptor(byte[] key, byte[] iv) throws CryptoException
    {
        return new TripleDesCipher(key, iv, mode, padding, blockSize);
    }
	
    /** Sets the key, then applies setParity to each 8-byte part of it. */
    @Override
    public void setKey(byte[] value)
    {
    	super.setKey(value);
    	
    	setParity(key, 0);
    	setParity(key, 8);
    	// A 16-byte key gets parity in two parts and a 24-byte key in all three.
    	if (key.length == 24)
    		setParity(key, 16);
    }

    /** Gives each of the 8 key bytes at offset odd parity through its lowest bit. */
    private static void setParity(byte[] data, int offset)
    {
    	for (int i = offset; i < offset + 8; i++)
    	{
    		// Clears the low bit and counts the seven bits left; if that count is even, the low
    		// bit is set. For example, 0x00 becomes 0x01, and 0x03 becomes 0x02.
    		int b = data[i] & 0xFE;
    		data[i] = (byte) ((Integer.bitCount(b) & 1) == 0 ? b | 1 : b);
    	}
    }
}
