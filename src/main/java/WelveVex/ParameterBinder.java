/*
 * Contract of void bind operations whose arguments are strings, labels, an index, a string array
 * or a boolean. What each call binds is up to implementations, so callers can rely only on these
 * signatures.
 */
package WelveVex;

public interface ParameterBinder {
    void bindName(String sql);

    void bindNull(String tableName);

    void bindValue(String value, String label1, String label2, boolean param);

    void bindCount(String label);

    void bindIndexed(int index, String value);

    void bindList(String label1, String[] values);

    void bindDate(String property);

    void bindTime(String schema1);

    void bindFlag(String tableName);

    void bindPair(String value, String label);

    void bindOptional(String label1, String label2, String value, boolean param);

    void bindKeyValue(String value, String tableName);

}
