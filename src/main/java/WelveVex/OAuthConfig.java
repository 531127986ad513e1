/*
 * Holds identity-provider sign-in settings and, through authenticate, obtains a SAML assertion for
 * them. The provider string picks the path. OKTA_PROVIDER and ADFS_PROVIDER run an authenticator
 * against the connection stored under "connection" in the RecordStore. AZURE_AD_PROVIDER takes a
 * token already present in the given row. The result is kept on the object and read back with
 * getSamlAssertion.
 */
package WelveVex;

public class OAuthConfig {
    private static final String AMAZON_SAML_URN = "urn:amazon:webservices";

    private static final String OKTA_PROVIDER = "OKTA";
    private static final String ADFS_PROVIDER = "ADFS";
    private static final String AZURE_AD_PROVIDER = "AzureAD";
    private String provider;
    private String url;
    private String username;
    private String password;
    private String role;
    private String region;
    private String domain;

    private String samlAssertion;

    /**
     * Defaults the provider to OKTA_PROVIDER and leaves domain null.
     */
    public OAuthConfig(String url, String username, String password, String role, String roleArn) {
        this(OKTA_PROVIDER, url, username, password, role, roleArn);
    }

    public OAuthConfig(String provider, String url, String username, String password, String role, String roleArn) {
        this(provider, url, username, password, role, roleArn, null);
    }

    /**
     * ADFS_PROVIDER setup with only url, username and domain; password, role and roleArn stay
     * null.
     */
    public OAuthConfig(String url, String username, String domain) {
        this(ADFS_PROVIDER, url, username, null, null, null, domain);
    }

    public OAuthConfig(String provider, String url, String username, String password, String role, String roleArn, String domain) {
        this.provider = provider;
        this.url = url;
        this.username = username;
        this.password = password;
        this.role = role;
        this.region = roleArn;
        this.domain = domain;
    }

    public OAuthConfig authenticate(RecordStore context, Column3 row) throws DatabaseException {
        // OKTA_PROVIDER is matched with StringUtil2.isEqual and the other two providers with
        // equalsIgnoreCase; a provider matching none leaves samlAssertion as it was.
        if (StringUtil2.isEqual(provider, OKTA_PROVIDER)) {
            OktaAuthenticator okta = new OktaAuthenticator((CDataConnection) context.getObjectValue("connection"));
            samlAssertion = okta.fetchAssertion(context);
        } else if (StringUtil2.equalsIgnoreCase(provider, ADFS_PROVIDER)) {
            AdfsAuthenticator adfs =
                    new AdfsAuthenticator(
                            (CDataConnection) context.getObjectValue("connection"),
                            AMAZON_SAML_URN);
            samlAssertion = adfs.authenticate(context);
        } else if (StringUtil2.equalsIgnoreCase(provider, AZURE_AD_PROVIDER)) {
            // Token is passed to coalesce ahead of OAuthAccessToken.
            String token = row.getValue("Token");
            String accesstoken = row.getValue("OAuthAccessToken");
            samlAssertion = StringUtil2.coalesce(token, accesstoken);
        }
        // Returns this so the assertion can be read straight from the call.
        return this;
    }

    public String getSamlAssertion() {
        return samlAssertion;
    }
}
