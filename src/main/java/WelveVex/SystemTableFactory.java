/*
 * Turns a system table name into a new table object, comparing names without regard to case. After
 * picking a type, it applies the given options and builds the table's columns. It never returns
 * null: an unknown name throws, and each call makes a new table, so no table is shared between
 * callers.
 */
package WelveVex;

/**
 * Creates the driver's system tables by name.
 */
class SystemTableFactory
{
    /**
     * Creates a system table for the given table name, if supported.
     */
    public ColumnSet2 createSystemTable(String catalogName, String schemaName, String tableName, BoolFlags useRealNames) throws Exception
    {
        ColumnSet2 table = null;
        // Names are tested in order, and the first match wins.
        if(StringUtils2.equalsIgnoreCase("sys_catalogs", tableName)){
            table = new SysCatalogsTable();
        }
        else if(StringUtils2.equalsIgnoreCase("sys_schemas", tableName)){
            table = new SysSchemasTable();
        }
        else if(StringUtils2.equalsIgnoreCase("sys_tables", tableName)){
            table = new SysTablesColumns();
        }
        else if(StringUtils2.equalsIgnoreCase("sys_procedures", tableName)){
            table = new ProceduresMetaData();
        }        
        else if(StringUtils2.equalsIgnoreCase("sys_tablecolumns", tableName)){
            table = new SysTableColumns();
        }
        else if(StringUtils2.equalsIgnoreCase("sys_keycolumns", tableName)){
            table = new KeyColumnsTable();
        }
        else if(StringUtils2.equalsIgnoreCase("sys_primarykeys", tableName)){
            table = new PrimaryKeysTable();
        }
        else if(StringUtils2.equalsIgnoreCase("sys_foreignkeys", tableName)){
            table = new ForeignKeysTable();
        }
        else if(StringUtils2.equalsIgnoreCase("sys_procedureparameters", tableName)){
            table = new ProcedureParametersView();
        } 
        else if(StringUtils2.equalsIgnoreCase("sys_indexes", tableName)){
            table = new SysIndexesTable();
        }
        else if (StringUtils2.equalsIgnoreCase("sys_connection_properties", tableName)
            || StringUtils2.equalsIgnoreCase("sys_connection_props", tableName)) {
            table = new SysConnectionProperties();
        }
        else if(StringUtils2.equalsIgnoreCase("sys_tableTypes", tableName)){
            table = new TableTypesTable();
        } else if (StringUtils2.equalsIgnoreCase("sys_sqlinfo", tableName)) {
            table = new SysSqlInfoTable();
        } else if (StringUtils2.equalsIgnoreCase("sys_querystats", tableName)) {
            table = new QueryStatsTable();
        } else if (StringUtils2.equalsIgnoreCase("sys_syncstatus", tableName)) {
            table = new SyncStatusTable2();
        } else if (StringUtils2.equalsIgnoreCase("sys_identity", tableName)) {
            table = new SysIdentityTable();
        } else if (StringUtils2.equalsIgnoreCase("sys_options", tableName)) {
            table = new SysOptionsTable();
        } else if (StringUtils2.equalsIgnoreCase("sys_information", tableName)) {
            table = new SysInformationTable();
        } else if (StringUtils2.equalsIgnoreCase("sys_schema_files", tableName)) {
            table = new SchemaFilesTable();
        } else if (StringUtils2.equalsIgnoreCase("sys_connection_hierarchy", tableName)) {
            table = new ConnectionHierarchyTable();
        } else {
            // The message includes the requested name. Nothing is built for an unknown name, so
            // the setup steps below never run with a null table.
            throw new DatabaseException("", Messages3.getMessage("The table [{0}] does not exist.", new Object[] { tableName }));
        }
        // Options are applied first, then initColumns runs, so column setup happens after the
        // options are set.
        table.setOptions(useRealNames);
        table.initColumns();
        return table;
    }
}
