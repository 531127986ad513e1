/*
 * Output callbacks for records, a header, single fields, blobs and batches of lines; only
 * writeRecord is told whether a record is the first.
 */
package WelveVex;

public interface RecordWriter {
    void writeRecord(String data, String formatSpec, String delimiters, String[] qualifiers, boolean isFirstRecord);

    void writeHeader(String headerData);

    void writeField(int fieldIndex, String fieldType, String fieldValue);

    void writeBlob(byte[] data, String objectId, String source, String mediaType, String thumbnail, String origWidth, boolean[] blobFlags);

    void writeLines(String[] lines);
}
