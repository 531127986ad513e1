/*
 * Holds the column and parameter metadata arrays given at construction and returns those same
 * arrays. They are not copied or checked, so a null array comes back as null.
 */
package WelveVex;

/**
 * Stores column and parameter metadata for a compiled SQL statement.
 */
public class ResultMetadata
{
    private final UpperCaseColumnInfo[] columns;
    private final ColumnMetadata[] parameters;

    public ResultMetadata(UpperCaseColumnInfo[] columns, ColumnMetadata[] parameters)
    {
        this.columns = columns;
        this.parameters = parameters;
    }

    public UpperCaseColumnInfo[] getColumns() throws Exception
    {
        return this.columns;
    }

    public ColumnMetadata[] getParameters() throws Exception
    {
        return this.parameters;
    }
}
