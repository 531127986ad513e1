/*
 * Thin wrapper over Java assert, so each check runs only when the JVM enables assertions.
 */
package WelveVex;

public class Assertions {
    public static void check(boolean assertion) throws AssertionError {
        check(assertion, "Assertion");
    }
    
    public static void check(boolean assertion, String error) throws AssertionError {
        assert assertion : "Assertion error " + (error == null ? "" : error);
    }
}
