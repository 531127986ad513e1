/*
 * Interface that adds no members to BaseListener.
 */
package WelveVex;

public interface StatementListener extends BaseListener {
}
