/*
 * Lets a caller walk the results of a batch of statements one at a time. A BatchStatement and the
 * result of its current command are held together. Cursor moves and column reads go to that one
 * result. checkReady closes the current result and command, advances the batch, and runs the next
 * command with the batch's parameters. The new result replaces the old only when running the
 * command gives a non-null result. The expected order is: build with the first result, read its
 * rows, call checkReady to move on, and finally call close, which closes both the result and the
 * batch.
 */
package WelveVex;

/**
 * Iterates the results of a batch of statements, one result at a time.
 */
public class MultipleResultSet implements Checkable, ResultSet2
{
	private BatchStatement statement ;

	/**
	 * The result that all reads and cursor moves go to; it is replaced only by checkReady.
	 */
	private ResultSet2 currentResult;

	public MultipleResultSet(BatchStatement adapter, ResultSet2 first)
		throws DatabaseException
	{
		statement = adapter;
		currentResult = first;
	}

	// Closes the current result and moves to the result of the next statement.
	@Override
	public boolean checkReady()
		throws DatabaseException
	{
		try
		{
			if (currentResult != null)
				currentResult.close();

			if (statement.current() != null)
				statement.current().close();

			// isClosed is tested first, so next is never called on a closed batch; either case
			// ends the walk with false.
			if (statement.isClosed() || !statement.next())
				return false;

			BaseStatement2 command = statement.current();
			if (command == null)
				throw new DatabaseException("CDataStatement", Messages3.localize("No statement to execute."));

			// Each command runs with the same batch-wide parameters.
			ResultSet2 current = command.execute(statement.getParameters());
			if (current == null)
				return false;

			currentResult = current;
			return true;
		}
		catch (Exception ex)
		{
			// Any failure here, including the missing-statement error above, is rethrown with only
			// its message and no cause attached, unlike the other methods.
			throw new DatabaseException("MultipleResultSet", ErrorCodeException.messageOf(ex));
		}
	}

	@Override
	public boolean isReady()
	{
		// Ready only while the current result is also a ParameterSource; a missing result counts
		// as not ready.
		if ((currentResult != null) && (currentResult instanceof ParameterSource))
		{
			return true;
		}

		return false;
	}

	@Override
	public boolean previous()
		throws DatabaseException
	{
		try
		{
			if (currentResult == null)
				return false;

			return currentResult.previous();
		}
		catch (Exception ex)
		{
			throw new DatabaseException("MultipleResultSet", ErrorCodeException.messageOf(ex), ex);
		}
	}

	@Override
	public boolean next()
		throws DatabaseException
	{
		try
		{
			if (currentResult == null)
				return false;

			return currentResult.next();
		}
		catch (Exception ex)
		{
			throw new DatabaseException("MultipleResultSet", ErrorCodeException.messageOf(ex), ex);
		}
	}

	@Override
	public boolean absolute(int index)
		throws DatabaseException
	{
		try
		{
			if (currentResult == null)
				return false;

			return currentResult.absolute(index);
		}
		catch (Exception ex)
		{
			throw new DatabaseException("MultipleResultSet", ErrorCodeException.messageOf(ex), ex);
		}
	}

	@Override
	public void close()
		throws DatabaseException
	{
		try
		{
			// The result is closed before the batch that produced it.
			if (currentResult != null)
				currentResult.close();

			if (statement != null)
				statement.close();
		}
		catch (Exception ex)
		{
			throw new DatabaseException("MultipleResultSet", ErrorCodeException.messageOf(ex), ex);
		}
	}

	@Override
	public ColumnInfo2[] getColumns()
		throws DatabaseException
	{
		try
		{
			// With no current result there are no columns, so null is returned rather than an
			// empty array.
			if (currentResult == null)
				return null;

			return currentResult.getColumns();
		}
		catch (Exception ex)
		{
			throw new DatabaseException("MultipleResultSet", ErrorCodeException.messageOf(ex), ex);
		}
	}

	@Override
	public Object getValue(int column)
		throws DatabaseException
	{
		try
		{
			return currentResult.getValue(column);
		}
		catch (Exception ex)
		{
			throw new DatabaseException("MultipleResultSet", ErrorCodeException.messageOf(ex), ex);
		}
	}

	@Override
	public Object getValue(int column, int index)
		throws Exception
	{
		try
		{
			return currentResult.getValue(column, index);
		}
		catch (Exception ex)
		{
			throw new DatabaseException("MultipleResultSet", ErrorCodeException.messageOf(ex), ex);
		}
	}

	@Override
	public int getColumnCount()
	{
		// No current result reads as zero columns.
		if (currentResult != null)
			return currentResult.getColumnCount();
		else
			return 0;
	}

	@Override
	public int getRowCount()
		throws Exception
	{
		// No current result gives -1, which tells it apart from a real row count.
		if (currentResult != null)
			return currentResult.getRowCount();
		else
			return -1;
	}

	@Override
	public void setListener(Options2 output)
	{
		currentResult.setListener(output);
	}

	public ResultSet2 getCurrentResult()
	{
		return currentResult;
	}
}
