package WelveVex;

interface PacketHandler
{
    /**
     * Throws DatabaseException when handling fails.
     */
    void handle(ExecutionContext3 context, Appender appender) throws DatabaseException;
}
