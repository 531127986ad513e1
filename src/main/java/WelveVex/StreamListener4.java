package WelveVex;

/**
 * Receives the bytes a transport reads from its socket.
 */
interface StreamListener4 {
    /**
     * Takes length bytes of data from offset; returns whether they were accepted.
     */
    boolean onData(byte[] data, int offset, int length) throws Exception;
}
