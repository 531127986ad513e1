/*
 * Abstract contract for handlers that open a ColumnStore session, register ScriptResolvers under
 * string keys, flush and receive FunctionInfo events.
 */
package WelveVex;

abstract class ResourceHandler
{
	public abstract ColumnStore openSession(HostedDatabase cmd) throws Exception;
	public abstract void registerHandler(String t, ScriptResolver st);
	public abstract void flush() throws Exception;
	public abstract void handleEvent(FunctionInfo fi);
}
