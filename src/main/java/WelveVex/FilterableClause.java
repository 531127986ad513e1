package WelveVex;

/**
 * A clause that exposes a selection and a filtering condition.
 */
public interface FilterableClause extends Element {
	public ValueExpression getSelection();

	public AbstractExpression getCondition();
}
