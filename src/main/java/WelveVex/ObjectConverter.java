package WelveVex;

interface ObjectConverter
{
	public Response convert(CommandPacket packet) throws Exception;
}
