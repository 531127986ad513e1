package WelveVex;

/**
 * Translator that starts with format 0 and returns to it on reset.
 */
public class EdifactTranslator extends EdiTranslator {

	/**
	 * Creates a new instance.
	 */
	public EdifactTranslator(final Object connection, final Object parent) {
		// The base class is built first, then the format is forced to 0.
		super(connection, parent);
		setComponentType(0);
	}
	
	/**
	 * Resets settings.
	 */
	@Override
	public void reset() {
		super.reset();
		// The format is set again after super.reset() so that a reset always returns to format 0.
		setComponentType(0);
	}

}
