/*
 * Presents a paged query as a result cursor. A PagedQuery runs the query, and a BufferedPages
 * buffer hands back one ResultPage per hasNext call, which build then returns. Metadata, name and
 * error calls go straight to the PagedQuery. The buffer is also stored in the record store under
 * the key QueryPageBuffer.
 */
package WelveVex;

import java.util.Hashtable;
import java.util.List;

class QueryPageBuffer2 implements ResultCursor3
{

	private boolean m_bFirstNext;
	private PageBufferBase m_oBuffer;
	private PagedQuery m_oQueryProcessor;
	private int m_iTimeoutMS;
	private ResultPage m_oResultSet;
	private CDataConnection m_oProperties;
	private DataMetadata m_oSession;
	private long m_lStartTime;
	private long m_lRowsProcessed;
	public final String bufferName = "QueryPageBuffer";

	public QueryPageBuffer2(
		BaseMetaData connFac, 
		CDataConnection properties, 
		RecordStore ctx, 
		Hashtable params, 
		CdcReader connData, 
		DataMetadata session, 
		Object target, 
		int statementType) throws DatabaseException
	{
		int maxPages;
		String timeoutString;
		int timeoutSeconds;
		m_oProperties = properties;
		m_oQueryProcessor = new PagedQuery(connFac, properties, ctx, 
			params, connData, session, target, statementType);
		// PageBufferMaxPages defaults to 15 pages when it is unset.
		maxPages = properties.getInt(ConnectorProperty.PageBufferMaxPages, 15);
		m_oBuffer = new BufferedPages(maxPages, properties);
		m_bFirstNext = true;
		m_oQueryProcessor.suppressProgress();
		m_oSession = session;
		m_lStartTime = System.currentTimeMillis();
		if (! StringUtil2.isEmpty(timeoutString = properties.getProperty("Timeout")))
		{
			// Timeout is read in seconds. A value of 30 gives 30000 ms, while 0, a negative number
			// or an unparsable value gives -1. Without the property the field stays 0.
			timeoutSeconds = StringUtil2.parseInt(timeoutString, -1);
			m_iTimeoutMS = timeoutSeconds * 1000;
			if (m_iTimeoutMS <= 0)
			{
				m_iTimeoutMS = -1;
			}
		}
		ctx.putObject("QueryPageBuffer", m_oBuffer);
	}

	public ResultPage build() throws DatabaseException
	{
		return m_oResultSet;
	}

	@Override
	public void open() throws Exception
	{
		// Logs the execution with the rows counted so far, then opens the query and closes the
		// buffer.
		Converters.logExecution(m_oProperties, 
			m_oSession.getPayload(), 0, m_lRowsProcessed, m_lStartTime);
		m_oQueryProcessor.open();
		m_oBuffer.close();
	}

	@Override
	public boolean hasNext() throws Exception
	{
		long startTime;
		int rows;
		String name;
		// The first call always asks the buffer for a page, even before the query reports any
		// rows.
		if (m_bFirstNext || m_oQueryProcessor.hasNext())
		{
			m_bFirstNext = false;
			startTime = System.currentTimeMillis();
			m_oQueryProcessor.getTables();
			m_oResultSet = m_oBuffer.nextPage(m_iTimeoutMS);
			if (m_oResultSet != null)
			{
				name = getName();
				// The page width is the figure added to the running row total and logged for the
				// page.
				rows = m_oResultSet.getWidth();
				m_lRowsProcessed += (long) rows;
				logPage(name, rows, startTime);
			}
			return m_oResultSet != null;
		}
		return false;
	}

	@Override
	public String getName() throws Exception
	{
		return m_oQueryProcessor.getName();
	}

	@Override
	public List<MetadataTable> getTables() throws Exception
	{
		return m_oQueryProcessor.getTables();
	}

	@Override
	public List<MetadataTable> getViews() throws Exception
	{
		return m_oQueryProcessor.getViews();
	}

	@Override
	public ColumnInfoList getMetaData() throws Exception
	{
		return m_oQueryProcessor.getMetaData();
	}

	@Override
	public Exception getError()
	{
		return m_oQueryProcessor.getError();
	}

	private void logPage(String queryName, int pageSize, long startTime)
	{
		CryptoUtils.logPageRead(m_oProperties, queryName, pageSize, startTime);
	}

}
