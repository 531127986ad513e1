package WelveVex;

/**
 * An SSH connection that channels are opened on.
 */
public interface SshConfigurable {

    /**
     * Opens a channel on the connection. A session channel starts running with the request that
     * names what runs on it; extra holds what other channel types are opened with.
     */
    void openChannel(SshChannel channel, Object[] extra);

    /**
     * Advances a per-packet AEAD nonce after a packet was processed: the last 8 bytes (the whole
     * array when it is shorter) are a big-endian invocation counter that is incremented by one,
     * wrapping around, as RFC 5647 section 7.1 describes for the SSH transport.
     */
    static void advance(byte[] nonce) {
        int stop = Math.max(0, nonce.length - 8);
        for (int i = nonce.length - 1; i >= stop; i--) {
            nonce[i]++;
            if (nonce[i] != 0) {
                break;
            }
        }
    }
}
