/*
 * Parses delimited text from one result column into in-memory rows, treating the first row as the
 * header. isConnected runs the parse lazily on its first call and then advances one row.
 * decodeValue reads a field of the current row by header name, isReady steps back one row, and
 * setActive rewinds the cursor.
 */
package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads delimited text from a result column and exposes it row by row.
 */
class ResultReader implements StreamControl
{
	private ResultSet2 mSource;
	private int mAttributeOperation;
	private Scope mCommand;	
	private boolean mInitialized;
	private RowCursor mRowCursor;
	
	public ResultReader(ResultSet2 src, int attropp, Scope command)
	{
		mSource = src;
		mAttributeOperation = attropp;
		mCommand = command;
	}

	// StreamControl implementation

	@Override
	public void setActive(boolean active) throws Exception
	{
		// Passing true makes the next isConnected re-read and re-parse the column. Either way, the
		// existing cursor is moved back to before the first row.
		if (active) mInitialized = false;
		if (mRowCursor != null) mRowCursor.reset();
	}
	
	@Override
	public boolean isReady() throws Exception
	{
		if (mRowCursor != null)
		{
			// Moves the position back one row; from the first row this goes to -1 and returns
			// false.
			return mRowCursor.previous(); 
		}
		return false;
	}

	@Override
	public boolean isConnected() throws Exception
	{
		if(!mInitialized) initialize();
		if (mRowCursor != null)
		{
			return mRowCursor.next();
		}
		return false;
	}
	
	@Override
	public String decodeValue(String eventName)
	throws Exception
	{
		if (mRowCursor != null)
		{
			return mRowCursor.getValue(eventName);
		}
		return null;
	}

	@Override
	public ColumnSpec openChannel(NamedNode instruction)
	{
		return mCommand.resolveEntry(instruction);
	}

	@Override
	public boolean acceptRequest(Scope command)
	{
		return mCommand == command;
	}

	private String getDelimiter()
	throws Exception
	{
		String separator = TableFunctionHelper.getRootPathArgument(mCommand);
		// An empty or missing root-path argument defaults the delimiter to a comma.
		if (StringUtil2.isEmpty(separator)) separator = ",";
		return separator;
	}

	// Implementation

	private void initialize()
	throws Exception
	{
		mInitialized = true;
		// The source column index is the one given to the constructor. Null or empty text leaves
		// an empty cursor, so isConnected returns false straight away.
		String csvData = (String)mSource.getObject(mAttributeOperation);
		mRowCursor = new RowCursor();
		// The first row of data defines the attributes.
		if ( !StringUtil2.isEmpty(csvData) )
		{
			// The parser feeds mRowCursor through onText and onDone. The first completed row
			// becomes the header.
			CsvStreamParser rippa = new CsvStreamParser(mRowCursor, getDelimiter(), true);
			rippa.writeString(csvData);
			rippa.close();
		}
	}

	static class RowCursor implements ProgressListener4
	{

		private boolean headerDone = false;
		private Hashtable columnIndexes = new Hashtable();
		private int headerColumnCount = 0;
		private Vector<Vector<String>> rows = new Vector<Vector<String>>();
		private Vector<String> currentRow;
		private int position = -1;

		public RowCursor()
		{
		}

		public int getRowCount()
		{
			return rows.size();
		}

		public boolean next()
		{
			this.position++;
			return this.position < this.getRowCount();
		}

		public boolean previous()
		{
			this.position--;
			return this.position >= 0;
		}

		public void reset()
		{
			this.position = -1;
		}

		public String getValue(String colPath)
		{
			// With position -1 (before the first row) or past the last row, the result is null.
			if ((this.position < 0) || (this.position >= this.getRowCount())) return null;

			Vector<String> row = rows.get(this.position); 
			// The lookup key goes through the same normalizeKey call as the header names, so names
			// that normalize alike will match.
			String columnHeader = StringUtil2.normalizeKey(colPath);

			if (columnIndexes.containsKey(columnHeader))
			{
				int colIndex = (Integer)columnIndexes.get(columnHeader);
				// A row shorter than the header returns null for the missing trailing columns.
				if ((colIndex < 0) || (colIndex >= row.size())) return null;
				return row.get(colIndex);
			}
			return null;
		}

		@Override
		public void onText(String text)
		{
			if (headerDone == false)
			{
				// A duplicate header name overwrites the earlier index with its own position, so
				// the later column wins.
				columnIndexes.put(StringUtil2.normalizeKey(text), headerColumnCount++);
			}
			else
			{
				if (currentRow == null) currentRow = new Vector<String>();
				currentRow.add(text);
			}
		}

		@Override
		public void onDone()
		{
			// The first onDone closes the header. After that, a row with no values is dropped
			// rather than stored.
			headerDone = true;

			if (currentRow != null && currentRow.size() > 0)
			{
				rows.add(currentRow);
			}

			currentRow = null;

		}


	}

}
