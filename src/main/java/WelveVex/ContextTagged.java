package WelveVex;

/**
 * The writer behind ExportSettings: a Pair fixed to mode 0 (X12).
 */
public class ContextTagged extends Pair {
	public ContextTagged(Object listener, Object owner) {
		super(listener, owner);
		setMode(0);
	}
}
