/*
 * Receives values through seven addValue overloads and extends ByteSink3. The overload used
 * depends on the shape of the data: column, alias and key with a boolean or string value; XPath or
 * XML node details with a node type; or a column number with a value.
 */
package WelveVex;

public interface DataRecordSink extends ByteSink3
{
    public abstract void addValue(String column, String alias, String key, boolean value, String quoteChar);

    public abstract void addValue(String column, String alias, String key, String value, String quoteChar);

    public abstract void addValue(String xpath, String key, String xmlPrefix, String valueIgnored, int nodeType);

    public abstract void addValue(String tag, int id, int parentId, String prefix, String uri, String attribute, String value, int nodeType, String valueIgnored);

    public abstract void addValue(String column, String alias, String key, String value);

    public abstract void addValue(String column, String alias);

    public abstract void addValue(int column, String value);
}
