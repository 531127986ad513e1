package WelveVex;

/**
 * The writer behind EdifactWriterFacade: an EdiWriter fixed to mode 1 (EDIFACT).
 */
public class EdifactWriter extends EdiWriter {
	public EdifactWriter(Object listener, Object owner) {
		super(listener, owner);
		setMode(1);
	}
}
