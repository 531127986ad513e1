package WelveVex;

/**
 * Rewrites the functions and full text searches of a statement into the forms the provider
 * accepts before the statement goes to it. The base walks the whole statement and keeps each node;
 * a provider's filter (the CustomizedProviderFunctionFilter option) overrides rewriteFunction and
 * rewriteFullTextSearch. The options of the connection are set with setContext.
 */
public class ProviderFunctionFilter extends RewritingVisitor {
    protected SessionContext options;

    public ProviderFunctionFilter() {
    }

    /**
     * A new filter of the same class as the one given, so that the context set on it does not
     * change the shared one; null for null.
     */
    public static ProviderFunctionFilter copyOf(ProviderFunctionFilter filter) throws Exception {
        if (filter == null) {
            return null;
        }
        ProviderFunctionFilter copy = filter.getClass().getDeclaredConstructor().newInstance();
        copy.options = filter.options;
        return copy;
    }

    public void setContext(SessionContext options) {
        this.options = options;
    }

    /**
     * Rewrites the statement; true when any part of it changed.
     */
    public boolean apply(ParsedStatement query) throws Exception {
        return rewriteQuery(query);
    }

    @Override
    protected NamedNode rewriteCall(NamedNode call) throws Exception {
        return rewriteFunction(call);
    }

    @Override
    protected AbstractExpression rewriteCondition(AbstractExpression criteria) throws Exception {
        if (criteria instanceof ComparisonCondition) {
            return rewriteFullTextSearch((ComparisonCondition) criteria);
        }
        return super.rewriteCondition(criteria);
    }

    /**
     * A function call, with its arguments rewritten.
     */
    protected NamedNode rewriteFunction(NamedNode expr) throws Exception {
        return super.rewriteCall(expr);
    }

    /**
     * A comparison, with its sides rewritten.
     */
    protected AbstractExpression rewriteFullTextSearch(ComparisonCondition expr) throws Exception {
        return super.rewriteCondition(expr);
    }
}
