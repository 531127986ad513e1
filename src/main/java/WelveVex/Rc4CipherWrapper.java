/*
 * Forwards every setting and action to one Rc4Encoder held in connection, while getters return
 * encoder values directly. Wrapper names map to encoder names: text to encoding, bytes to key
 * bytes, raw bytes to IV bytes, aux bytes to salt bytes, status to hash algorithm, mode to padding
 * text, ready to enabled, enabled to flag, digest to secret bytes, and flush to start. The wrapper
 * itself is registered as the encoder's event sink.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wrapper over Rc4Encoder that turns its SqlException into WrappedDriverException and passes
 * progress events to an optional listener.
 */
public class Rc4CipherWrapper implements CipherEventListener {
	public Rc4CipherWrapper() {
		this(null);
	}

	public Rc4CipherWrapper(ProgressListener5 listener) {
		this(listener, null);
	}

	/**
	 * A null appData is replaced by this wrapper, which is also the encoder's event target.
	 */
	public Rc4CipherWrapper(ProgressListener5 listener, Object appData) {
		this.listener = listener;
		try {
			// инициализация параметров
			connection = new Rc4Encoder(this, (appData == null) ? this : appData);
			// initializing is raised around the default settings and lowered afterwards whether or
			// not a setter threw, because the catch swallows the exception.
			connection.initializing = true;
			connection.setOption(false);
			connection.setEncoding("");
			// Key, IV and salt start as empty arrays, the text settings as empty strings, and both
			// switches off.
			connection.setKeyBytes(new byte[0]);
			connection.setIvBytes(new byte[0]);
			connection.setSaltBytes(new byte[0]);
			connection.setHashAlgorithm("");
			connection.setPaddingText("");
			connection.setEnabled(false);
			connection.setFlag(false);
		}
		catch (SqlException e) {
			// не вызовет ошибки
		}
		connection.initializing = false;
	}

	// переключатель прогресс-индикатора
	//
	public void setListener(ProgressListener5 listener) {
		this.listener = listener;
	}

	public String getText() {
		return connection.getEncoding();
	}

	public void setText(String value) {
		try {
			connection.setEncoding(value);
		}
		catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public byte[] getBytes() {
		// Returns whatever the encoder returns; no copy is made here.
		return connection.getKeyBytes();
	}

	public void setBytes(byte[] value) {
		try {
			// The caller's array is cloned, so later changes to it do not reach the encoder; null
			// is passed on as null.
			connection.setKeyBytes((value != null) ? value.clone() : null);
		}
		catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public void setBytesRange(byte[] value, int offset, int count) {
		try {
			// The range form hands copySlice's copy of count bytes from offset to the encoder.
			connection.setKeyBytes(TextCodec.copySlice(value, offset, count));
		}
		catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public void setTextEncoded(String value) {
		try {
			// Text is converted with the encoder's current charset, so changing the charset
			// beforehand changes the stored bytes.
			connection.setKeyBytes(TextCodec.getBytesCharset(value, connection.getCharset()));
		}
		catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public byte[] getRawBytes() {
		return connection.getIvBytes();
	}

	public void setRawBytes(byte[] value) {
		try {
			connection.setIvBytes((value != null) ? value.clone() : null);
		}
		catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public void setRawBytesRange(byte[] value, int offset, int count) {
		try {
			connection.setIvBytes(TextCodec.copySlice(value, offset, count));
		}
		catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public void setRawTextEncoded(String value) {
		try {
			connection.setIvBytes(TextCodec.getBytesCharset(value, connection.getCharset()));
		}
		catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public void setAuxBytes(byte[] value) {
		try {
			connection.setSaltBytes((value != null) ? value.clone() : null);
		}
		catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public void setAuxBytesRange(byte[] value, int offset, int count) {
		try {
			connection.setSaltBytes(TextCodec.copySlice(value, offset, count));
		}
		catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public byte[] getAuxBytes() {
		return connection.getSaltBytes();
	}

	public void setAuxTextEncoded(String value) {
		try {
			connection.setSaltBytes(TextCodec.getBytesCharset(value, connection.getCharset()));
		}
		catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public byte[] decode(byte[] value) {
		try {
			return connection.decode(value);
		}
		catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public String getStatus() {
		return connection.getHashAlgorithm();
	}

	public void setStatus(String value) {
		try {
			connection.setHashAlgorithm(value);
		}
		catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public byte[] encode(byte[] value) {
		try {
			return connection.encode(value);
		}
		catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public String getMode() {
		return connection.getPaddingText();
	}

	public void setMode(String mode) {
		try {
			connection.setPaddingText(mode);
		}
		catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public byte[] getDigest() {
		return connection.getSecretBytes();
	}

	public boolean isReady() {
		return connection.isEnabled();
	}

	public void setReady(boolean b) {
		try {
			connection.setEnabled(b);
		}
		catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public boolean isEnabled() {
		return connection.isFlag();
	}

	public void setEnabled(boolean b) {
		try {
			connection.setFlag(b);
		}
		catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public String getValueFor(String name) {
		try {
			return connection.transform(name);
		}
		catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public void reset() {
		try {
			connection.reset();
		}
		catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public void flush() {
		try {
			// flush starts the encoder rather than calling a flush method on it.
			connection.start();
		}
		catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public void finish() {
		try {
			connection.finish();
		}
		catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	// передача потоков данных
	//
	public void readFrom(InputStream input) {
		try {
			// The stream is only handed to the encoder; this wrapper neither reads nor closes it.
			connection.setInput(input);
		}
		catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public void writeTo(OutputStream output) {
		try {
			connection.setOutput(output);
		}
		catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public void release() {
		try {
			// release does nothing when no encoder was created.
			if (connection != null) {
				connection.dispose();
			}
		}
		catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	// оповещение индикатора прогресса
	//
	@Override
	public void onMessage(int status, String code) {
		// Events are dropped while no listener is set, and setListener can swap or clear it at any
		// time.
		if (listener != null) {
			listener.onStatus(status, code);
		}
	}

	@Override
	public void onProgress(long totalBytes, int totalFiles) {
		if (listener != null) {
			listener.onProgress(totalBytes, totalFiles);
		}
	}

	private Rc4Encoder connection = null;
	private ProgressListener5 listener = null;
}
