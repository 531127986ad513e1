package WelveVex;

/**
 * Utility reader for scanning IMAP tokens.
 *
 * IMAP uses {} to introduce an octet sequence contained within a command/reply.
 */
class ImapTokenReader
{
	/**
	 * Buffer to process.
	 **/
	private byte[] data;

	/**
	 * Position.
	 **/
	private int position = 0;

	/**
	 * Length.
	 **/
	private int limit;

	/**
	 * Initialize with a byte array.
	 *
	 * @param otherData Byte array.
	 */
	ImapTokenReader(byte[] otherData)
	{
		this(otherData, false);
	}

	/**
	 * Initialize with a byte array.
	 *
	 * @param otherData Byte array.
	 * @param trim Trim leading/trailing parentheses.
	 */
	ImapTokenReader(byte[] otherData, boolean trim)
	{
		data = otherData;
		limit = data.length;

		// Trimming drops one outer bracket at each end, and each end is checked on its own.
		if (trim && limit > 0)
		{
			if (data[0] == '(')
			{
				position++;
			}

			if (data[limit - 1] == ')')
			{
				limit--;
			}
		}
	}

	/**
	 * Extract an IMAP token and return as a byte array.
	 *
	 * @return Imap Token or 0-length if no more.
	 */
	byte[] readValue()
	{
		return readValueOf(true);
	}

	/**
	 * Extract an IMAP token and return as a byte array.
	 *
	 * @param dontExpand currently ignored.
	 * @return Imap Token or 0-length if no more.
	 */
	byte[] readValueOf(boolean dontExpand)
	{
		if (!hasMore())
		{
			return Constants.EMPTY_BINARY;
		}

		try
		{
			byte[] result = null;

			// read next token
			int start = position;
			// start is taken before leading spaces are skipped, so atom and list results keep
			// those spaces.
			byte ch = data[position++];

			// skip leading white spaces
			while (ch == ' ')
			{
				ch = data[position++];
			}

			// check the first character
			// {123}\r\n1234567890abcde...
			if (ch == '{')
			{
				int end = indexOfByte((byte)'}', position);
				// The length is read from start+1; this matches the digits only when no spaces
				// came before the '{'.
				String strLength = TextCodec.bytesToLatin1StringRange(
							data, start + 1, end - start - 1);
				int len = NumberUtil.toInt(strLength);

				// Example: "{5}\r\nhello" gives position = 2 + 1 + 2 + 5 = 10, just past the
				// literal.
				position = end + 1 + "\r\n".length() + len;
				end = position;

				// trailing space hack
				if (position < limit
						&& data[position] == ' ')
				{
					position++;
				}

				// skip over "{123}\r\n"
				result = copyRange(end - len, end);
			}
			else if (ch == '"')
			{
				ByteBuilder3 res = new ByteBuilder3();

				// The +2 steps over the closing quote and one following separator.
				position = readQuotedInto(data, position, res) + 2;
				result = res.toByteArray();
			}
			else if (ch == '(')
			{
				int parenCount = 1;

				while (position < limit)
				{
					byte thisChar = data[position++];

					switch ((char)thisChar)
					{
					case '(':
						// nested parentheses
						parenCount++;
						break;
					case ')':
						parenCount--;
						break;
					case '\"':
						// scan quoted string
						position = indexOfByte((byte)'\"', position);

						// A quote after an odd number of backslashes is escaped, so the search
						// goes on; an even number means the quote really closes.
						while (data[position - 1] == '\\')
						{
							if (data[position - 1] != '\\')
							{
								continue;
							}

							int bsCount = 0;

							while (data[position - 1 - ++bsCount] == '\\')
							{
							}

							if (bsCount % 2 == 0)
							{
								break;
							}

							position = indexOfByte((byte)'\"', position + 1);
						}

						position++;
						break;
					case '{':
					{
						// scan past {123}\r\n and the literal
						int p = indexOfByte((byte)'}', position);

						String strLength = TextCodec.bytesToLatin1StringRange(
									data, position, p - position);
						int len = NumberUtil.toInt(strLength);

						position = p + 1 + "\r\n".length() + len;
						break;
					}
					}

					if (parenCount == 0)
					{
						break;
					}
				}

				// position is just past the matching ')', so the copy keeps both brackets.
				int end = position;

				// trailing space hack
				if (position < limit
						&& data[position] == ' ')
				{
					position++;
				}

				// keep the parentheses
				result = copyRange(start, end);
			}
			else
			{
				// atom ends at the next space or at the end of the data
				if ((position = indexOfByte((byte)' ', position) + 1) == 0)
				{
					position = limit + 1;
				}

				result = copyRange(start, position - 1);
			}

			return result;
		}
		catch (IndexOutOfBoundsException ignored)
		{
			// malformed -> skip to the end
			position = limit;
			return Constants.EMPTY_BINARY;
		}
	}

	/**
	 * Extract the last IMAP quoted string.
	 *
	 * @return Imap quoted string or 0-length if no more.
	 */
	byte[] readQuoted()
	{
		if (!hasMore())
		{
			return Constants.EMPTY_BINARY;
		}

		try
		{
			int end = lastIndexOfByte((byte)'\"');
			int start = lastIndexOfFrom((byte)'\"', end-1);

			// Opening quotes after a backslash are skipped when scanning back; a quote at index 0
			// makes this read index -1 and land in the catch.
			while (data[start - 1] == '\\')
			{
				start = lastIndexOfFrom((byte)'\"', start-1);
			}

			return copyRange(start + 1, end);
		}
		catch (IndexOutOfBoundsException ignored)
		{
			// malformed
			return Constants.EMPTY_BINARY;
		}
	}

	/**
	 * Read quoted string into the given result stream.
	 * Copies UTF-8 bytes exactly.
	 *
	 * @param b Input bytes.
	 * @param start Start index.
	 * @param res Result.
	 * @return the position of the closing quote or the end of the input
	 */
	static int readQuotedInto(byte[] b, int start, ByteBuilder3 res)
	{
		int i = start;

		while (i < b.length)
		{
			byte ch = b[i];

			if (ch == '\"')
			{
				return i;
			}

			// escape character
			if (ch == '\\' && i < b.length - 1)
			{
				ch = b[++i];

				if (ch == '\"' || ch == '\\')
				{
					// escaped " or \
					res.appendByte(ch);
				}
				else
				{
					// other escapes keep the backslash
					res.appendByte((byte)'\\');
					res.appendByte(ch);
				}
			}
			else
			{
				res.appendByte(ch);
			}

			i++;
		}

		return i;
	}

	/**
	 * Return a quoted String.
	 *
	 * @param s The input string
	 * @param force Drop a quote or backslash at the first or last position
	 *              instead of escaping it.
	 * @return The string enclosed in quotes and escaped when necessary
	 */
	static String quote(String s, boolean force)
	{
		StringBuffer res = new StringBuffer();

		int i = 0;

		while (i < s.length())
		{
			char ch = s.charAt(i);

			if (ch == '\\' || ch == '\"')
			{
				// With force, a quote or backslash in the first or last position is dropped, so an
				// already-quoted "x" becomes "x" and not "\"x\"".
				if (force && (i == 0 || i + 1 == s.length()))
				{
					// first or last character of a forced quote
					i++;
					continue;
				}

				// protect inside a quote for quoting
				res.append('\\');
			}

			res.append(ch);
			i++;
		}

		return '\"' + res.toString() + '\"';
	}

	/**
	 * Check for more information to be read.
	 *
	 * @return True if more to be read; false otherwise.
     */
	boolean hasMore()
	{
		return position < limit;
	}

	/**
	 * Return the starting position of a byte in byte[] data.
	 *
	 * @param b Input byte.
	 * @param start Start index.
	 * @return Starting position or -1 if the byte was not found.
     */
	private int indexOfByte(byte b, int start)
	{
		int i = start;

		// The search stops at limit, so a trimmed ')' is never found.
		while (i < limit)
		{
			if (data[i] == b)
			{
				return i;
			}

			i++;
		}

		return -1;
	}

	/**
	 * Return last position of a byte in byte[] data.
	 *
	 * @param b Input byte.
	 * @return Ending position or -1 if the byte was not found.
	 */
	private int lastIndexOfByte(byte b)
	{
		return lastIndexOfFrom(b, limit-1);
	}

	/**
	 * Return last position of a byte in byte[] data starting from given index.
	 *
	 * @param b Input byte.
	 * @param start Start index.
	 * @return Ending position or -1 if the byte was not found.
	 */
	private int lastIndexOfFrom(byte b, int start)
	{
		int i = start;

		while (i >= 0)
		{
			if (data[i] == b)
			{
				return i;
			}

			i--;
		}

		return -1;
	}

	/**
	 * Copy given range of bytes in byte array to a new byte array.
	 *
	 * @param startIndex Starting index.
	 * @param otherLimit End index.
	 * @return Byte array.
	 */
	private byte[] copyRange(int startIndex, int otherLimit)
	{
		byte[] result = new byte[otherLimit - startIndex];

		System.arraycopy(data, startIndex, result, 0, otherLimit - startIndex);
		return result;
	}
}
