/*
 * The constructor reports a header block before any written bytes, so the tracker sees the headers
 * for uid followed by body bytes in write order. flush and close go only to the wrapped stream and
 * are not reported.
 */
package WelveVex;

/**
 * Wrapper around another output stream that also hands every
 * written byte to a tracker.
 */

class TrackingOutputStream extends java.io.OutputStream
{
	public TrackingOutputStream(java.io.OutputStream out, 
								BufferWriter tracker, 
								String uid,
								String headers) 
	{
		this.out = out;
		this.tracker = tracker;
		this.uid = uid;
		writeHeaderBlock(headers);		
	}

	@Override
	/**
	 * Implementation of OutputStream.write()
	 */
	public void write(int b) throws java.io.IOException 
	{
		out.write(b);
		byte[] buffer = new byte[1];
		// Only the low 8 bits of the int are reported, matching what OutputStream.write(int)
		// writes.
		buffer[0] = (byte) (b & 0xFF);
		// Unlike the header block, written bytes are reported without checking isEnabled.
		tracker.bufferWritten(this.uid, buffer, 0, buffer.length);
	}

	@Override
	/**
	 * Implementation of OutputStream.write()
	 */
	public void write(byte b[], int off, int len) throws java.io.IOException 
	{
		out.write(b, off, len);
		tracker.bufferWritten(this.uid, b, off, len);
	}

	@Override
	public void flush() throws java.io.IOException 
	{
		out.flush();
	}

	@Override
	public void close() throws java.io.IOException 
	{
		out.close();
	}

	private BufferWriter tracker = null;
	private java.io.OutputStream out = null;
	private String uid = "";

	/**
	 * Skips when the tracker is null or disabled, or when headers are null or empty. Otherwise the
	 * text is padded to end in CRLF CRLF, so "A: b\r\n" gains one CRLF and "A: b" gains two.
	 */
	private void writeHeaderBlock(String headers) 
	{
		if(tracker == null || !tracker.isEnabled())
			return;
			
		if (headers == null || headers.length() == 0)
			return;
		
		if(!headers.endsWith("\r\n\r\n"))
		{
			if(headers.endsWith("\r\n"))
				headers += "\r\n";
			else
				headers += "\r\n\r\n";
		}
		
		byte[] headerArray = StringUtil.stringToPlatformBytes(headers);
		tracker.bufferWritten(uid, headerArray, 0, headerArray.length);
	}
}
