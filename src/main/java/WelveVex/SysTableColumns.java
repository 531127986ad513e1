/*
 * Produces the rows of the sys_tablecolumns metadata table, one row per column of the matched
 * tables. initColumns lays out 21 fixed columns and appends customised definitions from the
 * connector property. fetchColumns reads catalog, schema, table and column criteria plus three
 * boolean options from the query, asks the provider connection for column metadata, filters it,
 * and fills one row vector per column. It fills the row through the index constants, which must
 * match the slots initColumns assigns.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

class SysTableColumns extends PropertyListBase
{
	/**
	 * Each constant equals the slot number initColumns gives that column.
	 */
	public static final int CATALOG_NAME = 0;
	public static final int SCHEMA_NAME = 1;
	public static final int TABLE_NAME = 2;
	public static final int COLUMN_NAME = 3;
	public static final int DATA_TYPE = 4;
	public static final int DATA_TYPE_NAME = 5;
	public static final int LENGTH = 6;
	public static final int DISPLAY_SIZE = 7;
	public static final int NUMERIC_SCALE = 8;
	public static final int IS_NULLABLE = 9;
	public static final int DESCRIPTION = 10;
	public static final int ORDINAL = 11;
	public static final int IS_AUTO_INCREMENT = 12;
	public static final int IS_GENERATED_COLUMN = 13;
	public static final int IS_READ_ONLY = 14;
	public static final int IS_KEY = 15;
	public static final int NUMERIC_PRECISION = 16;
	public static final int IS_HIDDEN = 17;
	public static final int IS_ARRAY = 18;
	public static final int IS_PSEUDO_COLUMN = 19;
	public static final int IS_ODBC_TYPE_CODE = 20;

	/**
	 * Constructor
	 *
	 * @throws Exception error
	 **/
	public SysTableColumns() throws Exception
	{
		super("sys_tablecolumns");
	}

	@Override
	public void initColumns() throws Exception
	{
		// Slots 0 to 20 are fixed; customised definitions follow them, so the array length is 21
		// plus their count.
		columnOffset = 21;
		columnDefs = parseColumnDefs(ConnectorProperty.CustomizedSysTableColumns);

		columns = new ColumnInfo2[columnOffset + columnDefs.length];

		columns[0] = createVarchar(0, "CatalogName", 255);
		columns[1] = createVarchar(1, "SchemaName", 255);
		columns[2] = createVarchar(2, "TableName", 512);
		columns[3] = createVarchar(3, "ColumnName", 512);
		columns[4] = createInteger(4, "DataType");
		columns[5] = createVarchar(5, "DataTypeName", 32);
		columns[6] = createInteger(6, "Length");
		columns[7] = createInteger(7, "DisplaySize");
		columns[8] = createInteger(8, "NumericScale");
		columns[9] = createBoolean(9, "IsNullable");
		columns[10] = createVarchar(10, "Description", 1024);
		columns[11] = createInteger(11, "Ordinal");
		columns[12] = createBoolean(12, "IsAutoIncrement");
		columns[13] = createBoolean(13, "IsGeneratedColumn");
		columns[14] = createBoolean(14, "IsReadOnly");
		columns[15] = createBoolean(15, "IsKey");
		columns[16] = createInteger(16, "NumericPrecision");
		// IsHidden and IsArray are created with their slot numbers 17 and 18.
		columns[17] = createBoolean(17, "IsHidden");
		columns[18] = createBoolean(18, "IsArray");
		// IsPseudoColumn and, with IsKey, IsOdbcTypeCode are also read by fetchColumns as input
		// options.
		columns[19] = createBooleanColumn(19, "IsPseudoColumn", true);
		columns[20] = createBooleanColumn(20, "IsOdbcTypeCode", true);

		// Called last, after columns and columnDefs are set.
		super.initColumns();
	}

	@Override
	public List<MetadataTable> fetchColumns(ConnectionFacade conn, Query token, ParamList params) throws Exception
	{
		// The facade must be a ConnectionAdapter wrapping a ProviderConnection; any other type
		// fails the cast.
		ProviderConnection cconn = (ProviderConnection)((ConnectionAdapter)conn).getInstance();
		String catalog = resolveValue(token, "CatalogName", params);
		String schema = resolveValue(token, "SchemaName", params);
		String table = resolveValue(token, "TableName", params);
		Resolution col = resolveReference(token, "ColumnName", params);

		// Criteria on IsPseudoColumn, IsKey and IsOdbcTypeCode act as switches, defaulting to
		// false.
		boolean optionE = StringUtils2.toBooleanOrDefault(resolveValue(token, "IsPseudoColumn", params), false);
		boolean optionF = StringUtils2.toBooleanOrDefault(resolveValue(token, "IsKey", params), false);
		boolean optionG = StringUtils2.toBooleanOrDefault(resolveValue(token, "IsOdbcTypeCode", params), false);

		ColumnLookupOptions options = new ColumnLookupOptions();
		options.expandSchemas = true;
		options.includeSystem = false;
		options.includeHidden = true;
		options.literal = true;

		if (cconn.getBooleanProperty( "ShowAPICallColumn",false))
			options.showApiColumns = true;

		// Defaults to true; when false, ordinals are counted here per table instead of taken from
		// the metadata.
		boolean naturalOrdinal = cconn.getBooleanProperty("NaturalColumnOrdinal",true);

		ColumnInfo2[] metaColumns = null;
		try
		{
			metaColumns = cconn.queryColumns(catalog, schema, table, options);
		}
		catch (Exception ex)
		{
			// Errors that isReportable rejects are swallowed, and the query then yields an empty
			// list.
			if (isReportable(conn, ex))
				throw ex;
		}
		
		
		if (metaColumns == null)
			return new ArrayList<>();
		
        List pseudoColumns = ColumnFactory.getPseudoColumns(cconn.getStoredProperty("PseudoColumns"), table);

		Hashtable tokens = null;
		if (!naturalOrdinal)
			tokens = new Hashtable<>();
		List values = new ArrayList<>();
		AbstractTypeDescriptorProvider typeDescriptorProvider = cconn.getTypeDescriptorProvider();
		for (int i = 0; i < metaColumns.length; i++)
		{
			ColumnInfo2 metaColumn = metaColumns[i];
			boolean isPseudoColumn = StringUtils2.toBooleanOrDefault(metaColumn.getProperty("IsPseudoColumn"), false);
			// With IsPseudoColumn true only pseudo columns are kept; otherwise a pseudo column is
			// kept only when the PseudoColumns property lists it for this table, and ordinary
			// columns pass.
			if (optionE ? !isPseudoColumn : isPseudoColumn && !ColumnFactory.containsName(pseudoColumns, metaColumn.getColumnName()))
			{
				continue;
			}
			// True for key columns and for columns with no default value; it gates the IsKey
			// filter below and feeds computeMaxLength for the display size.
			boolean useEscaping = metaColumn.isKey() || !StringUtils2.hasLength(metaColumn.getDefaultValue());
			if (optionF && !useEscaping)
			{
				continue;
			}
			// A column name criterion is turned into a LIKE pattern and matched; otherwise a value
			// is compared for case-insensitive equality; with neither, every column passes.
			if (col.name != null)
			{
				if (!StringUtils2.matchesPattern(metaColumn.getColumnName(), StringUtils2.toLikePattern(col.name), true))
				{
					continue;
				}
			}
			else if (col.value != null)
			{
				if (!StringUtils2.equalsIgnoreCase(col.value, metaColumn.getColumnName()))
				{
					continue;
				}
			}

			int dataType = metaColumn.getDataType();
			String dataTypeName = metaColumn.getTypeName();
			int colSize = metaColumn.getColumnSize();
			int digits = metaColumn.getDecimalDigits();
			boolean isArray = StringUtils2.toBooleanOrDefault(metaColumn.getProperty("IsArray"), false);

			// setSize pads with nulls, so slots skipped below stay null.
			Vector row = new Vector<>(columns.length);
			row.setSize(columns.length);
			row.set(CATALOG_NAME, metaColumn.getCatalog());
			row.set(SCHEMA_NAME, metaColumn.getSchema());
			row.set(TABLE_NAME, metaColumn.getTable());
			row.set(COLUMN_NAME, metaColumn.getColumnName());
			// With IsOdbcTypeCode true the type code goes through mapSqlType first; every value is
			// stored as a string.
			row.set(DATA_TYPE, ((!optionG) ? dataType : mapSqlType(dataType)) + "");
			row.set(DATA_TYPE_NAME, dataTypeName);
			// A value of -1 leaves Length, DisplaySize and NumericScale null.
			if (colSize > -1)
			{
				row.set(LENGTH, colSize + "");
				row.set(DISPLAY_SIZE, typeDescriptorProvider.computeMaxLength(dataType, colSize, useEscaping) + "");
			}
			if (digits > -1)
				row.set(NUMERIC_SCALE, digits + "");
			row.set(IS_NULLABLE, metaColumn.isNullable() + "");
			row.set(DESCRIPTION, metaColumn.getRemarks());
			int ordinal;
			if (naturalOrdinal)
			{
				ordinal = metaColumn.getOrdinal();
			}
			else
			{
				// Counts columns per catalog, schema and table key in metadata order, starting at
				// 0, so the third column of a table gets 2; each table keeps its own counter.
				String key = MetadataCache4.buildKey(
				metaColumn.getCatalog(),metaColumn.getSchema(),metaColumn.getTable());
				if (tokens.containsKey(key))
					ordinal = ((Integer)tokens.get(key)).intValue() + 1;
				else
					ordinal = 0;
				tokens.put(key,ordinal);
			}
			row.set(ORDINAL, ordinal + "");
			row.set(IS_AUTO_INCREMENT, metaColumn.isAutoIncrement() + "");
			row.set(IS_GENERATED_COLUMN, metaColumn.isGenerated() + "");
			row.set(IS_READ_ONLY, metaColumn.isReadOnly() + "");
			row.set(IS_KEY, metaColumn.isKey() + "");
			if (metaColumn.getPrecision() > -1)
				row.set(NUMERIC_PRECISION, metaColumn.getPrecision() + "");
			row.set(IS_HIDDEN, metaColumn.isHidden() + "");
			row.set(IS_ARRAY, ((!isArray) ? "false" : "true"));
			row.set(IS_PSEUDO_COLUMN, ((!isPseudoColumn) ? "false" : "true"));
			fillRow(row, metaColumn);
			// Rows are wrapped AttributeRow in Appender in RssItemWrapper and returned in metadata
			// order.
			values.add(
			new RssItemWrapper(new Appender("",new AttributeRow(false, columnIndex, row, null)),true));
		}
		return values;
	}
}
