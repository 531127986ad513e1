package WelveVex;

/**
 * A rewrite rule for ExpressionUtils.transform: a node it matches is replaced by what rewrite
 * returns for it. Both get the node and its parent.
 */
interface NodeRule {
	boolean matches(AbstractTaggedValue node, AbstractTaggedValue parent);

	AbstractTaggedValue rewrite(AbstractTaggedValue node, AbstractTaggedValue parent);
}
