package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of the current command and its result for one connection; reset clears it
 * between commands.
 */
public class ExecutionResult {

	private DriverConnection session;
	private TableReference statement;
	private TableReference request;
	private ParsedStatement parsedSql;
	private ResultSet2 dialectOptions;
	private List<MetadataTable> rows;
	private int rowCount;
	private String message;

	public ExecutionResult(DriverConnection session) {
		this.session = session;
		// -1 means no row count has been recorded yet; reset sets it back to -1.
		this.rowCount = -1;
	}

	public String getCatalog() {
		return (this.statement == null) ? null : this.statement.getCatalog();
	}

	public String getSchema() {
		return (this.statement == null) ? null : this.statement.getSchema();
	}

	public String getTable() {
		return (this.statement == null) ? null : this.statement.getTable();
	}

	public TableReference getStatement() {
		return this.statement;
	}

	public TableReference getRequest() {
		return this.request;
	}

	public ParsedStatement getParsedSql() {
		return this.parsedSql;
	}

	public String getMessage() {
		return this.message;
	}

	public List<MetadataTable> getRows() {
		return this.rows;
	}
	

	/**
	 * It returns specifing records same with LastResultInfo result set.
		 * @return specifing records
		 */
		public List<MetadataTable> fetchLastResultInfo() throws Exception {
			// Rows already stored are returned directly; otherwise they are read from the
			// LastResultInfo bulk table, and null is returned when that table does not exist.
			if (this.rows != null) {
				return this.rows;
			} else {
				BulkRowsManager m = this.session.getBulkRowsManager();
				if (m.tableExists("LastResultInfo")) {
					MetadataTable[] rows1 = m.fetchRows("LastResultInfo");
					List<MetadataTable> dataRows = new ArrayList<MetadataTable>();
					for (MetadataTable row: rows1) { 
						dataRows.add(row);
					}
					return dataRows;
				}
				return null;
			}
		}

	public int getRowCount() {
		return this.rowCount;
	}

	/**
	 * It is searching records of LastResultInfo result set. It could to get only appropriate specifing records.
	 *
	 * @param tableName
	 * @return specifing records
	 */
	
	public List<MetadataTable> lastResultsFor(String tableName) {
		List<MetadataTable> dataRows = this.rows;
		// Returns an empty list unless the table name matches the recorded result table
		// (case-insensitive) and rows exist.
		if (StringUtils2.isEmpty(tableName) || (dataRows == null) ||  (!(dataRows.size() > 0)) || 
		(!StringUtils2.equalsIgnoreCase(tableName, this.getTable()))) {
			return new ArrayList<MetadataTable>();
		}
		int logLevel = this.session.getLogLevel();
		String logFile = this.session.getLogFile();
		// At log level 5 or higher with a log file set, the last row's name/value pairs are
		// logged. Read errors are ignored so logging never stops the result from being returned.
		if ((logLevel >= 5) && (!StringUtils2.isEmpty(logFile))) {
			try {
				String dbg = "";
				MetadataTable lastRow = dataRows.get(dataRows.size() - 1);
				String[] names = lastRow.getNames();
				for (int i = 0; i < names.length; i++) {
					if (dbg.length() > 0) {
						dbg = dbg + " ; ";
					}
					dbg = dbg + names[i] + " : " + lastRow.getValueAt(names[i], 0);
				}
				session.logEvent("[LastResults] " + dbg + "\r\n", 5, "SQL ", "ResSet");
			} catch (DatabaseException e) {
				// Just try
			}
		}
		return dataRows;
	}

	/**
	 * It capture an executing sql.
	 *
	 * @param request : Statement to be executed
	 * @param parsedSql
	 * @param dialectOptions
	 */
	// record the command we are currently executing
	
	public void setRequest(TableReference request, ParsedStatement parsedSql, ResultSet2 dialectOptions) {
		this.request = request;
		this.parsedSql = parsedSql;
		this.dialectOptions = dialectOptions;
	}

	/**
	 * It saves metadata from connective server as local.
	 *
	 * @param statement
	 * @param message
	 * @param rows
	 * @param rowCount
	 */
	public void setResult(TableReference statement, String message, List<MetadataTable> rows, int rowCount) {
		this.statement = statement;
		this.message = message;
		this.rows = rows;
		this.rowCount = rowCount;
	}

	public void reset() {
		// Close errors are swallowed so reset always finishes clearing the fields.
		if (this.dialectOptions != null) {
			try {
				this.dialectOptions.close();
			} catch (Exception x) {
			}
		}
		// The statement is not cleared, so getCatalog, getSchema and getTable still report the
		// previous result after a reset.
		this.request = null;
		this.parsedSql = null;
		this.dialectOptions = null;
		this.rows = null;
		this.rowCount = -1;
		this.message = null;
	}
}
