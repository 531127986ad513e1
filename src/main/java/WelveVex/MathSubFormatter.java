package WelveVex;

/**
 * The mathsub formatter: subtract under its other registry name; adds nothing to SubtractFunction.
 */
public class MathSubFormatter extends SubtractFunction {
}
