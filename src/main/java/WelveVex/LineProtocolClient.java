package WelveVex;

/**
 * The base of the line protocol clients (POP3): a FileProtocol whose subclass names the protocol
 * it speaks in initState, which runs before each connection opens.
 */
public abstract class LineProtocolClient extends FileProtocol {

    public LineProtocolClient(Object system, Object owner) {
        super(system, owner);
    }

    @Override
    protected void beforeConnect() {
        initState();
    }

    /**
     * Sets protocolMode to the protocol the subclass speaks; the base knows none.
     */
    void initState() {
        protocolMode = 0;
    }
}
