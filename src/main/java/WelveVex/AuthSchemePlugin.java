package WelveVex;

/**
 * Supplies the interceptors of one or more auth schemes: one that signs a connection in and one
 * that refreshes its tokens.
 */
public interface AuthSchemePlugin
{
	/**
	 * The interceptor that signs a connection in.
	 */
	Visitable2 createAuthenticator();

	/**
	 * The interceptor that refreshes the tokens of a connection already signed in.
	 */
	Visitable2 createRefreshingAuthenticator();

	/**
	 * Whether the auth scheme the configuration names is one of this plugin's.
	 */
	boolean supportsScheme(ConfigSource config);
}
