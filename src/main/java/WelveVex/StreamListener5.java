package WelveVex;

class StreamListener5 implements StreamCallback
{
	ProgressListener6 listener;
	
	public StreamListener5(ProgressListener6 listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void onData(byte[] buffer, String name, long pos, int len)
	{
		if (listener != null)
			listener.onProgress(pos, len);
	}
	
	@Override
	public void onHeader(String[] names, boolean[] innerException) {}

	@Override
	public void onRow(String v, int len, int column, String errorMessage, boolean[] max) {}

	@Override
	public void onNull(int column, boolean[] hasMore) {}

	@Override
	public void onCount(int affectedRows) {}
}
