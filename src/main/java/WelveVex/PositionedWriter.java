/*
 * Writes a string at an int index, or records a length at a long position.
 */
package WelveVex;

public interface PositionedWriter {
	void writeAtIndex(int currentCardNo, String toString);

	void writeAtOffset(long pos, int len);

}
