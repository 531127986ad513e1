package WelveVex;

/**
 * Rewrites unqualified column references in the ORDER BY clause that match the alias of a SELECT
 * item into that item's expression, for sources that do not resolve aliases themselves. When the
 * source resolves aliases the statement is left as it is.
 */
final class OrderByAliasRewriter extends RewritingVisitor {
    private CloneableArrayList<NamedNode> aliasedItems;

    private final boolean sourceResolvesAliases;

    public OrderByAliasRewriter(final ParsedStatement statement, final boolean sourceResolvesAliases) {
        this.sourceResolvesAliases = sourceResolvesAliases;
        // Collect the select items that have an alias
        if (statement != null && statement.asSelect() != null && statement.asSelect().getSelectList() != null) {
            for (NamedNode item : statement.asSelect().getSelectList()) {
                if (item.hasAlias()) {
                    if (aliasedItems == null)
                        aliasedItems = new CloneableArrayList<NamedNode>();

                    aliasedItems.add(item);
                }
            }
        }
    }

    @Override
    protected NamedNode rewriteCall(final NamedNode node) throws Exception {
        // Nothing to do when the source resolves aliases or no item has an alias
        if (sourceResolvesAliases || aliasedItems == null) {
            return node;
        }

        // Skip nested contexts
        if (!contextStack.empty() && contextStack.peek().context != QueryClause.NONE) {
            return node;
        }

        if (clauseType != QueryClause.ORDERBY) {
            return node;
        }

        if (node instanceof ParameterExpression) {
            ParameterExpression expr = (ParameterExpression) node;

            // Leave qualified columns unchanged
            if (expr.getNamespace() != null) {
                return node;
            }

            for (NamedNode item : aliasedItems) {
                // A plain column under its own name needs no rewrite.
                if (item instanceof ParameterExpression && StringUtils2.isEqual(item.getName(), item.getAlias())) {
                    continue;
                }
                if (StringUtils2.isEqual(item.getAlias(), expr.getName())) {
                    // A fresh copy of the item's expression is built, so each reference gets its
                    // own node.
                    SourceBuilder sb = new SourceBuilder();
                    return (NamedNode) sb.setSource(item).build();
                }
            }
            return node;
        }
        // Other nodes are handed to the base class so their children are still visited.
        return super.rewriteCall(node);
    }
}
