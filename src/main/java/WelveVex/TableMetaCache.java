package WelveVex;

import java.util.Hashtable;

public class TableMetaCache {
	private Hashtable<String, ColumnInfo2> cache = new Hashtable<String, ColumnInfo2>();
	private SessionContext database;
	
	public TableMetaCache(SessionContext db)
	{
		this.database = db;
	}
	
	/**
	 * Builds a lookup key given an object source
	 */
	private String cacheKeyFor(QueryNode2 os)
	{
		// Example: table "Orders", column "Id", schema "dbo" and no catalog give "orders.id@dbo".
		TableReference tableName = os.getSettings();
				
		// Insert the table
		StringBuilder key = new StringBuilder(tableName.getTable()).append(".").append(os.getName2());
		
		String candidate = tableName.getSchema();
		
		// Is the schema set
		if (StringUtils.isEmpty(candidate))
			return key.toString().toLowerCase();
		
		// We have a schema
		key.append("@").append(candidate);
		
		candidate = tableName.getCatalog();
		
		// Is the catalog set?
		if (StringUtils.isEmpty(candidate))
			return key.toString().toLowerCase();
		
		key.append("@").append(candidate);
		return key.toString().toLowerCase();
	}
	
	/**
	 * Builds a look-up key given the specified column
	 * @param info The column
	 * @param catalog The requested catalog
	 * @param schema The requested schema
	 */
	private String qualifiedKey(ColumnInfo2 info, String catalog, String schema)
	{
		// Use the lookup key type
		StringBuilder key = new StringBuilder(info.getTableName()).
				append(".").append(info.getColumnName());
		
		// Is the schema set
		if (StringUtils.isEmpty(schema))
			return key.toString().toLowerCase();
		
		// We have a schema
		key.append("@").append(info.getSchemaName());
		
		// Is the catalog set?
		if (StringUtils.isEmpty(catalog))
			return key.toString().toLowerCase();
		
		// The requested schema and catalog only decide whether a part appears. The names come from
		// the column, so its key matches the requested one only when both agree.
		key.append("@").append(info.getCatalogName());
		return key.toString().toLowerCase();		
	}
		
	/**
	 * Returns the meta-data of the column referenced by the given node,
	 * or null if it has no source or the match is ambiguous
	 * @param obj
	 * @throws Exception
	 */
	public ColumnInfo2 getMetaData(QueryNode2 obj) throws Exception
	{
		// Get the SQL source object
		TableReference tableName = obj.getSettings();
		
		// Fail if is unavailable
		if (tableName == null)
			return null;
		
		// Get the look-up key for the object
		String key = cacheKeyFor(obj);
		// Stays null when nothing matches. A miss is not cached, so each lookup of an unknown
		// column queries the server again. A second match ends the scan with null, leaving later
		// columns uncached.
		ColumnInfo2 found = null;
		
		// Do we have it cached?
		if (this.cache.containsKey(key))
		{
			// Hits include sibling columns cached when any column of the same table was first
			// looked up.
			found = this.cache.get(key);
		}
		else
		{
			if (DebugFlags.enabled)
				DebugFlags.log("[*] Querying meta-data of table '" + tableName.getTable() + "'");
			
			// Populate it with the meta data of the table from the server
			ColumnInfo2[] metaData = database.getColumns(tableName.getCatalog(), tableName.getSchema(), tableName.getTable());
			
			// Cache all of the columns returned, if their column name is
			// equivalent to our expected key, then we've found the one we need
			boolean foundOne = false;
			
			// Cache all of the columns returned
			for (ColumnInfo2 obj2 : metaData)
			{
				// Get the qualified key
				String quKey = qualifiedKey(obj2, tableName.getCatalog(), tableName.getSchema());
				
				// Cache it
				this.cache.put(quKey, obj2);
				
				// Is this the one?
				if (StringUtils.equalsIgnoreCase(quKey, key))
				{
					// Did we find multiple matches?
					if (foundOne)
						return null;
					
					found = obj2;
					foundOne = true;
				}
			}
			
		}
		
		return found;
	}	

	/**
	 * Returns the dimension kind of the column the given field names: the analytic
	 * dimension when the column's meta-data marks it with the "IsDimension" attribute,
	 * or null for any other field or column
	 * @param field The field
	 * @throws Exception
	 */
	public DimensionHolder getDimension(AbstractTaggedValue field) throws Exception
	{
		// Only a named field qualified by its table can be looked up
		if (!(field instanceof NamedNode))
			return null;
		
		NamedNode node = (NamedNode) field;
		TableReference tableName = node.getNamespace();
		if (tableName == null || node.getName() == null)
			return null;
		
		// Looks up by the field's own namespace and name rather than through a query node.
		ColumnInfo2 column = getMetaData(tableName, node.getName());
		// The "IsDimension" attribute is read as a boolean, with false as the default.
		if (column != null && StringUtils2.toBoolean(column.getAttribute("IsDimension"), false))
			return DimensionHolder.analyticDimension;
		
		return null;
	}
	
	/**
	 * Returns the meta-data of the named column of the given table,
	 * or null if it is unknown or the match is ambiguous
	 * @param tableName The table
	 * @param name The column name
	 * @throws Exception
	 */
	private ColumnInfo2 getMetaData(TableReference tableName, String name) throws Exception
	{
		// Same look-up key as cacheKeyFor
		StringBuilder key = new StringBuilder(tableName.getTable()).append(".").append(name);
		// Must build the same key as cacheKeyFor and qualifiedKey, or cached columns are never
		// found.
		if (!StringUtils.isEmpty(tableName.getSchema()))
		{
			key.append("@").append(tableName.getSchema());
			if (!StringUtils.isEmpty(tableName.getCatalog()))
				key.append("@").append(tableName.getCatalog());
		}
		String lookup = key.toString().toLowerCase();
		
		// Do we have it cached?
		if (this.cache.containsKey(lookup))
			return this.cache.get(lookup);
		
		if (DebugFlags.enabled)
			DebugFlags.log("[*] Querying meta-data of table '" + tableName.getTable() + "'");
		
		// Populate it with the meta data of the table from the server
		ColumnInfo2[] metaData = database.getColumns(tableName.getCatalog(), tableName.getSchema(), tableName.getTable());
		// Same caching and ambiguity rules as the query-node overload.
		ColumnInfo2 found = null;
		boolean foundOne = false;
		
		// Cache all of the columns returned
		for (ColumnInfo2 obj2 : metaData)
		{
			String quKey = qualifiedKey(obj2, tableName.getCatalog(), tableName.getSchema());
			this.cache.put(quKey, obj2);
			
			// Is this the one?
			if (StringUtils.equalsIgnoreCase(quKey, lookup))
			{
				// Did we find multiple matches?
				if (foundOne)
					return null;
				
				found = obj2;
				foundOne = true;
			}
		}
		
		return found;
	}
}
