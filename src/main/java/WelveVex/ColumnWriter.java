/*
 * Declares sixteen write operations, none of which returns a value; eleven of them address their
 * target by an int index, while writeRecord, writeEntry, writeBlob, writeLine and writeRow take no
 * index.
 */
package WelveVex;

public interface ColumnWriter {
    void writeRecord(String generatedBy, String rendering, String generated, int columnCount, String featureId);

    void writeText(int index, String value);

    void writeKeyedValue(String fieldName, int index, String value);

    void writeLabel(int index, String label);

    void writeComment(int index, String value);

    void writeBinary(int index, String value, int density, String version, String timestamp, byte[] raw);

    void writeEntry(String tagName, String colName, String colValue);

    void writeSection(int index, String key, String value);

    void writePair(int index, String value, int keyWidth, String suffix);

    /**
     * Takes the same parameters as writePair, so only the method name sets the two calls apart.
     */
    void writePairWithFlag(int index, String value, int keyWidth, String suffix);

    void writeFlagged(int index, String name, int length, String value, boolean[] toggles);

    void writeHeader(int index, String value);

    void writeFooter(int index, String version);

    void writeBlob(byte[] data, String mimeType, String charset, String encoding, boolean[] visibility);

    void writeLine(String value);

    void writeRow(String key, String keyName, String value, String status, String warningMessage);
}
