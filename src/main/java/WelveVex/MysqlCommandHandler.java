/*
 * Converts a CommandPacket into a Response; the conversion may throw.
 */
package WelveVex;

interface MysqlCommandHandler
{
	public Response convert(CommandPacket packet) throws Exception;
}
