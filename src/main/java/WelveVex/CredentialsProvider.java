package WelveVex;

/**
 * Stand-in for the AWS role sign-in (the AwsIAMRoles and AwsEC2Roles schemes): a sign-in service,
 * which is not rebuilt here. It signs no session in and makes no network call: it is never enabled,
 * has no client, endpoints or token requests, and gives no sign-in parameters, so AwsEc2RolesAuth
 * hands every call straight on to the connection it wraps.
 */
public class CredentialsProvider implements OAuthProvider {

    @Override
    public boolean isEnabled(SessionContext session) {
        return false;
    }

    @Override
    public String getName() {
        return "AwsRoles";
    }

    @Override
    public String getProviderType() {
        return null;
    }

    @Override
    public String getClientId() {
        return null;
    }

    @Override
    public String getClientSecret() {
        return null;
    }

    @Override
    public String getAuthorizeUrl() {
        return null;
    }

    @Override
    public String getTokenUrl() {
        return null;
    }

    @Override
    public Visitable2 getTokenRequest() {
        return null;
    }

    @Override
    public Visitable2 getRefreshRequest() {
        return null;
    }

    @Override
    public MetadataTable createParams(RecordStore store) {
        return null;
    }

    @Override
    public MetadataTable createTable(RecordStore store) {
        return null;
    }
}
