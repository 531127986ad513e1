/*
 * Presents a change-log stream as a forward-only result set. Each raw delegate row carries a
 * transaction id and an encoded change line, which the parser turns into a change type and column
 * name-value pairs. The constructor fixes the column layout once: source columns, then xid, then
 * an optional deleted column. next() skips rows whose type or content yields nothing, and getValue
 * converts the stored text to a SQL type. After next(), updateState may capture a commit time that
 * getChangeTime then converts; with the test-decoding parser it consumes one more delegate row.
 */
package WelveVex;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Hashtable;

/**
 * This class implements a ChangeLog result. 
 *
 */
public class ChangeLogResultSet implements ResultSet2 {

	public final static int TYPE_BEGIN   = 0;
	public final static int TYPE_COMMIT  = 1;
	public final static int TYPE_CHANGE  = 2;
	public final static int TYPE_OTHER   = 3;
	
	/**
	 * Counts the rows next() has returned so far; getRowCount reports this running count, not a
	 * total.
	 */
	private int recordsRead; // counter

	// cache copy of altered columns (containing original columns + xid + deleted)
	private UpperCaseColumnInfo[] columns;

	// reader object
	private CdcReader reader;
	private ResultSet2 delegate;

	// decoder
	private ChangeLineParser parser;

	private boolean hasDeletedFlag = false;

	/**
	 * Positions of the delegate's xid and data columns, looked up by name on the first row read;
	 * -1 means they are not yet resolved.
	 */
	private int xidIndex = -1;
	private int dataIndex = -1;

	private String currentXid;
	private boolean committed;
	/**
	 * Raw text values of the current row keyed by column name; one table is reused and cleared for
	 * each row.
	 */
	private Hashtable<String,String> rowValues;

	//
	// the value converter will convert raw parsed values into the
	// indicated type
	//
	private ValueConverter3 converter = new ValueConverter3();

	private String lastXid;
	private String commitTime;

	/**
	 * Needs at least one column, since columns[0] supplies the ordinal, catalog, schema and table
	 * for the added columns. The synthetic columns take ordinals after the highest source ordinal:
	 * source ordinals 1, 2 and 3 give xid ordinal 4 and the deleted column ordinal 5.
	 */
	public ChangeLogResultSet( ColumnInfo2[] columns, ColumnInfo2[] logFlags, CdcReader r, ResultSet2 rs, ChangeLineParser p ) {

		// A single delete-flag entry among the log flags is enough to enable the extra deleted
		// column.
		for( ColumnInfo2 logFlag : logFlags ) {
			if ( logFlag.isDeleteFlag() ) {
				this.hasDeletedFlag = true;
				break;
			}
		}
		
		// The array holds the source columns plus xid, and one more when the deleted column is
		// present; after the loop i equals columns.length, the first free slot.
		UpperCaseColumnInfo[] newCols = new UpperCaseColumnInfo[ hasDeletedFlag ? columns.length + 2 : columns.length + 1 ]; 
		int i = 0;
		int lastOrdinal = columns[0].getOrdinal();
		for( i=0; i<columns.length; i++) {
			newCols[i] = new UpperCaseColumnInfo(
					columns[i].getOrdinal(),
				  columns[i].getCatalog(),
				  columns[i].getSchema(),
				  columns[i].getTableName(),
				  columns[i].getTableName(),
				  columns[i].getColumnName(),
				  columns[i].getColumnName(),
				  columns[i].getSqlType(),
				  columns[i].getPrecision(),
				  columns[i].getColumnSize(),
				  columns[i].getScale(),
				  columns[i].getNullable(),
				  false,
				  false,
				  false,
				  true,
				  false,
				  false,
				  false,
				  columns[i].getDefaultValue(),
				  columns[i].getRemarks(),
				  HeaderListUtil.toList(columns[i]));
			lastOrdinal = columns[i].getOrdinal() > lastOrdinal ? columns[i].getOrdinal() : lastOrdinal;
		}
		newCols[i] = new UpperCaseColumnInfo(
				lastOrdinal+1,
				columns[0].getCatalog(),
				columns[0].getSchema(),
				columns[0].getTableName(),
				columns[0].getTableName(),
				"xid",
				"xid",
				Types.VARCHAR,
				0,
				10,
				0,
				0,
				false,
				false,
				false,
				true,
				false,
				false,
				false,
				"",
				null,
				null);
		
		if ( hasDeletedFlag ) {
			newCols[i+1] = new UpperCaseColumnInfo(
					lastOrdinal+2,
					columns[0].getCatalog(),
					columns[0].getSchema(),
					columns[0].getTableName(),
					columns[0].getTableName(),
					"_cdatasync_deleted",
					"_cdatasync_deleted",
					Types.BOOLEAN,
					0,
					5,
					0,
					0,
					false,
					false,
					false,
					true,
					false,
					false,
					false,
					"",
					null,
					null);
		}		
		//
		// cache columns
		//
		this.columns = newCols;
		
		this.reader = r;
		this.delegate = rs;

		//
		// cache the parser for name-value pairs
		//
		this.parser = p;
	}

	/**
	 * previous and absolute both return false, so next() is the only way to move through rows.
	 */
	public boolean previous() throws Exception {
		return false;
	}

	public boolean next() throws Exception {

		if ( delegate==null ) 
      return false;

		//
		// read the next raw delegate row
		//
		while( delegate.next() ) {

			// The indexes are resolved once, from the delegate's column list, when the first row
			// arrives.
			if ( xidIndex < 0 || dataIndex < 0 ) {
				ColumnInfoList cl = new ColumnInfoList(delegate.getColumns());
				this.xidIndex = cl.indexOfColumn("xid", null);
				this.dataIndex = cl.indexOfColumn("data", null);
			}

			// grab the latest xid
			this.currentXid = (String)delegate.getValue(this.xidIndex);

			// parse the log value
			String data = (String)delegate.getValue(this.dataIndex);
			
			// parse the values out into name-value pairs
			parser.setName(data);
			
      // The parser's count is read as the change type of the line just set.
      int change_type = parser.getCount();

      // Without a deleted column, only change types 0 and 1 are returned; every other type is
      // skipped.
      if ( hasDeletedFlag==false && change_type!=0 && change_type!=1 )
        continue;

      if ( change_type==3 ) {
        // this is a no-op iteration
        continue;
      }

      // The deleted column later reports this flag, so it is true only for change type 2.
      committed = (change_type==2);
			
			if ( this.rowValues == null )
        this.rowValues =  new Hashtable<String,String>(columns.length);
      else
        this.rowValues.clear();
			parser.setProperties(this.rowValues);

			// if the parser was unable to retrieve data, just hop to next()
			if ( this.rowValues.size() == 0 )
        continue;
			
			// otherwise, take the data and store it locally, returning true
			// so the consumer can read the relevant values...
			recordsRead++;
			return true;
		}

		return false;
	}

	public boolean absolute(int arg0) throws Exception {
		return false;
	}

	/**
	 * Each close failure is swallowed separately, so the reader is still closed when closing the
	 * delegate throws.
	 */
	public void close() throws Exception {
	  if ( this.delegate != null )
      try { this.delegate.close(); } catch( Exception securitExceptionWhenAppletContext ) {}
		if ( this.reader != null )
      try { this.reader.close(); } catch( Exception securitExceptionWhenAppletContext ) {}
	}

	public ColumnInfo2[] getColumns() throws Exception {
		return this.columns;
	}

	public Object getValue(int arg0) throws Exception {
		return getValue(arg0, columns[arg0].getSqlType());
	}

	/**
	 * The trailing synthetic columns are answered from fields. Every other column is looked up by
	 * name in rowValues, so a name the parser did not produce yields null before any conversion.
	 * The type argument, not the column's own type, picks the conversion. SMALLINT narrows an int
	 * conversion to short, TIME goes through the timestamp conversion, and unlisted types return
	 * the raw text.
	 */
	public Object getValue(int pos, int type) throws Exception {
		
		//
		// if this change-log result set contains a deleted column, then the
		// last column added is the deleted flag and the one before it the xid
		// 
		if ( hasDeletedFlag ) {
 			if ( pos==columns.length-1 ) return this.committed;
			if ( pos==columns.length-2 ) return this.currentXid;
		} else {
			if ( pos==columns.length-1 ) return this.currentXid;
		}

    Object value = this.rowValues.get(columns[pos].getColumnName());
    if ( value == null )
      return null;
    
		switch ( type) {
			case Types.BOOLEAN : {
				return converter.convert(value, false);
			}
			case Types.BIGINT : {
				return converter.convert(value, 0L);
			}
			case Types.DECIMAL :
			case Types.NUMERIC :
			{
				// Stray non-numeric characters around the number are trimmed before decimal
				// conversion, so "$12.50 USD" becomes "12.50".
				if ( value instanceof String ) {
					value = trimNumeric((String) value);
				}
				return converter.convert(value, (BigDecimal) null);
			}
			case Types.DOUBLE : {
				return converter.convert(value, 0.0);
			}
			case Types.FLOAT: {
				return converter.convert(value, (float) 0.0);
			}			
			case Types.INTEGER : {
				return converter.convert(value, 0);
			}
			case Types.SMALLINT :
			{
				return (short)converter.convert(value, 0);
			}
			case Types.VARCHAR : {
				return converter.convert(value, (String) null);
			}
			case Types.DATE:
			case Types.TIMESTAMP:
			{
				return converter.convert(value, (DateTimeValue) null);
			}
			case Types.TIME:
			{
				return converter.toTimestampValue(value, null);
			}
			default:
			  return value;
		}
	}

	public int getColumnCount() {
		if ( this.columns!=null ) {
			return this.columns.length;
		}
		return 0;
	}

	public int getRowCount() throws Exception {
		return recordsRead;
	}

	public void setListener(Options2 arg0) {
	}

	/**
	 * Converts the commit time captured by the last updateState call; commitTime stays null until
	 * updateState sets it.
	 */
	public Object getChangeTime() throws Exception {
		return converter.convert((Object) commitTime, (DateTimeValue) null);
	}

	/**
	 * Meant to follow next(). For the Wal2Json parser it copies the parser's timestamp. For the
	 * test-decoding parser it advances the delegate one row and, if that row has the same xid as
	 * the row just returned, parses its data as the commit line. The row read here is consumed and
	 * is not later returned by next().
	 */
	public void updateState() throws Exception {

		if ( parser instanceof Wal2JsonReader ) {
			Wal2JsonReader wal2j = (Wal2JsonReader) parser;
			this.commitTime = wal2j.getTimestamp();
		}

		if ( parser instanceof TestDecodingParser ) {
			
			// update new record
			delegate.next();

			this.lastXid = (String)delegate.getValue(xidIndex);				
			// if the current row belongs to the same transaction, get the timestamp
			if ( StringUtil2.areEqual(this.lastXid, this.currentXid) ) {
				String data = (String)delegate.getValue(dataIndex);
				// parse the COMMIT rawCommitTime into commitTime
				parseCommitTime(data);
			}
		}
	}
	
	/**
	 * Skips the seven-character "COMMIT " prefix and keeps the text inside the first parentheses
	 * after its first word. Trace "(at X Y)": '(' sets l_state, "at" is skipped, and the following
	 * space sets m_state. "X Y" is then appended, ')' flips all three states so r_state is set,
	 * and the next space, real or simulated, stores "X Y" in commitTime. With no parenthesised
	 * part, commitTime is left unchanged; any exception is rethrown as a DatabaseException
	 * carrying the raw text.
	 */
	private void parseCommitTime( String rawCommitTime ) throws Exception {
			
		char c;
		String PREFIX = "COMMIT ";

		int l_state = 0;
		int m_state = 0;
		int r_state = 0;

		StringBuilder s = new StringBuilder();					
		try {
			for( int j= PREFIX.length(); j<rawCommitTime.length()+1; j++ ) {
				
				// simulate a space
				c = ( j < rawCommitTime.length() ) ? rawCommitTime.charAt(j) : ' ';
				
				if ( c == '(' ) {
					if ( l_state==0 && m_state==0 ) {
						l_state = 1;
					}
				} else if ( c == ')' ) {
					m_state = m_state==0 ? 1 : 0;
					l_state = l_state==0 ? 1 : 0;
					r_state = r_state==0 ? 1 : 0;
				} else if ( c == ' ' && r_state != 0 ) {
					this.commitTime = s.toString();
				} else if ( l_state != 0 ) {
					if ( m_state != 0 ) {
						s.append(c);
					}
					if ( c == ' ' && m_state == 0 ) {
						m_state = 1;
					}
				}
			}
		} catch( Exception ex ) {
			throw new DatabaseException( "[TestDecoding]","Failed to parse change time, raw value: "+rawCommitTime, ex);
		}
	}
	
	/**
	 * Drops leading characters up to the first digit, comma, period or sign, then trailing
	 * characters back to the last such character. "$1,234.50 USD" gives "1,234.50"; a string with
	 * none of those characters, such as "abc", gives "".
	 */
	private String trimNumeric( String max ) {

		boolean l = true;
		int lindex = 0; 
		while( l && lindex < max.length() ) {
			char c = max.charAt(lindex);
			switch(c){
				case '0' : case '1' : case '2' : case '3' : case '4' :
				case '5' : case '6' : case '7' : case '8' : case '9' : 
				case ',' : case '.' : case '-' : case '+' :
					l = false;
					break;
				default : 
					lindex++;
					break;
			}
		}

		boolean r = true;
		int rindex = max.length()-1;
		// Stops at lindex, so a character kept from the left is never trimmed from the right.
		while( r && rindex > lindex ) {
			char c = max.charAt(rindex);
			switch(c){
				case '0' : case '1' : case '2' : case '3' : case '4' :
				case '5' : case '6' : case '7' : case '8' : case '9' : 
				case ',' : case '.' : case '-' : case '+' :
					r = false;
					break;
				default : 
					rindex--;
					break;
			}
		}
		
		return max.substring(lindex, rindex+1);
	}
}
