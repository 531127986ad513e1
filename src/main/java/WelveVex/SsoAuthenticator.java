package WelveVex;

/**
 * A single sign-on login that gives back the assertion (or token) of the identity provider.
 */
public interface SsoAuthenticator
{
	String authenticate(RecordStore context) throws DatabaseException;
}
