package WelveVex;

import java.util.UUID;

/**
 * Generates identifiers from random UUIDs.
 */
class IdGenerator
{

	/**
	 * Returns an identifier string.
	 *
	 * <p>The value is the hexadecimal hash code of a random UUID, so it is
	 * short but not guaranteed to be unique.</p>
	 *
	 * @return An identifier string.
	 */
	public static String newId()
	{
		// Only 32 bits of the UUID are kept, so different calls can return the same id.
		int uid = UUID.randomUUID().hashCode();
		// The hex text has no leading zeros and treats a negative hash as unsigned, so its length
		// is 1 to 8 characters.
		return Integer.toHexString(uid);
	}

}
