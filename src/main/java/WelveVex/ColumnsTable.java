/*
 * Builds the rows of a COLUMNS metadata result. For each configured database it takes either the
 * single filtered table name or every table the database type lists, fetches each table's columns
 * and turns each column into a row with a 1-based ordinal position. Errors listing tables or
 * columns are logged when a logger exists and leave that list empty, so the result still builds.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

final class ColumnsTable extends RoutineColumnsBase {
  public static final String TABLE_NAME = "COLUMNS";

  public ColumnsTable(ConnectionContext2 conn, ColumnInfo2[] cols) {
    super(conn, cols);
  }

  @Override
  public ResultSet2 createResult() throws Exception {
    List all = new ArrayList();
    List tableOrViews = new ArrayList();
    for (NamedType database : getConfig().databases) {
      // A non-empty filter is used as the only table name for every database, without listing its
      // tables.
      if (tableFilter != null && tableFilter.length() > 0)
        tableOrViews.add(tableFilter);
      else {
        TableInfo2[] s = new TableInfo2[0];
        try {
          s = database.type.getTables(null, null, null);
        } catch (Exception e) {
          if (logger != null) {
            logger.log(0, logSource, StringUtils2.errorMessage(e));
          }
        }
        for (TableInfo2 t : s) {
          tableOrViews.add(t.getName());
        }
      }
      for (String table : (List<String>) tableOrViews) {
        ColumnInfo2[] cols = new ColumnInfo2[0];
        try {
          cols = database.type.getColumns(null, null, table);
        } catch (Exception e) {
          if (logger != null) {
            logger.log(0, logSource, StringUtils2.errorMessage(e));
          }
        }
        // Ordinal positions restart at 1 for each table.
        int ordinalPosition = 1;
        for (ColumnInfo2 c : cols) {
          all.add(buildColumnRow(database, c, ordinalPosition++));
        }
      }

      // Cleared so the next database starts with its own table list.
      tableOrViews.clear();
    }

    return new RowSet2(columns, all, defaultMode);
  }

  private MetadataTable buildColumnRow(NamedType database, ColumnInfo2 c, int ordinalPosition) throws DatabaseException {
    MetadataTable row = RowFactory.create();
    row.setRaw("TABLE_CATALOG", "def");
    row.setRaw("TABLE_SCHEMA", database.name);
    row.setRaw("TABLE_NAME", c.getTableName());
    row.setRaw("COLUMN_NAME", c.getColumnName());
    row.setRaw("ORDINAL_POSITION", "" + ordinalPosition);
    if (c.isNullable()) {
      row.setRaw("IS_NULLABLE", "YES");
    } else {
      row.setRaw("IS_NULLABLE", "NO");
    }
    int type = c.getDataType();
    // toTypeName fills ps with precision and scale; -1 leaves that column unset.
    int ps[] = new int[2];
    row.setRaw("DATA_TYPE", MysqlTypes.toTypeName(type, ps));
    int precision = c.getPrecision();
    // Precision is written as both character lengths whatever the data type.
    row.setRaw("CHARACTER_MAXIMUM_LENGTH", "" + precision);
    row.setRaw("CHARACTER_OCTET_LENGTH", "" + precision);
    if (ps[0] != -1)
      row.setRaw("NUMERIC_PRECISION", "" + ps[0]);
    if (ps[1] != -1)
      row.setRaw("NUMERIC_SCALE", "" + ps[1]);
    row.setRaw("CHARACTER_SET_NAME", "utf8");
    row.setRaw("COLLATION_NAME", "utf8_general_ci");
    row.setRaw("COLUMN_TYPE", MysqlTypes.toColumnDefinition(type, precision, false));
    if (c.isPrimaryKey()) {
      row.setRaw("COLUMN_KEY", "PRI");
    } else {
      row.setRaw("COLUMN_KEY", "");
    }
    row.setRaw("EXTRA", "");
    row.setRaw("PRIVILEGES", "");
    row.setRaw("COLUMN_COMMENT", "");
    return row;
  }
}
