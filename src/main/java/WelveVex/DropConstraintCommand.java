/*
 * Alter-table expression that records the DROP_CONSTRAINT operation and holds the reference of the
 * constraint to drop.
 */
package WelveVex;

public class DropConstraintCommand extends AbstractColumnExpression {
	
	private final TableReference constraint;
	
	public DropConstraintCommand( TableReference constraint ) {
		super( AlterOperation.DROP_CONSTRAINT);
		this.constraint = constraint;
	}

	public TableReference getConstraint() {
		return this.constraint;
	}
}
