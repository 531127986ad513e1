package WelveVex;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * Provides an extension to <code>ByteSink4</code>
 * for search by mark and truncate by mark.
 */
class FileMarkWriter implements ByteSink4 {

	/**
	 * Set through setBuffering. When true, reset() closes the file after truncating it.
	 */
	private boolean closeOnFinish = false;

	@Override
	public void setBuffering(boolean value) {
		closeOnFinish = value; // signal close on finish
	}

	/**
	 * The underlying file.
	 */
	private RandomAccessFile file;

	/**
	 * Zero-based file position to seek to when flush() is called.
	 */
	long markPosition = 0;

	/** Names of file marker bookmarks. */
	Vector markNames = new Vector();

	/** File offsets corresponding to file marker bookmarks. */
	Vector markOffsets = new Vector();

	/**
	 * Constructor: Keeps the file to write to.
	 * 
	 * @param file File to be opened for update.
	 */
	public FileMarkWriter(RandomAccessFile file) {
		this.file = file;
	}

	/**
	 * Writes the given number of bytes onto the underlying file.
	 */
	@Override
	public void write(byte[] b, int off, int len) throws java.io.IOException {
		file.write(b, off, len);
	}

	/**
	 * Writes a byte to the underlying file.
	 */
	@Override
	public void writeByte(int v) throws IOException {
		file.write(v);
	}

	/**
	 * Because file is accurate the way it is, this method does nothing.
	 */
	@Override
	public void finish() throws java.io.IOException {
		return; // nothing to do!
	}

	/**
	 * Truncates underlying file at its current position and closes it
	 * if close on finish is set.
	 * 
	 * @throws IOException file can't be truncated or closed.
	 */
	@Override
	public void reset() throws IOException {
		try {
			// truncate the underlying file
			file.setLength(file.getFilePointer());
		} finally {
			// The file is closed even when truncation fails.
			if (closeOnFinish) {
				file.close();
			}
		}
	}

	/**
	 * Adds name and current file position onto end of mark list.
	 */
	@Override
	public void writeString(String name) throws java.io.IOException {
		// add name and current file position
		markNames.add(name);
		markOffsets.add(new Long(file.getFilePointer()));
	}

	/**
	 * Saves the current position, then searches names in reverse order for
	 * mark and positions to that offset if found.
	 * 
	 * @param mark Name of mark.
	 * @return True if mark found and file position set to located offset. False
	 *         if mark not found and file position not changed.
	 * @throws IOException if the file position can't be read or set.
	 */
	@Override
	public boolean isValid(String mark) throws java.io.IOException {
		// save current file offset
		markPosition = file.getFilePointer();
		// search backwards (end to beginning)
		for (int x = markNames.size() - 1; x >= 0; x--) {
			if (((String)markNames.get(x)).equals(mark)) {
				// mark found, set file's offset
				file.seek(((Long)markOffsets.get(x)).longValue());
				return true; // don't continue
			}
		}
		return false;
	}

	/**
	 * Truncates underlying file to length of file's current position.
	 * 
	 * @throws IOException if the file cannot be truncated.
	 */
	public void truncate() throws java.io.IOException {
		file.setLength(file.getFilePointer());
	}

	/**
	 * Sets file's current position to the offset saved by the last isValid() call.
	 */
	@Override
	public void flush() throws java.io.IOException {
		// Moves back to the position saved before the last isValid call; before any such call that
		// position is 0.
		file.seek(markPosition);
	}

	@Override
	public boolean isClosed() {
		return false;
	}

}
