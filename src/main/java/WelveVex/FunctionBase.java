package WelveVex;

/**
 * A SQL function run as a formatter; FormatterBase, whose format3 takes the values and the
 * parameters in one array, under the name its subclasses extend.
 */
public abstract class FunctionBase extends FormatterBase {
}
