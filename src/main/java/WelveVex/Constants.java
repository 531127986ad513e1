package WelveVex;

import java.io.File;

/**
 * Base of the secure-messaging and crypto components: a BaseControl that also holds the
 * process-wide crypto switches and the shared byte constants, and answers UseFIPSCompliantAPI.
 *
 * These components name their setting handler processSetting, config, getOption, getOptionValue
 * or getSetting, and their error handler reportError or fireError; this class puts those names into BaseControl's chain of handlers. A request goes
 * from resolveProperty(PropertyRequest) to processSetting and config, then on through BaseControl
 * to handleAttribute, which tries getOption, getOptionValue and getSetting and answers
 * UseFIPSCompliantAPI before the settings that every component shares.
 */
public class Constants extends BaseControl {

	/** True while the FIPS-compliant crypto engines are in use. */
	public static boolean fipsMode = false;

	/** The UseFIPSCompliantAPI setting; it moves together with fipsMode. */
	public static boolean useFips = false;

	/** The UseFIPSCompliantAPI setting, as read by the RSA components. */
	public static boolean useFipsCompliantApi = false;

	/** True in FIPS mode when the BC-FIPS provider is installed, whose engines are then used. */
	public static boolean useBcFips = false;

	/** Whether SHA-1 may still be used for signatures. */
	public static boolean allowSha1 = true;

	/** Whether keys shorter than 112 bits are accepted by the legacy ciphers. */
	public static boolean allowShortKeys = false;

	/** Whether the deprecated RC4 stream cipher may be used. */
	public static boolean allowRc4 = false;

	/** Whether the deprecated ISO 10126 padding (random filler bytes) may be used. */
	public static boolean allowIso10126 = false;

	/** Whether MD5 digests are refused in integrity checks. */
	public static boolean md5Disabled = false;

	/** The random generator CryptoFactory.getRandom asks for: 2 for "hash_drbg", else "RNG". */
	public static int randomGeneratorMode = 0;

	public static final byte[] EMPTY_BINARY = EMPTY_BYTES;
	/** No subscription options: each topic is sent with its QoS bits alone. */
	public static final byte[] DEFAULT_OPTIONS = EMPTY_BYTES;
	public static final byte[] CR = { '\r' };
	public static final byte[] LF = { '\n' };
	public static final byte[] LINE_BREAK = { '\r', '\n' };
	/** The blank line between MIME or HTTP headers and the body. */
	public static final byte[] HEADER_SEPARATOR = { '\r', '\n', '\r', '\n' };
	public static final byte[] HEADER_END = HEADER_SEPARATOR;
	/** A record ends with a carriage return. */
	public static final byte[] RECORD_TERMINATOR = { '\r' };
	public static final String LINE_SEPARATOR = PlatformConstants.LINE_SEPARATOR;

	public Constants(Object context) {
		super(context);
	}

	/**
	 * Whether the trusted roots come from the JVM's trust manager, which is the case when no trust
	 * store file can be read directly: neither javax.net.ssl.trustStore nor the JVM's cacerts.
	 */
	public static boolean useSystemTrustManager() {
		String storePath = System.getProperty("javax.net.ssl.trustStore");
		if (storePath != null && storePath.length() > 0 && new File(storePath).isFile()) {
			return false;
		}
		String home = System.getProperty("java.home");
		return home == null || !new File(new File(new File(home, "lib"), "security"), "cacerts").isFile();
	}

	private static void setFips(boolean value) {
		fipsMode = value;
		useFips = value;
		useFipsCompliantApi = value;
		useBcFips = value && java.security.Security.getProvider("BCFIPS") != null;
	}

	protected boolean flushEnabled = true;

	public void setFlushEnabled(boolean value) {
		this.flushEnabled = value;
	}

	// ---------------------------------------------------------------- error and status events

	/**
	 * Errors go through reportError and fireError, the names these components give their error
	 * handler, before BaseControl reports them as an exception.
	 */
	@Override
	public void onError(int code, String message) {
		reportError(code, message);
	}

	public void reportError(int code, String message) {
		fireError(code, message);
	}

	public void fireError(int code, String message) {
		super.onError(code, message);
	}

	/**
	 * A status message of the component, handed to its listener hook.
	 */
	public void onStatus(int code, String text) {
		notifyListener(code, text);
	}

	// ---------------------------------------------------------------- the setting handlers

	@Override
	protected String resolveProperty(PropertyRequest request) {
		return processSetting(request);
	}

	protected String processSetting(PropertyRequest request) {
		return config(request);
	}

	protected String config(PropertyRequest request) {
		return super.resolveProperty(request);
	}

	@Override
	protected String handleAttribute(AttributeParser request) {
		return getOption(request);
	}

	protected String getOption(AttributeParser request) {
		return getOptionValue(request);
	}

	protected String getOptionValue(AttributeParser request) {
		return getSetting(request);
	}

	/**
	 * Answers UseFIPSCompliantAPI: without a value it returns "True" or "False", with one it sets
	 * the process-wide FIPS mode and returns "". Other names go on to BaseControl.
	 */
	protected String getSetting(AttributeParser request) {
		if (request.matchesName("UseFIPSCompliantAPI")) {
			if (request.isValueless()) {
				return fipsMode ? "True" : "False";
			}
			setFips(request.getBooleanValue());
			return "";
		}
		return super.handleAttribute(request);
	}
}
