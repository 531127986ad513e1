/*
 * Adapts a java.security MessageDigest, looked up by algorithm name and an optional provider, to
 * AbstractDigest, and turns any failure into a ProviderException with the original message.
 */
package WelveVex;

import java.security.MessageDigest;

class DigestEngine extends AbstractDigest 
{ 
	private String algorithmName;
	private String providerName;
	private MessageDigest digest = null;

	public DigestEngine(String algorithmName, String providerName) throws ProviderException
	{ 
		this.providerName = providerName;
		// The bit length is looked up with the name as passed, before it is upper-cased for the
		// MessageDigest lookup.
		this.digestSize = CryptoUtil2.getDigestBitLength(algorithmName);
		this.algorithmName = algorithmName.toUpperCase();
		reset();
	} 

	@Override
	public void reset() throws ProviderException
	{ 
		try
		{
			// Reset obtains a fresh MessageDigest instance and so discards any data fed so far.
			if (providerName == null)
				digest = MessageDigest.getInstance(algorithmName); 
			else
				digest = MessageDigest.getInstance(algorithmName, providerName); 
		}
		catch (Exception ex)
		{
			throw new ProviderException(ex.getMessage());
		}
	} 

	@Override
	protected void update(byte[] data, int offset, int length) throws ProviderException
	{
		try
		{
			digest.update(data, offset, length); 
		}
		catch (Exception ex)
		{
			throw new ProviderException(ex.getMessage());
		}
	} 

	@Override
	protected byte[] finalizeDigest() throws ProviderException  
	{ 
		// MessageDigest.digest() also resets the instance, so data fed afterwards starts a new
		// hash.
		return digest.digest(); 
	} 

	/**
	 * A copy in the same state, which goes on hashing on its own; it hashes as this engine's
	 * algorithm.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		try
		{
			DigestEngine copy = new DigestEngine(algorithmName, providerName);
			copy.digestSize = this.digestSize;
			copy.digest = (MessageDigest) this.digest.clone();
			return copy;
		}
		catch (ProviderException ex)
		{
			throw new CloneNotSupportedException(ex.getMessage());
		}
	}
}
