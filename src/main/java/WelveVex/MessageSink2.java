/*
 * Declares a message receiver. Its overloads record, notify or mark an entry given as a key and
 * value, with an optional index, detail and extra text, or as a code and message; one overload
 * also takes a position, source, name and length.
 */
package WelveVex;

public interface MessageSink2 {
    void record(String key, String value, int index, String detail);

    void record(String key, String value, String detail);

    void record();

    void notify(String key, String value, int index, String detail);

    void record(int code, String message);

    void record(String key, String value);

    void record(String key, String value, String detail, String extra);

    void notify(String key, String value, String detail);

    void mark(String key, String value, String detail);

    void record(String message);

    void notify(String key, String value, String detail, String extra);

    void record(int code, String message, int position, String source, String name, String detail, String extra, int length);
}
