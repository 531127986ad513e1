/*
 * Wraps a SecureRandom created by CryptoUtil2, turning any creation failure into a
 * RuntimeException, and fills caller buffers with random bytes.
 */
package WelveVex;

import java.security.SecureRandom;

public class SecureRandomSource
{
	SecureRandom random;
	
	public SecureRandomSource()
	{
		try
		{
			random = CryptoUtil2.createSecureRandom((String)null);
		}
		catch (Exception ex)
		{
			throw new RuntimeException("Failed to initialize random number generator.");
		}
	}

	public void nextBytes(byte[] buffer)
	{
		random.nextBytes(buffer);
	}
}
