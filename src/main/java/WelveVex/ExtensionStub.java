/*
 * Inherits all behavior from FileTimeFormatter and adds no members of its own.
 */
package WelveVex;

public class ExtensionStub extends FileTimeFormatter {

}
