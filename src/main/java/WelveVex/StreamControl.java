/*
 * Contract for a stream endpoint: readiness and connection checks, activation, value decoding,
 * opening channels, accepting requests.
 */
package WelveVex;

interface StreamControl
{
    boolean isReady() throws Exception;
    void setActive(boolean flag) throws Exception;
    boolean isConnected() throws Exception;
    String decodeValue(String s) throws Exception;
    ColumnSpec openChannel(NamedNode connectioncallbackhandler);
    boolean acceptRequest(Scope connectioncallbackhandler);
}
