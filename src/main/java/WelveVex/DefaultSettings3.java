/*
 * Declares no members of its own; everything comes from IsAlphaNumFunction.
 */
package WelveVex;

public class DefaultSettings3 extends IsAlphaNumFunction {}
