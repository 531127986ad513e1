/*
 * Passes ALTER_COLUMN and the given columns to the base, with all three flags false.
 */
package WelveVex;

//modify column
public final class AlterColumnStatement extends AbstractColumnExpression {

	public AlterColumnStatement(CloneableArrayList<ColumnInfo2> columns) {
		super(AlterOperation.ALTER_COLUMN, columns, false, false, false);
	}
	
}
