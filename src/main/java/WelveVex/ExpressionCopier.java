package WelveVex;

class ExpressionCopier extends ExpressionTransformer
{
    private TableName context;

    protected ExpressionCopier(final TableName context) {
        this.context = context;
    }

    @Override
    protected ColumnItem passThroughColumn(final ParameterExpression parameterExpression) throws Exception {
        // When a context is given, columns are re-pointed at its alias only; otherwise they keep
        // their original table.
        final TableName table = this.context != null ? new TableName(this.context.getAlias()) : parameterExpression.getTable();
        if (parameterExpression instanceof WildcardSelectItem) {
            return new WildcardSelectItem(table);
        }
        if (parameterExpression.hasAlias()) {
            return new ParameterExpression(table, parameterExpression.getName(), parameterExpression.getAlias());
        }
        return new ParameterExpression(table, parameterExpression.getName());
    }
}
