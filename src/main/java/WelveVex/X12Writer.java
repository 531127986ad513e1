package WelveVex;

/**
 * The writer behind X12WriterFacade: an EdiWriter fixed to mode 0 (X12).
 */
public class X12Writer extends EdiWriter {
	public X12Writer(Object listener, Object owner) {
		super(listener, owner);
		setMode(0);
	}
}
