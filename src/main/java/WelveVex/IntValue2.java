/*
 * BER INTEGER (tag 2) held as an int, written through AsnOutput and decoded from at most 4
 * big-endian bytes.
 */
package WelveVex;

class IntValue2 extends BerDecoder
{
	int value;

	public IntValue2()
	{
		tag = 2;
	}

	@Override
	public void writeTo(AsnOutput out)
		throws SqlException
	{
		out.writeInt(value, tag);
	}

	@Override
	protected void finish()
	{
		if (length > 4)
			throw new SqlException(446, "Error decoding.");

		// Starts from -1 when the top bit is set, to sign-extend; bytes FF 7F decode to -129.
		value = ((data[0] & 0x80) != 0) ? -1 : 0;
		for (int i = 0; i < length; i++)
			value = (value << 8) | (data[i] & 0xFF);
	}
}
