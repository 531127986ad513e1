/*
 * Runs a SAML bearer authentication against the store, writes the access token, refresh token and
 * expiry into the current record, then flushes the store.
 */
package WelveVex;

public class OAuthTokenWriter
	implements Visitable2
{

	private final boolean fixedExpiry;

	public OAuthTokenWriter(boolean fixedExpiry)
	{
		this.fixedExpiry = fixedExpiry;
	}

	@Override
	public void accept(RecordStore store)
		throws DatabaseException
	{
		SamlBearerAuthenticator auth = new SamlBearerAuthenticator();
		String token = auth.authenticate(store);
		store.getCurrent().setRaw("oauthaccesstoken", token);
		store.getCurrent().setRaw("oauthrefreshtoken", auth.getRefreshToken());
		String expiresIn = auth.getExpiresIn();
		// With fixedExpiry the reported expiry is replaced by 300.
		if (fixedExpiry)
		{
			expiresIn = "300";
		}
		store.getCurrent().setRaw("expiresin", expiresIn);
		store.flush();
	}

	@Override
	public String describe()
	{
		return null;
	}

}
