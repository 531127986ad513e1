package WelveVex;

/**
 * A metadata connection that holds resources of its own beyond the connection it wraps. The
 * owning ProviderConnection calls release once, when it is reset.
 */
public interface ReleasableConnection {

  void release() throws Exception;
}
