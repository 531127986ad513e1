/*
 * Declares a formatter type whose behavior comes entirely from RoundFunction, adding no members.
 */
package WelveVex;

public class DefaultFormatter extends RoundFunction {}
