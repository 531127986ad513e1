/*
 * Receives reply data in several shapes: flags, a single code, named values, string rows or byte
 * payloads.
 */
package WelveVex;

/**
 * Handler for data reply.
 *
 */
public interface ResultSink2
{

	void acceptFlags(int size, boolean[] mask);

	void acceptCode(int code);

	void acceptNamedValues(String title, int primary, int secondary, String label, boolean[] flags);

	void acceptStrings(String[] fields, boolean[] mask);

	void acceptBytes(byte[] data, String name, long length, int index);

}
