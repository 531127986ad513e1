package WelveVex;

/**
 * Marker type that adds no members to ProgressListener3.
 */
public abstract interface ResultQuery
  extends ProgressListener3 {}
