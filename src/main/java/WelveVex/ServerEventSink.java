/*
 * Every method returns void and declares no checked exception: entries, lines, flags, records, raw
 * bytes and text are written in, and status, message and code values are set.
 */
package WelveVex;

/**
 * Server event sink - a protocol for writing server interaction.
 */
public interface ServerEventSink
{
	public void writeEntry(String name, int code, String text);
	public void setStatus(int status);
	public void setStatusText(int status, String text);
	public void writeLine(String name, String value);
	public void writeFlags(String name, boolean[] flags);
	public void writeTriple(String first, String second, String third);
	public void writeRecord(String first, String second, String third);
	/**
	 * The size here and in writeDetailed is a long, while status and code values elsewhere are
	 * ints.
	 */
	public void writeSized(String first, String second, String third, String fourth,
		String fifth, long size);
	public void writeDetailed(String name, long size, String first,
		String second, String third, String fourth, String fifth,
		String sixth, String seventh);
	public void setMessage(int code, String text);
	public void writeBytes(byte[] bytes, String first, String second,
		String third, boolean[] flags);
	public void writeText(String text);
	public void setCode(int code);
	public void writeNumbers(int first, long value, int second, String text);
}
