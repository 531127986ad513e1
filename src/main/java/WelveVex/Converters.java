package WelveVex;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers of the statements and connections: the log lines of a query's execution, parameter
 * lookup by name, digests, keyed hashes and random bytes.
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
}
