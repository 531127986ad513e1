/*
 * Declares the callbacks a receiver implements to be told of messages, records, status and
 * notices, column details, packet data and chunks, ranges, counts, batch positions and flushes, on
 * top of the ByteSink3 contract.
 */
package WelveVex;

public interface EventSink2 extends ByteSink3{
	public void onMessage(int type,String data);
	
	public void onRecord(String name,int index,String value);

	public void onStatus(int errno, String message);

	public void onNotice(int errorno,String sqlstate);
	
	public void onFlush();

	public void onDetail(int detail_type, String collumn_name, String text);

	public void onPacket(int dispatch_code, String name, int group_number, byte[] buffer, boolean stream_ned,
			boolean more);
	
	public void onRange(String key, int start, int max);
	
	public void onCount(String key, int count); 
 
	public void onPosition(int batch, int next, int complete, int total_rows); 
	


	public void onPacketChunk(int dispatch_code, String name, int group_number, byte[] buffer, boolean stream_ned,
			boolean more);

}
