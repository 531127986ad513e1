/*
 * A Coder stage that copies bytes from link reader 0 to link writer 0 in 4096-byte chunks until
 * read returns 0 or less.
 */
package WelveVex;

class StreamCopier extends Coder {

	public StreamCopier() {
		super(0L);
	}

	@Override
	public void process() throws SqlException {
		SeekableInput reader = getOutLink(0);
		SinkStream writer = getInLink(0);
		byte[] buffer = new byte[4096];
		int bytesRead;
		while ((bytesRead = reader.read(buffer, 0, 4096)) > 0) {
			writer.write(buffer, 0, bytesRead);
		}
	}
}
