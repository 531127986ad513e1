package WelveVex;

/**
 * The parser behind EdiParserOptions: an EdiParser fixed to mode 3 (TRADACOMS).
 */
public class EdiEngine extends EdiParser {
	public EdiEngine(Object listener, Object owner) {
		super(listener, owner);
		setMode(3);
	}
}
