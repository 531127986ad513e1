package WelveVex;

/**
 * A PKCS #6 ExtendedCertificate, the [0] choice of a CMS certificate set (tag 0xA0, implicit):
 * the extended certificate info (version, X.509 certificate, attributes), the signature algorithm
 * and the signature.
 */
class Pkcs6ExtendedCertificate extends BerDecoder
{
	ExtendedInfo info = new ExtendedInfo();
	AlgorithmIdentifierDecoder signatureAlgorithm = new AlgorithmIdentifierDecoder();
	Asn1BitString signatureValue = new Asn1BitString();

	public Pkcs6ExtendedCertificate()
	{
		tag = 0xA0;
	}

	@Override
	public void writeTo(AsnOutput out) throws SqlException
	{
		AsnOutput local = new AsnOutput();
		info.writeTo(local);
		signatureAlgorithm.writeTo(local);
		signatureValue.writeTo(local);
		local.wrapWithTag(tag);
		out.write(local.toByteArray());
	}

	@Override
	protected int parseContent(byte[] bytes, int offset)
	{
		offset = info.parse(bytes, offset);
		if (!info.done)
			return offset;
		offset = signatureAlgorithm.parse(bytes, offset);
		if (!signatureAlgorithm.done)
			return offset;
		offset = signatureValue.parse(bytes, offset);
		if (!signatureValue.done)
			return offset;
		return skipEnd(bytes, offset);
	}

	/**
	 * ExtendedCertificateInfo (tag 0x30): version, certificate and the SET of attributes.
	 */
	static class ExtendedInfo extends BerDecoder
	{
		IntValue2 version = new IntValue2();
		Asn1Certificate certificate = new Asn1Certificate();
		AnyTagDecoder unauthAttributes = new AnyTagDecoder();

		ExtendedInfo()
		{
			tag = 0x30;
		}

		@Override
		public void writeTo(AsnOutput out) throws SqlException
		{
			AsnOutput local = new AsnOutput();
			version.writeTo(local);
			certificate.writeTo(local);
			unauthAttributes.writeTo(local);
			local.wrapWithTag(tag);
			out.write(local.toByteArray());
		}

		@Override
		protected int parseContent(byte[] bytes, int offset)
		{
			offset = version.parse(bytes, offset);
			if (!version.done)
				return offset;
			offset = certificate.parse(bytes, offset);
			if (!certificate.done)
				return offset;
			offset = unauthAttributes.parse(bytes, offset);
			if (!unauthAttributes.done)
				return offset;
			return skipEnd(bytes, offset);
		}
	}
}
