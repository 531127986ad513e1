/*
 * Adds no members; behaves exactly as IsNumericFunction under another name.
 */
package WelveVex;

public class NumericCheckFunction extends IsNumericFunction {}
