/*
 * Declares a public subtype that inherits PowerFunction2 unchanged.
 */
package WelveVex;

public class MathPowFormatter extends PowerFunction2 {}
