package WelveVex;

/**
 * An ALTER operation that drops the named constraint.
 */
public class DropConstraintCommand extends AbstractColumnExpression {
	
	private final ColumnInfo constraint;
	
	public DropConstraintCommand( ColumnInfo constraint ) {
		super( AlterOperation.DROP_CONSTRAINT);
		this.constraint = constraint;
	}

	public ColumnInfo getConstraint() {
		return this.constraint;
	}
}
