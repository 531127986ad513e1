package WelveVex;

import java.util.List;

/**
 * Cursor over named items; getError returns a failure in place of throwing one.
 */
public interface ResultCursor3
{
    void open() throws Exception;

    boolean hasNext() throws Exception;

    String getName() throws Exception;

    List<MetadataTable> getTables() throws Exception;

    List<MetadataTable> getViews() throws Exception;

    ColumnInfoList getMetaData() throws Exception;

    Exception getError();
}
