/*
 * Extends RecordWriter with abstract output operations for strings, named and indexed values, byte
 * arrays, column and index definitions, and raw or header-flagged row data, plus calls that begin,
 * end, finish or skip a record. No code is given here, so call order, encoding and what the array
 * arguments hold are decided entirely by implementers.
 */
package WelveVex;

public interface DataWriter extends RecordWriter
{
    public abstract void writeString(int id, String text);
    
    public abstract void writeNamedInt(String name, int value, String type);

    public abstract void writeIndexedString(int id, String value);

    public abstract void writeTaggedString(int index, String value);

    public abstract void beginRecord(String id);

    public abstract void writeBytes(String id, byte[] value);
    
    public abstract void endRecord(String id);

    public abstract void writeColumnDef(String tableName,
		                                    String colName,
		                                    String atpath,
		                                    int sqlType,
		                                    String displayClass,
		                                    int length,
		                                    boolean[] isPk);

    public abstract void writeRowData(String htm, String html, byte[] buffer, boolean[] headers);

    public abstract void writeRaw(String htm, String html, byte[] buffer);

    public abstract void finishRecord(String expr);

    /**
     * Eight int parameters come in a fixed order, and swapping two of them still compiles, so
     * callers must match the declared order exactly.
     */
    public abstract void writeIndexDef(String tagName,
			                                 int indexId,
			                                 int slot,
			                                 int catalogid,
			                                 int sampleRate,
			                                 int idx_type,
			                                 int sketchType,
			                                 int options,
			                                 boolean[] requoteTag);
    public abstract void skipRecord(String htm);
}
