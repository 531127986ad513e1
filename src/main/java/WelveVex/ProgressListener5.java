/*
 * Receives status messages with a percentage, and byte progress updates.
 */
package WelveVex;

public interface ProgressListener5 {
    void onStatus(int percent, String message);

    void onProgress(long bytes_sent, int end);
}
