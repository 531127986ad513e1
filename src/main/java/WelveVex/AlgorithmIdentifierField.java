/*
 * Declares a package-private subclass that adds nothing to AlgorithmIdentifierDecoder.
 */
package WelveVex;

class AlgorithmIdentifierField extends AlgorithmIdentifierDecoder {
}
