package WelveVex;

import java.sql.JDBCType;

/**
 * The standard names of the java.sql.Types codes, as the parameter and result set metadata
 * report them.
 */
public class SqlTypeNames {

    /**
     * The name of the type code, such as VARCHAR for 12; a code that java.sql.Types does not
     * define is an error.
     */
    public static String getTypeName(int type) throws DatabaseException {
        try {
            return JDBCType.valueOf(type).getName();
        } catch (IllegalArgumentException ex) {
            throw new DatabaseException("SqlTypeNames", "The data type [" + type + "] is not supported.", ex);
        }
    }
}
