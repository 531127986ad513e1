package WelveVex;

/**
 * The data type extension of a provider (the class the DataTypeExtensionClass option names): it
 * converts the values of the columns it handles itself when the result set reads them.
 */
public interface ColumnMetadataProvider {
    /**
     * Whether the extension converts the values of the column to the java.sql.Types code given.
     */
    boolean hasColumnFlag(ColumnInfo2 column, int type) throws Exception;

    /**
     * The value of the column converted to the java.sql.Types code given.
     */
    Object convertValue(Object value, ColumnInfo2 column, int type) throws Exception;
}
