package WelveVex;

/**
 * The settings of a connection: its connection properties by name, its typed connector options,
 * and the log it writes to. Property names are case-insensitive.
 *
 * Some members are known under two names; each of such a pair forwards to the other, so an
 * implementation writes one of them.
 */
public interface ConnectionProperties {

    /**
     * The value of a connection property, or null when it is not set.
     */
    default String getProperty(String name) {
        return quoteIdentifier(name);
    }

    /**
     * Same as getProperty.
     */
    default String quoteIdentifier(String name) {
        return getProperty(name);
    }

    void setProperty(String name, String value) throws DatabaseException;

    /**
     * The names of the connection properties that are set.
     */
    java.util.List<String> getPropertyNames();

    /**
     * The names of the connection properties that are set and start with the prefix.
     */
    default java.util.List<String> getPropertyNames(String prefix) {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (String name : getPropertyNames()) {
            if (prefix == null || name.startsWith(prefix)) {
                names.add(name);
            }
        }
        return names;
    }

    /** Same as getProperty. */
    default String getValue(String name) {
        return getProperty(name);
    }

    /** Same as getProperty. */
    default String getString(String name) {
        return getProperty(name);
    }

    /** Same as getProperty. */
    default String get(String name) {
        return getProperty(name);
    }

    /** Same as getProperty. */
    default String getSetting(String name) {
        return getProperty(name);
    }

    /** Same as getProperty. */
    default String getStringProperty(String name) {
        return getProperty(name);
    }

    /**
     * A property read as a boolean ("true", "yes", "1"...); the default when it is not set or
     * does not parse.
     */
    default boolean getBooleanProperty(String name, boolean defaultValue) {
        return parseBoolean(getProperty(name), defaultValue);
    }

    /**
     * "true", "yes", "on" and "1" are true, "false", "no", "off" and "0" false, in any case;
     * anything else gives the default.
     */
    static boolean parseBoolean(String value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        String v = value.trim().toLowerCase();
        if (v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1")) {
            return true;
        }
        if (v.equals("false") || v.equals("no") || v.equals("off") || v.equals("0")) {
            return false;
        }
        return defaultValue;
    }

    /** Same as getBooleanProperty. */
    default boolean getBoolean(String name, boolean defaultValue) {
        return getBooleanProperty(name, defaultValue);
    }

    /**
     * A property read as an integer; the default when it is not set or is not a number.
     */
    default int getIntProperty(String name, int defaultValue) {
        String value = getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Same as getIntProperty. */
    default int getInt(String name, int defaultValue) {
        return getIntProperty(name, defaultValue);
    }

    /**
     * The value of a connector option: what the connector declares for the option, after the
     * connection's own settings.
     */
    Object getOption(ConnectorProperty option);

    /** Same as getOption. */
    default Object getOptionValue(ConnectorProperty option) {
        return getOption(option);
    }

    /** Same as getOption. */
    default Object getProperty(ConnectorProperty option) {
        return getOption(option);
    }

    /**
     * An option as text; an array option is joined with commas.
     */
    default String getStringOption(ConnectorProperty option, String defaultValue) {
        Object value = getOption(option);
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof String[]) {
            return String.join(",", (String[]) value);
        }
        return (value == null) ? defaultValue : value.toString();
    }

    /**
     * An option as an array; a text option is split at commas.
     */
    default String[] getStringArrayOption(ConnectorProperty option, String[] defaultValue) {
        Object value = getOption(option);
        if (value instanceof String[]) {
            return (String[]) value;
        }
        if (value instanceof String) {
            String[] parts = ((String) value).split(",");
            for (int i = 0; i < parts.length; i++) {
                parts[i] = parts[i].trim();
            }
            return parts;
        }
        return defaultValue;
    }

    default boolean getBooleanOption(ConnectorProperty option, boolean defaultValue) {
        Object value = getOption(option);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return parseBoolean((String) value, defaultValue);
        }
        return defaultValue;
    }

    default int getIntOption(ConnectorProperty option, int defaultValue) {
        Object value = getOption(option);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /** Same as getStringOption. */
    default String getOptionString(ConnectorProperty option, String defaultValue) {
        return getStringOption(option, defaultValue);
    }

    /** Same as getStringArrayOption. */
    default String[] getOptionArray(ConnectorProperty option, String[] defaultValue) {
        return getStringArrayOption(option, defaultValue);
    }

    /** Same as getBooleanOption. */
    default boolean getOptionBoolean(ConnectorProperty option, boolean defaultValue) {
        return getBooleanOption(option, defaultValue);
    }

    /** Same as getIntOption. */
    default int getOptionInt(ConnectorProperty option, int defaultValue) {
        return getIntOption(option, defaultValue);
    }

    /** Same as getOption. */
    default Object resolveOption(ConnectorProperty option) {
        return getOption(option);
    }

    /** Same as getOption. */
    default Object get(ConnectorProperty option) {
        return getOption(option);
    }

    /** Same as getBooleanOption. */
    default boolean getBoolean(ConnectorProperty option, boolean defaultValue) {
        return getBooleanOption(option, defaultValue);
    }

    /** Same as getBooleanOption, false by default. */
    default boolean getBoolean(ConnectorProperty option) {
        return getBooleanOption(option, false);
    }

    /** Same as getIntOption. */
    default int getInt(ConnectorProperty option, int defaultValue) {
        return getIntOption(option, defaultValue);
    }

    /** Same as getStringOption. */
    default String getString(ConnectorProperty option, String defaultValue) {
        return getStringOption(option, defaultValue);
    }

    /** Same as getStringOption, null by default. */
    default String getString(ConnectorProperty option) {
        return getStringOption(option, null);
    }

    /** Same as getStringArrayOption. */
    default String[] getStringArray(ConnectorProperty option, String[] defaultValue) {
        return getStringArrayOption(option, defaultValue);
    }

    /** Same as getStringArrayOption, null by default. */
    default String[] getStringArray(ConnectorProperty option) {
        return getStringArrayOption(option, null);
    }

    /** Same as getBooleanOption, false by default. */
    default boolean isOptionEnabled(ConnectorProperty option) {
        return getBooleanOption(option, false);
    }

    /** Same as getBooleanOption. */
    default boolean getBooleanProperty(ConnectorProperty option, boolean defaultValue) {
        return getBooleanOption(option, defaultValue);
    }

    /** Same as getStringArrayOption, null by default. */
    default String[] getStringArrayOption(ConnectorProperty option) {
        return getStringArrayOption(option, null);
    }

    /** Same as getStringOption, null by default. */
    default String getPropertyValue(ConnectorProperty option) {
        return getStringOption(option, null);
    }

    /** Same as getBooleanProperty. */
    default boolean getOption(String name, boolean defaultValue) {
        return getBooleanProperty(name, defaultValue);
    }

    /**
     * The logger of the connection, or null when it logs nothing.
     */
    Logger3 getLogger();

    /**
     * Writes a line to the connection's log at the given verbosity (1 errors and summaries, up to
     * 5 for protocol detail), naming the module and submodule.
     */
    default void logEvent(String message, int level, String module, String submodule) {
        Logger3 logger = getLogger();
        if (logger != null) {
            logger.log(level, "", message, module, submodule);
        }
    }

    /** Same as logEvent. */
    default void log(String message, int level, String module, String submodule) {
        logEvent(message, level, module, submodule);
    }

    /** Writes a line to the log with no module. */
    default void logMessage(String message, int level) {
        logEvent(message, level, "", "");
    }

    /** Same as logMessage. */
    default void log(String message, int level) {
        logMessage(message, level);
    }

    /** Same as logMessage. */
    default void writeLog(String message, int level) {
        logMessage(message, level);
    }

    /**
     * Writes an error to the log with its stack trace.
     */
    default void logException(Exception e, int level) {
        java.io.StringWriter trace = new java.io.StringWriter();
        e.printStackTrace(new java.io.PrintWriter(trace));
        logEvent(trace.toString(), level, "", "");
    }

    /** Same as logException. */
    default void onException(Exception e, int level) {
        logException(e, level);
    }

    /**
     * The columns of a table, from the connection's metadata.
     */
    ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception;

    /** Same as getColumns. */
    default ColumnInfo2[] fetchColumns(String catalog, String schema, String table) throws Exception {
        return getColumns(catalog, schema, table);
    }

    /**
     * Registers a function for the statements of this connection.
     */
    void registerFunction(Invocable function);

    /** Same as registerFunction. */
    default void registerInvocable(Invocable function) {
        registerFunction(function);
    }

    /**
     * A matcher for the functions and columns of a statement node.
     */
    FunctionResolver createMatcher(StatementNode node);

    /** Same as createMatcher. */
    default FunctionResolver getMatcher(StatementNode node) {
        return createMatcher(node);
    }

    /**
     * The matcher of the routines of a table, or null when the table has none.
     */
    FunctionResolver findMatcher(ColumnSource table) throws Exception;

    /**
     * The rewrite options of the statement with the given SQL text.
     */
    RewriteOptions getRewriteOptions(String sql);
}
