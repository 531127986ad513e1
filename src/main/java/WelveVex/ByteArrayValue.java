package WelveVex;

abstract class ByteArrayValue extends AbstractDigest
{
	protected byte[] bytes = new byte[0];

	public void setBytes(byte[] value) throws ProviderException
	{
		// Stores a copy so later changes to the caller's array have no effect; a null argument
		// throws.
		this.bytes = (byte[]) value.clone();
	}
}
