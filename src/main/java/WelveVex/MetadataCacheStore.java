package WelveVex;

/**
 * The store of a connection's cached metadata: it takes tables and the indexes of a table, and
 * clears the whole cache, the objects below the root or the objects of one table.
 */
public interface MetadataCacheStore {

    void addTable(TableInfo2 row) throws Exception;

    void setIndexesOf(TableReference desc, ColumnInfo2[] columnDesc) throws Exception;

    void closeStatements() throws Exception;

    void loadRoot() throws Exception;

    void loadTable(TableReference connection) throws Exception;
}
