package WelveVex;

import java.sql.Types;

/**
 * A forward-moving result: its columns, and the values of the current row. next() must be called
 * before the first row can be read. Values are read by 0-based column index, either as stored or
 * converted to a java.sql.Types code.
 */
public interface Cursor2
{
	/**
	 * Moves back one row; false when there is none before it, or the result reads forward only.
	 */
	boolean previous() throws Exception;

	/**
	 * Moves to the next row; false once there is none.
	 */
	boolean next() throws Exception;

	/**
	 * Moves to the 0-based row given (ResultCursor2.BEFORE_FIRST_ROW rewinds); false when the
	 * result cannot move there.
	 */
	boolean absolute(int row) throws Exception;

	/**
	 * Moves to the next row as next() does: the name the callers use that read one row if there is
	 * one.
	 */
	default boolean hasRows() throws Exception
	{
		return next();
	}

	void close() throws Exception;

	ColumnInfo2[] getColumns() throws Exception;

	Object getValue(int index) throws Exception;

	/**
	 * The value of that column in the current row, converted to the java.sql.Types code given.
	 */
	Object getValue(int index, int type) throws Exception;

	int getColumnCount();

	/**
	 * The number of rows, or of rows affected for the result of an update; -1 when unknown.
	 */
	int getRowCount() throws Exception;

	/**
	 * Sets who is told of each row and value as the result is read.
	 */
	void setListener(Options2 listener);

	default Object getObject(int index) throws Exception
	{
		return getValue(index);
	}

	default Object getRawValue(int index) throws Exception
	{
		return getValue(index);
	}

	default String getString(int index) throws Exception
	{
		Object value = getValue(index, Types.VARCHAR);
		return value == null ? null : value.toString();
	}

	default int getUpdateCount() throws Exception
	{
		return getRowCount();
	}
}
