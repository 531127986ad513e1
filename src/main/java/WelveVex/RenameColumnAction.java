package WelveVex;

/**
 * A RENAME COLUMN alteration: the column source is given the name of target.
 */
public final class RenameColumnAction extends AbstractColumnExpression {
    private final ParameterExpression column;
    private final ParameterExpression target;

    public RenameColumnAction(ParameterExpression source, ParameterExpression target) {
        super(AlterOperation.RENAME_COLUMN);
        this.column = source;
        this.target = target;
    }

    /** The column renamed. */
    public ParameterExpression getColumn() {
        return column;
    }

    /** The column with its new name. */
    public ParameterExpression getTarget() {
        return target;
    }
}
