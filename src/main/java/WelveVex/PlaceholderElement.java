/*
 * Adds nothing to RandomIntegerFormatter and inherits all of its behaviour.
 */
package WelveVex;

public class PlaceholderElement extends RandomIntegerFormatter {
}
