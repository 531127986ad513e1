package WelveVex;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Base class for result sets holding the rows coming back from a query.
 */
abstract class BaseResultSet extends ForwardOnlyRowSet
{
	protected StatementNode tableDef;
  protected CloneableArrayList<NamedNode> columnDefs;
  protected TableReference schema;
  protected String[] columnNames;
  
  private int streamRow;
  private InputStream stream;
  private int streamColumn;
  private StreamSource binaryHandler;

  protected int rowIndex;
  protected ResultBuilder rowSource;
	private int rowCount;
	private Object[] cache;
	
	private MetadataTable settings;
	
	/**
	 * Initializes a new instance of the result set for the specified connection.
	 */
	protected BaseResultSet(SessionContext connection, StatementNode tableDef)
	{
		super(connection, null);
		
		this.tableDef = tableDef;
		if (tableDef != null)
		{
			this.schema = tableDef.getParent();
			this.columnDefs = tableDef.getAttributes();			
		}
		else 
		{
			this.schema = null;
			this.columnDefs = null;
		}
		
		// -1 marks an unknown row count and a cursor placed before the first row.
		this.rowCount = -1;
		this.rowIndex = -1;
		this.streamRow = -1;
		this.streamColumn  = -1;
		this.columnNames = null;
	}
	
	/**
	 * A row source set through setRowSource is kept; a default builder is created only when none
	 * is set. Columns must be mapped before converters are built.
	 */
	public void initialize(Hashtable<String, ColumnInfoList> cache) throws Exception 
	{
	  if (rowSource == null) 
	  { 
			rowSource = new DefaultResultBuilder(connection, tableDef, cache, connection.getBooleanOption(ConnectorProperty.FlexibleSchema, false));
	  }
	  
		mapColumns(columnDefs);
	  initConverters();
	}
	
	/**
	 * Sets the row count.
	 * @param rowCount the number of rows in the result set
	 */
	public void setRowCount(int rowCount)
	{
		this.rowCount = rowCount;
	}

	/**
	 * Sets the row source for the result 
	 * @param rowSource the row source.
	 */
	public void setRowSource(ResultBuilder rowSource)
	{
		this.rowSource = rowSource;
	}

	public void setSettings(MetadataTable settings) 
	{
		this.settings = settings;
	  // Column names are built only once, so later settings tables reuse the first mapping.
	  if (columnNames == null) {
	    buildColumnNames();
	  }
	}

	public Object currentValue() 
	{
	  return null;
	}
	
	/**
	 * Resets the cursor position and any open stream state.
	 */
	public void resetState(Object state)
	{
    rowIndex = -1;

    stream = null;
    streamRow = -1;
    streamColumn = -1;
    
    cache = null;
	}
	
	/**
	 * Returns the number of rows available for navigation.
	 */
  public abstract int getAvailableRowCount() ;

	/**
	 * Fetches the previous row.
	 * @return true if the previous row was successfully fetched; otherwise false
	 */
	@Override
	public boolean previous() throws Exception
	{
	  if (rowIndex > 0) {
	    --rowIndex;
	    return true;
	  }
	  return false;
	}

	/**
	 * Fetches the next row.
	 * @return true if the next row was successfully fetched; otherwise false
	 */
	@Override
	public boolean next() throws Exception
	{
	  // The count is re-read on every call, so rows that arrive while iterating become reachable.
	  int currentKla = getAvailableRowCount();
	  
    if(logger != null)
    {
      logger.log(6, "[ |Q-Id]\t[SQL |ResSet] ", "QueryRS.Cursor: " + (rowIndex + 1) + " of " + currentKla, "SQL ", "ResSet");
    }
    
		// The cursor stops on the last row, so repeated calls past the end keep returning false
		// without moving it.
		if (rowIndex < currentKla - 1) 
		{
			++rowIndex;
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Jumps to the specified row.
	 * The index must be between <B>-1</B> and the number of available rows minus one.
	 * @param index the index of the desired row
	 * @return true
	 * @throws Exception if the index is out of range
	 */
	@Override
	public boolean absolute(int index) throws Exception
	{
	  int currentKla = getAvailableRowCount();
	  
		// -1 is allowed and puts the cursor before the first row; the message's lower bound of 1
		// does not match this check.
		if (index < -1 || index >= currentKla)
		{
			throw new DatabaseException("QueryResultSet", Messages3.format("Index out of range: The index must be between 1 and {0}.", 0, currentKla));
		}

		rowIndex = index;

		return true;
	}

  /**
   * Closes the current result set and releases any associated resources
   */
	@Override
	public void close() throws Exception
	{
	  this.tableDef = null;
	  this.schema = null;
	  this.columnDefs = null;
    this.rowCount = -1;
    this.rowIndex = -1;
		this.settings = null;
		this.rowSource = null;

    // Closing the stream also clears the stream position and row cache.
    closeStream();
    
    super.close();
	}

	/** 
	 * Extracts the value of the specified column in the current row. 
	 * @param ordinal the ordinal position of the column in the result set to read.
	 * @return the extracted value, with an appropriate java.lang.Object wrapper.
	 * @throws DatabaseException general error conditions
	 */
  @Override
	public Object getValue(int ordinal) throws Exception
	{
	  // -99 tells readValue to use the column's own data type.
	  return readValue(ordinal, -99, -1);
	}
	
	/** 
	 * Extracts the value of the specified column in the current row. 
   * If values from a stream currently being read by the client are accessed an error 
   * will occur.
	 * @param ordinal the ordinal position of the column in the result set to read.
   * @param targetType the type with which to convert the value
	 * @return the extracted value, with an appropriate java.lang.Object wrapper.
	 * @throws DatabaseException general error conditions
	 */
	@Override
	public Object getValue(int ordinal, int targetType) throws Exception
	{
    return readValue(ordinal, targetType, -1);
	}	

	@Override
	public int getRowCount() throws Exception
	{
		return rowCount; 
	}

  @Override
	public int getRowIndex() throws Exception
	{
	  return rowIndex;
	}


	abstract void bindValue(Object value) throws Exception;
	 
	public abstract String getRawValue(int columnIndex) throws Exception;
	
	//---------------------------------------------------------------------------------------
	// p r i v a t e   m e t h o d s
	//---------------------------------------------------------------------------------------
	
	/**
	 * Maps each column that has a comment to the name its value is read from in the settings.
	 */
	private void buildColumnNames()
  {
    // Entries stay null for columns without a comment, and those columns are read from the row.
    columnNames = new String[columnDefs.size()]; 
    for(int i = 0; i < columnDefs.size(); i++)
    {
      ValueHolder2 holder = columnDefs.get(i).getMetadata();
      if (!StringUtils2.isNullOrEmpty(holder.comment))
      {
        columnNames[i] = holder.getOwner().getColumnName();
      }
    }
  }

  private void mapColumns(CloneableArrayList<NamedNode> attributes) throws Exception
	{
	  // A null attribute list gives zero columns instead of failing.
	  int resultColumnCount = attributes == null ? 0 : attributes.size();
	  this.columns = new ColumnInfo2[resultColumnCount];
	  for(int i = 0; i < resultColumnCount; i++)
	  {
	    NamedNode attribute = attributes.get(i);
	    
      ColumnInfo2 mappedColumn = rowSource.build(schema, attribute);
      if (mappedColumn == null)
        throw Messages3.createException("", "The column '{0}' was not found.", new Object[]{attribute.hasAlias() ? attribute.getAlias() : attribute.getName()});
      String tableName = mappedColumn.getTableName();
      String tableAlias;
      if (StringUtils2.isNullOrEmpty(tableName)) {
        tableName = null;
        tableAlias = null;
      }
      else {
        TableReference tableDef = attribute.getTable();
        if (tableDef == null) {
          // Without a table on the attribute, the alias falls back to the parent of the result's
          // table definition.
          tableDef = this.tableDef.getParent();
        }
        tableAlias = tableDef == null ? tableName : tableDef.getAlias();
      }
      columns[i] = UpperCaseColumnInfo.fromColumnInfo(i, tableName, tableAlias, mappedColumn.getColumnName(), attribute.getAlias(), mappedColumn);

      attribute.setMetadata(buildMetadata(attribute, columns[i]));
	  }
	}

	private ValueHolder2 buildMetadata(NamedNode attribute, ColumnInfo2 columnInfo)
	{
    ValueHolder2 metadata = new ValueHolder2(columnInfo);

    // Later steps may overwrite this text: an internal column name first, then the lower-cased
    // alias for anything that is not a ParameterExpression.
    metadata.text = metadata.getOwner().getColumnName();

	  String columnName = attribute.getAlias();
    if (StringUtils2.isNullOrEmpty(metadata.text)) {
      metadata.text = "";
    }
    if (StringUtils2.isNullOrEmpty(columnName)) {
      columnName = "";
    }
    // Null or empty aliases become "" first so the lower-casing cannot throw.
    String columnNameToUse = columnName.toLowerCase();
    
		String tag = metadata.getOwner().getProperty("extension");
		if (!StringUtils2.isNullOrEmpty(tag)) {
		  metadata.comment = tag;
		}
		
		String tableName = metadata.getOwner().getTableName();
		if (StringUtils2.isNullOrEmpty(tableName) && this.schema != null) {
		  tableName = this.schema.getName();
		}
		
    if(connection != null && !StringUtils2.isNullOrEmpty(tableName) 
       && connection.getBooleanOption(ConnectorProperty.UseInternalName, false) 
       && !tableName.toLowerCase().startsWith("sys_"))
    {
      String v = columnInfo.getProperty("internalcolumnname");      
      if (!StringUtils2.isNullOrEmpty(v)) {
        metadata.text = v;
      }
    }

    if (!(attribute instanceof ParameterExpression)) {
      metadata.text = columnNameToUse;
    }
    
    if (connection.getBooleanOption(ConnectorProperty.SourceResolvesAliases, false) 
        && schema != null && !JavaTypeMapper.isSpecialName(schema.getName()))
    {
      if(attribute.hasAlias()) {
        metadata.text = columnNameToUse;
      }
    }
    
    return metadata;
	}
	
  private Object readValue(int idx, int dataType, int length) throws Exception
  {
    // Reading before the first next() is rejected, since -1 is not a row.
    if (this.rowIndex == -1) 
    {
      throw new DatabaseException("CBaseResultSet", Messages3.format("You must iterate through the result set and check for the next row before reading from it."));
    }
	  
	  ColumnInfo2 column = null;
	  // With -99 the column's declared type takes over, so the switch below sees the real type.
	  if (dataType == -99)
	  {
	    column = this.columns[idx];
	    dataType = column.getDataType();
	  }
	  
	  switch(dataType)
	  {
	  case 2:
	  case 3: 
	  case 6: 
	  case 8:
	    // For these numeric types the declared column size is used as the length when none is
	    // given.
	    if (length == -1)
	    {
	      if (column == null) {
	        column = this.columns[idx];
	      }
	      length = column.getColumnSize();
	    }
	    break;
	  default:
	    // do nothing
	    break;  
	  }
	  
    // Columns mapped to a settings name return the settings value and skip the row and conversion
    // entirely.
    if(this.columnNames != null)
    {
      String holderName = this.columnNames[idx];
      if (!StringUtils2.isNullOrEmpty(holderName)) {
        return settings.getRaw(holderName);
      }
    }

    String value = getRawValue(idx);
	  
	  if (column == null) {
	    column = this.columns[idx];
	  }

    // Binary targets read from binary columns with storage mode 3 are returned as a stream when a
    // handler is configured.
    if ((dataType == -2 || dataType == -3 || dataType == -4)
        && (column.getDataType() == -2 || column.getDataType() == -3)
        && column.getStorageMode() == 3 )
	  {
      StreamSource streamHandler = getBinaryHandler();
	    if (streamHandler != null) {
	      return readStream(streamHandler, column, idx, value);
	    }
	  }
	  
	  try 
	  {
	    return converters[idx].convertValue(value, dataType, length);      
	  }
	  catch(Exception e)
	  {
	    StringBuilder msg = new StringBuilder();
	    // With maskValues set, the raw value and the cause are kept out of the message.
	    if (maskValues)
	    {
	      msg.append("Error obtaining value for column '" + column.getColumnName() + "'. ");
	    }
	    else
	    {
	      msg.append("Error obtaining value '" + value + "' for column '" + column.getColumnName() + "'. ");
	    }
	    
	    msg.append("Failed to convert  to datatype: '" + JavaTypeMapper.typeName(dataType) 
	               + "'. The original datatype of the column is: '" +  JavaTypeMapper.typeName(column.getDataType())
	               + "'.");
	    if (!maskValues)
	    {
	      msg.append(" Original Exception: " + StringUtils2.exceptionMessage(e));
	    }

	    // target types that tolerate conversion failures are logged and read as null
  	  if (!ignoresConversionErrors(dataType))
  	  {
  	    if (maskValues) 
  	    { 
  	      throw new DatabaseException("", msg.toString()); 
  	    }
  	    else
  	    {
  	      throw new DatabaseException("", msg.toString(), e);
  	    }
      }
  	  
  	  if (logger != null)
  	  {
  	    logger.log(0, "[ |Q-Id]\t[SQL |Transc] ", msg.toString(), "SQL ", "Transc");
  	  }
	  }
  	
	  // Only reached after a tolerated conversion failure.
	  return null;
	}

	private Object readStream(StreamSource streamHandler, ColumnInfo2 column, int idx, String value) throws Exception
	{
    if (stream != null)
    {
      // the same column's stream cannot be opened twice on one row
      if (streamRow == this.getRowIndex() && streamColumn == idx) 
      {
        throw new DatabaseException("QueryResultSet", Messages3.format("The data has been accessed and is not available for this column or parameter."));
      } 
      else 
      {
        closeStream();
      }
    }
    
    InputStream s = null;
    MetadataTable values = RowFactory.create();
    values.setRaw("Value", value);

    // For any other connection type no stream is opened, yet the position is still recorded and
    // null is returned.
    if (connection instanceof CDataConnection) {
      s = streamHandler.openStream((CDataConnection) connection, column, values);
    }
    
    streamRow = this.getRowIndex();
    streamColumn = idx;
    stream = s;
    return s;
	}
	
  private void closeStream()
  {
    if (stream != null)
    {
	  try
	  {
	    stream.close();
	  }
	  catch (Exception ex)
	  {
	  }
	  finally
	  {
        stream = null;
	  }
    }

    streamRow = -1;
    streamColumn = -1;
    
    cache = null;
  }

  private StreamSource getBinaryHandler() throws Exception
  {
    if (binaryHandler == null) 
    {
      // The option holds a Class; the handler is created once and then reused.
      Object operation = connection.getOption(ConnectorProperty.BinaryDataOperation); 
      
      if (operation != null) 
      {
        binaryHandler = (StreamSource) ((Class<?>)operation).newInstance();
      }
    }
    
    return binaryHandler;
  }

}
