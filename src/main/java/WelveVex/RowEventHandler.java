/*
 * Declares seven callbacks on top of ByteSink3 that pass levels, status messages, schema and table
 * names, cursor ranges, column counts and row data to an implementer.
 */
package WelveVex;

public interface RowEventHandler extends ByteSink3
{
	void sendLevel(int level);
	void sendMessage(int statusCode, String message);
	void handlePair(String schemaName, String tableName);
	void sendEntry(int recordId, String tableName, String schemaName);
	void sendRange(int cursorIndex, long segmentOffset, long segmentCount, int pageIndex);
	void sendSize(int columnCount);
	void sendData(int rowCount, long pageCount, int nodeCount, byte[] data);
}
