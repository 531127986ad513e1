/*
 * Signals that a cluster has no channel left, wrapping the cause.
 */
package WelveVex;

class NoMoreChannelsException extends ClusterException
{
  public NoMoreChannelsException(Throwable inner)
  {
    super("Cluster", "No more channels.", inner);
  }
}
