package WelveVex;

/**
 * Makes the token store of a connection. The application that hosts the driver hands one in with
 * ProviderConnection.setTokenStoreFactory; the connection then asks it for a store with its
 * TokenStoreContext setting or, without one, the externalToken:// location it was given.
 */
public interface TokenStoreFactory
{
    PropertyStore2 create(String context) throws Exception;
}
