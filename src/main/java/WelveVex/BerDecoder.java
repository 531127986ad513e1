package WelveVex;

/**
 * Decodes one tag-length-value item, possibly across several calls as bytes arrive; parse keeps
 * state between calls.
 */
class BerDecoder
{
	/** The expected tag. */
	int tag = 5;
	/** The decoded content bytes. */
	byte[] data = new byte[0];
	boolean strictTag = true;
	boolean complete = true;
	int headerLength = 0;
	int lastTag = 0;
	/** The content length from the header. */
	int length = 0;
	/** Whether the header used the indefinite length form. */
	boolean indefinite = false;
	/** Whether the header has been read. */
	boolean lengthKnown = false;
	/** Whether decoding has finished. */
	boolean done = false;

	/**
	 * Sets the expected tag.
	 *
	 * @param tag The new tag value
	 */
	public void setTag(int tag)
	{
		this.tag = tag;
	}

	/**
	 * Sets whether the read tag must match the expected tag.
	 *
	 * @param strictTag The new strictTag value
	 */
	public void setStrictTag(boolean strictTag)
	{
		this.strictTag = strictTag;
	}

	/**
	 * Sets whether this value is complete (no placeholder)
	 *
	 * @param complete The new complete value
	 */
	public void setComplete(boolean complete)
	{
		this.complete = complete;
	}

	/**
	 * @return the complete (not placeholder) property
	 */
	public boolean isComplete()
	{
		return complete;
	}

	/**
	 * Sets or clears the constructed bit (0x20) of the tag.
	 */
	public void setConstructed(boolean constructed)
	{
		tag = constructed ? (tag | 0x20) : (tag & ~0x20);
	}

	public void writeTo(AsnOutput out) throws SqlException
	{
		out.writeBytes(data , tag);
	}

	/**
	 * Expects the whole item in one array; a partial item raises error 447.
	 */
	public void decode(byte[] bytes) throws SqlException
	{
		parse(bytes , 0);
		if (!done)
			throw new SqlException(447 , "No more data.");
	}

	/**
	 * Returns the offset after what was consumed. If the header or content is incomplete the
	 * offset is returned unchanged so the caller can retry with more bytes.
	 */
	public int parse(byte[] bytes , int offset) throws SqlException
	{
		if (done)
		{
			return offset;
		}
		if (!lengthKnown)
		{
			offset = parseHeader(bytes , offset);
			if (!lengthKnown)
			{
				return offset; // too short data.
			}
			// A zero definite length finishes at once with empty data and skips the tag check.
			if (!indefinite && length == 0)
			{
				done = true;
				return offset;
			}
			if (strictTag)
				checkTagMatch();
		}
		offset = parseContent(bytes , offset);
		if (done)
		{
			finish();
		}
		return offset;
	}

	protected int parseContent(byte[] bytes , int offset)
	{
		if (indefinite)
		{
			throw new SqlException(702 , "Not implemented.");
		}
		// Content is taken only when all of it is present; otherwise nothing is consumed.
		if (lengthKnown && (offset + length) <= bytes.length)
		{
			data = TextCodec.copySlice(bytes , offset , length);
			done = true;
			return skipEnd(bytes , offset + length);
		}
		return offset;
	}

	/**
	 * Called once decoding has finished.
	 */
	protected void finish()
	{
	}


	/**
	 * Reads the tag and length header.
	 *
	 * @return the offset after the header
	 */
	public int parseHeader(byte[] bytes , int offset)
	{
		// Needs at least the tag byte and one length byte.
		if ((bytes.length - offset) < 2)
		{
			return offset;
		}
		lastTag = readUnsigned(bytes , offset++);
		int headerBytes = 1;
		// Multi-byte tag numbers are rejected.
		if ((lastTag & 0x1F) == 0x1F)
			throw new SqlException(305 , "Unsupported version.");
		int lenByte1 = readUnsigned(bytes , offset++);
		headerBytes++;
		// A tag and length both zero (ignoring the constructed bit) count as an end marker and
		// finish decoding.
		done = ((lastTag & ~0x20) == 0)
			   && ((lenByte1 & ~0x20) == 0);
		if (done)
			return offset;
		if ((lenByte1 & 0x80) > 0)
		{
			byte numBytes = (byte)(lenByte1 & ~0x80);
			indefinite = (numBytes == 0);
			if (indefinite)
			{
				lengthKnown = true;
				return offset; // That's it. header complete
			}
			// More than four length bytes could overflow the int length.
			if (numBytes > 4)
				throw new SqlException(446 , "Error decoding.");
			length = 0;
			if ((offset + numBytes) > bytes.length)
			{
				// Rewinds to before the tag so the whole header is re-read once more bytes arrive.
				return offset - 2; // wait some to read complete header.
			}
			for (int i = 0; i < numBytes; i++)
			{
				// Big-endian long form; e.g. 0x82 0x01 0x2C gives length 300.
				length = (length << 8) | readUnsigned(bytes , offset++);
				headerBytes++;
			}
		}
		else
		{
			length = lenByte1;
		}
		lengthKnown = true;
		headerLength = headerBytes;
		return offset;
	}


	protected int readUnsigned(byte[] bytes , int offset)
	{
		return bytes[offset] & 0xff;
	}


	/**
	 * @return the encoded bytes
	 */
	public byte[] getEncodedBytes()
	{
		return toBuffer().bytes;
	}

	/**
	 * Encodes this value into an <code>AsnValue</code>.
	 *
	 * @return the encoded value.
	 */
	public AsnValue toBuffer() throws SqlException
	{
		AsnOutput out = new AsnOutput();
		writeTo(out);
		return out.build();
	}


	protected void checkTagMatch() throws SqlException
	{
		// The constructed bit is ignored, so primitive and constructed forms of one tag both
		// match.
		if ((lastTag & ~0x20) != (tag & ~0x20))
			throw new SqlException(222 , "ASN type mismatch. Expected: "
											 + tag + " Found: " + lastTag);
	}

	/**
	 * Takes the tag that was read as the expected tag.
	 */
	public void adoptTag()
	{
		tag = lastTag;
	}

	/**
	 * Skips the end-of-contents marker of an indefinite length value.
	 *
	 * @return the offset after the marker
	 */
	public int skipEnd(byte[] bytes , int off)
	{
		// For an indefinite value two zero bytes must follow; if fewer than two remain the offset
		// is returned without consuming.
		if (indefinite)
		{
			if (off + 1 >= bytes.length)
				return off;
			if (readUnsigned(bytes , off) != 0 ||
				readUnsigned(bytes , off + 1) != 0)
			{
				throw new SqlException(446 , "Error decoding.");
			}
			off += 2;
		}
		done = true;
		return off;
	}
}
