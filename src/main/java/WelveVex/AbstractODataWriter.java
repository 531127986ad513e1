package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the plain response writers (CSV, JSON): it turns the formatter callbacks into
 * beginResponse, writeRecord, endResponse and writeError, and knows the columns of the current
 * operation (their labels and types) and the columns selected with odata:select.
 */
public abstract class AbstractODataWriter implements ErrorListener2
{
    /**
     * A column of the current operation: its label and its type.
     */
    public static class ColumnInfo
    {
        public String name;
        public String type;

        public ColumnInfo(String name, String type)
        {
            this.name = name;
            this.type = type;
        }
    }

    /** The selected fields by name; empty when all columns are written. */
    protected Hashtable selectedColumns = new Hashtable();

    /** Whether a selection was given, so only the selected columns are written. */
    protected boolean selectEnabled = false;

    /** Whether the response is a single entity rather than a list. */
    protected boolean singleEntity = false;

    /** The columns of the current operation by lower-case name. */
    protected Hashtable columnMap = null;

    private Vector selectedNames = new Vector();

    protected OperationInfo currentResource = null;

    @Override
    public void handleWarning(ScriptExecutionContext context) throws DatabaseException
    {
        beginResponse(context);
    }

    @Override
    public void handle(ScriptExecutionContext context, Appender item) throws DatabaseException
    {
        writeRecord(context, item);
    }

    @Override
    public void handleError(ScriptExecutionContext context) throws DatabaseException
    {
        endResponse(context);
    }

    @Override
    public void handleErrorWithCause(ScriptExecutionContext context, DatabaseException error) throws DatabaseException
    {
        writeError(context, error);
    }

    /**
     * Reads the current operation's columns and the odata:select list of the request.
     */
    public void beginResponse(ScriptExecutionContext context) throws DatabaseException
    {
        writeHeader(context);
    }

    /**
     * The same setup as beginResponse, for writers that write a header of their own.
     */
    public void writeHeader(ScriptExecutionContext context) throws DatabaseException
    {
        Metadata params = context.getDataItem();
        this.singleEntity = Utils.containsLogText("FormatAsEntry", context.options);
        if (params != null) {
            String opName = params.getValue("_opname");
            if (opName != null && context.options.properties != null) {
                Object operation = context.options.properties.get(opName);
                if (operation instanceof OperationInfo) {
                    this.currentResource = (OperationInfo) operation;
                }
            }
        }
        this.columnMap = new Hashtable();
        if (this.currentResource != null && this.currentResource.outputs != null) {
            for (int i = 0; i < this.currentResource.outputs.size(); i++) {
                AttributeInfo attr = (AttributeInfo) this.currentResource.outputs.elementAt(i);
                String label = StringUtils2.isNullOrEmpty(attr.alias) ? attr.name : attr.alias;
                this.columnMap.put(attr.name.toLowerCase(), new ColumnInfo(label, odataType(attr.dataType)));
            }
        }
        this.selectedColumns = new Hashtable();
        this.selectedNames = new Vector();
        String select = params == null ? null : params.getValue("odata:select");
        if (!StringUtils2.isNullOrEmpty(select)) {
            String[] fields = StringUtil2.splitValues(select, true);
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].length() == 0) continue;
                this.selectedColumns.put(fields[i], fields[i]);
                if (!fields[i].equals("*")) this.selectedNames.add(fields[i]);
            }
        }
        this.selectEnabled = this.selectedNames.size() > 0;
    }

    public abstract void writeRecord(ScriptExecutionContext context, Appender item) throws DatabaseException;

    public abstract void endResponse(ScriptExecutionContext context) throws DatabaseException;

    public abstract void writeError(ScriptExecutionContext context, DatabaseException error) throws DatabaseException;

    /**
     * The selected columns, in the order of the selection.
     */
    protected Vector getColumns()
    {
        return this.selectedNames;
    }

    /**
     * The label of a column of the operation, "" when the operation has no such column.
     */
    protected String getColumnName(String name)
    {
        ColumnInfo info = column(name);
        return info == null ? "" : info.name;
    }

    /**
     * The type of a column of the operation, "" when the operation has no such column.
     */
    protected String getColumnType(String name)
    {
        ColumnInfo info = column(name);
        return info == null ? "" : info.type;
    }

    /**
     * The label of a column, or the name itself when the operation has no such column.
     */
    protected String formatName(String name)
    {
        String label = getColumnName(name);
        return StringUtils2.isNullOrEmpty(label) ? name : label;
    }

    /**
     * Dates are written in ISO form ("yyyy-MM-dd" for a plain date) and booleans as true or false;
     * other values are kept.
     */
    protected String formatValue(String value, String type) throws DatabaseException
    {
        if (value == null || type == null) return value;
        if (type.equals("DateTimeOffset") || type.equals("Date")) {
            DateTimeValue date = DateTimeValue.parse(value);
            return date.format(type.equals("Date") ? "yyyy-MM-dd" : "yyyy-MM-dd'T'HH:mm:ss");
        }
        if (type.equals("Boolean")) {
            String v = value.trim();
            return (v.equalsIgnoreCase("true") || v.equals("1")) ? "true" : "false";
        }
        return value;
    }

    private ColumnInfo column(String name)
    {
        if (this.columnMap == null || StringUtils2.isNullOrEmpty(name)) return null;
        return (ColumnInfo) this.columnMap.get(name.toLowerCase());
    }

    /**
     * The OData 4 name of an operation data type.
     */
    private static String odataType(String dataType)
    {
        String type = dataType == null ? "" : dataType.toLowerCase();
        if (type.equals("datetime") || type.equals("timestamp")) return "DateTimeOffset";
        if (type.equals("date")) return "Date";
        if (type.equals("bool") || type.equals("boolean")) return "Boolean";
        if (type.equals("int") || type.equals("integer")) return "Int32";
        if (type.equals("long") || type.equals("bigint")) return "Int64";
        if (type.equals("double") || type.equals("float")) return "Double";
        if (type.equals("decimal") || type.equals("number")) return "Decimal";
        return "String";
    }
}
