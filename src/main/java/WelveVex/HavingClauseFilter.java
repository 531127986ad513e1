package WelveVex;

/**
 * Rewrites unqualified column references in the HAVING clause that match the
 * alias of a SELECT item into that item's expression.
 */
final class HavingClauseFilter extends RewritingVisitor {
    private CloneableArrayList<NamedNode> havingCandidates;

    private final CloneableArrayList<NamedNode> items;

    public HavingClauseFilter(final CloneableArrayList<NamedNode> items) {
        this.items = items;
        // Collect the items that have an alias
        for (NamedNode item : this.items) {
            if (item.hasAlias()) {
                if (havingCandidates == null)
                    havingCandidates = new CloneableArrayList<NamedNode>();

                havingCandidates.add(item);
            }
        }
    }

    @Override
    protected NamedNode rewriteCall(final NamedNode node) throws Exception {
        // Nothing to do when no item has an alias
        if (havingCandidates == null) {
            return node;
        }

        // Skip nested contexts
        if (!contextStack.empty() && contextStack.peek().context != QueryClause.NONE) {
            return node;
        }

        if (clauseType != QueryClause.HAVING) {
            return node;
        }

        if (node instanceof ParameterExpression) {
            ParameterExpression expr = (ParameterExpression) node;

            // Leave qualified columns unchanged
            if (expr.getNamespace() != null) {
                return node;
            }

            NamedNode match = null;
            // The first item whose alias matches wins. The comparison uses StringUtils2.isEqual,
            // not a case-insensitive match.
            for (NamedNode item : havingCandidates) {
                if (StringUtils2.isEqual(item.getAlias(), expr.getName())) {
                    match = item;
                    break;
                }
            }

            if (match != null) {
                // A fresh copy of the item's expression is built, so each reference gets its own
                // node.
                SourceBuilder sb = new SourceBuilder();
                return (NamedNode) sb.setSource(match).build();
            } else {
                return node;
            }
        } else {
            // Nodes that are not parameter expressions are handed to the base class so their
            // children are still visited.
            return super.rewriteCall(node);
        }
    }
}
