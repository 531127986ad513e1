/*
 * Rewrites orderings, removing any whose expression, or the single constructed item its column
 * alias resolves to among currentNode's attributes, is a constructed string-valued expression, and
 * keeping all others unchanged.
 */
package WelveVex;

/**
 * Adds filtering support for string-valued columns.
 */
public class StringColumnFilter extends RewritingVisitor {

    private static NameMatcher<NamedNode> nameMatcher = new NameMatcher<NamedNode>();

    @Override
    protected ExpressionRef rewriteOrdering(ExpressionRef node) throws Exception {
        AbstractTaggedValue expr = node.getExpression();

        /**
         * 1) A column reference is resolved to the single constructed item
         * carrying its alias; otherwise the node is kept.
         */
        if (expr instanceof ParameterExpression) {
            String name = ((ParameterExpression) expr).getAlias();
            NameMatcher<NamedNode> nameMatcher = new NameMatcher<NamedNode>();
            nameMatcher.setName(name);
            CloneableArrayList<NamedNode> cll = new CloneableArrayList<NamedNode>();

            ColumnCollector3.collect(currentNode.getAttributes(), cll, nameMatcher);
            // Resolution needs exactly one match that is constructed; no match, several matches,
            // or an unconstructed match keeps the ordering as it is.
            if ((cll.size() != 1) || !cll.get(0).isConstructed()) {
                return node;
            }
            expr = cll.get(0).getChild();
        }
        /**
         * 2) A constructed string-valued expression is dropped.
         */
        if (expr.isConstructed() && (expr.getTagValue().getKind() == ValueType.STRING)) {
            return null;
        }
        return node;
    }

    /**
     * For filtering {@code NamedNode}.
     */
    static class NameMatcher<T extends NamedNode> implements KeyedIndexer<T> {

        private String name;

        /**
         * indexOf compares items against the name set last, so setName must come before
         * collection.
         */
        public void setName(String name) {
            this.name = name;
        }

        @Override
        public int indexOf(T item) {
            // Null items never match; an item matches, returning 0, when its alias matches the
            // name or when it is a WildcardSelectItem, whatever the name.
            if (null == item) {
                return -1;
            } else if (StringUtils2.namesMatch(name, item.getAlias())) {
                return 0;
            } else if (item instanceof WildcardSelectItem) {
                return 0;
            }
            return -1;
        }
    }
}
