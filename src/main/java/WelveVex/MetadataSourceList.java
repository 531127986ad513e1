/*
 * Marker interface that extends LogSink and adds no members of its own.
 */
package WelveVex;

public abstract interface MetadataSourceList
  extends LogSink
{}
