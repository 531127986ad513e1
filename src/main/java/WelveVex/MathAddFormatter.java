package WelveVex;

/**
 * The mathadd formatter: add under its other registry name; adds nothing to AddFunction.
 */
public class MathAddFormatter extends AddFunction {
}
