package WelveVex;

/**
 * Holds three rolling keys of 32 bits each. A key byte is derived from key2 and the state is
 * advanced one byte at a time.
 */
class ZipKeys
{
	private int key0;
	private int key1;
	private int key2;

	public ZipKeys()
	{
		key0 = key1 = key2 = 0;
	}

	public ZipKeys(byte[] password)
	{
		initKeys(password);
	}

	/// <summary>
	/// Initialize keys
	/// </summary>
	/// <param name="password">Password</param>
	public void initKeys(byte[] password)
	{
		key0 = 0x12345678;
		key1 = 0x23456789;
		key2 = 0x34567890;
		updateKeysAll(password);
	}

	public byte decryptByte()
	{
		// Setting bit 1 keeps temp nonzero. Only bits 8 to 15 of the product are returned.
		int temp = key2 | 2;
		return (byte)((temp * (temp ^ 1)) >> 8);
	}


	//internal key update using one byte at a time
	public void updateKeys(byte inByte)
	{
		key0 = Crc322.update(key0, inByte);
		// Only the low byte of key0 is added into key1.
		key1 += key0 & 0xff;
		// Multiplication overflows and wraps within int, and the keystream depends on this
		// wrapping.
		key1 = key1 * 134775813 + 1;
		// Only the top byte of key1 feeds into key2.
		key2 = Crc322.update(key2, (byte)(key1 >> 24));
	}

	//internal key update by sending a password
	public void updateKeysAll(byte[] password)
	{
		for (int i = 0; i < password.length; i++)
		{
			updateKeys(password[i]);
		}
	}
}
