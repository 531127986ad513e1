/*
 * Produces one SCHEMATA row for each schema in the context's schema list, filling catalog,
 * character set and collation with fixed values and SQL_PATH with null.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

final class SchemataQuery extends RoutineColumnsBase
{
  public SchemataQuery(ConnectionContext2 context,
    ColumnInfo2[] columns) throws Exception
  {
    super(context, columns);
  }

  @Override
  public ResultSet2 createResult() throws Exception
  {
    List rows = new ArrayList();

    for (NamedType typeNamePair : getContext().schemas)
    {
      MetadataTable row = RowFactory.newRow();

      row.setRaw("CATALOG_NAME", "def");
      row.setRaw("SCHEMA_NAME", typeNamePair.name);
      row.setRaw("DEFAULT_CHARACTER_SET_NAME", "utf8");
      row.setRaw("DEFAULT_COLLATION_NAME", "utf8_general_ci");
      row.setRaw("SQL_PATH", null);

      rows.add(row);
    }

    // The rows are paired with the column layout given to the constructor.
    return new RowSet2(columns, rows, defaultMode);
  }
}
