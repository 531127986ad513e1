/*
 * Declares the operations a binary reader offers: fixed-width and variable-length integers,
 * floating-point values, raw byte runs and strings decoded with a caller-supplied charset. Every
 * read can fail with IOException.
 */
package WelveVex;

import java.io.IOException;
import java.nio.charset.Charset;

public interface BinaryReader2
{
	boolean readBoolean() throws IOException;
	
	int readUnsignedByte() throws IOException;

	int readShort() throws IOException;

	int readUnsignedShort() throws IOException;
	
	int readInt() throws IOException;

	long readLong() throws IOException;

	float readFloat() throws IOException;

	double readDouble() throws IOException;

	int readUnsignedInt() throws IOException;

	int readMediumInt() throws IOException;

	int readVarInt() throws IOException;

	long readVarLong() throws IOException;

	float readHalfFloat() throws IOException;

	double readExtendedDouble() throws IOException;
	
	byte[] readBytes(int count) throws IOException;

	String readString(int length, Charset charset) throws IOException;
}
