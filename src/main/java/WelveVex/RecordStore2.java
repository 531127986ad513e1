/*
 * Declares open and close plus keyed get and put of MetadataTable records.
 */
package WelveVex;

interface RecordStore2
{
  void open() throws DatabaseException;

  void close() throws DatabaseException;

  MetadataTable get(String key) throws DatabaseException;

  void put(String key, MetadataTable record) throws DatabaseException;
}
