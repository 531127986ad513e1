package WelveVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * The settings of a connection to a real database (the cache database): its properties, by
 * lower-case name, as the connection that opens it puts them (connectionstring, providername,
 * commandtimeout, storegmtdatetime...). Options, the logger, columns and functions are those of
 * the connection it is opened for.
 */
public class ConnectionProperties3 implements ConfigSource {

    private Hashtable settings;
    private ConnectionProperties parent;
    private ValueConverter2 reader;

    public ConnectionProperties3(Hashtable settings, ConnectionProperties parent) {
        this.settings = (settings == null) ? new Hashtable() : settings;
        this.parent = parent;
    }

    @Override
    public String getProperty(String name) {
        if (name == null) {
            return null;
        }
        Object value = settings.get(name.toLowerCase());
        return (value == null) ? null : value.toString();
    }

    /**
     * Sets the property under its lower-case name; a null value removes it.
     */
    @Override
    public void setProperty(String name, String value) {
        if (value == null) {
            settings.remove(name.toLowerCase());
        } else {
            settings.put(name.toLowerCase(), value);
        }
        reader = null;
    }

    @Override
    public List<String> getPropertyNames() {
        List<String> names = new ArrayList<String>();
        for (Enumeration e = settings.keys(); e.hasMoreElements();) {
            names.add(String.valueOf(e.nextElement()));
        }
        return names;
    }

    /**
     * Converts the values read from the database: dates are stored in GMT when storegmtdatetime is
     * set, written with datetimestringformat when it is given, and booleans as bits with
     * booleanasbit.
     */
    public ValueConverter2 getReader() {
        if (reader == null) {
            ValueConverter2 f = ValueConverter2.template.copy();
            boolean gmt = getBooleanProperty("storegmtdatetime", false);
            f.setConvertToGmt(gmt);
            f.setReportsGmtTime(gmt);
            String format = getProperty("datetimestringformat");
            if (!StringUtil2.isNullOrEmpty(format)) {
                f.setDateTimeFormat(format);
            }
            f.setBooleanAsBit(Boolean.valueOf(getBooleanProperty("booleanasbit", false)));
            f.setReplaceInvalidDatesWithNull(getBooleanProperty("replaceinvaliddateswithnull", false));
            reader = f;
        }
        return reader;
    }

    @Override
    public Object getOption(ConnectorProperty option) {
        return (parent == null) ? null : parent.getOption(option);
    }

    @Override
    public Logger3 getLogger() {
        return (parent == null) ? null : parent.getLogger();
    }

    @Override
    public ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception {
        if (parent == null) {
            throw new DatabaseException("ConnectionProperties", "No connection to read the columns of [" + table + "] from.");
        }
        return parent.getColumns(catalog, schema, table);
    }

    @Override
    public void registerFunction(Invocable function) {
        if (parent != null) {
            parent.registerFunction(function);
        }
    }

    @Override
    public FunctionResolver createMatcher(StatementNode node) {
        return (parent == null) ? null : parent.createMatcher(node);
    }

    @Override
    public FunctionResolver findMatcher(ColumnSource table) throws Exception {
        return (parent == null) ? null : parent.findMatcher(table);
    }

    @Override
    public RewriteOptions getRewriteOptions(String sql) {
        return (parent == null) ? null : parent.getRewriteOptions(sql);
    }
}
