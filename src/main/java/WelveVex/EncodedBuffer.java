package WelveVex;

import java.io.ByteArrayOutputStream;

/**
 * An encoding with a gap for streamed content: the content octets are inserted into data at
 * position. The placeholder element and every element around it use the indefinite length form,
 * so content of any length fits there.
 */
class EncodedBuffer
{
	byte[] data;

	int position;

	public EncodedBuffer(byte[] data, int position)
	{
		this.data = data;
		this.position = position;
	}

	/**
	 * Opens a definite-length encoding at its first ContentPlaceholder, an empty constructed OCTET
	 * STRING (24 00): that element and the elements enclosing it get the indefinite length form,
	 * and position is the offset just after the placeholder's header.
	 */
	public static EncodedBuffer openAt(byte[] der) throws SqlException
	{
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		ByteArrayOutputStream tail = new ByteArrayOutputStream();
		if (!reopen(der, 0, der.length, head, tail))
			throw new SqlException(446, "Error encoding: no content placeholder.");
		int position = head.size();
		byte[] rest = tail.toByteArray();
		head.write(rest, 0, rest.length);
		return new EncodedBuffer(head.toByteArray(), position);
	}

	/**
	 * Walks the elements in [start, end). Up to the element that holds the placeholder, the bytes
	 * go to head; from the placeholder on, they go to tail with the end-of-contents octets of each
	 * opened element.
	 */
	private static boolean reopen(byte[] der, int start, int end, ByteArrayOutputStream head,
			ByteArrayOutputStream tail)
	{
		int pos = start;
		while (pos < end)
		{
			int tag = der[pos] & 0xFF;
			int p = pos + 1;
			int first = der[p++] & 0xFF;
			int length = first;
			if ((first & 0x80) != 0)
			{
				length = 0;
				for (int i = 0; i < (first & 0x7F); i++)
					length = (length << 8) | (der[p++] & 0xFF);
			}
			int elementEnd = p + length;

			if (tag == 0x24 && length == 0)
			{
				head.write(tag);
				head.write(0x80);
				tail.write(0);
				tail.write(0);
				tail.write(der, elementEnd, end - elementEnd);
				return true;
			}
			if ((tag & 0x20) != 0)
			{
				ByteArrayOutputStream innerHead = new ByteArrayOutputStream();
				ByteArrayOutputStream innerTail = new ByteArrayOutputStream();
				if (reopen(der, p, elementEnd, innerHead, innerTail))
				{
					head.write(tag);
					head.write(0x80);
					byte[] inner = innerHead.toByteArray();
					head.write(inner, 0, inner.length);
					inner = innerTail.toByteArray();
					tail.write(inner, 0, inner.length);
					tail.write(0);
					tail.write(0);
					tail.write(der, elementEnd, end - elementEnd);
					return true;
				}
			}
			head.write(der, pos, elementEnd - pos);
			pos = elementEnd;
		}
		return false;
	}
}
