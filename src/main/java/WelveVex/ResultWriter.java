/*
 * Output interface of write callbacks, one for each kind of item: fields, counts, messages, flag
 * ranges, pairs, entries, ranges, spans, records, metadata, byte blocks, strings and indexes. The
 * interface itself sets no order of calls.
 */
package WelveVex;

public interface ResultWriter
{
	
	public void writeField(String name, String type, boolean flag, String value, int index);

	public void writeCount(int count);

	public void writeMessage(int code, String text);

	public void writeFlags(int offset, int length, boolean[] source);

	public void writePair(String type, String key);

	public void writeEntry(int numberFormatType, String type, String key);

	public void writeRange(String collation, int charsetNumber, int characterSetIndex, String length, String packetNumber, boolean propagate);

	public void writeSpan(int off, long len, long str, int ind);

	public void writeRecord(String seconds, String microseconds, String sign, String dashes, int off, String len, String str, String ind, long propagate, boolean inc);

	public void writeMeta(String seconds, String microseconds, String sign, boolean dashes, int ind, int len);

	public void writeBytes(byte[] seconds, String microseconds, String sign, String dashes, boolean[] ind);

	public void writeString(String str);

	public void writeIndex(int ind);

	public void writeBlock(int seconds, long microseconds, int sign, byte[] dashes);

}
