package WelveVex;

/**
 * Listener for code, name and blob events.
 */
public interface RecordEventListener extends RecordWriter {
	/**
	 * Called with a code and its text.
	 */
	public void onCode(int code, String codeText);
	
	/**
	 * Called with a source, a code and a text.
	 */
	public void onNamedCode(String source, int code, String text);
	
	/**
	 * Called with a code and a message text.
	 */
	public void onMessageCode(int code, String text);
	
	/**
	 * Called with a warning code and text.
	 */
	public void onWarning(int code, String text);

	/**
	 * Called with a name.
	 */
	public void onName(String schema);
	
	/**
	 * Called with a named blob.
	 */
	public void onBlobNamed(String startTag, byte[] data);
	
	/**
	 * Called with a blob chunk.
	 */
	public void onBlobChunk(String path, String chunk, byte[] overflow, boolean[] stats);

	/**
	 * Called at the end of a tag.
	 */
	public void onEnd(String tag);
	
	/**
	 * Called with a blob pair.
	 */
	public void onBlobPair(String path, String data, byte[] overflow, boolean[] stats);
	
	/**
	 * Called with a blob.
	 */
	public void onBlob(String startTag, String tag, byte[] data);
	
	/**
	 * Called at the start of a tag.
	 */
	public void onStart(String startTag);
	
	/**
	 * Called when a tag is finished.
	 */
	public void onFinish(String tag);
}
