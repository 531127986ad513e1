/*
 * Receives result output as calls that pass text by index or by name. These range from a single
 * field up to records, groups, arrays, binary blobs and streams with a length and size. Beyond the
 * parameter types, nothing here fixes the order or meaning of the calls.
 */
package WelveVex;

public interface ResultSink4 {
    void putField(int index, String text);

    void putNamedField(String name, int index, String text);

    void putValue(int index, String text);

    void putRecord(int index, String name, String value, String text);

    void putRecordFull(int index, String name, String value, String text, String extra);

    void putCell(int index, String name, String value);

    void putHeader(String[] names);

    void putGroup(String name, String value, String text, String[] values, boolean flag);

    void putBlob(byte[] data, String name, String value, String text, String type, String extra, boolean[] flags);

    void putName(String name);

    void putArray(int index, String name, String value, String text, String[] values);

    void putStream(int index, String name, String value, String text, long length, int size, byte[] data);
}
