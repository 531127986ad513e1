/*
 * Accessor contract: whether a value exists, the value read from a ResultSet2 by data type, its
 * key name, and its column metadata.
 */
package WelveVex;

interface ValueAccessor
{
	
	public boolean hasValue();

	public Object getValue(ResultSet2 item, int dataType) throws Exception;

	public String getKeyName(ResultSet2 reader) throws Exception;

	public ColumnInfo2 getMetadata() throws Exception;
	
}
