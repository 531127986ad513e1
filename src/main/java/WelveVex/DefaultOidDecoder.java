/*
 * Declares a package-private OidDecoder subclass that adds no members.
 */
package WelveVex;

class DefaultOidDecoder extends OidDecoder {
}
