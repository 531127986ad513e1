package WelveVex;

class ByteShuffleCipher implements BinaryChannel
{
	/**
	 * Chain length. It starts at 1, and writeBuffer keeps it in 1..256, so it fits the 256-byte
	 * state and every inner loop advances.
	 */
	int position = 1;
	byte[] state = new byte[256];
	
	private void resetState()
	{
		for (int i = 0; i < state.length; i++)
			state[i] = 0;
	}
	
	@Override
	public void flush()
	{
		// Clears the chain back to zeros; the position is kept.
		resetState();
	}

	@Override
	public int write(byte[] buffer, int dataLen, boolean encrypt)
	{
		// Encrypt or decrypt the buffer in place
		if (encrypt)
			encryptBlock(state, position, buffer, dataLen);
		else
			decryptBlock(state, position, buffer, dataLen);
		
		return dataLen;
	}
	
	@Override
	public byte[] readBuffer()
	{
		byte[] b = new byte[1];
		// Stored minus one so that 256 fits in a byte; writeBuffer reads it back unsigned and adds
		// one.
		b[0] = (byte) (position - 1);
		return b;
	}
	
	@Override 
	public void writeBuffer(byte[] buffer)
	{
		// Sets the position of the cipher
		if (buffer != null && buffer.length > 0)
			position = 1 + (buffer[0] & 0xFF);
	}
	
	/**
	 * Encrypts a block of data in place
	 * @param unique The chaining state
	 * @param uniCount The number of state bytes in use
	 * @param data The data
	 * @param len The lengths of the data
	 */
	private static void encryptBlock(byte[] unique, int uniCount, byte[] data, int len)
	{
		byte[] sUnique = new byte[256];
		
		// Work on a copy of the state
		copyBytes(sUnique, 0, unique, 0, uniCount);

		int off = 0;
		for (int i = 0; i < len; )
		{
			// Set the start offset
			off = 0;
			
			// Each byte is chained to the byte at the same offset in the previous run
			while (off < uniCount && i < len)
			{
				byte b = data[i];
				// Output is this plaintext minus the plaintext seen at the same offset one run
				// earlier, and the plaintext becomes the new chain value. Example with chain
				// length 2 and a zero state: 5,7,9 encrypts to 5,7,4.
				data[i++] = (byte) (b - sUnique[off]);
				sUnique[off++] = b;
			}
		}
		
		// A full last run leaves off at uniCount, which means the next call starts at offset 0.
		if (off == uniCount)
			off = 0;
		
		// Store the state rotated to the next offset
		copyBytes(unique, 0, sUnique, off, uniCount - off);
		// Rotating puts the chain byte for the next offset first, so the next call continues the
		// same cycle. In the example the state 9,7 with off 1 is stored as 7,9.
		copyBytes(unique, uniCount - off, sUnique, 0, off);
	}
	
	/**
	 * Copies a sequence of byte from one array to another
	 * @param target
	 * @param targetPos The position to put the first byte
	 * @param b
	 * @param bPos The position from where to read the first byte
	 * @param count The number of bytes to copy
	 */
	private static void copyBytes(byte[] target, int targetPos, byte[] b, int bPos, int count)
	{	
		for (int i = 0; i < count; i++)
			target[targetPos + i] = b[bPos + i];
	}
	
	/**
	 * Decrypts a block of data in place
	 * @param unique The chaining state
	 * @param uniCount The number of state bytes in use
	 * @param data The data
	 * @param len The lengths of the data
	 */
	private static void decryptBlock(byte[] unique, int uniCount, byte[] data, int len)
	{
		int off = 0;
		byte[] sUnique = new byte[256];
		copyBytes(sUnique, 0, unique, 0, uniCount);
		
		for (int i = 0; i < len; )
		{
			// Set the start offset
			off = 0;
			
			// Each byte is chained to the byte at the same offset in the previous run
			while (off < uniCount && i < len)
			{
				// Adds back the previous plaintext and stores the restored plaintext, so the chain
				// matches the encrypting side.
				data[i] = (sUnique[off] = (byte) (0xFF & (sUnique[off] + data[i])));
				i++;
				off++;
			}
		}
		
		if (off == uniCount)
			off = 0;
		
		// Store the state rotated to the next offset
		copyBytes(unique, 0, sUnique, off, uniCount - off);
		copyBytes(unique, uniCount - off, sUnique, 0, off);
	}
}
