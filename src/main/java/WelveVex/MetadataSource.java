/*
 * Extends ConnectionExtension with lookups of one table's row and of its column list, each keyed
 * by catalog, schema and table.
 */
package WelveVex;

public interface MetadataSource extends ConnectionExtension {
    ResultRow getTable(String catalog, String schema, String table) throws Exception;
    ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception;
}
