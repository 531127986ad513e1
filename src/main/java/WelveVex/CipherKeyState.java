/*
 * Holds keys derived from a password and salt with PBKDF2-SHA1 at 1000 iterations: an encryption
 * key and a MAC key, each of the mode's key length, plus a two-byte verifier. The last password,
 * salt and key length are remembered, so deriving again with the same inputs does no work.
 */
package WelveVex;

class CipherKeyState 
{
	byte[] encryptionKey = null;
	byte[] macKey = null;
	byte[] verifier = null;
	int keyLength = 0;
	byte[] salt = new byte[0];
	byte[] password = new byte[0];
	boolean reuse = false;
	
	public void setReuse(boolean value)
	{
		reuse = value;
	}

	public byte[] getEncryptionKey()
	{
		return encryptionKey;
	}

	public byte[] getMacKey()
	{
		return macKey;
	}

	public byte[] getVerifier()
	{
		return verifier;
	}

	public byte[] getSalt()
	{
		return salt;
	}

	public void deriveKeys(byte[] password, byte[] salt, KeyMode keyMode) throws ProviderException
	{
		// The inputs match the last derivation, so the stored keys still hold and PBKDF2 is not
		// run again.
		if (TextCodec.bytesEqual(password, this.password) &&
				TextCodec.bytesEqual(salt, this.salt) &&
				keyLength == keyMode.getKeyLength())
			return;
		
		Pbkdf2Sha1 pbkdf = new Pbkdf2Sha1(password, salt, 1000);
		
		int kl2 = keyMode.getKeyLength();
		
		// derived block: encryption key, MAC key, 2-byte verifier
		byte[] derivedKeys = pbkdf.deriveKey(kl2 + kl2 + 2);
		
		// With a key length of 16, 34 bytes are derived: bytes 0-15 become the encryption key,
		// 16-31 the MAC key and 32-33 the verifier.
		this.encryptionKey = new byte[kl2];
		this.macKey  = new byte[kl2];
		this.verifier = new byte[2];
		System.arraycopy(derivedKeys, 0, this.encryptionKey, 0, kl2);
		System.arraycopy(derivedKeys, kl2, this.macKey, 0, kl2);
		System.arraycopy(derivedKeys, kl2 * 2, this.verifier, 0, 2);
		// The arrays are kept by reference, so a caller that later changes them also changes what
		// the cache check compares against.
		this.password = password;
		this.salt = salt;
		keyLength = keyMode.getKeyLength();
	}

	public void deriveKeys(byte[] password, KeyMode keyMode) throws Exception
	{
		byte[] k = null;
		// The stored salt is reused only when reuse is on and its length fits the mode. Otherwise
		// a fresh random salt is drawn, so the keys are derived again.
		if (reuse && salt.length == keyMode.getSaltLength())
			k = salt;
		else
			k = CryptoUtil2.randomBytes(keyMode.getSaltLength());

		deriveKeys(password, k, keyMode);
	}

}
