package WelveVex;

import java.io.InputStream;

/**
 * Opens the content of a binary column whose value is stored outside the row (storage mode 3),
 * such as a file or a remote object. The BinaryDataOperation option names the class to use.
 */
public interface StreamSource {
    /**
     * A stream over the content of the column in the row given.
     */
    InputStream openStream(CDataConnection connection, ColumnInfo2 column, MetadataTable row) throws Exception;
}
