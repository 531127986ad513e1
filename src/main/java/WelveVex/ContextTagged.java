package WelveVex;

/**
 * The writer behind ExportSettings: a EdiWriter fixed to mode 0 (X12).
 */
public class ContextTagged extends EdiWriter {
	public ContextTagged(Object listener, Object owner) {
		super(listener, owner);
		setMode(0);
	}
}
