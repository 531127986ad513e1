/*
 * Produces gzip-format output. beginStream writes the header. Each write passes data to the parent
 * stream while updating a CRC-32 and an uncompressed byte count, and endStream appends those two
 * values as the trailer.
 */
package WelveVex;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;

class GzipOutput extends PacketOutputStream
{
	private static byte[] GZIP_HEADER = { (byte)(GZIPInputStream.GZIP_MAGIC & 0xff), (byte)((GZIPInputStream.GZIP_MAGIC >> 8) & 0xff) };

	long bytesWritten;
	long modTime = 0;
	private String fileName = "";
	private String comment = "";
	private String encoding = "";
	private Crc322 crc = new Crc322();

	/**
	 * Stored in seconds, as the gzip MTIME field needs: 1500 ms becomes 1.
	 */
	void setModTime(long modTime)
	{
		this.modTime = modTime / 1000l;
	}

	public void setFileName(String name)
	{
		fileName = name;
	}

	public void setComment(String comments)
	{
		comment = comments;
	}

	GzipOutput(OutputStream underlying, String encoding, ArchiveInterface config)
	{
		writer = new CallbackOutputStream(underlying, config);
		encoder = new CompressingStream(writer);
		headerWritten = false;
		bytesWritten = 0;
		this.encoding = encoding;
	}

	public GzipOutput(OutputStream underlying)
	{
		this(underlying, "", null);
	}

	/**
	 * Writes the fixed 10-byte gzip header, followed by the optional file name and comment fields.
	 */
	protected void beginStream() throws IOException
	{
		writer.write(GZIP_HEADER, 0, 2);
		writer.writeByte(Deflater.DEFLATED);

		int flags = 0;
		// 0x10 is the FCOMMENT bit and 8 is the FNAME bit.
		if (fileName.length() > 0)
			flags |= 8;
		if (comment.length() > 0)
			flags |= 0x10;
		writer.writeByte(flags);

		// Zero means no time was set, so the current time is used.
		if (modTime == 0)
			setModTime(new Date().getTime());

		writeRaw((int)(modTime & 0xFFFFFFFF));

		writer.writeByte(0);
		// XFL 0 and OS 0xFF complete the header; 0xFF is the gzip code for an unknown operating
		// system.
		writer.writeByte(0xFF);

		if (fileName.length() > 0)
		{
			byte[] fileNameBytes;
			// Name and comment use the given charset, or platform bytes when none is set. Each
			// ends with the zero byte that gzip requires.
			if (TextCodec.isNullOrEmpty(encoding))
				fileNameBytes = TextCodec.stringToPlatformBytes(fileName);
			else
				fileNameBytes = TextCodec.getBytesCharset(fileName, encoding);

			writer.write(fileNameBytes, 0, fileNameBytes.length);
			writer.writeByte(0);
		}

		if (comment.length() > 0)
		{
			byte[] commentBytes;
			if (TextCodec.isNullOrEmpty(encoding))
				commentBytes = TextCodec.stringToPlatformBytes(comment);
			else
				commentBytes = TextCodec.getBytesCharset(comment, encoding);

			writer.write(commentBytes, 0, commentBytes.length);
			writer.writeByte(0);
		}

	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		super.write(b, off, len);
		crc.update(b, off, len);
		bytesWritten += len;
	}

	protected void endStream() throws IOException
	{
		writeRaw((int)(crc.getValue() & 0xFFFFFFFF));
		// The int cast keeps the low 32 bits, so the size is stored modulo 2^32, as the gzip ISIZE
		// field expects.
		writeRaw((int) (bytesWritten & 0xFFFFFFFF));
	}
}
