package WelveVex;

/**
 * A script that answers a request: a parsed script (ScriptParser), a compiled script that
 * ExtensionLoader loads, or an item a context opens. respond runs it in a context; getResponse is
 * the operation it defines, or null when it defines none.
 */
public interface ResponseSource {
    ScriptOperation getResponse() throws DatabaseException;

    void respond(ScriptExecutionContext context) throws DatabaseException;
}
