package WelveVex;

/**
 * Receiver of EDI events.
 */
public interface EdiEventSink {
	/**
	 * Called with a status.
	 */
	public void onStatus(int status);
	
	/**
	 * Called with a status and its text.
	 */
	public void onStatusText(int status, String statusText);
	
	/**
	 * Called with a range and flags.
	 */
	public void onFlags(int startOffset, int endOffset, boolean[] eofFlag);

	/**
	 * Called with a pair of values.
	 */
	public void onPair(String schema, String tag);

	/**
	 * Called with a status and two values.
	 */
	public void onTriple(int status, String source, String tag);

	/**
	 * Called with a range.
	 */
	public void onRange(int startOffset, long length, long progMax, int chunk);

	/**
	 * Called for a record.
	 */
	public void onRecord(String tableName, String tag, String kind,
			int offset, String path, long endOffset, String source);
	
	/**
	 * Called for an entry.
	 */
	public void onEntry(String anName, String tag, String value, int offset);
	
	/**
	 * Called with binary content.
	 */
	public void onBinary(byte[] bufferSource, String path, String kind, String startTag,
			boolean[] eofFlag);
	
	/**
	 * Called with a name.
	 */
	public void onName(String tag);
	
	/**
	 * Called with a count.
	 */
	public void onCount(int action);
	
	/**
	 * Called with a chunk of bytes.
	 */
	public void onChunk(int startOffset, long length, int action, byte[] byteContent);
}
