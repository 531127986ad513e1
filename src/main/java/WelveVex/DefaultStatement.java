/*
 * A concrete Statement2 that adds no members of its own.
 */
package WelveVex;

public class DefaultStatement extends Statement2 {}
