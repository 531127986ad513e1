package WelveVex;

import java.util.List;

/**
 * Receives the rows fetched for one page; count is the page number the rows belong to.
 */
public interface RowPageListener {
    void onRowsFetched(int count, List<MetadataTable> rows);
}
