package WelveVex;

import java.io.ByteArrayOutputStream;

/**
 * Builds an OFTP command or record: fixed-width fields written one after another. Text fields are
 * left-justified and padded with spaces, numeric fields right-justified and padded with zeros.
 * A value longer than its field is cut to the field width when the builder truncates, and raises
 * an error naming the field otherwise.
 */
class OftpCommandBuilder
{
	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	private boolean truncate;

	public OftpCommandBuilder(boolean truncate)
	{
		this.truncate = truncate;
	}

	/**
	 * Reads a two-byte length, high byte first.
	 */
	public static int toUnsignedShort(byte high, byte low)
	{
		return ((high & 0xff) << 8) | (low & 0xff);
	}

	public void writeString(String value)
	{
		if(value == null)
		{
			return;
		}
		writeBytes(StringUtil.stringToLatin1Bytes(value));
	}

	public void writePaddedString(String value, int width, String fieldName)
	{
		if(value == null)
		{
			value = "";
		}
		writeString(fit(value, width, fieldName, false));
	}

	public void writePaddedNumber(long value, int width, String fieldName)
	{
		if(value < 0)
		{
			throw new SqlException("Invalid value for " + fieldName + ": " + value + ".");
		}
		writeString(fit(Long.toString(value), width, fieldName, true));
	}

	public void writeByteValue(int value)
	{
		out.write(value & 0xff);
	}

	public void writeBytes(byte[] data)
	{
		if(data != null)
		{
			out.write(data, 0, data.length);
		}
	}

	public byte[] toByteArray()
	{
		return out.toByteArray();
	}

	private String fit(String value, int width, String fieldName, boolean numeric)
	{
		if(value.length() > width)
		{
			if(!truncate || numeric)
			{
				// A number that is cut would change its value, so it is refused even when
				// truncating.
				throw new SqlException(fieldName + " is longer than " + width + " characters.");
			}
			return value.substring(0, width);
		}
		StringBuffer sb = new StringBuffer(width);
		if(!numeric)
		{
			sb.append(value);
		}
		for(int i = value.length(); i < width; i++)
		{
			sb.append(numeric ? '0' : ' ');
		}
		if(numeric)
		{
			sb.append(value);
		}
		return sb.toString();
	}
}
