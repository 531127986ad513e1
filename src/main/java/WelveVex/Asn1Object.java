package WelveVex;

/**
 * One entry of a certificate set: an X.509 certificate (a SEQUENCE, tag 0x30), or another choice,
 * which is kept as the element read.
 */
class Asn1Object extends BerDecoder
{
	/** The certificate, when the entry is one. */
	Asn1Certificate certificate = null;

	/** The PKCS #6 extended certificate, when the entry is the [0] choice. */
	Pkcs6ExtendedCertificate extendedCertificate = null;

	private boolean extendedStarted = false;

	private boolean certificateStarted = false;

	public Asn1Object()
	{
		tag = 0x30;
		// The entry is a choice, so any tag is accepted.
		strictTag = false;
	}

	/**
	 * Decodes a whole entry.
	 */
	public void parse(byte[] bytes) throws SqlException
	{
		decode(bytes);
	}

	@Override
	protected int parseContent(byte[] bytes, int offset)
	{
		if (lastTag == 0xA0)
		{
			// The extended certificate reads its own tag and length, so it starts at the header.
			if (!extendedStarted)
			{
				extendedStarted = true;
				if (extendedCertificate == null)
					extendedCertificate = new Pkcs6ExtendedCertificate();
				offset -= indefinite ? 2 : headerLength;
			}
			offset = extendedCertificate.parse(bytes, offset);
			if (extendedCertificate.done)
				done = true;
			return offset;
		}
		if ((lastTag & ~0x20) != 0x10)
			return super.parseContent(bytes, offset);
		// The certificate reads its own tag and length, so it starts at the header.
		if (!certificateStarted)
		{
			certificateStarted = true;
			if (certificate == null)
				certificate = new Asn1Certificate();
			offset -= indefinite ? 2 : headerLength;
		}
		offset = certificate.parse(bytes, offset);
		if (certificate.done)
			done = true;
		return offset;
	}

	@Override
	public void writeTo(AsnOutput out) throws SqlException
	{
		if (certificate != null)
			certificate.writeTo(out);
		else if (extendedCertificate != null)
			extendedCertificate.writeTo(out);
		else
			super.writeTo(out);
	}

	/**
	 * @return the encoded entry
	 */
	public byte[] getEncoded()
	{
		return getEncodedBytes();
	}
}
