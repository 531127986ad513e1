/*
 * Empty subclass that adds nothing to AlgorithmIdentifierDecoder and inherits all its behavior.
 */
package WelveVex;

class ExpressionBase extends AlgorithmIdentifierDecoder
{
}
