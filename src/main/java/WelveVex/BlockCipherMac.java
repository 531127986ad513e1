/*
 * Computes a message authentication code by passing input through a block cipher engine one block
 * at a time and taking the result from the final, possibly partial, block. The constructor fixes
 * the cipher, key and IV, then calls reset, which clears the block buffer and creates an engine
 * unless a streaming one can be reused. writeByte and update encrypt each filled block in place.
 * finalizeDigest processes the remaining bytes and then resets, so the instance can start a new
 * message.
 */
package WelveVex;

public class BlockCipherMac extends AbstractDigest
{
	private CipherSpecBase cipher;
	private StreamTransform2 engine;
	private byte[] buffer;
	private int bufferPos;
	private byte[] key;
	private byte[] iv;

	private BlockCipherMac(){}

	public BlockCipherMac(CipherSpecBase cipher, byte[] key) throws ProviderException
	{
		// Defaults are a 16-byte IV, a digest half the cipher's block size (64 bits for a 128-bit
		// block) and parameter 3.
		this(cipher, key, new byte[16], cipher.getBlockBits() / 2, 3);
	}

	public BlockCipherMac(CipherSpecBase cipher, byte[] key, byte[] iv, int digestSize, int mode) throws ProviderException
	{
		this.digestSize = digestSize;
		this.cipher = cipher;
		this.cipher.setMode(1);
		this.cipher.setParam(mode);
		this.key = key;
		this.iv = iv;

		buffer = new byte[cipher.getBlockBits() / 8];
		reset();
	}
	
	public void reset() throws ProviderException {
		bufferPos = 0;

		for (int i = 0; i < buffer.length; i++)
			buffer[i] = 0;

		// reuse a streaming engine
		if (engine == null || !engine.isStreaming()) {
			engine = cipher.createEngine(key, iv);
		}
	}

	public void writeByte(byte b) throws ProviderException
	{
		// A full buffer is encrypted only when a further byte arrives, so the last full block
		// stays buffered for finalizeDigest.
		if (bufferPos == buffer.length)
		{			 
			try {	
				engine.encodeBlock(buffer, 0, buffer.length, buffer, 0);
			}
			catch (Exception e) {
				throw new ProviderException(e.toString());
			}			
			bufferPos = 0;
		}
		
		buffer[bufferPos++] = b;
	}
	
	protected void update(byte b[], int off, int len) throws ProviderException {
		// l is the free space in the buffer. With a 16-byte block, bufferPos 10 and len 30: 6
		// bytes fill the buffer and it is encrypted, one 16-byte block is encrypted straight from
		// b, and the last 8 bytes stay buffered. When len equals l, the buffer ends full and
		// unencrypted, as with writeByte.
		int l = buffer.length - bufferPos;
	
		if (len > l) {
			System.arraycopy(b, off, buffer, bufferPos, l);
			try {
				engine.encodeBlock(buffer, 0, buffer.length, buffer, 0);
			} catch (Exception e) {
				throw new ProviderException(e.toString());
			}			
			bufferPos = 0;
			len -= l;
			off += l;
			
			while (len > buffer.length) {
				try
				{
					engine.encodeBlock(b, off, buffer.length, buffer, 0);
					len -= buffer.length;
					off += buffer.length;					
				} catch (Exception e) {
					throw new ProviderException(e.toString());
				}			
			}
		}			

		System.arraycopy(b, off, buffer, bufferPos, len);
		bufferPos += len;
	}

	protected byte[] finalizeDigest() throws ProviderException
	{
		byte[] p;
 							
		try {
			p = engine.decodeBlock(buffer, 0, bufferPos);
		} catch (Exception e) {
			throw new ProviderException(e.toString());
		}
		// When the buffer was full, only the first block-length bytes of the engine's output are
		// kept.
		if (bufferPos == cipher.getBlockBits() / 8) {
			byte[] t = new byte[cipher.getBlockBits() / 8];
			System.arraycopy(p, 0, t, 0, t.length);
			p = t;
		}		
		
		reset();			
		
		return p;
	}
	
}
