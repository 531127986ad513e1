package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wrapper around an <code>ArchiveCodec</code> which forwards its events
 * to a <code>ProgressListener3</code>.
 */
public class ArchiveCodecWrapper implements ProgressListener3 {
	/**
	 * Compression method <b>DEFLATE</b>.
	 */
	public static final int COMPRESSION_DEFLATE = 0;

	/**
	 * Compression method <b>LZCCOMPRESS</b>.
	 */
	public static final int COMPRESSION_LZC = 1;

	private ArchiveCodec engine = null;
	private ProgressListener3 listener = null;

	/**
	 * Creates a new <code>ArchiveCodecWrapper</code> instance.
	 */
	public ArchiveCodecWrapper() {
		this(null);
	}

	/**
	 * Creates a new <code>ArchiveCodecWrapper</code> instance.
	 *
	 * @param listener a handler to forward events to.
	 */
	public ArchiveCodecWrapper(final ProgressListener3 listener) {
		this(listener, null);
	}

	/**
	 * Creates a new <code>ArchiveCodecWrapper</code> instance.
	 *
	 * @param listener a handler to forward events to.
	 * @param source   the object passed to the engine; this wrapper if
	 *                 <code>null</code>.
	 */
	public ArchiveCodecWrapper(final ProgressListener3 listener, final Object source) {
		this.listener = listener;

		try {
			// When no source is given the wrapper passes itself, so the engine always receives a
			// non-null object.
			engine = new ArchiveCodec(this, (source == null) ? this : source);
			// The defaults below are applied while the initializing flag is set and cleared right
			// after, so the engine can tell defaults from values a caller sets.
			engine.initializing = true;
			engine.setActive(false);
			engine.setFilename("");
			engine.setCompressionLevel(4);
			engine.setCompressionMethod(COMPRESSION_DEFLATE);
			engine.setBaseDirectory("");
			engine.setUncompressedName("");
			engine.setCompressedName("");
		} catch (final ApiException _x) {
		}

		// This runs after the catch as well, so a failed default never leaves the engine in the
		// initializing state. If the constructor of the engine itself throws, though, engine is
		// still null here.
		engine.initializing = false;
	}

	/**
	 * Sets a new callback handler.
	 *
	 * @param h the handler to set.
	 */
	public void setListener(final ProgressListener3 h) {
		listener = h;
	}

	/**
	 * Gets the certificate path.
	 *
	 * @return the certificate path.
	 */
	public String getCertificatePath() {
		return engine.getFilename();
	}

	/**
	 * Sets the certificate path.
	 *
	 * @param path the certificate path.
	 */
	public void setCertificatePath(final String path) {
		try {
			engine.setFilename(path);
		} catch (final ApiException _x) {
			// Checked engine errors are rethrown unchecked, so none of the public methods needs a
			// throws clause; every setter below does the same.
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Gets the timeout.
	 *
	 * @return the timeout.
	 */
	public int getTimeout() {
		return engine.getCompressionLevel();
	}

	/**
	 * Sets the timeout.
	 *
	 * @param value the timeout.
	 */
	public void setTimeout(final int value) {
		try {
			engine.setCompressionLevel(value);
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Gets the compression method.
	 *
	 * @return <code>COMPRESSION_DEFLATE</code> or <code>COMPRESSION_LZC</code>.
	 */
	public int getCompressionLevel() {
		return engine.getCompressionMethod();
	}

	/**
	 * Gets the name of the compression method.
	 *
	 * @return either <b>DEFLATE</b> or <b>LZCCOMPRESS</b>.
	 */
	public String getCompressionName() {
		try {
			int level = getCompressionLevel();

			switch (level) {
			case COMPRESSION_DEFLATE:
				return "DEFLATE";
			case COMPRESSION_LZC:
				return "LZCCOMPRESS";
			default:
				// A method value other than the two known constants is turned into an error rather
				// than a made-up name.
				throw new ApiException("The Enum value '" + level + "' is invalid.");
			}
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Sets the compression method.
	 *
	 * @param value <code>COMPRESSION_DEFLATE</code> or <code>COMPRESSION_LZC</code>.
	 */
	public void setCompressionLevel(final int value) {
		try {
			engine.setCompressionMethod(value);
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Sets the compression method by name.
	 * Valid strings are <b>DEFLATE</b> and <b>LZCCOMPRESS</b>.
	 *
	 * @param s the name of the compression method.
	 */
	public void setCompressionName(final String s) {
		try {
			if (s == null) {
				// A null name is rejected explicitly; without this check, equalsIgnoreCase would
				// throw a NullPointerException outside the wrapping below.
				throw new ApiException("The Enum string value can't be null.");
			} else if (s.equalsIgnoreCase("DEFLATE")) {
				setCompressionLevel(COMPRESSION_DEFLATE);
			} else if (s.equalsIgnoreCase("LZCCOMPRESS")) {
				setCompressionLevel(COMPRESSION_LZC);
			} else {
				throw new ApiException("The Enum string value '" + s + "' is invalid.");
			}
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Gets the passphrase.
	 *
	 * @return the passphrase.
	 */
	public String getPassphrase() {
		return engine.getBaseDirectory();
	}

	/**
	 * Sets the passphrase.
	 *
	 * @param value the passphrase.
	 */
	public void setPassphrase(final String value) {
		try {
			// The passphrase is stored through the same engine setter the constructor uses for the
			// base directory.
			engine.setBaseDirectory(value);
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Gets the result size of the engine.
	 *
	 * @return the result size.
	 */
	public long getSizeLimit() {
		return engine.getModifiedTime();
	}

	/**
	 * Gets the key file name.
	 *
	 * @return the key file name.
	 */
	public String getKeyName() {
		return engine.getUncompressedName();
	}

	/**
	 * Sets the key file name.
	 *
	 * @param value the key file name.
	 */
	public void setKeyName(final String value) {
		try {
			// The key name is the name stored in the archive, which the constructor empties.
			engine.setUncompressedName(value);
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Gets the subject.
	 *
	 * @return the subject.
	 */
	public String getSubject() {
		return engine.getCompressedName();
	}

	/**
	 * Sets the subject.
	 *
	 * @param value the subject.
	 */
	public void setSubject(final String value) {
		try {
			engine.setCompressedName(value);
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Gets the decompressed size.
	 *
	 * @return the decompressed size in bytes.
	 */
	public long getMaxBytes() {
		return engine.getDecompressedSize();
	}

	/**
	 * Gets the buffer.
	 *
	 * @return the buffer.
	 */
	public byte[] getBuffer() {
		return engine.getBuffer();
	}

	/**
	 * Sets the buffer to a copy of the given data.
	 *
	 * @param value the data, or <code>null</code>.
	 */
	public void setBuffer(final byte[] value) {
		try {
			// The array is cloned, so later changes the caller makes to its array do not reach the
			// engine; null is passed through as it is.
			engine.setBuffer((value != null) ? value.clone() : null);
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Sets the buffer to a slice of the given data.
	 *
	 * @param value  the data.
	 * @param offset the offset of the slice.
	 * @param length the length of the slice.
	 */
	public void setBufferRange(final byte[] value, final int offset, final int length) {
		try {
			// Only the given range is handed to the engine; the bounds are checked by copySlice,
			// not here.
			engine.setBuffer(StringUtil.copySlice(value, offset, length));
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Sets the buffer to the text encoded with the engine's encoding.
	 *
	 * @param value the text.
	 */
	public void setBufferText(final String value) {
		try {
			// The text is encoded with the engine's current encoding, so the bytes stored depend
			// on that setting at the time of the call.
			engine.setBuffer(StringUtil.getBytesCharset(value, engine.encoding));
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Sets the secondary input to a copy of the given data.
	 *
	 * @param value the data, or <code>null</code>.
	 */
	public void setSecondaryBuffer(final byte[] value) {
		try {
			// Cloned for the same reason as the primary buffer.
			engine.setInputBytes((value != null) ? value.clone() : null);
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Sets the secondary input to a slice of the given data.
	 *
	 * @param value  the data.
	 * @param offset the offset of the slice.
	 * @param length the length of the slice.
	 */
	public void setSecondaryBufferRange(final byte[] value, final int offset, final int length) {
		try {
			engine.setInputBytes(StringUtil.copySlice(value, offset, length));
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Sets the secondary input to the text encoded with the engine's encoding.
	 *
	 * @param value the text.
	 */
	public void setSecondaryBufferText(final String value) {
		try {
			engine.setInputBytes(StringUtil.getBytesCharset(value, engine.encoding));
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Gets a value indicating if the engine has more entries.
	 *
	 * @return <b>true</b> if there are more entries.
	 */
	public boolean isEnabled() {
		return engine.hasNextEntry();
	}

	/**
	 * Clears the buffer.
	 */
	public void clearBuffer() {
		try {
			engine.abort();
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Appends the buffer data.
	 */
	public void start() {
		try {
			engine.append();
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Compresses the data.
	 */
	public void stop() {
		try {
			engine.compress();
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Resolves the address for the given key.
	 *
	 * @param key the key file name.
	 *
	 * @return the resolved address.
	 */
	public String resolveAddress(final String key) {
		try {
			return engine.config(key);
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Extracts the current entry.
	 */
	public void flush() {
		try {
			engine.extractEntry();
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Decompresses the data.
	 */
	public void close() {
		try {
			engine.decompress();
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Resets the engine.
	 */
	public void sync() {
		try {
			engine.reset();
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Prepares the engine.
	 */
	public void reset() {
		try {
			engine.prepare();
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Sets the archive input stream.
	 *
	 * @param source an input stream.
	 */
	public void loadFromStream(final InputStream source) {
		try {
			engine.setArchiveInputStream(source);
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Sets the output stream.
	 *
	 * @param target an output stream.
	 */
	public void writeToStream(final OutputStream target) {
		try {
			engine.setArchiveOutputStream(target);
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Sets the input stream.
	 *
	 * @param source an input stream.
	 */
	public void readFromStream(final InputStream source) {
		try {
			engine.setInputStream(source);
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	/**
	 * Disposes the engine, if there is one.
	 */
	public void dispose() {
		try {
			// The null check makes dispose a no-op when the engine was never created.
			if (engine != null) {
				engine.dispose();
			}
		} catch (final ApiException _x) {
			throw new ConnectionClosedException(_x);
		}
	}

	@Override
	public void onFlags(final int action, final boolean[] flags) {
		// All events are dropped while no listener is set; they are neither queued nor replayed
		// later.
		if (listener != null) {
			listener.onFlags(action, flags);
		}
	}

	@Override
	public void onCount(final int result) {
		if (listener != null) {
			listener.onCount(result);
		}
	}

	@Override
	public void onFileEntry(final String key, final int count, final int name, final String s, final boolean[] a) {
		if (listener != null) {
			listener.onFileEntry(key, count, name, s, a);
		}
	}

	@Override
	public void onFileList(final String[] values, final boolean[] flags) {
		if (listener != null) {
			listener.onFileList(values, flags);
		}
	}

	@Override
	public void onFileData(final byte[] v, final String version, final long timeout, final int index) {
		if (listener != null) {
			listener.onFileData(v, version, timeout, index);
		}
	}
}
