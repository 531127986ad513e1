package WelveVex;

public class FileUtilEncryptor implements Task
{
	//
	// Constants
	//

	/**
	 * Shared instance without encryption.
	 */
	public static final FileUtilEncryptor DEFAULT = new FileUtilEncryptor(null, false);

	public static final String KEY_NAME = "fileutil";

	/**
	 * The default key (encrypted).
	 */
	private static final String KEY_TEXT = "AFQezsApofTvOp4UlY6+rmvLg6pN15a86jOrhqaly/KqMRfVsG9X5tunq0uPofjU";

	/**
	 * Size of our key.
	 */
	private static final int KEY_SIZE = 32;

	/**
	 * Whether encryption is enabled.
	 */
	public final boolean encrypted;

	/**
	 * The random IV.
	 */
	public final byte[] iv;

	/**
	 * The 32 byte key.
	 */
	public final byte[] key;

	/**
	 * Instantiates a new FileUtilEncryptor object.
	 * 
	 * @param passkey = the secret string to use as the key, 
	 * 				    may be null in which case the default is used.
	 * @param enc =  whether to encrypt the data.
	 */
	public FileUtilEncryptor(String passkey, boolean enc)
	{
		this.encrypted = enc;
		// Without encryption both IV and key stay null.
		if(!this.encrypted)
		{
			this.iv = this.key = null;
			return;
		}
		
		// Create the random IV.
		this.iv = Converters.randomBytes(KEY_SIZE);
		
		// Convert the supplied key, if any.
		byte[] bk = null;
		if(!StringUtil2.isEmpty(passkey))
		{
			// A passkey that fails to decode is ignored and the default key is used instead.
			try{bk = StringUtil2.decodeKey(passkey);}catch(Exception ignore){}
		}
		
		// Without a usable supplied key, decrypt the default key.
		if(bk == null)
		{
			byte[] b = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
			byte[] bskey = null;
			
			try{bskey = CryptoUtil.decrypt(StringUtil2.fromBytes(b),KEY_TEXT);} 
			catch(Exception ignore){}
			
			// The key stays null if decrypting the default key fails.
			this.key = bskey;
		}
		else if(bk.length == KEY_SIZE)
			this.key = bk;
		else
		{
			// Pad or truncate the supplied key to the fixed size.
			this.key = new byte[KEY_SIZE];
			// Shorter keys are zero-padded to 32 bytes; for example a 20-byte key gets 12 zero
			// bytes, and longer keys are cut to 32.
			System.arraycopy(bk, 0, this.key, 0, Math.min(bk.length, KEY_SIZE));
		}
	}

	@Override
	public void execute() throws Exception
	{
	}

}
