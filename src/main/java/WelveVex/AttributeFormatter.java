package WelveVex;

/**
 * A formatter of one attribute value; AttributeFormatter2, with its single-value check in front
 * of the Function2 calls, under the name its subclasses extend.
 */
public abstract class AttributeFormatter extends AttributeFormatter2 {
}
