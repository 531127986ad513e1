package WelveVex;

/**
 * Marker type that adds no members to Sink.
 */
public abstract interface SchemaChangeSet
  extends Sink
{}
