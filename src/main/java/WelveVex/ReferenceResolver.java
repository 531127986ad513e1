/*
 * Rewrite rule that replaces a parameter reference naming an output column of a table reference's
 * select with that column's expression. matches accepts a ParameterExpression whose namespace is
 * absent or equals the context name, and whose name equals some column alias, both compared
 * ignoring case. rewrite takes the first column with that alias, transforms it with
 * CountAggregateRewriter and rebuilds it through SourceBuilder.
 */
package WelveVex;

final class ReferenceResolver implements NodeRule {
    private final TableReference context;

    public ReferenceResolver(TableReference context) {
        this.context = context;
    }

    @Override
    public boolean matches(AbstractTaggedValue expression, AbstractTaggedValue parent) {
        if (!(expression instanceof ParameterExpression)) {
            return false;
        }
        ParameterExpression column = (ParameterExpression) expression;
        if (column.getNamespace() != null && !StringUtils2.equalsIgnoreCase(column.getNamespace().getName(), this.context.getName())) {
            return false;
        }
        for (NamedNode source : this.context.getSelect().getColumns()) {
            if (StringUtils2.equalsIgnoreCase(column.getName(), source.getAlias())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public AbstractTaggedValue rewrite(AbstractTaggedValue expression, AbstractTaggedValue parent) {
        if (!(expression instanceof ParameterExpression)) {
            return expression;
        }
        ParameterExpression column = (ParameterExpression) expression;
        NamedNode replacement = null;
        for (NamedNode i : this.context.getSelect().getColumns()) {
            if (StringUtils2.equalsIgnoreCase(column.getName(), i.getAlias())) {
                replacement = i;
                break;
            }
        }
        // rewrite does not check the namespace; when no alias matches, the expression is returned
        // unchanged.
        if (null == replacement) {
            return expression;
        }
        NamedNode actual = (NamedNode) ExpressionUtils.transform(replacement, null, new CountAggregateRewriter(this.context));
        ParameterExpression original = (ParameterExpression) expression;
        // When the select has joins, the replacement column's namespace is used; otherwise the
        // reference's own namespace is used.
        TableReference options = this.context.getSelect().getJoins().size() > 0 ? replacement.getNamespace() : original.getNamespace();
        // The alias is carried over only at top level, where parent is null.
        String name = null != parent ? null : column.getAlias();
        return new SourceBuilder().setSource(actual).setOptions(options).setName(name).build();
    }
}
