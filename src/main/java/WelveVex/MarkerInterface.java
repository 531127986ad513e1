/*
 * Adds no members; it marks a MessageSink4 type under its own name.
 */
package WelveVex;

public interface MarkerInterface extends MessageSink4
{
}
