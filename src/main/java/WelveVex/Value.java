/*
 * Wraps one SQL value together with its java.sql.Types code, a coarser ValueType, a locale for
 * numbers and an optional date format. There are two ways in: from a kind and a string, where the
 * SQL type is inferred by parsing numbers, or from a SQL type and an object, where the kind is
 * inferred by kindOf. Reads go through the string form: formatValue renders dates by pattern and
 * floating values by locale, and the numeric, boolean and date getters parse that string back with
 * the same locale. Shared constants cover null, empty, true and false, and clone copies state
 * through copyFrom.
 */
package WelveVex;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public final class Value implements Convertible {
    /**
     * Default applied by the SQL-type constructors when no format is given; the kind-and-string
     * constructors leave format null.
     */
    public static final DateTimeFormat DATE_FORMAT = new DateTimeFormat("yyyy-MM-dd'T'HH:mm:ss.fffzzz", null, null);
    /**
     * Built through the string constructor, so the null constant has kind NULL but sqlType
     * VARCHAR, and it holds the text NULL rather than a Java null.
     */
    private static Value NULL_VALUE = new Value(ValueType.NULL, "NULL");
    private static Value EMPTY_VALUE = new Value(ValueType.STRING, "");
    private static final Value TRUE_VALUE = new Value(ValueType.BOOLEAN, "TRUE");
    private static final Value FALSE_VALUE = new Value(ValueType.BOOLEAN, "FALSE");
    private ValueType kind;
    private int sqlType;
    private Object value;
    private Locale locale;
    private ConversionInfo conversion;
    private DateTimeValue parsedValue;
    private DateTimeFormat format = null;
    

    /**
     * Local aliases of java.sql.Types codes; being constant expressions, they can serve as case
     * labels in kindOf.
     */
    private static final int BINARY = java.sql.Types.BINARY;
    private static final int BOOLEAN = java.sql.Types.BOOLEAN;
    private static final int TINYINT = java.sql.Types.TINYINT;
    private static final int DATE = java.sql.Types.DATE;
    private static final int TIME = java.sql.Types.TIME;
    private static final int TIMESTAMP = java.sql.Types.TIMESTAMP;
    private static final int NUMERIC = java.sql.Types.NUMERIC;
    private static final int DECIMAL = java.sql.Types.DECIMAL;
    private static final int INTEGER = java.sql.Types.INTEGER;
    private static final int BIGINT = java.sql.Types.BIGINT;
    private static final int SMALLINT = java.sql.Types.SMALLINT;
    private static final int FLOAT = java.sql.Types.FLOAT;
    private static final int DOUBLE = java.sql.Types.DOUBLE;
    private static final int VARCHAR = java.sql.Types.VARCHAR;
    
    
    
    /** 
     * Creates a SQL value with the US locale. For numbers the sql type is selected
     * between integer, bigint and double; booleans get boolean, everything else varchar.
     * @param kind The value type
     * @param value The string value
     */
    public Value(ValueType kind, String value) {
        this(kind, value, Locale.US);
    }
    /** 
     * Creates a SQL value with SQL data type derived from given value type, value and locale.
     * For numbers the sql type is selected between integer, bigint and double;
     * booleans get boolean, everything else varchar.
     * @param kind The value type
     * @param value The string value
     * @param locale The locale used to parse and format numbers
     */
    public Value(ValueType kind, String value, Locale locale) {
        this.kind = kind;
        // The string is kept as given; parsing only picks the SQL type. With Locale.US, 42 gives
        // INTEGER, 3000000000 gives BIGINT and 1.5 gives DOUBLE, and unparseable text also falls
        // back to DOUBLE.
        if(kind == ValueType.NUMBER) {
            try{
                    Object nval = Value.parseNumber(value, locale);
                    if(nval instanceof Integer) {
                        this.sqlType = INTEGER;
                    }else if(nval instanceof Long) {
                        this.sqlType = BIGINT;
                    }else {
                        this.sqlType = DOUBLE;
                    }
            }catch(Exception ex) {
                this.sqlType = DOUBLE;
            }
        }else if(kind == ValueType.BOOLEAN){
            this.sqlType = BOOLEAN;
        }else {
            this.sqlType = VARCHAR;
        }
        this.value = value;
        this.locale = locale;
    }
    public Value(int sqlType, Object value, DateTimeFormat format){
        this(sqlType, value, format, Locale.US, null);
    }
    public Value(int sqlType, Object value, DateTimeFormat format, ConversionInfo conversion){
        this(sqlType, value, format, Locale.US, conversion);
    }
    public Value(int sqlType, Object value, DateTimeFormat format, Locale locale, ConversionInfo conversion){
        this.sqlType = sqlType;
        this.kind = Value.kindOf(sqlType, value);
        this.value = value;
        this.locale =  locale;
        // A missing format falls back to DATE_FORMAT, so dates stored through these constructors
        // always have a pattern to render with.
        if(format!= null){
            this.format = format;
        }
        else{
            this.format =  DATE_FORMAT;
        }
        this.conversion = conversion;
        
    }

    /**
     * Leaves every field unset; it is used only by clone, which fills it through copyFrom.
     */
    private Value(){
    }

    public int getSqlType() {
        return sqlType;
    }

    /** Same as getSqlType: the java.sql.Types code of the value. */
    public int getDataType() {
        return sqlType;
    }

    public ValueType getKind() {
        return kind;
    }
    
    public ConversionInfo getConversion() {
        return conversion;
    }
    
    public Locale getLocale() {
        return locale;
    }
    
    public Object getValue(){
        return value;
    }

    public String getString(String defaultValue) {
        return getStringWithLocale(defaultValue, locale);
    }
    
    public String getStringWithLocale(String defaultValue, Locale locale) {
        return Value.formatValue(value, defaultValue, format, locale);
    }

    public static String formatValue(Object value, String defaultValue, DateTimeFormat format, Locale locale){
        // A null value yields defaultValue.
        String retVal =  defaultValue;
        if(value != null){
            if(format != null && value instanceof DateTimeValue){
                DateTimeValue dtv = (DateTimeValue) value;
                // The week offset picks the pattern: 0 the default pattern, 1 the date pattern and
                // 2 the time pattern, each falling back to the default pattern when unset; any
                // other offset drops through to the toString branch below.
                int makeDateSQLCompliant =  dtv.getWeekOffset();
                if(makeDateSQLCompliant == 0){
                    return dtv.format(format.defaultPattern);
                }else if(makeDateSQLCompliant == 1){
                    return dtv.format(format.datePattern != null? format.datePattern : format.defaultPattern);
                }else if(makeDateSQLCompliant == 2){
                    return dtv.format(format.timePattern != null? format.timePattern : format.defaultPattern);
                }
            }
            // Float, Double and BigDecimal are rendered in the given locale without grouping and
            // without a cap on fraction digits, so 1234.5 becomes 1234,5 under Locale.GERMANY and
            // 1234.5 under Locale.US; integers and other objects use toString and ignore the
            // locale.
            if( locale!=null && (value instanceof Float || value instanceof Double || value instanceof BigDecimal) ){
                NumberFormat numberFormat = NumberFormat.getInstance(locale);
                numberFormat.setMaximumFractionDigits(Integer.MAX_VALUE);
                numberFormat.setGroupingUsed(false);
                return numberFormat.format(value);
            }
            else{
                retVal =  value.toString();
            }
        }
        return retVal;
    }
    
    public String getStringValue(String defaultValue, boolean forceUTC) throws Exception {
        String retVal = defaultValue;
        if(value != null){
            // Unlike formatValue, a date with no format, or with an offset outside 0 to 2, is
            // written with the default pattern of DATE_FORMAT and the forceUTC flag.
            if(value instanceof  DateTimeValue){
                if(format != null){
                    DateTimeValue dtv = (DateTimeValue) value;
                    int makeDateSQLCompliant =  dtv.getWeekOffset();
                    if(makeDateSQLCompliant == 0){
                        return dtv.format(format.defaultPattern);
                    }else if(makeDateSQLCompliant == 1){
                        return dtv.format(format.datePattern !=null ? format.datePattern : format.defaultPattern);
                    }else if(makeDateSQLCompliant == 2){
                        return dtv.format(format.timePattern!=null ? format.timePattern : format.defaultPattern);
                    }
                }
                retVal =  (((DateTimeValue) value).format(DATE_FORMAT.defaultPattern, forceUTC));
            }
            else
            if(value instanceof String){
                retVal =  ((String)value );
                if(format!=null && format.defaultPattern != null){
                    retVal = DateTimeValue.parse(retVal).format(format.defaultPattern);
                }
            }
        }
        // Numbers, booleans and any other objects that are neither dates nor strings are not
        // rendered here and yield defaultValue.
        return retVal;
    }
    
    public DateTimeValue getDataValue(DateTimeValue defaultValue) throws Exception {
        // A parsed string is cached in parsedValue and returned on later calls without rereading
        // value. DateTimeValue objects are returned directly, and null or empty strings return
        // defaultValue; neither of these cases is cached.
        if(parsedValue == null){
            if(value instanceof DateTimeValue){
                return (DateTimeValue) value;
            }
            else
            if(value == null || (value instanceof String && StringUtils2.isEmpty((String)value))){
                return defaultValue;
            }
            else{
                // Parses the locale-formatted string from getString, not the raw object.
                parsedValue = DateTimeValue.parse(getString(null));
            }
        }
         return parsedValue;
    }

    public int getInt(int defaultValue) throws Exception {
        // Numbers make a round trip through text: formatValue renders with this locale and the
        // parser reads with the same locale, so the separators match.
        return StringUtils2.toInt(getString(null), defaultValue, locale);
    }
    
    public double getDouble(double defaultValue) throws Exception {
        return StringUtils2.toDouble(getString(null), defaultValue, locale);
    }
    
    public float getFloat(float defaultValue) throws Exception {
        return StringUtils2.toFloat(getString(null), defaultValue, locale);
    }
    
    public Object getObject( Object defaultValue ) throws Exception {
        String strValue =  getString( null );
        if( strValue == null) {
            return defaultValue;
        }else {
            // Only INTEGER and BIGINT give integer results; every other type, including VARCHAR
            // and DECIMAL, is read as a double with 0.0 passed as the fallback.
            if( this.sqlType == INTEGER ) {
                return StringUtils2.toInt(strValue, 0, locale);
            }else if( this.sqlType == BIGINT ) {
                return StringUtils2.toLong(strValue,(long)0, locale);
            }else {
                return StringUtils2.toDouble(strValue,0.0, locale);
            }
        }
    }
    public boolean getBoolean(boolean defaultValue) throws Exception {
        return StringUtils2.toBoolean(getString(null), defaultValue);
    }
    
    public static Value nullValue() {
        return NULL_VALUE;
    }

    public static Value emptyValue(){
        return EMPTY_VALUE;
    }
    
    public static Value trueValue(){
        return TRUE_VALUE;
    }
    
    public static Value falseValue(){
        return FALSE_VALUE;
    }
    
    /**
     * Find the Value type for given sql type and value
     * @param sqlType
     * @param value
     * @return 
     */
    private static ValueType kindOf(int sqlType, Object value){
        // A null object maps to NULL before the type is looked at; codes not listed, such as CHAR,
        // give UNKNOWN.
        if (value == null) return ValueType.NULL;
        switch(sqlType){
            case TINYINT:
            case BIGINT:
            case NUMERIC:
            case DECIMAL:
            case INTEGER:
            case SMALLINT:
            case FLOAT:
            case DOUBLE:
                return ValueType.NUMBER;
            case BINARY:
                return ValueType.BINARY;

            case BOOLEAN:
                return ValueType.BOOLEAN;
            case DATE:
            case TIME:
            case TIMESTAMP:
                return ValueType.DATETIME;
            case VARCHAR:
                return ValueType.STRING;
            case java.sql.Types.NULL:    
                return ValueType.NULL;
            default:
                return ValueType.UNKNOWN;
        }
    }
    
    
    
    private static Object parseNumber(String sqlValue, Locale locale) throws Exception{
        NumberFormat numberFormat;
        if(locale != null){
            numberFormat = NumberFormat.getNumberInstance(locale);
        }
        else{
            numberFormat = NumberFormat.getInstance();
        }
        // BigDecimal parsing is switched on only when the text contains a period, so that the
        // scale can show whether fractional digits were written.
        if(numberFormat instanceof DecimalFormat){
            int indx = sqlValue.indexOf('.');
            if(indx >  -1){
                ((DecimalFormat)numberFormat).setParseBigDecimal(true); 
            }
        }
        Number num = numberFormat.parse(sqlValue);
        if(num instanceof BigDecimal){
            BigDecimal bval = (BigDecimal) num;
            // is it double...
            if( bval.scale() > 0  ){
                return bval.doubleValue();
            }else{
                num = bval.longValue();
            }
            
        }else if(num instanceof Double){
            return num;
        }
        long lval = num.longValue();
        // Whole numbers within int range become Integer and larger ones stay Long: 2147483647
        // gives Integer, 2147483648 gives Long.
        if(lval >= Integer.MIN_VALUE && lval <= Integer.MAX_VALUE){
            return num.intValue();
        }else{
            return lval;
        }
    }    

    @Override
    public Object clone() {
        Value value =  new Value();
        value.copyFrom(this);
        return value;
    }
    private void copyFrom(Value val){
        this.sqlType = val.sqlType;
        this.kind = val.kind;
        this.value = val.value;
        // parsedValue is rebuilt from its ticks, so the clone's cached date is a separate object,
        // while the value and format references are shared with the source.
        this.parsedValue = (val.parsedValue==null? null:new DateTimeValue(val.parsedValue.getTicks()));
        this.format = val.format;
        this.locale = val.locale;
    }

}
