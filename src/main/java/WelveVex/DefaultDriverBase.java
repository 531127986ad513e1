package WelveVex;

/**
 * The isalphabetic formatter: isalpha under its other registry name; adds nothing to
 * IsAlphaFunction.
 */
public class DefaultDriverBase extends IsAlphaFunction {
}
