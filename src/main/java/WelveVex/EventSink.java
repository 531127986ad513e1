package WelveVex;

/**
 * Receives status, warning, error and data notifications.
 */
public interface EventSink extends EventBase {

    /**
     * Status notification.
     */
    void notifyStatus(int lineCount, String interval);

    /**
     * Warning notification.
     */
    void notifyWarning(int errorCode, String errorText);

    /**
     * Error notification.
     */
    void notifyError(int errorCode, String errorText);

    /**
     * Text message notification.
     *
     * @param item The data item.
     * @param message The message.
     */
    void notifyMessage(String item, String message);

    /**
     * Data notification.
     *
     * @param buffer The data buffer.
     */
    void notifyData(int itemOffset, long bytesTransferred, int bytesTotal, byte[] buffer);

    /**
     * Byte data notification.
     *
     * @param item The data item.
     * @param value The value buffer.
     */
    void notifyBytes(String item, byte[] value);
}
