/*
 * A table source that also exposes a selection and a filter condition.
 */
package WelveVex;

public interface FilterableClause extends TableSource2 {
	public JoinSpec getSelection();

	public AbstractExpression getCondition();
}
