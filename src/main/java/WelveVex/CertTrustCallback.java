/*
 * Extends RowEventHandler with one callback carrying a host's certificate details: user, port,
 * three timestamps, fingerprint, subject, key type and size.
 */
package WelveVex;

public interface CertTrustCallback
extends RowEventHandler
{
    public void handleTrustEvent(
        String host,
        String user,
        int hostPort,
        long verifiedAt,
        long expiresAt,
        long lastModifiedAt,
        String fingerprint,
        String subject,
        String keyType,
        int keySize
    );
    
}
