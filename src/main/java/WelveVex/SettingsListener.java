package WelveVex;

/**
 * Receives the events of a settings component. SamlSettings passes its engine's events on through
 * the first group, AS4Client its own through the second; a listener implements both and answers
 * the ones of the component it is set on. Array arguments are outputs: setting their first element
 * answers the event.
 */
public interface SettingsListener {
    void onDebugMessage(String message);

    void onWarning(String description);

    void onEvent(String eventId, String eventCode, String user, boolean proceed);

    void onErrorCode(int code, String description);

    void onTrace(String message);

    /** A listener may set proceed[0]; the caller reads it back. */
    void onBinaryEvent(byte[] data, String eventCode, String user, String host, boolean[] proceed);

    void onMessage(String text);

    void onStatus(String eventId, String eventCode, String description, boolean proceed);

    // ---- AS4Client

    void onHeader(String field, String value);

    /** Four certificate values, as the client hands them on. */
    void onCertificateInfo(String first, String second, String third, String fourth);

    /** Three certificate values and the encoded certificate, as the client hands them on. */
    void onCertificate(String first, String second, String third, byte[] data);

    void onError(int code, String description);

    void onStatus(int code, String message);

    void onStartTransfer(int direction);

    void onLog(int level, String message);

    void onMessage(String first, String second);

    /** The server certificate values as the client hands them on, and whether it is accepted. */
    void onServerAuthentication(String first, String second, String third, String fourth, String fifth, boolean accept);

    void onEndTransfer(int direction);

    void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data);

    void onSelection(String name, String[] options, String description, boolean[] selected);
}
