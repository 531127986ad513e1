/*
 * Callback interface that receives keyed text or binary records by keyspace and collection, and
 * status codes with messages.
 */
package WelveVex;

public interface EventSink8 {

	public void onRecord(String keyspace, String collection, String key, String value);

	public void onBinaryRecord(String keyspace, String collection, String key, 
		byte[] value);

	public void onStatus(int status, String message);

}
