/*
 * Decides whether two NamedNode values count as a matching pair.
 */
package WelveVex;

interface PairMatcher2 {
   boolean matches(NamedNode first, NamedNode second);
}
