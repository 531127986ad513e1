/*
 * Declares a LeftPadFunction subclass that adds no members of its own.
 */
package WelveVex;

public class EmptyQueryBase extends LeftPadFunction {
}
