package WelveVex;

/**
 * The mathmod formatter: modulus under its other registry name; adds nothing to ModulusFormatter.
 */
public class MathModFormatter extends ModulusFormatter {
}
