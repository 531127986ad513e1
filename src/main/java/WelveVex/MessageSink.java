/*
 * Callback interface for messages, warnings, status, errors, headers, attributes, elements, column
 * descriptions, rows, blobs, text, counts, options and packets. The declarations fix no behaviour;
 * implementations supply it.
 */
package WelveVex;

public interface MessageSink {

    void message(int code, String segmentNumber);

    void warning(int code, String text);

    void status(int elementPosition);

    void error(int code, String text);

    void header(String segmentNumber, String elementValue);

    void attribute(String name, String value);

    void element(String elementPosition, String segmentNumber, String segmentPosition, String segmentValue);

    /**
     * isNullable is the only boolean here; the other column fields arrive as strings.
     */
    void column(String name, String type, String maxLength, String scale, String precision, boolean isNullable);

    void blob(String name, String type, String value, byte[] data);

    void row(byte[] columnValues, String columnTypes, String columnNames, String cid, boolean[] cmid);

    void text(String columnTypes);

    void count(int cmid);

    void options(String segmentNumber, String[] segmentPosition, String elementValues, boolean[] elementOptions);

    void packet(int segmentNumber, long segmentPosition, int elementPosition, byte[] segmentValue);
}
