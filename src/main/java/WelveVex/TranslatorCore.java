package WelveVex;

/**
 * The writer behind TranslatorFacade: a EdiWriter fixed to mode 1 (EDIFACT).
 */
public class TranslatorCore extends EdiWriter {
	public TranslatorCore(Object listener, Object owner) {
		super(listener, owner);
		setMode(1);
	}
}
