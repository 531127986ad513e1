package WelveVex;

/**
 * Where the value of one column lies in the packet of the current row: offset and length in the
 * packet bytes (length -1 for SQL NULL), with the column's MySQL type and the Java name of its
 * charset.
 */
class RowColumn {
	public byte[] buffer;
	public int offset;
	public int length = -1;
	public int type;
	public String charsetName;
}
