/*
 * Reads int and long values from a source by field name.
 */
package WelveVex;

public interface ValueReader2 {
	public int readInt(String field);
	public long readLong(String field);
	public int readFlag(String field);
	public int readCount(String field);

}
