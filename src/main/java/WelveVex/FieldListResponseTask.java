/*
 * Encodes a column list into a packet with MysqlPacketCodec and writes the bytes to the output
 * when executed; the reported row count is the list's size.
 */
package WelveVex;

final class FieldListResponseTask extends ResponseTask
{

	private final ColumnList source;

	public FieldListResponseTask(Channel channel, ColumnList source)
	{
		super(channel);
		this.source = source;
	}

	@Override
	public void execute() throws RuntimeException
	{
		byte buffer[] = new byte[0];

		try
		{
			buffer = MysqlPacketCodec.encode(clock, source, false, clock.getStringCharset());
		}
		catch(Exception e)
		{
			throw new RuntimeException(ErrorCodeException.messageOf(e), e);
		}
		
		clock.getOutput().write(buffer, 0, buffer.length);
	}

	@Override
	public long getRowCount()
	{
		return source.size();
	}
}
