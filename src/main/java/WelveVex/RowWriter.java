/*
 * Extends RecordWriter with calls that hand over row values by index or name: text, ints, columns
 * with flags and a length, pairs, triples, optional values and binary data with flags.
 */
package WelveVex;

public interface RowWriter extends RecordWriter {
    void putText(int index, String text);

    void putInt(String name, int value, String text);

    void putColumn(String name, String value, boolean flag, long length, String text, boolean secondFlag);

    void putString(int index, String text);

    void putPair(int index, String name, String value);

    void putTriple(int index, String name, String value, String text);

    void putOptional(int index, String name, String value);

    void putBinary(int index, String name, String value, long length, int size, byte[] data, boolean[] flags);
}
