package WelveVex;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.List;

/**
 * Utility class for exceptions and error handling.
 */
public class ErrorFactory2 {
    /**
     * Appends the given warnings, converted to java.sql.SQLWarning, to the end of an existing warning chain.
     * 
     * @param sqlEx
     *            The existing warning chain, may be null.
     * @param newWarnings
     *            The list of new warnings.
     * @return The head of the resulting warning chain.
     */
    public static SQLWarning chainWarnings(SQLWarning sqlEx, List<JwtException> newWarnings) {
        // Walks to the end of the existing chain so new warnings are appended after it.
        SQLWarning tail = sqlEx;
        SQLWarning start = sqlEx;

        while (tail != null) {
            if (tail.getNextWarning() == null) {
                break;
            }
            tail = tail.getNextWarning();
        }

        if (newWarnings != null) {
            for (int i = 0; i < newWarnings.size(); i++) {
                JwtException newEx = newWarnings.get(i);
                // Each warning keeps its message, detail, code and cause.
                SQLWarning newSqlEx = new SQLWarning(newEx.getMessage(), newEx.getDetail(), newEx.getCode(), newEx.getCause());

                // With no existing chain, the first new warning becomes the head that is returned.
                if (tail == null) {
                    start = newSqlEx;
                    tail = newSqlEx;
                } else {
                    tail.setNextWarning(newSqlEx);

                    tail = newSqlEx;
                }
            }
        }

        return start;
    }

    /**
     * Applies the configured JDBC URL pattern, lower-cased, to the given URL.
     */
    public static String normalizeUrl(String url) throws SQLException {
        // The pattern is lower-cased before it is applied, so the placeholder names are matched in
        // lower case.
        return StringUtils2.applyPattern(url, ConnectionFactory.defaultProperties.getProperty(ConnectorProperty.JdbcDbUrlPattern, "${Server}:${Port}/${Database}").toLowerCase());
    }
    

    public static SQLException toSqlException(Exception jwte) {
        if (jwte == null)
            return null;
        
        Throwable cause = jwte;
        int sqlState = 0;
        SQLException rootCause = null;

        do {
            // A wrapped SQLException anywhere in the cause chain is returned as is and takes
            // precedence over any code.
            if (cause instanceof SqlError) {
                rootCause = ((SqlError) cause).getSqlException();

                break;
            }
            if (cause instanceof DatabaseException) {

                try {
                    // The last parseable state found along the chain is used; unparseable ones
                    // leave the previous value.
                    sqlState = StringUtils2.parseInt(((DatabaseException) cause).getSqlState(), 0);
                } catch (DatabaseException e1) {
                    // if we can't convert into an integer, just skip it and move along
                }
            }
            cause = cause.getCause();
        } while (cause != null);

        if (rootCause == null) {
            return createSqlExceptionWithCode(ErrorCodeException.messageOf(jwte), sqlState);
        } else {
            return rootCause;
        }
    }

    public static SQLException createSqlException(String message) {
        return createSqlExceptionWithCode(message, 0);
    }

    public static SQLException createSqlExceptionWithCode(String message, int sqlState) {
        // SQL state is always HY000; the derived number becomes the vendor error code.
        return new SQLException(message, "HY000", sqlState);
    }  
}
