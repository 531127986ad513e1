package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.SSLSocket;

/**
 * The syslog engine behind SyslogClient: it sends syslog packets (RFC 3164: "<PRI>",
 * timestamp, host name and message) and reads the ones that arrive. Over UDP it is the tree's
 * UdpControl, bound to the local host and port, sending to the remote host (by default the
 * broadcast address) and port 514; over TCP it connects to the remote host and frames each packet
 * by octet counting (RFC 6587), with TLS (RFC 5425) when it is enabled.
 *
 * Certificate is the server certificate accepted besides the ones the system trusts, ClientCert
 * the client certificate, ServerCert the certificate the server presented; ClientAuthentication
 * requires a client certificate for TLS, TlsEnabled enables TLS and Tcp sends over TCP.
 * readTcpPackets reads what has arrived on a TCP connection, resetAll closes the connection and
 * puts the settings back, sendPacket(facility, severity, message) sends a packet.
 *
 * Events go to the ResponseListener: onRequest and onResponse a TCP connection opened and closed,
 * onResult a packet received, onServerError an error, onSession the TLS status, onBlobEnd the
 * server certificate (accept[0] answers it when the system does not trust it).
 */
public class SyslogEngine extends UdpControl {

	private static final String[] FACILITIES = { "kernel", "user", "mail", "daemon", "auth", "syslog", "lpr",
			"news", "uucp", "clock", "authpriv", "ftp", "ntp", "audit", "alert", "cron", "local0", "local1", "local2",
			"local3", "local4", "local5", "local6", "local7" };
	private static final String[] SEVERITIES = { "Emergency", "Alert", "Critical", "Error", "Warning", "Notice",
			"Informational", "Debug" };

	/** Set while a facade applies its defaults. */
	public boolean configuring = false;

	private ResponseListener listener = null;

	private CertificateInfo certificate = new CertificateInfo();
	private CertificateInfo clientCert = new CertificateInfo();
	private CertificateInfo serverCert = new CertificateInfo();
	private boolean clientAuthentication = false;
	private boolean tls = false;
	private boolean tcp = false;

	private Socket tcpSocket = null;
	private ByteArrayOutputStream tcpReceived = new ByteArrayOutputStream();

	public SyslogEngine(Object listener, Object owner) {
		super(null, owner);
		if (listener instanceof ResponseListener) {
			this.listener = (ResponseListener) listener;
		}
	}

	// ---- properties

	/** The server certificate accepted even when the system does not trust it. */
	public CertificateInfo getCertificate() {
		return certificate;
	}

	public void setCertificate(CertificateInfo value) {
		certificate = value;
	}

	/** The client certificate of a TLS connection. */
	public CertificateInfo getClientCert() {
		return clientCert;
	}

	public void setClientCert(CertificateInfo value) {
		clientCert = value;
	}

	/** The certificate the server presented in the last TLS handshake. */
	public CertificateInfo getServerCert() {
		return serverCert;
	}

	/** Whether a TLS connection must present a client certificate. */
	public boolean isClientAuthentication() {
		return clientAuthentication;
	}

	public void setClientAuthentication(boolean value) {
		clientAuthentication = value;
	}

	/** Whether TCP connections use TLS. */
	public boolean isTlsEnabled() {
		return tls;
	}

	public void setTlsEnabled(boolean value) {
		tls = value;
	}

	/** Whether packets go over TCP rather than UDP. */
	public boolean isTcp() {
		return tcp;
	}

	public void setTcp(boolean value) {
		if (value != tcp && isActive()) {
			throw new ApiException(104, "Cannot change the transport while the component is active.");
		}
		tcp = value;
	}

	// ---- operations

	/** Reads what has arrived on the TCP connection and reports each whole packet. */
	public void readTcpPackets() {
		if (tcpSocket == null) {
			return;
		}
		try {
			InputStream in = tcpSocket.getInputStream();
			tcpSocket.setSoTimeout(100);
			byte[] buffer = new byte[4096];
			try {
				int n;
				while ((n = in.read(buffer)) > 0) {
					tcpReceived.write(buffer, 0, n);
				}
				if (n < 0) {
					closeTcp(0, "Connection closed by the remote host.");
				}
			} catch (java.net.SocketTimeoutException ex) {
				// nothing more for now
			}
			byte[] data = tcpReceived.toByteArray();
			int pos = 0;
			while (true) {
				int space = pos;
				while (space < data.length && data[space] >= '0' && data[space] <= '9') {
					space++;
				}
				if (space == pos || space >= data.length || data[space] != ' ') {
					break;
				}
				int length = Integer.parseInt(new String(data, pos, space - pos, StandardCharsets.US_ASCII));
				if (space + 1 + length > data.length) {
					break;
				}
				byte[] packet = StringUtil.copySlice(data, space + 1, length);
				Socket s = tcpSocket;
				receive(packet, s == null ? getRemoteHost() : s.getInetAddress().getHostAddress(), getRemotePort());
				pos = space + 1 + length;
			}
			tcpReceived = new ByteArrayOutputStream();
			tcpReceived.write(data, pos, data.length - pos);
		} catch (IOException ex) {
			closeTcp(ex instanceof java.net.SocketException ? 105 : 104, ex.getMessage());
		}
	}

	/** Closes a TCP connection, stops listening and puts the settings back. */
	public void resetAll() {
		closeTcp(0, "Reset.");
		setActive(false);
		reset();
		certificate = new CertificateInfo();
		clientCert = new CertificateInfo();
		serverCert = new CertificateInfo();
		clientAuthentication = false;
		tls = false;
		tcp = false;
	}

	/**
	 * Sends a syslog packet with the facility (0 to 23) and severity (0 to 7): "<PRI>" with PRI =
	 * facility * 8 + severity, the time as "MMM dd HH:mm:ss", the local host name and the message.
	 */
	public void sendPacket(int facility, int severity, String message) {
		if (facility < 0 || facility >= FACILITIES.length) {
			throw new ApiException(2, "Invalid facility: " + facility + ".");
		}
		if (severity < 0 || severity >= SEVERITIES.length) {
			throw new ApiException(2, "Invalid severity: " + severity + ".");
		}
		String host;
		try {
			host = java.net.InetAddress.getLocalHost().getHostName();
		} catch (IOException ex) {
			host = "localhost";
		}
		String time = new SimpleDateFormat("MMM dd HH:mm:ss", Locale.US).format(new Date());
		if (time.charAt(4) == '0') {
			time = time.substring(0, 4) + ' ' + time.substring(5);
		}
		byte[] packet = ("<" + (facility * 8 + severity) + ">" + time + " " + host + " " + (message == null ? "" : message))
				.getBytes(StandardCharsets.UTF_8);
		if (!tcp) {
			if (!isActive()) {
				setActive(true);
			}
			sendBytes(packet);
			return;
		}
		try {
			if (tcpSocket == null) {
				openTcp();
			}
			OutputStream out = tcpSocket.getOutputStream();
			out.write((packet.length + " ").getBytes(StandardCharsets.US_ASCII));
			out.write(packet);
			out.flush();
		} catch (IOException ex) {
			closeTcp(104, ex.getMessage());
			throw new ApiException(ex, 104, "Cannot send the packet: " + ex.getMessage());
		}
	}

	@Override
	public void dispose() {
		closeTcp(0, "Disposed.");
		setActive(false);
		super.dispose();
	}

	// ---- events of the UDP transport

	@Override
	public void onDataReceived(byte[] data, String address, int port) {
		receive(data, address, port);
	}

	@Override
	public void onError(int code, String description) {
		if (listener != null) {
			listener.onServerError(code, description);
		}
	}

	// ---- helpers

	// a received packet, parsed as RFC 3164 says: "<PRI>", then "MMM dd HH:mm:ss HOST MSG"
	private void receive(byte[] packet, String address, int port) {
		if (listener == null) {
			return;
		}
		String text = new String(packet, StandardCharsets.UTF_8);
		int facility = 1;
		int severity = 5;
		boolean conforms = false;
		String timestamp = "";
		String host = address;
		String message = text;
		int close = text.indexOf('>');
		if (text.startsWith("<") && close > 1 && close <= 4) {
			try {
				int pri = Integer.parseInt(text.substring(1, close));
				if (pri >= 0 && pri < FACILITIES.length * 8) {
					facility = pri / 8;
					severity = pri % 8;
					message = text.substring(close + 1);
					java.util.regex.Matcher m = java.util.regex.Pattern
							.compile("^([A-Z][a-z]{2} [ 0-9]\\d \\d{2}:\\d{2}:\\d{2}) (\\S+) ?(.*)$", java.util.regex.Pattern.DOTALL)
							.matcher(message);
					if (m.matches()) {
						conforms = true;
						timestamp = m.group(1);
						host = m.group(2);
						message = m.group(3);
					}
				}
			} catch (NumberFormatException ex) {
				// not a priority: the whole packet is the message
			}
		}
		listener.onResult(facility, FACILITIES[facility], severity, SEVERITIES[severity], timestamp, host, message,
				conforms, packet, address, port);
	}

	private void openTcp() throws IOException {
		String host = getRemoteHost();
		int port = getRemotePort() > 0 ? getRemotePort() : 514;
		Socket s = new Socket();
		s.connect(new InetSocketAddress(host, port), getTimeout() > 0 ? getTimeout() * 1000 : 0);
		if (tls) {
			if (clientAuthentication && !clientCert.hasPrivateKey()) {
				s.close();
				throw new ApiException(2, "A client certificate with its private key is required.");
			}
			try {
				SSLSocket ssl = (SSLSocket) AbstractTransfer2.createSslContext(null, clientCert, certificate, false).getSocketFactory()
						.createSocket(s, host, port, true);
				ssl.setUseClientMode(true);
				ssl.startHandshake();
				X509Certificate server = (X509Certificate) ssl.getSession().getPeerCertificates()[0];
				serverCert = new CertificateInfo(server.getEncoded());
				if (listener != null) {
					listener.onBlobEnd(host, port, server.getEncoded(), server.getSubjectX500Principal().getName(),
							server.getIssuerX500Principal().getName(), "OK", new boolean[] { true });
					listener.onSession(host, port, "TLS: " + ssl.getSession().getProtocol() + " " + ssl.getSession().getCipherSuite());
				}
				s = ssl;
			} catch (IOException | java.security.GeneralSecurityException ex) {
				s.close();
				throw new IOException("Cannot establish a secure connection: " + ex.getMessage(), ex);
			}
		}
		tcpSocket = s;
		tcpReceived = new ByteArrayOutputStream();
		if (listener != null) {
			listener.onRequest(host, port, 0, "Connected.");
		}
	}

	private void closeTcp(int code, String description) {
		Socket s = tcpSocket;
		if (s == null) {
			return;
		}
		tcpSocket = null;
		try {
			s.close();
		} catch (IOException ex) {
			// closed all the same
		}
		if (listener != null) {
			listener.onResponse(getRemoteHost(), getRemotePort(), code, description == null ? "" : description);
		}
	}
}
