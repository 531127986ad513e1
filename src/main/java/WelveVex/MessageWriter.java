/*
 * Output interface for records of several shapes: raw frame bytes with a message id, entries,
 * events, index and table definitions, lists, binary blocks, metadata, name-value pairs, table
 * rows, flags and titled headers. Each record's fields arrive as positional arguments, and most
 * parameters are named by single letters, so callers and implementations must agree on what each
 * position holds.
 */
package WelveVex;

public interface MessageWriter {

    void writeRaw(String table, int seq, String s1, String s2, String s3, String s4, String s5, long mid, byte[] frameStream);

    void writeEntry(String a, int b, String c);

    void writeEventEntry(String a, int b, String c, String d, String e, String f, String g, int h, String i, long j, String k, boolean[] l);

    void writeIndexDefinition(String a, String b, String c, String d, String e, String f, int g, String h, String[] i, String j, int k);

    void writeList(String a, int b, String[] c, String d, String e, String f, String g);

    void writeBinary(String a, byte[] b, String c, String d, String e, boolean[] f);

    void writeMetadata(String a, String b, String c, int[] d, String[] e, String[] f, String[] g);

    void writePair(String a, String b);

    void writeTableRow(String a, String b, String c, int d, int[] e, boolean[] f, int[] g, String[] h);

    void writeRecord(String a, int b, String c);

    void writeNamedInt(String a, String b, int c);

    void writeTableDefinition(String a, String b, String c, String d, String e, boolean[] f, String[] g, boolean[] h, int[] i, String[] j);

    void writeFlags(String a, int b, boolean[] c);

    void writeBlock(String a, int b, byte[] c, int d, String e);

    void writeHeader(String title);

    void writeTagged(String a, int b, String c);


}
