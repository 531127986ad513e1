/*
 * Reads query results from a server packet stream and exposes them as a forward-only cursor of
 * decoded rows. readNextResponse takes the next response from the ByteQueue. OK packets set the
 * affected-row count and insert id, an error packet becomes an exception, and a column count makes
 * readFieldPackets parse the column definitions and switch the object into the row state. next
 * then reads one row packet at a time into the shared rowBuffer. getValue decodes that row through
 * per-column ValueReaders, which getColumns builds lazily from the field definitions. drainRows,
 * close, fetchAll and checkReady skip the remaining rows and move on to further results while the
 * server flags that more follow.
 */
package WelveVex;

import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds one result at a time: columnFields, columns and valueGetters share the same column index,
 * and rowBuffer carries only the current row packet plus one offset, length, type and charset
 * entry per column.
 */
public class QueryResultSet implements Decoder, IntSource, Checkable, ResultSet2 {

	/**
	 * Handed to each ValueReader when getColumns builds it, and used directly for type-16 values;
	 * replacing it after the readers exist does not change the readers.
	 */
	private ValueConverter2 converter;
	private ValueConverter2 timeConverter;

	/**
	 * readNextResponse also returns STATE_OK and STATE_END to its callers, so these values are
	 * part of that method's result as well as the internal state.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_OK = 1;
	private static final int STATE_ERROR = 2;
	private static final int STATE_ROWS = 3;
	private static final int STATE_END = 4;

	/**
	 * Used as "no cursor row", as the length a row entry has for SQL NULL, and as
	 * readNextResponse's "nothing more to read" result.
	 */
	private static final int NO_VALUE = -1;
	private static final int ZERO = 0;

	private int state;
	/**
	 * -1 while a row result is current or after a reset; otherwise the affected-row count from the
	 * last OK packet, which getRowCount returns.
	 */
	protected int updateCount;
	protected Object lastInsertId;
	protected boolean atEnd;

	/**
	 * Set from bit 8 of OK, EOF and definition-EOF flags; clearState leaves it untouched, so
	 * fetchAll and checkReady still see whether another result follows after drainRows.
	 */
	protected boolean moreResults;
	/**
	 * Set by the first readNextResponse and never cleared here, so every later call returns
	 * NO_VALUE unless moreResults is set.
	 */
	private boolean fetching = false;
	protected ByteArrayHolder rowBuffer;

	private ColumnInfo2[] columns;	
	private ValueReader[] valueGetters;
	private StatementImpl owner;
	private int cursorRow = NO_VALUE;
	protected MysqlConnectionImpl statement;

	protected ServerSession session;

	private ByteQueue packetReader;

	private MysqlField[] paramFields;

	private MysqlField[] columnFields;
	private ColumnInfo2[] cachedColumns;
	private boolean prefetched;
	/**
	 * Index of the last chunk the packet reader held when the current row result began; count
	 * returns it.
	 */
	private int lastIndex;
	private boolean zeroDateToNull;
	private boolean treatBitAsBoolean;
	private boolean localTimezone;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private AbstractTypeDescriptorProvider typeInfo;

	private static final String yearIsDateTypeKey = "YearIsDateType";
	private static final String reportSignedTypesKey = "ReportSignedTypes";

	private boolean extendedTypes;

	public QueryResultSet(StatementImpl owner,
			MysqlConnectionImpl statement) {
		this.typeInfo = null;
		// Passing nulls leaves session and packetReader unset; initialize must be called again
		// with real ones before any read, because next, readNextResponse and getColumns use both.
		initialize((ServerSession) null, (ByteQueue) null);
		this.owner = owner;
		this.statement = statement;

		if (this.statement != null) {
			this.converter = statement.getPrimaryCharset();
			this.timeConverter = statement.getSecondaryCharset();
		} else {
			this.converter = null;
			this.timeConverter = null;
		}
		this.prefetched = false;
		this.atEnd = false;
		this.zeroDateToNull = false;


		// Column precision, scale and size in createColumnInfo come from this provider, taken from
		// the connection when it offers one and otherwise built fresh.
		if ( this.statement.getConnectionProperties( ) instanceof CDataConnection ) {
			this.typeInfo = ((CDataConnection)this.statement.getConnectionProperties( ) ).getTypeProvider( );
		} else {
			this.typeInfo = new SqlTypeSizes( null );
		}
		// Only a case-insensitive "LOCAL" turns this on; it is passed to each DateTimeColumnReader
		// built afterwards.
		if ( StringUtil2.isEqualIgnoreCase( this.statement.getConnectionProperties( ).getProperty( "ServerTimezone" ), "LOCAL" ) ) {
			this.localTimezone = true;
		}
	}

	@Override
	public boolean previous() throws Exception {
		throw new DatabaseException("MySqlResult",
				"Moving previous is not supported by current cursor.");
	}

	/**
	 * Advances to the next row packet and leaves it in rowBuffer for getValue, returning false at
	 * the end of the rows or when no row result is current.
	 */
	@Override
	public boolean next() throws Exception {
		int length;
		int packetType;

		// Builds the metadata and ValueReaders on the first call, so getValue can index
		// valueGetters as soon as a row is loaded.
		if (this.columns == null) {
			getColumns();
		}

		if ((this.atEnd) || (this.state != STATE_ROWS)) {
			// The bytes of the row just read go back to the packet reader through writeChunk
			// before reporting the end.
			if ((this.rowBuffer != null) && (this.rowBuffer.data != null)) {
				this.packetReader.writeChunk(this.rowBuffer.data);
			}
			return false;
		}

		// With zero columns no packet is read, and the result depends only on whether rowBuffer
		// still holds data.
		length = this.columnFields.length;
		if (length > 0) {
			if (this.rowBuffer.data != null) {
				this.packetReader.writeChunk(this.rowBuffer.data);
			}
			// Cleared before the read, so an EOF or error packet leaves no stale row behind.
			this.rowBuffer.data = null;
			byte[] payload =  this.packetReader.readChunk( true);
			// A null payload counts as length 0 and still goes to readPacketType.
			int payloadLength = payload == null ? 0 : BaseCodec.packetLength( payload );

			try {
				packetType = PacketUtils.readPacketType( payload, payloadLength);
				// EOF packet: end of the rows of this result
				if (packetType == 254) {
					StatusFlags flags = new StatusFlags( );
					PacketUtils.readEofPacket( payload,-1, flags);
					// Bit 8 of the EOF status tells fetchAll and checkReady that another result
					// follows; atEnd makes any further next call return false without reading.
					this.moreResults = flags.hasFlag( (short) 8 );
					this.atEnd = true; 
					return false;
				}

				// A zero-type packet is routed to processCursorRow only when a subclass enables
				// cursor fetching; otherwise it is decoded as an ordinary row.
				if ((packetType == 0) && (isCursorFetch())) {
					return processCursorRow(payload);
				}

				// error packet
				if (packetType == 255) {
					ErrorPacketHandler errorPacket = BaseCodec.parseErrorPacket( new ByteArrayRowReader2(payload), this.session.getCapabilities(), session.getCharset());


					// Error 1053 is raised as ClusterException carrying the SQL state, not the
					// message. Every other error code becomes a DatabaseException with the server
					// text.
					if ( errorPacket.getErrorCode( ) == 1053) {
						throw new ClusterException( "QueryResult", errorPacket.getSqlState());
					}

					throw new DatabaseException( "QueryResult", errorPacket.getErrorMessage( ));

				}

				// Points rowBuffer at the new packet before decodeRow fills in each column's
				// offset and length.
				setRowBuffer(payload);

				// Binary decoding needs the column metadata, which is why getColumns runs at the
				// top of next.
				if ( extendedTypes ) {
					BaseCodec.decodeRow(this.rowBuffer, payload, length, this.columns);
				} else {
					BaseCodec.decodeRow(this.rowBuffer, payload, length);
				}
			} catch (ProtocolException ex) {
				// Protocol errors while parsing the row become a DatabaseException with a header
				// line followed by the cause's message.
				MessageBuilder builder = new MessageBuilder();
				builder.appendHeader(MessageCatalog.format("Invalid row packet."));				
				builder.append( ErrorCodeException.messageOf( ex ) );
				throw new DatabaseException("QueryResult", builder.build( ));
			}
		}

		return this.rowBuffer.data != null;
	}

	/**
	 * Takes effect only for readers built afterwards, because createValueGetter copies the flag
	 * into each reader and getValueFromBufferTyped relies on those readers.
	 */
	public void setExtendedTypes( boolean b ) {
		this.extendedTypes = b;
	}

	/**
	 * Replaces the converter the values are read with, which the constructor took from the
	 * connection's primary charset.
	 */
	public void setCharset( ValueConverter2 converter ) {
		this.converter = converter;
	}

	/**
	 * Replaces the converter date and time values are read with, which the constructor took from
	 * the connection's secondary charset.
	 */
	public void setTimeZone( ValueConverter2 timeConverter ) {
		this.timeConverter = timeConverter;
	}

	/**
	 * Hook for subclasses; this class never fetches through a server cursor, so processCursorRow
	 * is never reached here.
	 */
	protected boolean isCursorFetch() {
		return false;
	}

	protected boolean processCursorRow(byte[] payload) throws Exception {
		return false;
	}

	@Override
	public boolean absolute(int rows) throws Exception {
		throw new DatabaseException("MySqlResult",
				"Moving absolute is not supported by current cursor.");
	}

	/**
	 * Skips the unread rows of the current result and resets per-result state; moreResults still
	 * decides whether the statement is closed or leaves simple mode.
	 */
	@Override
	public void close() throws Exception {
		drainRows();
		if ((!this.moreResults) && (this.statement.isExtraFlagSet()) && (this.statement.isEnabled())
				&& (this.statement.isSimpleMode()))
			this.statement.close();
		if ((!this.moreResults) && (this.statement.isSimpleMode()))
			this.statement.setSimpleMode(false);
	}

	/**
	 * Any exception from next simply stops the loop, so draining never throws; clearState then
	 * drops the fields and buffer but keeps moreResults.
	 */
	protected void drainRows() {
		boolean drain = true;
		while (drain)
			try {
				drain = next();
			} catch (Exception e) {
				drain = false;
			}
		clearState();
	}

	/**
	 * Drains each result in turn; readNextResponse returns 0 only for a new row result, so an OK
	 * packet without the more-results flag (STATE_OK) ends the loop.
	 */
	public void fetchAll() throws Exception {
		do {
			drainRows();
		} while ((this.moreResults) && (readNextResponse() == 0));

		if ((this.statement.isExtraFlagSet()) && (this.statement.isEnabled())
				&& (this.statement.isSimpleMode()))
			this.statement.close();
	}

	/**
	 * Builds the metadata and a matching ValueReader for every column once per result;
	 * readNextResponse sets columns to null so the next call rebuilds them.
	 */
	@Override
	public ColumnInfo2[] getColumns() throws Exception {

		if (this.columns == null) {
			int n = getColumnCount();
			if (n > 0) {
				this.columns = new ColumnMetadata[n];
				this.valueGetters = new ValueReader[n];
				Hashtable M = new Hashtable();

				for (int i = 0; i < n; i++) {
					MysqlField field = this.columnFields[i];

					ColumnMetadata column = createColumnInfo( M, i, field);


					this.columns[i] = column;
					// The reader gets the charset the session resolves from the field's charset
					// index and type, along with the converter and flags current at this moment.
					ValueReader getter = createValueGetter(column, this.session.findCharset(field.charsetIndex, field.mysqlType));


					this.valueGetters[i] = getter;
				}
			}
		}
		return this.columns;
	}

	/**
	 * Chooses the reader by the column's type code and by IsUnsigned, so an unsigned code usually
	 * goes to a reader one size wider (unsigned 5 uses the reader signed 4 uses).
	 */
	private ValueReader createValueGetter(ColumnMetadata column, CharsetSpec c) throws Exception {

		// IsUnsigned is "false" for every column when ReportSignedTypes is on (see
		// createColumnInfo), so unsigned columns are then read by the signed readers.
		boolean unsigned  = StringUtil2.isEqualIgnoreCase( "true", column.getProperty( "IsUnsigned" ) );		

		ValueReader getter;

		switch (column.getType()) {
		case 4:
			if (unsigned) {
				getter = new LongValueReader(c.getName(), column, this.converter, true );
				( (LongValueReader)getter ).setBinaryMode( extendedTypes );
			} else {
				getter = new ColumnValueReader3(c.getName(), column, this.converter, false);
				( (ColumnValueReader3)getter ).setBinaryMode( extendedTypes );
			}
			break;

		case 5:
			if (unsigned) {

				getter = new ColumnValueReader3(c.getName(), column, this.converter, true );
				( (ColumnValueReader3)getter ).setBinaryMode( extendedTypes );
			} else {
				getter = new ShortColumnReader(c.getName(), column, this.converter);
				( (ShortColumnReader)getter ).setBinaryMode( extendedTypes );
			}
			break;

		case 6:
			getter = new ResultStreamReader(c.getName(), column, this.converter, this.timeConverter);
			( (ResultStreamReader)getter ).setBinary( extendedTypes );
			break;

		case 92:
			getter = new TimeValueReader(c.getName(), column, this.converter);
			( (TimeValueReader)getter ).setExtended( extendedTypes );
			break;

		case 2:
		case 3:
			getter = new StringContentHandler(c.getName(), column, this.converter);
			break;

		case 93:
			getter = new DateTimeColumnReader(c.getName(), column,
					this.converter, this.treatBitAsBoolean,
					this.zeroDateToNull, this.localTimezone, session.getCalendar() );
			( (DateTimeColumnReader)getter ).setUseCalendar( extendedTypes ); 
			break;

		case 91:
			getter = new DateColumnReader(c.getName(), column, this.converter,
					this.zeroDateToNull);
			( (DateColumnReader)getter ).setBinaryMode( extendedTypes ); 
			break;

		case 8:
			getter = new ColumnValueReader(c.getName(), column, this.converter, this.timeConverter);
			( (ColumnValueReader)getter ).setBinary( extendedTypes );
			break;

		case -5:
			// Unsigned -5 values go through the string reader.
			if (unsigned) {
				getter = new StringContentHandler(c.getName(), column, this.converter);
			} else {
				getter = new LongValueReader(c.getName(), column, this.converter, false);
				( (LongValueReader)getter ).setBinaryMode( extendedTypes );
			}
			break;

		case -6:
			if (unsigned) {
				getter = new ColumnValueReader3(c.getName(), column, this.converter, true );
				( (ColumnValueReader3)getter ).setBinaryMode( extendedTypes );
			} else {
				getter = new ByteColumnReader(c.getName(), column, this.converter);
				( (ByteColumnReader)getter ).setBinaryMode( extendedTypes );
			}
			break;

		case -4:
		case -3:
		case -2:
		case 2004:
			getter = new BinaryColumn(c.getName(), column, this.converter);
			break;

		default:
			// Provider type 16 is read as raw bytes even though its SQL type code is not one of
			// the binary codes above.
			if (StringUtil2.isEqualIgnoreCase( "16", column.getProperty("MySQLProviderType") ) ) {
				getter = new BinaryColumn(c.getName(), column, this.converter); break;
			}

			getter = new ColumnValueReader2(c.getName(), column, this.converter);
		}

		return getter;
	}

	/**
	 * Matches names case-insensitively, and only while a row result is current; in any other state
	 * the method reports the column as missing.
	 */
	public Object getValueByName(String name) throws Exception {
		if (this.state == STATE_ROWS) {
			for (int i = 0; i < this.columns.length; i++) {
				ColumnInfo2 column = this.columns[i];
				if (name.equalsIgnoreCase(column.getName())) {
					// Passes the declared type, so getValue's unsigned and blob-as-string
					// adjustments do not apply here.
					return getValue(i, column.getType());
				}
			}
		}

		Object[] parameters = new Object[] { name };
		throw MessageCatalog.formatException("QueryResult",
				"The column '{0}' cannot be found in result.", parameters);
	}

	@Override
	public Object getValue(int i) throws Exception {
		// Unlike getValue(int, int), this path honours IsUnsigned and the session's blob-as-string
		// setting.
		ColumnInfo2 column = this.columns[i];
		int columnType = column.getType();	
		boolean unsigned = isUnsignedColumn( column );
		
		// text blob columns may be reported as strings
		if ( this.session.isBlobAsString() && ( columnType == -4 ) ) {
			// Only provider types 249, 250 and 251 are switched to code 12; other -4 columns stay
			// binary, and an unparsable type becomes -1 and matches none.
			String pt = column.getProperty("MySQLProviderType");
			if (pt != null) {
				int pti = StringUtil2.parseIntOrDefault(pt, NO_VALUE);
				if ( (pti == 249) ||
						(pti == 250) ||
						(pti == 251) ) {
					columnType = 12;
				}
			}
		}
		
		return getTypedValue( i, columnType, unsigned );
	}

	@Override
	public Object getValue(int i, int type) throws Exception {
		// Always reads with unsigned false.
		return getValueFromRow( i, type );
	}

	public Object getTypedValue(int i, int type, boolean unsigned) throws Exception {
		return getValueFromRowTyped( i, type, unsigned );
	}

	
	public StatementImpl getConnection() {
		return this.owner;
	}

	@Override
	public int getColumnCount() {
		return this.columnFields == null ? ZERO : this.columnFields.length;
	}

	public int getParameterCount() {
		return this.paramFields == null ? ZERO : this.paramFields.length;
	}

	public MysqlField[] getColumnFields() {
		return this.columnFields;
	}

	public MysqlField[] getParameterFields() {
		return this.paramFields;
	}

	public void setCursorRow(int cursorRow) {
		this.cursorRow = cursorRow;
	}

	public int getCursorRow() {
		return this.cursorRow;
	}

	/**
	 * Affected rows after an OK packet, or -1 when a row result is current.
	 */
	@Override
	public int getRowCount() {
		return this.updateCount;
	}

	@Override
	public void setListener(Options2 callback) {
	}

	public Object getLastInsertId() {
		return this.lastInsertId;
	}

	/**
	 * Fully resets for a new exchange, moreResults included, unlike clearState.
	 */
	public void initialize( ServerSession session,
			ByteQueue packetReader) {
		this.session = session;
		this.packetReader = packetReader;
		this.state = STATE_NONE;
		this.moreResults = false;
		this.updateCount = -1;
		this.lastInsertId = null;
		this.paramFields = new MysqlField[0];
		this.columnFields = new MysqlField[0];

		this.rowBuffer = new ByteArrayHolder();
		this.lastIndex = 0;
		this.cachedColumns = null;
	}

	/**
	 * Leaves moreResults, atEnd and columns as they are, so the caller can still decide whether to
	 * read another result.
	 */
	private void clearState() {
		this.state = STATE_NONE;
		this.lastInsertId = null;
		this.updateCount = -1;
		this.paramFields = new MysqlField[0];
		this.columnFields = new MysqlField[0];

		this.rowBuffer = new ByteArrayHolder();
		this.lastIndex = 0;
		this.cachedColumns = null;
	}

	public boolean isOkPacket() {
		return this.state == STATE_OK ;
	}

	public boolean isErrorPacket() {
		return this.state == STATE_ERROR ;
	}

	public MysqlField getParameterField(int i) throws DatabaseException {
		if ((i > -1) && (i < this.paramFields.length)) {
			return this.paramFields[i];
		}
		return null;
	}

	public MysqlField getColumnField(int i) throws DatabaseException {
		if ((i > -1) && (this.columnFields != null)
				&& (i < this.columnFields.length)) {
			return this.columnFields[i];
		}
		return null;
	}

	/**
	 * Closes the current result and reports true only when a new row result follows.
	 */
	@Override
	public boolean checkReady() throws DatabaseException {
		try {
			close();
			return (this.moreResults) && (readNextResponse() == 0);
		} catch (Exception e) {
			throw new DatabaseException("", ErrorCodeException.messageOf( e ) );
		}
	}

	@Override
	public boolean isReady() {
		return false;
	}

	public boolean isPrefetched() {
		return this.prefetched;
	}

	public int readAffectedRows() throws Exception {
		// The first length-encoded integer of the next packet, taken as the affected-row count.
		byte[] payload =  this.packetReader.readChunk( true, true);
		int length = payload == null ? 0 : payload.length;
		return PacketUtils.readLengthEncodedInteger(payload, length );
	}

	/**
	 * Reads the next server response and returns ZERO for a new row result, STATE_OK for a final
	 * OK packet, STATE_END when a streaming subclass takes over, or NO_VALUE when there is nothing
	 * left to read.
	 */
	public int readNextResponse() throws Exception {
		int packetType;

		// Guards against reading past the last result once fetching has begun.
		if ((this.fetching) && (!this.moreResults)) {
			return NO_VALUE;
		}
		this.fetching = true;
		this.state = STATE_NONE;
		this.prefetched = false;

		byte[] payload;
		// OK packets are consumed here as long as the server announces more results
		while (true) {
			payload =  this.packetReader.readChunk( true );
			// The leading length-encoded integer is the packet type or column count: 0 is OK, 255
			// error, 251 local-file request, and any other positive value a column count.
			packetType = PacketUtils.readLengthEncodedInteger(payload, -1 );

			if (packetType != 0) {
				break;
			}

			OkPacketHandler okPacket = BaseCodec.parseOkPacket( new ByteArrayRowReader2(payload), this.session.getCapabilities(), session.getCharset() );

			this.state = STATE_OK;
			this.updateCount = okPacket.getAffectedRows( );
			int insertId = okPacket.getInsertId( );
			// Insert ids of 0 or less are stored as null.
			if ( insertId > 0) {
				this.lastInsertId = insertId;
			} else {
				this.lastInsertId = null;
			}

			this.moreResults = okPacket.hasFlag( (short) 8 );
			// A final OK packet returns STATE_OK right away; with more results flagged the loop
			// goes on, and prefetched records that an OK result came before the row result.
			if ( ! this.moreResults ) {
				return this.state;
			}
			this.prefetched = true;
		}

		if (packetType == 255)
		{
			this.state = STATE_ERROR;


			ErrorPacketHandler errorPacket;
			try {
				errorPacket = BaseCodec.parseErrorPacket(new ByteArrayRowReader2(payload), this.session.getCapabilities(), session.getCharset());

				// Error 1053 becomes a ClusterException carrying the SQL state instead of the
				// server's message.
				if ( errorPacket.getErrorCode( ) == 1053) {
					throw new ClusterException( "QueryResult", errorPacket.getSqlState());
				}
			} catch (ProtocolException ex) {
				throw new DatabaseException("QueryResult", SqlErrorCode.messageOf( ex ));
			}

			// Cleared so that no further result is read after a failed one.
			this.moreResults = false;
			throw new DatabaseException( "QueryResult", errorPacket.getErrorMessage() );
		}

		if (packetType == 251)
		{
			this.moreResults = false;
			throw MessageCatalog.formatException("QueryResult", "The packet '{0}' is not supported.", new Object[] { "Protocol::LOCAL_INFILE_Data" });
		}

		if (packetType > 0) {
			// Reading the definitions also overwrites moreResults from the EOF packet that follows
			// them.
			this.columnFields = readFieldPackets(packetType);
			this.rowBuffer.clearEntries( );
			// Dropping the metadata forces getColumns to rebuild readers for the new columns on
			// the next call to next.
			this.columns = null;
			this.state = STATE_ROWS;
			this.updateCount = -1;

			// For example, with three chunks in the queue lastIndex becomes 2.
			this.lastIndex = this.packetReader.getChunks().size( ) - 1; 
			this.atEnd = false;
			// After prefetched OK packets a subclass may report streaming through isMoreStreaming,
			// which returns STATE_END instead of ZERO.
			if (this.prefetched)
			{
				if ( isMoreStreaming()) 
					return STATE_END;

				if ( this.state != STATE_ROWS) 
					return NO_VALUE;                    
			}

			return ZERO;
		}

		// Reached only for a negative leading integer.
		throw MessageCatalog.formatException("QueryResult", "Invalid column count.", new Object[0]);
	}

	@Override
	public int count() {
		return this.lastIndex;
	}

	/**
	 * Parameter definitions come before column definitions in the stream, so the two reads must
	 * stay in this order.
	 */
	public void readFieldDefinitions(int numparams, int numcols)
			throws Exception {
		this.paramFields = readFieldPackets(numparams);
		this.columnFields = readFieldPackets(numcols);
		this.rowBuffer.clearEntries( );
	}

	public void setZeroDateToNull(boolean zeroDateToNull) {
		this.zeroDateToNull = zeroDateToNull;
	}

	public void setTreatBitAsBoolean(boolean treatBitAsBoolean) {
		this.treatBitAsBoolean = treatBitAsBoolean;
	}

	protected boolean isMoreStreaming() throws Exception {
		return false;
	}

	@Override
	public boolean canDecode(int column, int columnType) {
		// Only type code 12 is served through decode, which hands out raw bytes and the charset
		// without building a String.
		return 12 == columnType;
	}

	@Override
	public boolean decode(int column, Decoder.Chunk chunk) {
		RowColumn entry = this.rowBuffer.entries[column];
		chunk.charset = Charset.forName( entry.charsetName );
		// A NULL column (length -1) gets a null buffer, but its offset and length are still
		// copied.
		chunk.buffer = entry.length == NO_VALUE ? null : this.rowBuffer.data; 
		chunk.offset = entry.offset;
		chunk.length = entry.length; 

		return true;
	}

	/**
	 * Builds one column's metadata from its definition packet; M is not read here.
	 */
	private ColumnMetadata createColumnInfo(Hashtable M, int i,
			MysqlField field) throws Exception {

		String schemaName;
		String database = field.tableName;

		// Depending on the connection properties, the field's tableName is reported either as the
		// schema (with a null database) or as the database (with an empty schema).
		if (PacketUtils.isDatabaseSchema( this.statement.getConnectionProperties() )) {
			schemaName = database;
			database = null;
		} else {
			schemaName = "";
		}

		String ownerSchemaName = field.schemaName;
		String createdTableName = field.originalTableName;
		String columnName = field.label;
		String alias = field.catalogName;

		// Falls back to catalogName when the label is null or empty.
		if (StringUtil2.isNullOrEmpty(columnName)) {
			columnName = alias;
		}

		CharsetSpec charsetSpec = field.getConverter();

		int sqlType = BaseCodec.resolveSqlType(field.mysqlType, field.length, field.isUnsigned( ), field.isBinary( ));
		// A type-13 field is reported as code 5 only when YearIsDateType is explicitly false; a
		// missing property counts as true.
		if ((field.mysqlType == 13)
				&& (!StringUtil2.parseBoolean(this.statement.getConnectionProperties().getProperty(yearIsDateTypeKey), true))) {
			sqlType = 5;
		}

		int scale = ZERO;
		int fieldSize = field.length;
		int fp = fieldSize;

		switch (field.mysqlType)
		{
		case 0:
		case 246:
			// precision without sign and decimal point
			fp = fieldSize;
			if (!field.isUnsigned()) {
				fp--;
			}

			if (field.decimals > 0) {
				fp--;
			}
			scale = field.decimals;
			// The reported size comes from the type provider, not from the packet's length.
			fieldSize = typeInfo.getColumnSize( sqlType );
			break;

		case 1:
		case 2:
		case 3:
		case 8:
		case 9:
			scale = 0;
			fp = typeInfo.getPrecision( sqlType );
			fieldSize = typeInfo.getColumnSize( sqlType );
			break;

		case 4:
		case 5:
			fp = typeInfo.getPrecision( sqlType );
			scale = typeInfo.getScale( sqlType );
			fieldSize = typeInfo.getColumnSize( sqlType );
			break;

		case 7:
		case 10:
		case 11:
		case 12:
		case 13:
		case 17:
		case 18:
		case 19:
			fp = fieldSize;
			scale = field.decimals;
			break;

		case 15:
		case 247:
		case 248:
		case 253:
		case 254:
			// Byte length divided by the charset's maximum bytes per character: 40 bytes with 4
			// bytes per character gives 10.
			fieldSize /= charsetSpec.getMaxBytes( );
			fp = fieldSize;
			break;

		case 16:
			fp = fieldSize;
			scale = 0;
			break;

		case 245:
			// -1 is reported for both size and precision of type 245.
			fieldSize = -1;
			fp = -1;
			scale = 0;
			break;

		case 249:
		case 250:
		case 251:
			// A negative length, such as an unsigned length read back as a negative int, is
			// reported as Integer.MAX_VALUE.
			if (fieldSize < 0) {
				fieldSize = 2147483647;
			}
			fp = fieldSize;
			scale = 0;
			break;

		case 252:
			if (fieldSize < 0) {
				fieldSize = 2147483647;
			}

			// Only character data is divided by bytes per character; binary and blob fields keep
			// their byte length.
			if (!field.isBinary() && !field.isBlob()) {
				fieldSize /= charsetSpec.getMaxBytes( );
			}
			fp = fieldSize;
			scale = 0;
			break;

		case 255:
			fieldSize = 25;
			fp = 25;
			scale = -1;
			break;

		default:
			fp = fieldSize;
			scale = 0;
			break;
		}

		// Key and value pairs in sequence, read back through column.getProperty by
		// createValueGetter and getValue.
		List list = new ArrayList();
		String SystemDataType = BaseCodec.getTypeName(field.mysqlType, field.length, field.isUnsigned( ), field.isBinary( ) );

		list.add("SystemDataType");
		list.add(SystemDataType);
		list.add("IsUnsigned");
		boolean reportSigned = StringUtil2.parseBoolean( this.statement.getConnectionProperties( ).getProperty(reportSignedTypesKey), false);
		list.add( field.isUnsigned( ) ? ( reportSigned ? "false" : "true") : "false" );
		list.add("MySQLProviderType");
		list.add( field.getSqlType() + "" );

		// The field's nullability is inverted into the nullable flag, and isAutoIncrement is
		// passed in two positions.
		ColumnMetadata column = new ColumnMetadata( i, database, schemaName, ownerSchemaName, createdTableName, columnName, alias, sqlType, 0,
				fieldSize, fp, scale, false, false, false, !field.isNotNull() , field.isAutoIncrement() , field.isPrimaryKey() , field.isAutoIncrement() , null, null, list);

		return column;
	}

	protected Object getValueFromRow(int i, int columnType) throws Exception {
		return getValueFromBuffer(this.rowBuffer, i, columnType);
	}

	protected Object getValueFromRowTyped(int i, int columnType, boolean unsigned) throws Exception {
		return getValueFromBufferTyped(this.rowBuffer, i, columnType, unsigned);
	}

	/**
	 * Always reads as signed.
	 */
	protected Object getValueFromBuffer(ByteArrayHolder holder, int i,
			int columnType) throws Exception {

		return getValueFromBufferTyped(holder, i, columnType, false);		
	}

	/**
	 * Picks the adjusted type code for column i and decodes the bytes already located in holder
	 * through that column's ValueReader.
	 */
	protected Object getValueFromBufferTyped(ByteArrayHolder holder, int i, int columnType, boolean unsigned) throws Exception {
		boolean strict;
		int offset = ZERO;
		int length = ZERO;

		RowColumn entry = holder.entries[i];

		ValueReader getter = this.valueGetters[i];

		// binary types: a negative length means SQL NULL
		strict = (columnType == -2 || columnType == 2004 || columnType == -3 || columnType == -4 ) ;
		// Only the binary codes return null for a negative length; other readers get the entry's
		// negative length and decide for themselves.
		if ((strict) && (entry.length < ZERO)) {
			return null;
		}

		length = entry.length;
		offset = entry.offset;
		int scale = NO_VALUE;

		switch ( columnType ) {

		// Code -7 is handed to the reader as 16.
		case -7:
			columnType = 16;
			break;

		case -6:
		case 2:
		case 5:
			// Unsigned 8-bit, 16-bit and code 2 values widen to code 4.
			if (unsigned)
				columnType = 4;

			// When the year-as-date property is false, a YEAR column (type 13) is read as 5 even if
			// the unsigned branch above chose 4.
			if ((13 == entry.type) && !StringUtil2.parseBoolean(this.statement.getConnectionProperties().getProperty(yearIsDateTypeKey), true))
				columnType = 5;
			break;

		case -3:
			if ( 16 == entry.type ) {
				// A BIT column read as binary is trimmed to whole bytes: 12 bits give ceil(12/8) =
				// 2 bytes.
				length = (int) Math.ceil( this.columns[ i ].getBitLength( ) / 8.0d);
			}
			break;

		case 4:
			if (unsigned) {
				// An unsigned 4 widens to -5.
				columnType = -5;
			}
			break;

		case 16:
		{
			String value = readStringValue( holder, columnType, entry);

			try {
				// If the converter fails, the value becomes true for any non-null string and false
				// for NULL.
				return this.converter.convertValue(value, columnType, scale);
			} catch (Exception x) {
				return value != null;
			}
		}

		default:
			break;
		}

		// The reader is reset first, so nothing from the previous row or column carries over.
		getter.reset();
		getter.setBytes(holder.data, offset, length);
		return getter.getValue(columnType);
	}

	/**
	 * Turns a non-binary column's bytes into a String: type-16 entries become the decimal form of
	 * a big-endian integer, types 12 and 7 are decoded only when code 12 is requested, and any
	 * other entry is decoded with its charset.
	 */
	private String readStringValue(ByteArrayHolder holder, int columnType, RowColumn entry) throws IOException {
		boolean strict;
		String value = null;

		strict = (columnType == -2 || columnType == 2004 || columnType == -3 || columnType == -4);
		if (!strict) {

			if ( entry.length > NO_VALUE ) { 

				if ( 16 == entry.type ) {

					value = "" + BinaryReader.readLongBigEndianN( holder.data, entry.offset, entry.length  ); 
				} else if ( ( 12 != entry.type ) && ( 7 != entry.type ) ) {

					value = new String(holder.data,  entry.offset, entry.length, entry.charsetName );
				} else if ( columnType == 12 ) {

					value = new String(holder.data, entry.offset, entry.length, entry.charsetName );
				}
			}

			// NULL entries (length -1) return null.
			if ( ( value == null ) && ( ( 12 != entry.type ) && ( 7 != entry.type ) ) ) {

				return null;
			}
		}
		return value;
	}


	protected ColumnInfo2[] getCachedColumns() {
		return this.cachedColumns;
	}

	protected void setCachedColumns(ColumnInfo2[] cachedColumns) {
		this.cachedColumns = cachedColumns;
	}

	private static Object parseTime(String data) throws Exception {
		long hour = 0L;
		long minute = 0L;
		long second = 0L;
		long fract = 0L;
		long fraction = -1L;
		long sign = 0L;
		long day = 0L;

		if (data == null) {
			return null;
		}

		try {
			int len = data.length();
			int p = data.lastIndexOf('.');

			if ( ( p > 0 ) & ( p < len - 1) ) {

				String t = data.substring(p + 1);
				fract = Integer.parseInt(t);

				t = data.substring(p - 2, p);
				second = Integer.parseInt(t);

				t = data.substring(p - 5, p - 3);
				minute = Integer.parseInt(t);

				t = data.substring(0, p - 6);
				hour = Integer.parseInt(t);
			} else {
				String t = data.substring(len - 2);
				second = Integer.parseInt(t);

				t = data.substring(len - 5, len - 3);
				minute = Integer.parseInt(t);

				t = data.substring(0, len - 6);
				hour = Integer.parseInt(t);
			}

			if (hour < 0) {
				minute = -minute;
				second = -second;
				fract = -fract;
			}

			if (hour >= 24) {
				day = hour / 24;
				hour %= 24;
			}
			DateTimeValue dateTime;
			if (p > 0) {
				dateTime = new DateTimeValue(1970, 1, 1, (int) hour,
						(int) minute, (int) second, (int) fract);
			} else {
				dateTime = new DateTimeValue(1970, 1, 1, (int) hour,
						(int) minute, (int) second);
			}

			if (day > 0) {
				dateTime.addDays((int) day);
			}
			return dateTime;
		} catch (Exception e) {
		}
		Object[] parameters = new Object[] { data, "Time" };
		throw MessageCatalog
		.formatException(
				"Parse",
				"The data format of the value '{0}' is invalid for type '{1}'.",
				parameters);
	}

	private static DateTimeValue parseDate(String data) throws Exception {
		try {
			int year = Integer.parseInt(data.substring(0, 4));
			int month = Integer.parseInt(data.substring(5, 7));
			int day = Integer.parseInt(data.substring(8, 10));
			return new DateTimeValue(year, month, day);
		} catch (Exception e) {
		}
		Object[] parameters = new Object[] { data, "Date" };
		throw MessageCatalog
		.formatException(
				"Parse",
				"The data format of the value '{0}' is invalid for type '{1}'.",
				parameters);
	}

	/**
	 * Reads the given number of column definition packets, resolves each one's charset, and then
	 * reads the EOF packet that follows them.
	 */
	private MysqlField[] readFieldPackets(int length)
			throws Exception {
		List fields = new ArrayList();
		Charset fieldEncoding = session.getCharset();

		for (int i = 0; i < length; i++) {
			byte[] payload =  this.packetReader.readChunk( true );
			int payloadLength = payload == null ? 0 : payload.length;
			// A missing or empty packet here means the server sent fewer definitions than it
			// announced.
			if (payloadLength == 0) {
				throw MessageCatalog.formatException("QueryResult",
						"No expected response packet from server.",
						new Object[0]);
			}

			MysqlField field = BaseCodec.parseColumnDefinition( new ByteArrayRowReader2( payload ), fieldEncoding, false );

			// Every definition must map to a charset the session knows; otherwise reading stops
			// with an exception naming the charset index.
			CharsetSpec c = this.session.findCharset( field.charsetIndex, field.mysqlType );
			if ( c == null ) {
				throw MessageCatalog.formatException( null, "The Charset {0} is not supported", new Object[] { Short.valueOf( field.charsetIndex ) } );
			}

			field.setConverter( c ); 
			fields.add( field );
		}

		// A count of 0 reads no EOF packet, so moreResults is left unchanged.
		if (length > 0) {

			byte[] payload =  this.packetReader.readChunk( true );
			int payloadLength = payload == null ? 0 : payload.length;

			StatusFlags flags = new StatusFlags( );
			PacketUtils.readEofPacket( payload, payloadLength, flags);
			this.moreResults =  ( flags.getExtFlags( ) & 8 ) > 0;
		}

		MysqlField[] results = new MysqlField[fields.size()];
		return (MysqlField[]) fields.toArray(results);
	}

	/**
	 * Attaches the row packet to rowBuffer and fills the per-column entries only while rowBuffer
	 * reports itself empty.
	 */
	private void setRowBuffer( byte[] payload) throws Exception {
		this.rowBuffer.data = payload;
		if ( this.rowBuffer.isEmpty( ) ) {
			this.rowBuffer.allocate( this.columnFields.length );

			Charset fieldEncoding = session.getCharset();
			for (int i = 0; i < this.columnFields.length; i++) {
				MysqlField field = this.columnFields[i];
				RowColumn entry = this.rowBuffer.entries[i];

				entry.type = field.mysqlType;

				CharsetSpec charsetSpec = field.getConverter( );
				if ( charsetSpec == null ) {
					// Fields without a resolved converter use the session's charset name.
					entry.charsetName = fieldEncoding.name( );
				} else {
					entry.charsetName = charsetSpec.getName( );
				}
			}
		}
	}	


	/**
	 * A null column or a missing or unparsable property counts as signed.
	 */
	private boolean isUnsignedColumn(ColumnInfo2 column) throws Exception {
		if ( column == null) {
			return false;
		}

		return StringUtil2.parseBoolean(column.getProperty("IsUnsigned"), false);
	}

	private boolean isZeroDate(String byteData,	int columnType) {
		String zeroDate = null;
		switch (columnType) {
		case 7:
		case 17:
		case 18:
		case 12:
			zeroDate = "0000-00-00 00:00:00";
			break;
		case 10:
			zeroDate = "0000-00-00";
			break;
		case 11:
		case 19:
			zeroDate = "00:00:00";
			break;
		case 13:
			zeroDate = "0000";
			break;
		}
		if ((byteData == null)
				|| ((zeroDate != null) && (byteData
						.equalsIgnoreCase(zeroDate)))) {
			return true;
		}
		return false;
	}

	private DateTimeValue parseTimestamp(RowColumn entry, ByteArrayHolder holder)
			throws Exception {
		if ((entry.length >= 19) && ((entry.length <= 26) || (entry.length == 29))) {
			if ((entry.length != 19)
					&& ((holder.data[entry.offset + 19] != '.') || (entry.length < 21))) {
				throw new Exception("Invalid format for type TIMESTAMP, "
						+ new String(entry.buffer, entry.offset, entry.length));
			}
			if ((holder.data[entry.offset + 4] != '-')
					|| (holder.data[entry.offset + 7] != '-')
					|| (holder.data[entry.offset + 10] != ' ')
					|| (holder.data[entry.offset + 13] != ':')
					|| (holder.data[entry.offset + 16] != ':')) {
				throw new Exception("Invalid format for type TIMESTAMP, "
						+ new String(holder.data, entry.offset, entry.length));
			}
			int year = Integer.parseInt(new String(holder.data,
					entry.offset + 0, 4));
			int month = Integer.parseInt(new String(holder.data,
					entry.offset + 5, 2));
			int day = Integer.parseInt(new String(holder.data, entry.offset + 8, 2));
			int hour = Integer.parseInt(new String(holder.data,
					entry.offset + 11, 2));
			int minute = Integer.parseInt(new String(holder.data,
					entry.offset + 14, 2));
			int second = Integer.parseInt(new String(holder.data,
					entry.offset + 17, 2));
			if ((this.zeroDateToNull) && (year == 0) && (month == 0)
					&& (day == 0) && (hour == 0) && (minute == 0)
					&& (second == 0)) {
				return null;
			}

			int nanos = 0;
			if (entry.length == 29) {
				nanos = Integer.parseInt(new String(holder.data,
						entry.offset + 20, entry.length - 20));
			} else {
				int dlen = entry.length == 19 ? 0 : Integer.parseInt(new String(
						holder.data, entry.offset + 20, entry.length - 20));

				dlen *= (int) Math.pow(10.0D, 9 - (entry.length - 20));
				nanos = dlen;
			}

			Calendar calendar = session.getCalendar();
			calendar.set(year, month - 1, day, hour, minute, second);

			Timestamp timestamp = new Timestamp(calendar.getTimeInMillis());
			timestamp.setNanos(nanos);
			return new DateTimeValue(timestamp);
		}
		if (entry.length >= 0) {
			throw new Exception("Invalid length for type TIMESTAMP, "
					+ new String(holder.data, entry.offset, entry.length));
		}
		return null;
	}

}
