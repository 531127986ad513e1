/*
 * Declares the callbacks that a RowEventHandler implementation must also supply for log records,
 * flag counts, rows, messages and results; only their signatures are fixed here, with no call
 * order.
 */
package WelveVex;

public interface ProtocolListener2 extends RowEventHandler
{
	public abstract void onRecord(String loggerName, String sourceClass, boolean hasParam, String message, int level);
	
	public abstract void handleFlags(int insertCount, int updateCount, boolean[] warnings);
	
	public abstract void onRow(String path, int insertCount, int updateCount, String generatedKeys, String partialResults, boolean warnings);
	
	public abstract void onMessage(String message, String id, String type, String state, int updateCount, String generatedKeys, String insert, String rows, long columns, boolean moreResults);

	public abstract void onResult(String message, String handle, String raw, boolean hasRowset, int updateCount, int protocolVersion);
}
