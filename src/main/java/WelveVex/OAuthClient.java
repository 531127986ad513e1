/*
 * Acts as an OAuth 1.0 and 2.0 client: it holds client credentials and grant and signature
 * settings, builds authorization URLs, signs requests, posts token requests and parses the
 * replies. Request building flows through the shared parameters list. addParameter and
 * setParameter fill it, buildSignatureBaseString and buildAuthorizationHeader read its encoded
 * entries, and handleResponse clears it and refills it with unencoded response fields. Each token
 * fetch gets an HttpRequest2 from createHttpRequest and passes it to sendRequest, which adds the
 * signed header for version 1. The returned token and token secret are kept for later signRequest
 * calls. Settings come from a RecordStore snapshot; when the client is built around an
 * HttpRequest2 there are none, and settings-backed properties read as null or false.
 */
package WelveVex;

import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class OAuthClient
{
	/**
	 * With a context, settings is a snapshot of it filled by loadSettings. With null, settings
	 * stays null and httpRequestFactory is never set here, so createHttpRequest later returns
	 * null.
	 */
	public OAuthClient(RecordStore context)
			throws DatabaseException
	{
		this.jsonProcessor = new TextResponse();
		this.xmlProcessor = new ConnectionPropertiesWrapper();
		if(context != null)
		{
			this.settings = context.getSnapshot();
			StringUtil2.loadSettings(context.getRoot(), this.settings, false);
		}
		
		// reset clears the parameters Vector, which already exists because field initializers run
		// before the constructor body.
		this.reset();
	}
	
	/**
	 * createHttpRequest returns this object before it looks at settings, so every request reuses
	 * it. settings stays null, so the settings-backed getters and setters do nothing or return
	 * their defaults.
	 */
	public OAuthClient(HttpRequest2 httpRequest)
			throws DatabaseException
	{
		this.jsonProcessor = new TextResponse();
		this.xmlProcessor = new ConnectionPropertiesWrapper();
		this.httpRequestFactory = httpRequest;
		this.reset();
	}
	
	public void setSetting(String name, String value)
			throws DatabaseException
	{
// Silently ignored when the client was built from an HttpRequest2 or from a null context.
if(this.settings != null)
this.settings.setRaw(name, value);
	}

	public String getClientId()
	{
return this.clientId;
	}


	public void setClientId(String value)
	{
this.clientId = value;
	}


	public String getClientSecret()
	{
return this.clientSecret;
	}


	public void setClientSecret(String value)
	{
this.clientSecret = value;
	}

	public Vector getParameters()
	{
return this.parameters;
	}

	public int getParameterCount()
	{
return this.parameters.size();
	}

	public String getParameterName(int index)
	{
return ((OAuthParameter) this.parameters.get(index)).getName();
	}

	public String getParameterValue(int index)
	{
return ((OAuthParameter) this.parameters.get(index)).getValue();
	}

	public int getSignatureMethod()
	{
return this.signatureMethod;
	}
	
	public String getLastResponseBody()
	{
		return this.lastResponseBody;
	}
	
	public String getLastRequest()
	{
		return this.lastRequest;
	}

	/**
	 * Maps the stored code back to its wire name. A code outside the four constants, such as 9
	 * from setSignatureMethodCode, throws here, which makes buildAuthorizationHeader fail before
	 * any signing.
	 */
	public String getSignatureMethodName()
			throws CryptoException
	{
switch(this.signatureMethod)
{
	case OAuthClient.SIG_HMAC_SHA1:
return "HMAC-SHA1";
	case OAuthClient.SIG_RSA_SHA1:
return "RSA-SHA1";
	case OAuthClient.SIG_PLAINTEXT:
return "PLAINTEXT";
	case OAuthClient.SIG_HMAC_SHA256:
		return "HMAC-SHA256";
	default:
throw new CryptoException(OAuthMessages.format("Unknown signature method."));
}
	}

	/**
	 * Matching ignores case, so "hmac-sha256" selects SIG_HMAC_SHA256. Null or any other name
	 * throws and leaves the current method unchanged.
	 */
	public void setSignatureMethod(String value)
			throws CryptoException
	{
if(value != null)
{
	String tmp = value.toUpperCase();
	if(tmp.equals("HMAC-SHA1"))
		this.signatureMethod = OAuthClient.SIG_HMAC_SHA1;
	else if(tmp.equals("HMAC-SHA256"))
		this.signatureMethod = OAuthClient.SIG_HMAC_SHA256;
	else if(tmp.equals("RSA-SHA1"))
		this.signatureMethod = OAuthClient.SIG_RSA_SHA1;
	else if(tmp.equals("PLAINTEXT"))
		this.signatureMethod = OAuthClient.SIG_PLAINTEXT;
	else
throw new CryptoException(OAuthMessages.format("Unknown signature method."));
}
else
throw new CryptoException(OAuthMessages.format("Unknown signature method."));
	}

	/**
	 * Stores the raw code without a check; only 0 to 3 are accepted later by
	 * getSignatureMethodName.
	 */
	public void setSignatureMethodCode(int value)
	{
this.signatureMethod = value;
	}

	public byte[] getSignatureBytes()
	{
return this.signatureBytes;
	}

	/**
	 * When non-null, RSA-SHA1 signing sends these bytes as the signature instead of signing with
	 * the keystore.
	 */
	public void setSignatureBytes(byte[] value)
	{
this.signatureBytes = value;
	}

	public String getKeystorePath()
	{
return this.keystorePath;
	}


	public void setKeystorePath(String value)
	{
this.keystorePath = value;
	}


	public String getKeystorePassword()
	{
return this.keystorePassword;
	}

	
	public void setKeystorePassword(String value)
	{
this.keystorePassword = value;
	}

	public String getKeyAlias()
	{
return this.keyAlias;
	}


	public void setKeyAlias(String value)
	{
this.keyAlias = value;
	}


	public String getKeyPassword()
	{
return this.keyPassword;
	}


	public void setKeyPassword(String value)
	{
this.keyPassword = value;
	}

	public String getToken()
	{
return this.token;
	}


	public void setToken(String value)
	{
this.token = value;
	}


	public String getBaseUrl()
	{
return this.baseUrl;
	}


	public void setBaseUrl(String value)
	{
this.baseUrl = value;
	}


	/**
	 * Only VERSION_1 reads as "1.0"; every other code reads as "2.0".
	 */
	public String getVersion()
	{
return VERSION_1 == this.oauthVersion ? "1.0" : "2.0";
	}


	/**
	 * Only the first character counts: "1" or "1.0a" choose version 1, while "2.0" or any other
	 * non-null text chooses version 2. Null throws.
	 */
	public void setVersion(String value)
	{
this.oauthVersion = value.startsWith("1") ? VERSION_1 : VERSION_2;
	}


	public boolean isUseJwtBearer()
	{
return this.useJwtBearer;
	}
	
	public boolean isAssertionEnabled()
	{
		return this.assertionEnabled;
	}
	
	public void setUseJwtBearer(boolean useJwtBearer)
	{
		this.useJwtBearer = useJwtBearer;
	}
	
	public void setAssertionEnabled(boolean assertionEnabled)
	{
		this.assertionEnabled = assertionEnabled;
	}

	public String getAssertionValue()
	{
return this.assertionValue;
	}

	public void setAssertionValue(String assertionValue)
	{
this.assertionValue = assertionValue;
	}


	public String getCodeVerifier()
	{
return this.codeVerifier;
	}

	public void setCodeVerifier(String codeVerifier)
	{
this.codeVerifier = codeVerifier;
	}

	public String getCodeChallenge()
	{
return this.codeChallenge;
}

public void setCodeChallenge(String codeChallenge)
{
this.codeChallenge = codeChallenge;
}

	public String getCodeChallengeMethod()
	{
return this.codeChallengeMethod;
	}

	public void setCodeChallengeMethod(String codeChallengeMethod)
	{
this.codeChallengeMethod = codeChallengeMethod;
	}

	public void setRedirectUri(String redirectUri)
	{
this.redirectUri = redirectUri;
	}


	public String getRedirectUri()
	{
return this.redirectUri;
	}


	/**
	 * Names compare in lower case, so "Refresh" selects GRANT_REFRESH. An unrecognised name leaves
	 * the grant type as it was, and null throws.
	 */
	public void setGrantType(String grantType)
	{
String s = grantType.toLowerCase();
if(s.equals("code"))
	this.grantType = OAuthClient.GRANT_CODE;
else if(s.equals("implicit"))
	this.grantType = OAuthClient.GRANT_IMPLICIT;
else if(s.equals("password"))
	this.grantType = OAuthClient.GRANT_PASSWORD;
else if(s.equals("client"))
	this.grantType = OAuthClient.GRANT_CLIENT;
else if(s.equals("refresh"))
	this.grantType = OAuthClient.GRANT_REFRESH;
else if(s.equals("web_server"))
	this.grantType = OAuthClient.GRANT_WEB_SERVER;
else if(s.equals("saml_1"))
	this.grantType = OAuthClient.GRANT_SAML1;
	}


	/**
	 * GRANT_WEB_SERVER has no case here and reads as "Unknown".
	 */
	public String getGrantTypeName()
	{
switch(this.grantType)
{
	case OAuthClient.GRANT_CODE:
return "Code";
	case OAuthClient.GRANT_SAML1:
		return "SAML_1";
	case OAuthClient.GRANT_PASSWORD:
return "Password";
	case OAuthClient.GRANT_IMPLICIT:
return "Implicit";
	case OAuthClient.GRANT_CLIENT:
return "Client";
	case OAuthClient.GRANT_REFRESH:
return "Refresh";
	default:
return "Unknown";
}
	}


	/**
	 * Only "bearer" and "mac", in any case, change the type; any other text keeps the current one.
	 */
	public void setTokenType(String value)
	{
String s = value.toLowerCase();
if(s.equals("bearer"))
	this.tokenType = OAuthClient.TOKEN_BEARER;
else if(s.equals("mac"))
	this.tokenType = OAuthClient.TOKEN_MAC;
	}


	public String getTokenTypeName()
	{
switch(this.tokenType)
{
	case OAuthClient.TOKEN_BEARER:
return "Bearer";
	case OAuthClient.TOKEN_MAC:
return "MAC";
	default:
return "Unknown";
}
	}

	public String getTokenPlacement()
	{
return OAuthClient.PLACEMENT_HEADER == this.tokenPlacement ? "Header" : "URL";
	}


	/**
	 * Only "url", in any case, selects URL placement. Any other non-null text selects the header,
	 * and null keeps the current placement.
	 */
	public void setTokenPlacement(String value)
	{
if(value != null)
	this.tokenPlacement = value.toLowerCase().equals("url") ? OAuthClient.PLACEMENT_URL : OAuthClient.PLACEMENT_HEADER;
	}

	public String getRealm()
	{
return this.realm;
	}


	public void setRealm(String value)
	{
this.realm = value;
	}

	/**
	 * With no settings the getRaw call fails, and the caught exception turns into null.
	 */
	public String getLogFile()
	{
		try
		{
			return this.settings.getRaw("logfile");
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * Errors from setRaw are swallowed, so a rejected value leaves no trace.
	 */
	public void setLogFile(String value)
	{
		if(this.settings != null)
		{
			try
			{
				this.settings.setRaw("logfile", value);
			}
			catch(Exception e)
			{
			}
		}
	}

	public String getVerbosity()
	{
		try
		{
			return this.settings.getRaw("verbosity");
		}
		catch(Exception e)
		{
			return null;
		}
	}
	public void setVerbosity(String value)
	{
		if(this.settings != null)
		{
			try
			{
				this.settings.setRaw("verbosity", value);
			}
			catch(Exception e)
			{
			}
		}
	}
	/**
	 * Reads the flag through parseBoolean with false as the fallback; any failure, including
	 * missing settings, also gives false.
	 */
	public Boolean isHideRequestFromLogFile()
	{
		try
		{
			return Boolean.valueOf(StringUtil2.parseBoolean(this.settings.getRaw("hiderequestfromlogfile"), false));
		}
		catch(Exception e)
		{
			return Boolean.valueOf(false);
		}
	}
	
	public void setHideRequestFromLogFile(Boolean value)
	{
		if(this.settings != null)
		{
			try
			{
				this.settings.setRaw("hiderequestfromlogfile", value.booleanValue() ? "true" : "false");
			}
			catch(Exception e)
			{
			}
		}
	}

	/**
	 * Seconds since the epoch, truncated: 1234999 ms gives 1234.
	 */
	public long getTimestamp()
	{
return System.currentTimeMillis() / 1000L;
	}

	public String getSignatureBaseString(String method, String url)
			throws DatabaseException
	{
		return this.buildSignatureBaseString(method, url);
	}

	/**
	 * Restores the defaults: credentials, the parameter list, HMAC-SHA1, version 1, header
	 * placement, code grant and bearer type. codeChallengeMethod, the boolean flags and the key
	 * settings keep their current values.
	 */
	private void reset()
	{
this.redirectUri = OAuthClient.EMPTY;
this.clientId = OAuthClient.EMPTY;
this.clientSecret = OAuthClient.EMPTY;
this.parameters.clear();
this.signatureMethod = OAuthClient.SIG_HMAC_SHA1;
this.token = OAuthClient.EMPTY;
this.baseUrl = OAuthClient.EMPTY;
this.oauthVersion = OAuthClient.VERSION_1;
this.tokenPlacement = OAuthClient.PLACEMENT_HEADER;
this.grantType = OAuthClient.GRANT_CODE;
this.tokenType = OAuthClient.TOKEN_BEARER;


	}

	/**
	 * Linear search for the first parameter with the given encoded flag whose stored name equals
	 * the lowercased name; returns -1 when none matches. Only the searched name is lowercased, so
	 * a stored name with capitals never matches. Because the flag is part of the match, an
	 * unencoded response field never blocks an encoded request parameter of the same name.
	 */
	private int findParameterIndex(String name, boolean encoded)
	{
name = name.toLowerCase();
OAuthParameter param;
for(int i = 0; i < this.parameters.size(); i++)
{
	param = (OAuthParameter) this.parameters.get(i);
	if(param.isEncoded() == encoded && param.getName().equals(name))
		return i;
}
return -1;
	}

	/**
	 * Adds only when no encoded parameter of that name exists and the value is non-empty, and
	 * never replaces a value. Example: after addParameter("code", "a"), a later
	 * addParameter("code", "b") leaves "a".
	 */
	private void addParameter(String name, String value)
	{
if(this.findParameterIndex(name, true) < 0 && !StringUtil2.isEmpty(value))
	this.parameters.add(new OAuthParameter(name, value));
	}

	private String formatHeaderParam(String name, String value)
	{
if(StringUtil2.isEmpty(name) || StringUtil2.isEmpty(value))
	return OAuthClient.EMPTY;
boolean enc = value.indexOf('\\') >= 0 || value.indexOf('"') >= 0;
if(!enc)
	enc = value.indexOf(';') >= 0 || value.indexOf('=') >= 0;
if(enc)
{
	StringBuffer sb = new StringBuffer();
	for(int i = 0; i < value.length(); i++)
	{
		if(value.charAt(i) == '\\' || value.charAt(i) == '\"')
			sb.append('\\');
		sb.append(value.charAt(i));
	}
	value = sb.toString();
}
return name + "=" + (enc ? "\"" : OAuthClient.EMPTY) + value + (enc ? "\";" : ";");
	}

	/**
	 * An entry with no '=' compares as that name with an empty value. Keys and values compare with
	 * String.compareTo, so ordering is by UTF-16 code unit and uppercase sorts before lowercase.
	 * Example: "b=1", "a=2", "a=1" ends as "a=1", "a=2", "b=1".
	 */
	private void sortParameters(Vector vec)
	{
String a;
String keyA;
String valA;
String b;
String keyB;
String valB;
int idxA;
int idxB;
int count = vec.size();
// bubble sort of "name=value" entries by name, then by value
for(int i = 0; i < count; i++)
{
	for(int j = count - 1; j > i; j--)
	{
		a = (String) vec.get(j - 1);
		b = (String) vec.get(j);
		idxA = a.indexOf('=');
		if(idxA != -1)
		{
			keyA = a.substring(0, idxA);
			valA = a.substring(idxA + 1);
		}
		else
		{
			keyA = a;
			valA = OAuthClient.EMPTY;
		}
		idxB = b.indexOf('=');
		if(idxB != -1)
		{
			keyB = b.substring(0, idxB);
			valB = b.substring(idxB + 1);
		}
		else
		{
			keyB = b;
			valB = OAuthClient.EMPTY;
		}
		if(idxA == -1)
			vec.setElementAt(a + "=", j - 1);
		if(idxB == -1)
			vec.setElementAt(b + "=", j);
		boolean greater;
		if(!keyA.equals(keyB))
		{
			greater = keyA.compareTo(keyB) > 0;
			if(greater)
			{
				vec.setElementAt(b, j - 1);
				vec.setElementAt(a, j);
			}
		}
		else
		{
			greater = valA.compareTo(valB) > 0;
			if(greater)
			{
				vec.setElementAt(b, j - 1);
				vec.setElementAt(a, j);
			}
		}
	}
}
	}

	/**
	 * Appends each piece from StringUtil2.split to targetList without clearing it first; a null
	 * result adds nothing.
	 */
	private void splitIntoList(String list, String separators, Vector targetList)
	{
String[] tmpList = StringUtil2.split(list, separators);
if(tmpList != null)
	for(int i = 0; i < tmpList.length; i++)
		targetList.add(tmpList[i]);
	}

	private String buildSignatureBaseString(String method, String url)
			throws DatabaseException
	{
StringBuffer sb = new StringBuffer();
sb.append(method.toUpperCase());
sb.append('&');
String token;
Vector tmpParams;
int idx;
int i;
OAuthParameter p;
int idxExtra = url.indexOf("://");
if(idxExtra < 0)
{
	url = "http://" + url;
	idxExtra = 4;
}
String scheme = url.substring(0, idxExtra + 3).toLowerCase();
// Only http and https pass; for example, an ftp URL throws.
if(!scheme.equals("http://") && !scheme.equals("https://"))
	throw OAuthMessages.createException("OAuthException", "Invalid URL.", new Object[0]);
sb.append(OAuthClient.encodeParam(scheme, this.oauthVersion));
token = url.substring(idxExtra + 3);
idxExtra = token.indexOf('/');
if(idxExtra < 0)
	idxExtra = token.indexOf('?');
if(idxExtra < 0)
	idxExtra = token.length();
url = token.substring(0, idxExtra).toLowerCase();
if(url.length() <= 0)
	throw OAuthMessages.createException("OAuthException", "Invalid URL.", new Object[0]);
token = (idxExtra < token.length() ? token.substring(idxExtra) : OAuthClient.EMPTY);
idx = url.indexOf(':');
// drop the port when it is the scheme's default
if(idx > 0 && ((scheme.equals("http://") && url.substring(idx + 1).equals("80")) || (scheme.equals("https://") && url.substring(idx + 1).equals("443"))))
	url = url.substring(0, idx);
sb.append(OAuthClient.encodeParam(url, this.oauthVersion));
String extraArgs = OAuthClient.EMPTY;
// The path is encoded as it is. Anything after '?' is moved to extraArgs so it joins the sorted
// parameter list instead.
if(token.length() > 0)
{
	idx = token.indexOf('?');
	if(idx < 0)
		sb.append(OAuthClient.encodeParam(token, this.oauthVersion));
	else
	{
		sb.append(OAuthClient.encodeParam(token.substring(0, idx), this.oauthVersion));
		extraArgs = token.substring(idx + 1);
	}
}
sb.append('&');
Vector queryParams = new Vector();
for(i = 0; i < this.parameters.size(); i++)
{
	p = (OAuthParameter) this.parameters.get(i);
	// Only encoded parameters take part, and realm and oauth_signature are always left out of the
	// signature. Parameters parsed from responses are not encoded, so they are skipped.
	if(p.isEncoded() && !p.getName().equals("realm") && !p.getName().equals("oauth_signature"))
		queryParams.add(OAuthClient.encodeParam(p.getName(), this.oauthVersion) + "=" + OAuthClient.encodeParam(p.getValue(), this.oauthVersion));
}
// A post body of type application/x-www-form-urlencoded adds its fields to the query fields,
// joined with '&'. Bodies of any other content type stay out of the signature.
if(!StringUtil2.isEmpty(this.postBody) && !StringUtil2.isEmpty(this.postContentType) && this.postContentType.toLowerCase().equals("application/x-www-form-urlencoded"))
{
	if(extraArgs.length() > 0)
		extraArgs = extraArgs + "&";
	extraArgs = extraArgs + this.postBody;
}
// Each field splits on '=' into name and value, and a field with no value becomes "name=". These
// fields are not encoded again, so they are taken as already encoded.
if(extraArgs.length() > 0)
{
	tmpParams = new Vector();
	this.splitIntoList(extraArgs, "&", tmpParams);
	Vector entry = new Vector();
	for(i = 0; i < tmpParams.size(); i++)
	{
		entry.clear();
		this.splitIntoList((String) tmpParams.get(i), "=", entry);
		if(entry.size() >= 1)
			queryParams.add((String) entry.get(0) + "=" + (entry.size() < 2 ? OAuthClient.EMPTY : (String) entry.get(1)));
	}
}
// After sorting, each "+" becomes "%20" so form-encoded spaces match percent-encoding. The joined
// list is then encoded once more as a whole.
if(queryParams.size() > 0)
{
	StringBuffer qbuf = new StringBuffer();
	this.sortParameters(queryParams);
	for(i = 0; i < queryParams.size(); i++)
	{
		qbuf.append(StringUtil2.replace((String) queryParams.get(i), "+", "%20"));
		if(i != queryParams.size() - 1)
			qbuf.append('&');
	}
	sb.append(OAuthClient.encodeParam(qbuf.toString(), this.oauthVersion));
}
return sb.toString();
	}

	private String buildAuthorizationHeader(String method, String url, int placement)
			throws DatabaseException
	{
// addParameter never overwrites a parameter and skips empty values. Parameters left from an
// earlier call keep their old values unless they are cleared first; only the timestamp, nonce and
// signature are set anew on each call.
this.addParameter("oauth_token", this.token);
this.addParameter("oauth_version", this.getVersion());
this.addParameter("oauth_signature_method", this.getSignatureMethodName());
this.addParameter("oauth_consumer_key", this.getClientId());
// The timestamp and nonce go through setParameter, so they replace any values from an earlier
// call.
this.setParameter("oauth_timestamp", OAuthClient.EMPTY + this.getTimestamp());
this.setParameter("oauth_nonce", StringUtil2.generateNonce());
// The token secret comes from baseUrl, where handleResponse stores oauth_token_secret. '+' is
// turned into %2B before the secret is normalized and query-escaped.
String tokenSecret = StringUtil2.normalizeUrlForSignature(this.getBaseUrl().replace("+", "%2B"));
tokenSecret = StringUtil2.escapeForQuery(tokenSecret, true);
// PLAINTEXT puts clientSecret&tokenSecret into the signature directly and builds no base string.
if(this.signatureMethod == OAuthClient.SIG_PLAINTEXT)
	this.setParameter("oauth_signature", this.getClientSecret() + "&" + tokenSecret);
else
{
	String data = this.buildSignatureBaseString(method, url);
	byte[] dataBytes = StringUtil2.toUtf8Bytes(data);
	byte[] secret;
	byte[] result;
	// Both HMAC branches key on the UTF-8 bytes of clientSecret&tokenSecret, hash the UTF-8 base
	// string and store the result as Base64. Any exception while hashing or encoding becomes an
	// OAuthException.
	if(this.signatureMethod == OAuthClient.SIG_HMAC_SHA1)
	{
		secret = StringUtil2.toUtf8Bytes(this.getClientSecret() + "&" + tokenSecret);
		try
		{
			result = HmacUtil.hmac(MessageDigest.getInstance("SHA1"),
					HmacUtil.padKey(MessageDigest.getInstance("SHA1"), secret), dataBytes);
this.setParameter("oauth_signature", StringUtil2.toBase64(result));
		}
		catch(Exception e)
		{
			throw OAuthMessages.createException("OAuthException", "Cryptographic packages not available, unable to compute HMAC.",
					new Object[0]);
		}
	}
	else if(this.signatureMethod == OAuthClient.SIG_HMAC_SHA256)
	{
		secret = StringUtil2.toUtf8Bytes(this.getClientSecret() + "&" + tokenSecret);
		try
		{
			result = HmacUtil.hmac(MessageDigest.getInstance("SHA-256"),
					HmacUtil.padKey(MessageDigest.getInstance("SHA-256"), secret), dataBytes);
			this.setParameter("oauth_signature", StringUtil2.toBase64(result));
		}
		catch(Exception e)
		{
			throw OAuthMessages.createException("OAuthException", "Cryptographic packages not available, unable to compute HMAC.",
					new Object[0]);
		}
	}

	else if(this.signatureMethod == OAuthClient.SIG_RSA_SHA1)
	{
		// RSA signing runs only when no signature bytes are set. Bytes set through
		// setSignatureBytes are reused as they are.
		byte[] sigBytes = this.getSignatureBytes();
		// The keystore signer gets the base string, rebuilt through getSignatureBaseString. The
		// signed bytes are not written back to signatureBytes, so each call signs again.
		if(sigBytes == null)
		{
			RsaCryptoFacade ks = new RsaCryptoFacade();
			ks.setBaseString(this.getSignatureBaseString(method, url));
			ks.setFlags(0);
			ks.init();
			ks.setKeystorePath(this.getKeystorePath());
			ks.setStoreTypeName(this.getKeystorePassword());
			ks.setKeyAlias(this.getKeyAlias());
			ks.setKeyPassword(StringUtil2.orDefault(this.getKeyPassword(), "*"));
			ks.sign();
			sigBytes = ks.getSignatureData();
		}
		try
		{
			this.setParameter("oauth_signature", StringUtil2.toBase64(sigBytes));
		}
		catch(Exception e)
		{
throw OAuthMessages.createException("OAuthException", "Unable to set the oauth signature.", new Object[0]);
		}
	}
}
// Header form gives OAuth name="value",... and URL form gives name=value&...; the trailing ',' or
// '&' is cut off. Only encoded parameters appear, with encoded values and names as stored.
// Example: oauth_nonce n1 and oauth_version 1.0 in URL form give
// "oauth_nonce=n1&oauth_version=1.0".
StringBuffer output = new StringBuffer();
String vMid = "=\"";
String vEnd = "\",";
if(placement == OAuthClient.PLACEMENT_HEADER)
	output.append("OAuth ");
else if(placement == OAuthClient.PLACEMENT_URL)
{
	vMid = "=";
	vEnd = "&";
}
for(int i = 0; i < this.parameters.size(); i++)
{
	OAuthParameter p = (OAuthParameter) this.parameters.get(i);
	if(p.isEncoded())
	{
		output.append(p.getName());
		output.append(vMid);
		output.append(OAuthClient.encodeParam(p.getValue(), this.oauthVersion));
		output.append(vEnd);
	}
}
return output.substring(0, output.length() - 1);
	}

	/**
	 * Posts through ByteChunkHandler and passes the payload to handleResponse. A DatabaseException
	 * from signing or sending is held back rather than thrown, so an error body from the server
	 * can still be parsed and reported.
	 */
	private void sendRequest(String url, HttpRequest2 hreq, RequestContext request)
			throws DatabaseException
	{
DatabaseException ohe = null;
String payload = null;
String auth;
ByteChunkHandler handler = new ByteChunkHandler();
try
{
	// Only version 1 signs here, always as POST. Version 2 uses whatever authorization and body
	// the caller already set on hreq and request.
	if(this.oauthVersion == VERSION_1)
	{
auth = this.buildAuthorizationHeader("POST", url, OAuthClient.PLACEMENT_HEADER);
hreq.setAuthorization(auth);
	}
	hreq.setUrl(url);
	payload = handler.request(request, "POST");
}
catch(DatabaseException e)
{
	ohe = e;
}
finally
{
	// When no payload came back, whatever the handler buffered is read instead; either way it
	// becomes lastResponseBody.
	if(payload == null)
		payload = handler.readText();
	this.lastResponseBody = payload;
}
// auth is reused as a marker: error fields are gathered from the response only when hreq has no
// error message paths.
Vector errPaths = hreq.getErrorMessagePaths();
auth = (errPaths == null || errPaths.size() == 0) ? "done" : null;
this.handleResponse(ohe, payload, auth != null);
	}

	/**
	 * Parses a JSON, XML or form response into unencoded parameters that replace the whole list,
	 * then copies the token and token secret out. A failure with an empty body is rethrown as it
	 * is. Otherwise any failure, or an error while parsing, goes to OAuthErrorReporter together
	 * with fields taken from the body.
	 */
	private void handleResponse(DatabaseException reason, String response, boolean populateError)
			throws DatabaseException
	{
OAuthParameter p;
if(reason != null && StringUtil2.isEmpty(response))
	throw reason;
try
{
	String name;
	// Clearing drops every request parameter built for this call. The next request starts from
	// response fields only, and those are skipped when signing or posting.
	this.parameters.clear();
	response = response.trim();
	// The first non-blank character picks the parser: '{' for JSON, '<' for XML, and anything else
	// is read as name and value pairs.
	if(response.startsWith("{"))
	{
this.jsonProcessor.reset();
this.jsonProcessor.setJsonMode(true);
this.jsonProcessor.config("StringProcessingOptions=3");
this.jsonProcessor.parse(response);
this.jsonProcessor.setPath("/json");
// Each top-level JSON child is visited by extending the path from /json and then resetting it.
// Values of type NULL are skipped.
for(int i = 0; i < this.jsonProcessor.elementCount(); i++)
{
	this.jsonProcessor.setPath(this.jsonProcessor.getXPath() + "/" + this.jsonProcessor.getChildName(i));
	if(!StringUtil2.isSameText(this.jsonProcessor.getTypeName(), "NULL"))
	{
		name = this.jsonProcessor.getElementName();
		String v = this.jsonProcessor.getStringValue();
		this.parameters.add(new OAuthParameter(name, v, false));
	}
	this.jsonProcessor.setPath("/json");
}
	}
	else if(response.startsWith("<"))
	{
this.xmlProcessor.reset();
this.xmlProcessor.setAvailable(true);
this.xmlProcessor.quoteValue("StringProcessingOptions=1");
this.xmlProcessor.appendText(response);
this.xmlProcessor.setLabel("/");
for(int i = 0; i < this.xmlProcessor.getParamCount(); i++)
{
	name = this.xmlProcessor.getParamName(i);
	String v = this.xmlProcessor.getParamDefault(i);
	this.parameters.add(new OAuthParameter(name, v, false));
}
	}
	else
	{
Vector names = new Vector();
Vector values = new Vector();
StringUtil2.parseParameterPairs(response, names, values, 3);
for(int i = 0; i < names.size(); i++)
	this.parameters.add(new OAuthParameter((String) names.get(i), (String) values.get(i), false));
	}
	// Names compare in lower case. oauth_token or access_token sets the token, and
	// oauth_token_secret goes into baseUrl, which buildAuthorizationHeader then signs with. If
	// both token names appear, the later one wins.
	for(int i = 0; i < this.parameters.size(); i++)
	{
p = (OAuthParameter) this.parameters.get(i);
if(!p.isEncoded())
{
	name = p.getName().toLowerCase();
	if(name.equals("oauth_token") || name.equals("access_token"))
		this.setToken(p.getValue());
	else if(name.equals("oauth_token_secret"))
		this.setBaseUrl(p.getValue());
}
	}
}
catch(Exception e)
{
	// A parse failure becomes the reason only when the request itself succeeded; otherwise the
	// original exception is kept. Exceptions that are not DatabaseException are wrapped with a
	// description.
	if(reason == null)
	{
		if(e instanceof DatabaseException)
			reason = (DatabaseException) e;
		else
			reason = new DatabaseException("", StringUtil2.describe(e), e);
	}
}

if(reason != null)
{
	String desc = OAuthClient.EMPTY;
	String err = OAuthClient.EMPTY;
	String uri = OAuthClient.EMPTY;
	// Each field goes to the first matching group in a fixed order, so error_description lands in
	// the description, error_uri in the uri, and error or error_code in err. Several values of one
	// group are joined with spaces.
	if(populateError)
	{
		for(int i = 0; i < this.parameters.size(); i++)
		{
p = (OAuthParameter) this.parameters.get(i);
if(!p.isEncoded())
{
	String name = p.getName().toLowerCase();
	String value = p.getValue();
	if(StringUtil2.isEmpty(value))
		continue;
	if(name.contains("description") || name.contains("message"))
		desc = desc + (desc.length() == 0 ? OAuthClient.EMPTY : " ") + value;
	else if(name.contains("uri") || name.contains("url"))
		uri = uri + (uri.length() == 0 ? OAuthClient.EMPTY : " ") + value;
	else if(name.contains("error") || name.contains("code"))
		err = err + (err.length() == 0 ? OAuthClient.EMPTY : " ") + value;
}
		}
	}
	OAuthErrorReporter.report(reason, err, desc, uri);
}
	}

	/**
	 * Unlike addParameter, this replaces the value of an existing encoded parameter and adds even
	 * an empty value.
	 */
	public void setParameter(String name, String value)
	{
int idx = this.findParameterIndex(name, true);
if(idx >= 0)
	((OAuthParameter) this.parameters.get(idx)).setValue(value);
else
	this.parameters.add(new OAuthParameter(name, value));
	}

	/**
	 * Returns the SHA-256 digest as 64 lowercase hex digits, padding one-digit bytes such as 0x0a
	 * to "0a". Any failure gives an empty string.
	 */
	public static String sha256Hex(String input)
	{
try
{
	MessageDigest md = MessageDigest.getInstance("SHA-256");
	byte[] digest = md.digest(input.getBytes("UTF-8"));
	StringBuffer sb = new StringBuffer();
	for(int i = 0; i < digest.length; i++)
	{
		String hex = Integer.toHexString(digest[i] & 0xff);
		if(hex.length() == 1) sb.append('0');
		sb.append(hex);
	}
	return sb.toString();
}
catch(Exception e)
{
	return OAuthClient.EMPTY;
}
	}

	/**
	 * Version 1 only checks the credentials and adds oauth_verifier, leaving the body to postBody
	 * and the signature to sendRequest. Version 2 builds a form body from the encoded parameters
	 * plus hstbArgs, which must then be non-null.
	 */
	public void fetchAccessToken(String targetURL, String pin, String refreshToken, boolean useHash, boolean customAuth, boolean includeAuthHeader, Hashtable extraHeaders, Hashtable extraVector, Hashtable hstbArgs) throws DatabaseException
	{
// When the client was built around an HttpRequest2, hreq is that same object, so settings changed
// on it here stay for later calls.
HttpRequest2 hreq = OAuthClient.createHttpRequest(this.settings, this.httpRequestFactory);
hreq.getSensitiveUrlParams().add("client_id");
hreq.getSensitiveUrlParams().add("client_secret");
hreq.getSensitiveUrlParams().add("refresh_token");
hreq.getSensitiveUrlParams().add("code");
hreq.getSensitiveUrlParams().add(this.extraParamName);
hreq.setEncodingSensitivePostData(true);
if(!hreq.getSensitiveResponseAttributes().contains("access_token"))
	hreq.getSensitiveResponseAttributes().add("access_token");
if(!hreq.getSensitiveResponseAttributes().contains("refresh_token"))
	hreq.getSensitiveResponseAttributes().add("refresh_token");
hreq.setEncodingSensitiveAttributes(true);
RequestContext request = new RequestContext(hreq);
// customAuth sends clientId:clientSecret as HTTP Basic credentials. In the version 2 non-JWT
// branch the body then leaves out client_id and client_secret.
if(customAuth)
{
	String creds = this.clientId + ":" + this.clientSecret;
	hreq.setAuthorization("Basic " + StringUtil2.base64Encode(creds));
}
request.setSessionListener(new DefaultListener());
// A caller-set body and content type are applied first. For version 2 both are replaced by the
// form body built below.
if (!StringUtil2.isEmpty(this.postBody))
{
	request.setRequestBody(this.postBody);
	hreq.setContentType(this.postContentType);
}
if(extraHeaders != null)
{
	String key;
	Enumeration keys = extraHeaders.keys();
	while(keys.hasMoreElements())
	{
key = keys.nextElement().toString();
hreq.addHeader(key, extraHeaders.get(key).toString());
	}
}
// This check comes after the extra headers are added, so an empty URL throws only after hreq has
// been changed.
if(StringUtil2.isEmpty(targetURL))
	throw OAuthMessages.createException("OAuthException", "No access token URL specified.", new Object[0]);
if(this.oauthVersion == OAuthClient.VERSION_1)
{
	if(!StringUtil2.isEmpty(pin))
		this.addParameter("oauth_verifier", pin);
	if(StringUtil2.isEmpty(this.clientId))
		throw OAuthMessages.createException("OAuthException", "No client Id specified in ClientId property.", new Object[0]);
	if(StringUtil2.isEmpty(this.clientSecret))
		throw OAuthMessages.createException("OAuthException", "No client secret specified in ClientSecret property.", new Object[0]);
}
else if(this.oauthVersion == OAuthClient.VERSION_2)
{
	StringBuffer postData = new StringBuffer();
	// Assertion or JWT bearer mode adds the assertion under extraParamName. Client credentials go
	// in the body only when clientCredentialsInBody is set.
	if(this.assertionEnabled || this.useJwtBearer)
	{
		this.addParameter(this.extraParamName,this.assertionValue);
		if(this.clientCredentialsInBody) {
			this.addParameter("client_id", this.clientId);
			this.addParameter("client_secret", this.clientSecret);
		}
	}
	if(this.useJwtBearer)
	{
		this.addParameter("grant_type", "urn:ietf:params:oauth:grant-type:jwt-bearer");
	}
	else
	{
		// Implicit grants can't be exchanged here, and a code grant needs the code passed as pin.
		if(this.grantType == OAuthClient.GRANT_IMPLICIT)
			throw OAuthMessages.createException("OAuthException", "Invalid authorization grant type.", new Object[0]);
		if(this.grantType == OAuthClient.GRANT_CODE && StringUtil2.isEmpty(pin))
			throw OAuthMessages.createException("OAuthException", "No AuthorizationCode specified.", new Object[0]);
		if (!customAuth && includeAuthHeader)
		{
			this.addParameter("client_id", this.clientId);
			// With useHash, a hash of clientSecret|pin takes the place of client_secret; for
			// refresh, the hash over the refresh token is added further down instead. Without
			// useHash, client_secret is sent unless an assertion is enabled.
			if(useHash)
			{
if(this.grantType != OAuthClient.GRANT_REFRESH)
	this.addParameter("hash", OAuthClient.sha256Hex(this.clientSecret + "|" + pin));
			}
			else if(!this.assertionEnabled)
				this.addParameter("client_secret", this.clientSecret);
		}
		// Every grant except refresh and SAML sends pin as code, which addParameter drops when it
		// is empty. When sendRedirectUri is on and no redirect URI is set, redirect_uri falls back
		// to the out-of-band URN.
		if (this.grantType != OAuthClient.GRANT_REFRESH && this.grantType != OAuthClient.GRANT_SAML1)
		{
			this.addParameter("code", pin);
			if (this.sendRedirectUri)
			{
				if (StringUtil2.isEmpty(this.redirectUri))
					this.addParameter("redirect_uri", "urn:ietf:wg:oauth:2.0:oob");
				else
					this.addParameter("redirect_uri", this.redirectUri);
			}
			if(!StringUtil2.isEmpty(this.codeVerifier))
				this.addParameter("code_verifier", this.codeVerifier);
		}
		else if(this.grantType == OAuthClient.GRANT_REFRESH)
		{
			if(StringUtil2.isEmpty(refreshToken))
				throw OAuthMessages.createException("OAuthException", "RefreshToken is required to refresh the access token.", new Object[0]);
			this.addParameter("refresh_token", refreshToken);
			if(useHash)
this.addParameter("hash", OAuthClient.sha256Hex(this.clientSecret + "|" + refreshToken));
		}
// GRANT_WEB_SERVER sends type=web_server instead of a grant_type. For SAML the assertion comes
// from the verifier setting when there is one, otherwise from pin.
switch(this.grantType)
{
	case OAuthClient.GRANT_CODE:
this.addParameter("grant_type", "authorization_code");
break;
	case OAuthClient.GRANT_PASSWORD:
this.addParameter("grant_type", "password");
break;
	case OAuthClient.GRANT_CLIENT:
this.addParameter("grant_type", "client_credentials");
break;
	case OAuthClient.GRANT_REFRESH:
this.addParameter("grant_type","refresh_token");
break;
	case OAuthClient.GRANT_WEB_SERVER:
this.addParameter("type","web_server");
break;
	case OAuthClient.GRANT_SAML1:
	this.addParameter("grant_type","urn:ietf:params:oauth:grant-type:saml1_1-bearer");
	this.addParameter("assertion",StringUtil2.orDefault(this.settings == null ? null : this.settings.getRaw("verifier"),pin));
	break;
}
	}
	String tmpStr;
	String key2;
	Vector usedKeys = new Vector();
	// Names are encoded, then looked up in hstbArgs; a match takes the hstbArgs value unencoded
	// and marks the key as used. Example: parameter code=a with hstbArgs {code: b, scope: s} gives
	// "code=b&...&scope=s". Unused hstbArgs entries follow in Hashtable order, also unencoded.
	for(int i = 0; i < this.parameters.size(); i++)
	{
OAuthParameter p = (OAuthParameter) this.parameters.get(i);
if(p.isEncoded())
{
	key2 = OAuthClient.encodeParam(p.getName(), this.oauthVersion);
	postData.append(key2);
	postData.append('=');
	if(hstbArgs.containsKey(key2))
	{
		tmpStr = (String) hstbArgs.get(key2);
		usedKeys.add(key2);
	}
	else
		tmpStr = OAuthClient.encodeParam(p.getValue(), this.oauthVersion);
	postData.append(tmpStr);
	postData.append('&');
}
	}
	Enumeration keys2 = hstbArgs.keys();
	while(keys2.hasMoreElements())
	{
key2 = (String) keys2.nextElement();
if(!usedKeys.contains(key2))
{
	postData.append(key2);
	postData.append('=');
	postData.append(hstbArgs.get(key2));
	postData.append('&');
}
	}
	// The trailing '&' is cut off; with no fields at all, the body is empty.
	if(postData.length() > 0)
		request.setRequestBody(postData.substring(0, postData.length() - 1));
	else
		request.setRequestBody(OAuthClient.EMPTY);
	hreq.setContentType("application/x-www-form-urlencoded");
}
// Whatever the outcome, lastRequest is set and the request reset. For client credentials the
// authorization on hreq is cleared, which matters when hreq is the shared HttpRequest2.
try
{
	this.sendRequest(targetURL, hreq, request);
}
finally
{
	this.lastRequest = request.getContentType();
	if(this.grantType == OAuthClient.GRANT_CLIENT)
		hreq.setAuthorization(OAuthClient.EMPTY);
	request.reset();
}
	}

	public String signRequest(String method, String targetURL)
			throws DatabaseException
	{
	StringBuffer output = new StringBuffer();
		String auth;
if(this.tokenPlacement == OAuthClient.PLACEMENT_URL && !StringUtil2.isEmpty(targetURL))
{
	output.append(targetURL);
	output.append(targetURL.indexOf('?') < 0 ? '?' : '&');
}
if(this.oauthVersion == OAuthClient.VERSION_1)
{
	auth = this.buildAuthorizationHeader(method, targetURL, this.tokenPlacement);
	output.append(auth);
}
else if(this.oauthVersion == OAuthClient.VERSION_2)
	if(this.tokenPlacement == OAuthClient.PLACEMENT_URL)
	{
		output.append("access_token=");
		output.append(OAuthClient.encodeParam(this.token, this.oauthVersion));
	}
	else if(this.tokenPlacement == OAuthClient.PLACEMENT_HEADER)
	{
		// Header placement never adds the URL, so restarting the buffer leaves just "Bearer "
		// followed by the raw token.
		if(this.tokenType == OAuthClient.TOKEN_BEARER)
		{
			output = new StringBuffer();
			output.append("Bearer ");
			output.append(this.token);
		}
		else if(this.tokenType == OAuthClient.TOKEN_MAC)
		{
			// MAC tokens get no authorization value
		}
	}
return output.toString();
	}

	/**
	 * Needs the client id, secret and URL, then sends a POST whose only added parameter is
	 * oauth_callback, set to "oob" when no redirect URI is set. With version 1, sendRequest signs
	 * it with the current parameters.
	 */
	public void fetchRequestToken(String targetURL)
			throws DatabaseException
	{
if(StringUtil2.isEmpty(this.clientId))
	throw OAuthMessages.createException("OAuthException", "No client Id specified in ClientId property.", new Object[0]);
if(StringUtil2.isEmpty(this.clientSecret))
	throw OAuthMessages.createException("OAuthException", "No client secret specified in ClientSecret property.", new Object[0]);
if(StringUtil2.isEmpty(targetURL))
	throw OAuthMessages.createException("OAuthException", "No request token URL specified.", new Object[0]);
if(StringUtil2.isEmpty(this.redirectUri))
	this.addParameter("oauth_callback", "oob");
else
	this.addParameter("oauth_callback", this.redirectUri);
HttpRequest2 hreq = OAuthClient.createHttpRequest(this.settings, this.httpRequestFactory);
RequestContext request = new RequestContext(hreq);
request.setSessionListener(new DefaultListener());
try
{
	this.sendRequest(targetURL, hreq, request);
}
finally
{
	this.lastRequest = request.getContentType();
	request.reset();
}
	}

	/**
	 * A non-empty hstbArgs replaces all built parameters. Keys go in as given and values are
	 * encoded, and the literal value "fromresponse" under token or oauth_token is swapped for the
	 * current token. hstbArgs must be non-null.
	 */
	public String getAuthorizationUrl(String targetURL, Hashtable hstbArgs)
			throws DatabaseException
	{
if(StringUtil2.isEmpty(targetURL))
	throw OAuthMessages.createException("OAuthException", "No authorization URL specified.", new Object[0]);
StringBuffer output = new StringBuffer();
output.append(targetURL);
output.append(targetURL.indexOf('?') < 0 ? '?' : '&');
if(hstbArgs.size() > 0)
{
	Enumeration keys = hstbArgs.keys();
	Object key;
	while(keys.hasMoreElements())
	{
		key = keys.nextElement();
		String value = (String) hstbArgs.get(key);
if((key.equals("token") || key.equals("oauth_token")) && value.equals("fromresponse"))
	value = this.token;
output.append(key + "=");
output.append(OAuthClient.encodeParam(value, this.oauthVersion));
output.append('&');
	}
}
else if(this.oauthVersion == OAuthClient.VERSION_1)
{
	if(StringUtil2.isEmpty(this.token))
throw OAuthMessages.createException("OAuthException", "No token specified in Token property.", new Object[0]);
	output.append("oauth_token=");
	output.append(OAuthClient.encodeParam(this.token, this.oauthVersion));
}
else if(this.oauthVersion == OAuthClient.VERSION_2)
{
	if(StringUtil2.isEmpty(this.clientId))
throw OAuthMessages.createException("OAuthException", "No client Id specified in ClientId property.", new Object[0]);
	// Only code, implicit and web-server grants have an authorization step. Code asks for
	// response_type=code, the other two for token, and the PKCE fields are added when a challenge
	// is set.
	if(this.grantType == OAuthClient.GRANT_CODE || this.grantType == OAuthClient.GRANT_IMPLICIT || this.grantType == OAuthClient.GRANT_WEB_SERVER)
	{
		this.addParameter("client_id", this.clientId);
		this.addParameter("response_type", this.grantType == OAuthClient.GRANT_CODE ? "code" : "token");
		if(this.sendRedirectUri)
		{
			if (StringUtil2.isEmpty(this.redirectUri))
				this.addParameter("redirect_uri", "urn:ietf:wg:oauth:2.0:oob");
			else
				this.addParameter("redirect_uri", this.redirectUri);
		}
		if(!StringUtil2.isEmpty(this.codeChallenge))
		{
			this.addParameter("code_challenge",this.codeChallenge);
			this.addParameter("code_challenge_method",this.codeChallengeMethod);
		}
		// Every encoded parameter in the list is written, including any left from earlier calls.
		for(int i = 0; i < this.parameters.size(); i++)
		{
OAuthParameter p = (OAuthParameter) this.parameters.get(i);
if(p.isEncoded())
{
	output.append(OAuthClient.encodeParam(p.getName(), this.oauthVersion));
	output.append('=');
	output.append(OAuthClient.encodeParam(p.getValue(), this.oauthVersion));
	output.append('&');
}
		}
	}
	else
throw OAuthMessages.createException("OAuthException", "Invalid authorization grant type.", new Object[0]);
}
if(output.toString().endsWith("&"))
	output.setLength(output.length() - 1);
return output.toString();
	}

	/**
	 * Sends a password grant with a form body built by hand; the parameter list does not feed the
	 * body. user, password and the extra values are form-encoded, but the extra keys are not.
	 */
	public void fetchTokenByPassword(String targetURL, String user, String password, String scope, Hashtable extraVector, boolean customAuth)
			throws DatabaseException
	{
// The user and password settings are set to null before the request is built from settings.
if(this.settings != null)
{
	this.settings.setRaw("password", null);
	this.settings.setRaw("user", null);
}
HttpRequest2 hreq = OAuthClient.createHttpRequest(this.settings, this.httpRequestFactory);
hreq.getSensitiveUrlParams().add("client_id");
hreq.getSensitiveUrlParams().add("client_secret");
hreq.setEncodingSensitivePostData(true);
if(!hreq.getSensitiveResponseAttributes().contains("access_token"))
	hreq.getSensitiveResponseAttributes().add("access_token");
if(!hreq.getSensitiveResponseAttributes().contains("refresh_token"))
	hreq.getSensitiveResponseAttributes().add("refresh_token");
hreq.setEncodingSensitiveAttributes(true);
RequestContext request = new RequestContext(hreq);
StringBuilder sb = new StringBuilder();
// scope goes into extraVector, which is the caller's own table, only when the table has no
// non-empty scope. extraVector must be non-null. Example: scope "read" with an empty table appends
// "&scope=read".
boolean emptyScope = extraVector.containsKey("scope") ? StringUtil2.isEmpty((String) extraVector.get("scope")) : true;
if(!StringUtil2.isEmpty(scope) && emptyScope)
	extraVector.put("scope",scope);
sb.append("grant_type=password&username=" + StringUtil2.formEncode(user) + "&password=" + StringUtil2.formEncode(password));
// With customAuth the credentials go only into a Basic header; otherwise each non-empty one is
// appended to the body.
if(customAuth)
{
	String creds = this.clientId + ":" + this.clientSecret;
	hreq.setAuthorization("Basic " + StringUtil2.base64Encode(creds));
}
else
{
	if(!StringUtil2.isEmpty(this.clientId))
		sb.append("&client_id=").append(StringUtil2.formEncode(this.clientId));
	if(!StringUtil2.isEmpty(this.clientSecret))
		sb.append("&client_secret=").append(StringUtil2.formEncode(this.clientSecret));
}
String key;
Enumeration keys = extraVector.keys();
while(keys.hasMoreElements())
{
	key = (String) keys.nextElement();
sb.append("&" + key + "=" + StringUtil2.formEncode((String) extraVector.get(key)));
}
request.setRequestBody(sb.toString());
hreq.setContentType("application/x-www-form-urlencoded");
try
{
	this.sendRequest(targetURL, hreq, request);
}
finally
{
	this.lastRequest = request.getContentType();
	request.reset();
}
	}

	/**
	 * addParameter never overwrites a value, so clearing is needed before new values can take
	 * effect on a reused client.
	 */
	public void clearParameters()
	{
try
{
	this.parameters.clear();
}
catch(Exception e)
{
}
	}

	/**
	 * Used as the request body in fetchAccessToken and, when its content type is form-encoded, as
	 * extra fields in the signature base string.
	 */
	public void setPostBody(String postBody) throws DatabaseException
	{
		this.postBody = postBody;
	}

	public void setPostContentType(String postContentType)
	{
		this.postContentType = postContentType;
	}

	public void setClientCredentialsInBody(boolean clientCredentialsInBody)
	{
		this.clientCredentialsInBody = clientCredentialsInBody;
	}
	
	/**
	 * The assertion is posted under this name, and fetchAccessToken also marks it as a sensitive
	 * URL parameter.
	 */
	public void setExtraParamName(String name)
	{
		this.extraParamName = name;
	}

	public void setSendRedirectUri(boolean sendRedirectUri)
	{
		this.sendRedirectUri = sendRedirectUri;
	}

	/**
	 * A supplied HttpRequest2 is returned as it is, without looking at settings. Callers
	 * dereference the result at once, so one of the two must be set. A connection pool key is
	 * written when getIndex reports 0 or less.
	 */
	private static HttpRequest2 createHttpRequest(MetadataTable settings, HttpRequest2 httpRequestFactory) throws DatabaseException {
		if(httpRequestFactory != null)
			return httpRequestFactory;
		
		if(settings == null)
			return null;
		
		if(settings.getIndex("connectionpoolkey") <= 0) {

			settings.setRaw("connectionpoolkey", "OAuthOputils");
		}
		
		return new HttpRequest2(settings);
	}

	/**
	 * Every name and value this class encodes goes through here, so switching the version changes
	 * every built string.
	 */
	private static String encodeParam(String value, int version)
		throws DatabaseException
	{
		return version == OAuthClient.VERSION_1 ? StringUtil2.percentEncode(value) : StringUtil2.formEncode(value);
	}
	
	public static final int CODE_801 = 801;
	public static final int CODE_802 = 802;
	public static final int CODE_803 = 803;
	public static final int CODE_804 = 804;
	public static final int CODE_805 = 805;
	public static final int CODE_806 = 806;
	public static final int CODE_807 = 807;
	public static final int CODE_808 = 808;
	public static final int CODE_809 = 809;
	public static final int CODE_810 = 810;
	public static final int CODE_811 = 811;
	public static final int CODE_812 = 812;
	private static final String EMPTY = "";
	private static final int VERSION_1 = 1;
	private static final int VERSION_2 = 2;
	private static final int SIG_HMAC_SHA1 = 0;
	private static final int SIG_RSA_SHA1 = 1;
	private static final int SIG_PLAINTEXT = 2;
	private static final int SIG_HMAC_SHA256 = 3;
	private static final int PLACEMENT_HEADER = 0;
	private static final int PLACEMENT_URL = 1;
	private static final int GRANT_CODE = 0;
	private static final int GRANT_PASSWORD = 1;
	private static final int GRANT_IMPLICIT = 2;
	private static final int GRANT_CLIENT = 3;
	private static final int GRANT_REFRESH = 4;
	private static final int GRANT_WEB_SERVER = 5;
	private static final int GRANT_SAML1 = 6;
	private static final int TOKEN_BEARER = 0;
	private static final int TOKEN_MAC = 1;
	private String redirectUri;
	private String clientId;
	private String clientSecret;
	/**
	 * Holds encoded request parameters and unencoded response fields together; the signing and URL
	 * builders read only the encoded ones.
	 */
	private Vector parameters = new Vector();
	private int signatureMethod;
	private String token;
	/**
	 * Holds the token secret: handleResponse writes oauth_token_secret here, and
	 * buildAuthorizationHeader signs with it.
	 */
	private String baseUrl;
	private int oauthVersion;
	private int tokenPlacement;
	private int grantType;
	private String codeChallenge;
	private String codeVerifier;
	/**
	 * Set to S256 only at construction; reset does not restore it.
	 */
	private String codeChallengeMethod = "S256";
	private TextResponse jsonProcessor;
	private ConnectionPropertiesWrapper xmlProcessor;
	private int tokenType;
	private boolean clientCredentialsInBody;
	private String extraParamName;
	private boolean sendRedirectUri;
	private String realm;
	private byte[] signatureBytes;
	private String keystorePath;
	private String keystorePassword;
	private String keyAlias;
	private String keyPassword;
	/**
	 * Null when the client was built from an HttpRequest2 or from a null context.
	 */
	private MetadataTable settings;
	private String postBody;
	private String postContentType;
	private String lastResponseBody;
	private String lastRequest;
	/**
	 * When set, every request goes through this one object.
	 */
	private HttpRequest2 httpRequestFactory;
	private boolean useJwtBearer;
	private boolean assertionEnabled;
	private String assertionValue;
}
