package WelveVex;

/**
 * An ALTER operation that drops the named constraint.
 */
public class DropConstraintCommand extends AbstractColumnExpression {
	
	private final TableName constraint;
	
	public DropConstraintCommand( TableName constraint ) {
		super( AlterOperation.DROP_CONSTRAINT);
		this.constraint = constraint;
	}

	public TableName getConstraint() {
		return this.constraint;
	}
}
