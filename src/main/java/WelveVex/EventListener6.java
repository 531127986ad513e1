/*
 * Callback interface for warning, data, header and error events; each method receives the event's
 * details as arguments.
 */
package WelveVex;

public interface EventListener6 {
    void onWarning(String s1);

    void onData(byte[] data, String s2, String stream, String endStream, boolean[] l2);

    void onHeaders(String s1, int i1, boolean b1, boolean b2, String s3);

    void onError(int ver, String ping);

}
