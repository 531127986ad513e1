/*
 * Obtains a SAML assertion from OneLogin for single sign-on through two HTTP POSTs that share one
 * request object. The constructor reads subdomain, app id, user credentials, API client
 * credentials and region from the SSO properties, builds both API URLs, and fails at once when
 * subdomain or app id is blank. authenticate first exchanges the client credentials for an OAuth
 * access token. It then posts the user's credentials with that token as bearer and returns the
 * data node of the reply.
 */
package WelveVex;

import java.util.Hashtable;

/**
 * One Login Authentication
 */
public class OneLoginAuth implements SsoAuthenticator {
    private final String subdomain;
    private final String username;
    private final String password;
    private final String appId;

    // api credentials and urls
    private final String clientId;
    private final String clientSecret;
    private final String samlUrl;
    private final String tokenUrl;

    private final CDataConnection connection;

    public OneLoginAuth(CDataConnection connection) throws DatabaseException {
        this.connection = connection;

        // load and validate connection config
        CaseInsensitiveHashtable ssoProperties = SsoSettings.loadSsoProperties(connection);
        this.subdomain = ssoProperties.getIgnoreCase("Subdomain");
        if (StringUtil2.isBlank(this.subdomain))
            throw new DatabaseException("[OneLogin]", "Subdomain is not specified inside SSOProperties connection property.");

        this.appId = ssoProperties.getIgnoreCase("AppId");
        if (StringUtil2.isBlank(this.appId))
            throw new DatabaseException("[OneLogin]", "AppId is not specified inside SSOProperties connection property.");

        this.username = SsoSettings.resolveUserName(connection, ssoProperties);
        this.password = SsoSettings.resolvePassword(connection, ssoProperties);

        // Values in the SSO properties win, and the connection's own OAuth client properties are
        // the fallback.
        this.clientId = StringUtil2.defaultIfNull(ssoProperties.getIgnoreCase("oauthclientid"), connection.getProperty("oauthclientid"));
        this.clientSecret = StringUtil2.defaultIfNull(ssoProperties.getIgnoreCase("oauthclientsecret"), connection.getProperty("oauthclientsecret"));

        // A missing region becomes an empty string first, so toLowerCase is never called on null.
        String region = StringUtil2.defaultIfNull(ssoProperties.getIgnoreCase("Region"), "").toLowerCase();
        this.samlUrl = StringUtil2.formatTemplate("https://api.{0}.onelogin.com/api/2/saml_assertion", region);
        this.tokenUrl = StringUtil2.formatTemplate("https://api.{0}.onelogin.com/auth/oauth2/v2/token", region);
    }

    /** {@inheritDoc} */
    @Override
    public String authenticate(RecordStore provider) throws DatabaseException {
        // Each call resets the URL, content type, accept and authorization on the shared request,
        // so the token call must come first to supply the bearer value for the second.
        HttpRequest2 authRequest = createRequest();
        String oauthToken = requestOAuthToken(authRequest);

        return requestSamlToken(authRequest, oauthToken);
    }

    /*
        Creates preconfigured http request
     */
    private HttpRequest2 createRequest() throws DatabaseException {
        HttpRequest2 authRequest = Converters.toHttpRequest(this.connection);

        // hiding sensitive values from output and error messages
        authRequest.getSensitiveResponseAttributes().addAll(StringUtil2.asList("access_token", "refresh_token"));
        authRequest.setEncodingSensitivePostData(true);
        authRequest.setEncodingSensitiveAttributes(true);

        // providing error message path for extraction
        Hashtable options = new Hashtable();
        // Two candidate paths each let the error text and code be pulled from either reply shape.
        options.put("errormessagepath", new String[] { "/json/message",  "/json/status/message" });
        options.put("errorcodepath", new String[] { "/json/statusCode", "/json/status/code" });
        authRequest.applyOptionsMap(options);

        return authRequest;
    }

    /*
        Retrieves SAML token
     */
    private String requestSamlToken(HttpRequest2 request, String accessToken) throws DatabaseException {
        request.setUrl(this.samlUrl);
        request.setContentType("application/json");
        request.setAccept("application/json");
        request.setAuthorization("bearer:" + accessToken);

        RequestContext requestContext = new RequestContext(request);
        try {
            // creating json body
            JsonWriter jw = new JsonWriter();
            // Null credential fields are left out of the body rather than sent as null.
            jw.setIncludeNulls(false);
            jw.addField("/json/username_or_email", username, JsonNode2.STRING_TYPE);
            jw.addField("/json/password", password, JsonNode2.STRING_TYPE);
            jw.addField("/json/app_id", appId, JsonNode2.STRING_TYPE);
            jw.addField("/json/subdomain", subdomain, JsonNode2.STRING_TYPE);
            String body = jw.toString();
            requestContext.setRequestBody(body);

            ByteChunkHandler client = new ByteChunkHandler();
            String data = client.post(requestContext);

            // parsing data node from json
            JsonDocument doc = new JsonDocument();
            doc.setStrict(true);
            doc.setInput(data);
            doc.parse();
            // Only the data node of the reply is read as the assertion.
            doc.setXPath("/json/data");
            String result = doc.getCurrentText();

            return StringUtil2.unwrapQuotes(result, true);
        } finally {
            // The context is reset even when the post or parsing throws.
            requestContext.reset();
        }
    }

    /*
        Retrieves oauth access token
     */
    private String requestOAuthToken(HttpRequest2 request) throws DatabaseException {
        // OAuth authentication
        request.setAuthorization("Basic: " + StringUtil2.base64Encode(this.clientId + ":" + this.clientSecret)); // authorization header for access token
        request.setContentType("application/json");
        request.setAccept("application/json");
        request.setUrl(this.tokenUrl);

        // filling request data for oauth get token
        RequestContext requestContext = new RequestContext(request);
        try {
            // This is a fixed client-credentials grant; the client id and secret travel only in
            // the authorization header.
            requestContext.setRequestBody("{\"grant_type\":\"client_credentials\"}");
    
            ByteChunkHandler client = new ByteChunkHandler();
            String data = client.post(requestContext);

            JsonDocument doc = new JsonDocument();
            doc.setStrict(true);
            doc.setInput(data);
            doc.parse();
            // The token is read from the access_token field of the reply.
            doc.setXPath("/json/access_token");

            String result = doc.getCurrentText();

            return StringUtil2.unwrapQuotes(result, true);
        } finally {
            requestContext.reset();
        }
    }
}
