/*
 * Builds the rows of a two-column NAME/VALUE metadata table that describes what a connection
 * supports. fetchColumns reads the connection's properties, and buildInfoRows turns each
 * capability flag or property into one row through makeRow. If the query's condition is a single
 * comparison with a resolvable value, filterRows then narrows the list. Some rows come from
 * isSupported checks on capability names, others from typed property reads with defaults. Three
 * helpers with identical logic normalize the function lists and fall back to built-in defaults
 * when a property is empty.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The SYS_SQLINFO built-in metadata table.
 *
 * Information about the data source and driver's abilities and capabilities.
 */
class SysSqlInfoTable extends PropertyListBase {
	/**
	 * These are the slots that initColumns fills and makeRow writes into, so they must stay
	 * consistent with both methods.
	 */
	public static final int NAME_COLUMN_INDEX = 0;
	public static final int VALUE_COLUMN_INDEX = 1;

    /**
     * This array runs parallel to AGGREGATE_DISPLAY_NAMES. Index i here is the capability name
     * checked, and index i there is the text written. Both arrays must keep the same order and
     * length.
     */
    public static final String[] AGGREGATE_NAMES = new String[] { "avg", "count", "max", "min", "sum",
            "distinct", "countdistinct" };

    public static final String[] AGGREGATE_DISPLAY_NAMES = new String[] { "AVG", "COUNT", "MAX", "MIN", "SUM",
            "DISTINCT", "COUNTDISTINCT" };

    public SysSqlInfoTable() throws Exception {
        super("sys_sqlinfo");
    }

    @Override
    public void initColumns() throws Exception {
		// columnOffset counts the two fixed columns set below. Because columnDefs is empty, the
		// columns array has exactly 2 slots.
		columnOffset = 2;

		columnDefs = new TypeInfo2[] {
		};

		columns = new ColumnInfo2[columnOffset + columnDefs.length];

        columns[NAME_COLUMN_INDEX] = createVarchar(NAME_COLUMN_INDEX, "NAME", 255);
        columns[VALUE_COLUMN_INDEX] = createVarchar(VALUE_COLUMN_INDEX, "VALUE", 2000);
        
        super.initColumns();
    }

	@Override
	public List<MetadataTable> fetchColumns(ConnectionFacade conn, Query query, ParamList params) throws Exception {
        // Assumes the connection is a ConnectionAdapter whose state is a CDataConnection; any
        // other connection fails here with a ClassCastException.
        CDataConnection connProps = (((ConnectionAdapter)conn).getState());        

        // Every row is built before any filter is applied, so a filter can only remove rows from
        // this list.
        List<MetadataTable> results = buildInfoRows(connProps);

        // detect optional name filter

        AbstractExpression expr = query.getCondition();

        // Only a single comparison, with a bound parameter or a literal, is applied here; any other condition,
        // including compound ones, returns every row unfiltered.
        if (expr instanceof ComparisonCondition) {
            ComparisonCondition comp = (ComparisonCondition)expr;        

            // When no value can be resolved for the compared column, filterValue is null and the
            // full row list is returned unfiltered.
            String filterValue = resolveValue(query, comp.getColumnName(), params);
            if (comp.getOperator() != null && filterValue != null) {
                try {
                    // EQUAL is passed as "=", and any other operator is passed by its enum name.
                    // filterRows matches only "=" and LIKE, so any other operator yields an empty
                    // list.
                    return filterRows(comp.getColumnName(), comp.getOperator() == CompareOperator.EQUAL ? "=" : comp.getOperator().name(), filterValue, results);
                } catch (Exception e) {
                    // Any failure while filtering is rethrown as a DatabaseException, carrying the
                    // message from ErrorCodeException.messageOf and the original cause.
                    throw new DatabaseException("", ErrorCodeException.messageOf(e), e);
                }
            }
        }
       
        return results;
    }

    private List<MetadataTable> buildInfoRows(CDataConnection props) throws DatabaseException {
		List<MetadataTable> rows = new ArrayList<MetadataTable>();

        // The single "aggs" capability stands for all aggregates and reports the full fixed list
        // without checking each one.
        if (props.isSupported("aggs")) {
                rows.add(makeRow("AGGREGATE_FUNCTIONS", "AVG, COUNT, MAX, MIN, SUM, DISTINCT, COUNTDISTINCT"));
        }
        else {
            // Only the individually supported aggregates are listed, in array order and separated
            // by ", ". For example, if only count and sum are supported the value is "COUNT, SUM".
            // If none are supported the value is an empty string.
            StringBuilder buf = new StringBuilder();

            for (int i = 0; i < AGGREGATE_NAMES.length; ++i) {
                if (props.isSupported(AGGREGATE_NAMES[i])) {
                    if (buf.length() > 0) {
                        buf.append(", ");
                    }

                    buf.append(AGGREGATE_DISPLAY_NAMES[i]);
                }
            }

            rows.add(makeRow("AGGREGATE_FUNCTIONS", buf.toString()));
        }

        rows.add(makeRow("COUNT", props.isSupported("count") ? "YES" : "NO"));

        // The value is either the text CREATE_TABLE or NO, not YES.
        rows.add(makeRow("CREATE_TABLE", props.isSupported("create") ? "CREATE_TABLE" : "NO"));

        // If the properties are unset, the quote characters default to "[" and "]".
        rows.add(makeRow("IDENTIFIER_QUOTE_OPEN_CHAR", props.getString(ConnectorProperty.IdentifierOpenQuote, "[")));
        rows.add(makeRow("IDENTIFIER_QUOTE_CLOSE_CHAR", props.getString(ConnectorProperty.IdentifierCloseQuote, "]")));

        StringBuilder buf = new StringBuilder();
        // A null operator list produces an empty SUPPORTED_OPERATORS value rather than failing.
        if (getSupportedOperators() != null) {
            for (String oper : getSupportedOperators()) {
                if (buf.length() > 0) {
                    buf.append(", ");
                }

                buf.append(oper);
            }
        }

        rows.add(makeRow("SUPPORTED_OPERATORS", buf.toString()));

        // Group by:

        String groupBy = "NO";

        // Without "groupby" the value stays NO, whatever the other flags say. For example, with
        // groupby and groupbycollate set but not groupbynorelation, the value is "EQUALS_SELECT,
        // SQL_GB_COLLATE".
        if (props.isSupported("groupby")) {
            if (props.isSupported("groupbynorelation")) {
                groupBy = "NO_RELATION";
            }
            else {
                groupBy = "EQUALS_SELECT";
            }

            if (props.isSupported("groupbycollate")) {
                groupBy = groupBy + ", SQL_GB_COLLATE";
            }
        }

        rows.add(makeRow("GROUP_BY", groupBy));
        
        String capablities = "";
        // "joins" is checked first, so when both flags are set the LEFT, RIGHT, FULL, INNER list
        // is reported. OUTER_JOINS is YES if either flag is set.
        if (props.isSupported("joins")) {
            capablities = "LEFT, RIGHT, FULL, INNER";
        } else if (props.isSupported("joinsfull")) {
            capablities = "NESTED, LEFT, RIGHT, INNER, NOT_ORDERED, ALL_COMPARISON_OPS";
        }
        rows.add(makeRow("OJ_CAPABILITIES", (props.isSupported("joins") || props.isSupported("joinsfull")) ? capablities : "NO"));

        rows.add(makeRow("OUTER_JOINS", (props.isSupported("joins") || props.isSupported("joinsfull")) ? "YES" : "NO"));

        String subqueries = "";
        // "subqueriesfull" takes precedence over "subqueries". An empty result becomes NO below.
        if (props.isSupported("subqueriesfull")) {
            subqueries = "COMPARISON, EXISTS, IN, CORRELATED_SUBQUERIES, QUANTIFIED";
        } else if (props.isSupported("subqueries")) {
            subqueries = "COMPARISON, EXISTS, IN";
        }
        rows.add(makeRow("SUBQUERIES", StringUtils2.isNullOrEmpty(subqueries) ? "NO" : subqueries));

        rows.add(makeRow("STRING_FUNCTIONS", stringFunctionList(props.getPropertyValue(ConnectorProperty.StringFunctions))));

        rows.add(makeRow("NUMERIC_FUNCTIONS", numericFunctionList(props.getPropertyValue(ConnectorProperty.NumericFunctions))));

        rows.add(makeRow("TIMEDATE_FUNCTIONS", timeDateFunctionList(props.getPropertyValue(ConnectorProperty.TimeDateFunctions))));
        
        // The default here is null, so a row is still added, with a null VALUE, when the property
        // is unset.
        rows.add(makeRow("REPLICATION_SKIP_TABLES", props.getString(ConnectorProperty.ReplicationSkipTables, (String)null)));

        rows.add(makeRow("REPLICATION_TIMECHECK_COLUMNS", props.getString(ConnectorProperty.ReplicationTimeCheckColumns, (String)null)));

        rows.add(makeRow("IDENTIFIER_PATTERN", props.getString(ConnectorProperty.IdentifierPattern, (String)null)));

        rows.add(makeRow("SUPPORT_TRANSACTION", props.getBoolean(ConnectorProperty.SupportTransaction, false) ? "YES" : "NO"));

        // A DIALECT row is added only when the dialect option is set and is not a SqlDialect
        // object, so the number of rows can vary by one.
        Object dialect = props.getOption(ConnectorProperty.Dialect);
        if (dialect != null && !(dialect instanceof SqlDialect))
            rows.add(makeRow("DIALECT", (String) dialect));

        rows.add(makeRow("KEY_PROPERTIES", props.getString(ConnectorProperty.KeyProperties, (String)null)));

        rows.add(makeRow("SUPPORTS_MULTIPLE_SCHEMAS", props.getBoolean(ConnectorProperty.SupportsMultipleSchemas, false) ? "YES" : "NO"));

        rows.add(makeRow("SUPPORTS_MULTIPLE_CATALOGS", props.getBoolean(ConnectorProperty.SupportsMultipleCatalogs, false) ? "YES" : "NO"));

        // The row name is the upper-cased key, DATASYNCVERSION, while the value is looked up with
        // the original mixed-case key.
        rows.add(makeRow("DataSyncVersion".toUpperCase(), DriverConstants.getDriverInfo("DataSyncVersion")));

        rows.add(makeRow("DataSyncCategory".toUpperCase(), DriverConstants.getDriverInfo("DataSyncCategory")));

        // This row reports lowercase true or false, unlike the YES/NO rows around it.
        rows.add(makeRow("SUPPORTSENHANCEDSQL", hasEnhancedSqlConnection(props) ? "true" : "false"));

        // The value is YES if any one of the three bulk capabilities is supported.
        rows.add(makeRow("SUPPORTS_BATCH_OPERATIONS",(props.isSupported("bulkinsert") || props.isSupported("bulkupdate") || props.isSupported("bulkdelete")) ? "YES":"NO"));

        rows.add(makeRow("SQL_CAP",getSqlCap()));

        rows.add(makeRow("PREFERRED_CACHE_OPTIONS",(String)props.get(ConnectorProperty.PreferredCacheOptions)));

        rows.add(makeRow("ENABLE_EF_ADVANCED_QUERY",props.getBoolean(ConnectorProperty.EnableEFAdvancedQuery,false)?"YES":"NO"));

        rows.add(makeRow("PSEUDO_COLUMNS", props.getString(ConnectorProperty.PseudoColumns, (String)null)));

        rows.add(makeRow("MERGE_ALWAYS", props.getBoolean(ConnectorProperty.MergeAlways, false) ? "true" : "false"));

        rows.add(makeRow("REPLICATION_MIN_DATE_QUERY", props.getString(ConnectorProperty.ReplicationMinDateQuery, (String)null)));

        rows.add(makeRow("REPLICATION_MIN_FUNCTION", props.getString(ConnectorProperty.ReplicationMinFunction, (String)null)));

        rows.add(makeRow("REPLICATION_START_DATE", props.getString(ConnectorProperty.ReplicationStartDate, (String)null)));

        rows.add(makeRow("REPLICATION_MAX_DATE_QUERY", props.getString(ConnectorProperty.ReplicationMaxDateQuery, (String)null)));

        rows.add(makeRow("REPLICATION_MAX_FUNCTION", props.getString(ConnectorProperty.ReplicationMaxFunction, (String)null)));

        rows.add(makeRow("IGNORE_INTERVALS_ON_INITIAL_REPLICATE", props.getString(ConnectorProperty.IgnoreIntervalsOnInitialReplicate, (String)null)));

        rows.add(makeRow("CHECKCACHE_USE_PARENTID", props.getBoolean(ConnectorProperty.CheckCacheUseParentId, false) ? "true" : "false"));

        {
            // The list is joined with "," and no space, so {a, b} gives "a,b". It becomes an empty
            // string, not null, when the option is unset.
            String[] list = props.getStringArrayOption(ConnectorProperty.CreateSchemaProcedures, (String[])null);

            rows.add(makeRow("CREATE_SCHEMA_PROCEDURES", (list != null) ? StringUtils2.join(",", list) : ""));
        }

        rows.add(makeRow("ALLOW_MULTIPLE_SCHEMAS", props.getBoolean(ConnectorProperty.AllowMultipleSchemas, false) ? "YES" : "NO"));

        // Return a table with 1 row for each of the props

        return rows;
    }

	/**
	 * Each row's value is read under the compared column's name, and rows with a null value there
	 * never match. LIKE turns the filter into a pattern through toLikePattern and matches it
	 * ignoring case. "=" is equality ignoring case. Any other operator matches nothing.
	 */
	private static List<MetadataTable> filterRows(String filterName, String filterOp, String filterValue, List<MetadataTable> rows) throws DatabaseException {
        List<MetadataTable> filtered = new ArrayList<MetadataTable>();

        for (MetadataTable row : rows) {
            String val = row.getValue(filterName);

            boolean match = false;

            if (val != null) {
                if (filterOp.equalsIgnoreCase("LIKE")) {
                    match = WildcardMatcher3.matchIgnoreCase(val, StringUtils2.toLikePattern(filterValue));
                }
                else if (filterOp.equals("=")) {
                    match = val.equalsIgnoreCase(filterValue);
                }

                if (match) {
                    filtered.add(row);
                }
            }
        }

        return filtered;
    }

    private MetadataTable makeRow(String name, String value) {
        // setSize fills the Vector with nulls up to the column count. Without it, set at index 0
        // or 1 would throw, because Vector.set requires an index below the current size.
        Vector values = new Vector(columns.length);
        values.setSize(columns.length);

        values.set(NAME_COLUMN_INDEX, name);
        values.set(VALUE_COLUMN_INDEX, value);

        return new RssItemWrapper(new Appender("", new AttributeRow(false, columnIndex, values, null)), true);
    }

    private static String[] getSupportedOperators() {
        return DriverConstants.getComparisonOperators();
    }

    //Pass in the values from the properties, and check it.
    //If the string is empty return this.
    private static String stringFunctionList(String functions){
        // Each comma-separated entry is trimmed and upper-cased, then the entries are joined with
        // "," and no space. For example, " left , concat" becomes "LEFT,CONCAT". Null or empty
        // input returns the default list instead.
        if(!StringUtils2.isNullOrEmpty(functions)){
            //split by comma
            StringBuilder buf = new StringBuilder();
            String[] values = StringUtils2.split(functions, ',');

            for(String funct:values){
                funct = funct.trim();
                if(buf.length()>0){
                    buf.append(",");
                }
                buf.append(funct.toUpperCase());
            }

            return buf.toString();
        }else{
            return "ASCII,CHAR,CONCAT,LEFT,LTRIM,REPLACE,RIGHT,RTRIM,SOUNDEX,SPACE,SUBSTRING";
        }
    }

    /**
     * Uses the same steps as stringFunctionList; only the default list differs, here numeric
     * functions.
     */
    private static String numericFunctionList(String functions){
        if(!StringUtils2.isNullOrEmpty(functions)){
            //split by comma
            StringBuilder buf = new StringBuilder();
            String[] values = StringUtils2.split(functions, ',');

            for(String funct:values){
                funct = funct.trim();
                if(buf.length()>0){
                    buf.append(",");
                }
                buf.append(funct.toUpperCase());
            }

            return buf.toString();
        }else{
            return "ABS,ACOS,ASIN,ATAN,CEILING,COS,COT,DEGREES,EXP,FLOOR,LOG,LOG10,PI,POWER,RADIANS,RAND,ROUND,SIGN,SIN,SQRT,TAN";
        }
    }

    /**
     * Uses the same steps as stringFunctionList, with the date and time functions as the default.
     */
    private static String timeDateFunctionList(String functions){
        if(!StringUtils2.isNullOrEmpty(functions)){
            //split by comma
            StringBuilder buf = new StringBuilder();
            String[] values = StringUtils2.split(functions, ',');

            for(String funct:values){
                funct = funct.trim();
                if(buf.length()>0){
                    buf.append(",");
                }
                buf.append(funct.toUpperCase());
            }

            return buf.toString();
        }else{
            return "CURRENT_DATE,CURRENT_TIMESTAMP,MONTH,YEAR";
        }
    }

    // walks the chain of connections and reports whether any of them is an ExecModel, the engine that runs what the source cannot (enhanced SQL)
    private static boolean hasEnhancedSqlConnection(CDataConnection props) {
        // The walk does not stop at the first match. It ends only at a null parent or an
        // exception, and the flag records whether any link matched.
        boolean foundEnhancedSql = false;
        ConnectionFacade conn = props.getConnection();
        while (conn != null) {
            if (conn instanceof ExecModel)
                foundEnhancedSql = true;
            try {
                // An exception from getNext ends the walk, so links beyond that connection are
                // not checked.
                conn = conn.getParent3();
            } catch (Exception e) {
                break;
            }
        }
        return foundEnhancedSql;
    }

    /**
     * The text comes directly from DriverConstants. No property of the connection affects it.
     */
    private static String getSqlCap() {
        return DriverConstants.getSupportedFeatures();
    }

}
