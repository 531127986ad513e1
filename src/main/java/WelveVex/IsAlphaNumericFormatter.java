package WelveVex;

/**
 * The isalphanumeric formatter: isalphanum under its other registry name; adds nothing to
 * IsAlphaNumFunction.
 */
public class IsAlphaNumericFormatter extends IsAlphaNumFunction {
}
