package WelveVex;

/**
 * Decides whether two named nodes count as a pair.
 */
interface PairMatcher {
   boolean matches(NamedNode first, NamedNode second);
}
