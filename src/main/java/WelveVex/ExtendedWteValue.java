package WelveVex;

/**
 * The regex formatter: match under its other registry name; adds nothing to RegexSearchFunction.
 */
public class ExtendedWteValue extends RegexSearchFunction {
}
