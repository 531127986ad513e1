/*
 * Declares a public subclass of PathExtensionFormatter that adds no members.
 */
package WelveVex;

public class BasicTypeRule extends PathExtensionFormatter {
}
