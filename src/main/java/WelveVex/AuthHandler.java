/*
 * Builds an OAuth request from a provider's name and table and runs it against the given record
 * store; accept does nothing and describe returns an empty string.
 */
package WelveVex;

public class AuthHandler implements Visitable2 {
	public void handleRequest(final RecordStore context2, final OAuthProvider oAuthProvider) throws DatabaseException {
		final MetadataTable table = oAuthProvider.createTable(context2);
		final OAuthRequest request = new OAuthRequest(oAuthProvider.getName(), table);
		final ConnectionProperties connectionProperties = (ConnectionProperties)context2.getObjectValue("connection");
		// Client id and secret are attached unless the connection's OAuthGrantType property equals
		// CLIENT; an empty or any other value attaches them. The cast expects ConnectionProperties
		// stored under "connection".
		if (StringUtils2.isEmpty(connectionProperties.getProperty("OAuthGrantType")) || !StringUtils2.equalsSafe(connectionProperties.getProperty("OAuthGrantType"), "CLIENT")) {
			request.clientId = oAuthProvider.getClientId();
			request.clientSecret = oAuthProvider.getClientSecret();
		}
		request.process(context2, table);
	}

	@Override
	public void accept(final RecordStore context2) throws DatabaseException {
	}

	@Override
	public String describe() {
		return "";
	}
}
