/*
 * Declares a callback interface through which a caller hands over index, row, key, foreign key,
 * name and column entries as plain strings and ints, plus a flush call; no method returns a value
 * or declares a checked exception.
 */
package WelveVex;

/**
 * Dynamic metadata sink protocol.
 */
public interface MetaDataSink2
{
	public void addIndex(String first, String second, int number,
						 String third);
	public void addRow(String first, String second, String third);
	public void flush();
	public void updateIndex(String first, String second, int number,
							String third);
	public void setRow(int number, String text);
	public void addKey(String first, String second);
	public void addForeignKey(String first, String second, String third,
							  String fourth);
	public void updateRow(String first, String second, String third);
	public void deleteRow(String first, String second, String third);
	public void addName(String name);
	/**
	 * Foreign key add and update take the same four strings, just as index add and update share
	 * one shape.
	 */
	public void updateForeignKey(String first, String second,
								 String third, String fourth);
	public void addColumn(int number, String first, int kind, String second,
						  String third, String fourth, String fifth,
						  int size);
}
