/*
 * Declares BasicResult as a BerDecoder subclass that adds no members of its own.
 */
package WelveVex;

class BasicResult extends BerDecoder
{
}
