package WelveVex;

/**
 * Represents the ADD COLUMN clause of ALTER TABLE, either one column with FIRST/AFTER placement or
 * a list of columns in parentheses.
 */
public final class AddColumnOperation extends AbstractColumnExpression {

    /*
        ALTER TABLE t1 ADD [COLUMN] col_name column_definition
            [FIRST | AFTER col_name]

        ALTER TABLE t1 ADD [COLUMN] (col_name column_definition,...)
    */

    public AddColumnOperation(CloneableArrayList<ColumnSpec> spec, boolean isColumnKeywordExists, boolean isFirst) {
        // The last argument is always false here, whatever the caller passes.
        super(AlterOperation.ADD_COLUMN, (CloneableArrayList) spec, isFirst, isColumnKeywordExists, false);
    }
}
