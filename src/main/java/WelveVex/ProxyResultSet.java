package WelveVex;

/**
 * A wrapper around a result set that allows for the ability to hook
 * on key events such as next, close, etc.
 *
 */
class ProxyResultSet implements ResultSet2
{
	/**
	 * The result set to wrap
	 */
	private ResultSet2 delegate;
	
	/**
	 * Callback executed when next is called
	 */
	private ValueVisitor onNext;

	
	/**
	 * The close callback
	 */
	private ValueVisitor onClose;
	private ValueVisitor lastCallback;
	
	/**
	 * Creates a new instance of the ProxyResultSet class
	 * @param delegate
	 */
	public ProxyResultSet(ResultSet2 delegate, ValueVisitor onNext, ValueVisitor onClose) throws Exception
	{
		this.delegate = delegate;
		this.onNext = onNext;
		this.onClose = onClose;
		// The close callback also receives failure notices from next, passed as false.
		this.lastCallback = onClose;			
	}
		
	private ProxyResultSet() {}
	
	@Override
	public boolean previous() throws Exception
	{
		// Forward only: moving back or to an absolute row always reports false.
		return false;
	}
	

	@Override
	public boolean next() throws Exception
	{
		// An exception from the wrapped next propagates unwrapped and without any callback.
		boolean b = delegate.next();
		
		try
		{
			// We've fetched the next row
			if (b && onNext != null)
				onNext.accept(delegate);
			
			return b;
		}
		catch (Exception ex)
		{
			// Errors from the failure notice are dropped so the original error is the one
			// reported.
			try
			{
				// Notify the close callback of the failure
				if (lastCallback != null)
					lastCallback.accept(false);
			}
			catch (Exception ex2) {}
			
			// Throw an exception
			throw new DatabaseException("ProxyResultSet", StringUtils2.messageOf(ex), ex);
		}
	}

	@Override
	public boolean absolute(int position) throws Exception
	{
		return false;
	}

	@Override
	public void close() throws Exception
	{
	
		try
		{
			// The callback runs before the wrapped set closes; if it throws, the wrapped set is
			// not closed.
			if (onClose != null)
				onClose.accept(true);
			
			delegate.close();			
		}
		catch (Exception ex)
		{
			throw new DatabaseException("ProxyResultSet", StringUtils2.messageOf(ex), ex);
		}

	}

	@Override
	public ColumnInfo2[] getColumns() throws Exception
	{
		return delegate.getColumns();
	}

	@Override
	public Object getValue(int iCol) throws Exception
	{
		return delegate.getValue(iCol);
	}

	@Override
	public Object getValue(int index, int rowIndex) throws Exception
	{
		return delegate.getValue(index, rowIndex);
	}

	@Override
	public int getColumnCount()
	{
		return delegate.getColumnCount();
	}

	@Override
	public int getRowCount() throws Exception
	{
		return delegate.getRowCount();
	}
	
	@Override
	public void setListener(Options2 newOption)
	{
		delegate.setListener(newOption);
	}
	

}
