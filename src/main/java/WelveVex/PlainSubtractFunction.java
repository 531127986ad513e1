/*
 * Subclass of SubtractFunction that adds no members of its own.
 */
package WelveVex;

public class PlainSubtractFunction extends SubtractFunction {
}
