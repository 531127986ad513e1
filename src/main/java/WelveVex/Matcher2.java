/*
 * Declares a test of two values under a comparison operator, which may throw.
 */
package WelveVex;

public interface Matcher2 {
   boolean matches(Object left, Object right, CompareOperator operator) throws Exception;
}
