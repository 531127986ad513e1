/*
 * Extends IndexOfFunction2 without adding or overriding any members.
 */
package WelveVex;

public class DefaultCommand extends IndexOfFunction2 {
}
