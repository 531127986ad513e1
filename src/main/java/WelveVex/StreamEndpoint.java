package WelveVex;

/**
 * What a StreamSession frames its packets for: the remote host, port and key its writer sends to,
 * the timeout and flag byte of its headers, and the receiver of the packets that come back.
 */
interface StreamEndpoint {

    /**
     * The host the packets are sent to.
     */
    String getHost();

    /**
     * The port the packets are sent to; a change starts a new header block.
     */
    int getPort();

    /**
     * The key the packets are sent under; a change starts a new header block.
     */
    String getKey();

    /**
     * The timeout of the writer.
     */
    int getTimeout();

    /**
     * The flag byte written in each header.
     */
    int getFlags();

    /**
     * Receives one complete packet, without its length prefix, from the host and port it came
     * from.
     */
    void deliver(byte[] packet, String host, int port);
}
