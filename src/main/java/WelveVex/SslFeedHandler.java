/*
 * Tracks one SSL connection's certificate, status messages and nonfatal errors, and writes them as
 * outputs into a RecordStore request. Static helpers check a presented server certificate against
 * a user-supplied sslcert value and log the outcome to a named LogChannel. onCertificate runs that
 * check and keeps the verdict in certValid and the raw bytes in certBytes. flush and putProperty
 * then emit the ssl: fields (when enabled) and the errors of a rejected certificate before passing
 * on, and they read the request field, which this class never assigns, so it must be set first.
 * The public string constants hold input and output descriptions as markup fragments.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Vector;

public class SslFeedHandler {
	private static final String SSL_TAG = "SSL "; //$NON-NLS-1$

	private static final String CERT_TAG = "Certif"; //$NON-NLS-1$

	public static final String SHOWLOG_INPUT = "<input name=showlog             desc='Whether to return the list of log messages generated during the operation.' value='FALSE,TRUE' default='FALSE'/>";
	public static final String SSLCERT_INPUT = "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thumbprint, or the SHA-1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>"
			+ "<input name=showsslstatus       desc='Whether to return the list of SSL status messages.' values='FALSE,TRUE' default='FALSE'/>";

	public static final String LOG_OUTPUT = "<output name=log#                desc='The log for all the communication between the client and the server. Only returned if &apos;showlog&apos; is TRUE.'/>";
	public static final String ERROR_OUTPUT = "<output name=error#              desc='List of any nonfatal errors encountered during the operation.'/>";

	public static final String SSL_OUTPUTS = "<output name=ssl:issuer          desc='The issuer of the SSL certificate.' />"
			+ "<output name=ssl:subject         desc='The subject of the SSL certificate.' />"
			+ "<output name=ssl:effectivedate    desc='A date before which the certificate is not valid.'/>"
			+ "<output name=ssl:expirationdate   desc='A date after which the certificate is not valid.'/>"
			+ "<output name=ssl:issuer           desc='The issuer of the SSL certificate.' />"
			+ "<output name=ssl:publickey        desc='The public key of the certificate.'/>"
			+ "<output name=ssl:serialnum        desc='The serial number of the certificate encoded as a String.'/>"
			+ "<output name=ssl:status#          desc='Shows the progress of the secure connection. Only returned if &apos;showsslstatus&apos; is TRUE.'/>"
			+ "<output name=ssl:subject          desc='The subject of the SSL certificate.' />";

	/**
	 * Text gathered by addStatusMessage, written as ssl:status# only when showsslstatus is true.
	 */
	protected Vector statusMessages = new Vector();
	protected RecordStore request = null;
	/**
	 * Raw certificate from the last successful onCertificate call; while it is null or empty, no
	 * ssl: detail fields are written.
	 */
	protected byte[] certBytes = null;
	/**
	 * Messages from addError, emitted as error# entries only while certValid is false.
	 */
	protected Vector errors = new Vector();
	/**
	 * Starts true, so errors stay held back until a certificate check fails.
	 */
	protected boolean certValid = true;
	/**
	 * Certificate details parsed once from certBytes; a null subject means they have not been
	 * parsed yet.
	 */
	private String effectiveDate = null;
	private String expirationDate = null;
	private String issuer = null;
	private String subject = null;
	private String serialNumber = null;
	/**
	 * When false, flush and putProperty skip addSslInfo but still write errors.
	 */
	private boolean enabled = true;

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void flush() throws DatabaseException {
		if (enabled) {
			// The SSL details and errors are written before the request's own flush, so they are
			// included in it.
			addSslInfo();
		}
		addErrors();
		request.flush();
	}

	public void putProperty(String name, String value) throws DatabaseException {
		if (enabled) {
			// Every property write first re-emits the SSL fields and errors; neither list is
			// cleared, so repeated calls write the same entries again.
			addSslInfo();
		}
		addErrors();

		request.putString(name, value);
	}

	public void addSslInfo() throws DatabaseException {
		if (this.certBytes != null && this.certBytes.length > 0) {
			// Parsing happens only on the first call; later calls write the same five cached
			// values again.
			if (subject == null) {
				KeyStoreWrapper wrapper = new KeyStoreWrapper();
				wrapper.setStoreBytes(this.certBytes);
				effectiveDate = wrapper.getSubjectName();
				issuer = wrapper.getIssuerName();
				serialNumber = wrapper.getCertificateInfo();
				expirationDate = wrapper.getOwner();
				subject = wrapper.getSignatureAlgorithm();
			}
			this.request.writeString("ssl:effectivedate", effectiveDate);
			this.request.writeString("ssl:expirationdate", expirationDate);
			this.request.writeString("ssl:issuer", issuer);
			this.request.writeString("ssl:subject", subject);
			this.request.writeString("ssl:serialnum", serialNumber);
		}

		// Status messages are written only if showsslstatus is present and parses as true.
		if (!StringUtils2.isNullOrEmpty(this.request.readString("showsslstatus")) //$NON-NLS-1$
				&& ValueParser.parseBoolean(this.request.readString("showsslstatus")) && statusMessages != null) {
			for (int i = 0; i < statusMessages.size(); i++) {
				this.request.writeString("ssl:status#", (String) statusMessages.get(i));
			}
		}

	}

	public void addErrors() throws DatabaseException {
		// Errors are emitted only after a rejected certificate; while certValid is true they are
		// held back.
		if (errors != null && !this.certValid) {
			for (int i = 0; i < errors.size(); i++) {
				this.request.writeString("error#", (String) errors.get(i));
			}
		}
	}

	/**
	 * Reads logfile from the record and delegates, swallowing any failure, including a failed
	 * read.
	 */
	public static void logCertificate(RecordStore record, String sslCert, byte[] bytes, boolean valid) {
		try {

			String logFileName = record.readString("logfile");

			logCertificate(logFileName, sslCert, bytes, valid);
		} catch (Exception e) {
			// ignored
		}

	}
	
	public static void logCertificate(String logFileName, String sslCert, byte[] bytes, boolean valid) {

		logCertificateEntry(null, logFileName, sslCert, bytes, valid);

	}

	/**
	 * Writes one level-4 entry naming the user's sslcert, the server certificate in hex and the
	 * verdict. attemptId, which is null when reached through logCertificate, is joined with a
	 * space to fill the {5} slot. No log name, no channel, or any exception produces no output.
	 */
	public static void logCertificateEntry(String attemptId, String logFileName, String sslCert, byte[] bytes,
			boolean valid) {
		try {
			if (!StringUtils2.isNullOrEmpty(logFileName)) {
				String attempt = StringUtils2.joinWith(attemptId, " ");
				LogChannel log = LogChannel.find(logFileName);
				if (log != null) {

					log.write(4,
							"[{5}|Q-Id]\t[{3}|{4}] Certificate validation complete. User Authorized SSL Cert: [{0}] Server Cert: [{1}] Accepted: {2}",
							new String[] { sslCert, StringUtils2.toHexString(bytes), StringUtils2.booleanToString(valid),
									SSL_TAG, CERT_TAG, attempt },
							SSL_TAG, CERT_TAG);

				}
			}

		} catch (Exception e) {

			// ignored.
		}
	}

	/**
	 * Logs the collected chain at level 5 as a header, then one line per certificate numbered from
	 * 0, such as "Server Cert0: [hex]"; a null list logs nothing.
	 */
	public static void logCertificateList(String logFileName, ArrayList<byte[]> list, boolean server) {
		try {

			if (!StringUtils2.isNullOrEmpty(logFileName)) {

				LogChannel log = LogChannel.find(logFileName);
				if (log != null && list != null) {
					StringBuilder sb = new StringBuilder();
					if (server) {
						sb.append("Server Certs:\r\n");
					} else {
						sb.append("Client Certs:\r\n");

					}
					for (int i = 0; i < list.size(); i++) {
						if (server) {
							sb.append("Server Cert");
						} else {
							sb.append("Client Cert");
						}
						sb.append(StringUtils2.formatMessage("{0}: [{1}]\r\n",
								new String[] { i + "", StringUtils2.toHexString(list.get(i)) }));
					}
					log.write(5, sb.toString(), SSL_TAG, CERT_TAG);
				}
			}

		} catch (Exception e) {

			// ignored.

		}
	}

	public static boolean checkSimpleCert(String sslCert, String logFileName, byte[] bytes, boolean valid) {
		// An empty or "trusted" sslcert defers to the caller's verdict and "*" returns true. Any
		// other value returns the caller's verdict without logging and without matching.
		if (sslCert == null || sslCert.length() <= 0 || sslCert.toLowerCase().equals("trusted")) {
			logCertificate(logFileName, sslCert, bytes, valid);
			return valid;
		} else if (sslCert.equals("*")) {
			logCertificate(logFileName, sslCert, bytes, true);
			return true;
		} else {
			return valid;
		}

	}

	public static boolean checkCertificate(RecordStore request, byte[] bytes, boolean valid) throws DatabaseException {
		boolean result = valid;
		// Without a request the caller's verdict passes through unchanged; otherwise the request's
		// sslcert and logfile drive validateCertificate.
		if (request == null) {
			return result;
		}

		String sslCert = request.readString("sslcert");
		String logFileName = request.readString("logfile");
		return validateCertificate(null, sslCert, logFileName, bytes, valid);

	}

	public static boolean validateCertificate(String prefix, String sslCert, String logFileName, byte[] bytes,
			boolean valid) throws DatabaseException {
		boolean result = false;

		String sslCertString = sslCert;
		ArrayList certs = null;
		try {
			// The empty or "trusted" and "*" cases follow the same rules as checkSimpleCert, but
			// their log entries carry the prefix.
			if (sslCertString == null || sslCertString.length() <= 0 || sslCertString.toLowerCase().equals("trusted")) {
				logCertificateEntry(prefix, logFileName, sslCertString, bytes, valid);
				return valid;
			} else if (sslCertString.equals("*")) {
				logCertificateEntry(prefix, logFileName, sslCertString, bytes, true);
				return true;
			} else {
					
				// The presented bytes are fed through a KeyStoreWrapper whose CertCollector
				// receives each certificate it reports, giving the list matched below.
				SslFeedHandler.CertCollector coll = new SslFeedHandler.CertCollector();
				KeyStoreWrapper validator = new KeyStoreWrapper(coll);
				validator.setStoreTypeCodeRaw(9);
				validator.setCertificateData(bytes);
				validator.getStoreExtra();
				certs = coll.getCertificates();

				String expected = ""; //$NON-NLS-1$
			
				// Spaces and colons are stripped, and ';' separates alternatives, so "AB:CD
				// EF;1234" yields the keys "ABCDEF" and "1234".
				String strippedCert = sslCertString.replaceAll(" ", ""); // Make sure to get rid of spaces in a MD5 or SHA-1. //$NON-NLS-1$//$NON-NLS-2$
				strippedCert = strippedCert.replaceAll(":", ""); // get rid of ':' separators in MD5 or SHA-1. //$NON-NLS-1$ //$NON-NLS-2$

				KeyStoreWrapper authWrapper = new KeyStoreWrapper();
				String[] validData = null;
				if (strippedCert.indexOf(";") > -1) { //$NON-NLS-1$
					validData = strippedCert.split(";"); //$NON-NLS-1$
				} else {
					validData = new String[] { strippedCert };
				}
				// Every key is tried against every collected certificate, comparing
				// case-insensitively with the wrapper's getAlgorithm and getKeyId values; the
				// first hit returns true.
				for (String key: validData) {
	
					for (int c = 0; c < certs.size(); c++) {
	
						authWrapper.resetStore();
						authWrapper.setStoreBytes((byte[]) certs.get(c));
	
						if (key.equalsIgnoreCase(authWrapper.getAlgorithm())) {
							logCertificateEntry(prefix, logFileName, sslCertString, bytes, true);
							return true;
						}
	
						if (key.equalsIgnoreCase(authWrapper.getKeyId())) {
							logCertificateEntry(prefix, logFileName, sslCertString, bytes, true);
							return true;
						}
	
					}
				}

				// A PEM public key given as sslcert is parsed the same way and accepted if any
				// parsed item equals a collected one byte for byte; this match is logged without
				// the prefix.
				if (sslCertString.startsWith("-----BEGIN RSA PUBLIC KEY-----")) {
					SslFeedHandler.CertCollector keyColl = new SslFeedHandler.CertCollector();
					authWrapper.resetStore();
					authWrapper.setListener(keyColl);
					authWrapper.setStoreTypeCodeRaw(9);
					authWrapper.setCertificateDataFromString(sslCertString);
					authWrapper.getStoreExtra();

					ArrayList keys = keyColl.getCertificates();

					for (int a = 0; a < certs.size(); a++) {
						for (int b = 0; b < keys.size(); b++) {
							if (StringUtils2.bytesEqual((byte[]) certs.get(a), (byte[]) keys.get(b))) {
								logCertificate(logFileName, sslCertString, bytes, true);
								return true;
							}
						}
					}
				}
			}

		} catch (Throwable t) {
			// Any Throwable from parsing or matching yields false.
			result = false;
		}

		// Reaching here means no match, so false is returned whatever the caller's valid flag was;
		// any collected server chain is logged first.
		if (certs != null) {
				logCertificateList(logFileName, certs, true);	
		}

		return result; 
	}

	public static boolean checkCertificateValue(String sslCert, String logFileName, byte[] bytes, boolean valid)
			throws DatabaseException {
		
		return validateCertificate(null, sslCert, logFileName, bytes, valid);

	}

	public void onTableColumn(String a, int b, String b1) {

	}

	public void onKeyValue(String a, String a1) {

	}

	public void appendLog(int level, String message) {
		// Adds a log# output only when showlog is true; level is ignored and every failure is
		// swallowed.
		try {

			if (!StringUtils2.isNullOrEmpty(this.request.readString("showlog"))
					&& ValueParser.parseBoolean(this.request.readString("showlog"))) {
				this.request.writeString("log#", message);
			}
		} catch (Throwable e) {
			// ignored
		}
	}

	public void onRowIndex(int a) {

	}

	public void onBlockInfo(int a, long b, int c) {

	}

	public void onBlockText(int a, long b, int a1, String a2) {

	}

	public void onCount(int a) {

	}

	public void addError(int level, String message) {
		// level is ignored; the message waits until addErrors runs with certValid false.
		this.errors.add(message);
	}

	public void onText(String text) {

	}

	public void onCertificate(byte[] certificate, String algorithm, String serialnum, String keyid, boolean[] params) {
		try {
			// params[0] carries the caller's verdict in and the checked verdict out, and the same
			// value is stored in certValid. If the check throws, certValid, params[0] and
			// certBytes stay unchanged.
			this.certValid = params[0] = SslFeedHandler.checkCertificate(this.request, certificate, params[0]);
			this.certBytes = certificate;
		} catch (Exception e) {
			// ignored
		}
	}

	public void addStatusMessage(String msg) {
		// The message is kept before logging is tried; the log line carries connectionid when
		// present, otherwise a blank id.
		this.statusMessages.add(msg);
		try {

			String logFileName = this.request.readString("logfile");

			if (!StringUtils2.isNullOrEmpty(logFileName)) {
				LogChannel log = LogChannel.find(logFileName);

				if (!StringUtils2.isNullOrEmpty(this.request.readString("connectionid"))) {
					log.write(5, "[{0}|Q-Id]\t[{2}|{3}] {1}",
							new String[] { this.request.readString("connectionid"), msg, SSL_TAG, CERT_TAG },
							SSL_TAG, CERT_TAG);
				} else {
					log.write(5, "[ |Q-Id]\t[{2}|{3}] {1}",
							new String[] { this.request.readString("connectionid"), msg, SSL_TAG, CERT_TAG },
							SSL_TAG, CERT_TAG);
				}
			}

		} catch (DatabaseException e) {
			// ignored we won't log them.
		}
	}

	public void execute(RecordStore request) throws DatabaseException {
		String logFileName = request.readString("logfile");
		// A verbosity above 1 (the default is 1) with a log file opens the channel for the
		// duration of configure, and the finally block releases it even when configure throws.
		int verbosity = StringUtils2.parseIntOr(request.readString("verbosity"), 1);
		LogChannel channel = null;
		if (verbosity > 1 && !StringUtils2.isNullOrEmpty(logFileName)) {
			channel = LogChannel.acquire(logFileName, verbosity, null);
		}
		try {
			configure(request);
		} finally {
			if (channel != null) {
				LogChannel.release(channel.getName());
			}
		}
	}

	/**
	 * Empty here; a subclass overrides it to run inside the logging window that execute sets up.
	 */
	protected void configure(RecordStore request) throws DatabaseException {
		// Hook for subclasses.
	}

	/**
	 * Writes an "Error:" line at level 1 when the named channel exists; failures are swallowed.
	 */
	private static void logError(String logFileName, String str) {
		try {

			if (!StringUtils2.isNullOrEmpty(logFileName)) {
				LogChannel log = LogChannel.find(logFileName);

				if (log != null) {
					log.write(1, "Error: " + str, "INFO", "Messag");
				}
			}

		} catch (Exception e) {
			// ignored.
		}
	}

	/**
	 * Keeps the byte arrays passed to writeBlobFlags in arrival order and ignores every other
	 * callback.
	 */
	static class CertCollector implements StreamListener3 {
		private ArrayList<byte[]> certificates;

		/**
		 * Returns null until the first writeBlobFlags call creates the list.
		 */
		public ArrayList<byte[]> getCertificates() {
			return this.certificates;
		}

		@Override
		public void writeBlobHeader(byte[] data, String a, String b, String c, int d, int e) {

		}

		@Override
		public void writeBlobFlags(byte[] data, String a, String b, String c, boolean opened) {
			if (this.certificates == null) {
				this.certificates = new ArrayList<>();
			}
			this.certificates.add(data);
		}

		@Override
		public void writeLabel(int i, String label) {

		}

		@Override
		public void writeFieldDef(String a, int b, String name, int d) {

		}

		@Override
		public void writeText(String text) {

		}

		@Override
		public void writeNamedLabel(int colIndex, String label, String text) {

		}

		
	}
}
