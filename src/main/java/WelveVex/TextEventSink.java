package WelveVex;

/**
 * Receives events as text. Each callback stands for one kind of item found in the input.
 */
public interface TextEventSink {

    void onMessage(String message);

    void onWarning(String message);

    void onColumn(String name, String type, String caption, boolean required);

    void onTable(String id);

    void onCode(int code, String context);

    void onArgs(String tag, String[] args);

    void onStart(String tag);

    void onEnd(String tag);

    void onError(String message);

    void onPair(String tag, String param);

    void onIndex(String name, String index, String column, boolean required);

    void onNote(String tag, String note);
}
