package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.SecureRandom;

/**
 * Packet codec of the MySQL server side: frames payloads into packets (3-byte little-endian
 * length and a sequence id), builds the OK, error and auth switch packets, makes the scramble of
 * the handshake, and reads and writes the strings and length-encoded integers of the protocol.
 */
final class MysqlPacketCodec
{
	/**
	 * The max_allowed_packet of a session that sets none (4 MB).
	 */
	public static final int defaultMaxAllowedPacket = 4194304;

	private static final int SERVER_STATUS_AUTOCOMMIT = 0x0002;
	private static final int SERVER_MORE_RESULTS_EXISTS = 0x0008;

	private static final SecureRandom random = new SecureRandom();

	private MysqlPacketCodec()
	{
	}

	/**
	 * Frames the bytes written to the buffer as one packet with the given sequence id.
	 */
	public static byte[] toPacket(OutputStream2 buf, byte sequenceId) throws IOException
	{
		return toPacket(buf.toByteArray(), sequenceId);
	}

	private static byte[] toPacket(byte[] payload, byte sequenceId)
	{
		byte[] packet = new byte[payload.length + 4];
		packet[0] = (byte) (payload.length & 0xff);
		packet[1] = (byte) ((payload.length >>> 8) & 0xff);
		packet[2] = (byte) ((payload.length >>> 16) & 0xff);
		packet[3] = sequenceId;
		System.arraycopy(payload, 0, packet, 4, payload.length);
		return packet;
	}

	/**
	 * The first 8 bytes of the scramble sent in the handshake.
	 */
	public static byte[] scramblePart1()
	{
		return scramble(8);
	}

	/**
	 * The last 12 bytes of the scramble sent in the handshake.
	 */
	public static byte[] scramblePart2()
	{
		return scramble(12);
	}

	/**
	 * Printable ASCII bytes, so the scramble holds no zero byte that would end it early.
	 */
	private static byte[] scramble(int length)
	{
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++)
		{
			bytes[i] = (byte) (0x21 + random.nextInt(0x7e - 0x21 + 1));
		}
		return bytes;
	}

	/**
	 * An error packet: 0xff, the error code, '#' and the SQLSTATE, then the description.
	 */
	public static byte[] errorPacket(byte sequenceId, SqlErrorCode error, Charset charset)
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		buf.write(0xff);
		buf.write(error.getErrorCode() & 0xff);
		buf.write((error.getErrorCode() >>> 8) & 0xff);
		buf.write('#');
		byte[] state = String.valueOf(error.getSqlState()).getBytes(CharsetMapping2.LATIN1_CHARSET);
		buf.write(state, 0, state.length);
		if (error.getDescription() != null)
		{
			byte[] message = error.getDescription().getBytes(charset);
			buf.write(message, 0, message.length);
		}
		return toPacket(buf.toByteArray(), sequenceId);
	}

	/**
	 * An OK packet: the affected rows and the last insert id, the status flags (autocommit, and
	 * more results when moreResults is set), the warning count and the info text.
	 */
	public static byte[] okPacket(byte sequenceId, long affectedRows, long lastInsertId, int warnings, String info,
			boolean moreResults, Charset charset)
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		buf.write(0x00);
		writeLengthEncodedInt(buf, affectedRows);
		writeLengthEncodedInt(buf, lastInsertId);
		int status = SERVER_STATUS_AUTOCOMMIT | (moreResults ? SERVER_MORE_RESULTS_EXISTS : 0);
		buf.write(status & 0xff);
		buf.write((status >>> 8) & 0xff);
		buf.write(warnings & 0xff);
		buf.write((warnings >>> 8) & 0xff);
		if (info != null)
		{
			byte[] text = info.getBytes(charset);
			buf.write(text, 0, text.length);
		}
		return toPacket(buf.toByteArray(), sequenceId);
	}

	/**
	 * An auth switch request: 0xfe, the plugin name ended by a zero byte, and the scramble ended by
	 * a zero byte.
	 */
	public static byte[] authSwitchPacket(byte sequenceId, byte[] scramble, String plugin)
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		buf.write(0xfe);
		byte[] name = plugin.getBytes(CharsetMapping2.LATIN1_CHARSET);
		buf.write(name, 0, name.length);
		buf.write(0);
		buf.write(scramble, 0, scramble.length);
		buf.write(0);
		return toPacket(buf.toByteArray(), sequenceId);
	}

	/**
	 * The server checks passwords by mysql_native_password, or takes them in clear text by
	 * mysql_clear_password; a client that names any other plugin is asked to switch.
	 */
	public static boolean needsAuthSwitch(String plugin)
	{
		if (plugin == null || plugin.length() == 0)
			return false;
		return !StringUtils2.equalsIgnoreCase("mysql_native_password", plugin)
				&& !StringUtils2.equalsIgnoreCase("mysql_clear_password", plugin);
	}

	/**
	 * Writes the string followed by a zero byte.
	 */
	public static void writeString(OutputStream2 out, String value, Charset charset) throws IOException
	{
		if (value != null)
			out.writeBytes(value.getBytes(charset));
		out.writeByte(0);
	}

	/**
	 * Writes the length of the encoded string as a length-encoded integer, then the string.
	 */
	public static void writeLengthEncodedString(OutputStream2 out, String value, Charset charset) throws IOException
	{
		byte[] bytes = value == null ? new byte[0] : value.getBytes(charset);
		ByteArrayOutputStream length = new ByteArrayOutputStream();
		writeLengthEncodedInt(length, bytes.length);
		out.writeBytes(length.toByteArray());
		out.writeBytes(bytes);
	}

	/**
	 * Reads a string ended by a zero byte, or by the end of the data; bufferLength is the room
	 * the bytes are first read into.
	 */
	public static String readString(ByteArrayRowReader2 reader, Charset charset, int bufferLength) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.max(bufferLength, 16));
		while (reader.hasMore())
		{
			int b = reader.readUnsignedByte();
			if (b == 0)
				break;
			bytes.write(b);
		}
		return new String(bytes.toByteArray(), charset);
	}

	/**
	 * Reads a string given by its length, as a length-encoded integer, and its bytes; null for
	 * the NULL marker.
	 */
	public static String readLengthEncodedString(ByteArrayRowReader2 reader, Charset charset) throws IOException
	{
		long length = readLengthEncodedInt(reader);
		if (length < 0)
			return null;
		return new String(reader.readBytes((int) length), charset);
	}

	/**
	 * Reads a length-encoded integer: one byte below 0xfb, or 0xfc, 0xfd or 0xfe followed by 2, 3
	 * or 8 bytes; 0xfb (NULL) gives -1.
	 */
	public static long readLengthEncodedInt(ByteArrayRowReader2 reader) throws IOException
	{
		int first = reader.readUnsignedByte();
		if (first < 0xfb)
			return first;
		if (first == 0xfb)
			return -1;
		int size = first == 0xfc ? 2 : first == 0xfd ? 3 : 8;
		long value = 0;
		for (int i = 0; i < size; i++)
		{
			value |= ((long) reader.readUnsignedByte()) << (8 * i);
		}
		return value;
	}

	/**
	 * What the rows of one result share while they are written: the charset of the result and a
	 * buffer a streamed row is put together in before it goes to the packet writer.
	 */
	static final class Context
	{
		final Charset charset;
		final ByteArrayBuffer row = new ByteArrayBuffer();

		Context(Charset charset)
		{
			this.charset = charset;
		}
	}

	/**
	 * The first packet of a result set: the count of its columns as a length-encoded integer.
	 */
	public static byte[] fieldCountPacket(OutputStream2 buf, byte sequenceId, int count) throws IOException
	{
		writeLengthEncodedInt(buf, count);
		return toPacket(buf, sequenceId);
	}

	/**
	 * A column definition: the catalog "def", the schema, the table (the alias when one is given)
	 * and the original table, the column label and the original name, then the fixed fields: the
	 * collation id, the length, the type, the flags and the decimals. A definition of COM_FIELD_LIST
	 * (withDefault) ends with the default value, which is sent as NULL.
	 */
	public static byte[] columnDefinitionPacket(OutputStream2 buf, byte sequenceId, FieldDescriptor field, String alias,
			boolean withDefault, Charset charset) throws IOException
	{
		String label = StringUtils2.isNullOrEmpty(field.label) ? field.name : field.label;
		writeLengthEncodedString(buf, "def", charset);
		writeLengthEncodedString(buf, "", charset);
		writeLengthEncodedString(buf, StringUtils2.isNullOrEmpty(alias) ? field.table : alias, charset);
		writeLengthEncodedString(buf, field.originalTable, charset);
		writeLengthEncodedString(buf, label, charset);
		writeLengthEncodedString(buf, field.originalName, charset);
		buf.writeByte(0x0c);
		buf.writeShort(field.charsetId);
		buf.writeInt(field.length);
		buf.writeByte(field.type);
		buf.writeShort(field.flags);
		buf.writeByte(field.decimals);
		buf.writeShort(0);
		if (withDefault)
			buf.writeByte(0xfb);
		return toPacket(buf, sequenceId);
	}

	/**
	 * An EOF packet: 0xfe, the warning count and the status flags (autocommit, and more results
	 * when moreResults is set, added to the given status).
	 */
	public static byte[] eofPacket(OutputStream2 buf, byte sequenceId, int warnings, int status, boolean moreResults)
			throws IOException
	{
		int flags = status | SERVER_STATUS_AUTOCOMMIT | (moreResults ? SERVER_MORE_RESULTS_EXISTS : 0);
		buf.writeByte(0xfe);
		buf.writeShort(warnings);
		buf.writeShort(flags);
		return toPacket(buf, sequenceId);
	}

	/**
	 * Writes a row of the text protocol: each value as a length-encoded string, NULL as 0xfb.
	 */
	public static void writeRow(OutputStream2 out, RowSet rowSet, int row, Charset charset) throws Exception
	{
		for (int i = 0; i < rowSet.getColumnCount(); i++)
		{
			String value = rowSet.getString(row, i);
			if (value == null)
				out.writeByte(0xfb);
			else
				writeLengthEncodedString(out, value, charset);
		}
	}

	/**
	 * Writes a row of a streamed result (row -1 is the current row of its cursor) as writeRow
	 * does; the row is put together in the buffer of the context first, so a value that fails
	 * leaves nothing of the row in the output.
	 */
	public static void writeStreamedRow(OutputStream2 out, RowSet rowSet, int row, Charset charset, Context context)
			throws Exception
	{
		context.row.reset();
		writeRow(context.row, rowSet, row, charset == null ? context.charset : charset);
		out.writeBytes(context.row.toByteArray());
	}

	/**
	 * The answer of COM_FIELD_LIST: a definition of each column, with its default value, each in
	 * its own packet with the next sequence id of the channel, and an EOF.
	 */
	public static byte[] encode(Channel channel, ColumnList columns, boolean moreResults, Charset charset)
			throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayBuffer buf = new ByteArrayBuffer();
		for (int i = 0; i < columns.size(); i++)
		{
			byte[] packet = columnDefinitionPacket(buf, channel.nextSequenceId(), columns.get(i), null, true, charset);
			out.write(packet, 0, packet.length);
			buf.reset();
		}
		byte[] eof = eofPacket(buf, channel.nextSequenceId(), 0, 0, moreResults);
		out.write(eof, 0, eof.length);
		return out.toByteArray();
	}

	/**
	 * One packet with the given sequence id that holds the text, as a length-encoded string when
	 * lengthEncoded is set, else as its bare bytes; the buffer is used for the payload and left
	 * empty.
	 */
	public static byte[] encode(OutputStream2 buf, Charset charset, String data, byte sequenceId, boolean lengthEncoded)
			throws IOException
	{
		buf.reset();
		if (lengthEncoded)
			writeLengthEncodedString(buf, data, charset);
		else if (data != null)
			buf.writeBytes(data.getBytes(charset));
		byte[] packet = toPacket(buf, sequenceId);
		buf.reset();
		return packet;
	}

	/**
	 * The answer of COM_STMT_PREPARE: 0x00, the statement id, the column and parameter counts, a
	 * filler and the warning count; then the parameter definitions and an EOF, then the column
	 * definitions and an EOF. Each packet takes the next sequence id of the channel.
	 */
	public static byte[] prepareOkPacket(Channel channel, int statementId, FieldDescriptor[] columns,
			FieldDescriptor[] parameters, Charset charset) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayBuffer buf = new ByteArrayBuffer();
		buf.writeByte(0x00);
		buf.writeInt(statementId);
		buf.writeShort(columns.length);
		buf.writeShort(parameters.length);
		buf.writeByte(0);
		buf.writeShort(0);
		byte[] packet = toPacket(buf, channel.nextSequenceId());
		out.write(packet, 0, packet.length);
		buf.reset();
		FieldDescriptor[][] lists = new FieldDescriptor[][] { parameters, columns };
		for (FieldDescriptor[] list : lists)
		{
			if (list.length == 0)
				continue;
			for (FieldDescriptor field : list)
			{
				packet = columnDefinitionPacket(buf, channel.nextSequenceId(), field, null, false, charset);
				out.write(packet, 0, packet.length);
				buf.reset();
			}
			packet = eofPacket(buf, channel.nextSequenceId(), 0, 0, false);
			out.write(packet, 0, packet.length);
			buf.reset();
		}
		return out.toByteArray();
	}

	private static void writeLengthEncodedInt(OutputStream2 out, long value) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		writeLengthEncodedInt(bytes, value);
		out.writeBytes(bytes.toByteArray());
	}

	private static void writeLengthEncodedInt(ByteArrayOutputStream out, long value)
	{
		int size;
		if (value >= 0 && value < 0xfb)
		{
			out.write((int) value);
			return;
		}
		if (value >= 0 && value < 0x10000)
		{
			out.write(0xfc);
			size = 2;
		}
		else if (value >= 0 && value < 0x1000000)
		{
			out.write(0xfd);
			size = 3;
		}
		else
		{
			out.write(0xfe);
			size = 8;
		}
		for (int i = 0; i < size; i++)
		{
			out.write((int) ((value >>> (8 * i)) & 0xff));
		}
	}
}
