/*
 * Adds no members of its own to MessageSink4.
 */
package WelveVex;

public interface Operation extends MessageSink4
{
}
