package WelveVex;

/**
 * Gives functions access to connection settings, the read and write converters and the comparison matcher.
 */
abstract public class FunctionCallContext
{
    abstract public ConnectionProperties getConnectionConfig();

    abstract public Matcher2 getComparisonMatcher();

    abstract public ValueConverter getReadConverter();

    abstract public ValueConverter getWriteConverter();
}
