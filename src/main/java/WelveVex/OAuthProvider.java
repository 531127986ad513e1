package WelveVex;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.Enumeration;

/**
 * A sign-in scheme that OAuthConnection runs before it hands calls on: whether it applies to a
 * session, its client and endpoints, the requests that fetch and refresh the token, and the
 * settings tables the authenticators fill.
 */
public interface OAuthProvider {

    /**
     * Whether the scheme signs the given session in.
     */
    boolean isEnabled(SessionContext session);

    String getName();

    /**
     * The OAuth type the authenticators pass on, such as the resource of a managed identity.
     */
    String getProviderType();

    String getClientId();

    String getClientSecret();

    String getAuthorizeUrl();

    String getTokenUrl();

    /**
     * The request that fetches a new token, or null.
     */
    Visitable2 getTokenRequest();

    /**
     * The request that refreshes the token, or null when the scheme cannot refresh.
     */
    Visitable2 getRefreshRequest();

    /**
     * The OAuth parameters of a sign-in, read from the given store.
     */
    MetadataTable createParams(RecordStore store) throws DatabaseException;

    /**
     * The settings table of a sign-in request, read from the given store.
     */
    MetadataTable createTable(RecordStore store) throws DatabaseException;

    /**
     * The x5t value of the JWT certificate that the connection names (OAuthJWTCert, of type
     * OAuthJWTCertType, opened with OAuthJWTCertPassword, chosen by OAuthJWTCertSubject): the
     * base64url text of the SHA-1 digest of the certificate's encoding.
     */
    static String buildCertThumbprint(ConnectionProperties connection) throws DatabaseException {
        String path = connection.getProperty("oauthjwtcert");
        String type = connection.getProperty("oauthjwtcerttype");
        String password = connection.getProperty("oauthjwtcertpassword");
        String subject = connection.getProperty("oauthjwtcertsubject");
        if (StringUtils2.isNullOrEmpty(path)) {
            throw new DatabaseException("OAuthException", "The OAuthJWTCert property must be set to sign in with a JWT certificate.");
        }
        try {
            Certificate certificate = null;
            String upper = type == null ? "" : type.toUpperCase();
            if (upper.contains("PFX") || upper.contains("PKCS12") || upper.contains("P12") || upper.contains("JKS")) {
                KeyStore store = KeyStore.getInstance(upper.contains("JKS") ? "JKS" : "PKCS12");
                try (InputStream in = new FileInputStream(path)) {
                    store.load(in, password == null ? new char[0] : password.toCharArray());
                }
                for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements() && certificate == null;) {
                    String alias = aliases.nextElement();
                    Certificate candidate = store.getCertificate(alias);
                    boolean any = StringUtils2.isNullOrEmpty(subject) || "*".equals(subject);
                    if (candidate != null && (any || candidate.toString().contains(subject) || alias.equalsIgnoreCase(subject))) {
                        certificate = candidate;
                    }
                }
            } else {
                try (InputStream in = new FileInputStream(path)) {
                    certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
                }
            }
            if (certificate == null) {
                throw new DatabaseException("OAuthException", "No certificate matching the subject '" + subject + "' was found in " + path + ".");
            }
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded());
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (DatabaseException e) {
            throw e;
        } catch (Exception e) {
            throw new DatabaseException("OAuthException", "Could not read the JWT certificate " + path + ": " + e.getMessage(), e);
        }
    }
}
