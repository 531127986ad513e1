package WelveVex;

/**
 * Receives the events of an SSH session: the connection's events (put*, as the session facades
 * take them) and the channel operations' events (notify*: command output, SCP and SFTP transfers,
 * directory listings, and the completion of each operation that runs on its own). A sink takes the
 * events it overrides; an event a sink does not take is dropped, as the facades drop events while
 * no listener is set.
 */
public interface SessionEventSink {

   // ---- the connection's events -----------------------------------------------------------------

   default void putText(int type, String text) {
   }

   default void putInt(String id, int value, String name) {
   }

   default void putColumn(String type, String value, boolean success, long count, String id, boolean lineFeed) {
   }

   default void putString(int id, String value) {
   }

   default void putPair(int id, String value1, String value2) {
   }

   default void putTriple(int id, String value1, String value2, String value3) {
   }

   default void putOptional(int id, String value1, String value2) {
   }

   default void putStrings(String[] values) {
   }

   default void putRecord(String value1, String value2, String value3, String[] values, boolean success) {
   }

   default void putBytes(byte[] data, String value2, String value3, String value4, String value5, String value6, boolean[] success) {
   }

   default void putMessage(String value) {
   }

   default void putBinary(int type, String data, String text) {
   }

   default void putData(int type, String text1, String text2, long value, int count, byte[] data, boolean[] success) {
   }

   // ---- the channel operations' events ----------------------------------------------------------

   /** The connection's status: path, status code, event and text. */
   default void notifyFileStatus(String path, int status, String entry, String text) {
   }

   /** One entry of a directory listing. */
   default void notifyEntry(String requestId, RemoteFileEntry fileEntry) {
   }

   /** A transfer ended: direction, local file, remote file, remote path. */
   default void notifyRemoteStatus(String requestId, int code, String message, String detail, String context) {
   }

   /** A transfer starts: direction, local file, remote file, remote path and the file mode. */
   default void notifyListing(String requestId, int code, String message, String detail, String context, String[] values) {
   }

   /** A part of a transfer: bytes so far, percent done and the data; cancel[0] stops it. */
   default void notifyChunkAck(String requestId, int code, String message, String detail, String context, long offset, int length, byte[] data, boolean[] cancel) {
   }

   default void notifyDetail(String requestId, int code, String message, String detail, String context, String extra) {
   }

   default void notifyWarning(String requestId, int code, String message, String detail, String context, String extra) {
   }

   default void notifyFailure(String requestId, int code, String message, String detail, String context, String extra) {
   }

   default void notifyNotice(String requestId, int code, String message, String detail, String context) {
   }

   default void notifyAlert(String requestId, int code, String message, String detail, String context) {
   }

   default void notifyQuietStatus(String requestId, int code, String message, String detail) {
   }

   default void notifyQuietError(String requestId, int code, String message, String detail) {
   }

   default void notifyDebug(String requestId, int code, String message, String detail, String context) {
   }

   default void notifyVerbose(String requestId, int code, String message, String detail, String context, String extra) {
   }

   default void notifyTrace(String requestId, int code, String message, String detail, String context) {
   }
}
