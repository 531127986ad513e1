package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.TABLES: one row per table of each database in scope (the one named by the
 * schema filter, else all), with its type and remarks; the figures MySQL keeps on storage
 * (rows, lengths, times) are left NULL.
 */
final class InfoSchemaTables extends RoutineColumnsBase
{
  public InfoSchemaTables(ConnectionContext2 context, ColumnInfo2[] columns)
  {
    super(context, columns);
  }

  @Override
  public ResultSet2 createResult() throws Exception
  {
    List rows = new ArrayList();

    for (NamedType database : buildFilteredSet().databases)
    {
      TableInfo2[] tables = new TableInfo2[0];
      try
      {
        tables = database.type.getTables(null, null, null);
      }
      catch (Exception e)
      {
        // A database whose tables cannot be listed is logged and shows no tables.
        if (logger != null)
        {
          logger.log(0, logSource, StringUtils2.errorMessage(e));
        }
      }

      for (TableInfo2 table : tables)
      {
        MetadataTable row = RowFactory.newRow();
        row.setRaw("TABLE_CATALOG", "def");
        row.setRaw("TABLE_SCHEMA", database.name);
        row.setRaw("TABLE_NAME", table.getName());
        row.setRaw("TABLE_TYPE", StringUtils2.equalsIgnoreCase("VIEW", table.getType()) ? "VIEW" : "BASE TABLE");
        row.setRaw("ENGINE", null);
        row.setRaw("TABLE_COLLATION", "utf8_general_ci");
        row.setRaw("TABLE_COMMENT", table.getRemarks() == null ? "" : table.getRemarks());
        rows.add(row);
      }
    }

    return new RowSet2(columns, rows, defaultMode);
  }
}
