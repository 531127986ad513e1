/*
 * Static helpers for the metadata code. Per-connection values live in the ConnectionStateStore of
 * the RecordStore's "connection" object, each wrapped in a ValueHolder registered under its key.
 * The paging iterator lives under "ITERATOR" in the separate store held as "statestore". Schema
 * rows are written field by field and closed with flush, with column descriptors built from
 * entries a SchemaResolver returns. buildPipeline stacks connection wrappers, and queryRecords
 * turns each row of a SQL result into a MetadataTable of strings.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Static helpers that read and write metadata rows on a RecordStore and keep per-connection state
 * in a ConnectionStateStore under string keys.
 */
public class MetadataHelper {

	/**
	 * Gets a specific value from the store of the RecordStore's connection.
	 * @param parent The RecordStore whose connection holds the value
	 * @param key The key of the requested value
	 * @return The value, or null if none is set
	 * @throws DatabaseException 
	 */
	public static Object getStateValue(RecordStore parent, String key) throws DatabaseException {
		return getStateValue(getConnectionStore(parent), key);
	}

	/**
	 * Returns null both when no handler is registered under key and when the holder's value is
	 * null, so callers can't tell the two apart. A handler of another type under key makes the
	 * cast throw ClassCastException.
	 */
	public static Object getStateValue(ConnectionStateStore connectionStore, String key) throws DatabaseException {
		ValueHolder h = (ValueHolder)connectionStore.getHandler(key);
		if (h != null){
			return h.value;
		}
		return null;
	}

	/**
	 * Sets a specific value in the store of the RecordStore's connection.
	 * @param parent The RecordStore whose connection holds the value
	 * @param key The key of the value
	 * @param value The value
	 * @throws DatabaseException 
	 */
	public static void setStateValue(RecordStore parent, String key, Object value) throws DatabaseException {
		setStateValue(getConnectionStore(parent), key, value);
	}

	/**
	 * An existing holder is updated in place and registered again under the same key, so any code
	 * holding that holder sees the new value. Otherwise a fresh holder is created and registered.
	 */
	public static void setStateValue(ConnectionStateStore connectionStore, String key, Object value) throws DatabaseException {
		ValueHolder h = (ValueHolder)connectionStore.getHandler(key);
		if (h == null){
			h = new ValueHolder();
		}
		h.value = value;
		connectionStore.registerHandler(key, h);
	}

	/**
	 * This store is distinct from the "statestore" object that getStateStore reads: state values
	 * go here, while the paging iterator goes there.
	 */
	public static ConnectionStateStore getConnectionStore(RecordStore parent) throws DatabaseException {
		return ((CDataConnection)parent.getObjectValue("connection")).getConnectionStateStore();
	}

    public static ConnectionStateStore getStateStore(RecordStore parent) throws DatabaseException {
    	return (ConnectionStateStore)parent.getObjectValue("statestore");
    }

	public static String normalizeName(String s) {
		return StringUtils2.normalize(s);
	}

	/**
	 * Marks the current row as a schema row. CatalogName and SchemaName are written only when
	 * non-empty, flags become "true" or "false", and the ordinal becomes its decimal string, so 3
	 * becomes "3". flush comes last so the row is written complete.
	 */
	public static void writeColumnMetadata(RecordStore parent, ColumnInfo2 c) throws DatabaseException {
		MetadataTable current = parent.getCurrent();
		current.setRaw("@isschema", "true");
		if (!StringUtils2.isEmpty(c.getCatalogName())){
			current.setRaw("CatalogName", c.getCatalogName());
		}
		if (!StringUtils2.isEmpty(c.getSchemaName())){
			current.setRaw("SchemaName", c.getSchemaName());
		}
		current.setRaw("TableName", c.getTableName());
		current.setRaw("ColumnName", c.getColumnName());
		current.setRaw("DataTypeName", c.getTypeName());
		current.setRaw("Description", c.getRemarks());
		current.setRaw("IsKey", c.isKey()?"true":"false");
		current.setRaw("IsNullable", c.isNullable()?"true":"false");
		current.setRaw("Ordinal", c.getOrdinal() + "");
		parent.flush();
	}

	/**
	 * Keeps the first occurrence of each element in its original order, so [a, b, a, c] gives [a,
	 * b, c]. Equality is by equals and hashCode, and because Hashtable rejects null keys, a null
	 * element throws NullPointerException.
	 */
	public static <T> ArrayList<T> removeDuplicates(ArrayList<T> schemaList) {
		ArrayList<T> newList = new ArrayList<T>();
		Hashtable<T,Boolean> test = new Hashtable<T,Boolean>();
		for (T top : schemaList) {
			if (!test.containsKey(top)) {
				newList.add(top);
			}
			test.put(top, true);
		}
		return newList;
	}

	/**
	 * Sorts l in place in natural order, then reverses it when reverse is true; the elements must
	 * be mutually Comparable.
	 */
	public static void sortList(List l, boolean reverse) {
		Collections.sort(l);
		if (reverse) {
			Collections.reverse(l);
		}
	}

	/**
	 * target.remove(null) runs before any value is set. The method then copies the flag and, for
	 * every name in source, the values at positions 0 to getIndex(key) minus one into the same
	 * positions of target.
	 */
	public static void copyRecord(MetadataTable source, MetadataTable target) throws DatabaseException {
		target.remove(null);
		target.setFlag(source.isFlag());
		for (String key : source.getNames()) {
			for (int i = 0; i < source.getIndex(key); i++) {
				target.setValueAt(key, source.getValueAt(key, i), i);
			}
		}
	}

	/**
	 * A flagged source has its map and vector copied into new containers, so adding to or removing
	 * from the target's containers leaves the source alone, though the elements are shared. An
	 * unflagged source goes through copyRecord instead.
	 */
	public static void copyRecordDetailed(MetadataTable source, MetadataTable target) throws DatabaseException {
		if (source.isFlag()) {
			target.setFlag(true);
			HashMap map = new HashMap();
			for (Object key : source.getMap().keySet()) {
				map.put(key, source.getMap().get(key));
			}
			Vector vector = new Vector();
			for (Object v : source.getVector()) {
				vector.add(v);
			}
			target.setMap(map);
			target.setVector(vector);
		} else {
			copyRecord(source, target);
		}
	}

	// Wraps the scripted connection in the handler chain; topConnection's class is instantiated around it by reflection.
	public static ConnectionFacade buildPipeline(ConnectionProperties properties, DispatchMode dispatchMode, ConnectionFacade topConnection) throws Exception {
		// The OAuth switch is read from ConnectionFactory.defaultProperties, not from the
		// properties argument.
		boolean useOAuth = !StringUtils2.isEmpty(ConnectionFactory.defaultProperties.getProperty(ConnectorProperty.UseOAuth));
		boolean trackRollback = dispatchMode == DispatchMode.ASYNC;
		// Layers from the inside out are ScriptedConnection, ScriptedDatabaseMetaData,
		// CriteriaRewriter for ASYNC dispatch only, PassthroughQueryHandler, RetryingConnection
		// when OAuth is set, a new instance of topConnection's class, and finally StaticMetadata
		// when it is loaded.
		ScriptedConnection scripted = new ScriptedConnection(properties, null);
		ScriptedDatabaseMetaData metaData = new ScriptedDatabaseMetaData(properties, scripted);
		ConnectionFacade top = metaData;
		if (trackRollback) {
			top = new CriteriaRewriter(properties, metaData);
		}
		PassthroughQueryHandler passthrough = new PassthroughQueryHandler(properties, top);
		top = passthrough;
		if (useOAuth) {
			// Wraps passthrough, which is the current top at this point. properties must implement
			// ConfigSource or the cast throws.
			top = new RetryingConnection((ConfigSource) properties, passthrough);
		}
		if (topConnection != null) {
			// Only topConnection's class is used: a new instance is built through its public
			// constructor taking ConnectionProperties and ConnectionFacade. Reflection failures
			// propagate to the caller.
			top = (ConnectionFacade)(topConnection.getClass().getConstructor(ConnectionProperties.class, ConnectionFacade.class).newInstance(properties, top));
		}
		if (StaticMetadata.loaded) {
			return new StaticMetadata(properties, top);
		}

		return top;
	}

	/**
	 * Runs query with an empty parameter list and stores each column's value as its toString text,
	 * with null stored as an empty string. Any failure, including a parse error, is rethrown
	 * wrapped in EngineException2.
	 */
	public static MetadataTable[] queryRecords(String query, CDataConnection conn) throws EngineException2 {
		try {
			ParsedStatement statement = ParsedStatement.parse(query);
			ResultSet2 resultSet = conn.getExecutionContext().executeStatement(new PreparedQuery(conn, new Binding(statement, 1)), new ParamList(), 0);
			try {
				ArrayList<MetadataTable> records = new ArrayList<MetadataTable>();
				while (resultSet.next()) {
					MetadataTable record = RowFactory.create();
					for (ColumnInfo2 column : resultSet.getColumns()) {
						Object value = resultSet.getObject(column.getOrdinal());
						record.setRaw(column.getColumnName(), value == null?"":value.toString());
					}
					records.add(record);
				}
				return records.toArray(new MetadataTable[0]);
			} finally {
				// Closing in finally releases the result set even when reading a row throws.
				resultSet.close();
			}
		} catch (Exception e) {
			throw new EngineException2(e);
		}
	}

	/**
	 * Keys are lower-cased column names; a NULL-kind value is stored as null and any other value
	 * as its string. For an update statement, obj lower-cased is mapped to id last, so it
	 * overrides a column of the same name: obj "Id" with id "42" leaves "id" mapped to "42".
	 */
	public static HashMap[] buildRowMap(ParsedStatement statement, String obj, String id) {
		HashMap map = new HashMap();
		for (NamedNode column : statement.getNode().getAttributes()) {
			String name = column.getName().toLowerCase();
			if (column.getParent().getTagValue().getKind() == ValueType.NULL) {
				map.put(name, null);
			} else {
				map.put(name, column.getParent().getTagValue().getString(""));
			}
		}
		if (statement.getNode() instanceof UpdateStatement2) {
			map.put(obj.toLowerCase(), id);
		}
		return new HashMap[]{map};
	}

	/**
	 * The array is sized by getRowCount, and the source is advanced with hasMore once before each
	 * row is read.
	 */
	public static HashMap[] readRowMaps(ExternalDataSource source, ColumnMapping options) throws DatabaseException {
		HashMap[] rowMaps = new HashMap[source.getRowCount()];
		ColumnInfo2[] columns = options.columns;
		String[] columnNames = options.columnNames;
		for (int i = 0; i < rowMaps.length; i++) {
			source.hasMore();
			rowMaps[i] = new HashMap();
			int x = 0;
			// columnNames and options.columns are paired by position. The source column is found
			// by columnNames[x], but the key is the lower-cased name of columns[x], so both arrays
			// need the same order.
			for (String columnName : columnNames) {
				int index = source.findColumn(columnName);
				String rawName = columns[x].getColumnName();
				// A column that moveTo can't reach gets no key in the map. A reached value passes
				// through defaultIfEmpty with null as its default.
				if (source.moveTo(index)) {
					rowMaps[i].put(rawName.toLowerCase(), StringUtils2.defaultIfEmpty(source.getString(index), null));
				}
				x++;
			}
		}
		return rowMaps;
	}

	/**
	 * Reformats value only when it contains a space, dot, slash, colon or hyphen, so text such as
	 * "12345" is returned untouched. A parsed value whose hour, minute, second and millisecond are
	 * all zero uses DateStringFormat when that is set. Any other value, or a midnight value
	 * without DateStringFormat, uses DateTimeStringFormat when set. Parse or format failures are
	 * swallowed and leave value as given.
	 */
	public static String formatDateString(MetadataTable rinfo, String value) throws DatabaseException {
		String dateFormat = rinfo.getRaw("DateStringFormat");
		String dateTimeFormat = rinfo.getRaw("DateTimeStringFormat");
		if (value.contains(" ") || value.contains(".") || value.contains("/") || value.contains(":") || value.contains("-")) {
			try {
				DateTimeValue dateTo = DateTimeValue.threadDefault().parse2(value);
				if (dateTo.getHour() == 0 && dateTo.getMinute() == 0 && dateTo.getSecond() == 0 && dateTo.getMillisecond() == 0 && !StringUtils2.isEmpty(dateFormat)) {
					value = dateTo.format(dateFormat);
				} else {
					if (!StringUtils2.isEmpty(dateTimeFormat)) {
						value = dateTo.format(dateTimeFormat);
					}
				}
			} catch (Exception ex) {
			}
		}
		return value;
	}

    /**
     * Needs a public no-argument constructor. Any reflection failure, including an exception
     * thrown by the constructor, becomes a DatabaseException with code "500".
     */
    public static Object instantiateClass(Class c) throws DatabaseException {
    	try {
	        return c.getConstructor().newInstance();
    	} catch (Exception e) {
    		throw new DatabaseException("500", StringUtils2.toMessage(e));
    	}
    }

	/**
	 * Matches exact classes only, so a subclass instance doesn't count; every element must be
	 * non-null.
	 */
	public static boolean hasInstanceOf(Object[] arr, Class c) {
        for (int i = 0 ; i < arr.length; i++) {
        	if (arr[i].getClass().equals(c)) {
        		return true;
        	}
        }
        return false;
	}

    /**
     * The first call creates the iterator with findNode, registers it under "ITERATOR" and reads
     * the first page. Later calls reuse that iterator, ignore node, and read the next page.
     */
    public static void fetchPage(RecordStore parent, MetadataTable rinfo, Visitable2 node) throws DatabaseException {
    	ConnectionStateStore lstate = getStateStore(parent);
		ResourceHolder stateIterator = (ResourceHolder)lstate.getHandler("ITERATOR");
    	if (stateIterator != null) {
    		advancePage(parent, rinfo);
    		return;
    	}
    	stateIterator = new ResourceHolder();
    	stateIterator.resource = parent.findNode(node, rinfo);
    	// The fetch size is five pages: a PageSize of "200" gives 1000, and a missing or
    	// unparseable PageSize gives 5000.
    	stateIterator.resource.setFetchSize(StringUtils2.parseIntOrDefault(rinfo.getRaw("PageSize"), 1000) * 5);
    	lstate.registerHandler("ITERATOR", stateIterator);
    	advancePage(parent, rinfo);
    }

	public static boolean hasIterator(RecordStore parent) throws DatabaseException {
    	return getStateStore(parent).getHandler("ITERATOR") != null;
    }

    private static void advancePage(RecordStore parent, MetadataTable rinfo) throws DatabaseException {
    	ResourceHolder stateIterator = (ResourceHolder)getStateStore(parent).getHandler("ITERATOR");
    	int intIndex = 0;
    	// The count is checked before advance, so once a page is full no extra row is consumed and
    	// lost. PageSize is re-read on each pass.
    	while(intIndex < StringUtils2.parseIntOrDefault(rinfo.getRaw("PageSize"), 1000) && stateIterator.resource.advance()) {
    		stateIterator.resource.addRow(parent);
    		intIndex++;
    	}
    }

	/**
	 * Leaves the list empty when schema is empty or resolution fails.
	 */
	public static ArrayList<ColumnDescriptor> getColumnDescriptors(String resourcePath, String schema, CDataConnection conn) throws DatabaseException {
    	ArrayList<ColumnDescriptor> schemaList = new ArrayList<ColumnDescriptor>();
    	collectColumns(resourcePath, schema, schemaList, conn);
		return schemaList;
	}

	public static void collectColumns(String resourcePath, String schema, ArrayList<ColumnDescriptor> schemaList, CDataConnection conn) throws DatabaseException {
		parseColumns(resourcePath, schema, schemaList, conn, false);
	}

	public static ArrayList<ColumnDescriptor.Builder> getColumnBuilders(String resourcePath, String schema, CDataConnection conn) throws DatabaseException {
    	ArrayList<ColumnDescriptor.Builder> schemaList = new ArrayList<ColumnDescriptor.Builder>();
    	collectColumnBuilders(resourcePath, schema, schemaList, conn);
		return schemaList;
	}

	public static void collectColumnBuilders(String resourcePath, String schema, ArrayList<ColumnDescriptor.Builder> schemaList, CDataConnection conn) throws DatabaseException {
		parseColumns(resourcePath, schema, schemaList, conn, true);
	}

	public static void writeTableList(List<TableInfo2> tables, RecordStore parent) throws DatabaseException {
		for (TableInfo2 table : tables) {
			writeTableInfo(table, parent);
		}
	}

	/**
	 * Catalog and schema fall back to the connection's own when empty, and TableType defaults to
	 * "TABLE". Each table property is written after the fixed fields, and flush ends the row.
	 */
	public static void writeTableInfo(TableInfo2 info, RecordStore parent) throws DatabaseException {
		CDataConnection conn = (CDataConnection)parent.getObjectValue("connection");
		parent.writeString("BaseCatalogName", StringUtils2.defaultIfEmpty(info.getCatalogName(), conn.getCatalog()));
		parent.writeString("BaseSchemaName", StringUtils2.defaultIfEmpty(info.getSchemaName(), conn.getSchema()));
		parent.writeString("TableName", info.getTableName());
		parent.writeString("Description", info.getRemarks());
		parent.writeString("TableType", StringUtils2.defaultIfEmpty(info.getTableType(), "TABLE"));
		for (Enumeration<String> keys = info.getProperties().keys(); keys.hasMoreElements(); ) {
			String key = keys.nextElement();
			parent.writeString(key, info.getProperties().get(key));
		}
		parent.flush();
	}

	public static void writeColumnList(List<ColumnDescriptor> columns, RecordStore parent) throws DatabaseException {
		for (ColumnDescriptor column : columns) {
			writeColumnInfo(column, parent);
		}
	}

	/**
	 * Booleans are written as "true" or "false". ColumnSize is written only when non-negative, so
	 * the -1 default from parseColumns leaves it out. Extras follow the fixed fields.
	 */
	public static void writeColumnInfo(ColumnDescriptor column, RecordStore parent) throws DatabaseException {
		CDataConnection conn = (CDataConnection)parent.getObjectValue("connection");
		parent.writeString("TableName", column.getTableName());
		parent.writeString("BaseCatalogName", StringUtils2.defaultIfEmpty(column.getCatalogName(), conn.getCatalog()));
		parent.writeString("BaseSchemaName", StringUtils2.defaultIfEmpty(column.getSchemaName(), conn.getSchema()));
		parent.writeString("IsKey", column.isKey() + "");
		parent.writeString("IsReadOnly", column.isReadOnly() + "");
		parent.writeString("IsRequired", column.isRequired() + "");
		parent.writeString("IsHidden", column.isHidden() + "");
		parent.writeString("ColumnName", column.getColumnName());
		parent.writeString("DataTypeName", column.getDataTypeName());
		parent.writeString("IsPseudoColumn", column.isPseudoColumn() + "");
		parent.writeString("other:internalname", column.getInternalName());
		parent.writeString("other:filterable", column.isFilterable() + "");
		parent.writeString("other:filtername", column.getFilterName());
		parent.writeString("other:aggregate", column.getAggregate());
		parent.writeString("Description", column.getDescription());
		parent.writeString("Values", column.getValues());
		parent.writeString("default", column.getDefaultValue());
		parent.writeString("References", column.getReferences());
		parent.writeString("NumericPrecision", column.getNumericPrecision());
		parent.writeString("NumericScale", column.getNumericScale());
		if (column.getColumnSize() > -1) {
			parent.writeString("ColumnSize", column.getColumnSize() + "");
		}

		for (Enumeration<String> keys = column.getExtras().keys(); keys.hasMoreElements(); ) {
			String key = keys.nextElement();
			parent.writeString(key, column.getExtras().get(key));
		}
		parent.flush();
	}

	/**
	 * Adds one entry per item whose info:type is "data" or "input" in any case, and skips items
	 * with no type. Any exception is swallowed, so entries added before the failure stay in the
	 * list.
	 */
	private static void parseColumns(String resourcePath, String schema, List schemaList, CDataConnection conn, boolean builders) throws DatabaseException {
		if (!StringUtils2.isEmpty(schema)) {
			try {
				SchemaResolver lschema = new SchemaResolver(conn, null);
				DnsSettings rs = lschema.findObject(schema);
				for(MetadataTable rinfo : lschema.getObjectInfo(rs)) {
					String type = rinfo.getRaw("info:type");
					if (type == null || !type.equalsIgnoreCase("data") && !type.equalsIgnoreCase("input"))
						continue;
					// Missing attributes get defaults: data type "string", booleans false, column
					// size -1 and empty text elsewhere. Catalog and schema come from the
					// connection.
					ColumnDescriptor.Builder cd = new ColumnDescriptor.Builder()
						.setName(rinfo.getRaw("info:name"))
						.setTableName(resourcePath)
						.setSchema(conn.getSchema())
						.setCatalog(conn.getCatalog())
						.setKey(StringUtils2.parseBooleanOrDefault(rinfo.getRaw("info:iskey"), false))
						.setDataType(StringUtils2.defaultIfEmpty(rinfo.getRaw("info:datatype"), "string"))
						.setDescription(StringUtils2.defaultIfEmpty(rinfo.getRaw("info:description"), ""))
						.setFilterable(StringUtils2.parseBooleanOrDefault(rinfo.getRaw("info:filterable"), false))
						.setInternalName(StringUtils2.defaultIfEmpty(rinfo.getRaw("other:internalname"), ""))
						.setFilterName(StringUtils2.defaultIfEmpty(rinfo.getRaw("other:filtername"), ""))
						.setAggregate(StringUtils2.defaultIfEmpty(rinfo.getRaw("other:aggregate"), ""))
						.setColumnSize(StringUtils2.parseIntOrDefault(rinfo.getRaw("info:columnsize"), -1))
						.setReadOnly(StringUtils2.parseBooleanOrDefault(rinfo.getRaw("info:isreadonly"), false))
						.setRequired(StringUtils2.parseBooleanOrDefault(rinfo.getRaw("info:required"), false))
						.setReferences(StringUtils2.defaultIfEmpty(rinfo.getRaw("info:references"), ""))
						.setValues(StringUtils2.defaultIfEmpty(rinfo.getRaw("info:values"), ""))
						.setDefaultValue(StringUtils2.defaultIfEmpty(rinfo.getRaw("info:default"), ""))
						.setPrecision(StringUtils2.defaultIfEmpty(rinfo.getRaw("info:precision"), ""))
						.setScale(StringUtils2.defaultIfEmpty(rinfo.getRaw("info:scale"), ""));
					StringBuilder sb = new StringBuilder();
					// Repeated info:value entries replace info:values. For example, "a" and "b"
					// build "a,b," and the trailing comma is cut to give "a,b".
					int index = rinfo.getIndex("info:value");
					for(int i = 0; i < index; i++) {
						sb.append(rinfo.getValueAt("info:value", i)).append(",");
					}
					if (sb.length() > 0) {
						cd.setValues(sb.substring(0, sb.length() - 1));
					}
					for (String key : rinfo.getChildren("other:*")) {
						cd.setExtra(key, rinfo.getRaw(key));
					}
					// builders decides whether builders or built descriptors are added, so
					// schemaList must hold the matching type.
					if (builders) {
						schemaList.add(cd);
					} else {
						schemaList.add(cd.build());
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * execute clears the value while the holder itself stays registered under its key.
	 */
	public static class ValueHolder implements Task {
	    public Object value;

	    @Override
	    public void execute() throws Exception {
	    	value = null;
	    }
	}

}
