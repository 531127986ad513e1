/*
 * Declares write operations that each take a fixed combination of ints, longs, strings, byte
 * arrays and boolean flag arrays. Implementations choose the encoding; the interface states no
 * order in which the calls must be made.
 */
package WelveVex;

public interface ProtocolWriter3
{

	void writeIntString(int i, String string);

	void writeStringIntString(String string, int i, String string2);

	void writeIntStringTail(int number, String name);

	void writeInt(int number);

	void writeIntStringAlt(int number, String name);

	void writeStringPair(String name, String name2);

	void writeIntStringPair(int number, String name, String name2);

	void writeStringPairAlt(String name, String name2);

	/**
	 * Takes one int followed by nine strings, passed in the declared order.
	 */
	void writeColumnRecord(int number, String name, String name2, String name3, String name4, String name5, String name6, String name7, String name8, String name9);

	void writeStringFlags(String name, boolean[] replyFlags);

	void writeFiveStringsFlag(String name, String name2, String name3, String name4, String name5, boolean b);

	void writeBytesAndStrings(byte[] b, String name, String name2, String name3, boolean[] replyFlags);

	void writeString(String name);

	void writeIntTail(int number);

	void writeStringIntTail(String name, int number, String name2);

	void writeLongBytes(int i, long l, int i2, byte[] bs);

}
