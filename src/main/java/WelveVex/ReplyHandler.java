/*
 * Callback contract for replies, with one method for each kind: connection details, codes, status,
 * binary and text payloads, rows, data chunks, ranges, messages, login, properties and details.
 */
package WelveVex;

public interface ReplyHandler
{
	public void onConnect(String server, String database, String user, int port, 
						  String password, long flags, int status, String ssl,
						  String pwd, boolean flag);
	public void onCode(int code);
	public void onStatus(int type);
	public void onBinary(byte[] bin, String name, String value, String type, boolean[] sql_fields);
	public void onText(String txt);
	public void onRow(int code, int rowcount, boolean[] params);
	public void onData(int size, long count, int index, byte[] bytes);
	public void onRange(int length, long rows, long from, int count);
	public void onMessage(int severity, String message);
	public void onLogin(String host, String domain, String path, String denominator, int type, int size, String mode);
	public void onProperty(String name, String value);
	public void onDetail(int code, String name, String value);
}
