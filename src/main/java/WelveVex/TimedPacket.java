package WelveVex;

public class TimedPacket extends EdiTranslator
{
	/**
	 * Constructor for Timed Packets.
	 */
	public TimedPacket(Object packetReader, Object packetWriter)
	{
		super(packetReader, packetWriter);
		// The duration of 4 is set again after every reset, so a reset packet keeps the same
		// timing as a new one.
		setDuration(4);
	}

	@Override
	public void reset()
	{
		super.reset();
		setDuration(4);
	}

}
