/*
 * Mutable holder for a single QueryClause, read and set through its public field.
 */
package WelveVex;

final class ValueHolder4
{
	public QueryClause value;
}
