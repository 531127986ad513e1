/*
 * Handles query commands for one connection by passing each packet to a lazily built
 * CommandDispatcher. Any exception is turned into a GENERAL_ERROR error response instead of
 * escaping.
 */
package WelveVex;

class ErrorHandlingStatement extends AbstractConnectionHandler {

    private CommandDispatcher currentExceptionComposite;
    private final ResourceHandler path;

    public ErrorHandlingStatement(AbstractServer channel, String connectionId, Logger2 hevDevLogger, ResourceHandler pathInclPort) {
        super(channel, connectionId, hevDevLogger);
        this.path = pathInclPort;
    }

    @Override
    protected Response dispatchQuery(CommandPacket commandPacket) {
        // The dispatcher is built on the first query and reused for later packets on this handler.
        if (null == currentExceptionComposite) {
            currentExceptionComposite = new CommandDispatcher(commandHandler, logger);
        }
        // The sequence is set before converting so the reply, including an error reply, follows
        // the request's sequence.
        commandHandler.setSequence(commandPacket.getSequence());
        try {
            return currentExceptionComposite.convert(commandPacket);
        } catch (RuntimeException t) {
            SqlErrorCode errorPacket = SqlErrorCode.GENERAL_ERROR.withDescription(ErrorCodeException.messageOf(t));
            logger.log(0, connectionId, StringUtil2.describe(t));
            return new ErrorResponseTask(commandHandler, errorPacket);
        } catch (Exception t) {
            SqlErrorCode errorPacket = SqlErrorCode.GENERAL_ERROR.withDescription(ErrorCodeException.messageOf(t));
            logger.log(0, connectionId, errorPacket.getDescription());
            return new ErrorResponseTask(commandHandler, errorPacket);
        }
    }

}
