/*
 * Byte sink that can be enabled, written in counted chunks and flushed.
 */
package WelveVex;

interface ByteSink8 {
	void setEnabled(boolean enabled) throws ApiException;

	void flush() throws ApiException;

	public void writeBytes(byte bb[], int len) throws ApiException;

}
