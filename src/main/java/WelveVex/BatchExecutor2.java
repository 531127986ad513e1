package WelveVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
* Simulates a batch by running each collected statement on its own and
* recording the update count and error of every statement.
*/
public class BatchExecutor2
  implements ProgressListener7, ResultCursor4, RowHandler3
{
  /**
  * Marker returned when a value has to be removed from the statement.
  */
  private static Object REMOVE_MARKER = new Object();
  
  /**
  * Current session reference
  */
  private CDataConnection session;
  
  /**
  * Collected statements to execute as one batch.
  */
  private ArrayList<ParsedStatement> statements;
  
  /**
  * The parameters of the prepared statements.
  */
  private ArrayList<ParamList> parameters;
  
  /**
  * Holds the update counts of the executed statements.
  */
  private int[] updateCounts;
  
  /**
  * Holds errors that occurred during the execution of the statements.
  */
  private DatabaseException[] errors;
  
  /**
  * Setting received with type 1. When greater than zero, values of INSERT
  * statements are converted.
  */
  private int nullAction;
  
  /**
  * Setting received with type 2. When greater than zero, values of UPDATE
  * statements are converted. Its bits select the conversion:
  * <pre>
  * 1 a null value is converted to an empty string
  * 2 an empty string is converted to null
  * 4 a null value is removed
  * 8 an empty string is removed
  * </pre>
  */
  private int emptyStringAction;
  
  /**
  * Identity columns of the target table that are added to the result info table.
  */
  private QueryStats identityColumns;
  
  /**
  * Whether rows returned by the executed statements are collected.
  */
  private boolean collectResultSets = true;
  
  /**
  * Holds the rows returned by the executed statements if collecting is enabled.
  */
  private List<MetadataTable> resultRows;
  
  /**
  * Constructor pass in source Connection.
  */
  public BatchExecutor2(CDataConnection session)
  {
    this.session = session;
    this.nullAction = 0;
    this.emptyStringAction = 0;
    this.statements = new ArrayList<ParsedStatement>();
    this.parameters = new ArrayList<ParamList>();
  }
  
  /**
  * Callback mechanism for receiving batch execution settings.
  */
  @Override
  public void onProgress(int nodeType, int progress)
  {
    if (nodeType == 1)
    {
      this.nullAction = progress;
    }
    else if (nodeType == 2)
    {
      this.emptyStringAction = progress;
    }
  }
  
  /**
  * Collects a statement without parameters.
  *
  * @param statement Statement to be executed
  */
  @Override
  public void visit(final ParsedStatement statement) throws Exception
  {
    visitWith(statement, null);
  }
  
  /**
  * Collects a statement with its parameters. Null and empty values of
  * INSERT and UPDATE statements are converted or removed according to
  * the conversion settings.
  *
  * @param statement Statement to be executed
  * @param parameters The prepared command parameters.
  */
  @Override
  public void visitWith(
    final ParsedStatement statement,
    final ParamList parameters)
    throws Exception
  {
    ParsedStatement statement2 = statement;
    
    StatementNode sourceNode = null;
    
    // The UPDATE check runs first, so a statement that is both an update and an insert is
    // converted as an update.
    if (this.emptyStringAction > 0 && statement.asUpdate() != null)
    {
      sourceNode = statement.asUpdate();
    }
    else if (this.nullAction > 0 && statement.asInsert() != null)
    {
      // INSERT statements are converted with emptyStringAction below as well; nullAction only
      // decides whether conversion happens.
      sourceNode = statement.asInsert();
    }
    
    if (sourceNode != null)
    {
      // The copy is made lazily, so a statement whose values all stay unchanged is stored as the
      // original object.
      StatementNode mangledNode = null;
      CloneableArrayList list = sourceNode.getAttributes();
      for (int i = 0; i < list.size(); i++)
      {
        final NamedNode attribute = (NamedNode)list.get(i);
        
        Object value = null;
        ColumnValue columnValue = null;
        if (attribute.isWildcard())
        {
          // A parameter placeholder takes its value from the bound parameters; when nothing
          // resolves, the attribute is left untouched.
          columnValue = Converters.resolveParameter(
            parameters,
            (ValueExpression)attribute.getParent());
          if (columnValue == null) {
            continue;
          }
          value = columnValue.getValue();
        }
        else if (attribute.getParent() instanceof ParameterExpression)
        {
          // An attribute already replaced by a ParameterExpression carries no literal to convert.
          continue;
        }
        else
        {
          Value ndsu = attribute.getParent().getTagValue();
          if (ndsu == null)
          {
            continue;
          }
          if (ValueType.NULL == ndsu.getKind())
          {
            value = null;
          }
          else
          {
            value = ndsu.getValue();
          }
        }
        
        final Object value2 = applyNullPolicy(value, this.emptyStringAction);
        
        // Identity comparison works because applyNullPolicy returns the same reference when
        // nothing changes, and "" or the marker otherwise.
        if (value2 != value)
        {
          if (mangledNode == null)
          {
            mangledNode = copyStatement(sourceNode);
          }
          // Removal drops both the value child and the attribute from the copy; set() looks up the
          // attribute's current position in the copy.
          if (value2 == REMOVE_MARKER)
          {
            mangledNode.getChildren().remove(
              (ValueExpression)attribute.getParent());
            mangledNode.getAttributes().remove(attribute);
          }
          else if (attribute.isWildcard())
          {
            // A parameter value is changed in place on the bound parameter, not in the copied
            // node.
            columnValue.setValue(value2);
          }
          else if (value2 == null)
          {
            mangledNode.getAttributes().set(
              mangledNode.getAttributes().indexOf(attribute),
              new ParameterExpression(
                attribute.getName(),
                attribute.getAlias(),
                new ValueExpression(Value.nullValue())));
          }
          else if ("".equals(value2))
          {
            mangledNode.getAttributes().set(
              mangledNode.getAttributes().indexOf(attribute),
              new ParameterExpression(
                attribute.getName(),
                attribute.getAlias(),
                new ValueExpression(Value.emptyValue())));
          }
        }
      }
      if (mangledNode != null)
      {
        // The rebuilt statement keeps the original SQL text and type, only the node differs.
        statement2 = new ParsedStatement(
          statement.getSql(),
          mangledNode,
          statement.getType());
      }
    }
    this.statements.add(statement2);
    // Parameters are stored at the same index as their statement; getStatement and getParameters
    // rely on the two lists staying aligned.
    this.parameters.add(parameters);
  }
  
  /**
  * Clears the collected statements and the cached state.
  */
  @Override
  public void finish()
    throws Exception
  {
    this.statements.clear();
    this.parameters.clear();
    this.identityColumns = null;
    this.resultRows = null;
  }
  
  /**
  * Processes all collected statements by executing them one by one.
  *
  * @return Returns the affected row counts. 
  */
  @Override
  public int[] getIndexes2()
    throws Exception
  {
    final int count = this.statements.size();
    
    // Results are reallocated on every call, so earlier counts and errors are discarded.
    this.updateCounts = new int[count];
    this.errors = new DatabaseException[count];
    
    // Statement-by-statement (non-batch) command execution takes place here.
    
    BaseStatement2 cmdInsert = null;
    BaseStatement2 cmdUpdate = null;
    BaseStatement2 cmdDelete = null;
    BaseStatement2 cmdUpsert = null;
    
    for (int index = 0; index < count; index++)
    {
      boolean asInsert = false;
      
      ParsedStatement statement = this.statements.get(index);
      ParamList parameter = this.parameters.get(index);
      
      BaseStatement2 cmd = null;
      
      if (statement.asInsert() != null)
      {
        asInsert = true;
        if (cmdInsert == null)
        {
          cmdInsert = new InsertStatement();
          cmdInsert.setMaxRows(1);
          cmdInsert.setConnection(this.session);
        }
        cmd = cmdInsert;
      }
      else if (statement.asUpdate() != null)
      {
        if (cmdUpdate == null)
        {
          cmdUpdate = new UpdateStatement();
          cmdUpdate.setConnection(this.session);
        }
        cmd = cmdUpdate;
      }
      else if (statement.asDelete() != null)
      {
        if (cmdDelete == null)
        {
          cmdDelete = new DeleteCommand();
          cmdDelete.setConnection(this.session);
        }
        cmd = cmdDelete;
      }
      else if (statement.asUpsert() != null)
      {
        if (cmdUpsert == null)
        {
          cmdUpsert = new UpsertStatement();
          cmdUpsert.setConnection(this.session);
        }
        cmd = cmdUpsert;
      }
      ResultSet2 rs = null;
      
      // Statements of any other kind are not executed and keep an update count of zero and no
      // error.
      if (cmd != null)
      {
        cmd.setMaxRows(1);
        cmd.setQuery(statement);
        cmd.computeQueryKey();
        try
        {
          rs = cmd.execute(parameter);
          this.updateCounts[index] = rs.getUpdateCount();
          // An INSERT that affects no rows is recorded as a failure even though no exception was
          // thrown.
          if (asInsert && this.updateCounts[index] == 0)
          {
            this.errors[index] = new DatabaseException(
              "SimulationDbBatch",
              "The affectedRows for Input statement is zero.");
          }
          if (this.collectResultSets)
          {
            List list = this.session.getAuthenticator().getRows();
            if (this.resultRows != null) {
              for (final Object obj : list) {
                this.resultRows.add((MetadataTable)obj);
              }
            } else {
              // The first list is kept by reference and later rows are appended to it.
              this.resultRows = list;
            }
          }
        }
        catch(DatabaseException ignored)
        {
          // A failing statement does not stop the loop; its error is kept and the remaining
          // statements still run.
          this.updateCounts[index] = 0;
          this.errors[index] = ignored;
        }
        finally
        {
          if (rs != null) // May be null if the query was not done at all.
          {
            try
            {
              rs.close();
            }
            catch(Exception ignored) {}
          }
        }
      }
    }
    
    // Fills the result info table with one row per statement.
    
    final QueryStats columns = loadIdentityColumns();
    
    final BulkRowsManager stats = this.session.getStatistics();
    
    // When the table already exists it is dropped and then created again with the result columns.
    if (stats.tableExists(BulkRowsManager.LAST_RESULT_INFO_TABLE)) {
      stats.dropTable(BulkRowsManager.LAST_RESULT_INFO_TABLE);
    }
    stats.createResultsTable(
      columns == null ? null : columns.toArray());
    
    // Each row starts with "true", or with "false", the SQL state and the message.
    for (int i = 0; i < this.updateCounts.length; i++) {
      final Vector row = new Vector();
      if (this.errors[i] == null)
      {
        row.add("true");
      }
      else
      {
        row.add("false");
        row.add(this.errors[i].getSqlState());
        row.add(StringUtils2.describeException(this.errors[i]));
      }
      if (columns != null && columns.size() > 0)
      {
        // Rows are padded with nulls up to the configured column count before the identity values
        // are appended.
        final int desiredCols =
          stats.withResultColumns((ColumnInfo2[]) null).length;
        while (row.size() < desiredCols)
        {
          row.add(null);
        }
        final List list = this.session.getAuthenticator().getRows();
        if (list != null && list.size() > 0)
        {
          // Identity values always come from the first returned row, so every statement row gets
          // the same values.
          final MetadataTable sourceRow = (MetadataTable)list.get(0);
          for (int c = 0; c < columns.size(); c++)
          {
            row.add(
              sourceRow.getRaw(columns.getColumnName(c)));
          }
        }
      }
      stats.addRows(BulkRowsManager.LAST_RESULT_INFO_TABLE, row);
    }
    // Summaries are written only at log level 2 or higher.
    if (this.session.getLogLevel() >= 2)
    {
      logBatch(QueryType.INSERT);
      logBatch(QueryType.UPDATE);
      logBatch(QueryType.DELETE);
      logBatch(QueryType.UPSERT);
    }
    return this.updateCounts;
  }
  
  /**
  * Writes a batch summary for a type of command into the trace log.
  *
  * @param type Command type used to filter the list of known commands. only
  * considers this type.
  */
  private void logBatch(QueryType type)
  {
    final boolean[] markers = new boolean[this.statements.size()];
    
    String title = "UNKNOWN";
    
    switch (type)
    {
      case INSERT:
        title = "INSERT";
        break;
      case UPDATE:
        title = "UPDATE";
        break;
      case DELETE:
        title = "DELETE";
        break;
      // No break follows, but the default case is empty, so UPSERT keeps its title.
      case UPSERT:
        title = "UPSERT";
      default:
    }
    
    // Statements are grouped by target table, compared case-insensitively, and each statement is
    // counted once thanks to markers.
    for (int i = 0; i < this.statements.size(); i++)
    {
      if (markers[i])
      {
        continue;
      }
      
      ParsedStatement statement = this.statements.get(i);
      if (statement.getType() != type)
      {
        markers[i] = true; // skip.
        continue;
      }
      
      String targetTable = "UNKNOWN TABLE";
      if (statement.getNode().getParent() != null)
      {
        targetTable = statement.getNode().getParent().getQuoted();
      }
      
      final String partialKey = targetTable.toLowerCase();
      
      int ops = 0;
      int total = 0;
      int errors = 0;
      for (int j = i; j < this.statements.size(); j++)
      {
        if (markers[j])
        {
          continue;
        }
        
        statement = this.statements.get(j);
        String test = "unknown table";
        if (statement.getNode().getParent() != null)
        {
          test = statement.getNode().getParent().getQuoted().toLowerCase();
        }
        // A missing table yields "unknown table", which never equals the lowercase "unknown table"
        // key only by chance; both sides use the same lowercase text.
        if (partialKey.equals(test))
        {
          markers[j] = true;
          ops++;
          total += this.updateCounts[j];
          if (this.errors[j] != null)
          {
            errors++;
          }
        }
      }
      final String line = LogMessages.format(
        "Executed batch {0} on [{1}]. Operations: {2}. Affected rows: {3}. Failures: {4}.",
        title,
        targetTable,
        Integer.valueOf(ops),
        Integer.valueOf(total),
        Integer.valueOf(errors));
      this.session.log(line, 2, "SQL ", "Bulk  ");
    }
  }
  
  /**
  * Returns the update count.
  *
  * @return Returns the update count for the specified position or
  * zero if the slot index is out of bounds.
  */
  @Override
  public int columnWidth(final int slot)
  {
    // A negative slot is not checked here and would throw from the array access.
    if (this.updateCounts != null && slot < this.updateCounts.length) {
      return this.updateCounts[slot];
    } else {
      return 0;
    }
  }
  
  /**
  * Returns the error.
  *
  * @return Returns the error or null if the operation was successful.
  */
  @Override
  public Exception errorAt(final int slot)
  {
    // As with columnWidth, only the upper bound is checked.
    if (this.errors != null && slot < this.errors.length) {
      return this.errors[slot];
    } else {
      return null;
    }
  }
  
  /**
  * Returns the number of statements.
  *
  * @return Returns the statement count. 
  */
  @Override
  public int count()
  {
    if (this.statements != null) {
      return this.statements.size();
    } else {
      return 0;
    }
  }
  
  /**
  * Returns statement model.
  *
  * @return Parsed statement model
  * @throws DatabaseException If slot index is out of bounds.
  */
  public ParsedStatement getStatement(final int index)
    throws DatabaseException
  {
    if (this.statements != null && index > -1 && index < this.statements.size()) {
      return this.statements.get(index);
    } else {
      throw Messages3.createException(
        "Collection",
        "The {0} {1} out of range",
        new Object[]{"index", Integer.valueOf(index)});
    }
  }
  
  /**
  * Returns the parameter collection.
  *
  * @return Returns the collection of parameters that belong to a statement.
  * @throws DatabaseException If slot index is out of bounds.
  */
  public ParamList getParameters(final int index)
    throws DatabaseException
  {
    if (this.parameters != null && index > -1 && index < this.parameters.size()) {
      return this.parameters.get(index);
    } else {
      throw Messages3.createException(
        "Collection",
        "The {0} {1} out of range",
        new Object[]{"index", Integer.valueOf(index)});
    }
  }
  
  /**
  * Copies source statement into a target statement.
  *
  * @param target Statement node to copy.
  * @return Returns the copy, or the node itself if it is neither an insert
  * nor an update.
  */
  private static StatementNode copyStatement(final StatementNode target)
  {
    StatementNode result = null;
    
    if (target instanceof InsertStatement2)
    {
      // A new node of the same kind gets shallow copies of the attribute and child lists, so
      // removals on the copy leave the source intact.
      result = new InsertStatement2(target.getContext());
    }
    else if (target instanceof UpdateStatement2)
    {
      result = new UpdateStatement2(target.getContext());
    }
    else
    {
      // Any other node is returned as is, so changes would apply to the original.
      return target;
    }
    
    final CloneableArrayList attributes = new CloneableArrayList();
    for (int i = 0, len = target.getAttributes().size(); i < len; i++)
    {
      attributes.add(target.getAttributes().get(i));
    }
    final CloneableArrayList children = result.getChildren();
    for (int i = 0, len = target.getChildren().size(); i < len; i++)
    {
      children.add(target.getChildren().get(i));
    }
    result.setAttributes(attributes);
    result.setParent(target.getParent());
    result.setValueNode(target.getValueNode());
    return result;
  }
  
  /**
  * Returns the identity columns of the first statement's table.
  *
  * @return Returns the cached identity columns.
  */
  private QueryStats loadIdentityColumns()
    throws Exception
  {
    // The cache is cleared only by finish; the columns come from the first statement's table only.
    if (this.identityColumns == null && this.statements.size() > 0)
    {
      final TableReference target = this.statements.get(0).getNode().getParent();
      
      final QueryStats result = new QueryStats();
      
      final QueryStats xref = new QueryStats(this.session.getColumns(
        target.getCatalog(),
        target.getSchema(),
        target.getTable()));
      
      for (int i = 0; i < xref.size(); i++)
      {
        ColumnInfo2 column = xref.getColumn(i);
        if (column.isIdentity())
        {
          result.addColumn(column);
        }
      }
      this.identityColumns = result;
    }
    return this.identityColumns;
  }
  
  /**
  * Applies conversion configuration settings to a value. Null values and
  * empty strings are either converted, removed or left unchanged.
  *
  * @param value The value that will be tested and possibly converted.
  * @param action The conversion configuration setting for this value/column
  * @return Filtered out or converted value.
  */
  private Object applyNullPolicy(final Object value, final int action)
  {
    Object result = value;
    
    // Removal wins over conversion: bit 4 is tested before bit 1, and bit 8 before bit 2. For
    // action 5 a null is removed.
    if (action > 0)
    {
      if (value == null)
      {
        if ((action & 4) > 0)
        {
          result = REMOVE_MARKER;
        }
        else if ((action & 1) > 0)
        {
          // With bits 1 and 2 both set, a null becomes "" and an empty string becomes null;
          // neither is applied twice.
          result = "";
        }
      }
      else if ("".equals(value))
      {
        if ((action & 8) > 0)
        {
          result = REMOVE_MARKER;
        }
        else if ((action & 2) > 0)
        {
          result = null;
        }
      }
    }
    
    return result;
  }

  @Override
  public void execute(ParsedStatement statement) throws Exception {
  }

  @Override
  public void finish2() throws Exception {
    finish();
  }

  @Override
  public void setStreaming(boolean streaming) {
    this.collectResultSets = streaming;
  }

  @Override
  public List<MetadataTable> fetchRows() {
    return this.resultRows;
  }
}
