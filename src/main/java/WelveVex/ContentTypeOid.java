/*
 * Declares a package-private subtype that adds nothing to OidDecoder.
 */
package WelveVex;

class ContentTypeOid extends OidDecoder {}
