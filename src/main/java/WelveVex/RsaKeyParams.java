package WelveVex;

/**
 * An RSA public key as PKCS #1 encodes it: SEQUENCE (tag 0x30) { modulus INTEGER, publicExponent
 * INTEGER }, both kept as their big-endian content bytes.
 */
class RsaKeyParams extends BerDecoder
{
	FixedIntField modulus = new FixedIntField();
	FixedIntField publicExponent = new FixedIntField();

	public RsaKeyParams()
	{
		tag = 0x30;
	}

	@Override
	public void writeTo(AsnOutput out) throws SqlException
	{
		AsnOutput local = new AsnOutput();
		modulus.writeTo(local);
		publicExponent.writeTo(local);
		local.wrapWithTag(tag);
		out.write(local.toByteArray());
	}

	@Override
	protected int parseContent(byte[] bytes, int offset)
	{
		offset = modulus.parse(bytes, offset);
		if (!modulus.done)
			return offset;
		offset = publicExponent.parse(bytes, offset);
		if (!publicExponent.done)
			return offset;
		return skipEnd(bytes, offset);
	}
}
