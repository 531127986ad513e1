/*
 * Base handler that forwards status, message, log, progress, data and text events to the
 * FileTransferClient given at construction. Every forwarding method does nothing when that
 * delegate is null. sendLevel, sendSize and sendData also drop their event when isSuppressed
 * returns true. handleFlags and handlePair are empty here, so subclasses can override them.
 */
package WelveVex;

abstract class DelegatingHandler
{
	protected FileTransferClient delegate;

	public DelegatingHandler(FileTransferClient delegate) {
		this.delegate = delegate;
	}

	/**
	 * Always false here; a subclass that overrides it silences only the level, size and byte
	 * events, not messages, logs, progress or blobs.
	 */
	protected boolean isSuppressed() {
		return false;
	}

	public void sendLevel(int level) {
		if (delegate != null && !isSuppressed())
			delegate.reportStatus(level);
	}

	public void sendMessage(int current, String message) {
		if (delegate != null)
			delegate.reportMessage(current, message);
	}

	public void handleFlags(int flags, int level, boolean[] settings) {
	}

	public void handlePair(String attribute, String value) {
	}

	public void sendEntry(int level, String entry, String mode) {
		if (delegate != null)
			delegate.reportLog(level, entry, mode);
	}

	public void sendRange(int count, long total, long index, int flags) {
		if (delegate != null)
			delegate.reportProgress(count, total, index, flags);
	}

	public void sendBlob(byte[] data, String name, String label, String path, boolean []settings) {
		if (delegate != null)
			delegate.reportData(data, name, label, path, settings);
	}

	public void sendWarning(String message) {
		if (delegate != null)
			delegate.reportText(message);
	}

	public void sendSize(int index) {
		if (delegate != null && !isSuppressed())
			delegate.reportIndex(index);
	}

	public void sendData(int current, long isDownload, int index, byte[] data) {
		if (delegate != null && !isSuppressed())
			delegate.reportBytes(current, isDownload, index, data);
	}

	/**
	 * The RowEventHandler form of sendWarning.
	 */
	public void writeHeader(String message) {
		sendWarning(message);
	}

	/**
	 * The RowEventHandler form of sendBlob.
	 */
	public void writeEntry(byte[] data, String name, String label, String path, boolean[] settings) {
		// Goes through sendBlob, so an override of sendBlob applies here too.
		sendBlob(data, name, label, path, settings);
	}
}
