package WelveVex;

/**
 * A formatter of one attribute value; AttributeFormatter under the name its subclasses extend.
 */
public abstract class FunctionBase3 extends AttributeFormatter {
}
