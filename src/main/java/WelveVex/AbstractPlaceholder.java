/*
 * Declares an empty package-private abstract class with no members.
 */
package WelveVex;

abstract class AbstractPlaceholder
{
}
