/*
 * Extends RecordWriter with write callbacks, one for each kind of entry. Most take identifying
 * strings (sub-entity, input, schema, table, resolved names) plus an int body code. None returns a
 * value, so an implementation can only record or forward each call.
 */
package WelveVex;

public interface SessionListener2 extends RecordWriter {
	void writeNamedEntry(int bodyType, String methodName);

	void writeTypedEntry(String subEntity, int body, String resolvedName);

	void writeNamedFlag(int body, String resolvedName);

	void writeQualifiedEntry(String subEntity, int body, String resolvedName,
			String input, String resolvedInput);

	/**
	 * writeBlob and writeBlobWithFlag take the same arguments; which one is called is itself the
	 * distinction.
	 */
	void writeBlob(String subEntity, byte[] data);

	void writeBlobWithFlag(String subEntity, byte[] data);

	/**
	 * The only callback with a long length and a last flag.
	 */
	void writeTableDescriptor(String resolvedInput, String value,
			String text, boolean flag, long length, String path, boolean last);

	void writeIndexEntry(String subEntity, int body, String resolvedName,
			String schema, String path);

	void writeColumnList(String subEntity, int body, String resolvedName,
			String input, String resolvedInput, String[] resp);

	/**
	 * Carries row data as bytes plus per-value null flags, placed by offset and count.
	 */
	void writeRowBatch(String subEntity, int body, String input,
			String resolvedInput, String table, long offset, int count,
			byte[] resBytes, boolean[] nulls);

	void writeCountedEntry(String subEntity, int body, String input, int count);

	void writeFullEntry(String subEntity, int body, String input,
			String schema, String table, String resolvedName);

	void writeFullFlag(String subEntity, int body, String input, String schema,
			String table, String resolvedName);

	void writeKeyEntry(String subEntity, int body, String input, String schema,
			String table, String resolvedName);

	void writeKeyRef(String subEntity, int body, String input, String schema,
			String table);

	void writeForeignKey(String subEntity, int body, String input,
			String schema, String table);

	void writeShortEntry(String subEntity, int body, String input, String table);

	void writeShortFlag(String subEntity, int body, String input, String table);

	void writeConstraint(String subEntity, int body, String input,
			String schema, String table);

	void writeConstraintName(String subEntity, int body, String input,
			String schema, String table, String resolvedName);

	void writeTrailer(String subEntity, int body, String input, String schema,
			String table);

}
