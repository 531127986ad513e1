package WelveVex;

/**
 * Stand-in for the Azure AD sign-in (the AzureAD OAuth provider): a sign-in service, which is not
 * rebuilt here. It signs no session in and makes no network call: like the stand-in it extends, it
 * is never enabled and has no client, endpoints or token requests. Its sign-in parameters are the
 * values of the store's current item, so OAuthAuthenticator2 runs up to its token request, which
 * hands on a token the user supplied (OAuthAccessToken) or asks for one.
 */
public class AzureAdAuthProvider extends CredentialsProvider {

    @Override
    public String getName() {
        return "AzureAD";
    }

    @Override
    public MetadataTable createParams(RecordStore store) {
        return store.getSnapshot();
    }

    @Override
    public MetadataTable createTable(RecordStore store) {
        return store.getSnapshot();
    }
}
