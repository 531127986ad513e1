/*
 * Resolves a table name with a filter, an order expression and extra settings into a ColumnStore.
 */
package WelveVex;

public interface ScriptResolver
{
    public abstract ColumnStore resolve(String tableName, String filter, String orderExp,
            String addlConfigProps) throws Exception;
}
