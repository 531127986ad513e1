/*
 * Output stream that gathers bytes in an 8192-byte buffer and sends each chunk through
 * cipher.decryptBytes of a CipherWrapper set up with CBC, PKCS7 and IncludeIV=true. The result is
 * written to the wrapped stream, and only close marks the chunk as last.
 */
package WelveVex;

import java.io.IOException;
import java.io.OutputStream;

class EncryptingOutputStream extends OutputStream 
{
	private CipherWrapper cipher;
	private OutputStream out;
	private static final int BUFFER_SIZE = 8192;
	private byte[] buffer;
	private int count;
		
	public EncryptingOutputStream(OutputStream out, byte[] key) {
		this.out = out;
		this.cipher = new CipherWrapper();
		this.cipher.setModeName("CBC");
		this.cipher.setPaddingName("PKCS7");
		this.cipher.setNonce(key);
		this.cipher.processString("IncludeIV=true");
		
		this.buffer = new byte[BUFFER_SIZE];
		this.count = 0;
	}
	private void flushBuffer(boolean last) throws IOException
	{
		byte[] bytes;
		// Only the filled part is passed when the buffer is partial; an empty buffer still makes a
		// zero-length call.
		if (count < buffer.length) {
			byte[] tempBytes = new byte[count];
			System.arraycopy(buffer, 0, tempBytes, 0, count);
			bytes = cipher.decryptBytes(tempBytes, last);
		} else {
			bytes = cipher.decryptBytes(buffer, last);
			
		}
		out.write(bytes, 0, bytes.length);
		count = 0;
	}

	public void write(byte[] buf, int off, int len) throws IOException
	{
		int i = 0;
		while (i < len )
		{
			// A full buffer is pushed only when more bytes arrive: writing exactly 8192 bytes
			// leaves them buffered until the 8193rd byte, flush or close.
			if (count == buffer.length) {
				flushBuffer(false);
			}
			int writeLen = Math.min(buffer.length - count, len - i);
			System.arraycopy(buf, off + i, buffer, count, writeLen);
			count += writeLen;
			i += writeLen;
		}		
	}
	
	public void flush() throws IOException
	{
		flushBuffer(false);
		out.flush();
		super.flush();
	}
	public void close() throws IOException
	{
		flushBuffer(true);
		
		out.close();
		super.close();
	}

	public void write(int b) throws IOException {
		byte[] bs = new byte[1];
		bs[0] = (byte)b;
		write(bs,0,1);
	}
}
