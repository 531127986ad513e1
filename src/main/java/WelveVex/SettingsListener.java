package WelveVex;

/**
 * Receives the events of a settings component (SamlSettings passes its engine's events on to it).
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
}
