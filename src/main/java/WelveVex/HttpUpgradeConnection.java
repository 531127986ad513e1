package WelveVex;

import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.Vector;

/**
 * An HTTP connection over the tree's TCP connection (ServerConnection) for a protocol that begins
 * with an HTTP request and then keeps the connection, as a WebSocket does: it connects to the host
 * of the URL (with TLS for the secure scheme), sends the request line and the headers a subclass
 * adds, reads the status line and headers of the response, and hands the bytes after them to the
 * subclass through onData. Its events are hooks a subclass overrides.
 */
public class HttpUpgradeConnection extends ServerConnection {
	/** The scheme without TLS, the one with TLS, and the one a URL without a scheme is given. */
	protected String plainScheme = "HTTP";
	protected String secureScheme = "HTTPS";
	protected String defaultScheme = "HTTP";

	/** Where the reading of the response is: 0 none, 1 the status line, 2 the headers, 3 past them. */
	protected int stage = 0;

	/** The bytes received after the headers that the subclass has not taken yet. */
	protected byte[] receiveBuffer = EMPTY_BYTES;

	/** The headers of the last response, as MessageHeader entries. */
	protected Vector responseHeaders = new Vector();

	private String url = "";
	private String statusLine = "";
	private final ByteBuilder3 headerBytes = new ByteBuilder3();
	private byte[] transferredData = EMPTY_BYTES;
	private int mode = 0;
	private int phase = 0;
	private boolean ready = false;
	private boolean defaultPort = true;
	private int socketTimeoutSeconds = 0;
	private long lastData = 0L;
	private OutputStream outputStream = null;

	public HttpUpgradeConnection(Object listener, Object context) {
		super(listener, context);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String value) {
		url = value == null ? "" : value;
	}

	/** The status line of the last response, for example "HTTP/1.1 101 Switching Protocols". */
	public String getStatusLine() {
		return statusLine;
	}

	/** The bytes of the status line and headers of the last response. */
	public byte[] getTransferredData() {
		return transferredData;
	}

	/** How the connection is used; each exchange is waited for, so the value is only kept. */
	public void setMode(int value) {
		mode = value;
	}

	/**
	 * 1 connects to the host of the URL, sends the request and reads the response up to the end
	 * of its headers; 0 closes the connection.
	 */
	public void setPhase(int value) {
		phase = value;
		if (value == 0) {
			closeTransport(false, false);
			return;
		}
		URI uri;
		try {
			uri = new URI(url.indexOf("://") < 0 ? defaultScheme.toLowerCase() + "://" + url : url);
		} catch (Exception ex) {
			throw new ApiException(ex, 150, "Invalid URL: " + url);
		}
		boolean secure = secureScheme.equalsIgnoreCase(uri.getScheme());
		if (!secure && !plainScheme.equalsIgnoreCase(uri.getScheme())) {
			throw new ApiException(150, "Unsupported scheme in URL: " + url);
		}
		int port = uri.getPort();
		if (port <= 0) {
			if (!defaultPort) {
				throw new ApiException(150, "The URL names no port: " + url);
			}
			port = secure ? 443 : 80;
		}
		setSslEnabled(secure);
		setSslServerName(uri.getHost());
		setRemoteHost(uri.getHost());
		setRemotePort(port);
		onReset();
		stage = 1;
		setReceiving(true);
		if (!isOpen()) {
			setNetworkConnected(true);
		}
		sendRequest(true, buildRequest());
		long deadline = getTimeout() > 0 ? System.currentTimeMillis() + getTimeout() * 1000L : Long.MAX_VALUE;
		while (stage < 3 && isOpen()) {
			if (System.currentTimeMillis() > deadline) {
				closeTransport(true, true);
				throw new ApiException(301, "Timeout while waiting for the response headers.");
			}
			readNext();
		}
		if (stage < 3) {
			throw new ApiException(1120, "The connection closed before the response headers ended.");
		}
	}

	/** Whether the received data is handed to the subclass as it comes. */
	public void setReady(boolean value) {
		ready = value;
	}

	public boolean isReady() {
		return ready;
	}

	/** Whether a URL without a port takes the default port of its scheme. */
	public void setDefaultFlag(boolean value) {
		defaultPort = value;
	}

	public int getSocketTimeout() {
		return socketTimeoutSeconds;
	}

	/** Seconds a read waits for data; 0 reads whatever is there and does not wait. */
	@Override
	public void setSocketTimeout(int value) {
		socketTimeoutSeconds = value;
		super.setSocketTimeout(value);
	}

	/** The request line, the Host header and the headers of the subclass, ended by a blank line. */
	protected String buildRequest() {
		URI uri = URI.create(url.indexOf("://") < 0 ? defaultScheme.toLowerCase() + "://" + url : url);
		String path = uri.getRawPath() == null || uri.getRawPath().length() == 0 ? "/" : uri.getRawPath();
		if (uri.getRawQuery() != null) {
			path += "?" + uri.getRawQuery();
		}
		StringBuffer sb = new StringBuffer();
		sb.append("GET ").append(path).append(" HTTP/1.1\r\n");
		sb.append("Host: ").append(uri.getHost());
		if (uri.getPort() > 0) {
			sb.append(':').append(uri.getPort());
		}
		sb.append("\r\n");
		appendHandshakeHeaders(sb);
		sb.append("\r\n");
		return sb.toString();
	}

	/** Adds the headers of the subclass to the request; each ends with CRLF. */
	protected void appendHandshakeHeaders(StringBuffer sb) {
	}

	/** Logs the request; it is written to the connection only when transmit is set. */
	protected void sendRequest(boolean transmit, String request) {
		log(request, "Info");
		if (transmit) {
			sendBytes(StringUtil.getBytesCharset(request, "ISO-8859-1"), 0);
		}
	}

	/** The status code of a status line: "HTTP/1.1 101 Switching Protocols" gives "101". */
	protected String extractStatusCode(String line) {
		String[] parts = line == null ? new String[0] : line.trim().split(" +", 3);
		return parts.length > 1 ? parts[1] : "0";
	}

	/** The reason phrase of a status line: "HTTP/1.1 101 Switching Protocols" gives "Switching Protocols". */
	protected String extractStatusText(String line) {
		String[] parts = line == null ? new String[0] : line.trim().split(" +", 3);
		return parts.length > 2 ? parts[2] : "";
	}

	/**
	 * Takes received bytes: while the response's status line and headers are read they are
	 * parsed, and what follows them is kept in receiveBuffer, or written to the output stream
	 * when one is set.
	 */
	public void onData(byte[] data, boolean doneReading) {
		if (stage == 3 || stage == 0) {
			keep(data, 0, data.length);
			return;
		}
		int i = 0;
		while (i < data.length && stage < 3) {
			headerBytes.appendRange(data, i, i + 1);
			i++;
			byte[] text = headerBytes.toByteArray();
			int n = text.length;
			if (n >= 2 && text[n - 2] == CR && text[n - 1] == LF) {
				String line = StringUtil.bytesToString(StringUtil.copySlice(text, 0, n - 2));
				transferredData = concat(transferredData, text);
				headerBytes.clear();
				headerLine(line);
			}
		}
		if (i < data.length) {
			keep(data, i, data.length - i);
		}
	}

	private void headerLine(String line) {
		if (stage == 1) {
			statusLine = line;
			stage = 2;
			return;
		}
		if (line.length() == 0) {
			stage = 3;
			return;
		}
		int colon = line.indexOf(':');
		String name = colon < 0 ? line : line.substring(0, colon).trim();
		String value = colon < 0 ? "" : line.substring(colon + 1).trim();
		responseHeaders.addElement(new MessageHeader(name, value));
		notifyString(name, value);
		if (name.equalsIgnoreCase("Set-Cookie")) {
			Cookie cookie = Cookie.parse(value);
			notifyDetails(cookie.getName(), cookie.getValue(), cookie.getExpires(), cookie.getDomain(), cookie.getPath(), cookie.isSecure());
		} else if (name.equalsIgnoreCase("Location")) {
			// a redirect is reported; the connection does not follow it
			notifyBooleans(value, new boolean[] { false });
		}
	}

	private void keep(byte[] data, int offset, int length) {
		if (length <= 0) {
			return;
		}
		if (outputStream != null) {
			try {
				outputStream.write(data, offset, length);
			} catch (IOException ex) {
				handleError(ex);
			}
			return;
		}
		receiveBuffer = concat(receiveBuffer, StringUtil.copySlice(data, offset, length));
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] all = new byte[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	/** The connection's data event: the bytes go to onData. */
	@Override
	public void onDataIn(byte[] buffer, boolean urgent) {
		lastData = System.currentTimeMillis();
		onData(buffer, false);
	}

	/** Starts waiting for data: the connection takes what comes in. */
	public void startReading() {
		lastData = System.currentTimeMillis();
		setReceiving(true);
	}

	/** Reads what comes in within the socket timeout, or what is there now, and hands it on. */
	public void readNext() {
		serviceConnection(socketTimeoutSeconds > 0 ? socketTimeoutSeconds * 1000 : 10);
	}

	/** Closes the connection when the socket timeout passed with no data; checks the idle time. */
	public void processPending() {
		if (socketTimeoutSeconds > 0 && isOpen() && System.currentTimeMillis() - lastData > socketTimeoutSeconds * 1000L) {
			closeTransport(true, true);
			onStatus(301, "Timeout.");
			return;
		}
		checkIdleTimeout();
	}

	/** Sends are written through before they return. */
	public boolean isSendComplete() {
		return !isOpen() || isWritable();
	}

	/** Writes the bytes to the connection; channel 1 is the data of the protocol. */
	public void sendBytes(byte[] data, int channel) {
		sendBytes(data);
	}

	/** Sends what the stream gives, and closes it afterwards when close is set. */
	public void sendStream(InputStream stream, boolean close) {
		try {
			sendStream(stream);
		} finally {
			if (close) {
				try {
					stream.close();
				} catch (IOException ex) {
					// the data was sent
				}
			}
		}
	}

	/** The stream the bytes after the headers are written to; null keeps them in receiveBuffer. */
	public void setOutputStream(OutputStream stream) {
		outputStream = stream;
	}

	/** Closes the transport; abort drops the closing event, discardData what is still buffered. */
	public void closeTransport(boolean abort, boolean discardData) {
		ready = false;
		shutdown(abort, discardData);
	}

	public void handleError(Exception ex) {
		setLastError(ex);
		onStatus(ex instanceof SqlException ? ((SqlException) ex).getErrorCode() : -1, ex.getMessage());
	}

	/** Reports a message to the log event. */
	protected void log(String message, String type) {
		notifyClose(2, message, type);
	}

	/** Drops the response kept from the last request. */
	protected void onReset() {
		stage = 0;
		statusLine = "";
		responseHeaders.removeAllElements();
		headerBytes.clear();
		transferredData = EMPTY_BYTES;
		receiveBuffer = EMPTY_BYTES;
		ready = false;
	}

	@Override
	public void reset() {
		super.reset();
		onReset();
		url = "";
		mode = 0;
		phase = 0;
	}

	@Override
	public void onConnect(int errorCode, String description) {
		onDisconnect(description, errorCode, description, "");
	}

	/** The transport closed; a subclass hears it as a close from the remote end. */
	@Override
	public void onDisconnect(int errorCode, String description) {
		ready = false;
		onRemoteClose(errorCode, description);
	}

	/** The connection can take data. */
	@Override
	public void onWriteComplete() {
		super.onWriteComplete();
		flushAndNotify();
	}

	// ---- events a subclass overrides ------------------------------------------------------------

	/** A change of the connection: message, status code and text, and its source. */
	public void onDisconnect(String message, int statusCode, String statusText, String source) {
	}

	/** The remote end (or the transport) closed the connection. */
	public void onRemoteClose(int statusCode, String statusText) {
	}

	/** A status or error of the connection. */
	@Override
	public void onStatus(int statusCode, String statusText) {
	}

	/** A header of the response. */
	public void notifyString(String name, String value) {
	}

	/** A log message with its level and type. */
	public void notifyClose(int level, String message, String type) {
	}

	/** A redirect to the location; the array tells whether to follow it. */
	public void notifyBooleans(String location, boolean[] accept) {
	}

	/** A cookie the response sets: name, value, expiry, domain, path and whether it is secure. */
	public void notifyDetails(String name, String value, String expires, String domain, String path, boolean secure) {
	}

	/** The connection can take data again. */
	public void flushAndNotify() {
	}
}
