/*
 * Receives characters, as whole arrays or offset-and-length slices, then flushes and closes.
 */
package WelveVex;

public interface CharWriter {

	public void write( char[] chars ) throws Exception;

	public void write4( char[] chars, int offset, int length ) throws Exception;

	public void flush();

	public void close() throws Exception;

}
