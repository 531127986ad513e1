/*
 * Declares a session type that adds nothing to what ImplodeFormatter provides.
 */
package WelveVex;

public class DefaultSession extends ImplodeFormatter {
}
