package WelveVex;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers of the statements and connections: the log lines of a query's execution, parameter
 * lookup and binding by name, digests, keyed hashes and random bytes, the parsing of connection
 * strings and URLs, permission names, and the indexes and foreign keys built from column metadata.
 */
public final class Converters {

    private Converters() {
    }

    /**
     * The text of the statement for the log: its SQL, or the statement tree rendered when it was
     * built without SQL text.
     */
    public static String toLogString(ParsedStatement query) {
        if (query == null) {
            return "<NULL>";
        }
        String sql = query.getSql();
        if (sql == null && query.getNode() != null) {
            sql = query.getNode().toString();
        }
        return sql;
    }

    /**
     * Logs the query about to run, noting a schema-only run.
     */
    public static void logQuery(SessionContext connection, String sql, int flags) {
        StringBuilder msg = new StringBuilder(LogMessages.format("Executing query: [{0}]", sql));
        if (FlagUtils.isSchemaOnly(flags)) {
            msg.append(" ").append(LogMessages.format("Mode: [Schema Only]"));
        }
        connection.logEvent(msg.toString(), 2, "EXEC", "Orignl");
    }

    /**
     * Logs a query that has run, with its row count when known (not -1) and the time since start
     * in ms.
     */
    public static void logExecution(SessionContext connection, ParsedStatement query, int flags, long rowCount, long start) {
        long elapsed = System.currentTimeMillis() - start;
        StringBuilder msg = new StringBuilder(LogMessages.format("Executed query: [{0}]", toLogString(query)));
        if (FlagUtils.isSchemaOnly(flags)) {
            msg.append(" ").append(LogMessages.format("Mode: [Schema Only]"));
        }
        if (rowCount >= 0) {
            msg.append(" ").append(LogMessages.format("Success: {0} results ({1} ms)", rowCount, elapsed));
        } else {
            msg.append(" ").append(LogMessages.format("Success: ({0} ms)", elapsed));
        }
        connection.logEvent(msg.toString(), 1, "EXEC", "Messag");
    }

    /**
     * The parameter of the list with the name given, matched without case and with or without a
     * leading '@'; null when none has it.
     */
    public static ColumnValue findParameter(ParamList params, String name) {
        if (params == null || name == null) {
            return null;
        }
        String wanted = name.startsWith("@") ? name.substring(1) : name;
        for (ColumnValue param : params) {
            String paramName = param.getName();
            if (paramName == null) {
                continue;
            }
            if (paramName.startsWith("@")) {
                paramName = paramName.substring(1);
            }
            if (paramName.equalsIgnoreCase(wanted)) {
                return param;
            }
        }
        return null;
    }

    public static ColumnValue findParam(ParamList params, String name) {
        return findParameter(params, name);
    }

    /**
     * The keyed hash of the data with the algorithm given (HMACSHA1, HMACMD5, HMACSHA256...).
     */
    public static byte[] hmac(String algorithm, byte[] key, byte[] data) throws Exception {
        String name = algorithm.toUpperCase().startsWith("HMAC") ? "Hmac" + algorithm.substring(4).toUpperCase() : algorithm;
        Mac mac = Mac.getInstance(name);
        mac.init(new SecretKeySpec(key, name));
        return mac.doFinal(data);
    }

    /**
     * The MD5 digest of the data.
     */
    public static byte[] digest(byte[] data) throws Exception {
        return MessageDigest.getInstance("MD5").digest(data);
    }

    public static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    public static boolean isNumber(Object value) {
        return value instanceof Number;
    }

    /**
     * The value of the environment variable, or defaultValue when it is not set.
     */
    public static String getEnvironmentVariable(String name, String defaultValue, ConnectionLog log) {
        String value = name == null ? null : System.getenv(name);
        if (StringUtils2.isNullOrEmpty(value)) {
            return defaultValue;
        }
        if (log != null) {
            log.log(3, "", "Environment variable " + name + " is set.");
        }
        return value;
    }

    /**
     * The bit of a permission name as the statements check it (hasPermission): ALTER, CREATE and
     * DROP 1, INSERT 2, UPDATE 4, EXECUTE 32, REPLICATE 64, CACHE 128, SYS_CONNECTIONPROPS 256,
     * SELECT INTO 512, VIEW 4096. Case and spaces do not count; an unknown name gives defaultValue.
     */
    public static int parsePermission(String name, int defaultValue) {
        if (name == null) {
            return defaultValue;
        }
        String key = name.trim().toUpperCase().replace(" ", "").replace("_", "");
        switch (key) {
        case "ALTER":
        case "CREATE":
        case "DROP":
            return 1;
        case "INSERT":
            return 2;
        case "UPDATE":
            return 4;
        case "EXECUTE":
            return 32;
        case "REPLICATE":
            return 64;
        case "CACHE":
            return 128;
        case "SYSCONNECTIONPROPS":
        case "SELECTSYSCONNECTIONPROPS":
            return 256;
        case "SELECTINTO":
            return 512;
        case "VIEW":
            return 4096;
        default:
            return defaultValue;
        }
    }

    /**
     * The settings of a connection string, "name=value;name=value". A value may be quoted with '
     * or ", where a doubled quote stands for one; names are trimmed, and an entry without '=' gets
     * an empty value.
     */
    public static Hashtable parseSettings(String settings) {
        return parsePairs(settings, ';', false);
    }

    /**
     * The properties of the part of a URL after its prefix: "name=value;name=value".
     */
    public static Hashtable<String, String> parseProperties(String text) {
        return parsePairs(text, ';', false);
    }

    /**
     * The settings of a connection URL. A leading prefix such as "jdbc:xxx:" (anything up to the
     * last ':' before the first '=') is skipped; lowerCaseNames lower-cases the names.
     */
    public static Hashtable parseConnectionString(String url, boolean lowerCaseNames) {
        if (url == null) {
            return new Hashtable();
        }
        int equals = url.indexOf('=');
        int colon = (equals < 0 ? url : url.substring(0, equals)).lastIndexOf(':');
        return parsePairs(colon < 0 ? url : url.substring(colon + 1), ';', lowerCaseNames);
    }

    /**
     * The arguments "name=value;name=value" of a procedure string.
     */
    public static Hashtable<String, String> parseKeyValues(String args) {
        return parsePairs(args, ';', false);
    }

    private static Hashtable<String, String> parsePairs(String text, char separator, boolean lowerCaseNames) {
        Hashtable<String, String> result = new Hashtable<String, String>();
        if (text == null) {
            return result;
        }
        int i = 0;
        int n = text.length();
        while (i < n) {
            StringBuilder name = new StringBuilder();
            while (i < n && text.charAt(i) != '=' && text.charAt(i) != separator) {
                name.append(text.charAt(i++));
            }
            StringBuilder value = new StringBuilder();
            if (i < n && text.charAt(i) == '=') {
                i++;
                while (i < n && Character.isWhitespace(text.charAt(i))) {
                    i++;
                }
                if (i < n && (text.charAt(i) == '\'' || text.charAt(i) == '"')) {
                    char quote = text.charAt(i++);
                    while (i < n) {
                        char c = text.charAt(i++);
                        if (c == quote) {
                            if (i < n && text.charAt(i) == quote) {
                                value.append(quote);
                                i++;
                                continue;
                            }
                            break;
                        }
                        value.append(c);
                    }
                    while (i < n && text.charAt(i) != separator) {
                        i++;
                    }
                } else {
                    while (i < n && text.charAt(i) != separator) {
                        value.append(text.charAt(i++));
                    }
                }
            }
            i++;
            String key = name.toString().trim();
            if (key.length() > 0) {
                result.put(lowerCaseNames ? key.toLowerCase() : key, value.toString().trim());
            }
        }
        return result;
    }

    /**
     * The query string of the name/value pairs (each a ColumnSpec holding the value as its
     * second field), URL-encoded and led by '?'; empty without pairs.
     */
    public static String toQueryString(List<ColumnSpec> params) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (ColumnSpec param : params) {
                query.append(query.length() == 0 ? '?' : '&');
                query.append(StringUtils2.urlEncode(param.name)).append('=');
                query.append(StringUtils2.urlEncode(param.type == null ? "" : param.type));
            }
        }
        return query.toString();
    }

    /**
     * The text of an expression, as a column name.
     */
    public static String asString(Object expression) {
        return expression == null ? null : expression.toString();
    }

    /**
     * The name of an index that the source does not name: the parts of the table and the index's
     * column (or PRIMARYKEY) joined by '_', empty parts left out.
     */
    public static String buildIndexName(String catalog, String schema, String table, String name) {
        StringBuilder result = new StringBuilder();
        for (String part : new String[] { catalog, schema, table, name }) {
            if (!StringUtils2.isNullOrEmpty(part)) {
                if (result.length() > 0) {
                    result.append('_');
                }
                result.append(part);
            }
        }
        return result.toString();
    }

    /**
     * The name of the primary key index a key column belongs to.
     */
    public static String getIndexName(ColumnInfo2 column) {
        return buildIndexName(column.getCatalogName(), column.getSchemaName(), column.getTableName(), "PRIMARYKEY");
    }

    /**
     * The primary key index of a table whose source lists no indexes: one entry per key column,
     * in column order.
     */
    public static ImmutableCatalogEntry[] buildIndexes(ProviderConnection connection, String catalog, String schema, String table) throws Exception {
        List<ImmutableCatalogEntry> entries = new ArrayList<ImmutableCatalogEntry>();
        QueryStats columns = connection.getColumnList(catalog, schema, table, true);
        String index = buildIndexName(catalog, schema, table, "PRIMARYKEY");
        for (int i = 0; i < columns.count(); i++) {
            ColumnInfo2 column = columns.get(i);
            if (column.isPrimaryKey()) {
                entries.add(new ImmutableCatalogEntry(catalog, schema, table, index, column.getColumnName(), true, true,
                    DatabaseMetaData.tableIndexOther, "A", entries.size(), null));
            }
        }
        return entries.toArray(new ImmutableCatalogEntry[entries.size()]);
    }

    /**
     * The foreign key a column's reference ("[catalog.][schema.]table.column") makes. keySeqs
     * counts the columns already found for each referenced table, so the key sequence runs on
     * across the columns of one key.
     */
    public static ForeignKeyInfo[] buildForeignKeys(ColumnInfo2 column, Hashtable keySeqs) {
        String reference = column.getReference();
        if (StringUtils2.isNullOrEmpty(reference) || reference.indexOf('.') < 0) {
            return new ForeignKeyInfo[0];
        }
        String[] parts = reference.split("\\.");
        int n = parts.length;
        String pkColumn = parts[n - 1];
        String pkTable = parts[n - 2];
        String pkSchema = n > 2 ? parts[n - 3] : column.getSchemaName();
        String pkCatalog = n > 3 ? parts[n - 4] : column.getCatalogName();
        String key = (pkCatalog + "." + pkSchema + "." + pkTable).toLowerCase();
        Integer last = (Integer) keySeqs.get(key);
        int seq = last == null ? 1 : last.intValue() + 1;
        keySeqs.put(key, Integer.valueOf(seq));
        String fkName = "FK_" + column.getTableName() + "_" + pkTable;
        return new ForeignKeyInfo[] { new ForeignKeyInfo((short) seq, pkCatalog, pkSchema, pkTable, pkColumn,
            column.getCatalogName(), column.getSchemaName(), column.getTableName(), column.getColumnName(),
            null, fkName, DatabaseMetaData.importedKeyNotDeferrable, new ArrayList()) };
    }

    /**
     * Binds the parameters to the named placeholders among the children of the statement's node,
     * each as a value of the parameter's type read with the codec given. A placeholder without a
     * parameter stays unbound.
     */
    public static void bindParameters(ParsedStatement query, ParamList params, DateTimeFormat codec) throws Exception {
        bind(query, params, codec, false);
    }

    /**
     * Same as bindParameters.
     */
    public static void convert(ParsedStatement query, ParamList params, DateTimeFormat codec) throws Exception {
        bind(query, params, codec, false);
    }

    /**
     * Binds the parameters as bindParameters does, and fails on a named placeholder that no
     * parameter has.
     */
    public static void validateParams(ParsedStatement query, ParamList params, DateTimeFormat codec) throws Exception {
        bind(query, params, codec, true);
    }

    private static void bind(ParsedStatement query, ParamList params, DateTimeFormat codec, boolean strict) throws Exception {
        if (query == null || query.getNode() == null || query.getNode().getChildren() == null) {
            return;
        }
        for (Object child : query.getNode().getChildren()) {
            if (!(child instanceof ValueExpression) || !((ValueExpression) child).hasName()) {
                continue;
            }
            ValueExpression val = (ValueExpression) child;
            ColumnValue param = findParameter(params, val.getName());
            if (param != null) {
                val.setValue(new Value(param.getLength(), param.getValue(), codec));
            } else if (strict) {
                throw new DatabaseException("CDataStatement", Messages3.format("Unable to bind the parameter: {0}.", new Object[] { val.getName() }));
            }
        }
    }

    /**
     * The parameter a named placeholder reads, or null for a placeholder without a name or a
     * name no parameter has.
     */
    public static ColumnValue resolveParameter(ParamList params, ValueExpression placeholder) {
        if (placeholder == null || !placeholder.hasName()) {
            return null;
        }
        return findParameter(params, placeholder.getName());
    }

    /**
     * The parameter that carries the value of the expression: for a named placeholder the
     * parameter bound to it, else a new parameter holding the expression's own value.
     */
    public static ColumnValue convertParam(ParamList params, ValueExpression expression) {
        ColumnValue param = resolveParameter(params, expression);
        if (param == null && expression != null) {
            Value value = expression.getTagValue();
            param = value == null ? new ColumnValue(null, expression.getRawValue())
                : new ColumnValue(null, value.getSqlType(), value.getValue());
        }
        return param;
    }

    /**
     * Whether the statements of the connection go to the source as they are written
     * (QueryPassthrough).
     */
    public static boolean isPassthrough(ProviderConnection connection, CdcReader handle) {
        return connection != null && connection.isQueryPassthrough();
    }

    /**
     * The columns whose time tells a replication what changed: the ReplicationTimeCheckColumns
     * setting, split at ',' or ';'; none when it is not set.
     */
    public static String[] getTimeCheckColumns(ConnectionProperties connection, TableReference table, ErrorSink log) {
        String value = connection == null ? null : connection.getString(ConnectorProperty.ReplicationTimeCheckColumns, (String) null);
        if (StringUtils2.isNullOrEmpty(value)) {
            return new String[0];
        }
        List<String> names = new ArrayList<String>();
        for (String name : value.split("[,;]")) {
            if (name.trim().length() > 0) {
                names.add(name.trim());
            }
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * The settings of a URL "[//]server[:port][/database][?name=value&name=value]": server, port
     * and database, then the named values (names lower-cased), which may also be separated by ';'.
     */
    public static Hashtable parse(String url) {
        Hashtable<String, String> result = new Hashtable<String, String>();
        if (url == null) {
            return result;
        }
        String address = url.startsWith("//") ? url.substring(2) : url;
        String query = null;
        int mark = address.indexOf('?');
        if (mark >= 0) {
            query = address.substring(mark + 1);
            address = address.substring(0, mark);
        }
        int slash = address.indexOf('/');
        if (slash >= 0) {
            result.put("database", address.substring(slash + 1));
            address = address.substring(0, slash);
        }
        int colon = address.lastIndexOf(':');
        if (colon >= 0) {
            result.put("port", address.substring(colon + 1));
            address = address.substring(0, colon);
        }
        result.put("server", address);
        if (query != null) {
            result.putAll(parsePairs(query.replace('&', ';'), ';', true));
        }
        return result;
    }

    /**
     * The columns of the table, as the connection reports them.
     */
    public static ColumnInfoList getColumnInfoList(SessionContext connection, String catalog, String schema, String table) throws Exception {
        ColumnInfo2[] columns = connection.getColumnInfos(catalog, schema, table);
        return new ColumnInfoList(columns == null ? new ColumnInfo2[0] : columns);
    }

    /**
     * Copies the HTTP settings of the connection (proxy, timeout, certificate, log) into the
     * settings of a request, under the names HttpRequest2 reads.
     */
    public static void applySettings(MetadataTable request, CDataConnection connection) throws DatabaseException {
        String[][] names = {
            { "proxy_server", "proxyserver" }, { "proxy_port", "proxyport" }, { "proxy_user", "proxyuser" },
            { "proxy_password", "proxypassword" }, { "proxy_authscheme", "proxyauthscheme" },
            { "proxy_auto", "proxyautodetect" }, { "proxy_exceptions", "proxyexceptions" },
            { "proxy_ssltype", "proxyssltype" }, { "timeout", "timeout" }, { "sslcert", "sslservercert" },
            { "useragent", "useragent" }, { "logfile", "logfile" }, { "verbosity", "verbosity" } };
        for (String[] name : names) {
            String value = connection.getProperty(name[1]);
            if (value != null) {
                request.setRaw(name[0], value);
            }
        }
    }

    /**
     * A request carrying the HTTP settings of the connection.
     */
    public static HttpRequest2 createRequest(CDataConnection connection) throws DatabaseException {
        MetadataTable settings = RowFactory.create();
        applySettings(settings, connection);
        return new HttpRequest2(settings);
    }

    /**
     * The value the condition compares the column with: the other side of the first comparison
     * of the column, looked for through AND and OR; null when no comparison names the column.
     * Without caseSensitive the column name is matched ignoring case.
     */
    public static AbstractTaggedValue convertExpression(AbstractTaggedValue condition, String column, boolean caseSensitive) {
        if (condition instanceof ComparisonCondition) {
            ComparisonCondition comparison = (ComparisonCondition) condition;
            String name = comparison.getColumnName();
            if (name == null || column == null || !(caseSensitive ? name.equals(column) : name.equalsIgnoreCase(column))) {
                return null;
            }
            return comparison.getLeft() instanceof NamedNode ? comparison.getRight() : comparison.getLeft();
        }
        if (condition instanceof LogicalExpression) {
            LogicalExpression logical = (LogicalExpression) condition;
            AbstractTaggedValue found = convertExpression(logical.getLeft(), column, caseSensitive);
            return found != null ? found : convertExpression(logical.getRight(), column, caseSensitive);
        }
        return null;
    }

    /**
     * The schema of a connection that names none: the data source's own, which is also the name
     * of its dialect.
     */
    public static String getDefaultSchema(ConnectionProperties connection) {
        return toDialectName(connection);
    }

    /**
     * The catalog of a connection that names none and whose source has a single catalog: the
     * DefaultCatalog option when one is set, else the schema's.
     */
    public static String getDefaultCatalog(ConnectionProperties connection) {
        return connection.getOptionString(ConnectorProperty.DefaultCatalog, getDefaultSchema(connection));
    }

    /**
     * The name of the connection's SQL dialect: its Dialect option, or the data source's name.
     */
    public static String toDialectName(ConnectionProperties connection) {
        String dialect = connection.getOptionString(ConnectorProperty.Dialect, null);
        return StringUtils2.isNullOrEmpty(dialect) ? DriverConstants.datasourceName : dialect;
    }

    /**
     * The file protection of the connection: the encryptor registered in its state store under
     * FileUtilEncryptor.KEY_NAME, or the plain one when none is.
     */
    public static FileUtilEncryptor getFileKey(CDataConnection connection) {
        ConnectionStateStore store = (connection == null) ? null : connection.getConnectionStateStore();
        Object handler = (store == null) ? null : store.getHandler(FileUtilEncryptor.KEY_NAME);
        return (handler instanceof FileUtilEncryptor) ? (FileUtilEncryptor) handler : FileUtilEncryptor.DEFAULT;
    }

    /**
     * The file protection of a context: the encryptor it holds under FileUtilEncryptor.KEY_NAME,
     * else that of the connection it holds, else the plain one.
     */
    public static FileUtilEncryptor getFileProtection(RecordStore context) {
        Object handler = (context == null) ? null : context.getObject(FileUtilEncryptor.KEY_NAME);
        if (handler instanceof FileUtilEncryptor) {
            return (FileUtilEncryptor) handler;
        }
        Object connection = (context == null) ? null : context.getObject("connection");
        return getFileKey((connection instanceof CDataConnection) ? (CDataConnection) connection : null);
    }

    /**
     * The java.sql.Types code that the dialects know for a type: the national character types as
     * their plain ones, and the types with time zone as those without; others are kept.
     */
    public static int convertType(int sqlType) {
        switch (sqlType) {
        case Types.NCHAR:
            return Types.CHAR;
        case Types.NVARCHAR:
            return Types.VARCHAR;
        case Types.LONGNVARCHAR:
            return Types.LONGVARCHAR;
        case Types.NCLOB:
            return Types.CLOB;
        case Types.TIME_WITH_TIMEZONE:
            return Types.TIME;
        case Types.TIMESTAMP_WITH_TIMEZONE:
            return Types.TIMESTAMP;
        default:
            return sqlType;
        }
    }

    /**
     * The statement of the binding normalized with the options, as a new binding of the same type
     * and id: the capability checks see the query as it is run. The binding itself is not changed;
     * without a statement or options it is returned as it is.
     */
    public static DataMetadata convert(DataMetadata query, NormalizationOptionSet options) throws Exception {
        if (query == null || options == null || query.getPayload() == null) {
            return query;
        }
        ParsedStatement normalized = (ParsedStatement) query.getPayload().clone();
        normalized.normalizeWith(options, null);
        return new DataMetadata(normalized, query.getType(), query.getId(), query.getLabel());
    }

    public static DataMetadata convertQuery(DataMetadata query, NormalizationOptionSet options) throws Exception {
        return convert(query, options);
    }

    /**
     * Whether a statement gives its script no inputs to take: it has no statement, or it is a
     * query (command type 1, not a procedure call) without a WHERE clause.
     */
    public static boolean needsNoParams(ConnectionProperties context, DataMetadata binding) {
        ParsedStatement statement = (binding == null) ? null : binding.getPayload();
        if (statement == null) {
            return true;
        }
        boolean call = Boolean.TRUE.equals(statement.isProcedureCall());
        return binding.getType() == 1 && !call && (statement.getNode() == null || statement.getNode().getWhere() == null);
    }

    /**
     * The logging options that a secure socket of the session is configured with: its TLS packets
     * are logged from Verbosity 5 up.
     */
    public static String[] getLogOptions(SessionContext session) {
        if (StringUtils2.toInt(session.getProperty("Verbosity"), 1) >= 5) {
            return new String[] { "LogSSLPackets=true" };
        }
        return new String[0];
    }

    /**
     * A request carrying the HTTP settings of the connection (see createRequest).
     */
    public static HttpRequest2 toHttpRequest(CDataConnection connection) throws DatabaseException {
        try {
            return createRequest(connection);
        } catch (FunctionException e) {
            throw e;
        } catch (DatabaseException e) {
            throw new DatabaseException(e.getSqlState(), e.getMessage(), e);
        }
    }
}
