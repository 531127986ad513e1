package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The BZip2 coder: it compresses the out link into the in link when encoding, and decompresses it
 * otherwise.
 */
class CompressionTask extends Coder {

	private boolean encode = true;

	public CompressionTask(boolean encode)
	{
		super(262658L);
		this.encode = encode;
	}

	@Override
	public void process() throws SqlException
	{
		InputStream input = this.getOutLink(0).getInputStream();
		OutputStream output = this.getInLink(0).getOutputStream();

		try {
			if (encode) {
				// Blocks of 900 kB, the largest bzip2 allows.
				BlockEncoder encoder = new BlockEncoder(output, 9, null, 4096);
				byte[] buffer = new byte[4096];
				int n;
				while ((n = input.read(buffer, 0, buffer.length)) > 0) {
					for (int i = 0; i < n; i++) {
						encoder.write(buffer[i]);
					}
				}
				encoder.finish();
			} else {
				Bzip2Decoder decoder = new Bzip2Decoder(input);
				decoder.start();
				int b;
				while ((b = decoder.read()) >= 0) {
					output.write(b);
				}
			}
			output.flush();
		} catch (IOException ex) {
			throw new SqlException(ex);
		}
	}
}
