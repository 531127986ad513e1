/*
 * Column expression for the DROP_COLUMN alter operation, with the two superclass flags fixed.
 */
package WelveVex;

public final class DropColumnCommand extends AbstractColumnExpression {
	public DropColumnCommand(CloneableArrayList<ColumnInfo2> operands, boolean features) {
		super(AlterOperation.DROP_COLUMN, operands, false, true, features);
	}

}
