package WelveVex;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Implements INFORMATION_SCHEMA.TABLE_CONSTRAINTS: for each table in scope, a PRIMARY KEY row when
 * the table has a primary key and a FOREIGN KEY row for each foreign key of its own.
 */
final class TableConstraintsTable extends RoutineColumnsBase
{
    public static final String TABLE_NAME = "TABLE_CONSTRAINTS";

    public TableConstraintsTable(ConnectionContext2 context, ColumnInfo2[] resultColumns)
    {
        super(context, resultColumns);
    }

    /**
     * Errors while reading metadata are reported as warnings to the listener, and the affected
     * table or schema is skipped, as KEY_COLUMN_USAGE does.
     */
    @Override
    public ResultSet2 createResult() throws Exception
    {
        ArrayList rows = new ArrayList();

        ConnectionContext2 filteredContext;
        if (!StringUtils2.isBlank(schemaFilter))
        {
            filteredContext = new ConnectionContext2();
            NamedType schema = context.findSchema(schemaFilter);
            if (schema != null)
            {
                filteredContext.schemas.add(schema);
            }
        }
        else
        {
            filteredContext = context;
        }

        ArrayList<String> tables = new ArrayList<String>();
        for (NamedType schema : filteredContext.schemas)
        {
            tables.clear();
            if (!StringUtils2.isBlank(tableFilter))
            {
                tables.add(tableFilter);
            }
            else
            {
                TableInfo2[] tableInfos = null;
                try
                {
                    tableInfos = schema.type.getTables(null, null, null);
                }
                catch (Exception ex)
                {
                    warn(ex);
                }
                if (tableInfos == null) continue;
                for (TableInfo2 ti : tableInfos)
                {
                    tables.add(ti.getTableName());
                }
            }

            for (String table : tables)
            {
                PrimaryKeyInfo[] primaryColumns = new PrimaryKeyInfo[0];
                try
                {
                    primaryColumns = schema.type.getPrimaryKeys(null, null, table);
                }
                catch (Exception ex)
                {
                    warn(ex);
                }
                if (primaryColumns.length > 0)
                {
                    rows.add(constraintRow(schema, "PRIMARY", table, "PRIMARY KEY"));
                }

                ForeignKeyInfo[] foreignKeys = new ForeignKeyInfo[0];
                try
                {
                    foreignKeys = schema.type.getForeignKeys(null, null, table, 0);
                }
                catch (Exception ex)
                {
                    warn(ex);
                }
                // A key over several columns comes once per column; it is one constraint.
                HashSet<String> names = new HashSet<String>();
                for (ForeignKeyInfo key : foreignKeys)
                {
                    if (names.add(key.getName()))
                    {
                        rows.add(constraintRow(schema, key.getName(), table, "FOREIGN KEY"));
                    }
                }
            }
        }

        return new RowSet2(resultColumns, rows, defaultMode);
    }

    private void warn(Exception ex)
    {
        if (this.listener != null)
        {
            this.listener.addWarning(0, warningSource, StringUtils2.messageOf(ex));
        }
    }

    private MetadataTable constraintRow(NamedType schema, String name, String table, String type) throws DatabaseException
    {
        MetadataTable row = RowFactory.create();
        row.setRaw("CONSTRAINT_CATALOG", "def");
        row.setRaw("CONSTRAINT_SCHEMA", schema.name);
        row.setRaw("CONSTRAINT_NAME", name);
        row.setRaw("TABLE_SCHEMA", schema.name);
        row.setRaw("TABLE_NAME", table);
        row.setRaw("CONSTRAINT_TYPE", type);
        return row;
    }
}
