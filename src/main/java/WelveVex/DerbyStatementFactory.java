/*
 * Declares an empty public subclass of AbsolutePathFunction that adds no members.
 */
package WelveVex;

public class DerbyStatementFactory
  extends AbsolutePathFunction
{}
