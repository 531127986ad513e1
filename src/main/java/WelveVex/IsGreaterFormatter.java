package WelveVex;

/**
 * The isgreater formatter: greaterthan under its other registry name; adds nothing to
 * GreaterThanFormatter.
 */
public class IsGreaterFormatter extends GreaterThanFormatter {
}
