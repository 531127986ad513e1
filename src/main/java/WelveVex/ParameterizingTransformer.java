package WelveVex;

/**
 * Turns the literal values of a statement into parameters. PlaceholderRewriter replaces each
 * unnamed literal of the select list and the conditions with a named placeholder (@1, @2, ...);
 * here the literal's value is also added to the parameter list under that name, so binding the
 * statement finds a value for every placeholder.
 */
class ParameterizingTransformer extends PlaceholderRewriter {
    private ParamList parameters;
    private int added = 0;

    public ParameterizingTransformer(CDataConnection connection, ParamList parameters) {
        this.parameters = parameters;
    }

    /**
     * Rewrites the statement; true when any literal became a parameter.
     */
    public boolean apply(ParsedStatement query) throws Exception {
        boolean changed = rewriteQuery(query);
        // Literals inside a list are replaced in place, which the walk does not count as a change.
        return changed || added > 0;
    }

    @Override
    protected AbstractTaggedValue rewriteValue(AbstractTaggedValue expr) throws Exception {
        AbstractTaggedValue result = super.rewriteValue(expr);
        if (result != expr && expr instanceof ValueExpression && result instanceof ValueExpression) {
            ValueExpression placeholder = (ValueExpression) result;
            Value value = placeholder.getTagValue();
            // The parameter name is the placeholder's without its '@'.
            parameters.add(new ColumnValue(placeholder.getName().substring(1), value.getSqlType(), value.getValue()));
            added++;
        }
        return result;
    }
}
