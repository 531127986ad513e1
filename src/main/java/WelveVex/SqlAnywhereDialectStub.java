/*
 * Declares a public LessThanFormatter subclass that adds no members and inherits everything
 * unchanged.
 */
package WelveVex;

public class SqlAnywhereDialectStub extends LessThanFormatter {
}
