package WelveVex;

/**
 * The connection the metadata caches and the sys_procedures table read procedures and table
 * types from.
 */
interface MetadataConnection
{
    /**
     * The procedures of the catalog and schema whose names match, as the flags ask: one entry
     * each, with its catalog, schema, name, description and type.
     */
    LookupSpec[] getProcedures(String catalog, String schema, String procedure, MetadataLookupOptions flags) throws Exception;

    /**
     * The table types (key names) and view types (value names) of the source.
     */
    ColumnNames getColumnNames();
}
