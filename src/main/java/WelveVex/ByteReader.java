/*
 * Contract for reading bytes into a region of a caller's buffer.
 */
package WelveVex;

import java.io.IOException;

public interface ByteReader {
	int read(byte[] buffer,int offset,int len) throws IOException;
}
