/*
 * Holds every option an OAuth exchange needs: endpoint URLs, client credentials, tokens, signing
 * and password-hash choices, JWT assertion settings, proxy and firewall details and logging
 * options. The three static factories, fromContext, fromColumns and fromSettings, read named keys
 * from a RecordStore, a Column3 row or a MetadataTable. They pass each value through a setter, and
 * most setters turn null into the empty string. Parse methods map text names onto the int codes
 * below. The Hashtables are handed out live, and applyCallbackSettings writes into params, so it
 * must run after params is set.
 */
package WelveVex;

import java.util.Hashtable;

/**
 * Mutable settings holder with no synchronization of its own. Any caller that shares one instance
 * between threads has to coordinate access to the fields and to the live Hashtables.
 */
public class OAuthSettings2 {
	
	/**
	 * Codes held in signMethod. parseSignMethod maps the names HMAC-SHA1, RSA-SHA1, PLAINTEXT and
	 * HMAC-SHA256 to them; for example, "rsa-sha1" yields 1.
	 */
	public static final int SIGN_HMAC_SHA1 = 0;
	public static final int SIGN_RSA_SHA1 = 1;
	public static final int SIGN_PLAINTEXT = 2;
	public static final int SIGN_HMAC_SHA256 = 3;
	
	/**
	 * Codes held in passwordHashType, chosen by parsePasswordHashType from the names PLAIN and
	 * SHA256.
	 */
	public static final int HASH_PLAIN = 0;
	public static final int HASH_SHA256 = 1;
	/**
	 * Starting value of most string fields, and the value null-normalizing setters store in place
	 * of null, so their getters return "" rather than null.
	 */
	public static final String EMPTY_STRING = "";
	
	/**
	 * setJwtSignatureAlgorithm stores the RS256 name whenever it is given the RSA-SHA256 alias, so
	 * later code only has to recognise one spelling for this algorithm.
	 */
	public static final String JWT_ALG_RS256 = "RS256";
	public static final String JWT_ALG_RSA_SHA256 = "RSA-SHA256";	 
	/**
	 * Starting value of webServerTimeout; fromContext falls back to the same literal 120 when the
	 * webservertimeout key cannot be read as a number.
	 */
	public static final int DEFAULT_TIMEOUT = 120;

	/**
	 * Not read by any factory here; it changes only through setAuthPrefix, which stores the value
	 * as given, including null.
	 */
	private String authPrefix = EMPTY_STRING;

	public String getAuthPrefix() {
		return authPrefix;
	}

	public void setAuthPrefix(String ap) {
		authPrefix = ap;
	}
	private String accessTokenUrl = EMPTY_STRING;
	private String requestTokenUrl = EMPTY_STRING;
	private String authorizeUrl = EMPTY_STRING;
	private String verifier = EMPTY_STRING;
	private String verifierParam = EMPTY_STRING;
	/**
	 * Starts at "1.0", and setVersion puts "1.0" back on null. getVerifierParam tests this exact
	 * string to pick its default parameter name.
	 */
	private String version = "1.0";
	private String userName = EMPTY_STRING;
	private String password = EMPTY_STRING;
	private String scope = EMPTY_STRING;
	private String clientId = EMPTY_STRING;
	private String clientSecret = EMPTY_STRING;
	private String callbackUrl = EMPTY_STRING;
	private String token = EMPTY_STRING;
	private String tokenSecret = EMPTY_STRING;
	private boolean useJwt = false;
	private boolean useJwtCertStore = false;
	/**
	 * Starts true and no factory changes it; only setAutoRefresh can turn it off.
	 */
	private boolean autoRefresh = true;
	private boolean vendorApp = false;
	private String jwtIssuer = EMPTY_STRING;
	private String jwtSubject = EMPTY_STRING;
	private String jwtAudience = EMPTY_STRING;
	private String jwtScope = EMPTY_STRING;
	/**
	 * Holds the int that StringUtil2.toCertStoreType returns, or a number taken straight from the
	 * jwt_cert_store_type column in fromColumns. It stays 0 until either path sets it.
	 */
	private int jwtCertType = 0;
	private String jwtCertStore = EMPTY_STRING;
	private String jwtCertStorePassword = EMPTY_STRING;
	private String jwtCertSubject = EMPTY_STRING;
	private String jwtSignatureAlgorithm = EMPTY_STRING;
	/**
	 * 60 * 60 = 3600. fromContext and fromColumns use the same 3600 as the fallback when
	 * jwt_validity_time is absent or not numeric.
	 */
	private int jwtValidityTime = 60 * 60;
	private long tokenExpiry = 0;
	/**
	 * Default signing code; parseSignMethod leaves it unchanged for an empty or unrecognised name.
	 */
	private int signMethod = SIGN_HMAC_SHA1;
	private String signatureMethodName = EMPTY_STRING;
	/**
	 * Defaults to SHA256. None of the factories here reads a hash-type key, so only the setter or
	 * the parse method changes it.
	 */
	private int passwordHashType = HASH_SHA256;
	
	private boolean debugEnabled = false;
	private String grantType = EMPTY_STRING;
	private String postData = EMPTY_STRING;
	/**
	 * These tables start empty, and each table setter swaps null for a new empty table, so the
	 * getters never return null.
	 */
	private Hashtable params = new Hashtable();
	private Hashtable extraParams = new Hashtable();
	private Hashtable postDataParams = new Hashtable();
	private Hashtable jwtExtraClaims = new Hashtable();
	private Hashtable jwtExtraHeaders = new Hashtable();
	private Hashtable urlParams = new Hashtable();
	private String customParam = EMPTY_STRING;
	private String authSuccessMessage = "OAuth Authorization Successful!";
	private String authFailureMessage = "OAuth Authorization Failed!";

	private String otherOptions = EMPTY_STRING;
	private String refreshToken = EMPTY_STRING;
	private String logFile = EMPTY_STRING;
	private String verbosity = EMPTY_STRING;
	/**
	 * -1 until setJwtCertStoreTypeIndex is called; no factory here sets it.
	 */
	private int jwtCertStoreTypeIndex = -1;
	private RecordStore config;
	private byte[] signingKey;
	private String signingKeyFile;
	private String signingKeyPassword;
	private String signingKeyAlias;
	private String signingKeyStore;

	private String launchBrowserCmd = EMPTY_STRING;
	private boolean hideRequestFromLogFile = false;
	private String clientKeyPassword = EMPTY_STRING;
	private String clientKeyFile = EMPTY_STRING;
	private int webServerTimeout = DEFAULT_TIMEOUT;
	private String sslCert = EMPTY_STRING;
	private String firewallServer = EMPTY_STRING;
	private String firewallType = EMPTY_STRING;
	private String firewallUser = EMPTY_STRING;
	private String firewallPassword = EMPTY_STRING;
	private String firewallPort = EMPTY_STRING;
	private String proxyAuto = EMPTY_STRING;
	private String proxyAuthScheme = EMPTY_STRING;
	private String proxySslType = EMPTY_STRING;
	private String proxyServer = EMPTY_STRING;
	private String proxyUser = EMPTY_STRING;
	private String proxyPassword = EMPTY_STRING;
	private String proxyPort = EMPTY_STRING;
	private String recordToFile = EMPTY_STRING;
	private boolean forceRefresh = false;
	/**
	 * Starts true; both fromContext and fromColumns also fall back to true when
	 * include_callback_url is absent or unreadable.
	 */
	private boolean useCallbackServer = true;
	/**
	 * Name under which the JWT assertion is sent. fromColumns replaces it only with a non-empty
	 * jwt_assertion_name, so an empty column keeps "assertion".
	 */
	private String jwtAssertionName = "assertion";
	private HttpRequest2 httpConnection;
	private OAuthStageHandler listener;
	/**
	 * The three cookie setters turn null into "", so these fields are never null.
	 */
	private String authCookie = "";
	private String authCookieName = "";
	private String authCookieDomain = "";
	
	public String getAccessTokenUrl() {
		return accessTokenUrl;
	}

	public void setAccessTokenUrl(String k) {
		if (k == null) {
			k = EMPTY_STRING;
		}
		this.accessTokenUrl = k;
	}

	public String getRequestTokenUrl() {
		return requestTokenUrl;
	}

	public void setRequestTokenUrl(String l) {
		if (l == null) {
			l = EMPTY_STRING;
		}
		this.requestTokenUrl = l;
	}

	public String getAuthorizeUrl() {
		return authorizeUrl;
	}

	public void setAuthorizeUrl(String m) {
		if (m == null) {
			m = EMPTY_STRING;
		}
		this.authorizeUrl = m;
	}

	public String getVerifier() {
		return verifier;
	}

	public void setVerifier(String n) {
		if (n == null) {
			n = EMPTY_STRING;
		}
		this.verifier = n;
	}

	/**
	 * Derives the name only when none was set. With verifierParam "" and version "1.0" the result
	 * is oauth_verifier; with version "2.0", or any other string, it is code. Any non-empty value
	 * set earlier is returned unchanged.
	 */
	public String getVerifierParam() {
		if (verifierParam.equals(EMPTY_STRING)) {
			if (version.equals("1.0")) {
				return "oauth_verifier";
			} else {
				return "code";
			}
		} else {
			return verifierParam;
		}
	}

	/**
	 * Unlike most setters, this stores the value as given. getVerifierParam calls equals on the
	 * field, so the field must not be null when that getter runs.
	 */
	public void setVerifierParam(String o) {
		this.verifierParam = o;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * A null version becomes "1.0" instead of "", which keeps getVerifierParam on its OAuth 1.0
	 * default.
	 */
	public void setVersion(String p) {
		if (p == null) {
			p = "1.0";
		}
		this.version = p;
	}
	
	public void setUserName(String q) {
		if (q == null) {
			q = EMPTY_STRING;
		}
		this.userName = q;
	}

	public String getUserName() {
		return userName;
	}
	
	public void setPassword(String r) {
		if (r == null) {
			r = EMPTY_STRING;
		}
		this.password = r;
	}

	public String getPassword() {
		return password;
	}
	
	public void setScope(String s) {
		if (s == null) {
			s = EMPTY_STRING;
		}
		this.scope = s;
	}

	public String getScope() {
		return scope;
	}
	
	public String getClientId() {
		return clientId;
	}

	public void setClientId(String t) {
		if (t == null) {
			t = EMPTY_STRING;
		}
		this.clientId = t;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String u) {
		if (u == null) {
			u = EMPTY_STRING;
		}
		this.clientSecret = u;
	}
	
	public String getLaunchBrowserCmd() {
		return launchBrowserCmd;
	}

	public void setLaunchBrowserCmd(String an) {
		if (an == null) {
			an = EMPTY_STRING;
		}
		this.launchBrowserCmd = an;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(String v) {
		if (v == null) {
			v = EMPTY_STRING;
		}
		this.callbackUrl = v;
	}

	/**
	 * Reads the callback URL and the state from the row. It either stores the row's callback and
	 * copies a non-empty state into params, or, for the shared-callback app, moves the row's
	 * callback into the state parameter. Both branches write into the params table. The factories
	 * therefore call this after setParams; called earlier, the state entry would be lost when
	 * setParams replaced the table.
	 */
	public void applyCallbackSettings(Column3 cols) {
		String callback = StringUtil2.valueOrDefault(cols.getRaw("callback_url"), EMPTY_STRING);
		String state = StringUtil2.valueOrDefault(cols.getRaw("state"), EMPTY_STRING);
		// CloudHub apps use the shared callback and pass the caller's callback on in the state parameter
		if (StringUtil2.isEqual(cols.getRaw("CDataApp"), "CloudHub") && !StringUtil2.isEqual(callback, "https://oauth.vendor.example/oauth/")) {
			params.put("state", callback);
			// Assigned directly; the literal is never null, so the null check in setCallbackUrl is
			// not needed here.
			callbackUrl = "https://oauth.vendor.example/oauth/";
		} else {
			setCallbackUrl(callback);
			// An empty state adds nothing, so any state entry that collectParams placed in params
			// earlier is left as it was.
			if (!StringUtil2.isEmpty(state)) {
				params.put("state", state);
			}
		}
	}

	public String getToken() {
		return token;
	}

	public void setToken(String w) {
		if (w == null) {
			w = EMPTY_STRING;
		}
		this.token = w;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public void setTokenSecret(String x) {
		if (x == null) {
			x = EMPTY_STRING;
		}
		this.tokenSecret = x;
	}

	public int getSignMethod() {
		return signMethod;
	}

	public void setSignMethod(int i) {
		signMethod = i;
	}

	/**
	 * Matches case-insensitively by upper-casing first. For example, "hmac-sha256" becomes
	 * "HMAC-SHA256" and sets code 3. Null is turned into "" and, like "" or an unknown name such
	 * as "MD5", leaves signMethod unchanged.
	 */
	public void parseSignMethod(String s) {
		if (s == null) {
			s = EMPTY_STRING;
		}
		if (!StringUtil2.isEmpty(s)) {
			String upper = s.toUpperCase();
			if (upper.equals("HMAC-SHA1")) {
				signMethod = SIGN_HMAC_SHA1;
			} else if (upper.equals("HMAC-SHA256")) {
				signMethod = SIGN_HMAC_SHA256;
			} else if (upper.equals("RSA-SHA1")) {
				signMethod = SIGN_RSA_SHA1;
			} else if (upper.equals("PLAINTEXT")) {
				signMethod = SIGN_PLAINTEXT;
			}
		}
	}

	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	public void setDebugEnabled(boolean z) {
		this.debugEnabled = z;
	}

	public String getSignatureMethodName() {
		return signatureMethodName;
	}

	public void setSignatureMethodName(String s) {
		this.signatureMethodName = s;
	}

	public int getPasswordHashType() {
		return passwordHashType;
	}

	public void setPasswordHashType(int i) {
		passwordHashType = i;
	}
	
	/**
	 * Same pattern as parseSignMethod: "plain" gives HASH_PLAIN (0), "Sha256" gives HASH_SHA256
	 * (1), and an empty or unknown name keeps the current value.
	 */
	public void parsePasswordHashType(String s) {
		if (s == null) {
			s = EMPTY_STRING;
		}
		if (!StringUtil2.isEmpty(s)) {
			String upper = s.toUpperCase();
			if (upper.equals("SHA256")) {
				passwordHashType = HASH_SHA256;
			} else if (upper.equals("PLAIN")) {
				passwordHashType = HASH_PLAIN;
			}
		}
	}

	public String getGrantType() {
		return grantType;
	}

	public void setGrantType(String s) {
		if (s == null) {
			s = EMPTY_STRING;
		}
		this.grantType = s;
	}

	public String getPostData() {
		return postData;
	}

	public void setPostData(String s) {
		if (s == null) {
			s = EMPTY_STRING;
		}
		this.postData = s;
	}

	public String getClientKeyPassword() {
		return clientKeyPassword;
	}

	public void setClientKeyPassword(String aq) {
		if (aq == null) {
			aq = EMPTY_STRING;
		}
		this.clientKeyPassword = aq;
	}

	public String getClientKeyFile() {
		return clientKeyFile;
	}

	public void setClientKeyFile(String ar) {
		if (ar == null) {
			ar = EMPTY_STRING;
		}
		this.clientKeyFile = ar;
	}

	/**
	 * Returns the stored table itself, so entries a caller puts or removes change these settings
	 * directly. applyCallbackSettings writes its state entry into this same table.
	 */
	public Hashtable getParams() {
		return params;
	}

	/**
	 * Replaces the whole table rather than merging into it, so any entries added before this call,
	 * such as a state from applyCallbackSettings, are dropped.
	 */
	public void setParams(Hashtable cols) { 
		if (cols == null) {
			cols = new Hashtable();
		}
		this.params = cols;
	}

	
	public void setExtraParams(Hashtable cols) { 
		if (cols == null) {
			cols = new Hashtable();
		}
		this.extraParams = cols;
	}

	public Hashtable getExtraParams() {
		return extraParams;
	}

	public Hashtable getPostDataParams() {
		return postDataParams;
	}

	public void setPostDataParams(Hashtable cols) { 
		if (cols == null) {
			cols = new Hashtable();
		}
		this.postDataParams = cols;
	}

	/**
	 * Stores the name as given, with no null check. fromColumns calls it only with a non-empty
	 * value.
	 */
	public void setJwtAssertionName(String aJ) {
		jwtAssertionName = aJ;
	}

	public String getJwtAssertionName() {
		return jwtAssertionName;
	}
	
	public void setForceRefresh(boolean aH) {
		this.forceRefresh = aH;
	}

	public boolean isForceRefresh() {
		return forceRefresh;
	}

	public void setUseCallbackServer(boolean aI) {
		useCallbackServer = aI;
	}

	public boolean isUseCallbackServer() {
		return useCallbackServer;
	}

	public Hashtable getUrlParams() {
		return urlParams;
	}

	public void setUrlParams(Hashtable cols) { 
		if (cols == null) {
			cols = new Hashtable();
		}
		this.urlParams = cols;
	}

	public String getCustomParam() {
		return customParam;
	}

	public void setCustomParam(String s) {
		if (s == null) {
			s = EMPTY_STRING;
		}
		this.customParam = s;
	}

	public boolean isUseJwt() {
		return useJwt;
	}

	public void setUseJwt(boolean y) {
		this.useJwt = y;
	}

	public String getJwtIssuer() {
		return jwtIssuer;
	}

	public void setJwtIssuer(String s) {
		if (s == null) {
			s = EMPTY_STRING;
		}
		this.jwtIssuer = s;
	}
    
	public String getJwtSubject() {
		return jwtSubject;
	}

	public void setJwtSubject(String s) {
		if (s == null) {
			s = EMPTY_STRING;
		}
		this.jwtSubject = s;
	}

	public Hashtable getJwtExtraClaims() {
		return jwtExtraClaims;
	}

	public void setJwtExtraClaims(Hashtable  cols) {
		if (cols == null) {
			cols = new Hashtable();
		}
		this.jwtExtraClaims = cols;
	}

	public Hashtable getJwtExtraHeaders() {
		return jwtExtraHeaders;
	}

	public void setJwtExtraHeaders(Hashtable  cols) {
		if (cols == null) {
			cols = new Hashtable();
		}
		this.jwtExtraHeaders = cols;
	}	

	public boolean isUseJwtCertStore() {
		return useJwtCertStore;
	}

	public void setUseJwtCertStore(boolean z) {
		useJwtCertStore = z;
	}

	public String getJwtAudience() {
		return jwtAudience;
	}

	public void setJwtAudience(String s) {
		if (s == null) {
			s =EMPTY_STRING;
		}
		this.jwtAudience = s;
	}
    
	public String getJwtScope() {
		return jwtScope;
	}

	public void setJwtScope(String s) {
		if (s == null) {
			s = EMPTY_STRING;
		}
		this.jwtScope = s;
	}
	
	public String getJwtSignatureAlgorithm() {
		return jwtSignatureAlgorithm;
	}

	/**
	 * Upper-cases the name before storing it, so "rsa-sha256" and "RSA-SHA256" both become RS256,
	 * "hs256" becomes HS256, and null ends up as "".
	 */
	public void setJwtSignatureAlgorithm(String s) {
		if (s == null) {
			s = EMPTY_STRING;
		}
		String upper = s.toUpperCase();
		if (upper.equals(JWT_ALG_RSA_SHA256)) {
			jwtSignatureAlgorithm = JWT_ALG_RS256;
		} else {
			jwtSignatureAlgorithm = upper;
		}
	}
	
	public int getJwtValidityTime() {
		return jwtValidityTime;
	}

	public void setJwtValidityTime(int i) {
		jwtValidityTime = i;
	}
	
	public long getTokenExpiry() {
		return tokenExpiry;
	}

	public void setTokenExpiry(long l) {
		tokenExpiry = l;
	}
	
	public String getJwtCertStore() {
		return jwtCertStore;
	}

	public void setJwtCertStore(String s) {
		if (s == null) {
			s = EMPTY_STRING;
		}
		this.jwtCertStore = s;
	}
    
	public int getJwtCertType() {
		return jwtCertType;
	}

	public void setJwtCertType(int i) {
		jwtCertType = i;
	}
	/**
	 * A null name leaves the current cert type unchanged. A name that toCertStoreType maps to -1
	 * throws a DatabaseException whose message includes the rejected value. Any other result
	 * becomes the cert type.
	 */
	public void parseJwtCertType(String s) throws DatabaseException {
		int val = StringUtil2.toCertStoreType(s);
		if (s == null) {
			return;
		}
		if (val == -1) {
			throw OAuthMessages.createException("OAuthContextException","The OAuthJWTCertType value '" + s + "' is invalid.");
		}
		setJwtCertType(val);
	}

    public String getJwtCertStorePassword() {
        return jwtCertStorePassword;
    }
    
    public void setJwtCertStorePassword(String s) {
        if(s == null) {
        	s = EMPTY_STRING;
        }
    	jwtCertStorePassword = s;
    }
    
	public String getJwtCertSubject() {
		return jwtCertSubject;
	}

	public void setJwtCertSubject(String s) {
		if (s == null) {
			s = EMPTY_STRING;
		}
		this.jwtCertSubject = s;
	}
	
	public String getAuthSuccessMessage() {
		return authSuccessMessage;
	}

	public void setAuthSuccessMessage(String aa) {
		authSuccessMessage = aa;
	}

	public String getAuthFailureMessage() {
		return authFailureMessage;
	}

	public void setAuthFailureMessage(String ab) {
		authFailureMessage = ab;
	}
	
	public String getOtherOptions() {
		return otherOptions;
	}

	public void setOtherOptions(String ac) {
		otherOptions = ac;
	}

	public String getRefreshToken() {
		return refreshToken;
	}
	/**
	 * Stores the value as given; a missing refresh_token key read by a factory can therefore leave
	 * null here, unlike the null-normalizing setters above.
	 */
	public void setRefreshToken(String ad) {
		this.refreshToken = ad;
	}

    public int getJwtCertStoreTypeIndex(){
	    return jwtCertStoreTypeIndex;
	}
	
    public void setJwtCertStoreTypeIndex(int ag){
		this.jwtCertStoreTypeIndex = ag;
	}
    
	public String getLogFile() {
		return logFile;
	}

	public void setLogFile(String ae) {
		logFile = ae;
	}

	public String getVerbosity() {
		return verbosity;
	}

	public void setVerbosity(String af) {
		verbosity = af;
	}



	/**
	 * The primitive field is auto-boxed on return, so callers receive a Boolean that is never
	 * null.
	 */
	public Boolean getHideRequestFromLogFile() {
		return hideRequestFromLogFile;
	}

	/**
	 * The Boolean is unboxed into the primitive field, so passing null throws
	 * NullPointerException. The factories always pass Boolean.valueOf of a primitive.
	 */
	public void setHideRequestFromLogFile(Boolean b){
		hideRequestFromLogFile = b;
	}

	
	public int getWebServerTimeout() {
		return webServerTimeout;
	}
	
	public void setWebServerTimeout(int as) {
		webServerTimeout = as;
	}
	
	public String getSslCert() {
		return sslCert;
	}

	public void setSslCert(String at){
		sslCert = at;
	}

	public String getFirewallServer() {
		return firewallServer;
	}

	public void setFirewallServer(String au) {
		firewallServer = au;
	}

	public String getFirewallType() {
		return firewallType;
	}

	public void setFirewallType(String av) {
		firewallType = av;
	}

	public String getFirewallUser() {
		return firewallUser;
	}

	public void setFirewallUser(String aw) {
		firewallUser = aw;
	}

	public String getFirewallPassword() {
		return firewallPassword;
	}

	public void setFirewallPassword(String ax) {
		firewallPassword = ax;
	}

	public String getFirewallPort() {
		return firewallPort;
	}

	public void setFirewallPort(String ay) {
		firewallPort = ay;
	}

	public String getProxyAuto() {
		return proxyAuto;
	}
	
	public void setProxyAuto(String az) {
		proxyAuto = az;
	}

	public String getProxyAuthScheme() {
		return proxyAuthScheme;
	}

	public void setProxyAuthScheme(String aA) {
		proxyAuthScheme = aA;
	}

	public String getProxySslType() {
		return proxySslType;
	}

	public void setProxySslType(String aB) {
		proxySslType = aB;
	}

	public String getProxyServer() {
		return proxyServer;
	}

	public void setProxyServer(String aC) {
		proxyServer = aC;
	}

	public String getProxyUser() {
		return proxyUser;
	}

	public void setProxyUser(String aD) {
		proxyUser = aD;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	public void setProxyPassword(String aE) {
		proxyPassword = aE;
	}

	public String getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(String aF) {
		proxyPort = aF;
	}
	
	public String getRecordToFile() {
		return recordToFile;
	}
	
	public void setRecordToFile(String aG) {
		recordToFile = aG;
	}
	
    public void setHttpConnection(HttpRequest2 aK) {
    	this.httpConnection = aK;
    }
    public HttpRequest2 getHttpConnection() {
    	return this.httpConnection;
    }
  	
	
    /**
     * Builds settings from a RecordStore. Scalars come from readString; the param:*,
     * postdataparam:* and urlparam:* tables and the callback come from the root columns. Unlike
     * fromColumns, it also reads webservertimeout and keeps the context through setConfig. It does
     * not read the JWT assertion name or the extra headers and claims.
     */
    public static OAuthSettings2 fromContext(RecordStore ctx) throws DatabaseException {
		OAuthSettings2 oauthSettings = new OAuthSettings2();

		
		oauthSettings.setAccessTokenUrl(ctx.readString("access_token_url"));
		oauthSettings.setVerifier(ctx.readString("verifier"));
		oauthSettings.setVersion(ctx.readString("version"));
		oauthSettings.setUserName(ctx.readString("user"));
		oauthSettings.setPassword(ctx.readString("password"));
		oauthSettings.setScope(ctx.readString("scope"));
		oauthSettings.setClientId(ctx.readString("client_id"));
		oauthSettings.setClientSecret(ctx.readString("client_secret"));
		oauthSettings.setLaunchBrowserCmd(ctx.readString("launch_browser_cmd"));
		// A missing or unreadable include_callback_url keeps the callback server on, matching the
		// field default.
		oauthSettings.setUseCallbackServer(StringUtil2.toBoolean(ctx.readString("include_callback_url"), true));
		oauthSettings.setToken(ctx.readString("token"));
		oauthSettings.setTokenSecret(ctx.readString("token_secret"));
		oauthSettings.parseSignMethod(ctx.readString("sign_method"));
		oauthSettings.setGrantType(ctx.readString("grant_type"));
		oauthSettings.setPostData(ctx.readString("post_data"));		
		// Each pattern collects the matching columns into a new table. params must be in place
		// before applyCallbackSettings runs below.
		oauthSettings.setParams(StringUtil2.collectParams(ctx.getRoot(), "param:*"));
		oauthSettings.setPostDataParams(StringUtil2.collectParams(ctx.getRoot(), "postdataparam:*"));
		oauthSettings.setUrlParams(StringUtil2.collectParams(ctx.getRoot(), "urlparam:*"));
		// Must follow setParams, because it may add a state entry to params.
		oauthSettings.applyCallbackSettings(ctx.getRoot());
		oauthSettings.setAuthorizeUrl(ctx.readString("authorize_url"));
		oauthSettings.setRequestTokenUrl(ctx.readString("request_token_url"));
		oauthSettings.setOtherOptions(ctx.readString("other_options"));
		oauthSettings.setRefreshToken(ctx.readString("refresh_token"));
		oauthSettings.setLogFile(ctx.readString("logfile"));
		oauthSettings.setVerbosity(ctx.readString("verbosity"));
		// toBoolean returns a primitive here, which is wrapped to match the Boolean parameter of
		// the setter.
		oauthSettings.setHideRequestFromLogFile(Boolean.valueOf(StringUtil2.toBoolean(ctx.readString("hiderequestfromlogfile"), false)));
		oauthSettings.setUseJwt(StringUtil2.toBoolean(ctx.readString("oauth_use_jwt"), false));
		oauthSettings.setJwtIssuer(ctx.readString("jwt_issuer"));
		oauthSettings.setJwtSubject(ctx.readString("jwt_subject"));
		oauthSettings.setJwtAudience(ctx.readString("jwt_audience"));
		oauthSettings.setJwtScope(ctx.readString("jwt_scope"));
		oauthSettings.setJwtSignatureAlgorithm(ctx.readString("jwt_signature_algorithm"));
		// Throws DatabaseException for a store-type name that cannot be mapped. The exception
		// leaves this method before the return, so no partly filled settings object reaches the
		// caller.
		oauthSettings.parseJwtCertType(ctx.readString("jwt_cert_store_type"));
		oauthSettings.setJwtCertStore(ctx.readString("jwt_cert_store"));
		oauthSettings.setUseJwtCertStore(StringUtil2.toBoolean(ctx.readString("oauth_use_jwt_cert_store"), false));
		oauthSettings.setJwtCertStorePassword(ctx.readString("jwt_cert_store_password"));
		oauthSettings.setJwtCertSubject(ctx.readString("jwt_cert_subject"));
		// Falls back to 3600 for validity time and 120 for the web-server timeout when the value
		// cannot be read as a number.
		oauthSettings.setJwtValidityTime(StringUtil2.toInt(ctx.readString("jwt_validity_time"), 60*60));
        oauthSettings.setWebServerTimeout(StringUtil2.toInt(ctx.readString("webservertimeout"), 120));
        oauthSettings.setSslCert(ctx.readString("SSLCert"));
        oauthSettings.setFirewallServer(ctx.readString("firewall_server"));
        oauthSettings.setFirewallType(ctx.readString("firewall_type"));
        oauthSettings.setFirewallUser(ctx.readString("firewall_user"));
        oauthSettings.setFirewallPassword(ctx.readString("firewall_password"));
        oauthSettings.setFirewallPort(ctx.readString("firewall_port"));
        oauthSettings.setProxyAuto(ctx.readString("proxy_auto"));
        oauthSettings.setProxyAuthScheme(ctx.readString("proxy_authscheme"));
        oauthSettings.setProxySslType(ctx.readString("proxy_ssltype"));
        oauthSettings.setProxyServer(ctx.readString("proxy_server"));
        oauthSettings.setProxyUser(ctx.readString("proxy_user"));
        oauthSettings.setProxyPassword(ctx.readString("proxy_password"));
        oauthSettings.setProxyPort(ctx.readString("proxy_port"));
        oauthSettings.setRecordToFile(ctx.readString("recordtofile"));
        oauthSettings.setVendorApp(StringUtil2.toBoolean(ctx.readString("iscdataapp"), false));
       	// Keeps the source context on the settings so later code can reach it through getConfig;
       	// fromColumns and fromSettings leave it null.
       	oauthSettings.setConfig(ctx);

		return oauthSettings;
	}
 

    /**
     * Builds settings from a Column3 row with the same keys as fromContext. It adds the JWT
     * assertion name and the extra JWT header and claim tables, and accepts the cert store type as
     * a number or a name. It never sets webServerTimeout or config, which keep their defaults.
     */
    public static OAuthSettings2 fromColumns(Column3 cols) throws DatabaseException {
		OAuthSettings2 oauthSettings = new OAuthSettings2();
		
		oauthSettings.setAccessTokenUrl(cols.getRaw("access_token_url"));
		oauthSettings.setVerifier(cols.getRaw("verifier"));
		oauthSettings.setVersion(cols.getRaw("version"));
		oauthSettings.setUserName(cols.getRaw("user"));
		oauthSettings.setPassword(cols.getRaw("password"));
		oauthSettings.setScope(cols.getRaw("scope"));		
		oauthSettings.setClientId(cols.getRaw("client_id"));
		oauthSettings.setClientSecret(cols.getRaw("client_secret"));
		oauthSettings.setLaunchBrowserCmd(cols.getRaw("launch_browser_cmd"));
		oauthSettings.setUseCallbackServer(StringUtil2.toBoolean(cols.getRaw("include_callback_url"), true));
		oauthSettings.setToken(cols.getRaw("token"));
		oauthSettings.setTokenSecret(cols.getRaw("token_secret"));
		oauthSettings.parseSignMethod(cols.getRaw("sign_method"));
		oauthSettings.setGrantType(cols.getRaw("grant_type"));		
		oauthSettings.setPostData(cols.getRaw("post_data"));
		oauthSettings.setParams(StringUtil2.collectParams(cols, "param:*"));
		oauthSettings.setPostDataParams(StringUtil2.collectParams(cols, "postdataparam:*"));
		oauthSettings.setUrlParams(StringUtil2.collectParams(cols, "urlparam:*"));
		oauthSettings.applyCallbackSettings(cols);
		oauthSettings.setAuthorizeUrl(cols.getRaw("authorize_url"));
		oauthSettings.setRequestTokenUrl(cols.getRaw("request_token_url"));
		oauthSettings.setOtherOptions(cols.getRaw("other_options"));
		oauthSettings.setRefreshToken(cols.getRaw("refresh_token"));
		oauthSettings.setLogFile(cols.getRaw("logfile"));
		oauthSettings.setVerbosity(cols.getRaw("verbosity"));
		oauthSettings.setHideRequestFromLogFile(Boolean.valueOf(StringUtil2.toBoolean(cols.getRaw("hiderequestfromlogfile"), false)));
		oauthSettings.setUseJwt(StringUtil2.toBoolean(cols.getRaw("oauth_use_jwt"), false));
		oauthSettings.setJwtIssuer(cols.getRaw("jwt_issuer"));
		oauthSettings.setJwtSubject(cols.getRaw("jwt_subject"));
		oauthSettings.setJwtAudience(cols.getRaw("jwt_audience"));
		oauthSettings.setJwtScope(cols.getRaw("jwt_scope"));
		oauthSettings.setJwtSignatureAlgorithm(cols.getRaw("jwt_signature_algorithm"));
		// Only a non-empty name replaces the default "assertion".
		if (!StringUtil2.isEmpty(cols.getRaw("jwt_assertion_name")))oauthSettings.setJwtAssertionName(cols.getRaw("jwt_assertion_name"));

		// jwt_extraHeaderParams and jwt_extraHeaderParamsValue are read as parallel lists, with
		// index i pairing a name with its value. Hashtable rejects null keys and values, so both
		// entries at each index must be present. When a name repeats, the later index wins.
		Hashtable htCols = new Hashtable();
		for(int i = 0; i < cols.getCount("jwt_extraHeaderParams"); i++){
			htCols.put(cols.getValueAt("jwt_extraHeaderParams", i), cols.getValueAt("jwt_extraHeaderParamsValue", i));
		}
		oauthSettings.setJwtExtraHeaders(htCols);

		// A fresh table is needed so that the claims do not go into the header table already
		// handed to setJwtExtraHeaders.
		htCols = new Hashtable();
		for(int i = 0; i < cols.getCount("jwt_extraClaimParams"); i++){
			htCols.put(cols.getValueAt("jwt_extraClaimParams", i), cols.getValueAt("jwt_extraClaimParamsValue", i));
		}
		oauthSettings.setJwtExtraClaims(htCols);

		// A missing type becomes "0". A numeric string such as "2" is stored as that int directly.
		// A name goes through parseJwtCertType, which throws if the name cannot be mapped.
		String certStoreType = StringUtil2.valueOrDefault(cols.getRaw("jwt_cert_store_type"),"0");
		if (StringUtil2.isNumeric(certStoreType)) {
			oauthSettings.setJwtCertType(StringUtil2.toInt(certStoreType, 0));
		}else{
			oauthSettings.parseJwtCertType(certStoreType);
		}

		oauthSettings.setJwtCertStore(cols.getRaw("jwt_cert_store"));
		oauthSettings.setUseJwtCertStore(StringUtil2.toBoolean(cols.getRaw("oauth_use_jwt_cert_store"), false));
		oauthSettings.setJwtCertStorePassword(cols.getRaw("jwt_cert_store_password"));
		oauthSettings.setJwtCertSubject(cols.getRaw("jwt_cert_subject"));
		oauthSettings.setJwtValidityTime(StringUtil2.toInt(cols.getRaw("jwt_validity_time"), 60*60));
        oauthSettings.setSslCert(cols.getRaw("SSLCert"));
        oauthSettings.setFirewallServer(cols.getRaw("firewall_server"));
        oauthSettings.setFirewallType(cols.getRaw("firewall_type"));
        oauthSettings.setFirewallUser(cols.getRaw("firewall_user"));
        oauthSettings.setFirewallPassword(cols.getRaw("firewall_password"));
        oauthSettings.setFirewallPort(cols.getRaw("firewall_port"));
        oauthSettings.setProxyAuto(cols.getRaw("proxy_auto"));
        oauthSettings.setProxyAuthScheme(cols.getRaw("proxy_authscheme"));
        oauthSettings.setProxySslType(cols.getRaw("proxy_ssltype"));
        oauthSettings.setProxyServer(cols.getRaw("proxy_server"));
        oauthSettings.setProxyUser(cols.getRaw("proxy_user"));
        oauthSettings.setProxyPassword(cols.getRaw("proxy_password"));
        oauthSettings.setProxyPort(cols.getRaw("proxy_port"));
        oauthSettings.setRecordToFile(cols.getRaw("recordtofile"));
        oauthSettings.setVendorApp(StringUtil2.toBoolean(cols.getRaw("iscdataapp"), false));
		
		return oauthSettings;
 	}

    /**
     * Builds settings from the connection-style names of an operation's settings (OAuthVersion,
     * OAuthClientId, OAuthAuthorizationUrl, CallbackUrl, ...), each falling back to the raw column
     * name that fromColumns reads. The grant type is GrantType, else ResponseType; the PKCE
     * verifier already set (PKCEVerifier) is kept in the signature method name.
     */
    public static OAuthSettings2 fromSettings(MetadataTable settings) throws DatabaseException {
		OAuthSettings2 oauthSettings = new OAuthSettings2();

		oauthSettings.setVersion(firstRaw(settings, "OAuthVersion", "version"));
		oauthSettings.setClientId(firstRaw(settings, "OAuthClientId", "client_id"));
		oauthSettings.setClientSecret(firstRaw(settings, "OAuthClientSecret", "client_secret"));
		oauthSettings.setAuthorizeUrl(firstRaw(settings, "OAuthAuthorizationUrl", "authorize_url"));
		oauthSettings.setAccessTokenUrl(firstRaw(settings, "OAuthAccessTokenUrl", "access_token_url"));
		oauthSettings.setRequestTokenUrl(firstRaw(settings, "OAuthRequestTokenUrl", "request_token_url"));
		oauthSettings.setToken(firstRaw(settings, "OAuthAccessToken", "token"));
		oauthSettings.setTokenSecret(firstRaw(settings, "OAuthAccessTokenSecret", "token_secret"));
		oauthSettings.setRefreshToken(firstRaw(settings, "OAuthRefreshToken", "refresh_token"));
		oauthSettings.setCallbackUrl(firstRaw(settings, "CallbackUrl", "callback_url"));
		oauthSettings.setScope(firstRaw(settings, "Scope", "scope"));
		oauthSettings.parseSignMethod(firstRaw(settings, "SignMethod", "sign_method"));
		// Unlike the other pairs, the fallback here is a different setting, ResponseType, not a
		// raw column name.
		oauthSettings.setGrantType(firstRaw(settings, "GrantType", "ResponseType"));
		// user, password, otheroptions and the proxy and firewall keys are read under a single
		// name with no fallback. Note the key otheroptions, which differs from other_options in
		// the other factories.
		oauthSettings.setUserName(settings.getRaw("user"));
		oauthSettings.setPassword(settings.getRaw("password"));
		oauthSettings.setOtherOptions(settings.getRaw("otheroptions"));
		oauthSettings.setSignatureMethodName(settings.getRaw("PKCEVerifier"));
        oauthSettings.setFirewallServer(settings.getRaw("firewall_server"));
        oauthSettings.setFirewallType(settings.getRaw("firewall_type"));
        oauthSettings.setFirewallUser(settings.getRaw("firewall_user"));
        oauthSettings.setFirewallPassword(settings.getRaw("firewall_password"));
        oauthSettings.setFirewallPort(settings.getRaw("firewall_port"));
        oauthSettings.setProxyAuto(settings.getRaw("proxy_auto"));
        oauthSettings.setProxyAuthScheme(settings.getRaw("proxy_authscheme"));
        oauthSettings.setProxySslType(settings.getRaw("proxy_ssltype"));
        oauthSettings.setProxyServer(settings.getRaw("proxy_server"));
        oauthSettings.setProxyUser(settings.getRaw("proxy_user"));
        oauthSettings.setProxyPassword(settings.getRaw("proxy_password"));
        oauthSettings.setProxyPort(settings.getRaw("proxy_port"));

		return oauthSettings;
	}

	/** The value of the first name that is set and not empty; null when none is. */
	private static String firstRaw(MetadataTable settings, String name, String fallback) throws DatabaseException {
		String value = settings.getRaw(name);
		// The fallback is returned exactly as read, so the result can be empty or null when
		// neither name has a value. For example, OAuthClientId "" with client_id "abc" gives
		// "abc", while "id1" is returned without reading client_id.
		return StringUtil2.isEmpty(value) ? settings.getRaw(fallback) : value;
	}

	/**
	 * The signing-key fields are not set by any factory and start as null. getSigningKey returns
	 * the same array object that setSigningKey stored.
	 */
	public byte[] getSigningKey() {
		return signingKey;
	}
	
	public void setSigningKey(byte[] ai) {
		this.signingKey = ai;
	}

	public String getSigningKeyFile() {
		return signingKeyFile;
	}
	
	public void setSigningKeyFile(String aj) {
		this.signingKeyFile = aj;
	}

	public String getSigningKeyPassword() {
		return signingKeyPassword;
	}
	
	public void setSigningKeyPassword(String ak) {
		this.signingKeyPassword = ak;
	}

	public String getSigningKeyAlias() {
		return signingKeyAlias;
	}

	public void setSigningKeyAlias(String al) {
		this.signingKeyAlias = al;
	}

	public String getSigningKeyStore() {
		return signingKeyStore;
	}
	
	public void setSigningKeyStore(String am) {
		this.signingKeyStore = am;
	}

	public RecordStore getConfig() {
		return this.config;
	}

	/**
	 * fromContext calls this with the RecordStore the settings were read from.
	 */
	public void setConfig(RecordStore ah) {
		this.config = ah;
	}

	public void setAutoRefresh(boolean z) {
		this.autoRefresh = z;
	}

	public boolean isAutoRefresh() {
		return this.autoRefresh;
	}

	/**
	 * Starts null; no factory sets a listener, so callers must check for null or call setListener
	 * first.
	 */
	public OAuthStageHandler getListener() {
		return listener;
	}

	public void setListener(OAuthStageHandler aL) {
		this.listener = aL;
	}

	public boolean isVendorApp() {
		return vendorApp;
	}

	public void setVendorApp(boolean z) {
		this.vendorApp = z;
	}

	public void setAuthCookie(String aM) {
		// Null becomes "", so getAuthCookie never returns null.
		if (aM == null) aM = "";
		this.authCookie = aM;
	}

	public String getAuthCookie() {
		return authCookie;
	}

	public void setAuthCookieName(String aN) {
		if (aN == null) aN = "";
		this.authCookieName = aN;
	}

	public String getAuthCookieName() {
		return authCookieName;
	}

	public void setAuthCookieDomain(String aO) {
		if (aO == null) aO = "";
		this.authCookieDomain = aO;
	}

	public String getAuthCookieDomain() {
		return authCookieDomain;
	}
}
