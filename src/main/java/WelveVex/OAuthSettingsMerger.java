/*
 * Fills connection-level OAuth settings into a per-use settings table, and merges extra request
 * parameters. inheritConnectionSettings reads the "_connection" feed from the language service
 * found in context. Apart from a few forced or derived keys, it copies a value only where settings
 * has none. mergeOAuthParams then combines the OAuthParam: entries in settings with the defaults
 * held by an OAuthSettings2 and stores the result back through setParams.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.Hashtable;

public class OAuthSettingsMerger {

    
	/**
	 * context must hold a ServiceCallbacks under "language.service". Otherwise the cast throws
	 * ClassCastException, or, if getObject returns null, the getFeed call throws
	 * NullPointerException.
	 */
	public static void inheritConnectionSettings(RecordStore context, 
            MetadataTable settings) throws DatabaseException {
        ServiceCallbacks languageService = (ServiceCallbacks) context.getObject("language.service");
        MetadataTable connectionSettings = languageService.getFeed("_connection");
        // When there is no "_connection" feed, settings is left untouched.
        if (connectionSettings != null) {
            // This is the one value that overwrites whatever settings already holds.
            settings.setRaw("connectionobject", connectionSettings.getRaw("connectionobject"));

            // A value already in settings always wins, a non-empty connection value fills a blank,
            // and if both are blank the value becomes "1.0". For example, a blank setting with
            // connection "2.0" gives "2.0", while an existing "1.0a" is kept.
            if (StringUtils2.isEmpty(settings.getRaw("OAuthVersion")) && 
                    !StringUtils2.isEmpty(connectionSettings.getRaw("OAuthVersion")))
                settings.setRaw("OAuthVersion", connectionSettings.getRaw("OAuthVersion"));
            else if (StringUtils2.isEmpty(settings.getRaw("OAuthVersion")))
                settings.setRaw("OAuthVersion", "1.0");


            // This block and those down to PKCEVerifier all follow one rule: a blank key in
            // settings takes the non-empty connection value stored under the same name.
            if (StringUtils2.isEmpty(settings.getRaw("OAuthAccessToken")) && 
                    !StringUtils2.isEmpty(connectionSettings.getRaw("OAuthAccessToken")))
                settings.setRaw("OAuthAccessToken", connectionSettings.getRaw("OAuthAccessToken"));

            if (StringUtils2.isEmpty(settings.getRaw("OAuthRefreshToken")) && 
                    !StringUtils2.isEmpty(connectionSettings.getRaw("OAuthRefreshToken")))
                settings.setRaw("OAuthRefreshToken", connectionSettings.getRaw("OAuthRefreshToken"));

            if (StringUtils2.isEmpty(settings.getRaw("OAuthAccessTokenSecret")) && 
                    !StringUtils2.isEmpty(connectionSettings.getRaw("OAuthAccessTokenSecret")))
                settings.setRaw("OAuthAccessTokenSecret", connectionSettings.getRaw("OAuthAccessTokenSecret"));

            if (StringUtils2.isEmpty(settings.getRaw("OAuthClientId")) && 
                    !StringUtils2.isEmpty(connectionSettings.getRaw("OAuthClientId")))
                settings.setRaw("OAuthClientId", connectionSettings.getRaw("OAuthClientId"));

            if (StringUtils2.isEmpty(settings.getRaw("OAuthClientSecret")) && 
                    !StringUtils2.isEmpty(connectionSettings.getRaw("OAuthClientSecret")))
                settings.setRaw("OAuthClientSecret", connectionSettings.getRaw("OAuthClientSecret"));

            if (StringUtils2.isEmpty(settings.getRaw("CallbackUrl")) && 
                    !StringUtils2.isEmpty(connectionSettings.getRaw("CallbackUrl")))
                settings.setRaw("CallbackUrl", connectionSettings.getRaw("CallbackUrl"));

            // The names differ here: the connection's OAuthIncludeCallbackURL goes into the
            // settings key IncludeCallbackURL.
            if (StringUtils2.isEmpty(settings.getRaw("IncludeCallbackURL")) && 
                    !StringUtils2.isEmpty(connectionSettings.getRaw("OAuthIncludeCallbackURL")))
                settings.setRaw("IncludeCallbackURL", connectionSettings.getRaw("OAuthIncludeCallbackURL"));

            if (StringUtils2.isEmpty(settings.getRaw("OAuthAuthorizationUrl")) && 
                    !StringUtils2.isEmpty(connectionSettings.getRaw("OAuthAuthorizationUrl")))
                settings.setRaw("OAuthAuthorizationUrl", connectionSettings.getRaw("OAuthAuthorizationUrl"));

            if (StringUtils2.isEmpty(settings.getRaw("OAuthAccessTokenUrl")) && 
                    !StringUtils2.isEmpty(connectionSettings.getRaw("OAuthAccessTokenUrl")))
                settings.setRaw("OAuthAccessTokenUrl", connectionSettings.getRaw("OAuthAccessTokenUrl"));

            if (StringUtils2.isEmpty(settings.getRaw("OAuthRefreshTokenUrl")) && 
                    !StringUtils2.isEmpty(connectionSettings.getRaw("OAuthRefreshTokenUrl")))
                settings.setRaw("OAuthRefreshTokenUrl", connectionSettings.getRaw("OAuthRefreshTokenUrl"));

            if (StringUtils2.isEmpty(settings.getRaw("OAuthRequestTokenUrl")) && 
                    !StringUtils2.isEmpty(connectionSettings.getRaw("OAuthRequestTokenUrl")))
                settings.setRaw("OAuthRequestTokenUrl", connectionSettings.getRaw("OAuthRequestTokenUrl"));

            if (StringUtils2.isEmpty(settings.getRaw("OAuthJWTAudience")) && 
                    !StringUtils2.isEmpty(connectionSettings.getRaw("OAuthJWTAudience")))
                settings.setRaw("OAuthJWTAudience", connectionSettings.getRaw("OAuthJWTAudience"));

            if (StringUtils2.isEmpty(settings.getRaw("OAuthJWTIssuer")) && 
                    !StringUtils2.isEmpty(connectionSettings.getRaw("OAuthJWTIssuer")))
                settings.setRaw("OAuthJWTIssuer", connectionSettings.getRaw("OAuthJWTIssuer"));

            if (StringUtils2.isEmpty(settings.getRaw("OAuthJWTSubject")) && 
                    !StringUtils2.isEmpty(connectionSettings.getRaw("OAuthJWTSubject")))
                settings.setRaw("OAuthJWTSubject", connectionSettings.getRaw("OAuthJWTSubject"));

            if (StringUtils2.isEmpty(settings.getRaw("OAuthJWTValidityTime")) && 
                    !StringUtils2.isEmpty(connectionSettings.getRaw("OAuthJWTValidityTime")))
                settings.setRaw("OAuthJWTValidityTime", connectionSettings.getRaw("OAuthJWTValidityTime"));

            if (StringUtils2.isEmpty(settings.getRaw("OAuthJWTCert")) && 
                    !StringUtils2.isEmpty(connectionSettings.getRaw("OAuthJWTCert")))
                settings.setRaw("OAuthJWTCert", connectionSettings.getRaw("OAuthJWTCert"));

            if (StringUtils2.isEmpty(settings.getRaw("OAuthJWTCertType")) && 
                    !StringUtils2.isEmpty(connectionSettings.getRaw("OAuthJWTCertType")))
                settings.setRaw("OAuthJWTCertType", connectionSettings.getRaw("OAuthJWTCertType"));

            if (StringUtils2.isEmpty(settings.getRaw("OAuthJWTCertPassword")) && 
                    !StringUtils2.isEmpty(connectionSettings.getRaw("OAuthJWTCertPassword")))
                settings.setRaw("OAuthJWTCertPassword", connectionSettings.getRaw("OAuthJWTCertPassword"));
            
            if (StringUtils2.isEmpty(settings.getRaw("OAuthJWTCertSubject")) && 
                    !StringUtils2.isEmpty(connectionSettings.getRaw("OAuthJWTCertSubject")))
                settings.setRaw("OAuthJWTCertSubject", connectionSettings.getRaw("OAuthJWTCertSubject"));

            if (StringUtils2.isEmpty(settings.getRaw("Scope")) && 
                    !StringUtils2.isEmpty(connectionSettings.getRaw("Scope")))
                settings.setRaw("Scope", connectionSettings.getRaw("Scope"));

            if (StringUtils2.isEmpty(settings.getRaw("PKCEVerifier")) && 
                    !StringUtils2.isEmpty(connectionSettings.getRaw("PKCEVerifier")))
                settings.setRaw("PKCEVerifier", connectionSettings.getRaw("PKCEVerifier"));

            // OAuthParams is a comma list of name=value pairs. For example,
            // "prompt=consent,access_type=offline" sets OAuthParam:prompt and
            // OAuthParam:access_type, each only when that key is still blank.
            if (!StringUtils2.isEmpty(connectionSettings.getRaw("OAuthParams"))) {
                String[] oauthParams = StringUtils2.split(connectionSettings.getRaw("OAuthParams"), ",");
                for (int oauthParamsIndex = 0; oauthParamsIndex < oauthParams.length; oauthParamsIndex++) {
                    // An entry with no '=' or with '=' as its last character is rejected. The name
                    // is the text before the first '=', so "a=b=c" gives name "a" and value "b=c".
                    if (oauthParams[oauthParamsIndex].indexOf("=") == -1 || oauthParams[oauthParamsIndex].indexOf("=") == oauthParams[oauthParamsIndex].length() - 1)
                        throw new DatabaseException("OAuthConnection", "Invalid OAuth parameter. Use the syntax paramname=value.");
                    String paramName = oauthParams[oauthParamsIndex].substring(0, oauthParams[oauthParamsIndex].indexOf("="));
                    String paramValue = oauthParams[oauthParamsIndex].substring(oauthParams[oauthParamsIndex].indexOf("=") + 1, oauthParams[oauthParamsIndex].length());
                    if ( StringUtils2.isEmpty(settings.getRaw("OAuthParam:" + paramName)))
                        settings.setRaw("OAuthParam:" + paramName, paramValue);
                }
            }

            String grantType = settings.getRaw("GrantType");
            String authScheme = connectionSettings.getRaw("AuthScheme");
            // UsePKCE is set to "true" for the two PKCE schemes, whatever UsePKCE held before.
            if(StringUtils2.contains(new String[]{"AzureADPKCE", "OAuthPKCE"}, authScheme))
            	settings.setRaw("UsePKCE", "true");
            // The grant type is derived only when settings has none: OAuthClient gives CLIENT,
            // OAuthPassword gives PASSWORD, and otherwise OAuthGrantType is used in upper case, so
            // "password" becomes "PASSWORD".
            if (StringUtils2.isEmpty(grantType)) {
                if (StringUtils2.equalsValue(authScheme, "OAuthClient"))
                    settings.setRaw("GrantType", "CLIENT");
                else if (StringUtils2.equalsValue(authScheme, "OAuthPassword"))
                    settings.setRaw("GrantType", "PASSWORD");
                else if (!StringUtils2.isEmpty(connectionSettings.getRaw("OAuthGrantType")))
                    settings.setRaw("GrantType", connectionSettings.getRaw("OAuthGrantType").toUpperCase());
            }

            // Read again because the block above may have just set it. The comparison ignores
            // case, so an explicit "password" also matches.
            grantType = settings.getRaw("GrantType");
            if (!StringUtils2.isEmpty(grantType) && grantType.equalsIgnoreCase("PASSWORD")) {
                // The connection keys are capitalised as User and Password, but they are stored in
                // settings under the lowercase keys user and password.
                if (StringUtils2.isEmpty(settings.getRaw("user")) && 
                        !StringUtils2.isEmpty(connectionSettings.getRaw("User")))
                    settings.setRaw("user", connectionSettings.getRaw("User"));
                if (StringUtils2.isEmpty(settings.getRaw("password")) && 
                        !StringUtils2.isEmpty(connectionSettings.getRaw("Password")))
                    settings.setRaw("password", connectionSettings.getRaw("Password"));
            }

            if (StringUtils2.isEmpty(settings.getRaw("otheroptions")) && 
                    !StringUtils2.isEmpty(connectionSettings.getRaw("OAuthOptions")))
                settings.setRaw("otheroptions", connectionSettings.getRaw("OAuthOptions"));

            // Runs after every specific rule above, so anything those rules set is already present
            // when StringUtils2.copyMissing sees settings.
            StringUtils2.copyMissing(settings, connectionSettings);
        }
    }

    /**
     * Entries collected from settings are kept as they are, and a default is added only for a key
     * they lack, so settings override the defaults.
     */
    public static void mergeOAuthParams(OAuthSettings2 oauthSettings, 
            MetadataTable settings) throws DatabaseException {
        Hashtable defaultParams = oauthSettings.getParams();
        Hashtable newParams = StringUtils2.collectPrefixed(
        		settings, "OAuthParam:*");

        for (Enumeration defaultParamNames = defaultParams.keys(); 
                defaultParamNames.hasMoreElements(); ) {
            // newParams is created only when needed, so when nothing is collected, there are no
            // defaults and there is no scope, setParams receives null.
            if (newParams == null) newParams = new Hashtable();

            Object nextName = defaultParamNames.nextElement();
            if (!newParams.containsKey(nextName))
                newParams.put(nextName, defaultParams.get(nextName));
        }

        // Because the defaults loop has already run, a default "scope" entry stops the plain scope
        // setting from being used. For example, a default scope of a with a setting of b keeps a.
        String scopeParam = settings.getRaw("scope");
        boolean useParam = ((newParams == null) || 
        		            (!newParams.containsKey("scope")));
        if (!StringUtils2.isEmpty(scopeParam) && useParam) {
            if (newParams == null) newParams = new Hashtable();
            newParams.put("scope", scopeParam);
        }

        oauthSettings.setParams(newParams);
    }
}
