package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.VIEWS: one row per view of each database in scope (the one named by the
 * schema filter, else all). The stores tell no view definition, so it is empty, and the views
 * are reported as not updatable.
 */
final class InfoSchemaViews extends RoutineColumnsBase
{
  public InfoSchemaViews(ConnectionContext2 context, ColumnInfo2[] columns)
  {
    super(context, columns);
  }

  @Override
  public ResultSet2 createResult() throws Exception
  {
    List rows = new ArrayList();

    for (NamedType database : buildFilteredSet().databases)
    {
      TableInfo2[] views = new TableInfo2[0];
      try
      {
        views = database.type.getViews(null, null, null);
      }
      catch (Exception e)
      {
        // A database whose views cannot be listed is logged and shows no views.
        if (logger != null)
        {
          logger.log(0, logSource, StringUtils2.errorMessage(e));
        }
      }

      for (TableInfo2 view : views)
      {
        MetadataTable row = RowFactory.newRow();
        row.setRaw("TABLE_CATALOG", "def");
        row.setRaw("TABLE_SCHEMA", database.name);
        row.setRaw("TABLE_NAME", view.getName());
        row.setRaw("VIEW_DEFINITION", "");
        row.setRaw("CHECK_OPTION", "NONE");
        row.setRaw("IS_UPDATABLE", "NO");
        row.setRaw("DEFINER", "admin@localhost");
        row.setRaw("SECURITY_TYPE", "DEFINER");
        row.setRaw("CHARACTER_SET_CLIENT", "utf8");
        row.setRaw("COLLATION_CONNECTION", "utf8_general_ci");
        rows.add(row);
      }
    }

    return new RowSet2(columns, rows, defaultMode);
  }
}
