/*
 * Adds nothing to OidDecoder beyond this type's name.
 */
package WelveVex;

class EmptyRowSource extends OidDecoder {
	
	
}
