package WelveVex;

/**
 * Fills an item of the execution context from the data source and returns it, as the "_input"
 * item that SoapInputParser builds from a SOAP packet.
 */
interface Resolver
{
  Appender resolve(ScriptExecutionContext repo, ConnectionProperties2 datasource)
    throws DatabaseException;
}
