package WelveVex;

public class Hl7Translator extends EdiTranslator
{
	/**
	 * Constructs the HL7 translator.
	 */
	public Hl7Translator(Object packetReader, Object packetWriter)
	{
		super(packetReader, packetWriter);
		// The component type 4 is set again after every reset, so a reset translator keeps the
		// same standard as a new one.
		setComponentType(4);
	}

	@Override
	public void reset()
	{
		super.reset();
		setComponentType(4);
	}

}
