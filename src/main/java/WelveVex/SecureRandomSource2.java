package WelveVex;

import java.security.SecureRandom;

/**
 * Each random source is created once per class and shared by all instances.
 */
class SecureRandomSource2 extends ByteSink10
{
	private String algorithm = null;
    private static SecureRandom defaultRandom = null;
	private static SecureRandom nonceRandom = null;

	/**
	 * Gets a random stream of nonce bytes.
	 * @param size The size of the wanted array.
	 * @return bytes The array of random nonce bytes.
	 */
    public static byte[] nonceBytes(int size)
    {
		// Lazy creation is not synchronized, so concurrent first calls may create the source more
		// than once.
		if(nonceRandom == null)
		{
			nonceRandom = createRandom("NONCEANDIV");
		}

		byte[] bytes = new byte[size];
		nonceRandom.nextBytes(bytes);

		return bytes;
    }

	/**
	 * Gets a random stream of bytes from the default source.
	 * @param size The size of the wanted array.
	 * @return bytes The array of random bytes.
	 */
    public static byte[] defaultBytes(int size)
    {
		if(defaultRandom == null)
		{
			defaultRandom = createRandom("DEFAULT");
		}

		byte[] bytes = new byte[size];
		defaultRandom.nextBytes(bytes);

		return bytes;
    }

	/**
	 * Creates a new instance of SecureRandomSource2.
	 * @param algorithm The algorithm: the name of {DEFAULT|NONCEANDIV}
	 * indicating the random source.
	 */
	public SecureRandomSource2(String algorithm)
	{
		// The name is upper-cased, so "nonceandiv" selects the nonce source; any other name uses
		// the default source.
		this.algorithm = algorithm.toUpperCase();
	}

	/**
	 * Generates secure random values to the passed in array.
	 * @param bytes The array to fill with the random values.
	 */
	@Override
	public void write(byte[] bytes)
	{
		if(this.algorithm.equals("NONCEANDIV"))
		{
			if(nonceRandom == null)
			{
				nonceRandom = createRandom("NONCEANDIV");
			}
		}
		else
		{
			// Set to default algorithm if not recognized.
			if(defaultRandom == null)
			{
				defaultRandom = createRandom("DEFAULT");
			}
		}

		SecureRandom prng = algorithm.equals("NONCEANDIV")?nonceRandom:defaultRandom;
		prng.nextBytes(bytes);
	}

	private static SecureRandom createRandom(String algorithm)
	{
		try
		{
			// Requires the BCFIPS provider to be registered; any failure becomes a SqlException.
			return SecureRandom.getInstance(algorithm, "BCFIPS");
		}
		catch(Exception ex)
		{
			throw new SqlException(ex.getMessage());
		}
	}
}
