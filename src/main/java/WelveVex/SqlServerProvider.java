/*
 * Connects the query layer to SQL Server through a fixed JDBC driver class. It turns parsed
 * statements into SQL, emulating offset paging with ROW_NUMBER(), describes the server's column
 * types with a reduced set for older major versions, and reads procedure parameter and result
 * column metadata. checkTable probes a table for change data capture, then change tracking, and
 * records the outcome in useChangeDataCapture. createBulkWriter reads that flag once to build and
 * cache its writer, so checkTable has to run first. Both probes run their own queries through
 * prepareQuery and executeStatement and close the result set and reader themselves.
 */
package WelveVex;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * <p>Provides access to SqlServer data.</p>
 **/
public class SqlServerProvider extends CDataDatabase {
  /**
   * Driver class name; createDriver always builds from it, and splitList matches names against it.
   */
  public static final String DRIVER_CLASS = "cdata.jdbc.sql.SQLDriver";

  /**
   * Defaults to change data capture; checkTable switches it to change tracking when only
   * that is enabled on the table.
   */
  private boolean useChangeDataCapture = true;
  /**
   * Writer built and cached by createBulkWriter; null until its first call and never reset in this
   * class.
   */
  private SessionOperations2 handler;

  public SqlServerProvider(ConnectionProperties config) {
    super(config);
  }

  /**
   * True when the name is non-empty and contains DRIVER_CLASS ignoring case, so a name with extra
   * text around the class name also matches.
   */
  public static boolean splitList(String driverClass) {
    return !StringUtils2.isNullOrEmpty(driverClass) && StringUtils2.containsIgnoreCase(driverClass, DRIVER_CLASS);
  }

  @Override
  public QueryOptions getSchema() {
    // Takes the base options, forces MODE_SAFE, and stores the result in the inherited
    // capabilities field before returning it.
    capabilities = super.getSchema();

    capabilities.mode = QueryOptions.MODE_SAFE;

    return capabilities;
  }

  @Override
  public SessionOperations2 createBulkWriter(boolean disableChangeTracking) {
    // The writer is built once and cached, so the capture mode and flag from the first call decide
    // its type for the rest of this provider's life. Call checkTable before this, or the
    // default change data capture path is used.
    if (handler == null) {
      // disableChangeTracking picks the variant within each mode: true gives CdcQueryBuilder or
      // ChangeTrackingQuery, false gives SqlServerCdcQueryBuilder or ChangeTableSelectBuilder.
      if (useChangeDataCapture) {
        if (disableChangeTracking) {
          handler = new CdcQueryBuilder(this);
        } else {
          handler = new SqlServerCdcQueryBuilder(this);
        }
      } else {
        if (disableChangeTracking) {
          handler = new ChangeTrackingQuery(this);
        } else {
          handler = new ChangeTableSelectBuilder(this);
        }
      }
    }

    return handler;
  }

  @Override
  public String buildSql(StatementNode node) throws Exception {

    ParsedStatement stmt = new ParsedStatement(node);

    // createQueryBuilder may return null, in which case the statement is rendered exactly as
    // parsed; otherwise it is rewritten in place first.
    QualifierStrippingDataAccess qb = createQueryBuilder();
    if (qb != null) {
      qb.rewriteQuery(stmt);
    }
    SqlDialect dialect = new SqlServerDialect();
    // Rendering uses the SQL Server dialect and the quoter produced by identifierCase, so
    // identifier quoting follows the configured case setting.
    String sql = buildPagedQuery(stmt, this.identifierCase.createGenerator(), dialect);

    return sql;
  }

  @Override
  public void checkTable(TableReference table) throws DatabaseException {
    // Change data capture is tested first and wins when both features are on; change tracking is
    // only queried when capture is off. Both probes return false on any error instead of throwing,
    // so a failed query ends in the exception below.
    boolean cdcEnabled = isChangeDataCaptureEnabled(table);

    if (cdcEnabled) {
      useChangeDataCapture = true;
    } else {
      boolean trackingEnabled = isChangeTrackingEnabled(table);

      if (trackingEnabled) {
        useChangeDataCapture = false;
      } else {
        // With neither feature on, useChangeDataCapture keeps its previous value and the error
        // reports Replicate as its source.
        throw new DatabaseException("Replicate", "Please enable the SQL Server Change Data Capture or SQL Server Change Tracking When ReplicationType is set to ChangeDataCapture");
      }
    }
  }

  @Override
  protected DatabaseDialect createDriver(String rttype, String jarPath, HashMap<String, String> jdbcProperties) throws Exception {
    // All three arguments are ignored; the dialect always comes from DRIVER_CLASS.
    return DatabaseDialect.forDriverClass(DRIVER_CLASS);
  }

  @Override
  protected Vector createTypeInfos() {

    Vector typeInfos = new Vector();
    // majorVersion stays 0 when the version lookup fails, which selects the branches for major
    // versions 8 and below; the failure is logged at level 2 and not rethrown.
    int majorVersion = 0;
    try {
      majorVersion = getServerVersion().majorVersion;
    } catch (Exception e) {
      logMessageWithParams(2, "[Sql Server] Retrieveing server version is failed. Error:{0}", new String[]{StringUtils2.messageOf(e)});
    }

    TypeInfo t;

    // In most entries precision holds a java.sql.Types code matching the schema label (12 is
    // VARCHAR), scale holds the size, typeName is a template whose {0} and {1} placeholders are
    // named in catalog, and enumValues lists the source type names the entry covers.
    t = new TypeInfo();
    t.name = "nvarchar";
    t.precision = 12;
    t.scale = 4000;
    t.typeName = "nvarchar({0})";
    t.catalog = "length";
    t.schema = "VARCHAR";
    t.nullable = false;
    t.searchable = true;
    t.comment = null;
    t.remarks = null;
    t.enumValues = new String[]{"nvarchar", "varchar", "char", "nchar"};
    typeInfos.add(t);

    // Servers above major version 8 also get an nvarchar entry with no length argument and
    // Integer.MAX_VALUE as its size, marked nullable unlike the bounded one.
    if (majorVersion > 8) {

      t = new TypeInfo();
      t.name = "nvarchar";
      t.precision = 12;
      t.scale = Integer.MAX_VALUE;
      t.typeName = "nvarchar";
      t.catalog = "max length";
      t.schema = "VARCHAR";
      t.nullable = true;
      t.searchable = true;
      t.comment = null;
      t.remarks = null;
      t.enumValues = new String[]{"nvarchar", "varchar", "char", "nchar"};
      typeInfos.add(t);
    }

    t = new TypeInfo();
    t.name = "bit";
    t.precision = 16;
    t.scale = 1;
    t.typeName = "bit";
    t.catalog = null;
    t.schema = "BIT";
    t.nullable = true;
    t.searchable = true;
    t.comment = null;
    t.remarks = null;
    t.enumValues = new String[]{"bit"};
    typeInfos.add(t);

    // Newer servers get a bounded and an unbounded varbinary entry; older ones get a single image
    // entry for all binary data.
    if (majorVersion > 8) {

      t = new TypeInfo();
      t.name = "varbinary";
      t.precision = -2;
      t.scale = 1000;
      t.typeName = "varbinary({0})";
      t.catalog = "length";
      t.schema = "BINARY";
      t.nullable = false;
      t.searchable = true;
      t.comment = null;
      t.remarks = null;
      t.enumValues = new String[]{"image", "varbinary", "binary"};
      typeInfos.add(t);

      t = new TypeInfo();
      t.name = "varbinary";
      t.precision = -2;
      t.scale = Integer.MAX_VALUE;
      t.typeName = "varbinary";
      t.catalog = "max length";
      t.schema = "BINARY";
      t.nullable = true;
      t.searchable = true;
      t.comment = null;
      t.remarks = null;
      t.enumValues = new String[]{"image", "varbinary", "binary"};
      typeInfos.add(t);
    } else {

      t = new TypeInfo();
      t.name = "image";
      t.precision = -2;
      t.scale = Integer.MAX_VALUE;
      t.typeName = "image";
      t.catalog = null;
      t.schema = "BINARY";
      t.nullable = true;
      t.searchable = true;
      t.comment = null;
      t.remarks = null;
      t.enumValues = new String[]{"image", "varbinary", "binary"};
      typeInfos.add(t);
    }

    t = new TypeInfo();
    t.name = "bigint";
    t.precision = -5;
    t.scale = 19;
    t.typeName = "bigint";
    t.catalog = null;
    t.schema = "BIGINT";
    t.nullable = true;
    t.searchable = true;
    t.comment = null;
    t.remarks = null;
    t.enumValues = new String[]{"bigint"};
    typeInfos.add(t);

    t = new TypeInfo();
    t.name = "int";
    t.precision = 4;
    t.scale = 10;
    t.typeName = "int";
    t.catalog = null;
    t.schema = "INTEGER";
    t.nullable = true;
    t.searchable = true;
    t.comment = null;
    t.remarks = null;
    t.enumValues = new String[]{"int"};
    typeInfos.add(t);

    t = new TypeInfo();
    t.name = "smallint";
    t.precision = 5;
    t.scale = 5;
    t.typeName = "smallint";
    t.catalog = null;
    t.schema = "SMALLINT";
    t.nullable = true;
    t.searchable = true;
    t.comment = null;
    t.remarks = null;
    t.enumValues = new String[]{"smallint"};
    typeInfos.add(t);

    t = new TypeInfo();
    t.name = "float";
    t.precision = 6;
    t.scale = 24;
    t.typeName = "float({0})";
    t.catalog = "precision";
    t.schema = "FLOAT";
    t.nullable = true;
    t.searchable = true;
    t.comment = null;
    t.remarks = null;
    t.enumValues = new String[]{"float"};
    typeInfos.add(t);

    // Same float type name, but precision 53 maps to the DOUBLE code 8, while the entry above with
    // 24 maps to the FLOAT code 6.
    t = new TypeInfo();
    t.name = "float";
    t.precision = 8;
    t.scale = 53;
    t.typeName = "float({0})";
    t.catalog = "precision";
    t.schema = "DOUBLE";
    t.nullable = true;
    t.searchable = true;
    t.comment = null;
    t.remarks = null;
    t.enumValues = new String[]{"double"};
    typeInfos.add(t);

    // The only entry with comment and remarks set, to 38 and 0, and one of the two marked
    // non-searchable.
    t = new TypeInfo();
    t.name = "decimal";
    t.precision = 3;
    t.scale = 38;
    t.typeName = "decimal({0},{1})";
    t.catalog = "precision, scale";
    t.schema = "DECIMAL";
    t.nullable = true;
    t.searchable = false;
    t.comment = "38";
    t.remarks = "0";
    t.enumValues = new String[]{"decimal", "money", "numeric"};
    typeInfos.add(t);

    // date and time are separate types only above major version 8; older servers map DATE and TIME
    // to datetime2 entries instead.
    if (majorVersion > 8) {
      t = new TypeInfo();
      t.name = "date";
      t.precision = 91;
      t.scale = 3;
      t.typeName = "date";
      t.catalog = null;
      t.schema = "DATE";
      t.nullable = true;
      t.searchable = true;
      t.comment = null;
      t.remarks = null;
      t.enumValues = new String[]{"date"};
      typeInfos.add(t);

      t = new TypeInfo();
      t.name = "time";
      t.precision = 92;
      t.scale = 5;
      t.typeName = "time";
      t.catalog = null;
      t.schema = "TIME";
      t.nullable = true;
      t.searchable = true;
      t.comment = null;
      t.remarks = null;
      t.enumValues = new String[]{"time"};
      typeInfos.add(t);
    } else {

      t = new TypeInfo();
      t.name = "datetime2";
      t.precision = 91;
      t.scale = 3;
      t.typeName = "datetime2";
      t.catalog = null;
      t.schema = "DATE";
      t.nullable = true;
      t.searchable = true;
      t.comment = null;
      t.remarks = null;
      t.enumValues = new String[]{"date"};
      typeInfos.add(t);

      t = new TypeInfo();
      t.name = "datetime2";
      t.precision = 92;
      t.scale = 5;
      t.typeName = "datetime2";
      t.catalog = null;
      t.schema = "TIME";
      t.nullable = true;
      t.searchable = true;
      t.comment = null;
      t.remarks = null;
      t.enumValues = new String[]{"time"};
      typeInfos.add(t);
    }

    t = new TypeInfo();
    t.name = "datetime2";
    t.precision = 93;
    t.scale = 8;
    t.typeName = "datetime2";
    t.catalog = null;
    t.schema = "TIMESTAMP";
    t.nullable = true;
    t.searchable = true;
    t.comment = null;
    t.remarks = null;
    t.enumValues = new String[]{"datetime", "datetime2", "smalldatetime"};
    typeInfos.add(t);

    // precision -99 is also the default DATA_TYPE that readProcedureParamInfo uses when a row has
    // none.
    t = new TypeInfo();
    t.name = "datetimeoffset(7)";
    t.precision = -99;
    t.scale = 7;
    t.typeName = "datetimeoffset(7)";
    t.catalog = null;
    t.schema = null;
    t.nullable = true;
    t.searchable = true;
    t.comment = null;
    t.remarks = null;
    t.enumValues = new String[]{"datetimeoffset"};
    typeInfos.add(t);

    // 66647 is the same code readResultColumns and getJdbcTypeByName assign to uniqueidentifier
    // columns.
    t = new TypeInfo();
    t.name = "uniqueidentifier";
    t.precision = 66647;
    t.scale = 16;
    t.typeName = "uniqueidentifier";
    t.catalog = null;
    t.schema = "UUID";
    t.nullable = false;
    t.searchable = false;
    t.comment = null;
    t.remarks = null;
    t.enumValues = new String[]{"uniqueidentifier"};
    typeInfos.add(t);

    return typeInfos;
  }

  @Override
  protected ProcedureParamInfo readProcedureParamInfo(RowReader row, String defaultCatalog, String defaultSchema,
      String procedureName) throws Exception {
    // Reads one row of procedure column metadata; the schema falls back to defaultSchema when the
    // row has none.
    String procedure = row.getString("PROCEDURE_NAME");
    String schema = row.getString("PROCEDURE_SCHEM", defaultSchema);
    String param = row.getString("COLUMN_NAME");

    // One leading @ is removed so param holds the bare name, and the qualified name below adds it
    // back: catalog db, schema dbo, procedure p and COLUMN_NAME @id give param id and
    // [db].[dbo].[p].[@id].
    if (param.startsWith("@")) {
      param = param.substring(1);
    }
    // Missing values default to DATA_TYPE -99, COLUMN_SIZE 2000 and COLUMN_TYPE 0; the raw type is
    // then mapped through mapSqlType before names are derived.
    int baseType = row.getInt("DATA_TYPE", -99);

    int type = mapSqlType(baseType);

    int maxSize = row.getInt("COLUMN_SIZE", 2000);
    int kind = row.getInt("COLUMN_TYPE", 0);
    int scale = row.getInt("SCALE");
    // Nullability is decided from both the IS_NULLABLE text and whether NULLABLE equals 1.
    boolean nullable = StringUtils2.nullableFlag(row.getString("IS_NULLABLE"), row.getInt("NULLABLE") == 1);

    String typeName = TypeHelper.typeNameFor(type, maxSize);

    String typeVar = getTypeName(type);

    return new ProcedureParamInfo(
        row.getInt("ORDINAL_POSITION"), StringUtils2.formatTemplate("[{0}].[{1}].[{2}].[@{3}]", new String[]{defaultCatalog, schema, procedure, param}),
        defaultCatalog, schema, procedure, param, kind, type, maxSize,
        typeName, scale, nullable, false, typeVar, row.getString("REMARKS"), null);
  }

  @Override
  protected List<UpperCaseColumnInfo> readResultColumns(ResultSet rs, StatementNode query) throws Exception {

    // One descriptor is built per result column; the metadata calls take 1-based ordinals, while
    // the descriptor gets the 0-based index.
    ResultSetMetaData meta = rs.getMetaData();

    int columnCount = rs.getMetaData().getColumnCount();
    List l = new ArrayList();
    for (int i = 0; i < columnCount; i++) {
      int ordinal = i + 1;
      boolean isKey = false;
      String catalog = null;
      try {
        // Any Throwable from the catalog lookup is ignored and the catalog stays null.
        catalog = meta.getCatalogName(ordinal);
      } catch (Throwable e) {
      }

      String schema = meta.getSchemaName(ordinal);

      String table = null, alias = null;

      // Table and alias come from the parsed query only when it lists exactly as many attributes
      // as the result has columns, so index i lines up with column i.
      if ((query != null) && (query.getAttributes() != null) && (query.getAttributes().size() == columnCount)) {

        TableReference ci = getSourceTable(query, i);
        if (ci != null) {
          table = ci.getTable();
          alias = ci.getAlias();
        }
      }

      // Also reached when the query gives no source or a null table: the metadata table name is
      // used, or an empty string when that is null, and the alias is set to the same value.
      if (table == null) {
        table = meta.getTableName(ordinal);
        if (table == null) {
          table = "";
        }
        alias = table;
      }

      String name = meta.getColumnLabel(ordinal);

      boolean isArray = false;

      int baseType = meta.getColumnType(ordinal);
      int type = mapSqlType(baseType);
      String typeName = BaseDatabase.getTypeName(type);
      // A column whose reported type name is uniqueidentifier or UUID, ignoring case, is forced to
      // the UUID name and code 66647 whatever the mapped JDBC type was.
      if (StringUtils2.equalsIgnoreCase("uniqueidentifier", meta.getColumnTypeName(ordinal)) || StringUtils2.equalsIgnoreCase("UUID", meta.getColumnTypeName(ordinal))) {
        typeName = "UUID";
        type = 66647;
      }

      // props is a flat key, value list: SystemDataType and its type name, plus IsUnsigned true
      // for code -6, the java.sql.Types TINYINT code.
      List props = new ArrayList();
      props.add("SystemDataType");
      props.add(typeName);

      if (type == -6) {
        props.add("IsUnsigned");
        props.add("true");
      }

      // The label serves as both names, columns are never keys or arrays here, and any isNullable
      // result other than 0 counts as nullable, so the unknown value 2 does too.
      UpperCaseColumnInfo col = new UpperCaseColumnInfo(ordinal - 1, catalog, schema, table, alias, name, name, type, 0, meta.getColumnDisplaySize(ordinal),
          meta.getPrecision(ordinal), meta.getScale(ordinal), isArray, false, false, meta.isNullable(ordinal) != 0, meta.isReadOnly(ordinal), isKey,
          meta.isAutoIncrement(ordinal), null, null, props);

      l.add(col);
    }
    return l;
  }

  @Override
  protected int mapSqlType(int jdbcType) {
    return super.mapSqlType(jdbcType);
  }

  /**
   * Builds a complete <code>SELECT</code> statement for the specified <code>ParsedStatement</code>.
   * When both limit and offset are set, paging is done with <code>ROW_NUMBER()</code>.
   */
  private String buildPagedQuery(ParsedStatement stmt, IdentifierQuoter idQuoter, SqlDialect dialect) throws Exception {
    // Paging is emulated only for a select with both a positive limit and a positive offset; every
    // other statement goes to the builder unchanged.
    Query query = stmt.asSelect();

    QueryBuilder qb = QueryBuilder.createFor(dialect);
    qb.setIdentifierQuoter(idQuoter);

    if ((query != null) && (intOf(query.getLimit()) > 0) && (intOf(query.getOffset()) > 0)) {
      // ROW_NUMBER() OVER needs an ordering, so a paged query with an empty ORDER BY is rejected
      // before anything is built.
      if (query.getOrderBy().size() <= 0) {
        throw new Exception("SQL Server requires OrderBy clause to be set when Limit is used.");
      }

      int offset = intOf(query.getOffset());
      int limit = intOf(query.getLimit());

      // Two numeric values are appended to the query: for limit 10 and offset 20 they are 30 and
      // then 10.
      query.addValue(new ValueExpression(ValueType.NUMBER, limit + offset + ""));
      query.addValue(new ValueExpression(ValueType.NUMBER, limit + ""));

      // cleanup query for sub query for ORDER BY
      // table = RowConstrainedResult
      StringBuilder buffer = new StringBuilder();
      CloneableArrayList columns = query.getColumns();
      // The outer select reads the columns through alias RowConstrainedResult; the middle select
      // numbers rows in the query's own order as RowNum and reads the same column aliases from
      // InnerQueryResult.
      buffer.append("SELECT ").append(buildColumnList(columns, "RowConstrainedResult", idQuoter)).append(" FROM ")
          .append("(SELECT ROW_NUMBER() OVER (").append(buildOrderBy(query, idQuoter)).append(") AS RowNum, ");
      buffer.append(buildColumnList(columns, "InnerQueryResult", idQuoter)).append(" FROM ");
      // The inner query is a clone with columns, order, limit and offset cleared, so the original
      // query keeps its paging settings and the inner one returns all rows.
      Query inner = (Query) query.clone();
      inner.setColumns(null);
      inner.getOrderBy().clear();
      inner.setLimit(null);
      inner.setOffset(null);

      buffer.append("(").append(qb.renderQuery(inner)).append(") AS InnerQueryResult");
      // Keeps rows offset+1 through offset+limit: offset 20 and limit 10 give RowNum >= 21 AND
      // RowNum < 31, rows 21 to 30, returned in RowNum order.
      buffer.append(") AS RowConstrainedResult").append(" WHERE RowNum >= ").append(offset + 1).append(" AND RowNum < ").append(limit + offset + 1).append(" ORDER BY RowNum");

      return buffer.toString();
    } else {
      // Without paging the original node is rendered, not the select taken from asSelect.
      return qb.renderQuery(stmt.getNode());
    }

  }

  /**
   * Build a column list for the specified query.
   */
  /**
   * The number a LIMIT or OFFSET expression gives; 0 when there is none.
   */
  private static int intOf(AbstractTaggedValue value) throws Exception {
    return value == null ? 0 : value.evaluate().getInt(0);
  }

  /**
   * Joins each column's alias, not its name, as quote(tableAlias).quote(alias) pairs separated by
   * a comma and space; columns a and b with table T give quote(T).quote(a), quote(T).quote(b). An
   * empty list yields an empty string.
   */
  private String buildColumnList(CloneableArrayList<NamedNode> columns, String tableAlias, IdentifierQuoter idQuoter) {
    StringBuilder buffer = new StringBuilder();

    for (NamedNode col : columns) {
      if (buffer.length() > 0) {
        buffer.append(", ");
      }

      buffer.append(idQuoter.quote(tableAlias)).append(".").append(idQuoter.quote(col.getAlias()));
    }

    return buffer.toString();
  }

  /**
   * Builds the ORDER BY clause of the specified query.
   */
  private String buildOrderBy(Query query, IdentifierQuoter idQuoter) {
    // Any sort meta other than Asc is rendered DESC. For x ascending and y descending the result
    // is ORDER BY x ASC ,y DESC with quoted names and a trailing space; an empty list leaves just
    // ORDER BY, which buildPagedQuery rules out beforehand.
    String clause = "ORDER BY ";

    for (int i = 0; i < query.getOrderBy().size(); i++) {
      String comma = ",";
      ExpressionRef ref = query.getOrderBy().get(i);

      String name = idQuoter.quote(ref.getColumnName());
      boolean order = (ref.getMeta() == SortOrder.Asc) ? true : false;

      if (i == 0) {
        comma = "";
      }

      clause += comma + name + (order ? " ASC " : " DESC ");
    }

    return clause;
  }

  /**
   * @return true if change tracking is enabled on the specified table; otherwise, false.
   */
  private boolean isChangeTrackingEnabled(TableReference info) {
    ResultSet2 resultSet = null;
    CdcReader connection = null;
    
    // objectId stays -1 unless a row comes back, so a caught error or an empty result both report
    // false.
    int objectId = -1;
    try {
      String quotedName = info.getQuoted();
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT object_id FROM sys.change_tracking_tables WHERE object_id = ");
      // escape single quotes inside the string literal
      sql.append("OBJECT_ID('").append(quotedName == null ? null : quotedName.replace("'", "''")).append("')");
     
      // The raw text goes through the default builder and is reparsed into a Binding; this probe
      // passes 1 as the second argument where the capture probe passes 4.
      RawCommand rawCommand = new RawCommand(null);
      rawCommand.setText(sql.toString());
      QueryBuilder qb2 = QueryBuilder.createDefault();
      qb2.write(rawCommand);

      Binding binding = new Binding(ParsedStatement.parse(qb2.build()), 1);
      
      connection = prepareQuery(binding);
      ParamList params = new ParamList();
      resultSet = executeStatement(connection, params, 0);

      if (resultSet.next()) {
        // Column 0 is read with type code 4, INTEGER in java.sql.Types, and cast to Integer.
        objectId = (Integer) resultSet.getValue(0, 4);
      }
    } catch (Exception ex) {
      logMessage(StringUtils2.messageOf(ex), 2);
    } finally {
      // Each resource is closed in its own try with errors ignored, so a failed close of the
      // result set still lets the reader close.
      if (resultSet != null) {
        try {
          resultSet.close();
        } catch (Exception ex) {
        }
      }

      if (connection != null) {
        try {
          connection.close();
        } catch (Exception ex) {
        }
      }
    }

    return (objectId != -1);
  }

  /**
   * @return true if change data capture is enabled on the specified table; otherwise, false.
   */
  private boolean isChangeDataCaptureEnabled(TableReference info) {
    ResultSet2 resultSet = null;
    CdcReader connection = null;

    try {
      String schemaName = info.getSchema();

      String tableName = info.getTable();

      // When the name resolves to exactly one table, its schema and table name replace the given
      // ones before the procedure call; zero or several matches keep the input names.
      TableInfo2[] result = getProcedures2(info.getCatalog(), schemaName, tableName, new String[]{"table"});

      if ((result != null) && (result.length == 1)) {
        schemaName = (result[0]).getSchema();
        tableName = (result[0]).getTable();
      }

      StringBuilder sql = new StringBuilder();
      // The system procedure gets the table as @source_schema and @source_name; any returned row
      // counts as capture being enabled.
      sql.append("sys.sp_cdc_help_change_data_capture");

      RawCommand rawCommand = new RawCommand(null);
      rawCommand.setText(sql.toString());

      ParamList params = new ParamList();
      params.add(new ColumnValue("@source_schema", schemaName));
      params.add(new ColumnValue("@source_name", tableName));

      QueryBuilder qb2 = QueryBuilder.createDefault();
      qb2.write(rawCommand);

      Binding binding = new Binding(ParsedStatement.parse(qb2.build()), 4);
      
      connection = prepareQuery(binding);

      resultSet = executeStatement(connection, params, 0);

      // Returning inside try still runs the finally block, so both resources are closed on this
      // path too.
      return resultSet.next();
    } catch (Exception ex) {
      logMessage(StringUtils2.messageOf(ex), 2);
    } finally {
      if (resultSet != null) {
        try {
          resultSet.close();
        } catch (Exception ex) {
        }
      }

      if (connection != null) {
        try {
          connection.close();
        } catch (Exception ex) {
        }
      }
    }

    // Reached only after an exception was caught and logged.
    return false;
  }

  // Maps a SQL Server type name to a JDBC type code by substring match.
  protected int getJdbcTypeByName(String typeName) {

    // Tests run in order and the first substring hit wins, so longer names are checked before the
    // shorter names they contain: datetimeoffset gives 93 before the date test, and bigint gives
    // -5 before the int test.
    if (StringUtils2.containsIgnoreCase(typeName, "bit")) {
      return 16;

    } else if (StringUtils2.containsIgnoreCase(typeName, "datetimeoffset")) {
      return 93;

    } else if (StringUtils2.containsIgnoreCase(typeName, "datetime2")) {
      return 93;

    } else if (StringUtils2.containsIgnoreCase(typeName, "datetime")) {
      return 93;

    } else if (StringUtils2.containsIgnoreCase(typeName, "smalldatetime")) {
      return 93;

    } else if (StringUtils2.containsIgnoreCase(typeName, "date")) {
      return 91;

    } else if (StringUtils2.containsIgnoreCase(typeName, "time") && !StringUtils2.containsIgnoreCase(typeName, "timestamp")) {
      return 92;

    } else if (StringUtils2.containsIgnoreCase(typeName, "decimal")) {
      return 3;

    } else if (StringUtils2.containsIgnoreCase(typeName, "money")) {
      return 3;

    } else if (StringUtils2.containsIgnoreCase(typeName, "smallmoney")) {
      return 3;

    } else if (StringUtils2.containsIgnoreCase(typeName, "numeric")) {
      return 3;

    } else if (StringUtils2.containsIgnoreCase(typeName, "varbinary")) {
      return -2;

    } else if (StringUtils2.containsIgnoreCase(typeName, "binary")) {
      return -2;

    } else if (StringUtils2.containsIgnoreCase(typeName, "hierarchyid")) {
      return -2;

    } else if (StringUtils2.containsIgnoreCase(typeName, "image")) {
      return -2;

    } else if (StringUtils2.containsIgnoreCase(typeName, "geography")) {
      return -2;

    } else if (StringUtils2.containsIgnoreCase(typeName, "timestamp")) {
      return -2;

    } else if (StringUtils2.containsIgnoreCase(typeName, "bigint")) {
      return -5;

    } else if (StringUtils2.containsIgnoreCase(typeName, "int") && !StringUtils2.containsIgnoreCase(typeName, "smallint")
        && !StringUtils2.containsIgnoreCase(typeName, "tinyint")) {
      return 4;

    } else if (StringUtils2.containsIgnoreCase(typeName, "smallint")) {
      return 5;

    } else if (StringUtils2.containsIgnoreCase(typeName, "tinyint")) {
      return -6;

    } else if (StringUtils2.containsIgnoreCase(typeName, "real")) {
      return 6;

    } else if (StringUtils2.containsIgnoreCase(typeName, "float")) {
      return 8;

    } else if (StringUtils2.containsIgnoreCase(typeName, "uniqueidentifier")) {
      return 66647;

    } else if (StringUtils2.containsIgnoreCase(typeName, "char")) {
      return 12;

    } else if (StringUtils2.containsIgnoreCase(typeName, "nchar")) {
      return 12;

    } else if (StringUtils2.containsIgnoreCase(typeName, "varchar")) {
      return 12;

    } else if (StringUtils2.containsIgnoreCase(typeName, "nvarchar")) {
      return 12;

    } else if (StringUtils2.containsIgnoreCase(typeName, "text")) {
      return 12;

    } else if (StringUtils2.containsIgnoreCase(typeName, "ntext")) {
      return 12;

    }

    // Names matching nothing above, such as xml or sql_variant, default to 12.
    return 12;
  }
}
