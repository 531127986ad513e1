package WelveVex;

/**
 * Receives what a writer produces: its status messages, the output bytes and the records it
 * reports.
 */
public interface ResultListener4 {
    void onMessage(int code, String message);

    void onBlob(byte[] data);

    void onRecord(int code, String message, int occurrence, String segmentName, String errorCode,
        String reason, int position);
}
