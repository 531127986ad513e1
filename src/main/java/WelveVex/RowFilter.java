package WelveVex;

/**
 * A rewrite rule for a node of a parsed query: the test whether the rule handles the node, and
 * the rewrite that gives the node that replaces it. The rewriters call matches or accepts, then
 * apply or build.
 *
 * Implementations write the test and the rewrite under one of several names; each name below
 * forwards to the next, in a ring, so that whichever one a class writes answers for all of them.
 * A class must write at least one member of each ring.
 */
interface RowFilter {

    /** Tells whether apply can handle this expression. */
    default boolean matches(NamedNode expr) {
        return accepts(expr);
    }

    /** Tells whether build can handle this expression. */
    default boolean accepts(NamedNode expr) {
        return canRewrite(expr);
    }

    default boolean canRewrite(NamedNode expr) {
        return handles(expr);
    }

    default boolean handles(NamedNode expr) {
        return isLengthFunction(expr);
    }

    default boolean isLengthFunction(NamedNode expr) {
        return matchesCharacterLength(expr);
    }

    default boolean matchesCharacterLength(NamedNode expr) {
        return isRepeat(expr);
    }

    default boolean isRepeat(NamedNode expr) {
        return isInsert(expr);
    }

    default boolean isInsert(NamedNode expr) {
        return isTimestampCall(expr);
    }

    default boolean isTimestampCall(NamedNode expr) {
        return isRewritable(expr);
    }

    default boolean isRewritable(NamedNode expr) {
        return isLengthCall(expr);
    }

    default boolean isLengthCall(NamedNode expr) {
        return matches(expr);
    }

    /** The node that replaces the given one, which matches this rule. */
    default AbstractTaggedValue apply(NamedNode expr) throws Exception {
        return build(expr);
    }

    default AbstractTaggedValue build(NamedNode expr) throws Exception {
        return rewrite(expr);
    }

    default AbstractTaggedValue rewrite(NamedNode expr) throws Exception {
        return translate(expr);
    }

    default AbstractTaggedValue translate(NamedNode expr) throws Exception {
        return getExpression(expr);
    }

    default AbstractTaggedValue getExpression(NamedNode expr) throws Exception {
        return rewriteLength(expr);
    }

    default AbstractTaggedValue rewriteLength(NamedNode expr) throws Exception {
        return rewriteCharLength(expr);
    }

    default AbstractTaggedValue rewriteCharLength(NamedNode expr) throws Exception {
        return buildFunction(expr);
    }

    default AbstractTaggedValue buildFunction(NamedNode expr) throws Exception {
        return rewriteTimestamp(expr);
    }

    default AbstractTaggedValue rewriteTimestamp(NamedNode expr) throws Exception {
        return expand(expr);
    }

    default AbstractTaggedValue expand(NamedNode expr) throws Exception {
        return toSampleStdDev(expr);
    }

    default AbstractTaggedValue toSampleStdDev(NamedNode expr) throws Exception {
        return createExpression(expr);
    }

    default AbstractTaggedValue createExpression(NamedNode expr) throws Exception {
        return resolve(expr);
    }

    /** Last of the ring, so that a subclass's other name comes before a base's resolve. */
    default AbstractTaggedValue resolve(NamedNode expr) throws Exception {
        return apply(expr);
    }
}
