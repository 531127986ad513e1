package WelveVex;

/**
 * Holds a table and four text buffers that are reset together.
 */
class StatsBundle {
	public TransferStats table = new TransferStats();
	public TextBuffer firstBuffer = new TextBuffer();
	public TextBuffer secondBuffer = new TextBuffer();
	public TextBuffer thirdBuffer = new TextBuffer();
	public TextBuffer fourthBuffer = new TextBuffer();

	/**
	* Reset all buffers.
	*/
	public void resetAll() {
		table.reset();
		firstBuffer.clear();
		secondBuffer.clear();
		thirdBuffer.clear();
		fourthBuffer.clear();
	}
}
