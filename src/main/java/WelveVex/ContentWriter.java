package WelveVex;

/**
 * Writes content to a target or an item and exposes what was produced.
 */
public interface ContentWriter
   {

    /**
     * Runs the element in the script context.
     */
    void write5(ScriptExecutionContext context) throws DatabaseException;

    /**
     * Runs the element in a context held as a ScriptRunContext; scripts run in a ScriptExecutionContext.
     */
    default void write5(ScriptRunContext writer) throws DatabaseException {
        write5((ScriptExecutionContext) writer);
    }

    void writeItem(CodeWriter item) throws DatabaseException;

    String getContent();

  }
