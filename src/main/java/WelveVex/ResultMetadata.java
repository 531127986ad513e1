package WelveVex;

/**
 * Stores column and parameter metadata for a compiled SQL statement.
 */
public class ResultMetadata
{
    private final UpperCaseColumnInfo[] columns;
    private final NameCount[] parameters;

    public ResultMetadata(UpperCaseColumnInfo[] columns, NameCount[] parameters)
    {
        this.columns = columns;
        this.parameters = parameters;
    }

    public UpperCaseColumnInfo[] getColumns() throws Exception
    {
        return this.columns;
    }

    public NameCount[] getParameters() throws Exception
    {
        return this.parameters;
    }
}
