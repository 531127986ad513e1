package WelveVex;

import java.sql.Types;

class ExportStatement extends CachingSelectStatement {
  @Override
  protected void preprocess() throws Exception {
    final SelectIntoQuery         selectInto = query.asSelectInto();
    settings = selectInto.getConfig();

    // read destination url
    connectionUrl = selectInto.getUserCode();
    String target = connectionUrl;
    final TableReference destination = settings;
    if (StringUtils2.isBlank(target))
      target = destination.getCatalog();
    if (StringUtils2.isBlank(target))
      target = destination.getSchema();
    if (StringUtils2.isBlank(target))
      target = destination.getTable();
    final String[] parts = splitUrl(target);
    // Without a "://" the format stays unset and the statement runs as a plain SELECT INTO.
    if (parts != null && parts.length == 2) {
      exportFormat = parts[0];
      exportTarget = parts[1];
    }

    //  destination query
    if (!StringUtils2.isBlank(exportFormat)) {
      final Object dialect = connection.getOption(ConnectorProperty.Dialect);
      // The dialect option picks the parser: none means "Sqlite", a DialectType is passed through,
      // and any other value is cast to String, so an option of another type throws
      // ClassCastException.
      if (null == dialect)
        query = ParsedStatement.parse(QueryBuilder.create("Sqlite").withOptions(selectInto.toBase()));
      else if (dialect instanceof DialectType)
        query = ParsedStatement.parseWith(QueryBuilder.createFor((DialectType)dialect).withOptions(selectInto.toBase()), (DialectType)dialect);
      else
        query = ParsedStatement.parse(QueryBuilder.create((String)dialect).withOptions(selectInto.toBase()));
    }

    // preprocess destination query
    super.preprocess();
  }

  @Override
  protected void initialize() throws Exception {
    super.initialize();
    // Checked after the base initialization: when finished is set, the connection must grant
    // hasPermission(512) or the statement fails with a SELECT INTO error.
    if (finished && !connection.hasPermission(512))
      throw Messages3.create("SelectIntoStatement", "The provider does not allow the \"{0}\" operation.", new Object[] {"SELECT INTO"});
  }

  @Override
  protected ResultSet2 executeQuery() throws Exception {
    final ResultSet2 recordSet = super.executeQuery();
    // With no export format the base result is returned open and the finally below is never
    // reached, so the caller closes it.
    if (StringUtils2.isBlank(exportFormat))
      return recordSet;
    try {
      Object destSet = null;

      // Rebuilds the target settings entry by entry and appends OutputBom read from this
      // connection, with true passed as its default.
      final ConnectionStringBuilder builder = new ConnectionStringBuilder();
      final ConnectionStringParser parser = new ConnectionStringParser(exportTarget);
      UrlPair entry;
      while ((entry = parser.nextEntry()) != null)
        builder.append(entry.second, entry.third);
      builder.append("OutputBom", StringUtils2.booleanToString(connection.getBooleanProperty("OutputBom", true)));
      exportTarget = builder.build();

      final ConnectionFacade destConn = openExportSource(exportFormat, exportTarget);
      destConn.commit();

      // create table
      final ColumnInfo2[] columns = recordSet.getColumns();
      // The destination table takes the name in settings and one column per source column, in the
      // same order.
      final ParsedStatement createQuery = ParsedStatement.parse(buildCreateTableSql(settings, columns));
      preparedStatement = createStatement(destConn, new Binding(createQuery, 1, null, null));
      destConn.executeStatement(preparedStatement, null, 0).close();
      // insert
      final ParsedStatement insertQuery = ParsedStatement.parse(buildInsertSql(settings, columns));
      // The insert is prepared once here and reused for every source row.
      final CdcReader insertHandle = destConn.prepareQuery(new Binding(insertQuery, 1, null, null));
      destConn.executeQuery(insertHandle);
      final ParamList params = toParameters(columns);
      int totalRows = 0;
      while (recordSet.next()) {
        // Parameters and source columns share positions, so value i of the current row fills
        // parameter i; a 3-column row fills parameters 0–2.
        for (int i1 = 0; i1 < params.size(); i1++)
          params.get(i1).setValue(recordSet.getValue(i1));
        final ResultSet2 result = destConn.executeStatement(insertHandle, params, 0);
        // Summing the update counts makes the result report rows actually inserted, e.g. three
        // inserts reporting 1 each give 3.
        totalRows += result.getUpdateCount();
        result.close();
      }
      destConn.commit();
      // Only the count is returned; the copied rows themselves are not.
      return new ResultSetBuilder(connection, null).fetchCount(totalRows).getResultSet();
    } finally {
      // Closes the source rows whether the copy succeeds or throws.
      recordSet.close();
    }
  }

  /**
   * Length and scale are stored as decimal strings, so a length of 50 becomes "50"; the type code
   * is reduced to a name through sqlTypeName.
   */
  private static String buildCreateTableSql(final TableReference table, final ColumnInfo2[] columns) throws Exception {
    final QueryBuilder queryBuilder = QueryBuilder.createDefault();
    queryBuilder.setStatement(new CreateTableStatement(null));
    queryBuilder.setTable(table);
    final CloneableArrayList<ColumnInfo2>columnDefs = new CloneableArrayList<ColumnInfo2>();
    for (int i = 0; i < columns.length; i++) {
      final ColumnInfo2 columnInfo = columns[i];
      final ColumnInfo2 column = new ColumnInfo2();
      column.name = columnInfo.getName();
      column.length = "" + columnInfo.getLength();
      column.scale = "" + columnInfo.getDecimals();
      column.sqlType = sqlTypeName(columnInfo.getSqlType());
      column.comment = columnInfo.getComment();
      columnDefs.add(column);
    }
    queryBuilder.setColumns(columnDefs);
    return queryBuilder.build();
  }

  /**
   * Maps JDBC type codes to the names used in the generated CREATE TABLE; DECIMAL and NUMERIC
   * share one name, BOOLEAN becomes BIT, and any unlisted code, such as CHAR or CLOB, falls back
   * to VARCHAR.
   */
  private static String sqlTypeName(final int sqlType) {
    switch (sqlType) {
      case Types.INTEGER:     return "INT";
      case Types.FLOAT:       return "FLOAT";
      case Types.DOUBLE:      return "DOUBLE";
      case Types.DECIMAL:
      case Types.NUMERIC:     return "DECIMAL";
      case Types.BIGINT:      return "BIGINT";
      case Types.BOOLEAN:     return "BIT";
      case Types.SMALLINT:    return "SMALLINT";
      case Types.DATE:        return "DATE";
      case Types.TIME:        return "TIME";
      case Types.TIMESTAMP:   return "TIMESTAMP";
      case Types.BINARY:
      case Types.VARBINARY:   return "BINARY";
    }
    return "VARCHAR";
  }

  private static String buildInsertSql(final TableReference table, final ColumnInfo2[] columns) throws Exception {
    final QueryBuilder queryBuilder = QueryBuilder.createDefault();
    queryBuilder.setStatement((StatementNode) new InsertStatement2(null));
    queryBuilder.setTable(table);
    // One list serves as both the column list and the value list; each entry pairs a column name
    // with a "?" placeholder, giving one positional parameter per column.
    final CloneableArrayList<ParameterExpression> values = new CloneableArrayList<ParameterExpression>();
    for (int i = 0; i < columns.length; i++) {
      final ColumnInfo2 column = columns[i];
      values.add(new ParameterExpression(column.getName(), new ValueExpression("?")));
    }
    queryBuilder.setColumns(values);
    queryBuilder.setValues(values);
    return queryBuilder.build();
  }

  /**
   * Builds one parameter per column with a null starting value; executeQuery overwrites the values
   * for every row.
   */
  private static ParamList toParameters(final ColumnInfo2[] columns) {
    final ParamList params = new ParamList();
    for (int i = 0; i < columns.length; i++) {
      final ColumnInfo2 columnInfo = columns[i];
      params.add(new ColumnValue(columnInfo.getName(), columnInfo.getSqlType(), null));
    }
    return params;
  }

  private static ConnectionFacade openExportSource(
    final String format,
    final String connUrl
  ) throws Exception {
    // Every parsed entry becomes a session property, plus the whole string under "_connection"; a
    // parse failure is swallowed, keeping whatever entries were set before it.
    final CDataConnection connProps = new StatefulSession("Data Export Provider");
    connProps.setProperty("_connection", connUrl);
    final ConnectionStringParser parser = new ConnectionStringParser(connUrl);
    try {
      UrlPair entry;
      while ((entry = parser.nextEntry()) != null)
        connProps.setProperty(entry.first, entry.third);
    } catch (final Exception e) {}

    // Only csv, compared ignoring case, is supported; any other format throws DatabaseException
    // naming it.
    if (format.equalsIgnoreCase("csv"))
      return new CsvFileConnection(connProps, null);
    throw new DatabaseException("", Messages3.create("Invalid database URL: '{0}'", new Object[] {format}));
  }

  private static String[] splitUrl(final String connectionUrl) {
    if (connectionUrl != null) {
      final int schemaIndex = connectionUrl.toLowerCase().indexOf("://");
      if (schemaIndex > -1)
        return new String[] {connectionUrl.substring(0, schemaIndex), connectionUrl.substring(schemaIndex + 3, connectionUrl.length())};
    }
    return null;
  }

  /**
   * Destination table from the SELECT INTO configuration; it also names the table that is created
   * and filled on export.
   */
  private TableReference settings;
  private String connectionUrl;
  /**
   * Set only when splitUrl finds a separator; blank or null means no export.
   */
  private String exportFormat;
  private String exportTarget;
}
