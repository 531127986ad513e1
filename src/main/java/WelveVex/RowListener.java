/*
 * Receives a count and the list of fetched metadata rows.
 */
package WelveVex;

import java.util.List;

public interface RowListener {
  void onRowsFetched(int count, List<MetadataTable> rows);
}
