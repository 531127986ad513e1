/*
 * Declares an empty public subclass of DivideFunction that adds no members.
 */
package WelveVex;

public class DerbyLegacyDriver
  extends DivideFunction
{}
