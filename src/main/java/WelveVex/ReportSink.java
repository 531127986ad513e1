/*
 * Callback interface that adds four report overloads, told apart only by their parameter lists, on
 * top of ByteSink3.
 */
package WelveVex;

public interface ReportSink extends ByteSink3
{
	
	public void report(String action, String option, String id, String status, String message);

	public void report(String action, boolean primary, String identifier, String command, long sequence, String reason);

	public void report(String category, String source, boolean status, boolean dataFlag, String content, String detail, String format, String note);

	public void report(int code, String message);
	
}
