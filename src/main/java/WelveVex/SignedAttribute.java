package WelveVex;

/**
 * A CMS attribute built for signing: SEQUENCE (tag 0x30) { attrType OBJECT IDENTIFIER,
 * attrValues SET OF value }, here with the one value given to attrValue.set.
 */
class SignedAttribute extends Asn1Attribute
{
	OidDecoder attrType = new OidDecoder();
	AttributeValue attrValue = new AttributeValue();

	@Override
	public void writeTo(AsnOutput out) throws SqlException
	{
		AsnOutput buf = new AsnOutput();
		attrType.writeTo(buf);
		attrValue.writeTo(buf);
		buf.wrapWithTag(0x30);
		out.write(buf.toByteArray());
	}

	/**
	 * The SET (tag 0x31) holding the attribute's value.
	 */
	static class AttributeValue extends BerDecoder
	{
		private BerDecoder value = null;

		AttributeValue()
		{
			tag = 0x31;
		}

		void set(BerDecoder value)
		{
			this.value = value;
		}

		@Override
		public void writeTo(AsnOutput out) throws SqlException
		{
			AsnOutput buf = new AsnOutput();
			if (value != null)
				value.writeTo(buf);
			buf.wrapWithTag(tag);
			out.write(buf.toByteArray());
		}
	}
}
