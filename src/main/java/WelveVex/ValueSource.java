/*
 * Declares no members of its own beyond those inherited from MessageSink4.
 */
package WelveVex;

public interface ValueSource extends MessageSink4 {
}
