/*
 * A single callback that takes a script context and an Appender and may throw DatabaseException.
 */
package WelveVex;

interface PacketHandler
{
    void handle(ScriptExecutionContext context, Appender appender) throws DatabaseException;
}
