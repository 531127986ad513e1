/*
 * Frames outgoing packets with a two-byte big-endian length prefix and decodes the same framing on
 * incoming bytes. onBytes collects the two header bytes into remaining, possibly across several
 * calls. It then forwards the payload to the resolver with the connection's remote host and port,
 * and finishes the packet once the counted bytes have arrived. sendPacket clears this counter
 * state first. Apart from onBytes, only onFailure acts, passing errors on to the resolver.
 */
package WelveVex;

class PacketSender implements StreamListener2 {

	private DnsResolver channel;
	private ServerConnection connection;
	private int remaining;
	private int headerBytes;
	
	
	public PacketSender(DnsResolver channel, ServerConnection connection)
	{
		this.channel = channel;
		this.connection = connection;
		remaining = 0;
		headerBytes = 0;
	}
	
	public void sendPacket(byte[] data)
	{
		remaining = 0;
		headerBytes = 0;

		ByteBuilder3 builder = new ByteBuilder3();
		
		builder.appendByte((byte)((data.length >> 8) & 0xFF));
		builder.appendByte((byte)(data.length & 0xFF));
		builder.appendBytes(data);
		connection.sendRaw(builder.toByteArray());

	}


	public void onMessage(int errorNo, String message2) {
		
	}

	
	public void onNamedEvent(String name, int errorNo, String message2)
	{
	}	
	public void onText(String message2)
	{	
	}
	
	public void onPayload(byte[] data, String name, String detail, String message, boolean[] flags)
	{
	}
	
	public void onBytes(byte[] data, boolean responseText)
	{
		int dpos = 0;
		for (; headerBytes < 2 && dpos < data.length; dpos++) {
			headerBytes++;
			
			// The first header byte is shifted left by 8 and the second by 0, so bytes 0x01 0x2C
			// give 300.
			remaining = remaining | (((0xFF & ((int)data[dpos]))) << (8 * (2 - headerBytes)));			
		}
		
		// A chunk that holds only header bytes forwards nothing.
		if (headerBytes == 2 && dpos < data.length)
		{
			if (dpos > 0) {
				byte[] newData = new byte[data.length - dpos];
				CoreUtils.copyBytes(data, dpos, newData, 0, newData.length);
				data = newData;
			}
			channel.onDataReceived(data, connection.getRemoteHost(), connection.getRemotePort());		
			remaining = remaining - data.length;
		
			if (remaining <= 0) 
				try
				{
					connection.finishPacket(false, false);
				}
				catch (SqlException xex){					
				}
		}
	}
	
	public void onWarning(int errorNo, String message)
	{		
	}

	public void onFailure(int errorNo, String message) {
		channel.onError(errorNo, message);
	}
	
	public void onDone()
	{
	}	
	
}
