package WelveVex;

/**
 * The just formatter: ljust under its other registry name (a negative width justifies right); adds
 * nothing to LeftPadFunction.
 */
public class JustifyFormatter extends LeftPadFunction {
}
