/*
 * Receives either one record store or a list of metadata tables, and may throw DatabaseException.
 */
package WelveVex;

import java.util.ArrayList;

public interface RecordCallback {
  public void handleRecord(RecordStore record) throws DatabaseException;
  public void handleRecords(ArrayList<MetadataTable> tables) throws DatabaseException;
}
