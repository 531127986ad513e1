/*
 * Starts with length 2 and sets the length to 0 each time a chunk arrives.
 */
package WelveVex;

class WriteStateSink extends BlockCopier {

	public WriteStateSink() {
		setLength(2);
	}

	@Override
	public void onChunk(byte[] buf, int ofs, int length) {
		setLength(0);
	}
}
