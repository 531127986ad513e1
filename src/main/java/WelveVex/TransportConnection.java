package WelveVex;

/**
 * A connection in the chain that owns the transport to the data source. reset drops the transport
 * and connects it afresh with the current settings; ProviderConnection.resetTransport resets the
 * first such connection below the top of the chain.
 */
public interface TransportConnection {

  void reset() throws Exception;
}
