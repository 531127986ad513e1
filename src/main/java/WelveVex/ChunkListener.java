package WelveVex;

/**
 * Told by a ChunkDownloader what became of each chunk, by its sequence number: its data, with
 * whether it was the last chunk to finish, or the error that ended it.
 */
interface ChunkListener
{
	void onData(int sequence, byte[] data, boolean last);

	void onError(int sequence, Exception error);
}
