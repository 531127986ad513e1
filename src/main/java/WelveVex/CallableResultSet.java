/*
 * Executes a callable statement and exposes its results one at a time. The first result set or
 * update count is taken at construction, and checkReady moves to each later one, closing the
 * previous result set. Output parameters are described by buildParams and read either on demand in
 * resolve or ahead of time into outputValues, depending on the schema options' mode. Every value
 * handed out by resolve and fetch passes through convertResult. That method uses the connection's
 * value converter when the connection is a ConnectionProperties3, and a shared template otherwise.
 */
package WelveVex;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class CallableResultSet implements Checkable, ResultSet2, ParameterSource
{
	protected CallableStatement statement = null;
	private QueryOptions options;

	private QueryResultSet2 currentResult = null;
	/**
	 * Update count of the latest result that was not a result set. It stays -1 until one is seen,
	 * and getRowCount returns it whenever no result set is open.
	 */
	private int lastUpdateCount = -1;
  private BaseDatabase settings;

  private boolean streaming = true;

  private ColumnDescriptor[] outputParams;

  private ValueConverter2 valueConverter = null;

  /**
   * Output parameter values keyed by parameter name, created only when the mode is not
   * MODE_DEFAULT. Null values are never stored, so in resolve a missing key and a null output give
   * the same result.
   */
  private Hashtable<String, Object> outputValues;

	public
	CallableResultSet(CallableStatement statement, ParamList query,
											BaseDatabase settings) throws Exception
	{
		boolean hasResult;
		ResultSet rs = null;
		int updCount = -1;

		this.statement = statement;
    this.settings = settings;
    this.options = settings.getSchema();

    hasResult = statement.execute();
		if (hasResult)
		{
			rs = statement.getResultSet();
		}
		else
		{
			updCount = statement.getUpdateCount();
		}

		if (hasResult)
		{
			currentResult = new QueryResultSet2(null, rs, -1, this.settings);
			currentResult.setIgnoreErrors(streaming);
		}
		else
		{
			lastUpdateCount = updCount;
		}

    outputParams= buildParams(query);

    if (settings != null && settings.dataConnection instanceof ConnectionProperties3)
      valueConverter = ((ConnectionProperties3) settings.dataConnection).getReader();
    else
      valueConverter = ValueConverter2.template;

    // MODE_FAST reads every output parameter right after execution. Other non-default modes leave
    // the map empty here, and checkReady fills it for MODE_SAFE and MODE_FULL.
    if (options.mode != QueryOptions.MODE_DEFAULT)
    {
      outputValues = new Hashtable<String, Object>(10);
      if (options.mode == QueryOptions.MODE_FAST && outputParams.length > 0)
      {
        for(ColumnDescriptor col:outputParams)
        {
          Object value = statement.getObject(col.getIndex());
          if (value != null)
            outputValues.put(col.getName(), value);
        }
      }
    }
	}

  public void setStreaming(boolean value)
  {
    this.streaming = value;
    currentResult.setIgnoreErrors(streaming);
  }

	@Override
	public boolean
	previous() throws Exception
	{
		try
		{
			if (currentResult == null)
				return false;
			else
				return currentResult.previous();
		} catch (Exception ex) {
			// Any failure from the underlying result set is rewrapped as a DatabaseException
			// carrying only its message.
			throw new DatabaseException("RealMultipleResultSet", ErrorCodeException.messageOf(ex));
		}
	}

	@Override
	public boolean
	next() throws Exception
	{
		try
		{
			if (currentResult == null)
				return false;
      else
        return currentResult.next();
    } catch (Exception ex) {
      throw new DatabaseException("RealMultipleResultSet", ErrorCodeException.messageOf(ex));
    }
  }

  @Override
  public boolean absolute(int i) throws Exception
  {
    try
    {
      if (currentResult == null)
        return false;
      else
        return currentResult.absolute(i);
    } catch (Exception ex) {
      throw new DatabaseException("RealMultipleResultSet", ErrorCodeException.messageOf(ex));
    }
  }

  @Override
  public void
	close() throws Exception
	{
    // The result set is closed first and a failure there propagates, while a failure closing the
    // statement is discarded.
    if (currentResult != null) currentResult.close();
		if (statement != null)
		{
			try
			{
				statement.close();
			}
      catch (Exception ex) {}
		}
	}

	@Override
	public ColumnInfo2[]
	getColumns() throws Exception
	{
    try
    {
      if (currentResult == null)
        return null;
      else
        return currentResult.getColumns();
    } catch (Exception ex) {
      throw new DatabaseException("RealMultipleResultSet", ErrorCodeException.messageOf(ex));
    }
  }

	@Override
	public Object getValue(int i) throws Exception
	{
		return currentResult.getValue(i);
  }

  @Override
  public Object getValue(int rowIndex, int colIndex) throws Exception
  {
    return currentResult.getValue(rowIndex, colIndex);
  }

	@Override
	public int getColumnCount()
	{
		if (currentResult != null)
			return currentResult.getColumnCount();
		else
			return 0;
	}

  @Override
  public int getRowCount() throws Exception
	{
		if (currentResult != null)
			return currentResult.getRowCount();
		else
			return lastUpdateCount;
	}

	@Override
	public void
	setListener(Options2 callback){}

	// Moves to the next result; returns true if it is a result set or an update count.
	@Override
	public boolean
	checkReady() throws Exception
	{
    // MODE_SAFE reads output parameters before the next result is fetched, and only while the map
    // is still empty. Once any non-null value is stored, later calls skip this read.
    if (options.mode == QueryOptions.MODE_SAFE && outputParams.length > 0 && outputValues.size() == 0)
    {
      for (ColumnDescriptor col : outputParams)
      {
        Object value = statement.getObject(col.getIndex());
        if (value != null)
          outputValues.put(col.getName(), value);
      }
    }

    if (currentResult != null) 
			currentResult.close();

    if (statement.getMoreResults())
		{
      currentResult = new QueryResultSet2(null, statement.getResultSet(), -1, settings);
      currentResult.setIgnoreErrors(streaming);
    }
    else
		{
			currentResult = null;
      // MODE_FULL reads output parameters only once getMoreResults reports no further result set.
      if (options.mode == QueryOptions.MODE_FULL  && outputParams.length > 0)
      {
        for (ColumnDescriptor col : outputParams)
        {
          Object value = statement.getObject(col.getIndex());
          if (value != null)
            outputValues.put(col.getName(), value);
        }
      }
		}

		int updCount = statement.getUpdateCount();

		// A result set takes precedence; otherwise an update count of -1 means results are
		// exhausted and false is returned.
		if (currentResult == null && updCount > -1)
		{
			lastUpdateCount = updCount;

			return true;
		}
		else
		{
			return currentResult != null;
		}
	}


  @Override
  public boolean isReady()
	{
		// Ready only when a result set is open and that object also implements ParameterSource.
		if (currentResult == null || !(currentResult instanceof ParameterSource))
			return false;
		else
			return true;
	}

  @Override
  public ColumnDescriptor[]
	getParameterDefs()
	{
    return outputParams;
	}


	@Override
	public Object
	resolve(String paramName, int tag) throws Exception
	{

    int idx;
    Object val = null;
    // In MODE_DEFAULT the name is matched case-insensitively against outputParams and read live
    // from the statement. Other modes look up the exact name in outputValues. An unknown name
    // yields null before conversion.
    if (options.mode == QueryOptions.MODE_DEFAULT)
    {
      for (idx = 0; idx < outputParams.length; idx++)
        if (StringUtils2.equalsIgnoreCase(paramName, outputParams[idx].getName()))
        {
          val = statement.getObject(outputParams[idx].getIndex());
          break;
      }
    }
    else
      val = outputValues.get(paramName);

     return convertResult(val, tag);
	}

  @Override
  public Object fetch(int tag) throws Exception
  {
    Object val = null;
    // A value is read from JDBC parameter index 1 only when the first output parameter is named
    // exactly RETURN_VALUE and has a nonzero kind; otherwise null is converted.
    if (outputParams.length > 0 && outputParams[0].getKind() != 0 && "RETURN_VALUE".equals(outputParams[0].getName()))
    {
      val = statement.getObject(1);
    }
    return convertResult(val, tag);
	}

	private
  ColumnDescriptor[] buildParams(ParamList query)
	{
    List<ColumnDescriptor> toReturn = new ArrayList<ColumnDescriptor>();
		if (query != null)
		{
			for (int i = 0; i < query.size(); ++i)
			{
        ColumnValue param = query.get(i);
        // A parameter is kept when getDecimals() is nonzero, except that a value of 3 is kept only
        // for a parameter named RETURN_VALUE in any case. For example, decimals 3 named total is
        // dropped, while decimals 2 named total is kept. Positions are 1-based to match JDBC
        // parameter indexes.
        if (param.getDecimals() != 0 && !(param.getDecimals() == 3 && !StringUtils2.equalsIgnoreCase(param.getName(), "RETURN_VALUE")))
        {
          int type = param.getLength();
          String nm = param.getName();
          toReturn.add(new ColumnDescriptor(i + 1, nm, null, null, null,
            nm, param.getDecimals(), type, 2000,
            2000, AbstractTypeDescriptorProvider.defaults.getDefaultScale(type), true,
            false, BaseDatabase.getTypeName(type), null, null));
        }
      }
    }
    return toReturn.size() > 0 ? toReturn.toArray(new ColumnDescriptor[toReturn.size()]) : new ColumnDescriptor[0];
	}


  protected Object convertResult(Object value, int tag) throws Exception
  {
    // Dates are wrapped before formatting so that the value converter receives an DateTimeValue.
    if (value instanceof Date)
      value = new DateTimeValue((Date)value);
    // VARCHAR returns the formatted string. Tag -99 returns the value untouched apart from the
    // date wrapping above. Any other tag formats the value to a string and converts that string to
    // the tag's type.
    if (tag == Types.VARCHAR)
      return valueConverter.formatValue(value);
    else
    {
      if (tag == -99)
        return value;
      String valueString = valueConverter.formatValue(value);
      return valueConverter.convertValue(valueString, tag, 0);
    }
  }

}
