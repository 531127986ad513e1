/*
 * Adds no members; it is AnyTagField under a package-private name.
 */
package WelveVex;

class StatementBaseImpl extends AnyTagField {

}
