/*
 * Byte sink that also accepts strings, text lines, counts, flags, tagged and named values, and
 * numbered or named binary blocks.
 */
package WelveVex;

public interface BinaryEventSink extends ByteSink3 {
	void writeString(int p1, String p2);
	void writeTextLine(int p1, String p2);
	void writeCount(int p1);
	void writeTagged(int p1, String p2);
	void writeNamed(String p1, String p2);
	void writeFlag(int p1);
	void writeBlock(int p1, long p2, int p3, byte[] p4);
	void writeBinaryNamed(String p1, byte[] p2);
}
