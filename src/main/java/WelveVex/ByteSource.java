/*
 * Supplies input either as one int value or as bytes read into a caller's array.
 */
package WelveVex;

interface ByteSource {

	int readValue() throws SqlException;

	int readBytes(byte[] data, int size) throws SqlException;

}
