/*
 * Holds the settings of one outgoing HTTP request and fills them from a MetadataTable of named
 * options. These cover the URL, headers, credentials, SSL, proxy, firewall, logging, retry rules
 * and test playback. applyParams, run by the settings constructor or called later, reads the URL
 * and keep-alive flag and then passes the same table to private apply* helpers in a fixed order,
 * each writing its own group of fields. Most values are read with getRaw and parsed through
 * StringUtils2, with the field's current value or a constant passed as the fallback. When a
 * request is built, getAllHeaders merges stored headers with the single-valued header fields.
 * isTextContentType consults a per-content-type mode table that applyRequestOptions seeds with
 * binary types.
 */
package WelveVex;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Mutable holder: fields start at the defaults declared below, and each apply* call overwrites
 * only what it reads. Calling applyParams twice therefore layers a second table over the first.
 * List-valued state such as extra headers, error paths and retry rules is appended to, not
 * replaced, while requestHeaders and postParams replace by key.
 */
public class HttpRequest2
{
	/**
	 * Builds the request straight from a settings table; any failure while reading surfaces as the
	 * EngineException2 thrown by applyParams.
	 */
	public HttpRequest2(MetadataTable settings) throws DatabaseException
	{
		applyParams(settings);
	}

	/**
	 * Leaves every field at its declared default, for callers that use the setters or call
	 * applyParams later.
	 */
	public HttpRequest2() {}

	/**
	 * Any exception from the helpers, such as an unknown HTTP version or an attach file that
	 * cannot be opened, is caught and rethrown as a new EngineException2 built from
	 * StringUtils2.getErrorMessage. Callers therefore see one exception type.
	 */
	public void applyParams(MetadataTable settings) throws DatabaseException
	{
		try
		{
			// true is passed as the fallback for usehttpkeepalive, so keep-alive stays on unless
			// the option says otherwise.
			useKeepAlive = StringUtils2.parseBoolean(settings.getRaw("usehttpkeepalive"), true);

			// Read the URL.
			if (url == null)
			{
				// The URL is taken from settings only while none is set yet, so a URL given
				// through setUrl before this call wins over the table; readUrl rejects any scheme
				// other than http or https.
				String urlValue = readUrl(settings);
				// A null or zero-length value is not passed to setUrl, so url stays unset.
				if (urlValue != null && urlValue.length() > 0)
					setUrl(urlValue);
			}

			// Assigned directly, so a table without this option replaces an earlier key with
			// whatever getRaw returns.
			connectionPoolKey = settings.getRaw("connectionpoolkey");
			setUserAgent(settings.getRaw("useragent"));

			// Order matters. applyAuthOptions must run before applyLoggingOptions, because the
			// latter reads authScheme to decide whether to list Authorization as sensitive.
			// applyContentOptions in turn runs applyRetryOptions.
			applyHeaders(settings);
			applyRequestOptions(settings);
			applyAuthOptions(settings);
			applyLoggingOptions(settings);
			applyContentOptions(settings);

			// The current timeout, 60 by default, is the fallback; no unit conversion happens
			// here.
			setTimeout(StringUtils2.parseInt(settings.getRaw("timeout"), timeout));

			// Proxy, firewall and internal-config options come last; applyInternalConfig appends
			// to customHeaders, so repeated calls accumulate entries.
			applyProxyOptions(settings);
			applyFirewallOptions(settings);
			applyInternalConfig(settings);
		}
		catch (Exception ex)
		{
			// The caught exception is not chained as a cause; only its message text is carried
			// over.
			throw new EngineException2(StringUtils2.getErrorMessage(ex));
		}
	}

	/**
	 * Copies indexed header pairs into requestHeaders and indexed cookie pairs into postParams.
	 */
	private void applyHeaders(MetadataTable settings) throws DatabaseException
	{
		// Read headerName:headerValue pairs
		if (settings.getIndex("header:name") > 0)
		{
			// Taking the smaller count pairs each name with the value at the same index; for
			// example, counts of 3 names and 2 values give i = 0 and 1 only.
			int min = Math.min(settings.getIndex("header:name"), settings.getIndex("header:value"));
			for (int i = 0; i < min; ++i)
				addHeader(settings.getValueAt("header:name", i), settings.getValueAt("header:value", i));
		}

		// Read cookieName:cookieValue pairs
		int max = Math.max(settings.getIndex("cookiename"), settings.getIndex("cookievalue"));
		// The bound is the larger of the two counts, so 2 names and 3 values run i = 0, 1 and 2.
		// Each pair goes through addPostParam, where a repeated name replaces the earlier value.
		for (int i = 0; i < max; ++i)
			addPostParam(settings.getValueAt("cookiename", i), settings.getValueAt("cookievalue", i));
	}

	/**
	 * Reads SSL, content, transfer, playback and GET-body options, then registers the built-in
	 * binary content types.
	 */
	private void applyRequestOptions(MetadataTable settings) throws DatabaseException
	{
		setSslCert(settings.getRaw("sslcert"));
		setLocalHost(settings.getRaw("localhost"));
		setSslClientCert(settings.getRaw("SSLClientCert"));
		setSslClientCertPassword(settings.getRaw("SSLClientCertPassword"));
		// An empty or missing client-cert subject is stored as "*"; any other value is kept as
		// given.
		setSslClientCertSubject(StringUtils2.isEmpty(settings.getRaw("SSLClientCertSubject")) ? "*" : settings.getRaw("SSLClientCertSubject"));
		setSslClientCertType(settings.getRaw("SSLClientCertType"));

		// contenttype replaces the default form-encoded type only when non-empty, so an absent
		// option keeps application/x-www-form-urlencoded or any earlier value.
		if (!StringUtils2.isEmpty(settings.getRaw("contenttype")))
			setContentType(settings.getRaw("contenttype"));

		// setHttpVersion maps an empty value to 1.1 and throws for anything other than 1, 1.0, 1.1
		// or 2.0; applyParams rewraps that exception.
		setHttpVersion(settings.getRaw("httpverion"));
		// The string overload parses the value with the current limit, 100 KB by default, as
		// fallback.
		setTransferDataLimit(settings.getRaw("TransferDataLimit"));
		setIfModifiedSince(settings.getRaw("ifmodifiedsince"));
		// The current followRedirects value, true by default, is the fallback, so an absent option
		// keeps it.
		setFollowRedirects(StringUtils2.parseBoolean(settings.getRaw("followredirects"), followRedirects));
		setAccept(settings.getRaw("accept"));
		setReferer(settings.getRaw("referer"));
		setLocalFile(settings.getRaw("localfile"));
		setContentEncoding(settings.getRaw("contentencoding"));
		// The current buffer size, 256 KB by default, is the fallback.
		setHttpInBufferSize(StringUtils2.parseInt(settings.getRaw("HttpInBufferSize"), httpInBufferSize));
		// A recorded exchange to play back instead of sending the request (HttpOfflineTestPlayer),
		// and whether its lines are taken as they are, without line breaks added.
		testData = settings.getRaw("TestData");
		// rawMode keeps its current value as fallback, while testData above is replaced on every
		// call.
		rawMode = StringUtils2.parseBoolean(settings.getRaw("RawMode"), rawMode);
		// allowGetWithPostData keeps its current value as fallback.
		setAllowGetWithPostData(StringUtils2.parseBoolean(settings.getRaw("AllowGETwithPostData"), allowGetWithPostData));
		// Register a set of known binary content types
		String[] types = new String[]{"application/x-protobuf",
						"application/grpc",
						"application/vnd.openxmlformats-officedocument.wordprocessingml.document",
						"application/vnd.openxmlformats-officedocument.spreadsheetml.document",
						"application/vnd.openxmlformats-officedocument.presentationml.document",
						"application/octet-stream",
						"application/x-thrift",
						"application/zip",
						"application/x-zip-compressed",
						"application/x-gzip",
						"application/x-tar"};
		// Each type is stored lower-cased as BINARY_MODE, overwriting any markText for the same
		// type. Because this runs on every applyParams call, these types end up binary after each
		// call.
		for (String type : types)
		{
			markBinary(type);
		}
	}

	/**
	 * Reads credentials, auth scheme and Kerberos options; each value is stored as read, so an
	 * absent option replaces an earlier one.
	 */
	private void applyAuthOptions(MetadataTable settings) throws DatabaseException
	{
		// Now read the options from the option block.
		setUser(settings.getRaw("user"));
		setPassword(settings.getRaw("password"));
		// Get the authscheme.
		setAuthScheme(settings.getRaw("authscheme"));
		// NTLMv1 falls back to false on every call rather than to the current field value.
		setUseNtlmV1(StringUtils2.parseBoolean(settings.getRaw("usentlmv1"), false));
		// The authentication option is stored in authorization, which getAllHeaders sends as the
		// Authorization header when non-empty.
		setAuthorization(settings.getRaw("authentication"));
		setKerberosSpn(settings.getRaw("kerberosspn"));
		setKerberosRealm(settings.getRaw("kerberosrealm"));
		setKerberosKdc(settings.getRaw("kerberoskdc"));
		setKerberosServiceRealm(settings.getRaw("kerberosservicerealm"));
		setKerberosServiceKdc(settings.getRaw("kerberosservicekdc"));
		setKerberosToken(settings.getRaw("kerberostoken"));
		setKerberosTicketCache(settings.getRaw("kerberosTicketCache"));
		setKerberosKeytabFile(settings.getRaw("kerberosKeytabFile"));
		// The fallback list here matches the field's initializer.
		setKerberosEncryptionTypes(StringUtils2.valueOrDefault(settings.getRaw("kerberosEncryptionTypes"), "aes256-cts-hmac-sha1-96,aes128-cts-hmac-sha1-96,rc4-hmac,des-cbc-md5"));
		// Uses toBoolean rather than parseBoolean, with true as fallback, matching the field
		// default.
		setKerberosUseTcp(StringUtils2.toBoolean(settings.getRaw("kerberosUseTCP"), true));
	}

	/**
	 * The whole group is read only when verbosity is non-empty. Without it, the log file, hiding
	 * flags, connection id and sensitive lists all keep their current values.
	 */
	private void applyLoggingOptions(MetadataTable settings) throws DatabaseException
	{
		if (!StringUtils2.isEmpty(settings.getRaw("verbosity")))
		{
			setLogFile(settings.getRaw("logfile"));
			setVerbosity(settings.getRaw("verbosity"));
			// The hiding flags fall back to false rather than to earlier values.
			setHidingRequest(StringUtils2.parseBoolean(settings.getRaw("hidingrequest"), false));
			setHidingResponse(StringUtils2.parseBoolean(settings.getRaw("hidingresponse"), false));
			setConnectionId(settings.getRaw("connectionid"));
			// Sensitive data restrictions.
			String urlParams = settings.getRaw("sensitiveurlparams");
			if (!StringUtils2.isEmpty(urlParams))
			{
				// setSensitiveUrlParams replaces the list, so Authorization must be appended after
				// it. This happens only when sensitiveurlparams is non-empty and authScheme, set
				// earlier by applyAuthOptions, equals basic ignoring case.
				setSensitiveUrlParams(urlParams);
				// Check if we use Basic authentication, if so, add Authorization header to sensitiveUrlParams
				if (authScheme != null && StringUtils2.equalsIgnoreCase(authScheme, "basic"))
					sensitiveUrlParams.add("Authorization");
			}
			// Sensitive response attributes are read independently of the URL params, but still
			// only inside the verbosity branch.
			String responseAttrs = settings.getRaw("sensitiveresponseattributes");
			if (!StringUtils2.isEmpty(responseAttrs))
				setSensitiveResponseAttributes(responseAttrs);
		}
	}

	/**
	 * Reads attached-file, charset, error, retry, encoding and test-file options. attachfile opens
	 * its file at once through setInputFile, so a bad path fails the whole applyParams call.
	 */
	private void applyContentOptions(MetadataTable settings) throws DatabaseException
	{
		// Stuff the file into the request
		if (!StringUtils2.isEmpty(settings.getRaw("attachfile")))
			setInputFile(settings.getRaw("attachfile"));

		// Character set
		if (!StringUtils2.isEmpty(settings.getRaw("charset")))
			setCharset(settings.getRaw("charset"));

		// Touched only when the option is present, with true passed as the fallback.
		if (!StringUtils2.isEmpty(settings.getRaw("retryoncommonerror")))
			setRetryOnCommonError(StringUtils2.parseBoolean(settings.getRaw("retryoncommonerror"), true));

		if (!StringUtils2.isEmpty(settings.getRaw("platformerrors")))
		{
			// splitList yields the parts, which are copied into a fresh array that replaces the
			// previous platformErrors.
			String[] values = StringUtils2.splitList(settings.getRaw("platformerrors"), true);
			platformErrors = new String[values.length];
			for (int i = 0; i < platformErrors.length; ++i)
				platformErrors[i] = values[i];
		}

		applyRetryOptions(settings);

		// Each encoding flag changes only when its option is present, with false as the fallback.
		if (!StringUtils2.isEmpty(settings.getRaw("encodingsensitiveattributes")))
			setEncodingSensitiveAttributes(StringUtils2.parseBoolean(settings.getRaw("encodingsensitiveattributes"), false));

		if (!StringUtils2.isEmpty(settings.getRaw("encodingsensitivepostdata")))
			setEncodingSensitivePostData(StringUtils2.parseBoolean(settings.getRaw("encodingsensitivepostdata"), false));

		// Test file settings.
		testFile = settings.getRaw("__httptestfile");
		// testFile above is assigned even when absent, while the byte-data flag keeps its current
		// value as fallback.
		testFileByteData = StringUtils2.parseBoolean(settings.getRaw("__httpTestFileIsByteData"), testFileByteData);

		String generatedFile = settings.getRaw("__genhttptestfile");
		String generatedParams = settings.getRaw("__genhttptestfileparams");
		// A generated test file is parsed, together with its parameter string, only when the file
		// option is non-empty; otherwise any earlier generatedTestFile stays.
		if (!StringUtils2.isEmpty(generatedFile))
			generatedTestFile = HttpTestOptions.parse(generatedFile, generatedParams);
	}

	/**
	 * Proxy fields are overwritten on every call. A missing port becomes 0, not the field default
	 * of -1. Only proxySslType keeps its current value ("auto" by default) when its option is
	 * null.
	 */
	private void applyProxyOptions(MetadataTable settings) throws DatabaseException
	{
		// Get proxy settings
		proxyServer = settings.getRaw("proxy_server");
		proxyAuto = settings.getRaw("proxy_auto");
		proxyPort = StringUtils2.parseInt(settings.getRaw("proxy_port"), 0);
		proxyUser = settings.getRaw("proxy_user");
		proxyPassword = settings.getRaw("proxy_password");
		if (settings.getRaw("proxy_ssltype") != null)
			proxySslType = settings.getRaw("proxy_ssltype");
		proxyAuthToken = settings.getRaw("proxy_authtoken");
		proxyAuthScheme = settings.getRaw("proxy_authscheme");
		proxyExceptions = settings.getRaw("proxy_exceptions");
	}

	/**
	 * Firewall fields are overwritten on every call; the port falls back to 0, and the type is
	 * given "" as its fallback.
	 */
	private void applyFirewallOptions(MetadataTable settings) throws DatabaseException
	{
		// Get firewall settings
		firewallServer = settings.getRaw("firewall_server");
		firewallPort = StringUtils2.parseInt(settings.getRaw("firewall_port"), 0);
		firewallUser = settings.getRaw("firewall_user");
		firewallPassword = settings.getRaw("firewall_password");
		firewallType = StringUtils2.valueOrDefault(settings.getRaw("firewall_type"), "");
	}

	/**
	 * Turns internal-config entries and several switches into strings appended to customHeaders,
	 * which getExtraHeaders returns; nothing here goes into requestHeaders.
	 */
	private void applyInternalConfig(MetadataTable settings) throws DatabaseException
	{
		// Add the extra internal config headers
		if (settings.getIndex("internalconfig") > 0)
		{
			// Each indexed internalconfig value is appended in index order.
			int count = settings.getIndex("internalconfig");

			for (int i = 0; i < count; ++i)
				addExtraHeader(settings.getValueAt("internalconfig", i));
		}

		// The record path is wrapped in double quotes, so recordtofile out.log gives the entry
		// RecordToFile="out.log".
		String recordToFile = settings.getRaw("recordtofile");
		if (!StringUtils2.isEmpty(recordToFile))
			addExtraHeader("RecordToFile=\"" + recordToFile + "\"");

		// The two security-API switches are exclusive: when both are true, only
		// UseInternalSecurityAPI is added.
		if (StringUtils2.parseBoolean(settings.getRaw("UseInternalSecurityAPI"), false))
			addExtraHeader("UseInternalSecurityAPI=true");
		else if (StringUtils2.parseBoolean(settings.getRaw("UseManagedSecurityAPI"), false))
			addExtraHeader("UseManagedSecurityAPI=true");

		// The option UsePlatformHTTP is written under the longer entry name UsePlatformHTTPClient.
		if (StringUtils2.parseBoolean(settings.getRaw("UsePlatformHTTP"), false))
			addExtraHeader("UsePlatformHTTPClient=true");

		if (!StringUtils2.isEmpty(settings.getRaw("SSLEnabledProtocols")))
			addExtraHeader("SSLEnabledProtocols=" + settings.getRaw("SSLEnabledProtocols"));

		if (StringUtils2.parseBoolean(settings.getRaw("PreAuthenticate"), false))
			addExtraHeader("PreAuthenticate=true");
		// When present, the option is parsed with true as fallback and written as true or false.
		if (!StringUtils2.isEmpty(settings.getRaw("PostDataAfterNegotiate")))
			addExtraHeader("PostDataAfterNegotiate=" + StringUtils2.parseBoolean(settings.getRaw("PostDataAfterNegotiate"), true));

		// Appended on every call, with true as fallback, so applying settings twice adds this
		// entry twice.
		addExtraHeader("AlwaysFireStartTransfer=" + StringUtils2.parseBoolean(settings.getRaw("AlwaysFireStartTransfer"), true));
	}

	public String getAccept() { return accept; }

	public void setAccept(String accept) { this.accept = accept; }

	public InputStream getInputStream() { return inputStream; }

	/**
	 * Opens inputFile as a FileInputStream and hands it to setInputStream. Any failure, including
	 * a missing file, becomes an EngineException2 with a fixed message that does not name the
	 * path.
	 */
	public void setInputFile(String inputFile) throws DatabaseException
	{
		try
		{
			setInputStream(new FileInputStream(inputFile));
		}
		catch (Exception ioe)
		{
			throw new EngineException2("Unable to open the file.");
		}
	}

	/**
	 * A null stream is ignored, leaving inputStream and hasInputStream unchanged. A non-null
	 * stream replaces the earlier one without closing it.
	 */
	public void setInputStream(InputStream inputStream) throws DatabaseException
	{
		if (inputStream != null)
		{
			this.inputStream = inputStream;
			hasInputStream = true;
		}

	}

	public String getAuthScheme() { return authScheme; }

	public void setAuthScheme(String authScheme) { this.authScheme = authScheme; }

	public String getAuthorization() { return authorization; }

	public void setAuthorization(String authorization) { this.authorization = authorization; }

	public String getCharset() { return charset; }

	public void setCharset(String charset) { this.charset = charset; }

	public Hashtable<String, String> getPostParams() { return postParams; }

	/**
	 * Hashtable.put replaces the value of a repeated name and throws NullPointerException for a
	 * null name or value.
	 */
	public void addPostParam(String name, String value) { postParams.put(name, value); }

	/**
	 * Mode markers kept in contentTypeModes; isTextContentType compares the stored marker against
	 * TEXT_MODE with equals.
	 */
	private static final String TEXT_MODE = "text";
	private static final String BINARY_MODE = "binary";

	/**
	 * Entries such as RecordToFile="..." appended by applyInternalConfig and addExtraHeader;
	 * setExtraHeaders swaps in the caller's list.
	 */
	private List<String> customHeaders = new ArrayList<String>();
	/**
	 * Filled from the logging options; setSensitiveUrlParams replaces the whole list.
	 */
	private ArrayList<String> sensitiveUrlParams = new ArrayList<>();
	private ArrayList<String> sensitiveResponseAttributes = new ArrayList<>();
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	/**
	 * Raw Hashtable of header name to value; getHeader casts values to String, and addHeader only
	 * puts Strings.
	 */
	private Hashtable requestHeaders = new Hashtable();
	private Hashtable<String, String> postParams = new Hashtable<>();
	/**
	 * Maps a lower-cased MIME type to TEXT_MODE or BINARY_MODE; a type that is not present counts
	 * as text.
	 */
	private Hashtable<String, String> contentTypeModes = new Hashtable<>();

	private String accept = null;
	private String authorization = null;
	private String authScheme = null;
	private String charset = "utf-8";
	private String contentEncoding = null;
	private String connectionPoolKey = null;
	private String connectionId = null;
	/**
	 * Default body type; getAllHeaders sends it as Content-Type unless it has been set empty.
	 */
	private String contentType = "application/x-www-form-urlencoded";

	private String httpVersion = null;
	private String ifModifiedSince = null;
	private String kerberosSpn = null;
	private String kerberosRealm = null;
	private String kerberosKdc = null;
	private String kerberosServiceRealm = null;
	private String kerberosServiceKdc = null;
	private String kerberosToken = null;
	private String kerberosTicketCache = null;
	private String kerberosKeytabFile = null;
	private String kerberosEncryptionTypes = "aes256-cts-hmac-sha1-96,aes128-cts-hmac-sha1-96,rc4-hmac,des-cbc-md5";
	private boolean kerberosUseTcp = true;
	private boolean preAuthenticate = false;
	private String localHost = null;
	private String localFile = null;
	private String password = null;
	private String referer = null;
	private String sslCert = null;
	private String sslClientCert = null;
	private String sslClientCertPassword = null;
	private String sslClientCertSubject = null;
	private String sslClientCertType = null;
	protected String url = null;
	private boolean hasInputStream = false;
	private String user = null;
	private String userAgent = null;

	private boolean followRedirects = true;
	private boolean useKeepAlive = true;
	private boolean useCompression = true;

	/* Request timeout. */
	private int timeout = 60;
	/**
	 * -1 is the initial value; applyParams never reads an option into it, so only setRetryLimit
	 * changes it.
	 */
	private int retryLimit = -1;
	/* This is the max amount of data to transfer for this connection.
	 */
	private int transferDataLimit = 1024 * 100;

	/**
	 * How many bytes to buffer when reading data in.
	 */
	private int httpInBufferSize = 1024 * 256;

	/**
	 * The file of a recorded exchange that is played back, and whether its lines are used as they
	 * are.
	 */
	private String testData = null;
	private boolean rawMode = false;

	private boolean encodingSensitivePostData = false;
	private boolean encodingSensitiveAttributes = false;

	private boolean hidingRequest = false;
	private boolean hidingResponse = false;
	private boolean useNtlmV1 = false;
	private boolean allowGetWithPostData = false;

	/**
	 * Logging information
	 */
	private String logFile = null;
	/**
	 * Stays -1 until setVerbosity runs, which applyLoggingOptions does only when the verbosity
	 * option is non-empty.
	 */
	private int verbosity = -1;

	private String testFile = null;
	private boolean testFileByteData = false;
	private HttpTestOptions generatedTestFile = null;
	private String errorMessageEncoding = null;
	private Vector<String> errorCodePaths = new Vector<String>();
	private Vector<String> errorMessagePaths = new Vector<String>();
	private Vector<ErrorInfo> retryRules = new Vector<ErrorInfo>();
	/**
	 * These start as empty arrays rather than null, and the apply methods replace them with new
	 * arrays only when their option is present.
	 */
	private String[] platformErrors = new String[0];
	private boolean retryOnCommonError = true;
	private int[] retryStatusCodes = new int[0];
	private int[] keyNotFoundStatusCodes = new int[0];
	private String proxyServer = null;
	/**
	 * Overwritten by applyProxyOptions with the raw proxy_auto value on every call.
	 */
	private String proxyAuto = "false";
	/**
	 * Starts at -1, but applyProxyOptions stores 0 as its fallback.
	 */
	private int proxyPort = -1;
	private String proxyUser = null;
	private String proxyPassword = null;
	private String proxyAuthScheme = null;
	private String proxyAuthToken = null;
	private String proxySslType = "auto";
	private String proxyExceptions = null;
	private String firewallPassword = null;
	private int firewallPort = 0;
	private String firewallServer = null;
	private String firewallType = null;
	private String firewallUser = null;

	/**
	 * Keys are lower-cased, and isTextContentType lower-cases too, so lookups ignore case; the
	 * later markText or markBinary call for a type wins.
	 */
	public void markBinary(String contentType)
	{
		contentTypeModes.put(contentType.toLowerCase(), BINARY_MODE);
	}

	public void markText(String contentType)
	{
		contentTypeModes.put(contentType.toLowerCase(), TEXT_MODE);
	}

	/**
	 * This method accepts a content type string and checks if this content type is marked as binary, if there are no
	 * matches for this content type, it will return <b>true</b>
	 *
	 * @param contentType Content type to identify
	 *
	 * @return <b>true</b> if content type is text or there is not a matching binary content type, <b>false</b>
	 * otherwise
	 */
	public boolean isTextContentType(String contentType)
	{

		// A null or empty content type counts as text.
		if (StringUtils2.isEmpty(contentType))
		{
			return true;
		}
		contentType = contentType.toLowerCase();
		// Parameters after the first semicolon are dropped, so "Application/Zip; charset=x" is
		// looked up as "application/zip" and returns false.
		String mimeType = StringUtils2.split(contentType, true, ";")[0];
		if (contentTypeModes.containsKey(mimeType))
		{
			// Only an explicit TEXT_MODE entry returns true here; a BINARY_MODE entry returns
			// false.
			return contentTypeModes.get(mimeType).equals(TEXT_MODE);
		}
		return true;
	}

	/**
	 * Returns the live list, so changes made by the caller show up in this request.
	 */
	public List<String> getExtraHeaders() { return customHeaders; }

	public void addExtraHeader(String header) { customHeaders.add(header); }

	/**
	 * Stores the caller's list by reference; later addExtraHeader calls, including those from
	 * applyInternalConfig, go into that list.
	 */
	public void setExtraHeaders(List<String> customHeaders)
	{
		this.customHeaders = customHeaders;
	}

	public String getConnectionId() { return connectionId; }

	public void setConnectionId(String connectionId)
	{
		this.connectionId = connectionId;
	}

	public String getConnectionPoolKey() { return connectionPoolKey; }

	public void setConnectionPoolKey(String connectionPoolKey)
	{
		this.connectionPoolKey = connectionPoolKey;
	}

	public String getContentEncoding() { return contentEncoding; }

	public void setContentEncoding(String contentEncoding)
	{
		this.contentEncoding = contentEncoding;
	}

	public String getContentType() { return contentType; }

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public boolean isEncodingSensitivePostData()
	{
		return encodingSensitivePostData;
	}

	public void setEncodingSensitivePostData(boolean encodingSensitivePostData)
	{
		this.encodingSensitivePostData = encodingSensitivePostData;
	}

	/**
	 * Setter method for encodingSensitiveAttributes
	 *
	 */
	public void setEncodingSensitiveAttributes(boolean encodingSensitiveAttributes)
	{
		this.encodingSensitiveAttributes = encodingSensitiveAttributes;
	}

	/**
	 * Getter method for encodingSensitiveAttributes
	 *
	 * @return <b>true</b> if sensitive attributes are encoded, <b>false</b> otherwise
	 */
	public boolean isEncodingSensitiveAttributes()
	{
		return encodingSensitiveAttributes;
	}

	/**
	 * Reads status-code lists, error paths and retry rules. The two code arrays are replaced,
	 * while errorCodePaths, errorMessagePaths and retryRules are appended, so calling this twice
	 * duplicates those entries.
	 */
	public void applyRetryOptions(MetadataTable settings) throws DatabaseException
	{
		int i;
		if (!StringUtils2.isEmpty(settings.getRaw("retrystatuscodes")))
		{
			// Each part goes through StringUtils2.toInt; a list holding 429 and 503 yields
			// retryStatusCodes {429, 503}.
			String[] codes = StringUtils2.splitList(settings.getRaw("retrystatuscodes"), true);
			retryStatusCodes = new int[codes.length];
			for (i = 0; i < codes.length; ++i)
				retryStatusCodes[i] = StringUtils2.toInt(codes[i]);
		}

		if (!StringUtils2.isEmpty(settings.getRaw("keynotfoundstatuscodes")))
		{
			String[] keyCodes = StringUtils2.splitList(settings.getRaw("keynotfoundstatuscodes"), true);
			keyNotFoundStatusCodes = new int[keyCodes.length];
			for (i = 0; i < keyCodes.length; ++i)
				keyNotFoundStatusCodes[i] = StringUtils2.toInt(keyCodes[i]);
		}

		if (!StringUtils2.isEmpty(settings.getRaw("errormessageencoding")))
			setErrorMessageEncoding(settings.getRaw("errormessageencoding"));

		// The count from getIndex bounds the indexed reads, and a count of 0 adds nothing.
		int c = settings.getIndex("errorcodepath");
		if (c > 0)
		{
			for (i = 0; i < c; ++i)
				errorCodePaths.add(settings.getValueAt("errorcodepath", i));
		}

		int c1 = settings.getIndex("errormessagepath");
		if (c1 > 0)
		{
			for (i = 0; i < c1; ++i)
				errorMessagePaths.add(settings.getValueAt("errormessagepath", i));
		}

		// Rules are built only when at least one errorretrypath exists; each rule takes its path
		// and value from the same index.
		int c2 = settings.getIndex("errorretrypath");
		if (c2 > 0)
		{
			// Get request retry rules
			String matchMode = "EQUALS";
			// The mode is EQUALS unless retrymatch equals CONTAINS ignoring case; one mode applies
			// to every rule built here.
			if (!StringUtils2.isEmpty(settings.getRaw("retrymatch")))
			{
				if (StringUtils2.equalsIgnoreCase(settings.getRaw("retrymatch"), "CONTAINS"))
					matchMode = "CONTAINS";
			}

			for (i = 0; i < c2; ++i)
			{
				// ErrorInfo fields are reused: the path goes in fieldName, the expected value in
				// location, the retry count in line and the wait time in column.
				ErrorInfo errorInfo = new ErrorInfo("");
				errorInfo.setFieldName(settings.getValueAt("errorretrypath", i));
				errorInfo.setLocation(settings.getValueAt("errorretryvalue", i));

				// The count and wait time are optional per rule and are read for index i only when
				// that list has more than i entries, with -1 as the parse fallback. With three
				// paths and one max-retries value, only rule 0 gets a count.
				if (settings.getIndex("errormaxreqretries") > i)
					errorInfo.setLine(StringUtils2.parseInt(settings.getValueAt("errormaxreqretries", i), -1));
				if (settings.getIndex("errorretrywaittime") > i)
					errorInfo.setColumn(StringUtils2.parseInt(settings.getValueAt("errorretrywaittime", i), -1));

				errorInfo.setOperator(matchMode);
				retryRules.add(errorInfo);
			}
		}
	}

	/**
	 * Parses the retry rules from an options map
	 *
	 * @param hashtable
	 *
	 * @throws DatabaseException
	 */
	public void applyOptionsMap(Hashtable<String, String[]> hashtable) throws DatabaseException
	{
		// Follows applyRetryOptions but reads from a map of option name to value arrays. Absent
		// keys are skipped, retryStatusCodes is replaced, and the path lists and retry rules are
		// appended. keynotfoundstatuscodes is not read here.
		int i;
		// Get the 'retrystatuscodes' values
		String[] statusCodes = hashtable.get("retrystatuscodes");
		if (statusCodes != null)
		{
			retryStatusCodes = new int[statusCodes.length];
			for (i = 0; i < statusCodes.length; ++i)
				retryStatusCodes[i] = StringUtils2.toInt(statusCodes[i]);
		}

		// Get/set 'errormessageencoding' value
		String[] encoding = hashtable.get("errormessageencoding");
		// Only the first errormessageencoding value is used.
		if (encoding != null && hashtable.size() > 0)
			setErrorMessageEncoding(encoding[0]);

		// Populate the 'errorcodepaths' values into the object
		String[] codePaths = hashtable.get("errorcodepath");
		if (codePaths != null)
		{
			for (i = 0; i < codePaths.length; ++i)
				errorCodePaths.add(codePaths[i]);
		}

		// Populate the 'errormessagepaths' into the vector
		String[] messagePaths = hashtable.get("errormessagepath");
		if (messagePaths != null)
		{
			for (i = 0; i < messagePaths.length; ++i)
				errorMessagePaths.add(messagePaths[i]);
		}

		String[] retryPaths = hashtable.get("errorretrypath");
		if (retryPaths != null && retryPaths.length > 0)
		{
			// Get request retry rules
			String matchMode = "EQUALS";
			String[] retryMatch = hashtable.get("retrymatch");
			if (retryMatch != null && retryMatch.length > 0)
			{
				// Checks only the first retrymatch value, using StringUtils2.matches instead of
				// the equalsIgnoreCase check in applyRetryOptions.
				if (StringUtils2.matches(retryMatch[0], "CONTAINS"))
					matchMode = "CONTAINS";
			}
			// These arrays are looked up once and indexed by rule position. With two paths and one
			// wait time, only the first rule gets a wait time.
			String[] retryValues = hashtable.get("errorretryvalue");
			String[] maxRetries = hashtable.get("errormaxreqretries");
			String[] waitTimes = hashtable.get("errorretrywaittime");

			for (i = 0; i < retryPaths.length; ++i)
			{
				ErrorInfo errorInfo = new ErrorInfo("");
				errorInfo.setFieldName(retryPaths[i]);
				errorInfo.setLocation(retryValues[i]);

				if (maxRetries != null && maxRetries.length > i)
					errorInfo.setLine(StringUtils2.parseInt(maxRetries[i], -1));
				if (waitTimes != null && waitTimes.length > i)
					errorInfo.setColumn(StringUtils2.parseInt(waitTimes[i], -1));

				errorInfo.setOperator(matchMode);
				retryRules.add(errorInfo);
			}
		}

	}

	// method to add a single ErrorCodePath object to the Vector
	public void addErrorCodePath(String path)
	{
		errorCodePaths.add(path);
	}

	// method to add a single errorMessagePath object to the Vector
	public void addErrorMessagePath(String path)
	{
		errorMessagePaths.add(path);
	}

	public Vector<String> getErrorCodePaths() { return errorCodePaths; }

	public String getErrorMessageEncoding() { return errorMessageEncoding; }

	public void setErrorMessageEncoding(String errorMessageEncoding)
	{
		this.errorMessageEncoding = errorMessageEncoding;
	}

	public Vector<String> getErrorMessagePaths()
	{
		return errorMessagePaths;
	}

	public String getFirewallPassword() { return firewallPassword; }

	public void setFirewallPassword(String firewallPassword) throws DatabaseException
	{
		this.firewallPassword = firewallPassword;
	}

	public int getFirewallPort() { return firewallPort; }

	public void setFirewallPort(int firewallPort) throws DatabaseException
	{
		this.firewallPort = firewallPort;
	}

	public String getFirewallServer() { return firewallServer; }

	public void setFirewallServer(String firewallServer) throws DatabaseException
	{
		this.firewallServer = firewallServer;
	}

	public String getFirewallType() { return firewallType; }

	public void setFirewallType(String firewallType) throws DatabaseException
	{
		this.firewallType = firewallType;
	}

	public String getFirewallUser() { return firewallUser; }

	public void setFirewallUser(String firewallUser) throws DatabaseException
	{
		this.firewallUser = firewallUser;
	}

	public Hashtable getHeaders() { return requestHeaders; }

	/**
	 * Builds the header map sent with the request. It starts from a clone of requestHeaders, so
	 * later puts do not reach the stored headers. The non-empty single-valued fields are then
	 * written over it, so userAgent overrides a User-Agent entry added through addHeader.
	 */
	public Hashtable getAllHeaders()
	{
		Hashtable hashtable = (Hashtable) requestHeaders.clone();
		if (!StringUtils2.isEmpty(getAuthorization()))
		{
			hashtable.put("Authorization", getAuthorization());
		}
		if (!StringUtils2.isEmpty(getUserAgent()))
		{
			hashtable.put("User-Agent", getUserAgent());
		}
		if (!StringUtils2.isEmpty(getAccept()))
		{
			hashtable.put("Accept", getAccept());
		}
		// contentEncoding is sent as Accept-Encoding, not Content-Encoding.
		if (!StringUtils2.isEmpty(getContentEncoding()))
		{
			hashtable.put("Accept-Encoding", getContentEncoding());
		}
		// contentType has a default, so Content-Type is present unless it has been set empty.
		if (!StringUtils2.isEmpty(getContentType()))
		{
			hashtable.put("Content-Type", getContentType());
		}
		if (!StringUtils2.isEmpty(getIfModifiedSince()))
		{
			hashtable.put("If-Modified-Since", getIfModifiedSince());
		}
		if (!StringUtils2.isEmpty(getReferer()))
		{
			hashtable.put("Referer", getReferer());
		}
		return hashtable;
	}

	/**
	 * Exact, case-sensitive lookup in requestHeaders only; headers that getAllHeaders derives from
	 * fields are not seen here.
	 */
	public String getHeader(String header)
	{
		if (requestHeaders.containsKey(header))
			return (String) requestHeaders.get(header);
		return null;
	}

	/**
	 * A repeated name replaces the earlier value; Hashtable throws NullPointerException for a null
	 * name or value.
	 */
	public void addHeader(String name, String value)
	{
		requestHeaders.put(name, value);
	}

	public boolean isFollowRedirects()
	{
		return followRedirects;
	}

	public void setFollowRedirects(boolean followRedirects) throws DatabaseException
	{
		this.followRedirects = followRedirects;
	}

	/**
	 * Getter method for hidingRequest
	 *
	 * @return <b>true</b> when the request should be hidden in logs
	 */
	public boolean isHidingRequest()
	{
		return hidingRequest;
	}

	/**
	 * Setter method for hidingRequest
	 *
	 * @param hidingRequest
	 *
	 * @throws DatabaseException
	 */
	public void setHidingRequest(boolean hidingRequest) throws DatabaseException
	{
		this.hidingRequest = hidingRequest;
	}

	/**
	 * Getter method for hidingResponse
	 *
	 * @return <b>true</b> when the response should be hidden in logs
	 */
	public boolean isHidingResponse()
	{
		return hidingResponse;
	}

	/**
	 * Setter method for hidingResponse
	 *
	 * @param hidingResponse
	 *
	 * @throws DatabaseException
	 */
	public void setHidingResponse(boolean hidingResponse) throws DatabaseException
	{
		this.hidingResponse = hidingResponse;
	}

	public String getTestFile() { return testFile; }

	public void setTestFile(String testFile)
	{
		this.testFile = testFile;
	}

	public boolean isTestFileByteData()
	{
		return testFileByteData;
	}

	public void setTestFileByteData(boolean testFileByteData)
	{
		this.testFileByteData = testFileByteData;
	}

	public String getHttpVersion() { return httpVersion; }

	/**
	 * Normalises the version: 1 and 1.0 both become 1.0, and null or empty becomes 1.1. Anything
	 * else, such as 2 or 1.1.0, throws EngineException2 and leaves httpVersion unchanged.
	 */
	public void setHttpVersion(String value) throws DatabaseException
	{
		if (!StringUtils2.isEmpty(value))
		{
			String version = value;
			if (version.equals("1.0") || version.equals("1"))
				this.httpVersion = "1.0";
			else if (version.equals("1.1"))
				this.httpVersion = "1.1";
			else if (version.equals("2.0"))
				this.httpVersion = "2.0";
			else
				throw new EngineException2("Unknown HTTP Protocol version: " + version);
		}
		else
		{
			this.httpVersion = "1.1";
		}
	}

	public String getIfModifiedSince() { return ifModifiedSince; }

	public void setIfModifiedSince(String ifModifiedSince)
	{
		this.ifModifiedSince = ifModifiedSince;
	}

	public boolean isUseNtlmV1() { return useNtlmV1; }

	public void setUseNtlmV1(boolean value) { this.useNtlmV1 = value; }

	public boolean isAllowGetWithPostData() { return allowGetWithPostData; }

	public void setAllowGetWithPostData(boolean allowGetWithPostData)
	{
		this.allowGetWithPostData = allowGetWithPostData;
	}

	public String getKerberosSpn() { return kerberosSpn; }

	public void setKerberosSpn(String kerberosSpn)
	{
		this.kerberosSpn = kerberosSpn;
	}

	public String getKerberosRealm() { return kerberosRealm; }

	public void setKerberosRealm(String kerberosRealm)
	{
		this.kerberosRealm = kerberosRealm;
	}

	public String getKerberosKdc() { return kerberosKdc; }

	public void setKerberosKdc(String kerberosKdc)
	{
		this.kerberosKdc = kerberosKdc;
	}

	public String getKerberosServiceRealm() { return kerberosServiceRealm; }

	public void setKerberosServiceRealm(String kerberosServiceRealm)
	{
		this.kerberosServiceRealm = kerberosServiceRealm;
	}

	public String getKerberosServiceKdc() { return kerberosServiceKdc; }

	public void setKerberosServiceKdc(String kerberosServiceKdc)
	{
		this.kerberosServiceKdc = kerberosServiceKdc;
	}

	public String getKerberosToken() { return kerberosToken; }

	public void setKerberosToken(String value) { kerberosToken = value; }

	public String getKerberosTicketCache() { return kerberosTicketCache; }

	public void setKerberosTicketCache(String value) { kerberosTicketCache = value; }

	public String getKerberosKeytabFile() { return kerberosKeytabFile; }

	public void setKerberosKeytabFile(String value) { kerberosKeytabFile = value; }

	public String getKerberosEncryptionTypes() { return kerberosEncryptionTypes; }

	public void setKerberosEncryptionTypes(String value) { kerberosEncryptionTypes = value; }

	public boolean isKerberosUseTcp() { return kerberosUseTcp; }

	public void setKerberosUseTcp(boolean kerberosUseTcp)
	{
		this.kerberosUseTcp = kerberosUseTcp;
	}

	public boolean isPreAuthenticate() { return preAuthenticate; }

	public void setPreAuthenticate(boolean preAuthenticate)
	{
		this.preAuthenticate = preAuthenticate;
	}

	public int[] getKeyNotFoundStatusCodes() { return keyNotFoundStatusCodes; }

	public void setKeyNotFoundStatusCodes(int[] keyNotFoundStatusCodes)
	{
		this.keyNotFoundStatusCodes = keyNotFoundStatusCodes;
	}

	public String getLocalFile() { return localFile; }

	public void setLocalFile(String value) { localFile = value; }

	public OutputStream getOutputStream() { return outputStream; }

	public void setOutputStream(OutputStream outputStream)
	{
		this.outputStream = outputStream;
	}

	public String getLocalHost() { return localHost; }

	public void setLocalHost(String value) { localHost = value; }

	public String getLogFile() { return logFile; }

	public void setLogFile(String logFile)
	{
		this.logFile = logFile;
	}

	public HttpTestOptions getGeneratedTestFile() { return generatedTestFile; }

	public void setGeneratedTestFile(HttpTestOptions generatedTestFile)
	{
		this.generatedTestFile = generatedTestFile;
	}

	public String getPassword() { return password; }

	public void setPassword(String value) { password = value; }

	public String getProxyAuto() { return proxyAuto; }

	public void setProxyAuto(String proxyAuto)
	{
		this.proxyAuto = proxyAuto;
	}

	public String getProxyAuthScheme() { return proxyAuthScheme; }

	public void setProxyAuthScheme(String proxyAuthScheme)
	{
		this.proxyAuthScheme = proxyAuthScheme;
	}

	public String getProxyAuthToken() { return proxyAuthToken; }

	public void setProxyAuthToken(String proxyAuthToken)
	{
		this.proxyAuthToken = proxyAuthToken;
	}

	public String getProxyExceptions() { return proxyExceptions; }

	public void setProxyExceptions(String proxyExceptions)
	{
		this.proxyExceptions = proxyExceptions;
	}

	public String getProxyPassword() { return proxyPassword; }

	public void setProxyPassword(String proxyPassword)
	{
		this.proxyPassword = proxyPassword;
	}

	public int getProxyPort() { return proxyPort; }

	public void setProxyPort(int proxyPort)
	{
		this.proxyPort = proxyPort;
	}

	public String getProxyServer() { return proxyServer; }

	public void setProxyServer(String proxyServer)
	{
		this.proxyServer = proxyServer;
	}

	public String getProxySslType() { return proxySslType; }

	public void setProxySslType(String proxySslType)
	{
		this.proxySslType = proxySslType;
	}

	public String getProxyUser() { return proxyUser; }

	public void setProxyUser(String proxyUser)
	{
		this.proxyUser = proxyUser;
	}

	public String getReferer() { return referer; }

	public void setReferer(String value) { referer = value; }

	public boolean isRetryOnCommonError() { return retryOnCommonError; }

	public void setRetryOnCommonError(boolean retryOnCommonError)
	{
		this.retryOnCommonError = retryOnCommonError;
	}

	public Vector<ErrorInfo> getRetryRules() { return retryRules; }

	public String[] getPlatformErrors() {return platformErrors;}

	public void setPlatformErrors(String[] platformErrors) {this.platformErrors = platformErrors;}

	public int[] getRetryStatusCodes() { return retryStatusCodes; }

	public void setRetryStatusCodes(int[] retryStatusCodes) { this.retryStatusCodes = retryStatusCodes; }

	/**
	 * Replaces the list from the split option string, so an Authorization entry added earlier by
	 * applyLoggingOptions is dropped when this runs again.
	 */
	public void setSensitiveUrlParams(String sensitiveUrlParams)
	{
		this.sensitiveUrlParams = StringUtils2.toArrayList(StringUtils2.splitList(sensitiveUrlParams, true));
	}

	public ArrayList<String> getSensitiveUrlParams()
	{
		return sensitiveUrlParams;
	}

	public void setSensitiveResponseAttributes(String sensitiveResponseAttributes)
	{
		this.sensitiveResponseAttributes = StringUtils2.toArrayList(StringUtils2.splitList(sensitiveResponseAttributes, true));
	}

	public ArrayList<String> getSensitiveResponseAttributes()
	{
		return sensitiveResponseAttributes;
	}

	public String getSslCert() { return sslCert; }

	public void setSslCert(String value) { sslCert = value; }

	public String getSslClientCert() { return sslClientCert; }

	public void setSslClientCert(String value) { sslClientCert = value; }

	public String getSslClientCertPassword() { return sslClientCertPassword; }

	public void setSslClientCertPassword(String value) { sslClientCertPassword = value; }

	public String getSslClientCertSubject() { return sslClientCertSubject; }

	public void setSslClientCertSubject(String value) { sslClientCertSubject = value; }

	public String getSslClientCertType() { return sslClientCertType; }

	public void setSslClientCertType(String value) { sslClientCertType = value; }

	public int getTransferDataLimit() { return transferDataLimit; }

	/**
	 * Parses the value with the current limit as fallback, then stores it through the int
	 * overload.
	 */
	public void setTransferDataLimit(String value) throws DatabaseException
	{
		setTransferDataLimit(StringUtils2.parseInt(value, transferDataLimit));
	}

	public void setTransferDataLimit(int transferDataLimit)
	{
		this.transferDataLimit = transferDataLimit;
	}

	public int getHttpInBufferSize()
	{
		return httpInBufferSize;
	}

	public void setHttpInBufferSize(int httpInBufferSize)
	{
		this.httpInBufferSize = httpInBufferSize;
	}

	/** Same as getHttpInBufferSize. */
	public int getBufferSize()
	{
		return getHttpInBufferSize();
	}

	/** The headers the request is sent with; same as getAllHeaders. */
	public Hashtable getRequestHeaders()
	{
		return getAllHeaders();
	}

	public String getTestData()
	{
		return testData;
	}

	public boolean isRawMode()
	{
		return rawMode;
	}

	public int getTimeout() { return timeout; }

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	public int getRetryLimit() { return retryLimit; }

	public void setRetryLimit(int retryLimit)
	{
		this.retryLimit = retryLimit;
	}

	public String getUrl() { return url; }

	public void setUrl(String url)
	{
		this.url = url;
	}

	public boolean isHasInputStream() { return hasInputStream; }

	/**
	 * Sets the flag without touching inputStream, so clearing it leaves any earlier stream in
	 * place.
	 */
	public void setHasInputStream(boolean hasInputStream)
	{
		this.hasInputStream = hasInputStream;
	}

	public String getUser() { return user; }

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getUserAgent() { return userAgent; }

	public void setUserAgent(String value) { userAgent = value; }

	public boolean isUseKeepAlive() { return useKeepAlive; }

	public void setUseKeepAlive(boolean useKeepAlive)
	{
		this.useKeepAlive = useKeepAlive;
	}

	public boolean isUseCompression() { return useCompression; }

	public void setUseCompression(boolean useCompression)
	{
		this.useCompression = useCompression;
	}

	public int getVerbosity() { return verbosity; }

	/**
	 * Parsed with 1 as the fallback, which differs from the field's initial -1.
	 */
	public void setVerbosity(String s) throws DatabaseException
	{
		verbosity = StringUtils2.parseInt(s, 1);
	}

	/**
	 * Returns the url option as given, or null when it is absent.
	 */
	private String readUrl(MetadataTable settings) throws DatabaseException
	{
		String urlValue = settings.getRaw("url");

		if (urlValue != null
				&& !urlValue.toLowerCase().startsWith("http://")
				&& !urlValue.toLowerCase().startsWith("https://"))
			throw ErrorMessages.formatError("HttpException", "The url must begin with http:// or https://", new Object[0]);

		return urlValue;
	}
}
