package WelveVex;

/**
 * The writer behind OutputOptions: a Pair fixed to mode 1 (EDIFACT).
 */
public class TranslatorCore extends Pair {
	public TranslatorCore(Object listener, Object owner) {
		super(listener, owner);
		setMode(1);
	}
}
