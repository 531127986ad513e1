/*
 * Rebuilds column references so that, when a context table is given, they point at that table's
 * alias instead of their own table, keeping names, aliases and wildcards.
 */
package WelveVex;

class ExpressionCopier extends ExpressionTransformer
{
    private TableReference context;

    protected ExpressionCopier(final TableReference context) {
        this.context = context;
    }

    @Override
    protected NamedNode passThroughColumn(final ParameterExpression parameterExpression) throws Exception {
        // With no context, the column keeps its original table reference.
        final TableReference table = this.context != null ? new TableReference(this.context.getAlias()) : parameterExpression.getTable();
        if (parameterExpression instanceof WildcardSelectItem) {
            return new WildcardSelectItem(table);
        }
        if (parameterExpression.hasAlias()) {
            return new ParameterExpression(table, parameterExpression.getName(), parameterExpression.getAlias());
        }
        return new ParameterExpression(table, parameterExpression.getName());
    }
}
