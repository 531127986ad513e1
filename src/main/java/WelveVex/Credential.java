package WelveVex;

/**
 * A password that an outside credential store hands in for a connection; the program that loads
 * the driver sets the provider in ConnectionFactory.credentialProvider.
 */
public interface Credential {
    /**
     * Looks up the credential for a connection's properties.
     */
    interface Provider {
        Credential getCredential(ConfigSource props) throws Exception;
    }

    // Fetches the current password from the store.
    void refresh() throws Exception;

    String getPassword();
}
