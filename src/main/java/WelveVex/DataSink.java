/*
 * Receives five kinds of callback: a code with text, a name-value pair, and elements at a path
 * that carry a description, bytes or arrays.
 */
package WelveVex;

public interface DataSink
{
    void handleCode(int code, String value);
    void handlePair(String name, String value);
    void handleElement(String name, String value, String path, String description);
    void handleBinaryElement(String name, String value, String path, byte[] data);
    void handleArrayElement(String name, String[] values, String path, boolean[] data);
}
