/*
 * Builds key-column-usage metadata rows by walking schemas and their tables and asking each
 * schema's type for primary and foreign keys. A schema filter narrows the walk to the one schema
 * found in the context. A table filter replaces the table listing with that single name. Lookup
 * failures go to the listener as warnings, when there is one, and the walk goes on. For each
 * table, primary-key rows come before foreign-key rows, and all rows go into one RowSet2.
 */
package WelveVex;

import java.util.ArrayList;

/**
 * Implements INFORMATION_SCHEMA.KEY_COLUMN_USAGE, providing information about columns with keys.
 */
final class KeyColumnUsageTable extends RoutineColumnsBase
{
    public static final String TABLE_NAME = "KEY_COLUMN_USAGE";

    public KeyColumnUsageTable(ConnectionContext2 context, ColumnInfo2[] resultColumns) throws Exception
    {
        super(context, resultColumns);
    }

    @Override
    public ResultSet2 createResult() throws Exception
    {
        ArrayList rows = new ArrayList();
        // A blank schema filter means every schema in the context is used.
        boolean hasSchemaFilter = !StringUtils2.isBlank(schemaFilter);

        ConnectionContext2 filteredContext;
        
        if(hasSchemaFilter){
            // A new context holding at most the matched schema. If none matches, it stays empty
            // and the result has no rows.
            filteredContext = new ConnectionContext2();
            NamedType schema = context.findSchema(schemaFilter);
            if(schema!=null){
                filteredContext.schemas.add(schema);
            }
        }else{
            filteredContext = context;
        }
        
        boolean hasTableFilter = !StringUtils2.isBlank(tableFilter);

        ArrayList tables = new ArrayList();
        for(NamedType schema : filteredContext.schemas){

            // The same list is reused for each schema, so it must be emptied first.
            tables.clear();

            if(hasTableFilter){
                // The filter name is used for every schema without checking that such a table
                // exists there.
                tables.add(tableFilter);
            }else{
                TableInfo2[]tableInfos = null;
                try{
                    tableInfos = schema.type.getTables(null,null,null);
                }catch(Exception ex){
                    if(this.listener!=null){
                        this.listener.addWarning(0, warningSource, StringUtils2.messageOf(ex));
                    }
                }
                // A failed or null listing skips this schema but not the others.
                if(tableInfos==null) continue;
                for (TableInfo2 ti : tableInfos)
                {
                    tables.add(ti.getTableName());
                }
            }

            for (String table : (ArrayList<String>)tables)
            {

                //--------------------
                // PRIMARY KEYS
                //--------------------

                PrimaryKeyInfo[] primaryColumns = new PrimaryKeyInfo[0];
                try{
                    // On failure the empty array stays in place, so the table gets no primary-key
                    // rows but its foreign keys are still queried.
                    primaryColumns = schema.type.getPrimaryKeys(null,null,table);
                }catch(Exception ex){
                    if(this.listener!=null){
                        this.listener.addWarning(0, warningSource, StringUtils2.messageOf(ex));
                    }
                }
                
                for (PrimaryKeyInfo resultRow : primaryColumns){
                    MetadataTable outputRow = RowFactory.create();
                    addColumnUsage(outputRow, resultRow, schema);
                    rows.add(outputRow);
                }

                //-------------------------
                // FOREIGN KEYS
                //-------------------------
                
                ForeignKeyInfo[] foreignRefs = new ForeignKeyInfo[0];
                try{
                    foreignRefs = schema.type.getForeignKeys(null,null,table,2);
                }catch(Exception ex){
                    if(this.listener!=null){
                        this.listener.addWarning(0, warningSource, StringUtils2.messageOf(ex));
                    }
                }
                
                for (ForeignKeyInfo resultRow : foreignRefs){
                    MetadataTable outputRow = RowFactory.create();
                    addForeignKeyUsage(outputRow, resultRow, schema);
                    rows.add(outputRow);
                }
            }
        }

        return new RowSet2(resultColumns, rows, defaultMode);
    }

    private void addColumnUsage(MetadataTable table, PrimaryKeyInfo resultRow, NamedType schema) throws DatabaseException
    {
        // Primary-key rows use the fixed constraint name PRIMARY and catalog def, and leave every
        // reference column null.
        table.setRaw("CONSTRAINT_CATALOG", "def");
        table.setRaw("CONSTRAINT_SCHEMA", schema.name);
        table.setRaw("CONSTRAINT_NAME", "PRIMARY");
        table.setRaw("TABLE_CATALOG", "def");
        table.setRaw("TABLE_SCHEMA", schema.name);
        table.setRaw("TABLE_NAME", resultRow.getTableName());
        table.setRaw("COLUMN_NAME", resultRow.getColumnName());
        // Appending an empty string turns the numeric position into text, since every value is
        // stored as text.
        table.setRaw("ORDINAL_POSITION", resultRow.getPosition() + "");
        table.setRaw("POSITION_IN_UNIQUE_CONSTRAINT", null);
        table.setRaw("REFERENCED_TABLE_SCHEMA", null);
        table.setRaw("REFERENCED_TABLE_NAME", null);
        table.setRaw("REFERENCED_COLUMN_NAME", null);
    }

    /**
     * The referenced schema is assumed to be the same schema as the table.
     */
    private void addForeignKeyUsage(MetadataTable table, ForeignKeyInfo resultRow, NamedType schema) throws DatabaseException
    {
        table.setRaw("CONSTRAINT_CATALOG", "def");
        table.setRaw("CONSTRAINT_SCHEMA", schema.name);
        table.setRaw("CONSTRAINT_NAME", resultRow.getName());
        table.setRaw("TABLE_CATALOG", "def");
        table.setRaw("TABLE_SCHEMA", schema.name);
        table.setRaw("TABLE_NAME", resultRow.getTableName());
        table.setRaw("COLUMN_NAME", resultRow.getColumnName());
        table.setRaw("ORDINAL_POSITION", resultRow.getPosition() + "");
        // The key's own position is reused for the unique-constraint position.
        table.setRaw("POSITION_IN_UNIQUE_CONSTRAINT", resultRow.getPosition() + "");
        table.setRaw("REFERENCED_TABLE_SCHEMA", schema.name);
        table.setRaw("REFERENCED_TABLE_NAME", resultRow.getReferencedTableName());
        table.setRaw("REFERENCED_COLUMN_NAME", resultRow.getReferencedColumnName());
    }

}
