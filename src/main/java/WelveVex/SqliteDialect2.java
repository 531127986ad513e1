/*
 * Describes SQLite to the generic database layer: its JDBC driver class, type names, bracket
 * quoting and feature flags, and how Boolean, date and time values are converted on their way to
 * JDBC. renderQuery builds SQL through a QueryBuilder made from this dialect's type map. Before
 * the final write it checks and rewrites an auto-increment column of CREATE TABLE. It also runs
 * ParamTypeFixer, which turns unnamed Boolean parameter values into integers through mapType and
 * convertObject. DATEPART calls in a select list are turned into strftime calls only when the
 * optimizing path is asked for.
 */
package WelveVex;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;

class SqliteDialect2 extends DatabaseDialect {
	/**
	 * One DefaultDialect shared by every instance; getMetaDataFactory returns it.
	 */
	private static final SqlDialect typeMap = new DefaultDialect();


    public static final String DRIVER_CLASS_NAME = "org.sqlite.JDBC";
    
    /**
     * Timestamps go out as text with a 'T' between date and time and with milliseconds; times go
     * out as, e.g., 10:15:30.250.
     */
    SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    
    public SqliteDialect2() {
        
    }
    
    @Override
    public String getDefaultDriverClassName() {
        return DRIVER_CLASS_NAME;
    }

    /**
     * Get the class responsible for converting data type names 
     * @return a mapping class instance
     */
    @Override
    public SqlDialect getMetaDataFactory() {
        return typeMap;
    }
    
    /**
     * Some data types require special handling when the data is being sent from JDBC
     * 
     * @param dataType
     * @return
     */
    @Override
    public int mapType(int dataType) {
        switch (dataType) {
            case Types.BOOLEAN:
                // we will force converting a Boolean type into an int 
                return Types.INTEGER;
            default:
                return dataType;
        }
    }
    
    @Override
    public Object convertObject(Object val, int sqlType) throws SQLException {
        // Null passes through before any type check.
        if (val == null) {
            return null;
        }
        // A Timestamp sent as DATE is also written with its time part, using the datetime pattern.
        if ((sqlType == Types.TIMESTAMP || sqlType == Types.DATE) && val instanceof Timestamp) {
            return this.datetimeFormat.format(val);
        }
        if (sqlType == Types.TIME && val instanceof Time) {
            return this.timeFormat.format(val);
        }
        if (sqlType == Types.BOOLEAN && val instanceof Boolean) {
            // A Boolean becomes 1 or 0 and is then passed to the base conversion with the BOOLEAN
            // type unchanged.
            val = ((boolean) val) ? 1 : 0;
        }
        return super.convertObject(val, sqlType);
    }
    
    @Override
    public String getTypeName() {
       return "datetime";
    }
    
    @Override
    public String getLabel() {
       return "date"; 
    }
    
    @Override
    public String getCatalogName() {
        return "datetime";
    }

    @Override
    public String getDoubleTypeName() {
        return "double";
    }
    
    @Override
    public boolean supportsSchemas() {
        return false;
    }
    
    @Override
    public String getDecimalTypeName(int precision, int scale) {
        return "decimal";
    }

    @Override
    protected int getMaxScale() {
        return 31;
    }
    
    @Override 
    public String getLongTypeName() {
        return "bigint";
    }
    
    @Override 
    public String getIntegerTypeName() {
        return "integer";
    }

    @Override
    public String getByteTypeName() {
        return "tinyint";
    }
    
    @Override
    public String getTinyIntTypeName() {
        return "tinyint";
    }
    
    @Override
    public String getTextTypeName() {
        return "TEXT"; 
    }
    
    @Override
    public String getVarcharTypeName(boolean includeLen, int len) {
        // The length is always written, even when includeLen is false, e.g. len 50 gives
        // nvarchar(50).
        return "nvarchar("+len+")";
    }
    
    @Override
    public String getQuoteFormat() {
        // Used as a String.format pattern by quote, so the name abc gives [abc].
        return "[%s]"; 
    }
    
    @Override
    protected DatabaseDialect getSharedDialect() {
        // Returns a new instance on every call.
        return new SqliteDialect2();
    }
    
    @Override
    public boolean supportsLimit() {
        return true;
    }
    
    @Override
    public boolean supportsOffset() {
        return false;
    }
    
    @Override
    public boolean supportsDecimal() {
        return true;
    }
    
    @Override
    public boolean supportsCatalogs() {
        return false;
    }
    
    @Override
    public boolean supportsTransactions() {
        return true;
    }
    
    /**
     * CREATE TABLE in sqlite will need modifications.
     * 
     * An auto-increment column must be the single INTEGER primary key; it is
     *  rewritten as "PRIMARY KEY AUTOINCREMENT" with the integer type.
     */
    protected String buildCreateTable(ParsedStatement requestStatement, boolean optimizeQuery) throws Exception {
        // The builder comes from this dialect's type map rather than the registry, and takes this
        // dialect's settings as its options.
        QueryBuilder generator = QueryBuilder.createFor(getMetaDataFactory());
        generator.setOptions(getSettings());
       
        // The node is visited here, before any auto-increment or parameter rewriting, and visited
        // again after them further down.
        generator.visitNode(requestStatement.getNode());
        // translate date functions to match sqlite, if needed
        CloneableArrayList<NamedNode> translatedSelect = null;
        // Only with optimizeQuery is a SELECT's column list copied with DATEPART calls replaced;
        // renderQuery passes false, so it never takes this path.
        if (optimizeQuery) {
            if (requestStatement.asSelect() != null) {
                translatedSelect = new CloneableArrayList<>();
                for (NamedNode col: requestStatement.asSelect().getColumns()) {
                    if (col instanceof FunctionExpression) {
                        translatedSelect.add(this.rewriteDatePart((FunctionExpression)col));
                    } else {
                        translatedSelect.add(col);
                    }
                }
            }  
        }
        // Auto-increment columns are those with a non-empty extraClause. Each must be a primary
        // key, only one may exist, and its type must be INTEGER or INT in any letter case;
        // otherwise an error is thrown.
        if (requestStatement.asCreate() != null) {
            ColumnInfo2 autoColumn = null;
            int primaryKeyCount = 0;
            for (ColumnInfo2 col2: (CloneableArrayList<ColumnInfo2>) requestStatement.asCreate().getColumns()) {
                if ((col2.extraClause != null) && (col2.extraClause.length() > 0)) {
                    if (!col2.primaryKey) {
                        throw ErrorCodes.createException(406);
                    }
                    if (autoColumn != null) {
                        throw ErrorCodes.createException(407);
                    }
                    String typeName = col2.dataType;
                    if ((!typeName.equalsIgnoreCase("INTEGER")) && (!typeName.equalsIgnoreCase("INT"))) {
                        throw ErrorCodes.createException(408);
                    }
                    autoColumn = col2;
                }
                if (col2.primaryKey) {
                    primaryKeyCount++;
                }
            }
            // For example, id INT marked as primary key with a non-empty extra clause, next to a
            // plain name column, ends as id integer PRIMARY KEY AUTOINCREMENT. A second
            // primary-key column makes it throw instead.
            if (null != autoColumn) {
                if (primaryKeyCount > 1) {
                    throw ErrorCodes.createException(409);
                }
                // The primary-key flag is cleared because the new clause already declares the key.
                autoColumn.primaryKey = false;
                autoColumn.extraClause = "PRIMARY KEY AUTOINCREMENT";
                // this is the one type of column we are giving a new type.
                autoColumn.dataType = this.getIntegerTypeName();
            }
        }
        // The return value is not kept, so the fixer's changes reach the text only through the
        // statement it rewrites before the second visit.
        new ParamTypeFixer(this).rewriteQuery(requestStatement);
        generator.visitNode(requestStatement.getNode());
        
        if (translatedSelect != null) {
            // The translated columns go to the builder after the statement, and only on the
            // optimizeQuery path.
            generator.visitNames(translatedSelect);
        }

        return generator.build();
    }

    @Override
    public String renderQuery(ParsedStatement parsedSql) throws Exception {
        return buildCreateTable(parsedSql, false);
    }
    
    private FunctionExpression rewriteDatePart(FunctionExpression func) {
        // The name is compared upper-cased, so datepart and DatePart match as well.
        if (func.getName().toUpperCase().equals("DATEPART")) {
            return this.toStrftimeCall(func);
        }
        return func;
    }
    
    private FunctionExpression toStrftimeCall(FunctionExpression func) {
        // A call with anything other than exactly two arguments is left as it is.
        if (func.getArgs().size() != 2) {
            return func;
        }
        // The part name is the first argument's text, lower-cased, e.g. DATEPART(yyyy, d) has
        // token yyyy and becomes strftime('%Y', d), keeping the original alias.
        String token = func.getArgs().get(0).toString().toLowerCase();
        AbstractTaggedValue expr = func.getArgs().get(1);
        String format = "";
        if (token.equals("year") || token.equals("yy") || token.equals("yyyy")) {
            format = "%Y";
        }
        else if (token.equals("month") || token.equals("mm") || token.equals("m")) {
            format = "%m";
        }
        else if (token.equals("day") || token.equals("dd") || token.equals("d")) {
            format = "%d";
        }
        else if (token.equals("hour") || token.equals("hh")) {
            format = "%H";
        }
        else if (token.equals("minute") || token.equals("mi") || token.equals("n")) {
            format = "%M";
        }
        else if (token.equals("second") || token.equals("ss") || token.equals("s")) {
            format = "%S";
        }
        else if (token.equals("week") || token.equals("wk") || token.equals("ww")) {
            format = "%W";
        }
        else if (token.equals("weekday") || token.equals("dw")) {
            // Return value in the range 0 to 6. Sunday is 0.
            format = "%w";
        }
        if (format.equals("")) {
            // no matching date part: leave the call unchanged
            return func;
        }
        CloneableArrayList<AbstractTaggedValue> args = new CloneableArrayList<AbstractTaggedValue>();
        // the first argument is a format string
        args.add(new ValueExpression(ValueType.STRING, format));
        args.add(expr);
        return new FunctionExpression("strftime", func.getAlias(), args);
    }
    
    
    @Override
    public String renameTableSql(String oldName, String newName) throws Exception {
        return renameTableUnquoted(oldName, newName);
    }
    

    /**
     * Names go in exactly as given, without quoting, e.g. a and b give ALTER TABLE a RENAME TO b.
     */
    static String renameTableUnquoted(String oldName, String newName) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ");
        sb.append(oldName);
        sb.append(" RENAME TO ");
        sb.append(newName);
        return sb.toString();
    }

    
	/// <summary>
	/// We override the base class here because we want to make sure we handle brackets in the name (or other odd characters).
	/// Note that the standard way to handle the name is by doubling the quotes.
	/// </summary>
	
    @Override
	public String quote(String name) {
		// A name with no brackets, or an empty one, is wrapped in the bracket format; null gives
		// [null] through String.format. A name containing [ or ] is put in double quotes, with
		// each inner double quote doubled, e.g. a]b gives "a]b".
		if ((StringUtils2.isEmpty(name)) ||
			((name.indexOf('[') == -1) && (name.indexOf(']') == -1))) {
			return String.format(this.getQuoteFormat(), name);
		} else {   
			return '"' + StringUtils2.replace(name, "\"", "\"\"") + '"';
		}
	}

	// rewrites boolean parameter values into integer values
	class ParamTypeFixer extends RewritingVisitor
	{
		private SqliteDialect2 dialect;
		public ParamTypeFixer(SqliteDialect2 parent) {
			this.dialect = parent;
		}
		
		@Override 
		protected AbstractTaggedValue  rewriteValue (AbstractTaggedValue param) throws Exception {
			if (param instanceof ValueExpression) 
			{
				ValueExpression pv2 = (ValueExpression) param;
				// Only constructed values without a name are considered; all others go to the base
				// rewrite unchanged.
				if (pv2.isConstructed() && (!pv2.hasName())) {
					// special handling for parameter values 
					Object targetVal = null;
					Value pv = pv2.getTagValue();
					int sqlType = Converters.convertType(pv.getSqlType());
					int mappedType = dialect.mapType(sqlType);
					// Applies only when the parameter's own type is BOOLEAN and its mapped type
					// equals Converters.convertType(4). A true value then comes back as a new
					// ValueExpression holding 1 under the mapped type.
					if ((mappedType == Converters.convertType(4)) && (pv.getSqlType() == Types.BOOLEAN)) {
						// we are going to remap a boolean value into an int-type for parameters
						Boolean valT = pv.getBoolean(false);
						targetVal = dialect.convertObject(valT, Converters.convertType(pv.getSqlType()));
						return new ValueExpression(new Value(mappedType, targetVal, null));
					} 
				}
			}
			// we are calling super here because we returned from the if blocks in all cases where we fully handle it.
			return super.rewriteValue(param);
		}
	}

}
