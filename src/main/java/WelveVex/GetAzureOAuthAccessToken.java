/*
 * When visited, calls authenticate with the given RecordStore and a new AzureAdAuthProvider.
 */
package WelveVex;

public class GetAzureOAuthAccessToken extends OAuthAuthenticator2 implements Visitable2 {

    @Override
    public void accept(RecordStore visitor2) throws DatabaseException {
        authenticate(visitor2, new AzureAdAuthProvider());
    }
}
