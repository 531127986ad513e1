/*
 * Callback contract for a single value and for a named row value; both methods may throw.
 */
package WelveVex;

public interface Options2 {
    void handle(Object value) throws Exception;

    void handleRow(NamedValue2 rowValue) throws Exception;
}
