package WelveVex;

/**
 * Gives functions access to connection settings and to row metadata.
 */
abstract public class ColumnAccessor2
{
    abstract public ConnectionProperties getConnectionConfig();

    abstract public Matcher2 getColumnMeta();

    abstract public ValueConverter getRowHeader();

    abstract public ValueConverter getRowFooter();
}
