/*
 * Adapts a row source (ResultSet2) to the getters, updaters and navigation of a JDBC result set,
 * and leaves many optional features as no-ops, fixed answers or "not supported" errors. The typed
 * getters pass through getColumnValue, which checks the 1-based index and reads from the cursor's
 * cached row or from the row source. It can hand the value to a converter supplied by the
 * connection, and otherwise normalises text, date, time, timestamp and UUID values. The updaters
 * pass through setColumnValue, which rejects read-only columns, picks a type for plain objects and
 * stores the value in the UpdatableResultSet cursor; updateRow and refreshRow then act through
 * that cursor once checkUpdatable passes. absolute, next and previous move the row source and the
 * cursor together, and name lookups use a lowercase name-to-index table built in initialize.
 */
package WelveVex;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Hashtable;
import java.util.UUID;

/**
 * Holds the state every method shares: the row source, the cursor that tracks position and edits,
 * the column list and name index, and the null flag of the last read. It is abstract but declares
 * no abstract methods, so only subclasses are instantiated.
 */
public abstract class AbstractResultSet {
    /**
     * The value of cancelState that makes next() throw; setCancelState stores it, and any other
     * value lets iteration continue.
     */
    public static final int CANCELLED = 1;

    /**
     * Cached result of getMetaData; initialize sets it back to null, so a re-initialized instance
     * rebuilds it from the current columns.
     */
    private ResultSetMetaData metaData;

    /**
     * Set through setStatement rather than the constructor, so it can be null; it supplies maxRows
     * and the parsed query that refreshRow, updateRow and checkUpdatable rely on.
     */
    protected BaseStatement statement;
    /**
     * Row source that the getters read and the navigation methods move; close sets it to null,
     * after which getColumnValue reports that no result set is available.
     */
    protected ResultSet2 rowData;
    /**
     * Owning connection; the constructor dereferences it at once, and getDataConnection, isClosed
     * and the factory calls use it afterwards.
     */
    protected BaseConnection connection;

    
    /**
     * Written only by getColumnValue: cleared at the start of each read and set when the final
     * value is null, so wasNull answers for the most recent read alone.
     */
    private boolean valueWasNull = false;
    /**
     * Column count taken by loadColumnDefinitions; getColumnValue and findColumn accept only
     * 1-based indexes from 1 up to this value.
     */
    private int columnCount = 0;
    /**
     * Row limit taken from the statement, where 0 means no limit. initialize resets it to 0, so
     * setStatement has to run after initialize for a limit to take effect.
     */
    private int maxRows;
    /**
     * Set by close; isClosed returns it only when no connection is attached.
     */
    private boolean closed = false;
    /**
     * Lowercased column name mapped to its 0-based position; when names repeat without regard to
     * case, the first position is kept.
     */
    private Hashtable<String, Integer> columnIndexMap = null;

    /**
     * Column definitions read in initialize; setColumnValue, checkUpdatable and the converter step
     * of getColumnValue index it by 0-based position.
     */
    private ColumnInfo2[] columnDefs;
    /**
     * Cursor holding the 0-based row index, an optional cached row for reads and the values
     * written by the update methods; absolute, next and previous move it alongside rowData.
     */
    private UpdatableResultSet rowCursor;
    /**
     * Optional converter taken from the data connection's extensions; when it is null,
     * getColumnValue uses only its own switch of conversions.
     */
    private ColumnMetadataProvider valueConverter;
    /**
     * Compared with CANCELLED at the start of next(); it stays 0 until setCancelState is called.
     */
    private int cancelState;

    /**
     * Constructs an instance of AbstractResultSet.
     */
    public AbstractResultSet(ResultSet2 rowData, BaseConnection connection) throws SQLException {
        this.rowData = rowData;
        this.connection = connection;
        // Looked up once here and left alone by initialize; a null result simply turns off the
        // converter step in getColumnValue.
        this.valueConverter = (ColumnMetadataProvider) this.connection.getDataConnection().getExtension(ColumnMetadataProvider.class);

        // Builds the name index, cursor and column definitions; no statement is attached yet, so
        // maxRows stays 0 until setStatement is called.
        initialize();
    }

    public void initialize() throws SQLException {
        // Drops any cached metadata so the next getMetaData call rebuilds it from the current row
        // source.
        metaData = null;
        maxRows = 0;
        // Has to run before any name lookup or index check, because it fills columnIndexMap and
        // columnCount.
        loadColumnDefinitions();
        // A new cursor replaces any earlier one, together with whatever position, cached row and
        // updated values that one held.
        rowCursor = new UpdatableResultSet(getDataConnection(), rowData);

        try {
            // A second read of the column list, kept for the update and converter paths; any
            // failure is rethrown as SQLException like the other row-source calls.
            columnDefs = rowData.getColumns();
        } catch (Exception ex) { throw SqlErrors.toSqlException(ex); }
    }

    /*
     * java.sql.ResultSet Methods
     * ______________________________________________________________________
     */

    public boolean absolute(int row) throws SQLException {
        // JDBC rows are 1-based while the row source and cursor are 0-based: absolute(3) asks the
        // row source for position 2, stores cursor index 2, and getRow then reports 3.
        if (rowData != null) {
            try {
                if(rowData.absolute(row - 1)) {
                    rowCursor.setCursorIndex(row - 1);
                    // syncRowCursor clears the cursor's updated row once the move succeeds, so
                    // update state from the earlier row does not follow the cursor.
                    syncRowCursor();
                    return true;
                }

                return false;
            } catch (Exception ex) { throw SqlErrors.toSqlException(ex); }
        }

        // With no row source, for example after close, positioning fails quietly instead of
        // throwing.
        return false;
    }

    public void afterLast() throws SQLException {
    }

    public void beforeFirst() throws SQLException {
    }

    public void cancelRowUpdates() throws SQLException {
    }

    public void clearWarnings() throws SQLException {
        // Only row sources that implement WarningSource keep warnings; for any other source there
        // is nothing to clear.
        if(rowData != null && rowData instanceof WarningSource) {
            ((WarningSource)rowData).clearWarnings();
        }
    }

    public void close() throws SQLException {
        // A failure while closing the row source is rethrown as SQLException, but only after the
        // finally block has reset this object's state.
        try {
            if (rowData != null) {
                rowData.close();
            }
        }
        catch (Exception ex) { throw SqlErrors.toSqlException(ex); }
        finally {
            // Runs even when closing the row source throws, so the object always ends up closed
            // and later reads fail with "No result set is currently available."
            rowData = null;
            rowCursor.reset();
            closed = true;
        }
    }

    public void deleteRow() throws SQLException {
    }

    /**
     * Returns a 1-based index and matches without regard to case, because both the stored keys and
     * the name asked for are lowercased. For columns ID, Name, id the table holds id→0 and name→1,
     * so findColumn("NAME") returns 2 and findColumn("id") returns 1.
     */
    public int findColumn(String columnName) throws SQLException {
        if (columnIndexMap == null) {
            // Reached only when loadColumnDefinitions has not yet built the table; once it has,
            // the table exists even when it is empty.
            return -1;
        }

        // A null columnName throws NullPointerException here, before any range check.
        Integer index = columnIndexMap.get(columnName.toLowerCase());

        Integer index1;
        if( index == null ) {
            // -1 marks a missing name so that the range test below fails and the error is thrown.
            index1 = Integer.valueOf(-1);
        } else {
            index1 = (index + 1);
        }

        // Unknown names end in the "Invalid column name" exception, so the name-based getters and
        // updaters never pass 0 or a negative index down.
        if (index1 > 0 && index1 <= columnCount) {
            return index1;
        }

        throw SqlErrors.createSqlException(Messages3.format(
            "Invalid column name '{0}'.", columnName));
    }

    public boolean first() throws SQLException {
        return false;
    }

    public Array getArray(int columnIndex) throws SQLException {
        // Succeeds only when the value is already a java.sql.Array; a null value fails the
        // instanceof test too and also ends in the "not supported" error.
        Object val = getColumnValue(columnIndex, Types.ARRAY);
        if (val instanceof Array)
            return (Array)val;
        else
            throw SqlErrors.createSqlException(Messages3.format(
                "getArray(int i) is not supported."));
    }

    public Array getArray(String columnName) throws SQLException {
        return getArray(findColumn(columnName));
    }

    public java.io.InputStream getAsciiStream(int columnIndex) throws SQLException {
        // Tries three shapes in turn: a stream is returned as is, a Clob gives its ASCII stream,
        // and any other non-null value is reread through getBytes and wrapped in a byte stream;
        // null yields null.
        Object val = getColumnValue(columnIndex, Types.LONGVARCHAR);
        if (val instanceof java.io.InputStream) {
            return (java.io.InputStream)val;
        } else if (val instanceof java.sql.Clob) {
            return ((java.sql.Clob)val).getAsciiStream();
        } else if (val != null) {
            // Reads the column a second time, now as BINARY, so the bytes come from
            // ValueConversions.toBytes rather than from the value read first.
            byte[] buf = getBytes(columnIndex);
            if (buf != null) {
                return new java.io.ByteArrayInputStream(buf);
            }
        }

        return null;
    }

    public InputStream getAsciiStream(String columnName) throws SQLException {
        return getAsciiStream(findColumn(columnName));
    }

    public java.math.BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        // -1 means keep the scale the value already has; the two-argument form skips setScale for
        // any negative scale.
        return getBigDecimal(columnIndex, -1);
    }

    public java.math.BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        // The cast needs a BigDecimal for DECIMAL; the switch in getColumnValue does not convert
        // DECIMAL, so the row source or the converter has to supply that type.
        java.math.BigDecimal value = (java.math.BigDecimal)getColumnValue(columnIndex, Types.DECIMAL);
        if (value == null) {
            return null;
        }

        if (scale > -1) {
            // HALF_EVEN sends ties to the even neighbour: 2.345 at scale 2 becomes 2.34 and 2.355
            // becomes 2.36, while a larger scale pads with zeros, so 1.5 at scale 3 becomes 1.500.
            value = value.setScale(scale, java.math.BigDecimal.ROUND_HALF_EVEN);
        }

        return value;
    }

    public java.math.BigDecimal getBigDecimal(String columnName) throws SQLException {
        return getBigDecimal(findColumn(columnName));
    }

    public java.math.BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
        return getBigDecimal(findColumn(columnName), scale);
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        // A stream passes through, a byte array is wrapped directly, and any other non-null value
        // is reread as BINARY through getBytes.
        Object val = getColumnValue(columnIndex, Types.LONGVARBINARY);
        if (val instanceof java.io.InputStream) {
            return (java.io.InputStream)val;
        } else if (val instanceof byte[]) {
            return new java.io.ByteArrayInputStream((byte[])val);
        } else if (val != null) {
            byte[] buf = getBytes(columnIndex);
            if (buf != null) {
                return new java.io.ByteArrayInputStream(buf);
            }
        }

        return null;
    }

    public InputStream getBinaryStream(String columnName) throws SQLException {
        return getBinaryStream(findColumn(columnName));
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        // Built from the BINARY reading of the column, so a Blob is available for any value
        // ValueConversions.toBytes accepts; SQL NULL gives null.
        byte[] ret = getBytes(columnIndex);
        if (ret != null) {
            return new ByteBlob(ret);
        } else {
            return null;
        }
    }

    public Blob getBlob(String columnName) throws SQLException {
        return getBlob(findColumn(columnName));
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        // SQL NULL maps to false, so callers use wasNull to tell it from a stored false. A
        // non-null value has to be a Boolean already, since the switch in getColumnValue leaves
        // BOOLEAN untouched.
        Object val = getColumnValue(columnIndex, Types.BOOLEAN);
        if (val == null) {
            return false;
        }

        return ((Boolean)val).booleanValue();
    }

    public boolean getBoolean(String columnName) throws SQLException {
        return getBoolean(findColumn(columnName));
    }

    public byte getByte(int columnIndex) throws SQLException {
        // Same pattern as getBoolean: NULL gives 0, and any other value has to be a Byte for the
        // cast to succeed.
        Object val = getColumnValue(columnIndex, Types.TINYINT);
        if (val == null) {
            return 0;
        }

        return ((Byte)val).byteValue();
    }

    public byte getByte(String columnName) throws SQLException {
        return getByte(findColumn(columnName));
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        // Unlike the numeric getters, NULL yields null here rather than a default value.
        Object val = getColumnValue(columnIndex, Types.BINARY);
        if (val == null) {
            return null;
        }

        return ValueConversions.toBytes(val);
    }

    public byte[] getBytes(String columnName) throws SQLException {
        return getBytes(findColumn(columnName));
    }

    public java.io.Reader getCharacterStream(int columnIndex) throws SQLException {
        // A Reader passes through and a Clob gives its character stream; any other value is reread
        // as VARCHAR, so ValueConversions.toText decides its text form.
        Object val = getColumnValue(columnIndex, Types.LONGVARCHAR);
        if (val instanceof java.io.Reader) {
            return (java.io.Reader)val;
        } else if (val instanceof java.sql.Clob) {
            return ((java.sql.Clob)val).getCharacterStream();
        } else if (val != null) {
            String str = getString(columnIndex);
            if (str != null) {
                return new java.io.CharArrayReader(str.toCharArray());
            }
        }

        return null;
    }

    public Reader getCharacterStream(String columnName) throws SQLException {
        return getCharacterStream(findColumn(columnName));
    }

    public Clob getClob(int columnIndex) throws SQLException {
        // Reads with type CLOB first; a value that is not already a Clob is reread as VARCHAR and
        // copied into an in-memory char-array Clob.
        Object val = getColumnValue(columnIndex, Types.CLOB);
        if (val instanceof Clob) {
            return (Clob)val;
        } else if (val != null) {
            String value = getString(columnIndex);
            if (value != null) {
                char[] buf = value.toCharArray();
                return new CharArrayClob2(buf);
            }
        }

        return null;
    }

    public Clob getClob(String columnName) throws SQLException {
        return getClob(findColumn(columnName));
    }

    public int getConcurrency() throws SQLException {
        // Fixed constant; it does not consult the statement or the checks in checkUpdatable.
        return ResultSet.CONCUR_READ_ONLY;
    }

    public String getCursorName() throws SQLException {
        throw SqlErrors.createSqlException("getCursorName() is not supported.");
    }

    public java.sql.Date getDate(int columnIndex) throws SQLException {
        // getColumnValue has already passed the value through ValueConversions.toSqlDate; it is
        // treated as a java.util.Date and copied into a new java.sql.Date with the same
        // milliseconds.
        Object val = getColumnValue(columnIndex, Types.DATE);
        if (val == null) {
            return null;
        }

        return new java.sql.Date(((java.util.Date)val).getTime());
    }

    public java.sql.Date getDate(int columnIndex, java.util.Calendar cal) throws SQLException {
        Object val = getColumnValue(columnIndex, Types.DATE);
        if (val == null) {
            return null;
        }

        // The caller's calendar is overwritten with the value's time as a side effect, and the
        // instant is read back from it; a null calendar throws NullPointerException once the value
        // is non-null.
        cal.setTime((java.util.Date)val);
        return new java.sql.Date(cal.getTime().getTime());
    }

    public java.sql.Date getDate(String columnName, java.util.Calendar cal) throws SQLException {
        return getDate(findColumn(columnName), cal);
    }

    public java.sql.Date getDate(String columnName) throws SQLException {
        return getDate(findColumn(columnName));
    }

    public double getDouble(int columnIndex) throws SQLException {
        // NULL gives 0; otherwise the value has to be a Double already for the cast.
        Object val = getColumnValue(columnIndex, Types.DOUBLE);
        if (val == null) {
            return 0;
        }

        return ((Double)val).doubleValue();
    }

    public double getDouble(String columnName) throws SQLException {
        return getDouble(findColumn(columnName));
    }

    public int getFetchDirection() throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format(
            "getFetchDirection() is not supported."));
    }

    public int getFetchSize() throws SQLException {
        // 0 means no fetch-size hint; setFetchSize ignores its argument, so this answer does not
        // change.
        return 0;
    }

    public float getFloat(int columnIndex) throws SQLException {
        // Requires a Float: a Double from the row source would fail the cast, because the switch
        // in getColumnValue does not convert FLOAT.
        Object val = getColumnValue(columnIndex, Types.FLOAT);
        if (val == null) {
            return 0;
        }

        return ((Float)val).floatValue();
    }

    public float getFloat(String columnName) throws SQLException {
        return getFloat(findColumn(columnName));
    }

    public int getHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public int getInt(int columnIndex) throws SQLException {
        // NULL gives 0; the value has to be an Integer, which rules out a Long or Short from the
        // row source.
        Object val = getColumnValue(columnIndex, Types.INTEGER);
        if (val == null) {
            return 0;
        }

        return ((Integer)val).intValue();
    }

    public int getInt(String columnName) throws SQLException {
        return getInt(findColumn(columnName));
    }

    public long getLong(int columnIndex) throws SQLException {
        // Accepts three boxed shapes; NULL and any other type give 0. BigInteger.longValue keeps
        // only the low 64 bits, so a value outside the long range wraps rather than failing.
        Object val = getColumnValue(columnIndex, Types.BIGINT);
        if (val == null) {
            return 0;
        }

        if (val instanceof Long) {
            return ((Long)val).longValue();
        } else if (val instanceof java.math.BigInteger) {
            return ((java.math.BigInteger)val).longValue();
        } else if (val instanceof Integer) {
            return ((Integer)val).longValue();
        } else {
            return 0;
        }
    }

    public long getLong(String columnName) throws SQLException {
        return getLong(findColumn(columnName));
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        // Built once and cached; the statement node is passed only when a statement with a parsed
        // query is attached, and null is passed otherwise.
        if (metaData == null) {
            try {
                StatementNode ci = null;
                if(statement != null && statement.getStatement() != null) {
                    ci = statement.getStatement().getQuery().getNode();
                }

                ColumnInfo2[] cols = rowData.getColumns();
                // With the connection option UpperCaseIdentifiers set, the metadata is built from
                // a copy made by ColumnInfoList.copyColumns instead of the row source's own array.
                if(cols != null && getDataConnection().getBoolean("UpperCaseIdentifiers", false)) {
                    cols = ColumnInfoList.copyColumns(cols, 1);
                }

                // The class factory decides the concrete metadata type; rowData is null after
                // close, and the failure that follows is wrapped as SQLException.
                metaData = connection.createClassFactory().createResultSetMetaData(connection, cols, ci);
            }
            catch (Exception ex) { throw SqlErrors.toSqlException(ex); }
        }

        return metaData;
    }

    public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException {
        // Reads as LONGNVARCHAR; an NClob gives its stream, and any other non-null value is reread
        // as VARCHAR and wrapped in a char-array reader.
        Object val = getColumnValue(columnIndex, Types.LONGNVARCHAR);
        if (val instanceof java.sql.NClob) {
            return ((java.sql.NClob)val).getCharacterStream();
        } else if (val != null) {
            String str = getString(columnIndex);
            if (str != null) {
                return new java.io.CharArrayReader(str.toCharArray());
            }
        }

        return null;
    }

    public Reader getNCharacterStream(String columnName) throws SQLException {
        return getNCharacterStream(findColumn(columnName));
    }

    public NClob getNClob(int i) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public NClob getNClob(String colName) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public String getNString(int columnIndex) throws SQLException {
        // National-character strings are read exactly like ordinary ones, through the VARCHAR
        // path.
        return getString(columnIndex);
    }

    public String getNString(String columnName) throws SQLException {
        return getString(columnName);
    }

    public Object getObject(int columnIndex) throws SQLException {
        // A forward-only row source has to be positioned with next() before reading; a negative
        // cursor index means no row has been fetched yet.
        if (rowData instanceof ForwardOnlyRowSet && rowCursor.getCursorIndex() < 0) {
            throw SqlErrors.createSqlException(Messages3.format("You must iterate through the result set and check for the next row before reading from it."));
        }

        // -99: raw value, typed by the column definition
        return getColumnValue(columnIndex, -99);
    }

    public Object getObject(int columnIndex, java.util.Map<String, Class<?>> map) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("getObject(int i, Map<String>, Class<?> map) is not supported."));
    }

    public Object getObject(String colName, java.util.Map<String, Class<?>> map) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("getObject(String colName, Map<String>, Class<?> map) is not supported."));
    }

    public Object getObject(String columnName) throws SQLException {
        // The same guard runs before the name lookup, so an unpositioned forward-only set reports
        // the iteration error rather than a name error.
        if (rowData instanceof ForwardOnlyRowSet && rowCursor.getCursorIndex() < 0) {
            throw SqlErrors.createSqlException(Messages3.format("You must iterate through the result set and check for the next row before reading from it."));
        }

        return getObject(findColumn(columnName));
    }

    public Ref getRef(int i) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("getRef(int i) is not supported."));
    }

    public Ref getRef(String colName) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("getRef(String colName) is not supported."));
    }

    public int getRow() throws SQLException {
        if (rowCursor != null) {
            // Turns the cursor's 0-based index into JDBC's 1-based row number: index 0 reports row
            // 1 and index -1 reports 0.
            return rowCursor.getCursorIndex() + 1;
        } else {
            return 0;
        }
    }

    public RowId getRowId(int columnIndex) throws SQLException {
        // Built from the BINARY reading of the column, like getBlob; NULL gives null.
        byte[] ret = getBytes(columnIndex);
        if (ret != null) {
            return new ByteRowId(ret);
        } else {
            return null;
        }
    }

    public RowId getRowId(String columnName) throws SQLException {
        return getRowId(findColumn(columnName));
    }

    public short getShort(int columnIndex) throws SQLException {
        // NULL gives 0, and any other value has to be a Short already for the cast.
        Object val = getColumnValue(columnIndex, Types.SMALLINT);
        if (val == null) {
            return 0;
        }

        return ((Short)val).shortValue();
    }

    public short getShort(String columnName) throws SQLException {
        return getShort(findColumn(columnName));
    }

    public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public java.sql.SQLXML getSQLXML(String columnName) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public java.sql.Statement getStatement() throws SQLException {
        // statement is declared as BaseStatement, so the cast requires the attached object to
        // implement java.sql.Statement as well; with no statement attached the result is null.
        return (Statement) statement;
    }

    public String getString(int columnIndex) throws SQLException {
        // Non-String values are turned into text by ValueConversions.toText inside getColumnValue,
        // so the cast holds unless the converter step returns another type.
        return (String)getColumnValue(columnIndex, Types.VARCHAR);
    }

    public String getString(String columnName) throws SQLException {
        return getString(findColumn(columnName));
    }

    public java.sql.Time getTime(int columnIndex, java.util.Calendar cal) throws SQLException {
        // Delegates to getTime(int), sets the caller's calendar to the same milliseconds and
        // builds the result from it; the calendar is changed as a side effect.
        Time time = getTime(columnIndex);
        if (time == null) {
            return null;
        }

        cal.setTimeInMillis(time.getTime());
        return new Time(cal.getTime().getTime());
    }

    public java.sql.Time getTime(int columnIndex) throws SQLException {
        Object val = getColumnValue(columnIndex, Types.TIME);
        if (val == null) {
            return null;
        }

        // getColumnValue has already run ValueConversions.toSqlTime for TIME, so the cast expects
        // a java.sql.Time.
        return (Time)val;
    }

    public java.sql.Time getTime(String columnName, java.util.Calendar cal) throws SQLException {
        return getTime(findColumn(columnName), cal);
    }

    public java.sql.Time getTime(String columnName) throws SQLException {
        return getTime(findColumn(columnName));
    }

    public java.sql.Timestamp getTimestamp(int columnIndex, java.util.Calendar cal) throws SQLException {
        Timestamp stamp = getTimestamp(columnIndex);
        if (stamp == null) {
            return null;
        }

        // Copies the stored wall-clock fields into the caller's calendar, so the result is that
        // local time read in the calendar's time zone; getYear counts from 1900, hence the
        // addition. The calendar's millisecond field is not set, but setNanos below replaces the
        // whole fractional second anyway.
        cal.set(stamp.getYear() + 1900, stamp.getMonth(),
            stamp.getDate(), stamp.getHours(),
            stamp.getMinutes(), stamp.getSeconds());

        Timestamp result = new Timestamp(cal.getTimeInMillis());
        // Restores the full fractional second, which the field-by-field copy above drops.
        result.setNanos(stamp.getNanos());
        return result;
    }

    public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException {
        Object val = getColumnValue(columnIndex, Types.TIMESTAMP);
        if (val == null) {
            return null;
        }

        // ValueConversions.toTimestamp has already run in getColumnValue, so the cast expects a
        // java.sql.Timestamp.
        return (Timestamp)val;
    }

    public java.sql.Timestamp getTimestamp(String columnName) throws SQLException {
        return getTimestamp(findColumn(columnName));
    }

    public java.sql.Timestamp getTimestamp(String columnName, java.util.Calendar cal) throws SQLException {
        return getTimestamp(findColumn(columnName), cal);
    }

    public int getType() throws SQLException {
        // Fixed constant, whatever the row source supports; absolute and previous still move the
        // source when asked.
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    public java.io.InputStream getUnicodeStream(int columnIndex) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format(
            "getUnicodeStream(int columnIndex) is not supported."));
    }

    public java.io.InputStream getUnicodeStream(String columnName) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format(
            "getUnicodeStream(String columnName) is not supported."));
    }

    public java.net.URL getURL(int columnIndex) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format(
            "getURL(int columnIndex) is not supported."));
    }

    public java.net.URL getURL(String columnName) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format(
            "getURL(String columnName) is not supported."));
    }

    public SQLWarning getWarnings() throws SQLException {
        if (rowData != null && rowData instanceof WarningSource) {
            // Copies the row source's warnings onto a new chain through
            // ErrorFactory2.chainWarnings; sources that do not implement WarningSource report
            // none.
            return ErrorFactory2.chainWarnings(null, ((WarningSource)rowData).getWarnings());
        }

        return null;
    }

    public void insertRow() throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public boolean isAfterLast() throws SQLException {
        return false;
    }

    public boolean isBeforeFirst() throws SQLException {
        return false;
    }

    public boolean isClosed() throws SQLException {
        // While a connection is attached its state decides the answer; the flag set by close()
        // counts only when connection is null.
        if (connection != null) {
            return connection.isClosed();
        }

        return closed;
    }

    public boolean isFirst() throws SQLException {
        return false;
    }

    public boolean isLast() throws SQLException {
        return false;
    }

    public boolean last() throws SQLException {
        return false;
    }

    public boolean isWrapperFor(Class<?> wrap) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format(
            "Feature is not supported."));
    }

    public void moveToCurrentRow() throws SQLException {
    }

    public void moveToInsertRow() throws SQLException {
    }

    public boolean next() throws SQLException {
        // A cancelled result set refuses to fetch again; setCancelState is the only way to reach
        // this state.
        if(cancelState == CANCELLED) {
            throw SqlErrors.createSqlException(Messages3.format("The operation is cancelled!"));
        }

        // On the insert position, only the cursor is advanced and the row source stays where it
        // is; previous() moves the cursor to that position when called on the first row.
        if (rowCursor.isInserting()) {
            rowCursor.next();
            syncRowCursor();
            return true;
        }

        int cur = rowCursor.getCursorIndex();
        // Limit check with a 0-based index: with maxRows 5 and the cursor at index 4 (row 5), 4 +
        // 1 = 5 >= 5, so the sixth call returns false without touching the row source.
        if (maxRows > 0 && ((cur + 1) >= maxRows)) {
            return false;
        }

        if (rowData != null) {
            try {
                // The cursor advances only when the row source reports a row, which keeps getRow
                // in step with the source position.
                if(rowData.next()) {
                    rowCursor.next();
                    syncRowCursor();
                    return true;
                }

                return false;
            } catch (Exception ex) { throw SqlErrors.toSqlException(ex); }
        }

        return false;
    }

    public boolean previous() throws SQLException {
        try {
            // Already on the insert position, so there is nothing further back to go.
            if (rowCursor.isInserting()) {
                return false;
            }

            // On the first row the row source is not asked to move back; the cursor alone switches
            // to its insert position and false is returned.
            if (rowCursor.getCursorIndex() == 0) {
                rowCursor.moveToInsertRow();
                syncRowCursor();
                return false;
            }

            // Both move back only when the row source itself manages to step back.
            if (rowData != null && rowData.previous()) {
                rowCursor.previous();
                syncRowCursor();
                return true;
            }
        } catch (Exception ex) { throw SqlErrors.toSqlException(ex); }

        return false;
    }

    public void refreshRow() throws SQLException {
        // Throws unless the cursor is on a row and the statement's query is a select that
        // qualifies as updatable.
        checkUpdatable();
        try {
            if (statement != null) {
                // The cursor reloads the row through the parent of the parsed select, the same
                // target updateRow writes to, with null as the second argument.
                rowCursor.refreshRow(statement.getStatement().getQuery().asSelect().getParent(), null);
            }
        }
        catch (Exception ex) {throw SqlErrors.toSqlException(ex);}
    }

    public boolean relative(int rows) throws SQLException {
        return false;
    }

    public boolean rowDeleted() throws SQLException {
        return false;
    }

    public boolean rowInserted() throws SQLException {
        return false;
    }

    public boolean rowUpdated() throws SQLException {
        return false;
    }

    public void setFetchDirection(int direction) throws SQLException {
    }

    public void setFetchSize(int rows) throws SQLException {
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateArray(int columnIndex, Array x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateArray(String columnName, Array x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateAsciiStream(String columnName, InputStream x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws SQLException {
        // Turns the 1-based JDBC index into the 0-based index that setColumnValue expects; the
        // other typed update methods do the same.
        setColumnValue(columnIndex - 1, x, Types.DECIMAL);
    }

    public void updateBigDecimal(String columnName, java.math.BigDecimal x) throws SQLException {
        updateBigDecimal(findColumn(columnName), x);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateBinaryStream(String columnName, InputStream x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateBinaryStream(String columnName, InputStream x, long length) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateBlob(String columnName, InputStream x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateBlob(String columnName, Blob x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateBlob(String columnName, InputStream x, long length) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        setColumnValue(columnIndex - 1, x, Types.BOOLEAN);
    }

    public void updateBoolean(String columnName, boolean x) throws SQLException {
        updateBoolean(findColumn(columnName), x);
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        setColumnValue(columnIndex - 1, x, Types.TINYINT);
    }

    public void updateByte(String columnName, byte x) throws SQLException {
        updateByte(findColumn(columnName), x);
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateBytes(String columnName, byte[] x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateCharacterStream(String columnName, java.io.Reader x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateCharacterStream(String columnName, java.io.Reader x, long length) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateCharacterStream(String columnName, java.io.Reader x, int length) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateClob(int columnIndex, java.io.Reader x, long length) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateClob(int columnIndex, java.io.Reader x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateClob(String columnName, java.io.Reader x, long length) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateClob(String columnName, java.io.Reader x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateClob(String columnName, Clob x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateDate(int columnIndex, java.sql.Date x) throws SQLException {
        setColumnValue(columnIndex - 1, x, Types.DATE);
    }

    public void updateDate(String columnName, java.sql.Date x) throws SQLException {
        updateDate(findColumn(columnName), x);
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        setColumnValue(columnIndex - 1, x, Types.DOUBLE);
    }

    public void updateDouble(String columnName, double x) throws SQLException {
        updateDouble(findColumn(columnName), x);
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        setColumnValue(columnIndex - 1, x, Types.FLOAT);
    }

    public void updateFloat(String columnName, float x) throws SQLException {
        updateFloat(findColumn(columnName), x);
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        setColumnValue(columnIndex - 1, x, Types.INTEGER);
    }

    public void updateInt(String columnName, int x) throws SQLException {
        updateInt(findColumn(columnName), x);
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        setColumnValue(columnIndex - 1, x, Types.BIGINT);
    }

    public void updateLong(String columnName, long x) throws SQLException {
        updateLong(findColumn(columnName), x);
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateNCharacterStream(String columnName, java.io.Reader x, long length) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateNCharacterStream(String columnName, java.io.Reader x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateNClob(int columnIndex, java.io.Reader x, long length) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateNClob(int columnIndex, java.io.Reader x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateNClob(String columnName, Reader reader, long length) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateNClob(String columnName, NClob clob) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateNClob(String columnName, Reader reader) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateNString(int columnIndex, String nString) throws SQLException {
        // Stored as VARCHAR, just like updateString.
        setColumnValue(columnIndex - 1, nString, Types.VARCHAR);
    }

    public void updateNString(String columnName, String nString) throws SQLException {
        updateNString(findColumn(columnName), nString);
    }

    public void updateNull(int columnIndex) throws SQLException {
        // Passing Types.NULL means setColumnValue skips type inference and the date and time
        // conversions and hands null to the cursor.
        setColumnValue(columnIndex - 1, null, Types.NULL);
    }

    public void updateNull(String columnName) throws SQLException {
        updateNull(findColumn(columnName));
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
        // JAVA_OBJECT asks setColumnValue to pick a concrete type from the value's class, or to
        // reject the value.
        setColumnValue(columnIndex - 1, x, Types.JAVA_OBJECT);
    }

    public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateObject(String columnName, Object x, int scale) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateObject(String columnName, Object x) throws SQLException {
        updateObject(findColumn(columnName), x);
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateRef(String columnName, Ref x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateRow() throws SQLException {
        try {
            // Checked inside the try so that its exception goes through SqlErrors.toSqlException
            // like every other failure here.
            checkUpdatable();
            if (statement != null) {
                // Writes the cursor's values back through the parent of the parsed select; with no
                // statement attached nothing happens.
                rowCursor.updateRow(statement.getStatement().getQuery().asSelect().getParent());
            }
        }
        catch (Exception ex) {throw SqlErrors.toSqlException(ex);}
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateRowId(String columnName, RowId x) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        setColumnValue(columnIndex - 1, x, Types.SMALLINT);
    }

    public void updateShort(String columnName, short x) throws SQLException {
        updateShort(findColumn(columnName), x);
    }

    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateSQLXML(String columnName, SQLXML xmlObject) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        setColumnValue(columnIndex - 1, x, Types.VARCHAR);
    }

    public void updateString(String columnName, String x) throws SQLException {
        updateString(findColumn(columnName), x);
    }

    public void updateTime(int columnIndex, Time x) throws SQLException {
        setColumnValue(columnIndex - 1, x, Types.TIME);
    }

    public void updateTime(String columnName, Time x) throws SQLException {
        updateTime(findColumn(columnName), x);
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        setColumnValue(columnIndex - 1, x, Types.TIMESTAMP);
    }

    public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
        updateTimestamp(findColumn(columnName), x);
    }

    /**
     * Every row source, a row iterator included, reports whether the last getColumnValue call
     * produced null.
     */
    public boolean wasNull() throws SQLException {
        // Reflects only the most recent getColumnValue call; a getter that reads twice, such as
        // getAsciiStream falling back to getBytes, leaves the flag from its second read.
        return valueWasNull;
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        // Throws the unchecked UnsupportedOperationException, not an SQLException like the other
        // unsupported methods.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public CDataConnection getDataConnection() {
        // With no connection attached there is no data connection either, and checkUpdatable
        // treats that as not updatable.
        if (connection != null) {
            return connection.getDataConnection();
        }

        return null;
    }

    /*
     * Internal Methods ________________________________________________________________________
     */

    void setStatement(BaseStatement value) {
        statement = value;

        if (statement != null) {
            try {
                // A getMaxRows failure is not passed on; the limit falls back to 0, which next()
                // treats as no limit.
                maxRows = statement.getMaxRows();
            }
            catch (SQLException ex) {
                maxRows = 0;
            }
        } else {
            maxRows = 0;
        }
    }

    void setCancelState(int state) {
        // Only CANCELLED changes behaviour, and next() checks it before any fetch.
        cancelState = state;
    }

    java.sql.ResultSet createResultSet2() throws SQLException {
        // Builds another result set over the same row source object through the connection's class
        // factory.
        return connection.createClassFactory().createResultSet(rowData, connection);
    }

    ResultSet2 getRowData() {
        return rowData;
    }

    private void loadColumnDefinitions() throws SQLException {
        // Rebuilt from scratch on every call, so names from an earlier column list do not linger.
        columnIndexMap = new Hashtable<String, Integer>();

        ColumnInfo2[] cols = null;
        try {
            cols = rowData.getColumns();

            // A null column list counts as zero columns, after which every index check and name
            // lookup fails.
            columnCount = (cols == null) ? 0 : cols.length;

            for (int i = 0; i < columnCount; i++) {
                String key = cols[i].getName().toLowerCase();
                // First occurrence wins for names that repeat or differ only in case.
                if (!columnIndexMap.containsKey(key)) {
                    columnIndexMap.put(key, i);
                }
            }
        } catch (Exception ex) {
            throw SqlErrors.toSqlException(ex);
        }
    }

    private Object getColumnValue(int columnIndex, int columnType) throws SQLException {
        if (rowData == null) {
            throw SqlErrors.createSqlException(Messages3.format("No result set is currently available."));
        }

        // Accepts 1 through columnCount: with 3 columns, 0 and 4 are rejected and the message
        // names 3 as the upper bound.
        if (columnIndex <= 0 || columnIndex > columnCount) {
            throw SqlErrors.createSqlException(Messages3.format(
                "Index out of range: The index must be between 1 and {0}.", columnCount));
        }

        try {
            // Cleared up front so that a failed or non-null read never leaves an earlier true
            // value behind.
            valueWasNull = false;

            // Read from the cursor's current row when there is one
            Object value = null;
            // When the cursor holds a cached row, the value comes from that copy rather than from
            // the row source, and the type code, -99 included, is passed to it unchanged.
            if (rowCursor.isCachedRow()) {
                value = rowCursor.getCachedRow().getValue(columnIndex - 1, columnType);
            } else {
                // -99 reads the raw value; any other code asks the row source to produce that
                // type.
                if (columnType == -99)
                    value = rowData.getRawValue(columnIndex - 1);
                else
                    value = rowData.getValue(columnIndex - 1, columnType);
            }

            // After a raw read, the column's declared type replaces -99, so the converter and the
            // switch below treat the value by its column type; without a matching definition the
            // code stays -99 and matches no case.
            if(columnType == -99) {
                ColumnInfo2[] cols = rowData.getColumns();
                if(cols != null && (columnIndex - 1) < cols.length) {
                    columnType = cols[columnIndex - 1].getType();
                }
            }

            // convert value's data type with the metadata converter
            if(valueConverter != null) {
                // The converter is used only for columns and types it flags; when it is, its
                // result is returned at once and the switch and null flag below are skipped.
                ColumnInfo2 col = columnDefs[columnIndex - 1];
                if(valueConverter.hasColumnFlag(col, columnType)) {
                    return valueConverter.convertValue(value, col, columnType);
                }
            }

            // Only text, date, time, timestamp and the UUID code are normalised here; numeric and
            // other values come back as the source produced them, which is why the numeric getters
            // cast directly.
            switch (columnType) {
                case Types.VARCHAR:
                    if (!(value instanceof String)) {
                        value = ValueConversions.toText(value);
                    }
                    break;

                case Types.DATE:
                    value = ValueConversions.toSqlDate(value);
                    break;

                case Types.TIME:
                    value = ValueConversions.toSqlTime(value);
                    break;

                case Types.TIMESTAMP:
                    value = ValueConversions.toTimestamp(value);
                    break;

                case 66647: // UUID
                    if(!(value instanceof UUID)) {
                        value = ValueConversions.toUuid(value);
                    }
                    break;

                default:
                    break;
            }

            // Mark flag if value is null
            if (value == null) {
                valueWasNull = true;
            }

            return value;
        } catch (Exception ex) {
            // Conversion failures, such as text that does not parse as a date, surface as
            // SQLException.
            throw SqlErrors.toSqlException(ex);
        }
    }

    private void syncRowCursor() {
        // Called only after absolute, next and previous move the cursor, so values set by the
        // update methods stay in the cursor until it changes rows.
        rowCursor.clearUpdatedRow();
    }

    private void setColumnValue(int columnIndex, Object value, int columnType) throws SQLException {
        // Without column definitions no column can be checked for writability, so every update is
        // refused.
        if (columnDefs == null) {
            throw SqlErrors.createSqlException(Messages3.format("Not support the data type."));
        }
        // Expects a 0-based index because the update methods subtract 1: with 4 columns, only 0
        // through 3 pass.
        if (columnIndex <= -1 || columnIndex >= columnDefs.length) {
            throw SqlErrors.createSqlException(Messages3.format(
                "Index out of range: The index must be between 1 and {0}.", columnDefs.length+1));
        }

        ColumnInfo2 col = columnDefs[columnIndex];
        // Read-only columns are refused before any type work, and the error names the column by
        // its label.
        if(col.isReadOnly()) {
            throw SqlErrors.createSqlException(Messages3.format(
                "Column [{0}] could not be updated. This column is read-only.", col.getLabel()));
        }

        // Only updateObject passes JAVA_OBJECT. java.sql.Time and java.sql.Timestamp are not
        // subclasses of java.sql.Date, so checking Date first does not catch them; any class
        // outside the list, such as byte[] or UUID, is refused.
        if (columnType == Types.JAVA_OBJECT) {
            if (value == null) {
                columnType = Types.NULL;
            } else if (value instanceof Boolean) {
                columnType = Types.BOOLEAN;
            } else if (value instanceof Byte) {
                columnType = Types.TINYINT;
            } else if (value instanceof Short) {
                columnType = Types.SMALLINT;
            } else if (value instanceof Integer) {
                columnType = Types.INTEGER;
            } else if (value instanceof Long) {
                columnType = Types.BIGINT;
            } else if (value instanceof Double) {
                columnType = Types.DOUBLE;
            } else if (value instanceof Float) {
                columnType = Types.FLOAT;
            } else if (value instanceof Date) {
                columnType = Types.DATE;
            } else if (value instanceof Time) {
                columnType = Types.TIME;
            } else if (value instanceof Timestamp) {
                columnType = Types.TIMESTAMP;
            } else if (value instanceof java.math.BigDecimal) {
                columnType = Types.DECIMAL;
            } else if (value instanceof String) {
                columnType = Types.VARCHAR;
            } else {
                throw SqlErrors.createSqlException(Messages3.format("Not support the data type."));
            }
        }

        if (columnType == Types.DATE) {
            Date dt = (Date) value;
            // Breaks the value into fields for DateTimeValue; the deprecated getters give the year
            // minus 1900 and a 0-based month, and these are passed on unchanged.
            value = new DateTimeValue(dt.getYear(), dt.getMonth(), dt.getDate());
        } else if (columnType == Types.TIME) {
            Time dt = (Time) value;
            // TIME keeps only hours, minutes and seconds, with zero date fields, so any fraction
            // of a second is dropped.
            value = new DateTimeValue(0, 0, 0, dt.getHours(), dt.getMinutes(), dt.getSeconds());
        } else if (columnType == Types.TIMESTAMP) {
            Timestamp dt = (Timestamp) value;
            value = new DateTimeValue(dt.getYear(), dt.getMonth(), dt.getDate(), dt.getHours(), dt.getMinutes(), dt.getSeconds(), dt.getNanos());
        }

        // The value goes to the cursor; updateRow is the method here that passes the cursor's
        // values on to the parent of the select.
        rowCursor.updateValue(columnIndex, value);
    }

    private void checkUpdatable() throws SQLException {
        // Updates and refreshes need a current row; a negative cursor index means the set has not
        // been advanced yet.
        if (rowCursor.getCursorIndex() < 0) {
            throw SqlErrors.createSqlException(Messages3.format("You must iterate through the result set and check for the next row before reading from it."));
        }

        // Every failure below raises the same message, so the message does not say which condition
        // failed.
        ParsedStatement ps = statement.getStatement().getQuery();
        Query s = ps == null ? null : ps.asSelect();
        if (s == null) {
            throw SqlErrors.createSqlException(Messages3.format(
                "The Result Set is not updatable. The result must be created with ResultSet.CONCUR_UPDATABLE. " +
                    "The primary keys are required and the query must contains only one table without functions " +
                    "and must select all primary keys from that table."));
        }

        // A parent is required because updateRow and refreshRow hand it to the cursor as their
        // target.
        if (s.getParent() == null) {
            throw SqlErrors.createSqlException(Messages3.format(
                "The Result Set is not updatable. The result must be created with ResultSet.CONCUR_UPDATABLE. " +
                    "The primary keys are required and the query must contains only one table without functions " +
                    "and must select all primary keys from that table."));
        }

        if (s.isComplete()) {
            throw SqlErrors.createSqlException(Messages3.format(
                "The Result Set is not updatable. The result must be created with ResultSet.CONCUR_UPDATABLE. " +
                    "The primary keys are required and the query must contains only one table without functions " +
                    "and must select all primary keys from that table."));
        }

        // The update path needs a data connection, which exists only while a connection is
        // attached.
        CDataConnection dc = getDataConnection();
        if (dc == null) {
            throw SqlErrors.createSqlException(Messages3.format(
                "The Result Set is not updatable. The result must be created with ResultSet.CONCUR_UPDATABLE. " +
                    "The primary keys are required and the query must contains only one table without functions " +
                    "and must select all primary keys from that table."));
        }

        // Column definitions are needed so that setColumnValue can check indexes and read-only
        // flags.
        if (columnDefs == null) {
            throw SqlErrors.createSqlException(Messages3.format(
                "The Result Set is not updatable. The result must be created with ResultSet.CONCUR_UPDATABLE. " +
                    "The primary keys are required and the query must contains only one table without functions " +
                    "and must select all primary keys from that table."));
        }
    }
}
