package WelveVex;

/**
 * The listener of an HTTP session (the BaseListener events) and of the SFTP component
 * (SessionFacade): Connected (onText), ConnectionStatus (onInt), DirList (onColumn), Disconnected
 * (onString), EndTransfer (onPair), Error (onTriple), Log (onOptional), SSHCustomAuth (onStrings),
 * SSHKeyboardInteractive (onRecord), SSHServerAuthentication (onBytes), SSHStatus (onMessage),
 * StartTransfer (onBinary) and Transfer (onData). A listener overrides the events it takes; the
 * others are dropped. Array arguments are outputs: setting their first element answers the event.
 */
public interface SessionListener extends BaseListener {

    /** The connection is made: a status code and its description. */
    default void onText(int statusCode, String description) {
    }

    /** A step of the connection: what happened, a code and a description. */
    default void onInt(String connectionEvent, int statusCode, String description) {
    }

    /** One entry of a directory listing: its line, name, whether a directory, size, time and whether a link. */
    default void onColumn(String dirEntry, String fileName, boolean isDir, long fileSize, String fileTime, boolean isSymlink) {
    }

    default void onString(int statusCode, String description) {
    }

    /** A transfer ended: direction (0 upload, 1 download), local file and remote file. */
    default void onPair(int direction, String localFile, String remoteFile) {
    }

    /** An error of an operation: code, description, local file and remote file. */
    default void onTriple(int errorCode, String description, String localFile, String remoteFile) {
    }

    default void onOptional(int logLevel, String message, String logType) {
    }

    default void onStrings(String[] packet) {
    }

    default void onRecord(String name, String instructions, String prompt, String[] response, boolean echoResponse) {
    }

    /** The server's host key; accept[0] says whether it is accepted. */
    default void onBytes(byte[] hostKey, String fingerprint, String keyAlgorithm, String certSubject, String certIssuer, String status, boolean[] accept) {
    }

    /** A transfer starts: direction (0 upload, 1 download), local file and remote file. */
    default void onBinary(int direction, String localFile, String remoteFile) {
    }

    /** Part of a transfer: bytes so far, percent done and the data; cancel[0] stops it. */
    default void onData(int direction, String localFile, String remoteFile, long bytesTransferred, int percentDone, byte[] text, boolean[] cancel) {
    }
}
