package WelveVex;

/**
 * One part of a BER SEQUENCE taken as it comes: any tag is accepted and kept, so the part is
 * written back with the tag it was read with. decode reads the part from an offset and returns the
 * offset after it; valid tells whether the whole part was there.
 */
class AnyTagField extends BerDecoder
{
	/** Set once the whole part has been decoded. */
	boolean valid = false;

	public AnyTagField()
	{
		strictTag = false;
	}

	/**
	 * Decodes the part that starts at offset. When the bytes end before the part does, the offset
	 * reached is returned and valid stays false, so the caller can stop there.
	 */
	public int decode(byte[] bytes, int offset) throws SqlException
	{
		offset = parse(bytes, offset);
		if (done && !valid)
		{
			adoptTag();
			valid = true;
		}
		return offset;
	}
}
