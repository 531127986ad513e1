/*
 * Holds the RC2 parameter sequence: a key-size value and an octet string, encoded under tag 48 and
 * parsed field by field.
 */
package WelveVex;

class RC2Params extends BerDecoder
{

	IntValue2 keyState;
	Asn1OctetString cipherState;

	public RC2Params()
	{
		keyState = new IntValue2();
		cipherState = new Asn1OctetString();
		tag = 48;
	}

	public void setKeySize(int bits)throws SqlException
	{
		// Only 40, 64 and 128 bits are accepted; getKeySize maps the stored value back, and both
		// throw error 223 for anything else.
		switch(bits)
		{
			case 40: //40 bit
				keyState.value = 160;
				break;

			case 64: //64 bit
				keyState.value = 120;
				break;

			case 128: //128 bit
				keyState.value = 58;
				break;

			default: //unsupported
				throw new SqlException(223, "Unsupported key size for RC2.");
		}
	}

	public int getKeySize()throws SqlException
	{
		switch(keyState.value)
		{
			case 160:
				return 40;

			case 120:
				return 64;

			case 58:
				return 128;

			default:
				throw new SqlException(223, "Unsupported key size for RC2.");
		}
	}

	/**
	 * Drops the decoded values, leaving empty parameters.
	 */
	public void clear()
	{
		keyState = new IntValue2();
		cipherState = new Asn1OctetString();
	}

	@Override
	public void writeTo(AsnOutput out)throws SqlException
	{
		AsnOutput content = new AsnOutput();
		keyState.writeTo(content);
		cipherState.writeTo(content);
		content.wrap(tag);
		out.write(content.toByteArray());
	}

	@Override
	protected int parseContent(byte[] data,int offset)
	{
		// Each field may need more input; when one is incomplete the offset reached so far is
		// returned and later fields are left unparsed.
		offset = keyState.parse(data, offset);
		if(!keyState.complete)
		{
			return offset;
		}

		offset = cipherState.parse(data, offset);
		if(!cipherState.complete)
		{
			return offset;
		}

		offset = skipEnd(data, offset);

		return offset;
	}
}
