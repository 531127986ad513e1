package WelveVex;

/**
 * The events the S3 transport (S3Transport) fires at the object that created it: the buckets
 * and objects it lists, the transfers it makes, the messages, headers and data of its requests,
 * and the certificate of the server. The argument arrays (result, accept) are outputs: setting
 * their first element answers the event.
 *
 * Two events are written under two names each (onFileInfo and onFile, onSessionClosed and
 * onSessionStarted); each name forwards to the other, so an implementation writes one of them and
 * it answers for both.
 */
interface HttpTransportListener {

    /** A bucket of a bucket listing: its name, creation date, owner id and owner name. */
    void onUserAdded(String bucket, String created, String ownerId, String ownerName);

    /** An error the transport reports, by code and message. */
    void onSessionMessage(int code, String message);

    /** A setting of the transport that is to be confirmed; result[0] answers it. */
    void onSessionFlags(int code, int flags, boolean[] result);

    /** The current folder (prefix) changed. */
    void onDirectoryChanged(String path, String previousPath);

    /** A line of the transport's log: a code, its text and the command it belongs to. */
    void onCommand(int code, String text, String command);

    /** An object was deleted. */
    void onFileDeleted(String name, String path);

    /** A transfer of an object: its direction, name, path, size and details. */
    void onFileTransfer(int direction, String name, String path, long size, String created, String modified,
            String type);

    /** An object was renamed. */
    void onFileRenamed(String oldName, String newName);

    /** The progress of a transfer in the given direction. */
    void onTransferProgress(int direction, long transferred, long total, int percent);

    /** The certificate of the server; accept[0] answers whether it is trusted. */
    void onCertificateCheck(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

    /** A folder (prefix) was removed. */
    void onDirectoryRemoved(String path);

    /** The headers of a request (direction 0) or a response (any other direction) were sent. */
    void onSessionTimeout(int direction);

    /** Bytes of a request (direction 0) or a response (any other direction). */
    void onDataReceived(int direction, long position, int length, byte[] data);

    /**
     * An object of an object listing: bucket, key, last modification, size, ETag, owner id and
     * name, upload id, version id, whether it is the latest version and whether it is a delete
     * marker.
     */
    default void onFileInfo(String bucket, String object, String lastModified, long size, String etag,
            String ownerId, String ownerName, String uploadId, String versionId, boolean isLatest, boolean isDeleted) {
        onFile(bucket, object, lastModified, size, etag, ownerId, ownerName, uploadId, versionId, isLatest,
                isDeleted);
    }

    /** Same as onFileInfo. */
    default void onFile(String bucket, String object, String lastModified, long size, String etag,
            String ownerId, String ownerName, String uploadId, String versionId, boolean isLatest, boolean isDeleted) {
        onFileInfo(bucket, object, lastModified, size, etag, ownerId, ownerName, uploadId, versionId, isLatest,
                isDeleted);
    }

    /** The transport's second one-argument event of a transfer, by direction. */
    default void onSessionClosed(int direction) {
        onSessionStarted(direction);
    }

    /** Same as onSessionClosed. */
    default void onSessionStarted(int direction) {
        onSessionClosed(direction);
    }
}
