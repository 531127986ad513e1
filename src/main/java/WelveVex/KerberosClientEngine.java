package WelveVex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.PrivilegedExceptionAction;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.kerberos.EncryptionKey;
import javax.security.auth.kerberos.KerberosTicket;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

import com.sun.security.jgss.ExtendedGSSContext;
import com.sun.security.jgss.InquireType;

/**
 * The Kerberos client behind KerberosClient, on the JDK's Kerberos: it signs the user in at the
 * KDC (JAAS Krb5LoginModule, with the password, a keytab or a credentials cache) and asks for a
 * ticket to the service (GSS-API, the Kerberos V5 mechanism), whose initial context token (the
 * AP-REQ) getBytes returns. The KDC is a sign-in service outside this program.
 *
 * The properties carry the facade's names: charset is the KDC host, maxSize its port (88), padding
 * the password, suffix the service principal name (SPN), width the timeout in seconds, header the
 * user, strict whether the KDC is reached over TCP. flush signs in and gets the ticket; lookupValue
 * applies ("Name=Value") or reads ("Name") a setting; reset drops the ticket, the settings and the
 * security context; close ends the security context and signs out.
 *
 * Settings: CredentialsCacheFile, KerberosKeytabFile, TGSRealm, TGSKDCHost, TGSKDCPort,
 * MaxAuthRetryCount, USETCP, KDCOptions (0x40000000 asks for forwardable tickets),
 * KerberosEncryptionTypes, IntermediateTGSCount and IntermediateTGSRealms[i], IntermediateTGSKDCHosts[i],
 * IntermediateTGSKDCPorts[i] (a cross-realm path), LogKerberosPackets, GSSChecksum (hex of the
 * RFC 1964 checksum whose flags the context asks for), RefreshToken (signs in again and gets a new
 * ticket), ParseAPRep (hex of the server's AP-REP, which establishes the context), and, once it is
 * established, Base64SubKey, APEType and ApReqSequenceNumber (the key, its encryption type and the
 * initiator's first sequence number) and GSSCalcChecksum=usage,base64 (the HMAC-SHA1-96 checksum of
 * the data under the key and key usage, base64).
 */
public class KerberosClientEngine extends Constants {

	private static final String[] STORED = { "CredentialsCacheFile", "KerberosKeytabFile", "TGSRealm",
			"TGSKDCHost", "TGSKDCPort", "MaxAuthRetryCount", "KDCOptions", "KerberosEncryptionTypes",
			"IntermediateTGSCount", "IntermediateTGSRealms", "IntermediateTGSKDCHosts",
			"IntermediateTGSKDCPorts", "LogKerberosPackets" };
	private static final String KRB5_MECH = "1.2.840.113554.1.2.2";
	private static final String KRB5_PRINCIPAL = "1.2.840.113554.1.2.2.1";

	/** Set while a facade applies its defaults. */
	public boolean initializing = false;

	private KerberosLogSink listener = null;

	private String kdcHost = "";
	private int kdcPort = 88;
	private String password = "";
	private String spn = "";
	private int timeout = 60;
	private String user = "";
	private boolean useTcp = false;
	private byte[] ticket = new byte[0];

	private final Map<String, String> settings = new HashMap<String, String>();
	// the RFC 1964 context flags: mutual authentication unless a checksum says otherwise
	private int gssFlags = 2;

	private LoginContext login = null;
	private Subject subject = null;
	private GSSContext context = null;

	public KerberosClientEngine(Object listener, Object owner) {
		super(owner);
		if (listener instanceof KerberosLogSink) {
			this.listener = (KerberosLogSink) listener;
		}
	}

	// ---- properties

	/** The Active flag every component is first given. */
	public void setAutoDetect(boolean value) {
		setActive(value);
	}

	/** The KDC host. */
	public String getCharset() {
		return kdcHost;
	}

	public void setCharset(String value) {
		kdcHost = value == null ? "" : value.trim();
	}

	/** The KDC port. */
	public int getMaxSize() {
		return kdcPort;
	}

	public void setMaxSize(int value) {
		if (value < 0 || value > 65535)
			throw new ApiException(2, "Invalid port: " + value + ".");
		kdcPort = value;
	}

	/** The password. */
	public String getPadding() {
		return password;
	}

	public void setPadding(String value) {
		password = value == null ? "" : value;
	}

	/** The service principal name. */
	public String getSuffix() {
		return spn;
	}

	public void setSuffix(String value) {
		spn = value == null ? "" : value.trim();
	}

	/** The timeout in seconds. */
	public int getWidth() {
		return timeout;
	}

	public void setWidth(int value) {
		timeout = value;
	}

	/** The user. */
	public String getHeader() {
		return user;
	}

	public void setHeader(String value) {
		user = value == null ? "" : value.trim();
	}

	/** Whether the KDC is reached over TCP. */
	public boolean isStrict() {
		return useTcp;
	}

	public void setStrict(boolean value) {
		useTcp = value;
	}

	/** The initial context token (the AP-REQ) of the last sign-in. */
	public byte[] getBytes() {
		return ticket;
	}

	// ---- operations

	/**
	 * Signs in at the KDC and gets the service ticket: the token getBytes then returns. A timeout
	 * fails with code 201, a reply the KDC finds too big for UDP with 952 (KRB_ERR_RESPONSE_TOO_BIG),
	 * anything else with 700 (a system error).
	 */
	public void flush() {
		if (spn.length() == 0)
			throw new ApiException(2, "No service principal name (SPN) was specified.");
		if (kdcHost.length() == 0)
			throw new ApiException(2, "No KDC host was specified.");
		closeContext();
		String realm = userRealm();
		String principal = user.indexOf('@') >= 0 || realm.length() == 0 ? user : user + "@" + realm;
		log(2, "Requesting a ticket for " + spn + " as " + principal + " from " + kdcHost + ":" + kdcPort
				+ (useTcp ? " over TCP." : " over UDP."));
		String oldConf = System.getProperty("java.security.krb5.conf");
		File conf = null;
		try {
			conf = writeConfig(realm);
			System.setProperty("java.security.krb5.conf", conf.getAbsolutePath());
			sun.security.krb5.Config.refresh();
			login = new LoginContext("Kerberos", null, new CallbackHandler() {
				@Override
				public void handle(Callback[] callbacks) {
					for (Callback cb : callbacks) {
						if (cb instanceof NameCallback)
							((NameCallback) cb).setName(principal);
						else if (cb instanceof PasswordCallback)
							((PasswordCallback) cb).setPassword(password.toCharArray());
					}
				}
			}, loginConfiguration(principal));
			login.login();
			subject = login.getSubject();
			log(2, "Signed in as " + principal + ".");
			ticket = Subject.doAs(subject, new PrivilegedExceptionAction<byte[]>() {
				@Override
				public byte[] run() throws Exception {
					GSSManager manager = GSSManager.getInstance();
					GSSName service = spn.indexOf('/') >= 0
							? manager.createName(servicePrincipal(), new Oid(KRB5_PRINCIPAL))
							: manager.createName(spn, GSSName.NT_HOSTBASED_SERVICE);
					context = manager.createContext(service, new Oid(KRB5_MECH), null, GSSContext.DEFAULT_LIFETIME);
					context.requestCredDeleg((gssFlags & 1) != 0 || isForwardable());
					context.requestMutualAuth((gssFlags & 2) != 0);
					context.requestReplayDet((gssFlags & 4) != 0);
					context.requestSequenceDet((gssFlags & 8) != 0);
					context.requestConf((gssFlags & 16) != 0);
					context.requestInteg((gssFlags & 32) != 0);
					byte[] token = context.initSecContext(new byte[0], 0, 0);
					return token == null ? new byte[0] : token;
				}
			});
			log(2, "Received a ticket for " + spn + " (" + ticket.length + " bytes).");
			if (getBoolean("LogKerberosPackets"))
				logDetailed(3, "AP-REQ", StringUtil2.toHexString(ticket));
		} catch (Exception e) {
			closeContext();
			throw fault(e);
		} finally {
			if (oldConf != null)
				System.setProperty("java.security.krb5.conf", oldConf);
			else
				System.clearProperty("java.security.krb5.conf");
			try {
				sun.security.krb5.Config.refresh();
			} catch (Exception e) {
				// the JVM's own Kerberos configuration may be missing; it is read again when needed
			}
			if (conf != null)
				conf.delete();
		}
	}

	/** Applies a setting ("Name=Value") or reads one ("Name"). */
	public String lookupValue(String setting) {
		return config(setting);
	}

	/** Pumps the events that are waiting while an operation is pending. */
	public void flushBuffer() {
		processEvents();
	}

	/** Drops the ticket, the settings and the security context. */
	public void reset() {
		closeContext();
		ticket = new byte[0];
		settings.clear();
		gssFlags = 2;
	}

	/** Ends the security context and signs out. */
	public void close() {
		closeContext();
	}

	// ---- settings

	@Override
	protected String config(PropertyRequest request) {
		String name = request.getName();
		for (String stored : STORED) {
			if (request.matchesName(stored)) {
				String key = stored.toLowerCase(Locale.ROOT) + "[" + request.getBracketContent() + "]";
				if (request.isValueless()) {
					String value = settings.get(key);
					return value == null ? "" : value;
				}
				settings.put(key, request.getValue());
				return "";
			}
		}
		try {
			if (request.matchesName("USETCP")) {
				if (request.isValueless())
					return useTcp ? "True" : "False";
				useTcp = request.getBooleanValue();
				return "";
			} else if (request.matchesName("GSSChecksum") && !request.isValueless()) {
				// bytes 20 to 23 of the checksum are the context flags, little-endian
				byte[] checksum = TextCodec2.hexDecodeBytes(request.getValue().getBytes(StandardCharsets.US_ASCII));
				if (checksum.length < 24)
					throw new ApiException(2, "The GSS checksum is too short.");
				gssFlags = (checksum[20] & 0xff) | (checksum[21] & 0xff) << 8 | (checksum[22] & 0xff) << 16 | (checksum[23] & 0xff) << 24;
				return "";
			} else if (request.matchesName("RefreshToken")) {
				flush();
				return "";
			} else if (request.matchesName("ParseAPRep") && !request.isValueless()) {
				parseApRep(TextCodec2.hexDecodeBytes(request.getValue().getBytes(StandardCharsets.US_ASCII)));
				return "";
			} else if (request.matchesName("Base64SubKey") && request.isValueless()) {
				return Base64.getEncoder().encodeToString(contextKey().getEncoded());
			} else if (request.matchesName("APEType") && request.isValueless()) {
				return String.valueOf(contextKey().getKeyType());
			} else if (request.matchesName("ApReqSequenceNumber") && request.isValueless()) {
				return String.valueOf(initiatorSequenceNumber());
			} else if (request.matchesName("GSSCalcChecksum") && !request.isValueless()) {
				String value = request.getValue();
				int comma = value.indexOf(',');
				if (comma < 0)
					throw new ApiException(2, "GSSCalcChecksum takes the key usage and the base64 data.");
				int usage = Integer.parseInt(value.substring(0, comma).trim());
				byte[] data = Base64.getMimeDecoder().decode(value.substring(comma + 1).trim());
				EncryptionKey key = contextKey();
				byte[] sum = new KerberosCipher(key.getKeyType(), key.getEncoded()).computeHmacChecksum(key.getEncoded(), usage, data, 0, data.length);
				return Base64.getEncoder().encodeToString(sum);
			}
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			throw new ApiException(e, 2, "Unable to apply " + name + ": " + e.getMessage());
		}
		return super.config(request);
	}

	// ---- helpers

	// the server's AP-REP, with the GSS framing of the Kerberos mechanism put back
	private void parseApRep(byte[] apRep) throws Exception {
		if (context == null)
			throw new ApiException(2, "No security context: no ticket was requested.");
		byte[] oid = new Oid(KRB5_MECH).getDER();
		byte[] body = new byte[oid.length + 2 + apRep.length];
		System.arraycopy(oid, 0, body, 0, oid.length);
		body[oid.length] = 2;
		body[oid.length + 1] = 0;
		System.arraycopy(apRep, 0, body, oid.length + 2, apRep.length);
		byte[] token = frame(body);
		context.initSecContext(token, 0, token.length);
		if (!context.isEstablished())
			throw new ApiException(2, "The AP-REP did not establish the security context.");
		log(2, "The server's AP-REP established the security context.");
	}

	private EncryptionKey contextKey() throws Exception {
		if (context == null || !context.isEstablished())
			throw new ApiException(2, "The security context is not established.");
		return (EncryptionKey) ((ExtendedGSSContext) context).inquireSecContext(InquireType.KRB5_GET_SESSION_KEY_EX);
	}

	/**
	 * The sequence number the AP-REQ's authenticator carries: the authenticator is decrypted with the
	 * session key of the service ticket (key usage 11).
	 */
	private long initiatorSequenceNumber() throws Exception {
		if (subject == null || ticket.length == 0)
			throw new ApiException(2, "No ticket was requested.");
		// past the GSS framing: its tag and length, the mechanism OID and the two-byte token id
		int pos = ticket[0] == 0x60 ? skip(ticket, der(ticket, 0)[1]) + 2 : 0;
		int[] apReq = der(ticket, pos);
		int[] seq = der(ticket, apReq[1]);
		int[] authenticator = field(ticket, seq[1], seq[1] + seq[2], 0xA4);
		int[] encrypted = der(ticket, authenticator[1]);
		int[] etype = der(ticket, field(ticket, encrypted[1], encrypted[1] + encrypted[2], 0xA0)[1]);
		int[] cipher = der(ticket, field(ticket, encrypted[1], encrypted[1] + encrypted[2], 0xA2)[1]);
		KerberosTicket service = null;
		for (KerberosTicket t : subject.getPrivateCredentials(KerberosTicket.class)) {
			if (!t.getServer().getName().startsWith("krbtgt/"))
				service = t;
		}
		if (service == null)
			throw new ApiException(2, "The service ticket is not at hand.");
		sun.security.krb5.EncryptionKey key = new sun.security.krb5.EncryptionKey(service.getSessionKey().getEncoded(), service.getSessionKeyType(), null);
		byte[] plain = new sun.security.krb5.EncryptedData((int) integer(ticket, etype), null,
				StringUtil.copySlice(ticket, cipher[1], cipher[2])).decrypt(key, 11);
		int[] auth = der(plain, 0);
		int[] authSeq = der(plain, auth[1]);
		int[] number = field(plain, authSeq[1], authSeq[1] + authSeq[2], 0xA7);
		if (number == null)
			return 0;
		return integer(plain, der(plain, number[1]));
	}

	// the body under the GSS framing tag 0x60 and its DER length
	private static byte[] frame(byte[] body) {
		int n = body.length;
		byte[] length = n < 0x80 ? new byte[] { (byte) n }
				: n < 0x100 ? new byte[] { (byte) 0x81, (byte) n }
				: n < 0x10000 ? new byte[] { (byte) 0x82, (byte) (n >> 8), (byte) n }
				: new byte[] { (byte) 0x83, (byte) (n >> 16), (byte) (n >> 8), (byte) n };
		byte[] token = new byte[1 + length.length + n];
		token[0] = 0x60;
		System.arraycopy(length, 0, token, 1, length.length);
		System.arraycopy(body, 0, token, 1 + length.length, n);
		return token;
	}

	// tag, content start and content length of the DER item at pos
	private static int[] der(byte[] b, int pos) {
		int tag = b[pos] & 0xff;
		int len = b[pos + 1] & 0xff;
		int start = pos + 2;
		if (len > 0x80) {
			int n = len & 0x7f;
			len = 0;
			for (int i = 0; i < n; i++)
				len = (len << 8) | (b[start + i] & 0xff);
			start += n;
		}
		return new int[] { tag, start, len };
	}

	private static int skip(byte[] b, int pos) {
		int[] item = der(b, pos);
		return item[1] + item[2];
	}

	// the item with the tag among the items from start to end, or null
	private static int[] field(byte[] b, int start, int end, int tag) {
		for (int pos = start; pos < end; pos = skip(b, pos)) {
			int[] item = der(b, pos);
			if (item[0] == tag)
				return item;
		}
		if (tag == 0xA7)
			return null;
		throw new ApiException(2, "Malformed Kerberos message.");
	}

	private static long integer(byte[] b, int[] item) {
		long value = b[item[1]];
		for (int i = 1; i < item[2]; i++)
			value = (value << 8) | (b[item[1] + i] & 0xff);
		return value & 0xffffffffL;
	}

	private String userRealm() {
		int at = user.indexOf('@');
		if (at >= 0)
			return user.substring(at + 1).toUpperCase(Locale.ROOT);
		int dot = kdcHost.indexOf('.');
		if (dot > 0 && !Character.isDigit(kdcHost.charAt(kdcHost.length() - 1)))
			return kdcHost.substring(dot + 1).toUpperCase(Locale.ROOT);
		return setting("TGSRealm", "").toUpperCase(Locale.ROOT);
	}

	private String servicePrincipal() {
		String realm = setting("TGSRealm", "");
		return spn.indexOf('@') >= 0 || realm.length() == 0 ? spn : spn + "@" + realm;
	}

	private boolean isForwardable() {
		String options = setting("KDCOptions", "0").trim().toLowerCase(Locale.ROOT);
		long value = options.startsWith("0x") ? Long.parseLong(options.substring(2), 16) : Long.parseLong(options);
		return (value & 0x40000000L) != 0;
	}

	private Configuration loginConfiguration(String principal) {
		final Map<String, String> options = new HashMap<String, String>();
		options.put("refreshKrb5Config", "true");
		options.put("principal", principal);
		String cache = setting("CredentialsCacheFile", "");
		String keytab = setting("KerberosKeytabFile", "");
		if (cache.length() > 0) {
			options.put("useTicketCache", "true");
			options.put("ticketCache", cache);
			options.put("doNotPrompt", "true");
		} else if (keytab.length() > 0) {
			options.put("useKeyTab", "true");
			options.put("keyTab", keytab);
			options.put("storeKey", "true");
			options.put("doNotPrompt", "true");
		}
		return new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
			}
		};
	}

	// a krb5.conf for this exchange: the realms, their KDCs, the transport, timeout and enctypes
	private File writeConfig(String realm) throws IOException {
		StringBuilder conf = new StringBuilder("[libdefaults]\n");
		if (realm.length() > 0)
			conf.append(" default_realm = ").append(realm).append('\n');
		conf.append(" udp_preference_limit = ").append(useTcp ? 1 : 65535).append('\n');
		if (timeout > 0)
			conf.append(" kdc_timeout = ").append(timeout * 1000L).append('\n');
		int retries = Integer.parseInt(setting("MaxAuthRetryCount", "0").trim());
		if (retries > 0)
			conf.append(" max_retries = ").append(retries).append('\n');
		conf.append(" forwardable = ").append(isForwardable()).append('\n');
		String enctypes = setting("KerberosEncryptionTypes", "").replace(',', ' ').trim();
		if (enctypes.length() > 0) {
			conf.append(" default_tkt_enctypes = ").append(enctypes).append('\n');
			conf.append(" default_tgs_enctypes = ").append(enctypes).append('\n');
			conf.append(" permitted_enctypes = ").append(enctypes).append('\n');
			if (enctypes.indexOf("des-") >= 0)
				conf.append(" allow_weak_crypto = true\n");
		}
		conf.append("[realms]\n");
		if (realm.length() > 0)
			conf.append(' ').append(realm).append(" = {\n  kdc = ").append(kdcHost).append(':').append(kdcPort).append("\n }\n");
		String serviceRealm = setting("TGSRealm", "").toUpperCase(Locale.ROOT);
		String tgsHost = setting("TGSKDCHost", "");
		if (serviceRealm.length() > 0 && !serviceRealm.equals(realm) && tgsHost.length() > 0)
			conf.append(' ').append(serviceRealm).append(" = {\n  kdc = ").append(tgsHost).append(':')
					.append(setting("TGSKDCPort", "88").trim()).append("\n }\n");
		int count = Integer.parseInt(setting("IntermediateTGSCount", "0").trim());
		StringBuilder path = new StringBuilder();
		for (int i = 0; i < count; i++) {
			String name = setting("IntermediateTGSRealms", String.valueOf(i), "").toUpperCase(Locale.ROOT);
			conf.append(' ').append(name).append(" = {\n  kdc = ").append(setting("IntermediateTGSKDCHosts", String.valueOf(i), ""))
					.append(':').append(setting("IntermediateTGSKDCPorts", String.valueOf(i), "88").trim()).append("\n }\n");
			path.append("  ").append(serviceRealm).append(" = ").append(name).append('\n');
		}
		if (count > 0 && realm.length() > 0 && serviceRealm.length() > 0)
			conf.append("[capaths]\n ").append(realm).append(" = {\n").append(path).append(" }\n");
		File file = File.createTempFile("krb5", ".conf");
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(conf.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
		return file;
	}

	private String setting(String name, String fallback) {
		return setting(name, "", fallback);
	}

	private String setting(String name, String index, String fallback) {
		String value = settings.get(name.toLowerCase(Locale.ROOT) + "[" + index + "]");
		return value == null || value.length() == 0 ? fallback : value;
	}

	private boolean getBoolean(String name) {
		return new AttributeParser("x=" + setting(name, "false")).getBooleanValue();
	}

	private void closeContext() {
		try {
			if (context != null)
				context.dispose();
		} catch (Exception e) {
			// the context is dropped all the same
		}
		context = null;
		try {
			if (login != null && subject != null)
				login.logout();
		} catch (Exception e) {
			// signed out all the same
		}
		login = null;
		subject = null;
	}

	// the error a failed exchange gives, coded as the caller tells the cases apart
	private ApiException fault(Exception e) {
		if (e instanceof java.security.PrivilegedActionException)
			e = ((java.security.PrivilegedActionException) e).getException();
		String text = e.getMessage() == null ? e.toString() : e.getMessage();
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t instanceof SocketTimeoutException) {
				log(1, "Timeout: " + text);
				return new ApiException(e, 201, "Timeout: " + text);
			}
			String message = String.valueOf(t.getMessage());
			if (message.indexOf("Response too big") >= 0 || message.indexOf("RESPONSE_TOO_BIG") >= 0) {
				log(1, "KRB_ERR_RESPONSE_TOO_BIG: " + text);
				return new ApiException(e, 952, "KRB_ERR_RESPONSE_TOO_BIG: " + text);
			}
		}
		log(1, "System error: " + text);
		return new ApiException(e, 700, "System error: " + text + " " + kdcHost);
	}

	private void log(int level, String message) {
		if (listener != null && level <= Math.max(logLevel, 2))
			listener.log(level, message);
	}

	private void logDetailed(int level, String message, String hint) {
		if (listener != null)
			listener.logDetailed(level, message, hint);
	}
}
