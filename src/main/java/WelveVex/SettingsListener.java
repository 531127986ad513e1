package WelveVex;

/**
 * Receives the events of a settings component. SamlSettings passes its engine's events on through
 * the first group, AS4Client its own through the second; a listener implements both and answers
 * the ones of the component it is set on, so an event a listener does not override is dropped.
 * Array arguments are outputs: setting their first element answers the event.
 */
public interface SettingsListener {
    default void onDebugMessage(String message) {
    }

    default void onWarning(String description) {
    }

    default void onEvent(String eventId, String eventCode, String user, boolean proceed) {
    }

    default void onErrorCode(int code, String description) {
    }

    default void onTrace(String message) {
    }

    /** A listener may set proceed[0]; the caller reads it back. */
    default void onBinaryEvent(byte[] data, String eventCode, String user, String host, boolean[] proceed) {
    }

    default void onMessage(String text) {
    }

    default void onStatus(String eventId, String eventCode, String description, boolean proceed) {
    }

    // ---- AS4Client

    default void onHeader(String field, String value) {
    }

    /** Four certificate values, as the client hands them on. */
    default void onCertificateInfo(String first, String second, String third, String fourth) {
    }

    /** Three certificate values and the encoded certificate, as the client hands them on. */
    default void onCertificate(String first, String second, String third, byte[] data) {
    }

    default void onError(int code, String description) {
    }

    default void onStatus(int code, String message) {
    }

    default void onStartTransfer(int direction) {
    }

    default void onLog(int level, String message) {
    }

    default void onMessage(String first, String second) {
    }

    /** The server certificate values as the client hands them on, and whether it is accepted. */
    default void onServerAuthentication(String first, String second, String third, String fourth, String fifth, boolean accept) {
    }

    default void onEndTransfer(int direction) {
    }

    default void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data) {
    }

    default void onSelection(String name, String[] options, String description, boolean[] selected) {
    }
}
