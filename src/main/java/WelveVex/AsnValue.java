package WelveVex;

/**
 * The encoded bytes of one ASN.1 value, as built by AsnOutput.build.
 */
class AsnValue
{
	/** The encoded bytes: tag, length and contents. */
	byte[] bytes;

	public AsnValue(byte[] bytes)
	{
		this.bytes = bytes;
	}
}
