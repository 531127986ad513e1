package WelveVex;

import java.io.IOException;

/**
 * A node that copies a seekable source into either a decoded or an encoded stream.
 */
class StreamCopyTask extends Coder {

	private boolean encode = true;
	
	public StreamCopyTask(boolean encode) 
	{
		// A fixed node type code is passed to Coder.
		super(262408L);
		this.encode = encode;
	}

	@Override
	public void process() throws SqlException 
	{		
		// The source is read from out-link 0 and written to in-link 0. These link directions are
		// inverted by name.
		SeekableInput input = this.getOutLink(0);
		SinkStream output = this.getInLink(0);
		
		try {
			if (encode) {
				this.copyEncoded(input, output);
			} else {
				this.copyDecoded(input, output);
			}
		} catch (IOException ex) {
			throw new SqlException(ex);
		}
	}
	
	/**
	 * When encoding, move the input into the output through an encoding stream.
	 */
	private void copyEncoded(SeekableInput input, SinkStream output) throws IOException
	{
		// Closing in the finally block flushes the encoder even when a read fails. It does not
		// close the output itself.
		PacketOutputStream pos = new PacketOutputStream(output.getOutputStream());
		try {
			byte[] buffer = new byte[4096];
			int n = 0;
			// Copying stops on the first read of zero or fewer bytes, so a source returning 0
			// before the end truncates the copy.
			while ((n = input.read(buffer, 0, 4096)) > 0) {
				pos.write(buffer, 0, n);
			}
		} finally {
			pos.close();
		}
	}
	
	/**
	 * When decoding, move the input into the output through a decoding stream.
	 */
	private void copyDecoded(SeekableInput input, SinkStream output) throws IOException
	{
		BlockInputStream bis = new BlockInputStream(input.getInputStream());
		try {
			byte[] buffer = new byte[4096];
			int n = 0;
			while ((n = bis.read(buffer, 0, buffer.length)) > 0) {
				output.write(buffer, 0, n);
			}
		} finally {
			bis.close();
		}
	}	
}
