package WelveVex;

/**
 * Handles content within an invocation context.
 */
public interface StreamHandler {

    Object handle(InvocationContext context, ResultSet2 content) throws Exception;

    ConversionInfo getConversionInfo(InvocationContext context) throws Exception;

    Invocable getInvocable(InvocationContext context) throws Exception;

    boolean isEnabled() throws Exception;
}
