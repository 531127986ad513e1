package WelveVex;

/**
 * Supplies the password for an encrypted folder of an archive, and keeps the key derived from a
 * password so it need not be derived again.
 */
interface PasswordProvider
{
	/**
	 * The password for the folder at folderIndex; null or empty when none is known.
	 */
	String getPassword(int folderIndex);

	/**
	 * The key cached for the password, or null or empty when none was cached.
	 */
	byte[] getCachedKey(String password);

	void cacheKey(String password, byte[] key);
}
