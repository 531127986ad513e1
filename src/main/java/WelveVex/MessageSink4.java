/*
 * Callback contract that callers use to pass messages, details, labels, headers, files, results,
 * plain text, data and parts, and to signal reset, begin and end. Every method returns void, so an
 * implementation can only react to each call and cannot report anything back through a return
 * value.
 */
package WelveVex;

public interface MessageSink4 {
    void onMessage(int bufferReserve, String format);

    void onDetails(int confidence,
        String binBuffer,
        int bufLen,
        String name,
        String clientId,
        String propertyData,
        String buffer2,
        int bufOffset);

    void onLabel(String symbol, String label);

    void onHeader(String version, String mimetype, String cookie);

    void onFile(String name, String fileName, String data);

    void onResult(String environment, String key, String partName, String result);

    void onText(String s);

    void onReset();

    void onBegin(String stackSize, String mimetype, int dialect, String accessLevelString);

    void onEnd(String stackSize, String mimetype, int dialect, String accessLevelString);

    void onData(String format, String fileName, String data);

    void onPart(String str, String environment, String key, String partName);
}
