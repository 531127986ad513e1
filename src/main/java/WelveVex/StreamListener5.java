/*
 * Adapts file-transfer events to a progress listener: only file data events are forwarded, as
 * position and length, and list, entry, flag and count events are ignored.
 */
package WelveVex;

class StreamListener5 implements ProgressListener3
{
	ProgressListener6 listener;
	
	public StreamListener5(ProgressListener6 listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void onFileData(byte[] buffer, String name, long pos, int len)
	{
		// The listener may be null, which turns each data event into a no-op.
		if (listener != null)
			listener.onProgress(pos, len);
	}
	
	@Override
	public void onFileList(String[] names, boolean[] innerException) {}

	@Override
	public void onFileEntry(String v, int len, int column, String errorMessage, boolean[] max) {}

	@Override
	public void onFlags(int column, boolean[] hasMore) {}

	@Override
	public void onCount(int affectedRows) {}
}
