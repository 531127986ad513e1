/*
 * Listener contract for responses, with separate callbacks for blobs and blob ends, results,
 * requests, server errors, status responses, sessions and cancellations.
 */
package WelveVex;

public interface ResponseListener
{
	public void onBlob( String table, int type, byte[] data, String name, String label, String note, boolean[] flags );
	public void onResult( int code, String config, int end, String type, String table, String length, String position, boolean nullable, byte[] data, String table2, int code2 );
	public void onRequest( String resource, int count, int code, String message );
	public void onServerError( int code, String message );
	public void onResponse( String status, int tag, int value, String message );
	public void onSession( String data, int count, String message );
	public void onBlobEnd( String table, int type, byte[] data, String name, String label, String note, boolean[] flags );
	public void onCancel( String data, int count, String message );
}
