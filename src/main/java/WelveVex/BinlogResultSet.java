/*
 * Reads row changes for one table from a MySQL binary log and serves them as a forward-only result
 * set. On the first next() it runs SYS_COM_BINLOG_DUMP to download the log file named by
 * setPosition into a temporary folder, then opens it with BinlogReader. next() moves through three
 * states: reading events, handing out each row of a matching row event, and finished; a rotate
 * event deletes the file and restarts the download on the next file. getValue maps each output
 * column to a field of the current row and appends a log_pos key and, optionally, a deleted flag.
 */
package WelveVex;

import java.math.BigDecimal;
import java.util.ArrayList;

public class BinlogResultSet implements ResultSet2
{
	public static final String CDC_PREFIX = "mysql_cdc";
	private static final String LOG_TAG = "[MySQLCDCResultSet]";
	
	private static final int STATE_START = 1;
	private static final int STATE_READ  = 2;
	private static final int STATE_ROWS  = 3;
	private static final int STATE_DONE  = 4;
	
	private int          state = STATE_START;
	private int          serverId;
	private String       binlogFile;
	private int          position;
	private String       downloadFolder = StringUtil2.createTempName();
	private BinlogReader reader;
	private ArrayList<Object[]>             rows;
	private int            rowIndex;
		
	private MySqlDataContext              context;
	private TableReference                   table;
	private ColumnMetadata[]             columnMetadata;
	private boolean                       hasDeleteFlag = false;
	
	private String                        key;
	private boolean                       deleted;
	private int                           eventCount;
	private DialectType               dialect = new DefaultDialect();
	private ValueConverter3 valueConverter = new ValueConverter3();
	private int[]                         columnMap;
	private Object                        timestamp;
	
	/**
	 * Builds a position key such as "mysql_cdc,bin.1,120"; splitKey on that key yields three
	 * parts, or more if the file name holds commas.
	 */
	public static String buildKey(String binlogFile, String position) 
	{
		return CDC_PREFIX + "," + binlogFile + "," + position;
	}
	
	public static String[] splitKey(String key) 
	{
		return key.split(",");
	}
	
	public BinlogResultSet(MySqlDataContext context, TableReference table, ColumnInfo2[] columns, ColumnInfo2[] selectedColumns) 
	{
		for (ColumnInfo2 selectedColumn : selectedColumns)
		{
			if(selectedColumn.isDeleteFlag())
			{
				hasDeleteFlag = true;
				break;
			}
		}
		
		// With 3 source columns this is 4 entries, or 5 when a selected column is the delete flag.
		ColumnMetadata[] metaColumns = new ColumnMetadata[hasDeleteFlag ? columns.length + 2 : columns.length + 1]; // For the extra log_pos column and the optional deleted flag.
		
		// Tracks the highest column position so the added columns get the next free positions.
		int maxPosition = columns[0].getPosition();
		columnMap = new int[columns.length];
		for (int z = 0; z < columns.length; z++) 
		{
			
			int dataType = columns[z].getSqlType();
			int precision = columns[z].getPrecision();
			
			
			metaColumns[z] = new ColumnMetadata(columns[z].getPosition(), columns[z].getCatalog(), columns[z].getSchema(), columns[z].getTable(), columns[z].getTable(), columns[z].getName(), columns[z].getName(), dataType, columns[z].getScale(), precision, columns[z].getDisplaySize(), columns[z].getFlags(), false, false, false,true, false, false, false, columns[z].getDefaultValue(), columns[z].getRemarks(), HeaderListUtil.toList(columns[z]));
			
			maxPosition = columns[z].getPosition() > maxPosition ? columns[z].getPosition() : maxPosition;
			
			// A column with no name match among the selected columns keeps the array default 0.
			for (int y = 0; y < selectedColumns.length; y++)  /* Generate a mapping from target fields to source fields. */
			{
				
				
				if (StringUtil2.equalsIgnoreCase(selectedColumns[y].getName(), columns[z].getName()))
				{
					columnMap[z] = y;
					break;
				}
			}
			
		}

		// log_pos is always at index columns.length, which getValue relies on to return the key.
		metaColumns[columns.length] = new ColumnMetadata(maxPosition + 1, columns[0].getCatalog(), columns[0].getSchema(), columns[0].getTable(), columns[0].getTable(), "log_pos", "log_pos", java.sql.Types.VARCHAR,                   0, 10, 0, 0, false, false, false, true, false, false, false, "", null, null);
		
		if (hasDeleteFlag)
		{
			metaColumns[columns.length + 1] = new ColumnMetadata(maxPosition + 2, columns[0].getCatalog(), columns[0].getSchema(), columns[0].getTable(), columns[0].getTable(), "_cdatasync_deleted", "_cdatasync_deleted", java.sql.Types.BOOLEAN, 0,  5, 0, 0, false, false, false, true, false, false, false, "", null, null);	
		}

		this.columnMetadata = metaColumns;
		this.context = context;
		this.table = table;	
	}

	/**
	 * Must be called before the first next(), which reads these fields to start the download.
	 */
	public void setPosition(int serverId, String binlogFile, int position) throws Exception 
	{
		this.serverId   = serverId;
		this.binlogFile = binlogFile;
		this.position   = position;
	}

	@Override
	public boolean previous() throws Exception {
		return false;
	}

	@Override
	public boolean next() throws Exception 
	{
		BoundedCursor event;
		
		if (state == STATE_START)
		{
			// Positions of 4 or less open the file with -1; after a rotate the position is set to
			// 4, so the new file is scanned from its start.
			boolean seek = position > 4;
			
			PreparedQuery query = new PreparedQuery(null, new Binding(ParsedStatement.parse("SYS_COM_BINLOG_DUMP"), 4));
			
			ParamList arguments = new ParamList();
			arguments.add(new ColumnValue("server_id"      , java.sql.Types.INTEGER , serverId));
			arguments.add(new ColumnValue("binlog_filename", java.sql.Types.VARCHAR, binlogFile));
			arguments.add(new ColumnValue("binlog_pos"     , java.sql.Types.INTEGER , position));
			arguments.add(new ColumnValue("download_folder", java.sql.Types.VARCHAR, downloadFolder));
			
			ResultSet2 result = null;
			
			try 
			{
				result = context.executeStatement(query, arguments, 0);
			} 
			catch (Exception e)
			{
				throw new DatabaseException(LOG_TAG, StringUtil2.format("Failed to call SYS_COM_BINLOG_DUMP, error: {0}. Parameters: server_id={1}, binlog_filename={2}, binlog_pos={3}, download_folder={4}.", new String[] {StringUtil2.messageOf(e), (serverId + ""), binlogFile, (position + ""), downloadFolder}), e);
			} 
			finally 
			{
				// The dump call's own result is only needed for its side effect of writing the
				// file, so it is closed here.
				if (result != null) result.close();
			}
			
			reader = new BinlogReader();
			reader.open(StringUtil2.joinPath(downloadFolder, binlogFile), seek ? position : -1);  /* -1 prepares the reader to scan through ALL events without physically going to position 0. */
			reader.setStreaming(true);

			state = STATE_READ;
		}
		
		if (state == STATE_READ)
		{
			// Each loop either skips an event, returns the first row of a matching event, or
			// recurses after a rotate; reaching the end of the file ends the set.
			while ((event = reader.nextEvent()) != null) 
			{
				if (event instanceof RowEvent)
				{
					
					
					MessageData      file  = reader.currentFile();
										
					if (file.alias.equals(table.getTable()) && file.name.equals(table.getCatalog()))  /* Found a ROW_EVENT for the table in question? Prepare an array or rows. */
					{
						// The matching event is consumed before its type is checked, so an unknown
						// type throws after the reader has already moved past it.
						reader.consumeEvent();
						
						RowEvent rowEvent = (RowEvent)event;
						
						switch (rowEvent.eventType)   /* Insert, update and delete events, each in three versions. */
						{
							case 20: 
							case 23: 
							// The event timestamp in seconds is turned into millisecond text for
							// parsing; a timestamp of 2 becomes "2000".
							case 30: deleted = false; rows = rowEvent.rowsBefore;  this.timestamp = DateTimeValue.parseWithPattern(rowEvent.timestamp*1000L +"","UNIXMILIS"); break;
							
							case 21:
							case 24:
							case 31: deleted = false; rows = rowEvent.rowsAfter ;  this.timestamp = DateTimeValue.parseWithPattern(rowEvent.timestamp*1000L +"","UNIXMILIS"); break;
							
							case 22:
							case 25:
							// Delete events are skipped unless the delete flag column was
							// selected.
							case 32: if (!hasDeleteFlag) { continue; } deleted = true;  rows = rowEvent.rowsBefore;  this.timestamp = DateTimeValue.parseWithPattern(rowEvent.timestamp*1000L +"","UNIXMILIS"); break;
							
							default: throw new DatabaseException(LOG_TAG, "The type of ROW_EVENT is unknown.");
						}
						
						// deleted, rows and timestamp were already overwritten, so an empty event
						// still changes what getTimestamp returns.
						if (rows == null || rows.size() == 0)  /* Skip, this is an empty event. */
						{
							continue;
						}
	
						key      = buildKey(binlogFile, StringUtil2.normalize(reader.getPosition()));
						rowIndex = 0;
						// eventCount counts rows handed out, not events: this one for the first
						// row, one more in STATE_ROWS for each later row.
						eventCount++;
						state = STATE_ROWS;
						return true;
					}
					else
					{
						reader.skipEvent();  /* Not our table? Skip. */
						continue;
					}
				}

				if (event instanceof RotateEvent)
				{
					reader.closeFile();
					// Removes the finished file before the next one is downloaded into the same
					// folder.
					StringUtil2.deleteRecursively(StringUtil2.joinPath(downloadFolder, binlogFile));

					RotateEvent rotateEvent = (RotateEvent)event;

					binlogFile = rotateEvent.nextFileName;
					position   = 4;
					state      = STATE_START;
					
					if (context != null) 
					{
						context.logMessage("This is a ROTATE_EVENT, will download the next binlog file: " + rotateEvent.nextFileName, 2);
					}
					
					// Recursing re-enters STATE_START, which downloads and opens the next file and
					// carries on reading.
					return this.next();
				}
			}

			state = STATE_DONE;
		}

		if (state == STATE_ROWS)
		{
			// After the last row of the event, control returns to reading; for a 3-row event this
			// happens on the fourth next() call of that event.
			if (rowIndex == rows.size() - 1)
			{
				state = STATE_READ;
				return this.next();
			}
			
			rowIndex++;
			eventCount++;
			return true;
		}

		return false;
	}

	@Override
	public boolean absolute(int i) throws Exception {
		return false;
	}

	@Override
	public void close() throws Exception {
		if (reader != null)
		{
			reader.closeFile();
			// Deletes only the file for the current binlogFile name.
			StringUtil2.deleteRecursively(StringUtil2.joinPath(downloadFolder, binlogFile));
		}
	}
	
	@Override
	public ColumnInfo2[] getColumns() throws Exception 
	{	
		return this.columnMetadata;
	}

	@Override
	public Object getValue(int index) throws Exception {
		// Converts using the column's declared SQL type.
		return getValue(index, columnMetadata[index].getSqlType());
	}

	@Override
	public Object getValue(int index, int dataType) throws Exception {
		// The added columns are recognised by position from the end: with 5 metadata entries and a
		// delete flag, index 4 gives deleted and index 3 gives the key.
		if (hasDeleteFlag)
		{
			if (index == columnMetadata.length - 1)  /* Last index is the deleted flag. */
			{
				return deleted;
			}
			
			if (index == columnMetadata.length - 2)  /* And the key is before it. */
			{
				return key;
			}
		}
		else
		{
			if (index == columnMetadata.length - 1)  
			{
				return key;
			}
		}
		
				
		// The bound check uses the output index before it is mapped through columnMap.
		if (index >= rows.get(rowIndex).length)
		{
			return null;
		}
		
		index = columnMap[index];
		
		Object element = rows.get(rowIndex)[index];
		
		if (element == null)
		{
			return null;
		}
		
		switch (dataType)
		{
			case java.sql.Types.LONGVARBINARY: 
			case java.sql.Types.VARBINARY    : 
			case java.sql.Types.BINARY       : 
			case java.sql.Types.BLOB         : if (element instanceof byte[]) { return element;                                   }            
											   if (element instanceof String) { return StringUtil2.toBytes((String)element);               }
 			                                   // Any other element is handed to the converter for a
 			                                   // byte array.
 			                                   return valueConverter.toBytes(element, (byte[])null          );			   
			case java.sql.Types.NUMERIC      :
			case java.sql.Types.DECIMAL      : return valueConverter.convert(element,(BigDecimal)null);			
			case java.sql.Types.INTEGER      : return valueConverter.convert(element,0);
			case java.sql.Types.SMALLINT     : return (short)valueConverter.convert(element,0);
			case java.sql.Types.DOUBLE       : return valueConverter.convert(element,0.0);
			case java.sql.Types.FLOAT        : return valueConverter.convert(element,0.0F);
			case java.sql.Types.BIGINT       : return valueConverter.convert(element,0L);
			case java.sql.Types.TINYINT      : return valueConverter.convert(element,(byte)0);
			// Byte arrays are decoded as text; other values go through the converter.
			case java.sql.Types.VARCHAR      : if(element instanceof byte[]) { return StringUtil2.toText((byte[])element);  }
			                             else return valueConverter.convert(element, (String)null);
			case java.sql.Types.BOOLEAN      : return valueConverter.convert(element, false);
			case java.sql.Types.DATE         : if (element instanceof DateParts)  /* Use three values from DateParts and ignore the time part. */
											   {
												   DateParts parts = (DateParts)element;
												   DateTimeValue dt = new DateTimeValue(parts.year, parts.month, parts.day);
												   dt.setWeekOffset(1);
												   return dt;
				                               }
			                                   else if (element instanceof Integer)  
											   {
				                                   // A bare Integer is treated as a year and becomes
				                                   // January 1 of that year.
				                                   DateTimeValue dt = new DateTimeValue((int)element,1,1);
				                                   dt.setWeekOffset(1);
												   return dt; 
											   }
											   else
											   {
												   return valueConverter.convert(element, (DateTimeValue)null);
											   }
			
			
			// TIME elements are cast to TimeParts with no type check.
			case java.sql.Types.TIME         : TimeParts parts = (TimeParts)element;
											   return TimeValue4.of(parts.hours, parts.minutes, parts.seconds, parts.fraction);
									           
			case java.sql.Types.TIMESTAMP    : if (element instanceof DateParts)
											   {
												   DateParts dateParts = (DateParts)element;
												   DateTimeValue dateTime = new DateTimeValue(dateParts.year, dateParts.month, dateParts.day, dateParts.hour, dateParts.minute, dateParts.second, dateParts.fraction);  
												   // DATETIME parts are wall-clock time and are kept as they are; TIMESTAMP
												   // values arrive as UnixTimeParts below.
												   return dateTime;
												   
											   }
											   else if (element instanceof UnixTimeParts)
											   {
												   UnixTimeParts timeParts = (UnixTimeParts)element;
												   // Ticks of the Unix epoch plus 10000 ticks per millisecond.
												   return new DateTimeValue(621355968000000000L + timeParts.seconds * 1000L * 10000L + timeParts.millis * 10000L);											   
											   }
											   else
											   {
												   return valueConverter.convert(element, (DateTimeValue)null);
											   }				
		}
		
		// Types not listed above return the raw row element unchanged.
		return element;
	}

	@Override
	public int getColumnCount() 
	{	
		return columnMetadata.length;
	}

	@Override
	public int getRowCount() throws Exception 
	{
		// Returns the number of rows delivered so far, not a total known in advance.
		return eventCount;
	}

	@Override
	public void setListener(Options2 options) 
	{	
	}
	
	public Object getTimestamp()
	{
		// Holds the timestamp of the most recently read row event, or null before any.
		return timestamp;
	}
	
}
