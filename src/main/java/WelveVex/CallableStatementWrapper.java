/*
 * Implements the JDBC callable-statement API over PreparedStatementBase for stored-procedure
 * calls; many type families (arrays, clobs, character and ASCII streams, XML, refs, and URLs by
 * name) are rejected by throwing. Call text in the "{? = call ...}" form is rewritten in
 * prepareQuery to drop the return placeholder and set hasReturnParam, and from then on toJdbcIndex
 * shifts caller indexes, so caller index 1 is the return value and caller index n is metadata
 * parameter n - 1. buildMetadataResult prepares the statement and pads its parameter list with
 * null slots; setters and registerOutParameter replace those slots by position, and named setters
 * first resolve names through the lazily cached parameter metadata. execute and executeQuery drop
 * slots still null, every execute method then wraps the result as outputResultSet, output getters
 * read from it by parameter name, and clearParameters closes it.
 */
package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public abstract class CallableStatementWrapper extends PreparedStatementBase {

	/**
	 * Built lazily by getParameterMetaData and then reused for the statement's life;
	 * resolveInputName reads this field directly, so it must be non-null before any setter reaches
	 * setParameterValue.
	 */
	private ParameterMetaData parameterMetaData = null;
	/**
	 * Null until an execute call yields a result implementing ParameterAccess, and reset to null
	 * by clearParameters; the output getters read from it, so they cannot return values before
	 * execution.
	 */
	private ResultSet outputResultSet = null;
	/**
	 * Set to true by rewriteCallSyntax when the call text begins with "? =". It has no
	 * initializer, so a value assigned while the superclass constructor runs is not overwritten
	 * afterwards; Java runs field initializers only after super returns. toJdbcIndex,
	 * getParameterIndex and setNamedParameter all shift indexes according to it.
	 */
	private boolean hasReturnParam;

	/**
	 * Upper-cased names passed to the named setNull overloads; seeing a name a second time removes
	 * an earlier parameter entry with that name. Emptied by clearParameters.
	 */
	private HashSet<String> registeredNames = new HashSet<>();
	/**
	 * Taken from the session property "ValidateStoredProcedureParameters", default false. When
	 * true, findParameterIndex throws on an unknown name; when false it returns -1 and named
	 * setters skip the value without error.
	 */
	private boolean validateParameters = session.getBooleanProperty("ValidateStoredProcedureParameters", false);
	/**
	 * Bound values captured together with the metadata; resolveInputName reads the entry at a
	 * zero-based JDBC position and uses its name when it begins with "@".
	 */
	private List<ValueExpression> paramNames = null;

	public CallableStatementWrapper(String sql, BaseConnection connection, int type, int concurrency,
			int holdability) throws SQLException {
		super(sql, connection, 2, type, concurrency, holdability);
	}

	@Override
	public boolean execute() throws SQLException {
		// Drops the null placeholders that buildMetadataResult added for parameters the caller
		// never set, so only filled slots remain when the call runs.
		resetStatement();
		boolean rc = super.execute();
		// Must follow super.execute: it wraps the new result as outputResultSet, which the output
		// getters read.
		getBatchSize();

		return rc;
	}

	@Override
	public ResultSet executeQuery() throws SQLException {
		// Unset placeholders are removed here too before the query runs.
		resetStatement();
		ResultSet rs = super.executeQuery();
		try {
			// If wrapping the output result fails, the result set just returned would stay open,
			// so it is closed (close errors ignored) and the original exception is rethrown.
			getBatchSize();
			return rs;
		} catch (SQLException e) {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception t) {
				}
			}
			throw e;
		}
	}

	@Override
	public int executeUpdate() throws SQLException {
		int rc = super.executeUpdate();
		// Output values, if the result supports them, become readable afterwards through
		// outputResultSet.
		getBatchSize();
		return rc;
	}

	/**
	 * The Array getters, like the other unsupported overloads below, throw on every call without
	 * looking at the index or name.
	 */
	public Array getArray(int parameterIndex) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Array type parameters are not currently supported"));
	}

	public Array getArray(String parameterName) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Array type parameters are not currently supported"));
	}

	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		// With a "{? = call ...}" statement, index 1 is the return value and is fetched through
		// mapSqlType rather than the output result set. Any other index must be an OUT or INOUT
		// parameter and is read by its metadata name; for example, getBigDecimal(2) with a return
		// value checks metadata parameter 1 and reads that name.
		if (isReturnValueIndex(parameterIndex)) return (BigDecimal) mapSqlType(java.sql.Types.DECIMAL);

		checkOutputParameter(parameterIndex);
		String parameterName = getParameterName2(parameterIndex);
		return outputResultSet.getBigDecimal(parameterName);
	}

	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
		// The scale applies only to output parameters; the return value is fetched without it.
		if (isReturnValueIndex(parameterIndex)) return (BigDecimal) mapSqlType(java.sql.Types.DECIMAL);

		checkOutputParameter(parameterIndex);
		String parameterName = getParameterName2(parameterIndex);
		return outputResultSet.getBigDecimal(parameterName, scale);
	}

	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		// checkParameterName resolves the name to an index and confirms it is an OUT or INOUT
		// parameter, throwing on an unknown or IN-only name, before the column of that name is
		// read.
		checkParameterName(parameterName);
		return outputResultSet.getBigDecimal(parameterName);
	}

	public Blob getBlob(int parameterIndex) throws SQLException {
		// The return value arrives as a byte array and is wrapped in a ByteBlob.
		if (isReturnValueIndex(parameterIndex)) return new ByteBlob((byte[]) mapSqlType(java.sql.Types.BLOB));

		checkOutputParameter(parameterIndex);
		String parameterName = getParameterName2(parameterIndex);
		return outputResultSet.getBlob(parameterName);
	}

	public Blob getBlob(String name) throws SQLException {
		checkParameterName(name);
		return outputResultSet.getBlob(name);
	}

	public boolean getBoolean(int parameterIndex) throws SQLException {
		// Casting the fetched Object to boolean unboxes it, so the fetch must yield a Boolean; the
		// other primitive getters below unbox the same way.
		if (isReturnValueIndex(parameterIndex)) return (boolean) mapSqlType(java.sql.Types.BOOLEAN);

		checkOutputParameter(parameterIndex);
		String parameterName = getParameterName2(parameterIndex);
		return outputResultSet.getBoolean(parameterName);
	}

	public boolean getBoolean(String parameterName) throws SQLException {
		checkParameterName(parameterName);
		return outputResultSet.getBoolean(parameterName);
	}

	public byte getByte(int parameterIndex) throws SQLException {
		if (isReturnValueIndex(parameterIndex)) return (byte) mapSqlType(java.sql.Types.TINYINT);

		checkOutputParameter(parameterIndex);
		String parameterName = getParameterName2(parameterIndex);
		return outputResultSet.getByte(parameterName);
	}
	

	public byte getByte(String parameterName) throws SQLException {
		checkParameterName(parameterName);
		return outputResultSet.getByte(parameterName);
	}

	public byte[] getBytes(int parameterIndex) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
	}

	public byte[] getBytes(String parameterName) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
	}

	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		throw SqlErrors
				.createSqlException(Messages3.format("Character stream parameters are not currently supported"));
	}

	public Reader getCharacterStream(String parameterName) throws SQLException {
		throw SqlErrors
				.createSqlException(Messages3.format("Character stream parameters are not currently supported"));
	}

	public Clob getClob(int parameterIndex) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Clob type parameters are not currently supported"));
	}

	public Clob getClob(String parameterName) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Clob type parameters are not currently supported"));
	}

	public Date getDate(int parameterIndex) throws SQLException {
		if (isReturnValueIndex(parameterIndex)) return (Date) mapSqlType(java.sql.Types.DATE);

		checkOutputParameter(parameterIndex);
		String parameterName = getParameterName2(parameterIndex);
		return outputResultSet.getDate(parameterName);
	}

	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		// The Calendar is used only for output parameters; the return value comes from mapSqlType
		// as is.
		if (isReturnValueIndex(parameterIndex)) return (Date) mapSqlType(java.sql.Types.DATE);

		checkOutputParameter(parameterIndex);
		String parameterName = getParameterName2(parameterIndex);
		return outputResultSet.getDate(parameterName, cal);
	}

	public Date getDate(String name) throws SQLException {
		checkParameterName(name);
		return outputResultSet.getDate(name);
	}

	public Date getDate(String name, Calendar arg1) throws SQLException {
		checkParameterName(name);
		return outputResultSet.getDate(name, arg1);
	}

	public double getDouble(int parameterIndex) throws SQLException {
		if (isReturnValueIndex(parameterIndex)) return (double) mapSqlType(java.sql.Types.DOUBLE);

		checkOutputParameter(parameterIndex);
		String parameterName = getParameterName2(parameterIndex);
		return outputResultSet.getDouble(parameterName);
	}

	public double getDouble(String parameterName) throws SQLException {
		checkParameterName(parameterName);
		return outputResultSet.getDouble(parameterName);
	}

	public float getFloat(int parameterIndex) throws SQLException {
		// The FLOAT type code is requested for the return value, and the result is unboxed as a
		// Float.
		if (isReturnValueIndex(parameterIndex)) return (float) mapSqlType(java.sql.Types.FLOAT);

		checkOutputParameter(parameterIndex);
		String parameterName = getParameterName2(parameterIndex);
		return outputResultSet.getFloat(parameterName);
	}

	public float getFloat(String parameterName) throws SQLException {
		checkParameterName(parameterName);
		return outputResultSet.getFloat(parameterName);
	}

	public int getInt(int parameterIndex) throws SQLException {
		if (isReturnValueIndex(parameterIndex)) return (int) mapSqlType(java.sql.Types.INTEGER);

		checkOutputParameter(parameterIndex);
		String parameterName = getParameterName2(parameterIndex);
		return outputResultSet.getInt(parameterName);
	}

	public int getInt(String parameterName) throws SQLException {
		checkParameterName(parameterName);
		return outputResultSet.getInt(parameterName);
	}

	public long getLong(int parameterIndex) throws SQLException {
		if (isReturnValueIndex(parameterIndex)) return (long) mapSqlType(java.sql.Types.BIGINT);

		checkOutputParameter(parameterIndex);
		String parameterName = getParameterName2(parameterIndex);
		return outputResultSet.getLong(parameterName);
	}

	public long getLong(String parameterName) throws SQLException {
		checkParameterName(parameterName);
		return outputResultSet.getLong(parameterName);
	}

	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		throw SqlErrors
				.createSqlException(Messages3.format("Character stream parameters are not currently supported"));
	}

	public Reader getNCharacterStream(String parameterName) throws SQLException {
		throw SqlErrors
				.createSqlException(Messages3.format("Character stream parameters are not currently supported"));
	}

	public NClob getNClob(int parameterIndex) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Clob type parameters are not currently supported"));
	}

	public NClob getNClob(String parameterName) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Clob type parameters are not currently supported"));
	}

	public String getNString(int parameterIndex) throws SQLException {
		// getNString takes getString's path in full, so national strings get no separate handling.
		return getString(parameterIndex);
	}

	public String getNString(String parameterName) throws SQLException {
		return getString(parameterName);
	}

	public Object getObject(int parameterIndex) throws SQLException {
		// JAVA_OBJECT is requested for the return value; output parameters go through
		// getStoredProcObject, which chooses the Java class from the parameter's type hint.
		if (isReturnValueIndex(parameterIndex)) return mapSqlType(java.sql.Types.JAVA_OBJECT);

		checkOutputParameter(parameterIndex);
		return getStoredProcObject(getParameterName2(parameterIndex));
	}

	public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
	}

	public Object getObject(String parameterName) throws SQLException {
		checkParameterName(parameterName);
		return getStoredProcObject(parameterName);
	}

	public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {

		throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		// Built once and cached, so later calls return the same object, and types recorded by
		// registerOutParameter stay on it.
		if (parameterMetaData == null) {
			// Metadata exists only for StoredProcedureStatement; for any other statement kind,
			// every call that needs metadata fails here.
			if (!(statement instanceof StoredProcedureStatement)) {
				throw SqlErrors.createSqlException(Messages3.format("No prepared statement to execute."));
			}

			CallableParameterInfo info;
			try {
				info = ((StoredProcedureStatement) statement).getInputParams();
				// paramNames is filled here as a side effect; resolveInputName depends on it.
				paramNames = ((StoredProcedureStatement) statement).getBoundValues();
			} catch (Exception e) {
				throw SqlErrors.toSqlException(e);
			}

			parameterMetaData = connection.createClassFactory().createCallableParameterMetaData(info);
		}

		return parameterMetaData;
	}

	public Ref getRef(int parameterIndex) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
	}

	public Ref getRef(String parameterName) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
	}

	public RowId getRowId(int parameterIndex) throws SQLException {
		checkOutputParameter(parameterIndex);
		String parameterName = getParameterName2(parameterIndex);
		return outputResultSet.getRowId(parameterName);
	}

	public RowId getRowId(String parameterName) throws SQLException {
		checkParameterName(parameterName);
		return outputResultSet.getRowId(parameterName);
	}

	public short getShort(int parameterIndex) throws SQLException {
		if (isReturnValueIndex(parameterIndex)) return (short) mapSqlType(java.sql.Types.SMALLINT);

		checkOutputParameter(parameterIndex);
		String parameterName = getParameterName2(parameterIndex);
		return outputResultSet.getShort(parameterName);
	}

	public short getShort(String parameterName) throws SQLException {
		checkParameterName(parameterName);
		return outputResultSet.getShort(parameterName);
	}

	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
	}

	public SQLXML getSQLXML(String parameterName) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
	}

	public String getString(int parameterIndex) throws SQLException {
		if (isReturnValueIndex(parameterIndex)) return (String) mapSqlType(java.sql.Types.VARCHAR);

		checkOutputParameter(parameterIndex);
		String name = getParameterName2(parameterIndex);
		return outputResultSet.getString(name);
	}

	public String getString(String parameterName) throws SQLException {
		checkParameterName(parameterName);
		return outputResultSet.getString(parameterName);
	}

	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		checkOutputParameter(parameterIndex);
		String name = getParameterName2(parameterIndex);
		return outputResultSet.getTime(name, cal);
	}

	public Time getTime(int parameterIndex) throws SQLException {
		if (isReturnValueIndex(parameterIndex)) return (Time) mapSqlType(java.sql.Types.TIME);

		checkOutputParameter(parameterIndex);
		String name = getParameterName2(parameterIndex);

		return outputResultSet.getTime(name);
	}

	public Time getTime(String parameterName) throws SQLException {
		checkParameterName(parameterName);
		return outputResultSet.getTime(parameterName);
	}

	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		checkParameterName(parameterName);
		return outputResultSet.getTime(parameterName, cal);
	}

	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		if (isReturnValueIndex(parameterIndex)) return (Timestamp) mapSqlType(java.sql.Types.TIMESTAMP);

		checkOutputParameter(parameterIndex);
		String name = getParameterName2(parameterIndex);

		return outputResultSet.getTimestamp(name);
	}

	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
		checkOutputParameter(parameterIndex);
		String name = getParameterName2(parameterIndex);
		return outputResultSet.getTimestamp(name, cal);
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
		checkParameterName(parameterName);
		return outputResultSet.getTimestamp(parameterName, cal);
	}

	public URL getURL(int parameterIndex) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
	}

	public URL getURL(String parameterName) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
	}

	public Timestamp getTimestamp(String parameterName) throws SQLException {
		checkParameterName(parameterName);

		return outputResultSet.getTimestamp(parameterName);
	}

	@Override
	public boolean isClosed() throws SQLException {
		// A statement counts as closed when there is no connection, no data connection, or the
		// data connection reports that it is not connected.
		CDataConnection c = (connection == null ? null : connection.dataConnection);
		return c!=null?!c.isConnected():true;
	}

	@Override
	public boolean isPoolable() throws SQLException {
		return false;
	}

	@Override
	public boolean isWrapperFor(Class<?> arg0) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
	}

	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
		// The type-name and scale overloads drop those arguments and register only the SQL type.
		registerOutParameter(parameterIndex, sqlType);
	}

	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
		registerOutParameter(parameterIndex, sqlType);
	}

	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
		// Registering the return value slot does nothing; each getter chooses the type when it
		// fetches the value.
		if (isReturnValueIndex(parameterIndex)) return;

		// Rejects unknown and IN-only indexes, then records the type in the metadata at the
		// shifted index and rewrites the statement's parameter slot through registerOutIndex.
		checkOutputParameter(parameterIndex);
		((CallableParamMetaData) getParameterMetaData()).setParameterType(toJdbcIndex(parameterIndex), sqlType);
		registerOutIndex(parameterIndex, sqlType);
	}

	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
		registerOutParameter(parameterName, sqlType);
	}

	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
		registerOutParameter(parameterName, sqlType);
	}

	public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
		// getParameterIndex already adds the return-value offset, so the name ends up as the same
		// caller-side index as in registerOutParameter(int, int); with "{? = call p(?)}" and
		// metadata parameter "x" at 1, the name resolves to 2.
		registerOutParameter(getParameterIndex(parameterName), sqlType);
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		// All ASCII stream setters reject every call, by index or by name.
		throw SqlErrors.createSqlException(Messages3.format("ASCII stream parameters are not currently supported"));
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("ASCII stream parameters are not currently supported"));
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("ASCII stream parameters are not currently supported"));
	}

	public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("ASCII stream parameters are not currently supported"));
	}

	public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("ASCII stream parameters are not currently supported"));
	}

	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("ASCII stream parameters are not currently supported"));
	}

	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		// Validates the index against the metadata (the return slot skips the check) before
		// storing; this call also makes sure parameterMetaData exists, which resolveInputName
		// needs.
		checkInputParameter(parameterIndex);
		setIndexedParameter(parameterIndex, x, Types.DECIMAL);
	}

	public void setBigDecimal(String name, BigDecimal arg1) throws SQLException {
		// Named setters skip checkInputParameter; findParameterIndex loads the metadata and
		// resolves the name instead.
		setNamedParameter(name, arg1, Types.DECIMAL);
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		// Stored with the LONGVARBINARY type code; the overloads that take a length reject the
		// call.
		setIndexedParameter(parameterIndex, x, Types.LONGVARBINARY);
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Binary stream parameters are not currently supported"));
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Binary stream parameters are not currently supported"));
	}

	public void setBinaryStream(String name, InputStream arg1) throws SQLException {
		setNamedParameter(name, arg1, Types.LONGVARBINARY);
	}

	public void setBinaryStream(String name, InputStream arg1, int length) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Binary stream parameters are not currently supported"));
	}

	public void setBinaryStream(String name, InputStream arg1, long length) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Binary stream parameters are not currently supported"));
	}

	@Override
	public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
		// All Blob setters throw, whatever the argument form.
		throw SqlErrors.createSqlException(Messages3.format("Blob type parameters are not currently supported"));
	}

	@Override
	public void setBlob(int arg0, InputStream arg1) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Blob type parameters are not currently supported"));
	}

	public void setBlob(String name, Blob arg1) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Blob type parameters are not currently supported"));
	}

	public void setBlob(String name, InputStream arg1, long arg2) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Blob type parameters are not currently supported"));
	}

	public void setBlob(String name, InputStream arg1) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Blob type parameters are not currently supported"));
	}

	@Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		checkInputParameter(parameterIndex);
		setIndexedParameter(parameterIndex, x, Types.BOOLEAN);
	}

	public void setBoolean(String name, boolean arg1) throws SQLException {
		setNamedParameter(name, arg1, Types.BOOLEAN);
	}

	@Override
	public void setByte(int parameterIndex, byte x) throws SQLException {
		checkInputParameter(parameterIndex);
		setIndexedParameter(parameterIndex, x, Types.TINYINT);
	}

	public void setByte(String name, byte arg1) throws SQLException {
		setNamedParameter(name, arg1, Types.TINYINT);
	}

	@Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		checkInputParameter(parameterIndex);
		// setParameterValue turns the byte array into a ByteArrayInputStream before storing it.
		setIndexedParameter(parameterIndex, x, Types.BINARY);
	}

	public void setBytes(String name, byte[] arg1) throws SQLException {
		setNamedParameter(name, arg1, Types.BINARY);
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		throw SqlErrors
				.createSqlException(Messages3.format("Character stream parameters are not currently supported"));
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		throw SqlErrors
				.createSqlException(Messages3.format("Character stream parameters are not currently supported"));
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		throw SqlErrors
				.createSqlException(Messages3.format("Character stream parameters are not currently supported"));
	}

	public void setCharacterStream(String name, Reader arg1) throws SQLException {
		throw SqlErrors
				.createSqlException(Messages3.format("Character stream parameters are not currently supported"));
	}

	public void setCharacterStream(String name, Reader arg1, long arg2) throws SQLException {
		throw SqlErrors
				.createSqlException(Messages3.format("Character stream parameters are not currently supported"));
	}

	public void setCharacterStream(String name, Reader arg1, int length) throws SQLException {
		throw SqlErrors
				.createSqlException(Messages3.format("Character stream parameters are not currently supported"));
	}

	@Override
	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Clob type parameters are not currently supported"));
	}

	@Override
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Clob type parameters are not currently supported"));
	}

	public void setClob(String name, Reader arg1, long arg2) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Clob type parameters are not currently supported"));
	}

	public void setClob(String name, Reader arg1) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Clob type parameters are not currently supported"));
	}

	public void setClob(String name, Clob arg1) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Clob type parameters are not currently supported"));
	}

	@Override
	public void setDate(int parameterIndex, Date x) throws SQLException {
		checkInputParameter(parameterIndex);
		setIndexedParameter(parameterIndex, x, Types.DATE);
	}

	@Override
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		checkInputParameter(parameterIndex);
		// The Calendar's instant replaces the time inside the passed Date object itself, and that
		// same Date is then stored, so the caller's object is changed.
		x.setTime(cal.getTimeInMillis());
		setIndexedParameter(parameterIndex, x, Types.DATE);
	}

	public void setDate(String name, Date arg1) throws SQLException {
		setNamedParameter(name, arg1, Types.DATE);
	}

	public void setDate(String name, Date arg1, Calendar cal) throws SQLException {
		// The named form changes the passed Date in the same way before storing it.
		arg1.setTime(cal.getTimeInMillis());
		setNamedParameter(name, arg1, Types.DATE);
	}
	
	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException {
		checkInputParameter(parameterIndex);
		setIndexedParameter(parameterIndex, x, Types.DOUBLE);
	}

	public void setDouble(String name, double arg1) throws SQLException {
		setNamedParameter(name, arg1, Types.DOUBLE);
	}

	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException {
		checkInputParameter(parameterIndex);
		setIndexedParameter(parameterIndex, x, Types.FLOAT);
	}

	public void setFloat(String name, float arg1) throws SQLException {
		setNamedParameter(name, arg1, Types.FLOAT);
	}

	@Override
	public void setInt(int parameterIndex, int x) throws SQLException {
		checkInputParameter(parameterIndex);
		setIndexedParameter(parameterIndex, x, Types.INTEGER);
	}

	public void setInt(String name, int arg1) throws SQLException {
		setNamedParameter(name, arg1, Types.INTEGER);
	}

	@Override
	public void setLong(int parameterIndex, long x) throws SQLException {
		checkInputParameter(parameterIndex);
		setIndexedParameter(parameterIndex, x, Types.BIGINT);
	}

	public void setLong(String name, long arg1) throws SQLException {
		setNamedParameter(name, arg1, Types.BIGINT);
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader arg1) throws SQLException {
		throw SqlErrors
				.createSqlException(Messages3.format("Character stream parameters are not currently supported"));
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader arg1, long arg2) throws SQLException {
		throw SqlErrors
				.createSqlException(Messages3.format("Character stream parameters are not currently supported"));
	}

	public void setNCharacterStream(String name, Reader arg1, long arg2) throws SQLException {
		throw SqlErrors
				.createSqlException(Messages3.format("Character stream parameters are not currently supported"));
	}

	public void setNCharacterStream(String name, Reader arg1) throws SQLException {
		throw SqlErrors
				.createSqlException(Messages3.format("Character stream parameters are not currently supported"));
	}

	@Override
	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Clob type parameters are not currently supported"));
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Clob type parameters are not currently supported"));
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Clob type parameters are not currently supported"));
	}

	public void setNClob(String name, Reader arg1) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Clob type parameters are not currently supported"));
	}

	public void setNClob(String name, NClob arg1) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Clob type parameters are not currently supported"));
	}

	public void setNClob(String name, Reader arg1, long arg2) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Clob type parameters are not currently supported"));
	}

	@Override
	public void setNString(int parameterIndex, String value) throws SQLException {
		// National strings are stored as VARCHAR through setString.
		setString(parameterIndex, value);
	}

	public void setNString(String name, String value) throws SQLException {
		setString(name, value);
	}

	@Override
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		// Null setters by index defer to the superclass.
		super.setNull(parameterIndex, sqlType, typeName);
	}

	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		super.setNull(parameterIndex, sqlType);
	}

	public void setNull(String name, int sqlType) throws SQLException {
		// The named form only logs and calls removeDuplicateName, and no slot gets a value here.
		// For example, calling setNull("A", t) twice records "A" the first time, and the second
		// time removes the first parameter entry named "a" in any letter case.
		super.logSetParameter(name, null, sqlType);
		removeDuplicateName(name);
	}

	public void setNull(String name, int sqlType, String typeName) throws SQLException {
		super.logSetParameter(name, null, sqlType);
		removeDuplicateName(name);
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		// The target type and scale are not used; the SQL type comes from sqlTypeOf applied to the
		// value.
		setObject(parameterIndex, x);
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		setObject(parameterIndex, x);

	}

	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException {
		checkInputParameter(parameterIndex);
		setIndexedParameter(parameterIndex, x, sqlTypeOf(x));
	}

	public void setObject(String name, Object arg1) throws SQLException {
		// As with the index form, the stored SQL type is derived from the value, and the extra
		// overloads below ignore their type and scale arguments.
		setNamedParameter(name, arg1, sqlTypeOf(arg1));
	}

	public void setObject(String name, Object arg1, int targetType) throws SQLException {
		setNamedParameter(name, arg1, sqlTypeOf(arg1));
	}

	public void setObject(String name, Object arg1, int targetType, int scaleOrLength) throws SQLException {
		setNamedParameter(name, arg1, sqlTypeOf(arg1));
	}

	@Override
	public void setPoolable(boolean poolable) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
	}

	@Override
	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		checkInputParameter(parameterIndex);
		// Stored with the ROWID type code.
		setIndexedParameter(parameterIndex, x, Types.ROWID);
	}

	public void setRowId(String name, RowId arg1) throws SQLException {
		setNamedParameter(name, arg1, Types.ROWID);
	}

	@Override
	public void setShort(int parameterIndex, short x) throws SQLException {
		checkInputParameter(parameterIndex);
		setIndexedParameter(parameterIndex, x, Types.SMALLINT);
	}

	public void setShort(String name, short arg1) throws SQLException {
		setNamedParameter(name, arg1, Types.SMALLINT);
	}

	@Override
	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
	}

	public void setSQLXML(String name, SQLXML arg1) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
	}

	@Override
	public void setString(int parameterIndex, String x) throws SQLException {
		checkInputParameter(parameterIndex);
		// Strings are stored with the VARCHAR type code.
		setIndexedParameter(parameterIndex, x, Types.VARCHAR);
	}

	public void setString(String name, String arg1) throws SQLException {
		setNamedParameter(name, arg1, Types.VARCHAR);
	}

	@Override
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		checkInputParameter(parameterIndex);
		// As with setDate, the passed Time object takes the Calendar's instant before it is
		// stored.
		x.setTime(cal.getTimeInMillis());
		setIndexedParameter(parameterIndex, x, Types.TIME);
	}

	@Override
	public void setTime(int parameterIndex, Time x) throws SQLException {
		checkInputParameter(parameterIndex);
		setIndexedParameter(parameterIndex, x, Types.TIME);
	}

	public void setTime(String name, Time arg1, Calendar arg2) throws SQLException {
		arg1.setTime(arg2.getTimeInMillis());
		setNamedParameter(name, arg1, Types.TIME);
	}

	public void setTime(String name, Time arg1) throws SQLException {
		setNamedParameter(name, arg1, Types.TIME);
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		checkInputParameter(parameterIndex);
		// Timestamp.setTime also resets the nanoseconds to the millisecond fraction, so
		// sub-millisecond precision in the passed value is replaced.
		x.setTime(cal.getTimeInMillis());
		setIndexedParameter(parameterIndex, x, Types.TIMESTAMP);

	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		checkInputParameter(parameterIndex);
		setIndexedParameter(parameterIndex, x, Types.TIMESTAMP);
	}

	public void setTimestamp(String name, Timestamp arg1) throws SQLException {
		setNamedParameter(name, arg1, Types.TIMESTAMP);
	}

	public void setTimestamp(String name, Timestamp arg1, Calendar arg2) throws SQLException {
		arg1.setTime(arg2.getTimeInMillis());
		setNamedParameter(name, arg1, Types.TIMESTAMP);
	}

	@Override
	public void setURL(int parameterIndex, URL x) throws SQLException {
		// The index form defers to the superclass; the named setURL throws.
		super.setURL(parameterIndex, x);
	}

	public void setURL(String name, URL arg1) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
	}

	@Override
	public <T> T unwrap(Class<T> arg0) throws SQLException {
		throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
	}

	public boolean wasNull() throws SQLException {
		// Before any execution, or after clearParameters, there is no output set and wasNull
		// reports false.
		if (outputResultSet != null) {
			return outputResultSet.wasNull();
		}
		return false;
	}

	public <T> T getObject(int arg0, Class<T> arg1) throws SQLException {
		// These generic getObject overloads throw UnsupportedOperationException, which is
		// unchecked, unlike the SQLException the other unsupported calls throw.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public <T> T getObject(String arg0, Class<T> arg1) throws SQLException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void clearParameters() throws SQLException {
		// After this, the next named setNull for any name starts with no record of earlier names.
		registeredNames.clear();
		super.clearParameters();
		// isUpdateQuery closes and drops outputResultSet, so outputs from the previous run cannot
		// be read once the parameters are reset.
		isUpdateQuery();
	}

	public Object getStoredProcObject(String parameterName) throws SQLException {
		checkParameterName(parameterName);
		// The raw object is read first only to detect SQL NULL; a non-null value is read again
		// through the typed getter for the hinted type.
		Object value = outputResultSet.getObject(parameterName);
		if (value == null) {
			return null;
		}

		int index = getParameterIndex(parameterName);
		// The hint is stored by metadata index, so the caller-side index from getParameterIndex is
		// shifted back with toJdbcIndex.
		int type = ((CallableParamMetaData) getParameterMetaData()).getParameterTypeHint(toJdbcIndex(index));
		switch (type) { // what class to expect back as an object
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL: {
			// Decimal values are parsed from their text: "" becomes 0, "12.50" becomes 12.50 with
			// scale 2, and text that is not a number throws.
			String rawVal = getString(parameterName);
			if (rawVal != null) {
				if (rawVal.length() == 0) {
					return new BigDecimal(0);
				}
				try {
					return new BigDecimal(rawVal);
				} catch (NumberFormatException nfe) {
					throw SqlErrors.createSqlException(Messages3.format("Bad number format: [{0}].",
							new Object[] { parameterName, parameterName }));
				}
			}
			return null;
		}
		case java.sql.Types.INTEGER:
		case java.sql.Types.SMALLINT:
		case java.sql.Types.TINYINT:
			// All three smaller integer types come back as Integer, the boxed result of getInt.
			return getInt(parameterName);
		case java.sql.Types.BIGINT:
			return getLong(parameterName);
		case java.sql.Types.FLOAT:
		case java.sql.Types.REAL:
			// REAL shares FLOAT's path and comes back as a Float.
			return getFloat(parameterName);
		case java.sql.Types.DOUBLE:
			return getDouble(parameterName);
		case java.sql.Types.BOOLEAN:
		case java.sql.Types.BIT:
			return getBoolean(parameterName);
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
		case java.sql.Types.LONGVARCHAR:
			return getString(parameterName);
		case java.sql.Types.DATE:
			return getDate(parameterName);
		case java.sql.Types.TIME:
			return getTime(parameterName);
		case java.sql.Types.TIMESTAMP:
			return getTimestamp(parameterName);
		case java.sql.Types.LONGVARBINARY:
		case java.sql.Types.VARBINARY: // -3
		case java.sql.Types.BINARY:
			// Binary output parameters cannot be read as objects; these types throw.
			throw SqlErrors.createSqlException(Messages3.format("Feature is not supported."));
		case java.sql.Types.OTHER: // default behavior for OTHER is to return an object of the object type.
			// OTHER returns the object exactly as the output result set gave it.
			return value;
		}
		// Any type not listed above falls back to the string form of the value.
		return getString(parameterName);
	}

	@Override
	protected void buildMetadataResult() throws SQLException {
		String text = statement.getQuery().getSql();
		// The SQL text is logged before preparing, so a failed prepare still leaves a record of
		// what was sent.
		logExecution("Prepare: [" + text + "]");
		try {
			if (statement == null) {
				throw Messages3.format("ExecutionException", "Invalid query [{0}].", new Object[] { "" });
			} else {
				try {
					statement.prepare();
				} catch (Exception e) {
					throw SqlErrors.toSqlException(e);
				}
				// add a placeholder entry for each parameter
				int count = getParameterMetaData().getParameterCount();
				// Pads the parameter list with null placeholders up to the metadata count, so
				// setParameterValue and registerOutParameterValue can get and set by position;
				// resetStatement later removes whichever placeholders are still null. With three
				// parameters and none bound, the list is [null, null, null].
				while (statement.getParameters().size() < count) {
					this.statement.getParameters().add(null);
				}
			}
		} catch (Exception e) {
			throw SqlErrors.toSqlException(e);
		}
	}

	@Override
	protected BaseStatement2 prepareQuery(String statement) throws SQLException {
		// The call syntax is rewritten before the superclass sees the text, so "{? = call p(?)}"
		// is prepared without its return placeholder and hasReturnParam is set.
		return super.prepareQuery(rewriteCallSyntax(statement));
	}

	@Override
	protected int getStatementFlags() {
		return 4;
	}

	private Object mapSqlType(int type) throws SQLException {
		// Only a result that can be unwrapped to ParameterAccess holds the return value; without
		// one, including before execution, this throws.
		if (outputResultSet != null && outputResultSet.isWrapperFor(ParameterAccess.class)) {
			try {
				ParameterAccess returnValue = outputResultSet.unwrap(ParameterAccess.class);
				// fetch receives the type code that each getter chooses, such as INTEGER for
				// getInt or VARCHAR for getString.
				return returnValue.fetch(type);
			} catch (Exception e) {
				throw SqlErrors.toSqlException(e);
			}
		}
		throw SqlErrors.createSqlException("The data source doesn't support return value of store procedure");
	}

	private String rewriteCallSyntax(String statement) throws SQLException {
		// Null or empty text is returned unchanged.
		if (StringUtils2.isNullOrEmpty(statement))
			return statement;

		String trimmed = StringUtils2.trim(statement);
		// Only text wrapped in braces after trimming can be rewritten; anything else, such as
		// plain "call p(?)", is returned as given.
		if (trimmed.charAt(0) != '{' || trimmed.charAt(trimmed.length() - 1) != '}')
			return statement;

		// Takes the text between the opening '{' and the following '}' and trims it on both sides.
		String body = StringUtils2.substringBefore(StringUtils2.trimLeft(StringUtils2.substringAfter(trimmed, '{')),
				'}');
		body = StringUtils2.trimRight(body);

		TokenStream c = new TokenStream(body);
		Token[] tokens;
		try {
			// Only the first two tokens are examined; the rewrite happens just when they are "?"
			// and "=".
			tokens = c.lookAhead(2);
		} catch (Exception e) {
			throw SqlErrors.toSqlException(e);
		}
		if (!tokens[0].matchesText("?") || !tokens[1].matchesText("="))
			return statement;

		hasReturnParam = true;
		// Drops the text up to the '?' and then up to the '=', trimming in between, and wraps the
		// rest in braces again; "{ ? = call p(?) }" becomes "{call p(?)}".
		String s = StringUtils2.substringAfter(body, '?');
		s = StringUtils2.trimLeft(s);
		s = StringUtils2.substringAfter(s, '=');
		s = StringUtils2.trimLeft(s);
		return '{' + s + '}';
	}

	private void resetStatement() {
		// Keeps only the non-null entries, in their original order, so positions close up: [a,
		// null, c] becomes [a, c].
		ParamList parameters = new ParamList();
		for (ColumnValue param : this.statement.getParameters()) {
			if (param != null)
				parameters.add(param);
		}
		this.statement.setParameters(parameters);
	}

	private void setNamedParameter(String name, Object value, int type) throws SQLException {
		// A '#' marks an array element: parseNameIndex turns "ids#3" into 3 and "ids#0" into 0,
		// and that number selects the element written in setParameterValue.
		int arrayIndex = name.indexOf('#');
		if (arrayIndex > -1)
			arrayIndex = parseNameIndex(name);

		int index = findParameterIndex(name, arrayIndex);
		// An unknown name with validation off gives -1, and the value is dropped without error.
		// The metadata index gets +1 when there is a return value, so the toJdbcIndex shift in
		// setParameterValue lands back on the same slot.
		if (index != -1)
			setParameterValue(hasReturnParam ? index + 1 : index, name, value, type, arrayIndex);
	}

	private void setIndexedParameter(int parameterIndex, Object value, int type) throws SQLException {
		// An array index of -1 marks a scalar value.
		setParameterValue(parameterIndex, null, value, type, -1);
	}

	private void setParameterValue(int unsafeIndex, String name, Object value, int type, int arrayIndex)
			throws SQLException {
		// Name resolution runs first and throws for parameters that are neither IN nor INOUT,
		// before anything is logged or stored.
		String arg0 = resolveInputName(unsafeIndex, name);
		logSetParameter(Integer.valueOf(unsafeIndex), value, type);
		int index = toJdbcIndex(unsafeIndex);
		if (value instanceof byte[]) {
			// Byte arrays are stored as streams.
			value = new ByteArrayInputStream((byte[]) value);
		}
		// index is 1-based here; get(index - 1) relies on the padding from buildMetadataResult.
		ColumnValue param = this.statement.getParameters().get(index - 1);
		ValueConverter2 writer = session.getWriter();
		MetadataTable values;
		// For an array element, the existing MetadataTable is extended, or a new one is created
		// for an empty slot. An arrayIndex above 0 writes position arrayIndex - 1, so "ids#1" is
		// the first element; 0 appends.
		if (arrayIndex > -1) {
			if (param == null) {
				values = RowFactory.create();
			} else {
				values = (MetadataTable) param.getValue();
			}
			try {
				if (arrayIndex > 0)
					values.setValueAt("array_value", writer.formatValue(value), arrayIndex - 1);
				else {
					values.addValue("array_value", writer.formatValue(value));
				}
			} catch (Exception e) {
				throw SqlErrors.toSqlException(e);
			}
			// The slot is replaced by a ColumnValue holding the whole table, so elements set
			// earlier are kept.
			param = new ColumnValue(arg0, type, values);
		} else if (param != null) {
			// The third constructor number of an existing slot decides the rebuild: a slot holding
			// 1 or 2 becomes 2 with the new value, one holding 0 is rebuilt with the
			// three-argument constructor, and any other number puts the old entry back unchanged.
			// registerOutParameter followed by setInt turns a slot holding 1 into 2.
			if ((param.getDecimals() == 2) || (param.getDecimals() == 1))
				param = new ColumnValue(arg0, type, 2, value);
			else if (param.getDecimals() == 0)
				param = new ColumnValue(arg0, type, value);
		} else {
			param = new ColumnValue(arg0, type, value);
		}
		this.statement.getParameters().set(index - 1, param);
	}

	private void registerOutIndex(int index, int sqlType) throws SQLException {
		registerOutParameterValue(index, getParameterName2(index), sqlType);
	}

	private void registerOutParameterValue(int unsafeIndex, String name, int type) throws SQLException {
		// Logged with the NULL type because registration carries no value.
		super.logSetParameter(name, null, Types.NULL);
		ColumnValue param;
		int index = toJdbcIndex(unsafeIndex);
		param = this.statement.getParameters().get(index - 1);
		if (param != null) {
			// Registration keeps an input already set: a slot holding 0 or 2 becomes 2 with its
			// current value, so setInt followed by registerOutParameter keeps the integer. A slot
			// holding 1, or an empty slot, gets 1 with a null value.
			if ((param.getDecimals() == 0) || (param.getDecimals() == 2))
				param = new ColumnValue(name, type, 2, param.getValue());
			else if (param.getDecimals() == 1)
				param = new ColumnValue(name, type, 1, null);
		} else {
			param = new ColumnValue(name, type, 1, null);
		}
		this.statement.getParameters().set(index - 1, param);
	}

	private void removeDuplicateName(String name) {
		// Names are compared upper-cased, so "id" and "ID" count as the same name.
		name = name.toUpperCase();
		// The first time a name appears it is only recorded; later, the first parameter whose name
		// matches in any case is removed, if there is one.
		if (this.registeredNames.contains(name)) {
			int i = 0;
			loop: {
				for (; i < this.statement.getParameters().size(); i++) {
					// The labeled break leaves i at the matching position; with no match, i equals
					// the list size and nothing is removed.
					if (this.statement.getParameters().get(i).getName().toUpperCase().equals(name)) {
						break loop;
					}
				}
			}
			if (i < this.statement.getParameters().size())
				this.statement.getParameters().remove(i);
		}
		this.registeredNames.add(name);
	}

	private void checkParameterName(String parameterName) throws SQLException {
		// getParameterIndex throws on an unknown name and returns the caller-side index that
		// checkOutputParameter expects.
		int index = getParameterIndex(parameterName);
		checkOutputParameter(index);
	}

	/**
	 * Checks that the index is valid and that the parameter is OUT or
	 * INOUT; output getters reject IN-only parameters through it.
	 */
	private void checkOutputParameter(int index) throws SQLException {
		checkInputParameter(index);
		// The mode is looked up at the shifted index, so with a return value, caller index 2 is
		// checked as metadata parameter 1.
		int jdbcIndex = toJdbcIndex(index);
		int mode = getParameterMetaData().getParameterMode(jdbcIndex);
		if ((mode == java.sql.ParameterMetaData.parameterModeInOut) || (mode == java.sql.ParameterMetaData.parameterModeOut)) {
			return;
		} else {
			throw SqlErrors.createSqlException(
					Messages3.format("Parameter at index [{0}] is not an output parameter.", Integer.valueOf(index)));
		}
	}

	private String resolveInputName(int unsafeIndex, String specifiedName) throws SQLException {
		int index = toJdbcIndex(unsafeIndex);
		// Reads parameterMetaData directly, so getParameterMetaData must already have run; the
		// setters do this through checkInputParameter.
		int mode = parameterMetaData.getParameterMode(index);
		if ((mode == java.sql.ParameterMetaData.parameterModeIn)
				|| (mode == java.sql.ParameterMetaData.parameterModeInOut)) {
			int nameIndex = index - 1;
			if ((this.paramNames != null) && (nameIndex < this.paramNames.size())) {
				// A user name such as "@id" is returned as "id"; a name without "@" falls through
				// to the rules below.
				String temp = this.paramNames.get(nameIndex).getName();
				if (temp.startsWith("@"))
					return temp.substring(1);
			}
			// no usable user specified param name then use the generated name
			if ((statement != null) && (statement.getQuery() != null) && (statement.getQuery().getNode() == null)) {
				if (specifiedName == null) {
					// getParameterName2 converts the index itself, so it gets the caller's index.
					return getParameterName2(unsafeIndex);
				} else {
					// An array-element name such as "ids#3" is reduced to "ids".
					int indexer = specifiedName.indexOf('#');
					if (indexer > -1)
						return specifiedName.substring(0, indexer);

					return specifiedName;
				}

			} else
				return index + "";
		} else
			throw SqlErrors.createSqlException(
					Messages3.format("Parameter at index [{0}] is not an input parameter.", Integer.valueOf(unsafeIndex)));
	}

	private boolean isReturnValueIndex(int index) {
		// True only for position 1, and only when the call text began with "? =".
		return index == 1 && hasReturnParam;
	}

	/**
	 * After execution, wraps the result in a stored-procedure result set when it supports
	 * ParameterAccess; output getters read from outputResultSet, which stays null until then.
	 */
	private void getBatchSize() throws SQLException {
		ResultSet2 rs = getResultHandle();
		if (rs != null) {
			try {
				StatementFactory f = connection.createClassFactory();
				// A result that does not implement ParameterAccess leaves outputResultSet
				// unchanged.
				if (rs instanceof ParameterAccess)
					outputResultSet = f.createSPResultSet(rs, connection);
			} catch (Exception e) {
				throw SqlErrors.toSqlException(e);
			}
		}
	}
	
	/**
	 * Closes the output result set on clearParameters; outputResultSet is nulled even if close throws,
	 * so stale output values are never read afterwards.
	 */
	private void isUpdateQuery() throws SQLException {
		try {
			if (outputResultSet != null) outputResultSet.close();
		} finally {
			outputResultSet = null;
		}
	}

	private void checkInputParameter(int index) throws SQLException {
		// The return slot is not checked against the metadata, since its shifted index would be 0.
		if (isReturnValueIndex(index)) return;

		((CallableParamMetaData) getParameterMetaData()).checkIndex(toJdbcIndex(index));
	}

	private String getParameterName2(int index) throws SQLException {
		checkInputParameter(index);
		// Validates the index, then reads the name at the shifted position; with a return value,
		// caller index 3 reads metadata parameter 2.
		return ((CallableParamMetaData) getParameterMetaData()).getParameterName(toJdbcIndex(index));
	}
	
	private int findParameterIndex(String parameterName, int arrayIndex) throws SQLException {
		CallableParamMetaData meta = (CallableParamMetaData) getParameterMetaData();
		// Matching ignores case because both sides are lower-cased.
		parameterName = parameterName.toLowerCase();
		int count = meta.getParameterCount();

		String altName = null;
		if (arrayIndex > -1)
			altName = parameterName.substring(0, parameterName.indexOf('#'));

		// Returns the first match in metadata order; these indexes start at 1 and carry no
		// return-value offset.
		for (int i = 1; i <= count; i++) {
			String proc_name = meta.getParameterName(i);
			if (proc_name.toLowerCase().equals(parameterName)) return i;
			if (proc_name.toLowerCase().equals(altName) && meta.isArray(i)) 
				return i;
		}

		if (validateParameters)
			throw SqlErrors.createSqlException(Messages3.format("No parameter named [{0}] was found.",
					new Object[] { parameterName }));

		return -1;
	}

	private int getParameterIndex(String name) throws SQLException {
		int index = findParameterIndex(name, -1);
		if (index == -1) throw SqlErrors.createSqlException(Messages3.format("No parameter named [{0}] was found.", new Object[] { name }));
		// Adds the return-value offset so the result is a caller-side index, the same as an index
		// a user passes in.
		return hasReturnParam ? index + 1 : index;
	}

	private int parseNameIndex(String name) throws SQLException {
		int index = name.indexOf('#');
		// A '#' at position 0, or no '#' at all, gives -1; otherwise the text after '#' is parsed,
		// with -1 as the default.
		if (index > 0)
			try {
				return StringUtils2.parseIntOrDefault(name.substring(index + 1), -1);
			} catch (Exception e) {
				throw SqlErrors.toSqlException(e);
			}
		return -1;
	}
	
	private int toJdbcIndex(int index) {
		// Converts a caller index to a metadata index: with a return value, caller 2 is metadata
		// 1; without one, the two are equal.
		return hasReturnParam ? index - 1 : index;
	}
}
