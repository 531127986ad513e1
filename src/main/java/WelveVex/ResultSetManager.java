/*
 * Serves an in-memory table store behind the connection interface. Metadata, lifecycle and fetch
 * calls go to an optional delegate; without one they return empty arrays, null, zero or "closed".
 * executeStatement runs parsed SELECT, INSERT, CREATE, DROP and DELETE statements against
 * ColumnRegistry objects held in the inner ResultCache. CREATE adds a registry of column
 * definitions, and INSERT appends one row, creating the registry when absent. DELETE empties a
 * table and DROP evicts it. SELECT filters the stored rows by the WHERE clause and hands them to a
 * row source. A static lock shared by all instances guards storing, dropping, clearing and the
 * SELECT lookup.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class ResultSetManager 
	implements ConnectionFacade
	, MemoryTableStore
{
	public static final String LAST_RESULT_INFO = "LastResultInfo";
	public static final String SUCCESS = "Success";
	public static final String ERROR_STATUS_CODE = "ErrorStatusCode";
	public static final String ERROR_MESSAGE = "ErrorMessage";
	public static final String ERROR_DESCRIPTION = "ErrorDescription";

	/**
	 * stripSuffix recognises these operation suffixes.
	 */
	public static final String INSERT_SUFFIX = "@INSERT";
	public static final String UPDATE_SUFFIX = "@UPDATE";
	public static final String DELETE_SUFFIX = "@DELETE";
	public static final String UPSERT_SUFFIX = "@UPSERT";

	public static final int ERROR_CODE = -100;
	public static final int RESULT_NONE = 0;
	public static final int RESULT_ONE = 1;
	
	/**
	 * The lock is static, so every ResultSetManager shares this one monitor, even though each
	 * manager has its own cache.
	 */
	private static Object lock = new Object();
	
	private CDataConnection connection;
	private ConnectionFacade delegate;
	private ResultCache cache;
	
    /**
     * Holds registries in an ordered list. Lookups first try an exact catalog, schema and table
     * match. If that fails they take the first entry whose table name alone matches, so an
     * unqualified name can reach a registry created with a qualified one.
     */
    class ResultCache
    {
    	private java.util.ArrayList<ColumnRegistry> entries = new java.util.ArrayList<ColumnRegistry>();
    	
    	/*
    	 * Contains a registry for the given table name
    	 */
    	public boolean contains(TableReference table) {
    		if (table == null)
    			return false;
    		// First pass: catalog, schema and table must all match.
    		for (ColumnRegistry entry : entries) {
    			if (sameTable(entry.getConnection(), table))
    				return true;
    		}
    		// Second pass: only the table name is compared. A lookup for t therefore finds a
    		// registry stored as c.s.t, and the earliest-added entry wins when several share that
    		// name.
    		for (ColumnRegistry entry : entries) {
   				if (StringUtils2.equalsText(entry.getConnection().getTable(), table.getTable()))
    				return true;
    		}
    		return false;
    	}
    	
    	/*
    	 * Get the registry for the given table
    	 */
    	public ColumnRegistry find(TableReference table) {
    		if (table == null) {
    			return null;
    		}
    		// find uses the same two passes as contains, so whenever contains is true, find
    		// returns non-null. An exact match is preferred over a name-only one.
    		for (ColumnRegistry entry : entries) {
    			if (sameTable(entry.getConnection(), table))
    				return entry;
    		}
    		for (ColumnRegistry entry : entries) {
   				if (StringUtils2.equalsText(entry.getConnection().getTable(), table.getTable())) {
    				return entry;
    			}
    		}
			return null;
    	}
    	
    	/*
    	 * Add a registry to the collection.
    	 */
    	public void add(ColumnRegistry registration) {
    		entries.add(registration);
    	}

    	/*
    	 * Remove the given registry
    	 */
    	public boolean remove(ColumnRegistry registration) {
    		// List.remove(Object) drops the first registry equal to the argument and reports
    		// whether one was found.
    		return entries.remove(registration);
    	}
    	
    	/*
    	 * Evict the registry for the given table.
    	 */
    	public void evict(TableReference table) {
    		if (table == null) {
    			return;
    		}
    	   	// Uses the same two-pass search as find and removes only the first match. With no
    	   	// match the list is left unchanged.
    	   	int index = -1;
    		for (int i = 0; i < entries.size(); i++) {
    			if (sameTable(entries.get(i).getConnection(), table)) {
    				index =  i;
    				break;
    			}
    		}
    		if (index == -1) {
    			for (int i = 0; i < entries.size(); i++) {
    	   				if (StringUtils2.equalsText(entries.get(i).getConnection().getTable(), table.getTable())) {
    	   					index =  i;
    	   					break;
    	   				}
    	    		}
    		}
    		if (index == -1)
    			return;
    		entries.remove(index);
    	}

    	/*
    	 * Remove all the registries
    	 */
    	public void clear() {
    		entries.clear();
    	}
    	
		/**
		 * All three parts must match. Each comparison goes through StringUtils2.equalsText.
		 */
		private boolean sameTable(TableReference t1, TableReference t2) {
			if (!StringUtils2.equalsText(t1.getCatalog(), t2.getCatalog()))
				return false;
			if (!StringUtils2.equalsText(t1.getSchema(), t2.getSchema()))
				return false;
			if (!StringUtils2.equalsText(t1.getTable(), t2.getTable()))
				return false;
			return true;
		}
    	
    }
    
	/**
	 * The connection must be a CDataConnection, or the cast throws ClassCastException. The cache
	 * starts empty and belongs to this manager alone.
	 */
	public ResultSetManager(ConnectionProperties connection, ConnectionFacade delegate) {
		this.connection = (CDataConnection) connection;
		this.delegate = delegate;
		cache = new ResultCache();
	}
	
    /**
     * Swapping the connection keeps the cached registries.
     */
    public void setConnection(ConnectionProperties connection) {
    	this.connection = (CDataConnection) connection;
    }
    
	/**
	 * With no delegate the facade reports itself closed.
	 */
	@Override
	public boolean isClosed() throws Exception {
		if (delegate != null)
			return delegate.isClosed();
		return true;
	}
	
	@Override
	public void setAutoCommit(boolean flat) throws Exception {
		if (delegate != null) {
			delegate.setAutoCommit(flat);
		}
	}
	
	@Override
	public void flush() throws Exception {
		if (delegate != null) {
			delegate.flush();
		}
	}
	
	@Override
	public void open() throws Exception {
		if (delegate != null) {
			delegate.open();
		}
	}

	@Override
	public void disconnect() throws Exception {
		if (delegate != null) {
			delegate.disconnect();
		}
	}

	@Override
	public int getFetchSize()
		throws Exception
	{
		if (delegate != null) {
			return delegate.getFetchSize();
		}
		return 0;
	}
	
	@Override
	public void setTimeout(int timeout) throws Exception {
		if (delegate != null) {
			delegate.setTimeout(timeout);
		}
	}

	/**
	 * Closing releases nothing, neither the delegate nor the cached tables.
	 */
	@Override
	public void close() throws Exception {
	}

	@Override
	public NameList[] getCatalogs2()
		throws Exception
	{
		if (delegate != null) {
			return delegate.getCatalogs2();
		} else {
			return (new NameList[0]);
		}
	}

	@Override
	public SchemaDescriptor[] getTables2(String qualifier)
		throws Exception
	{
		if (delegate != null) {
			return delegate.getTables2(qualifier);
		} else {
			return (new SchemaDescriptor[0]);
		}
	}

	@Override
	public TableInfo2[] getProcedures2(String catalog, String schema, String identifier, String[] types)
		throws Exception
	{
		if (delegate != null) {
			return delegate.getProcedures2(catalog, schema, identifier, types);
		} else {
			return (new TableInfo2[0]);
		}
	}

	/**
	 * Answered from the in-memory cache, not the delegate. An unknown table gives an empty array
	 * and never creates a registry.
	 */
	@Override
	public ColumnInfo2[] getColumns2(String catalog, String schema, String table)
		throws Exception
	{
		ColumnRegistry res = findEntry(
		  new TableReference(catalog, schema, table), false);
		if (res == null) {
			return new ColumnInfo2[0];
		}
		return res.getColumns();
	}

	@Override
	public PrimaryKeyInfo[] getIndexes3(String catalog, String schema, String table)
		throws Exception
	{
		// Without a delegate this returns null rather than an empty array, so callers must check
		// for null.
		if (delegate != null) {
			return delegate.getIndexes3(catalog, schema, table);
		} else {
			return (null);
		}
	}

	@Override
	public ForeignKeyInfo[] getForeignKeys2(String catalog, String schema, String table, int direction)
		throws Exception
	{
		if (delegate != null) {
			return delegate.getForeignKeys2(catalog, schema, table, direction);
		} else {
			return (null);
		}
	}

	@Override
	public ImmutableCatalogEntry[] getPrimaryKeys2(String catalog, String schema, String table)
		throws Exception
	{
		if (delegate != null) {
			return delegate.getPrimaryKeys2(catalog, schema, table);
		} else {
			return (new ImmutableCatalogEntry[0]);
		}
	}

	@Override
	public LookupSpec[] fetchProcedures(String catalog, String schema, String table)
		throws Exception
	{
		if (delegate != null) {
			return delegate.fetchProcedures(catalog, schema, table);
		} else {
			return (new LookupSpec[0]);
		}
	}

	@Override
	public ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schema, String table)
		throws Exception
	{
		if (delegate != null) {
			return delegate.fetchProcedureParameters(catalog, schema, table);
		} else {
			return (new ProcedureParamInfo[0]);
		}
	}

	@Override
	public CdcReader prepareQuery(Binding query) throws Exception {
		CdcReader cursor = null;
		if (delegate != null) {
			cursor = delegate.prepareQuery(query);
		}
		// When the delegate is missing or returns null, a local PreparedQuery is used instead.
		if (cursor == null) {
			cursor = new PreparedQuery(connection, query);
		}
		return cursor;
	}
	
	@Override
	public ResultMetadata executeQuery(CdcReader cursor) throws Exception {
		if (delegate != null) {
			return delegate.executeQuery(cursor);
		} else {
			return (null);
		}
	}

	/**
	 * SELECT returns its own row result. Every other kind returns a result that carries only a
	 * fetch count: 1 after an INSERT and 0 after CREATE, DROP or DELETE. A statement of any other
	 * kind changes nothing and also reports 0.
	 */
	@Override
	public ResultSet2 executeStatement(CdcReader cursor, ParamList params, int type) throws Exception {
		ParsedStatement stmt = cursor.getMetadata().getStatement();
    	int fetchCount = 0;
		if (stmt.asSelect() != null) {
			return executeSelect(stmt, params);
		} else if (stmt.asInsert() != null) {
			fetchCount = executeParameterized(stmt.asInsert(), params);
		} else if (stmt.asCreate() != null) {
	    	applyCreate(stmt.asCreate());
		} else if (stmt.asDrop() != null) {
			applyDelete(stmt.asDrop());
		} else if (stmt.asDelete() != null) {
			applyUpdate(stmt.asDelete());
		}
		return buildResult(fetchCount);
	}
	
	/**
	 * Transaction calls are no-ops, so store changes apply at once and rollback does not undo
	 * them.
	 */
	@Override
	public void begin() throws Exception {
	}
	
	@Override
	public void commit() throws Exception {
	}
	
	@Override
	public void rollback() throws Exception {
	}
	
	@Override
	public ConnectionFacade getParent3() throws Exception {
		return delegate;
	}
	
	@Override
	public void release(CdcReader creader) throws Exception
	{
	}

    public void clearCache()
    {
    	cache.clear();
    }
	
    /**
     * Returns the table's stored rows as an array, or an empty array when the table is not cached.
     */
    public MetadataTable[] fetchRows(TableReference table)
    	throws Exception
    {
    	ColumnRegistry reg = findEntry(table, false);
    	if (reg != null) {
    		List rows = reg.getScopes();
    		return (MetadataTable[]) rows.toArray(new MetadataTable[rows.size()]);
    	} else {
    		return (new MetadataTable[0]);
    	}
    }
    
    /**
     * Same as the five-argument form with no extra column names.
     */
    public int populateResult(
    	  ColumnRegistry reg
    	, CloneableArrayList<NamedNode> columns
    	, Vector values
    	, int mode)
    	throws Exception
    {
    	return populateResult(reg, columns, null, values, mode);
    }
    
    /**
     * Appends one row to the registry. values must be ordered by the registry's column index map.
     */
    public int populateResult(
        ColumnRegistry reg
    	, CloneableArrayList<NamedNode> columns
      	, ArrayList<String> names
        , Vector values
    	, int mode)
    	throws Exception
    {
    	// If the registry has no index map yet, the columns and names are registered and the map
    	// is built from them. Otherwise, in mode 0, the column definitions are added again before
    	// the row is stored.
    	HashMap  index    = reg.getIndexMap();
    	 
    	// Collect the column names
    	if (index == null) {
			index = collectValues(reg, columns, names);
    	} else if (mode == 0) {
    		// collect the columns, not the values.
    		for (int i = 0, count = columns.size(); i < count; i++) {
    			NamedNode column = columns.get(i);
    			reg.addColumnDef(column);
    		}
    	}
    	
		// The row wraps the shared index map together with the values, so column lookups on the
		// row resolve through that map. The method always reports one row.
		reg.pushScope(new RssItemWrapper(			
			new Appender("", 
				new AttributeRow(
					  false
					, index
					, values
					, null)),
				   true));
		return (1);
    }

    /**
     * Despite the interface name, this never creates anything: it returns the cached registry or
     * null.
     */
    @Override
    public ColumnRegistry create(TableReference table)
    	throws Exception
    {
		return findEntry(table, false);
    }
    
    public ColumnRegistry getResult(TableReference table, boolean reset)
    	throws Exception
    {
    	return findEntry(table, reset);
    }
    
    public boolean removeEntry(ColumnRegistry entry)
    {
    	return cache.remove(entry);
    }
	
	/**
	 * DROP evicts the table's registry. An unknown table is ignored silently.
	 */
	public void applyDelete(DropTableStatement2 drop)
		throws Exception
	{
		TableReference table = drop.getParent();
		synchronized(lock) {
			if (cache.contains(table))
				cache.evict(table);
		}
	}
	
	/**
	 * DELETE clears every stored row of the table. The statement's WHERE clause is not read here.
	 * An unknown table is ignored.
	 */
	public void applyUpdate(DeleteStatement del)
		throws Exception
	{
		TableReference table = del.getParent();
		synchronized(lock) {
	    	if (cache.contains(table)) {
	    		ColumnRegistry reg = cache.find(table);
	    		if (reg != null)
	    			reg.clearScopes();
			}
		}
	}
	
	public void applyCreate(CreateTableStatement stmt)
		throws Exception
	{
		TableReference table = stmt.getParent();
		// The contains check also matches by table name alone, so CREATE TABLE t fails while any
		// cached registry, in any schema, is named t. With IF NOT EXISTS the statement instead
		// does nothing.
		if (cache.contains(table)) {
			if (!stmt.isIfNotExists())
				throw Messages3.createException("ExecuteException", 
					"The table [{0}] already exists.", new Object[] {
					    table.getTable()});
				
			return;
		}
		// Columns are numbered from 0 in declared order. Nullability is passed as the text "true"
		// or "false".
		List columns = new ArrayList();
		int columnIndex = 0;
		Iterator ci = stmt.getColumns().iterator();
		while(ci.hasNext()) {
			ColumnInfo2 column = (ColumnInfo2) ci.next();
			columns.add(ColumnFactory.createColumn(
				null,
				null,
				table.getTable(),
				column.name,
				column.length,
				columnIndex++,
				column.getTypeName(),
				column.primaryKey,
				false,
				column.nullable ? "true" : "false",
				"",
				"",
				column.scale,
				false,
				"false",
				false
			));
		}
		storeEntry(new ColumnRegistry(table, columns));
	}
    
	private static String ensureQuoted(String n) {
		if (!StringUtils2.isNullOrEmpty(n)) {
			n = StringUtils2.quoteName(n);
		}
		return n;
	}
	
    private void storeEntry(ColumnRegistry reg)
        throws Exception
    {
    	synchronized(lock) {
    		cache.add(reg);
    	}
    }
	
    /**
     * Reads the registry's rows and columns under the shared lock. An unknown table gives no rows
     * and no columns. The rows are filtered by the WHERE clause, and the statement is rewritten
     * with column stats keyed by the lowercased identifier before a ResultRowSource is built over
     * the matching rows.
     */
    private ResultSet2 executeSelect(ParsedStatement stmt, ParamList params)
    	throws Exception 
    {
		Query query = stmt.asSelect();
		String catalog = query.getIdentifier();
		List rows = new ArrayList();
		ColumnInfo2[] columns = null;
		synchronized(lock) {
			ColumnRegistry reg = findEntry(query.getParent(), false);
			if (reg != null) {
				rows = reg.getScopes(); 
				columns = reg.getColumns();
			}
		}
		if (columns == null)
			columns = new ColumnInfo2[0];
		
		List items = filterRows(rows, query.getValueNode(), params);
		Hashtable stats = new Hashtable();
		// Stats are keyed by the lowercased table name of the query.
		stats.put(catalog.toLowerCase(), new QueryStats(columns));
		ParsedStatement rewrite = QueryRewriter.rewriteQueryWithTables(stmt, 
			stats, null);
		ResultRowSource rsb = new ResultRowSource(connection, rewrite.asSelect(), 
			items);
		// This is the same object that executeParameterized stores in place of null values, so the
		// row source can recognise those cells.
		rsb.setNullMarker(RsbConnectionBase.syncLock);
		rsb.initialize(stats);
		return new ResultWrapper(rsb);
    }
    
    /**
     * Inserts one row and returns 1. The registry is created when absent. Columns whose expression
     * has a name take bound parameters in order; the others take their literal text. For example,
     * columns (a, b) with values (?, 5) and one parameter give a the parameter's formatted value
     * and b the text 5.
     */
    private int executeParameterized(InsertStatement2 iStmt, ParamList params)
    	throws Exception
    {
    	Object condition = null;
    	ArrayList names = new ArrayList(iStmt.getColumns().size());
	    ColumnRegistry reg = findEntry(iStmt.getParent(), true);
		CloneableArrayList columns = iStmt.getColumns();
		// Columns are registered before the vector is sized, so reg.size() and indexOf cover every
		// inserted column.
		for(int i = 0, count = columns.size(); i < count; i++) {
			NamedNode column = (NamedNode) columns.get(i);
			reg.addColumnDef(column);
		}
    	int valueIndex = 0;	
    	// setSize fills all slots with null. Registry columns missing from this INSERT stay null.
    	Vector values = new Vector(reg.size());
    	values.setSize(reg.size());
    	for(int i = 0, count = columns.size(); i < count; i++) {
    		NamedNode column = (NamedNode) columns.get(i);
    		int index = reg.indexOf(column.getName());
    		String value = null;
    		if (((ValueExpression) column.getExpression()).hasName()) {
    			// Running out of parameters, or a null parameter, throws DatabaseException naming
    			// the parameter.
    			if (valueIndex >= params.size()) {
    				throw new DatabaseException("CDataStatement",
   					   	Messages3.format("Unable to bind the parameter: {0}.",
   					   		new Object[] {
   					   			((ValueExpression) column.getExpression()).getName()
   					   		}));
    			}
    			ColumnValue param = params.get(valueIndex++);
    			if (param == null) {
    				throw new DatabaseException("CDataStatement",
   					   	Messages3.format("Unable to bind the parameter: {0}.",
   					   		new Object[] {
   					   			((ValueExpression) column.getExpression()).getName()
   					   		}));
    			}
    			value = Value.formatValue(param.getValue(), null, 
    				connection.getCodec(), Locale.getDefault());
    		} else {
    			Value tv = column.getLiteral();
    			if (ValueType.NULL == tv.getKind()) {
    				value = null;
    			} else {
    				value = tv.getString((String) null);
    			}
    		}
    		// SQL NULL, whether from a literal or a parameter, is stored as the shared syncLock
    		// object rather than as a Java null.
    		values.set(index, (value == null) ? RsbConnectionBase.syncLock : value);
    	}
    	populateResult(reg, iStmt.getColumns(), values, 0);
    	return (1);
    }
    
    /**
     * An existing registry is returned when found. If not found and createIfNecessary is set, an
     * empty registry with no column list is added and returned; otherwise the result is null.
     */
    private ColumnRegistry findEntry(TableReference tabName, boolean createIfNecessary)
    	throws Exception
    {
    	ColumnRegistry reg = null;
    	if (cache.contains(tabName)) {
			reg = cache.find(tabName);
    	} else if (createIfNecessary) {
    		reg = new ColumnRegistry(tabName, null);
    		cache.add(reg);
		}
	    return reg;
    }
    
    private ResultSet2 buildResult(int fetchCount)
    	throws Exception
    {
    	return new ResultSetBuilder(connection, null)
    		.fetchCount(fetchCount)
    		.getResultSet();
    }
    
	/**
	 * Keeps rows in their stored order. A null WHERE fails every instanceof test in matchesWhere,
	 * which then returns true, so all rows pass.
	 */
	private List<MetadataTable> filterRows(
		 List<MetadataTable> rows
		,AbstractExpression where
		,ParamList params) 
		throws Exception
	{
		List<MetadataTable> filteredItems = new ArrayList<MetadataTable>();
		for (MetadataTable row : rows) {
			if (matchesWhere(row,  where,  params)) {
				filteredItems.add(row);
			}
		}
		return filteredItems;
	}
  
	// Evaluates a condition against a row; And/Or nodes are evaluated recursively.
	private boolean matchesWhere(MetadataTable item, AbstractTaggedValue vnode, ParamList params) 
			throws Exception {
		// A logical node with an operator other than And or Or falls through to the final true.
		if (vnode instanceof LogicalExpression) {
			LogicalExpression lnode = (LogicalExpression) vnode;
			if (lnode.getOperator() == LogicalOperator.And) {
				return matchesWhere(item, lnode.getLeft(), params)
					&& matchesWhere(item, lnode.getRight(), params);
			} else if (lnode.getOperator() == LogicalOperator.Or) {
				return matchesWhere(item, lnode.getLeft(), params)
					|| matchesWhere(item, lnode.getRight(), params);
			}
		} else if (vnode instanceof ComparisonCondition) {
			ComparisonCondition comparison = (ComparisonCondition) vnode;
			// A function call on either side of a comparison is rejected with an exception.
			if (comparison.getLeftOperand() instanceof FunctionExpression
				|| comparison.getRightOperand() instanceof FunctionExpression) {
				throw Messages3.createException("",
					"This query expression is not supported.", new Object[0]);
			}
			
			String valueString = null;
			// A bound parameter with the comparison's parameter name takes priority; otherwise the
			// right operand's literal text is used. Any exception while resolving leaves the value
			// null.
			try 
			{
				ColumnValue p = Converters.findParameter(params, comparison.getParameterName());
				if (p != null) {
					valueString = Value.formatValue(p.getValue(), 
						null, connection.getCodec(), Locale.getDefault());
				} else {
					valueString = (comparison.getRightOperand() == null) ? null : 
						comparison.getRightOperand().getTagValue().getString((String) null);
				}
			} catch(Exception se) {
				valueString = null;
			}
			
			// The column name is unquoted before the row lookup. A column the row lacks reads as
			// null instead of failing.
			String name = StringUtils2.unquote(comparison.getColumnName(), true);
			String targetValue = null;
			try 
			{
				targetValue = item.getRaw(name);
			} catch (DatabaseException e) {
				// ok to not find column.
			}
			// Only the operand values are compared, as case-insensitive text; the comparison's
			// operator is not read here. A null value keeps only rows whose cell is null or
			// absent.
			if (valueString == null) {
				// The receiving column row item does not have the value.
				return (targetValue == null);
			} else {
				return valueString.equalsIgnoreCase(targetValue);
			}
		}
		// Other conditions do not filter the row.
		return true;
	}

	private HashMap collectValues(
		  ColumnRegistry registry
		, CloneableArrayList<NamedNode> columns
		, ArrayList<String> keys)
	{
		for (int i = 0, count = columns.size(); i < count; i++) {
			NamedNode column = columns.get(i);
			registry.addColumnDef(column);
		}
		registry.addColumnNames(keys);
		return registry.getIndexMap();
	}

    /**
     * Removes at most one suffix, checked in INSERT, UPDATE, DELETE, UPSERT order. For example,
     * Orders@INSERT gives Orders, and T@DELETE@INSERT gives T@DELETE.
     */
    public static String stripSuffix(String name) 
    {
        if (name.endsWith(INSERT_SUFFIX)) {
            return name.substring(0, name.length() - INSERT_SUFFIX.length());
        }
        if (name.endsWith(UPDATE_SUFFIX)) {
            return name.substring(0, name.length() - UPDATE_SUFFIX.length());
        }
        if (name.endsWith(DELETE_SUFFIX)) {
            return name.substring(0, name.length() - DELETE_SUFFIX.length());
        }
        if (name.endsWith(UPSERT_SUFFIX)) {
            return name.substring(0, name.length() - UPSERT_SUFFIX.length());
        }
        return name;
    }    
}
