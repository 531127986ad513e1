/*
 * Marker interface adding nothing to MessageSink4, under another type name.
 */
package WelveVex;

public interface ConnectionHandle2
  extends MessageSink4
{}
